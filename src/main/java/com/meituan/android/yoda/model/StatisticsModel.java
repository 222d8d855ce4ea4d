/*
 * Builds statistics events for the verification pages and writes them to the device log. A page
 * fills an ICollection with its request code, bid, page cid, confirm type and action. The from
 * method copies those into a private map, and each report call logs an event name together with
 * that map. ErrorStorage is a separate process-wide list of error lines, guarded by its own lock,
 * and reset empties it.
 */
package com.meituan.android.yoda.model;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The verification pages' statistics: each view or page carries its fields (request code, bid, page
 * cid, confirm type), and an event (view, click, focus) is recorded with them. Errors shown to the
 * user are kept in ErrorStorage. Events go to the device log; reset drops what was kept.
 */
public final class StatisticsModel {
    private static final String TAG = "YodaStatistics";

    /** The fields a view or page carries for its events. */
    public interface ICollection {
        ICollection setRequestCode(String requestCode);

        String getRequestCode();

        ICollection setBid(String bid);

        String getBid();

        ICollection setConfirmType(int confirmType);

        int getConfirmType();

        ICollection setPageCid(String pageCid);

        String getPageCid();

        ICollection setPageDuration(long pageDuration);

        long getPageDuration();

        ICollection setAction(String action);

        String getAction();

        ICollection setPageInfoKey(String pageInfoKey);

        String getPageInfoKey();
    }

    /**
     * Each setter stores its value and returns the same object, so calls can be chained, as in new
     * ICollectionImpl().setRequestCode(code).setBid(bid).
     */
    public static class ICollectionImpl implements ICollection {
        private String requestCode;
        private String bid;
        private int confirmType;
        private String pageCid;
        private long pageDuration;
        private String action;
        private String pageInfoKey;

        @Override
        public ICollection setRequestCode(String requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @Override
        public String getRequestCode() {
            return requestCode;
        }

        @Override
        public ICollection setBid(String bid) {
            this.bid = bid;
            return this;
        }

        @Override
        public String getBid() {
            return bid;
        }

        @Override
        public ICollection setConfirmType(int confirmType) {
            this.confirmType = confirmType;
            return this;
        }

        @Override
        public int getConfirmType() {
            return confirmType;
        }

        @Override
        public ICollection setPageCid(String pageCid) {
            this.pageCid = pageCid;
            return this;
        }

        @Override
        public String getPageCid() {
            return pageCid;
        }

        @Override
        public ICollection setPageDuration(long pageDuration) {
            this.pageDuration = pageDuration;
            return this;
        }

        @Override
        public long getPageDuration() {
            return pageDuration;
        }

        @Override
        public ICollection setAction(String action) {
            this.action = action;
            return this;
        }

        @Override
        public String getAction() {
            return action;
        }

        @Override
        public ICollection setPageInfoKey(String pageInfoKey) {
            this.pageInfoKey = pageInfoKey;
            return this;
        }

        @Override
        public String getPageInfoKey() {
            return pageInfoKey;
        }
    }

    /** The errors shown to the user, with the page that showed them. */
    public static final class ErrorStorage {
        /**
         * Created when the class loads; every caller shares this one list.
         */
        private static final ErrorStorage INSTANCE = new ErrorStorage();
        private final List<String> errors = new ArrayList<>();

        public static ErrorStorage getInstance() {
            return INSTANCE;
        }

        public synchronized void save(String message, Object page, @Nullable Object detail) {
            // For message "timeout", a page of class LoginFragment and detail 3, the entry is
            // "timeout @LoginFragment 3"; a null page leaves just "timeout @", and a null detail
            // adds nothing.
            String entry = message + " @" + (page == null ? "" : page.getClass().getSimpleName())
                    + (detail == null ? "" : " " + detail);
            errors.add(entry);
            Log.i(TAG, "error: " + entry);
        }

        public synchronized List<String> getErrors() {
            // A copy, so callers can iterate over it without holding the lock while save keeps
            // adding.
            return new ArrayList<>(errors);
        }

        /**
         * Package-private: from outside this package the list is emptied only through
         * StatisticsModel.reset.
         */
        synchronized void clear() {
            errors.clear();
        }
    }

    /**
     * The fields logged with every event of this model.
     */
    private final Map<String, Object> info = new HashMap<>();

    private StatisticsModel(@Nullable Map<String, Object> info) {
        if (info != null) {
            // Copied into the model's own map, so later changes to the caller's map do not show up
            // in its events.
            this.info.putAll(info);
        }
    }

    public static StatisticsModel create(@Nullable Map<String, Object> info) {
        return new StatisticsModel(info);
    }

    public static StatisticsModel from(ICollection collection) {
        // The page cid is logged under the key "cid"; the collection's page duration and page info
        // key are not put in the map.
        Map<String, Object> info = new HashMap<>();
        info.put("requestCode", collection.getRequestCode());
        info.put("bid", collection.getBid());
        info.put("cid", collection.getPageCid());
        info.put("confirmType", collection.getConfirmType());
        info.put("action", collection.getAction());
        return new StatisticsModel(info);
    }

    /**
     * Clears only ErrorStorage; the info maps of existing models are untouched.
     */
    public static void reset() {
        ErrorStorage.getInstance().clear();
    }

    public void reportView() {
        report("view");
    }

    public void reportClick() {
        report("click");
    }

    public void onFocus() {
        report("focus");
    }

    /**
     * Logs the same "focus" event as onFocus.
     */
    public void recordFocus() {
        report("focus");
    }

    private void report(String event) {
        // The map prints through HashMap.toString, as {key=value, ...}, in no fixed order.
        Log.i(TAG, event + " " + info);
    }
}
