/*
 * Pair holding a shared player and its reference count. The player is fixed, while the controller
 * updates the count in place.
 */
package com.sankuai.meituan.player.vodlibrary.manager.share;

import android.os.Build;
import android.util.Pair;

import androidx.annotation.RequiresApi;

import java.util.Objects;

class PlayerPair<F, S> {
    public final F first;
    public S second;

    public PlayerPair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Equality and hash cover both fields, so a pair's hash changes as its count changes.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlayerPair)) {
            return false;
        }
        PlayerPair<?, ?> p = (PlayerPair<?, ?>) o;
        return Objects.equals(p.first, first) && Objects.equals(p.second, second);
    }

    /**
     * Builds an android.util.Pair from two values without reading any PlayerPair.
     */
    public static <A, B> Pair <A,B> toAndroidPair(A a, B b){
        return new Pair<A,B> (a,b);
    }

    @Override
    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
