package com.sankuai.android.spawn.task;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.ConcurrentTaskLoader;

import java.io.IOException;

public abstract class AbstractModelLoader<D> extends ConcurrentTaskLoader<D> {
	private Exception exception;
	protected D data;

	public AbstractModelLoader(Context context) {
		super(context);
	}

	/**
	 * Load data
	 *
	 * @return data
	 * @throws java.io.IOException
	 */
	protected abstract D loadData() throws IOException;

	/**
	 * Used to acquire exception if any <br>
	 * Note: reset for each load data <br>
	 * Usage example:
	 *
	 * <pre>
	 * .....
	 * Exception ex = getException();
	 * if (ex != null) {
	 *     if (ex instanceof ...) { ... }
	 * }
	 * </pre>
	 *
	 * @return null if no exception otherwise the exception occurred while loading data
	 */
	public Exception getException() {
		return exception;
	}

	@Override
	public D m() {
		try {
			final D loadedData = loadData();

			// The exception is cleared only after a successful load, so getException reflects the
			// latest attempt.
			exception = null;

			return loadedData;
		} catch (RuntimeException e) {
			Log.e(getClass().getSimpleName(), e.toString());

			exception = e;
		} catch (Throwable e) {
			if (e instanceof Exception) {
				exception = (Exception) e;
			} else {
				exception = new Exception(e);
			}
		}

		return null;
	}

	/**
	 * Resets the state of the loader. This includes:
	 * <p>
	 * <ol>
	 * <li>Ensuring the loader is stopped
	 * <li>Clearing the current result
	 * </ol>
	 * </p>
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// Dropping data makes the next start load again instead of redelivering.
		data = null;
	}

	/**
	 * Stores the data and passes it on for delivery to the client.
	 * <p>
	 * This implementation is a noop if {@link #isReset()} is true.
	 * </p>
	 *
	 * @param data
	 *            data to deliver
	 */
	@Override
	public void deliverResult(D data) {
		if (isReset()) {
			return;
		}

		this.data = data;

		super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		// Cached data is delivered at once and may still be reloaded afterwards.
		if (data != null) {
			deliverResult(data);
		}

		// takeContentChanged is evaluated first, so its flag is cleared even when the load is
		// forced only because data is null.
		if (takeContentChanged() || data == null) {
			try {
				// Exceptions thrown by forceLoad are swallowed.
				forceLoad();
			} catch (Exception e) {

			}
		}
	}
}
