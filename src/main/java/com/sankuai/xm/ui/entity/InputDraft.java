/*
 * Holds the input-box draft for one session, together with the time it was captured. fromEditable
 * serialises the editor text through the shared AtProcessor, and toString writes time, content and
 * session key as JSON. fromJson reads that JSON back, deserialises the at-markup and runs the UI
 * processor to get displayable text. getText deserialises the stored content each time it is
 * called.
 */
package com.sankuai.xm.ui.entity;

import android.text.Editable;
import android.text.TextUtils;

import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.imui.common.processors.AtProcessor;
import com.sankuai.xm.imui.common.processors.ProcessorManager;
import com.sankuai.xm.monitor.statistics.ExceptionStatisticsContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入框草稿实体, 包含时间戳、文字内容和会话ID,
 * toString 以json 形式返回, json 中的内容经过序列化，和正常文字内容有区别,
 * fromJson 以json 可以反序列为现在的bean,
 * 反序列化后的草稿文字内容经过反序列，和正常文字内容一致
 */

public class InputDraft {
    /**
     * Wall-clock milliseconds at capture; 0 when it is read from JSON that lacks the time key.
     */
    private long timestamp;
    /**
     * Serialised text when built by fromEditable, and processed display text when built by
     * fromJson.
     */
    private CharSequence content;
    private SessionId sessionId;

    private static final String KEY_TIME = "time";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_SID = "sid";
    /**
     * One static processor shared by every draft, for both serialising and deserialising.
     */
    private static final AtProcessor atProcessor = new AtProcessor();

    public static InputDraft fromEditable(Editable editable, SessionId sessionId) {
        InputDraft draft = new InputDraft();
        draft.timestamp = System.currentTimeMillis();
        // 此处得到可序列化内容
        draft.content = atProcessor.serialize(editable);
        draft.sessionId = sessionId;
        return draft;
    }

    public static InputDraft fromJson(String json) {
        InputDraft draft = null;
        // Null or empty JSON returns null. A JSONException, for example a missing content key
        // (getString throws), is reported and also returns null.
        if (!TextUtils.isEmpty(json)) {
            try {
                InputDraft parsed = new InputDraft();
                JSONObject jsonObject = new JSONObject(json);
                // optLong yields 0 when the time key is absent.
                parsed.timestamp = jsonObject.optLong(KEY_TIME);

                // 把序列化的文字还原成可显示的
                CharSequence sequence = atProcessor.deserialize(jsonObject.getString(KEY_CONTENT));

                // 处理UI层的解析, 拿到展现内容
                parsed.content = ProcessorManager.getInstance().getProcessor(LifecycleService.getInstance().getContext()).process(sequence);

                // optString yields "" when the key is absent, in which case sessionId stays null.
                String sid = jsonObject.optString(KEY_SID);
                if (!TextUtils.isEmpty(sid)) {
                    parsed.sessionId = SessionId.parse(sid);
                }
                // The draft is assigned only after every step succeeds, so a half-filled object is
                // never returned.
                draft = parsed;
            } catch (JSONException e) {
                ExceptionStatisticsContext.report("imui", "IInputEditorPlugin::Draft::getDraft", e);
                IMLog.logError(e);
            }
        }
        return draft;
    }

    @Override
    public String toString() {
        // Null content gives "", which fromJson turns back into null.
        if (null != content) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(KEY_TIME, timestamp);
                jsonObject.put(KEY_CONTENT, content.toString());
                // org.json drops a key that is put with a null value, so a draft without a session
                // writes no sid, and fromJson then leaves sessionId null.
                jsonObject.put(KEY_SID, sessionId != null ? sessionId.toKeyString() : null);
                return jsonObject.toString();
            } catch (JSONException e) {
                ExceptionStatisticsContext.report("imui", "IInputEditorPlugin::Draft::getDraft", e);
                IMLog.logError(e);
            }
        }
        return "";
    }

    public CharSequence getText() {
        // 反序列化
        return atProcessor.deserialize(content);
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
