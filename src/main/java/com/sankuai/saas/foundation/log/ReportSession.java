/*
 * A session wraps a CodeLogService. Messages and traces obtained through it are tagged with the
 * session, and report and trace forward to the service only between startSession and endSession.
 * startSession records the start time, builds a key from the SNTP clock and reports a
 * session_start message. endSession reports session_end with the key and start time, then records
 * the end time, which closes the session to further reports. upload and recordLoganActionLog work
 * in any state.
 */
package com.sankuai.saas.foundation.log;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.foundation.log.model.BusinessAppUserInfo;

class ReportSession implements ISession {

    /**
     * These names set the scene, module and event of the session's own start and end messages, and
     * the value keys they carry.
     */
    private static final String SESSION_END = "session_end";
    private static final String SESSION_START = "session_start";
    private static final String SESSION_KEY = "session_key";
    private static final String SESSION_MODULE = "session_module";
    private static final String SESSION_SCENE = "session_scene";

    private CodeLogService service;

    /**
     * Null until startSession; a non-null value marks the session as started.
     */
    private String sessionId;

    private long startTime;

    /**
     * Zero until endSession; a positive value marks the session as ended.
     */
    private long endTime;


    ReportSession(@NonNull CodeLogService service) {
        this.service = service;
    }

    /**
     * Passes only for a session that has started and not yet ended. Otherwise it calls
     * Utils.throwErrorOnDebug and returns false, so the caller drops the call.
     */
    private boolean checkValid() {
        if (!hasStart()) {
            Utils.throwErrorOnDebug("session is not start check code");
            return false;
        }
        if (hasEnd()) {
            Utils.throwErrorOnDebug("session has already finished");
            return false;
        }
        return true;
    }

    @Override
    public ITrace findTrace(String key) {
        ITrace trace = service.findTrace(key);
        trace.setSession(this);
        return trace;
    }

    @Override
    public IMessage obtainMessage() {
        // Messages obtained here already carry this session, which startSession and endSession
        // rely on.
        IMessage message = service.obtainMessage();
        message.setSession(this);
        return message;
    }

    @Override
    public ITrace obtainTrace() {
        ITrace trace = service.obtainTrace();
        trace.setSession(this);
        return trace;
    }

    @Override
    public void report(IMessage message) {
        if (!checkValid())
            return;

        // The session is set again, which also covers messages obtained directly from the service.
        message.setSession(this);
        service.report(message);
    }

    @Override
    public void startSession() {
        // Start time is read from SntpClock and reported later as session_start in the end
        // message.
        startTime = SntpClock.currentTimeMillis();
        // The key is the clock's millisecond value as a string, read separately from startTime, so
        // the two can differ.
        sessionId = generateSessionKey();
        IMessage message = obtainMessage()
                .setScene(SESSION_SCENE)
                .setModule(SESSION_MODULE)
                .setEvent(SESSION_START)
                .setLevel(ReportLevel.REPORT_DEBUG)
                .putValue(SESSION_KEY, sessionId);
        // Sent through the service directly, bypassing checkValid.
        service.report(message);
    }

    @Override
    public void trace(ITrace trace) {
        if (!checkValid())
            return;

        trace.setSession(this);
        service.trace(trace);
    }

    private String generateSessionKey() {
        return String.valueOf(SntpClock.currentTimeMillis());
    }

    private boolean hasEnd() {
        return endTime > 0;
    }

    private boolean hasStart() {
        return sessionId != null;
    }

    @Override
    public void endSession() {
        // An unstarted session is refused, but an ended one is not: a second endSession reports
        // another session_end and moves endTime forward.
        if (!hasStart()) {
            Utils.throwErrorOnDebug("session is not start check code");
            return;
        }

        IMessage message = obtainMessage()
                .setScene(SESSION_SCENE)
                .setModule(SESSION_MODULE)
                .setEvent(SESSION_END)
                .setLevel(ReportLevel.REPORT_DEBUG)
                .putValue(SESSION_KEY, sessionId)
                .putValue(SESSION_START, String.valueOf(startTime));
        service.report(message);
        // endTime is set after the end message is sent. The end message is therefore not blocked,
        // but later report and trace calls fail checkValid.
        endTime = SntpClock.currentTimeMillis();
    }

    @Override
    public void customMeterCreate(String meterTaskId) {

    }

    @Override
    public void customMeterStep(String meterTaskId, String stepAction, long time) {

    }

    @Override
    public void customMeterStep(String meterTaskId, String stepAction) {

    }

    @Override
    public void customMeterDone(String meterTaskId) {

    }

    @Override
    public void recordLoganActionLog(String actionName) {
        // Writes the action name to Logan with log type 2.
        Logan.w(actionName, 2);
    }

    @Override
    public void reportBusinessLog(IBusinessLog businessLog) {

    }

    @Override
    public void reportBusinessLogImmediately(IBusinessLog businessLog) {

    }

    @Override
    public IBusinessLog obtainBusinessLog() {
        return null;
    }

    @Override
    public void upload() {
        // Forwarded to the service without checking session state.
        service.upload();
    }

    @Override
    public void reportBusinessAppInfo(BusinessAppUserInfo businessAppUserInfo) {

    }

    @Override
    public void recordLaunch(String launchKey) {

    }

    @Override
    public String getSessionKey() {
        // Null before startSession.
        return sessionId;
    }

    @Override
    public ISession obtainSession() {
        // The session returns itself rather than creating a nested session.
        return this;
    }
}
