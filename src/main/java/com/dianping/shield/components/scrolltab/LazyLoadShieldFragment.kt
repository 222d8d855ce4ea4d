/*
 * Runs a registered callback once, the first time the fragment becomes visible to the user, and
 * exposes whether that has happened.
 */
package com.dianping.shield.components.scrolltab

import com.dianping.voyager.fragment.CommonShieldFragment

class LazyLoadShieldFragment : CommonShieldFragment() {

    private var loaded = false
    private var loadListener: (() -> Unit)? = null

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Notify the listener only the first time the page becomes visible
        if (!loaded && isVisibleToUser) {
            // The flag flips even with no listener set, so a listener added afterwards never runs.
            loaded = isVisibleToUser
            loadListener?.invoke()
        }
    }

    fun setLoadListener(listener: () -> Unit) {
        loadListener = listener
    }

    fun isLoaded(): Boolean {
        return loaded
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
