package android.support.v4.content;

/**
 * The support library's ModernAsyncTask is package-private; this subclass in its package lets
 * code outside it (spawn's view-depth check) run a task on it.
 */
public abstract class MTModernAsyncTask<Params, Progress, Result> extends ModernAsyncTask<Params, Progress, Result> {
}
