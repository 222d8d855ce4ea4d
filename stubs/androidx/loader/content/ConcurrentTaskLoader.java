// Stands in for the loader library's ConcurrentTaskLoader (a task loader that runs its load on a chosen executor
// and hands the result back on the main thread), on androidx's Loader.
package androidx.loader.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ConcurrentTask;

import java.util.concurrent.Executor;

public abstract class ConcurrentTaskLoader<D> extends Loader<D> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loadCount;

    public ConcurrentTaskLoader(Context context) {
        super(context);
    }

    /** Loads the data, off the main thread. */
    public abstract D m();

    /** The executor the load runs on. */
    protected Executor r() {
        return ConcurrentTask.a;
    }

    @Override
    protected void onForceLoad() {
        final int load = ++loadCount;
        r().execute(new Runnable() {
            @Override
            public void run() {
                final D data = m();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // only the latest load is delivered; a cancelled or superseded one is dropped
                        if (load == loadCount) {
                            deliverResult(data);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected boolean onCancelLoad() {
        loadCount++;
        return true;
    }
}
