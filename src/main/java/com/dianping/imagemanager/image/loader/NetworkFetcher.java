/*
 * Base for network fetchers: it holds the URL currently requested and a stack of fallback URLs.
 * The constructor completes the request's URI into the first URL, keeping the raw URL as a backup
 * when the two differ. On failure, callers can use retry for up to three more attempts on the same
 * URL, or switchToBackupUrl to move to the next stacked URL, which resets the retry count. Both
 * paths call the subclass's onUrlChanged to issue the new attempt, and the subclass reads the
 * target from getRequireUrl.
 */
package com.dianping.imagemanager.image.loader;

import android.text.TextUtils;

import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.downloadphoto.urlcompleter.UrlCompletionHelper;

import java.util.EmptyStackException;
import java.util.Stack;

public abstract class NetworkFetcher {
    /**
     * Maximum retries for each URL. With retryCount starting at 0, retry succeeds three times and
     * then returns false.
     */
    private static final int MAX_RETRY_COUNT = 3;
    protected NetworkSession session;
    protected ImageUri uri;
    public int retryCount = 0;
    private Stack<String> backupUrls;
    private String requireUrl;
    public boolean usingBackupUrl;

    protected NetworkFetcher(NetworkSession session) {
        this.session = session;
        uri = session.getImageUri();
        initUrl(uri);
    }

    public abstract void startRequest();

    public abstract void onUrlChanged();

    /**
     * Returns null when there is no stack or it is empty. An EmptyStackException is only logged.
     */
    private String popBackupUrl() {
        String nextUrl = null;
        try {
            if (backupUrls != null && backupUrls.size() > 0) {
                nextUrl = backupUrls.pop();
            }
        } catch (EmptyStackException e) {
            CodeLogUtils.logError(NetworkFetcher.class, "getNextUrl, fetcher=" + hashCode() + ", backupUrls = " + backupUrls + ", requireUrl = " + requireUrl);
        }
        return nextUrl;
    }

    /**
     * Returns false, leaving the state unchanged, when there is no non-empty backup. Otherwise the
     * new URL is set before onUrlChanged runs, so the subclass sees it.
     */
    public boolean switchToBackupUrl() {
        String nextUrl = popBackupUrl();
        if (!TextUtils.isEmpty(nextUrl)) {
            CodeLogUtils.logInfo(NetworkFetcher.class, "require failed, fetcher=" + hashCode() + ", url=" + requireUrl + ", try to require next url = " + nextUrl);
            retryCount = 0;
            setUrl(nextUrl);
            usingBackupUrl = true;
            onUrlChanged();
            return true;
        }
        return false;
    }

    public boolean retry() {
        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            onUrlChanged();
            return true;
        }
        return false;
    }

    /**
     * When completion changes the URL, the raw URL is pushed as the fallback. For example, if the
     * completed URL adds size hints, a failure can fall back to the plain URL.
     */
    public void initUrl(ImageUri uri) {
        String url = UrlCompletionHelper.completeUrl(uri, session.getMaxWidth(), session.getMaxHeight());
        if (!TextUtils.isEmpty(url) && !url.equals(uri.getUrl())) {
            if (backupUrls == null) {
                backupUrls = new Stack<>();
            }
            backupUrls.push(uri.getUrl());
        }
        setUrl(url);
    }

    public String getRequireUrl() {
        return requireUrl;
    }

    public void setUrl(String url) {
        this.requireUrl = url;
    }
}
