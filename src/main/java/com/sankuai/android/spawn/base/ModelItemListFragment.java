/*
 * Routes loader results to abstract hooks. onLoadFinished pulls the exception out of an
 * AbstractModelLoader, then calls onItemsLoaded and handleLoadError in that order. Loaders of
 * other types pass a null exception.
 */
package com.sankuai.android.spawn.base;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.sankuai.android.spawn.task.AbstractModelLoader;

import java.util.List;

public abstract class ModelItemListFragment<D, I> extends BaseListFragment implements LoaderManager.LoaderCallbacks<D> {

    @Override
    public final void onLoadFinished(Loader<D> loader, D result) {
        Exception exception = null;
        if (loader instanceof AbstractModelLoader) {
            @SuppressWarnings("unchecked")
            AbstractModelLoader<D> modelLoader = (AbstractModelLoader<D>) loader;
            exception = modelLoader.getException();

            // handleException runs before either hook sees the result.
            handleException(modelLoader.getException());
        }

        onItemsLoaded(loader, result, exception);

        handleLoadError(exception, result);
    }

    /**
     * Not called here; PagedItemListFragment uses it to turn a result into list items.
     */
    protected abstract List<I> parseItems(D result);

    protected abstract void onItemsLoaded(Loader<D> loader, D result, Exception exception);

    protected abstract void handleLoadError(Exception exception, D result);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }
}
