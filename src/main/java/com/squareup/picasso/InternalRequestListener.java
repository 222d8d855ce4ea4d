/*
 * Fans each Glide request outcome out to up to four listeners in a fixed order: the Picasso-side
 * listener, the wrapped Glide listener, the static Picasso.E handler, and then the user listener.
 * Only the user listener, which is set after construction through setUserListener, decides the
 * returned value; without it, both callbacks return false. The Picasso-side listener receives the
 * target's view when the target is a ViewTarget, and null otherwise.
 */
package com.squareup.picasso;

import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;

class InternalRequestListener<T, R> implements com.bumptech.glide.request.RequestListener<T, R> {
    private com.bumptech.glide.request.RequestListener<T, R> glideListener;
    private MtPicassoRequestListener<T, R> picassoListener;
    private RequestListener<T, R> userListener;
    private String pageName;

    InternalRequestListener(MtPicassoRequestListener<T, R> listener, String pageName, com.bumptech.glide.request.RequestListener<T, R> glideListener) {
        this.picassoListener = listener;
        this.pageName = pageName;
        this.glideListener = glideListener;
    }

    @Override
    public boolean onException(Exception e, T model, com.bumptech.glide.request.target.Target<R> target, boolean isFirstResource) {
        if (picassoListener != null) {
            View view = null;
            if (target instanceof ViewTarget) {
                view = ((ViewTarget) target).getView();
            }
            // Only the failure path passes the page name given at construction.
            picassoListener.b(e, model, view, pageName, isFirstResource);
        }
        if (glideListener != null) {
            glideListener.onException(e, model, target, isFirstResource);
        }
        Picasso.E.c(e, model, target, isFirstResource);

        if (userListener != null) {
            // The earlier listeners' return values are discarded; only this one is returned to
            // Glide.
            return userListener.onException(e, model, isFirstResource);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, com.bumptech.glide.request.target.Target<R> target, boolean isFromMemoryCache, boolean isFirstResource) {
        if (picassoListener != null) {
            View view = null;
            if (target instanceof ViewTarget) {
                view = ((ViewTarget) target).getView();
            }
            picassoListener.a(resource, model, view, isFromMemoryCache, isFirstResource);
        }
        if (glideListener != null) {
            glideListener.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
        }
        Picasso.E.a(resource, model, target, isFromMemoryCache, isFirstResource);

        if (userListener != null) {
            return userListener.onResourceReady(resource, model, isFromMemoryCache, isFirstResource);
        }
        return false;
    }

    void setUserListener(RequestListener<T, R> userListener) {
        this.userListener = userListener;
    }
}
