/*
 * Runs loadData in the background and keeps its result or exception in fields. When the task
 * completes it calls onSuccess or onError depending on whether an exception was kept, then
 * onFinally in every case.
 */
package com.sankuai.android.spawn.task;

import android.support.v4.content.ConcurrentTask;

import org.apache.http.client.HttpResponseException;

public abstract class AbstractModelAsyncTask<T> extends ConcurrentTask<Void, Integer, T> {
	private T result;
	private Exception exception;

	protected abstract T loadData() throws Exception;

	public void onSuccess(T result) {
		// override me
	}

	public void onError(Exception ex) {
		// override me
	}

	public void onFinally() {
		// override me
	}

	public String getErrorMessage() {
		// Only HTTP response errors expose their own message; any other failure, and a null
		// exception, gets the fixed fallback text.
		if (exception instanceof HttpResponseException) {
			return exception.getMessage();
		} else {
			return "数据获取失败，请稍后重试";
		}
	}

	@Override
	protected void onPostExecute(T result) {
		try {
			if (exception == null) {
				onSuccess(result);
			} else {
				onError(exception);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			onFinally();
		}
	}

	@Override
	protected T doInBackground(Void... params) {
		try {
			result = loadData();
			exception = null;
		} catch (Exception e) {
			result = null;
			exception = e;
		}

		return getResult();
	}

	public T getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}
}
