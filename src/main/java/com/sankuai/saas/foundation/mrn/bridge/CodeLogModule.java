/*
 * Bridges JavaScript logging to the code log service as the "codelog" module. Single and batch
 * reports, trace sessions and custom meters are supported. Every incoming map is turned into a
 * message by toMessage with default fields, and each message is tagged with the current MRN bundle
 * name when one exists. Trace sessions are kept in a map keyed by the id returned from startTrace.
 * addStep and endTrace work only with that id, so startTrace must come first.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.log.ISession;
import com.sankuai.saas.foundation.mrn.ability.IMRNActivity;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.framework.BundlePlatform;

@ReactModule(name = CodeLogModule.MODULE_NAME)
public class CodeLogModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "codelog";

    private static final String KEY_TITLE = "title";
    private static final String KEY_SCENE = "scene";
    private static final String KEY_MODULE = "module";
    private static final String KEY_EVENT = "event";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_TYPE = "type";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_SESSION = "key_id";
    private static final String KEY_SESSION_MESSAGE = "message";
    private static final String KEY_REPORT_VALUE = "reportValue";

    private static final String KEY_METER_TASK_ID = "key_meter_task_id";
    private static final String KEY_METER_STEP = "key_meter_step";
    private static final String KEY_METER_THRESHOLD = "key_meter_threshold";

    /**
     * Maps the id given to JS to its open session. Entries are removed only by endTrace, so traces
     * that are never ended stay in the map for the module's lifetime.
     */
    private SparseArray<ISession> sessions;
    private CodeLogService service;

    public CodeLogModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.sessions = new SparseArray<>();
        this.service = BundlePlatform.getService(CodeLogService.class);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 添加Step到一个Session
     *
     * @param object 参数
     */
    @ReactMethod
    public void addStep(final ReadableMap object) {
        if (object != null) {
            final SafeReadableMap safeReadableMap = new SafeReadableMap(object);

            int sessionId = safeReadableMap.getInt(KEY_SESSION);
            final ISession session = sessions.get(sessionId);
            if (session == null) {
                return;
            }

            final IMessage message = toMessage(safeReadableMap.getMap(KEY_SESSION_MESSAGE));
            if (message == null) {
                return;
            }
            addBundleName(message);
            message.setSession(session);
            message.report();
        }
    }

    /**
     * 结束一个Session
     *
     * @param object 参数
     */
    @ReactMethod
    public void endTrace(final ReadableMap object) {
        if (object != null) {
            final int sessionId = new SafeReadableMap(object).getInt(KEY_SESSION);
            final ISession session = sessions.get(sessionId);
            if (session != null) {
                session.endSession();
                sessions.remove(sessionId);
            }
        }
    }

    /**
     * 上报CodeLog
     *
     * @param object 参数
     */
    @ReactMethod
    public void reportMessage(final ReadableMap object) {
        final IMessage message = toMessage(object);
        if (message != null) {
            addBundleName(message);
            message.report();
        }
    }

    /**
     * 批量上报 CodeLog
     *
     * @param objectArray 参数
     */
    @ReactMethod
    public void reportBatchMessage(final ReadableArray objectArray) {
      final int n = objectArray.size();
      for (int i = 0; i < n; i++) {
        final IMessage message = toMessage(objectArray.getMap(i));
        if (message != null) {
          addBundleName(message);
          message.report();
        }
      }
    }

    /**
     * 开启一个Session，返回Session唯一标示
     *
     * @param object  参数
     * @param promise 回调
     */
    @ReactMethod
    public void startTrace(final ReadableMap object, final Promise promise) {
        final IMessage message = toMessage(object);
        if (message == null) {
            // Unlike the other methods, a null map here is answered with a rejection rather than
            // silence.
            promise.reject("error", "message is null");
        } else {
            final ISession session = service.obtainSession();

            session.startSession();

            message.setSession(session);
            addBundleName(message);
            message.report();

            final int sessionId = session.hashCode();
            sessions.put(sessionId, session);

            promise.resolve(sessionId);
        }
    }

    /**
     * Creates a meter task named by key_meter_task_id. A null map is ignored.
     */
    @ReactMethod
    public void customMeterCreate(ReadableMap object) {
        if (object == null) {
            return;
        }
        String id = new SafeReadableMap(object).getString(KEY_METER_TASK_ID);
        service.customMeterCreate(id);
    }

    @ReactMethod
    public void customMeterStep(ReadableMap object) {
        if (object == null) {
            return;
        }

        String id = new SafeReadableMap(object).getString(KEY_METER_TASK_ID);
        String step = new SafeReadableMap(object).getString(KEY_METER_STEP);
        // The threshold is read as an int and widened to long. A value of zero or below sends the
        // step without a threshold. For example, 500 calls the three-argument form, and 0 calls
        // the two-argument form.
        long threshold = new SafeReadableMap(object).getInt(KEY_METER_THRESHOLD);

        if (threshold > 0) {
            service.customMeterStep(id, step, threshold);
        } else {
            service.customMeterStep(id, step);
        }
    }

    /**
     * Finishes the meter task named by key_meter_task_id.
     */
    @ReactMethod
    public void customMeterDone(ReadableMap object) {
        if (object == null) {
            return;
        }

        String id = new SafeReadableMap(object).getString(KEY_METER_TASK_ID);
        service.customMeterDone(id);
    }

    /**
     * Asks the service to upload its stored logs. No result is returned to JS.
     */
    @ReactMethod
    public void uploadLogan() {
        service.upload();
    }

    /**
     * Adds bundleName only when it is non-empty, so messages from screens that are not MRN
     * activities carry no such key.
     */
    private void addBundleName(final IMessage message) {
        if (message == null) {
            return;
        }

        final String bundleName = getBundleName();
        if (!TextUtils.isEmpty(bundleName)) {
            message.putValue("bundleName", bundleName);
        }
    }

    /**
     * Returns an empty string when the current activity is not an IMRNActivity or has no bundle.
     */
    private String getBundleName() {
        final Activity activity = getCurrentActivity();
        if (activity instanceof IMRNActivity) {
            final MRNJsBundle jsBundle = ((IMRNActivity) activity).getMRNJsBundle();
            if (jsBundle != null) {
                return jsBundle.getBundleName();
            }
        }

        return "";
    }

    /**
     * Fills each field from the map or a default: empty title, scene/module/event
     * "MRN_SCENE"/"MRN_MODULE"/"MRN_EVENT", level and type 0, and reportValue 1. The reportValue
     * is narrowed from double to float. Entries from the "extra" map are merged in after the
     * bundle name is set, so an extra "bundleName" entry would be merged on top of it.
     */
    private IMessage toMessage(final ReadableMap object) {
        if (object == null) {
            return null;
        }

        final SafeReadableMap safeReadableMap = new SafeReadableMap(object);
        final SafeReadableMap extra = safeReadableMap.getSafeMap(KEY_EXTRA);

        final IMessage message = service.obtainMessage();
        addBundleName(message);
        message.setTitle(safeReadableMap.getString(KEY_TITLE, ""));
        message.setScene(safeReadableMap.getString(KEY_SCENE, "MRN_SCENE"));
        message.setModule(safeReadableMap.getString(KEY_MODULE, "MRN_MODULE"));
        message.setEvent(safeReadableMap.getString(KEY_EVENT, "MRN_EVENT"));
        message.setLevel(safeReadableMap.getInt(KEY_LEVEL, 0));
        message.setType(safeReadableMap.getInt(KEY_TYPE, 0));
        message.setReportValue((float) safeReadableMap.getDouble(KEY_REPORT_VALUE, 1));
        if (extra != null) {
            message.putValues(extra.toHashMap());
        }
        return message;
    }
}
