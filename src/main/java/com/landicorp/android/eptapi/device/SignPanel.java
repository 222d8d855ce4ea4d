/*
 * Client-side control of an electronic signature panel on a device reached through
 * MasterController. getPanel caches one instance per device key and panel id. Most operations put
 * the panel id and arguments into a Parcel, call a numbered command synchronously, and treat a
 * leading reply int of 0 as success. startSign registers an OnSignListener in ServiceVariable and
 * with the controller, then sends an asynchronous request. Its result returns through onReceive,
 * which matches the panel id, removes the registration and calls one callback. While that
 * registration exists, startSign and endSign do nothing, so the usual order is startSign,
 * callback, getSignInfo, confirm or cancel, then endSign.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.ServiceVariable;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.PausableHandler;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 电子签名板。
 */
public class SignPanel {

    /**
     * 操作成功
     */
    public static final int RESULT_OK = 0;

    /**
     * 操作失败
     */
    public static final int RESULT_ERROR =1;

    /**
     * 取消键
     */
    public static final int KEY_CANCEL = 0x1b;

    /**
     * 开始监听命令码
     */
    public static final int CMD_LISTEN_START = 0x32;
    /**
     * 结束监听命令码
     */
    public static final int CMD_LISTEN_END = 0x33;
    /**
     * 数据A命令码
     */
    public static final int CMD_DATA_A = 0x89;
    /**
     * 数据B命令码
     */
    public static final int CMD_DATA_B = 0x8A;
    /**
     * 数据C命令码
     */
    public static final int CMD_DATA_C = 0x8B;
    /**
     * 数据D命令码
     */
    public static final int CMD_DATA_D = 0x8C;
    /**
     * 数据E命令码
     */
    public static final int CMD_DATA_E = 0x8D;
    /**
     * 数据F命令码
     */
    public static final int CMD_DATA_F = 0x8E;

    /**
     * 错误码基址
     */
    public static final int ERROR_BASE = 0xFDC1;

    /**
     * 签名超时
     */
    public static final int ERROR_TIMEOUT = ERROR_BASE + 0x01;

    /**
     * 默认模式
     */
    public static final int MODE_DEFAULT = 0x00;

    /**
     * 预留模式
     */
    public static final int MODE_ALT = 0x01;


    static final Logger LOG = Logger.getLogger(SignPanel.class);
    /**
     * Two-level cache: device key, then panel id, then instance. getPanel and removeDevice change
     * it only while synchronized on this map.
     */
    private static Map<String, Map<String, SignPanel>> panels = new HashMap<String, Map<String, SignPanel>>();
    /**
     * Set by getPanel right after construction. Every controller call from this panel is routed by
     * it.
     */
    private String deviceKey;
    /**
     * Key returned by ServiceVariable.register in startSign, and 0 before the first start. A
     * non-null ServiceVariable.get on it means a sign flow is still registered. Each remove path
     * checks for null, so a second removal does not unregister twice.
     */
    private int signListenerId = 0;
    private MasterController controller = MasterController.getInstance();
    /**
     * Sent as bytes at the head of the panel-specific requests. onReceive also compares it, so a
     * callback is handled only by the panel it names.
     */
    private String panelId;
    /**
     * 电子签名监听器
     */
    public static abstract class OnSignListener extends RemoteListener {
        public OnSignListener(){}

        public OnSignListener(PausableHandler handler)
        {
            super(handler);
        }
        /**
         * 签名类型码
         */
        public static final int SIGN_TYPE = 0x0901;

        static final  int ERROR_CODE_BASE = 0xFDC1;

        /**
         * 签名完成
         */
        public abstract void onCompleted();

        /**
         * 用户取消签名操作
         */
        public abstract void onCancel();

        /**
         * 签名发生错误
         *
         * @param errorCode 错误码
         */
        public abstract void onError(int errorCode);

        /**
         * 签名流程被终止
         */
        public abstract void onStopped();

        /**
         * Set by bindPanel from startSign. onReceive and release dereference it, so the listener
         * must be bound before any data arrives.
         */
        private SignPanel panel;
        /**
         * True from startSign until release, onReset or a failed start. startSign uses it,
         * together with getPanel, to refuse a listener that is active on another panel. It is
         * changed under synchronized(this).
         */
        private boolean listening;
        /**
         * Holds the parcel being handled only while onReceive runs, and is null otherwise.
         */
        Parcel callbackData;

        void bindPanel(SignPanel panel) {
            this.panel = panel;
        }

        /**
         * Clears listening, then removes the registry entry of the bound panel. A null eid means
         * confirm, cancel or removeDevice already removed it, so unregisterListener is skipped.
         */
        private void release()
        {
            final SignPanel panel = this.panel;
            synchronized (this) {
                setListening(false);
            }
            Integer eid = ServiceVariable.remove(panel.signListenerId);
            if (eid == null) {
                return;
            }
            MasterController.getInstance().unregisterListener(panel.deviceKey, eid);
        }

        public boolean isListening() {
            return listening;
        }

        public void setListening(boolean listening) {
            this.listening = listening;
        }

        /**
         * Only clears the listening flag. The ServiceVariable entry and the controller
         * registration stay in place.
         */
        @Override
        public void onReset() {
            synchronized (this) {
                setListening(false);
            }
        }

        @Override
        public final int getType() {
            return SIGN_TYPE;
        }

        /**
         * 获取绑定的电签板实例
         * @return 电签板实例
         */
        public SignPanel getPanel() {
            return panel;
        }

        /**
         * Reply layout: result int, panel id string, then on success a cmd int and a status int. A
         * parcel with nothing after the result, or one carrying another panel's id, is ignored and
         * leaves the registration active. Example: result 0, matching id, cmd 0x01, status 0x32
         * leads to release and then onCancel.
         */
        @Override
        protected final void onReceive(Parcel p) {
            callbackData = p;
            int result = p.readInt();
            if (p.dataAvail() > 0) {
                String panelId = p.readString();
                if (this.panel.panelId.equals(panelId)) {
                    // Release runs before any callback, so a callback may call startSign again
                    // without meeting the "not finished" check. A matching reply with an unknown
                    // cmd or status still releases but calls no callback.
                    release();
                    if (result == 0) {
                        int cmd = p.readInt();
                        int status = p.readInt();
                        if (cmd == 0x01) {
                            if (status == 0x00) {
                                onCompleted();
                            } else if (status == 0x32) {
                                onCancel();
                            } else if (status == 0x8A) {
                                onStopped();
                            }
                        }
                    } else {
                        // A nonzero result is passed to onError unchanged.
                        onError(result);
                    }
                }
            }
            callbackData = null;
        }
    }

    public enum ESP_RES_CMD {
        START, HANDSHAKE, NUMS
    };

    private SignPanel(String panelId) {
        this.panelId = panelId;
    }

    /**
     * Inside the lock, an existing device and panel pair returns the cached instance. Otherwise a
     * new panel is built with its deviceKey set and put in the per-device map.
     */
    public static SignPanel getPanel (String deviceKey, String panelId) {
        synchronized (panels) {
            if (panels.containsKey(deviceKey)) {
                Map<String, SignPanel> panelsMap = panels.get(deviceKey);
                if (panelsMap == null) {
                    panelsMap = new HashMap<String, SignPanel>();
                    SignPanel panel = new SignPanel(panelId);
                    panel.deviceKey = deviceKey;
                    panelsMap.put(panelId, panel);
                    return panel;
                }
                SignPanel panel = panelsMap.get(panelId);
                if (panel == null) {
                    panel = new SignPanel(panelId);
                    panel.deviceKey = deviceKey;
                    panelsMap.put(panelId, panel);
                    return panel;
                }
                return panelsMap.get(panelId);
            } else {
                Map<String, SignPanel> panelsMap = new HashMap<String, SignPanel>();
                SignPanel panel = new SignPanel(panelId);
                panel.deviceKey = deviceKey;
                panelsMap.put(panelId, panel);
                // A device seen for the first time gets a fresh inner map holding just this panel.
                panels.put(deviceKey, panelsMap);
                return panel;
            }

        }
    }

    /**
     * 移除设备下的所有电签板，并注销其签名监听器。
     * 没有已注册监听器的电签板将被跳过。
     * @param deviceKey 设备标识
     */
    public static void removeDevice(String deviceKey) {
        // The whole inner map is removed first. Each panel still holding a registry entry then has
        // its listener unregistered. A later getPanel for this device builds new instances.
        synchronized (panels) {
            if (panels.containsKey(deviceKey)) {
                for (SignPanel panel : panels.remove(deviceKey).values()) {
                    if (panel != null) {
                        Integer eid = ServiceVariable.remove(panel.signListenerId);
                        if (eid == null) {
                            continue;
                        }
                        MasterController.getInstance().unregisterListener(deviceKey, eid);
                    }
                }
            }
        }
    }

    /**
     * 获取控制器
     * @param panelId
     * @return 电签板实例
     */
    public static SignPanel  getInstance(String panelId) {
        // The key is the controller's current device. The same panelId under a different current
        // device therefore gives a different instance.
        return getPanel(MasterController.getInstance().getCurrentDevice(), panelId);
    }

    /**
     * 设置参数
     * @param cmd 参数指令
     * @param param 配置参数
     * @return 设置成功/失败
     */
    public boolean setParam(SignCmd cmd, int param) {
        /* param check */
        {
            // A value that Precondition.isOutOfRange reports outside 0 to 10 returns false before
            // any parcel is obtained.
            if (Precondition.isOutOfRange(param, 0L, 10L)) {
                return false;
            }
        }
        boolean isOK = false;
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeByteArray(StringUtil.toBytes(this.panelId));
        // The wire code is the ordinal plus one, so CHECKSIGNED sends 1 and SETPENTHICK sends 7.
        request.writeInt(cmd.ordinal() + 1);
        request.writeInt(param);
        try {
            controller.invoke(this.deviceKey,
                    4101, request, reply);
            isOK = (reply.readInt() == 0);
            return isOK;
        } catch (RequestException e) {
            // A failed request is reported as false. The finally block recycles both parcels on
            // every path, including the early return.
            e.printStackTrace();
            return false;
        } finally {
            request.recycle();
            reply.recycle();
        }
    }
    /**
     * 获取参数
     * @param cmd 读取参数指令，具体参考setParam
     * @param param 获取到的配置参数值
     * @return 获取成功/失败
     */
    public boolean getParam(SignCmd cmd, IntegerBuffer param) {
        /* param check */
        {
            Precondition.checkNotNullWithMessage(cmd, "cmd should't be null");
            Precondition.checkNotNullWithMessage(param, "param should't be null");
        }
        boolean isOK = false;
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeByteArray(StringUtil.toBytes(this.panelId));
        // Uses the same ordinal-plus-one encoding as setParam, so LANGUAGE sends 2.
        request.writeInt(cmd.ordinal() + 1);
        try {
            controller.invoke(this.deviceKey,
                    4102, request, reply);
            isOK = (reply.readInt() == 0);
            if (isOK) {
                // param is written only on success and keeps its old value otherwise.
                param.setData(reply.readInt());
            }
        } catch (RequestException e) {
            e.printStackTrace();
            return false;
        } finally {
            request.recycle();
            reply.recycle();
        }
        return isOK;
    }

    /**
     * 获取签名板签名文件信息.<br>
     * {@link OnSignListener#onCompleted()}后, 可调用此方法获取签名信息<br>
     *
     * @param data 存放返回数据
     * @param status 签名状态
     * @return true 命令发送成功, false 命令发送失败
     */
    public boolean getSignInfo(BytesBuffer data, IntegerBuffer status){

        Precondition.checkNotNull(data);
        Precondition.checkNotNull(status);

        boolean isOk = false;

        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try{
            request.writeByteArray(StringUtil.toBytes(this.panelId));

            controller.invoke(this.deviceKey,
                    4103, request, reply);
            isOk = (reply.readInt() == 0);

            if (isOk) {
                if (status != null) {
                    // Reply order is result, sign status int, then an optional byte array. The
                    // status is read before the array.
                    status.setData(reply.readInt());
                }
                // With no array in the reply, data keeps its previous contents even though true is
                // returned.
                if(reply.dataAvail() > 0) {
                    data.setData(reply.createByteArray());
                }
            }
        }
        catch(RequestException e) {
            e.printStackTrace();
            return false;
        }
        finally{
            request.recycle();
            reply.recycle();
        }

        return isOk;
    }

    /**
     * 确认/存储签名文件.<br>
     */
    public void confirm(){
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try{
            request.writeByteArray(StringUtil.toBytes(this.panelId));

            controller.invoke(this.deviceKey,
                    4098, request, reply);
            // The reply is not checked. After a successful invoke the registration is removed so
            // endSign can proceed. If invoke throws, the registration stays.
            Integer signListenerKey = ServiceVariable.remove(signListenerId);
            if (signListenerKey != null) {
                MasterController.getInstance().unregisterListener(this.deviceKey, signListenerKey);
            }
        }
        catch(RequestException e) {
            e.printStackTrace();
        }
        finally{
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * 通知签名板签名流程结束
     */
    public void endSign() throws IllegalStateException
    {
        // If a sign flow is still registered, this only logs a warning and returns without
        // contacting the device.
        if (ServiceVariable.get(signListenerId) != null) {
            LOG.warn("### sign panel should be confirmed or canelled before end sign! ###");
            return;
        }

        Parcel request = Parcel.obtain();
        request.writeByteArray(StringUtil.toBytes(panelId));
        try {
            // A one-way call with no reply parcel, so the device's result is not seen here.
            controller.invokeOneway(deviceKey, 4100,
                    request);
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
        }
    }

    /**
     * 启动电子签名流程，并注册监听器
     * @param textInfo 签名要显示的文字相关信息
     * @param timeout 签名超时时间(秒)，小于零时按0处理
     * @param listener 电子签名监听器
     * @throws RequestException
     */
    public void startSign(String textInfo, int timeout, OnSignListener listener)
            throws RequestException {

        /* param check */
        {
            Precondition.checkNotNullWithMessage(listener, "sign listener should't be null");
            Precondition.checkNotNullWithMessage(textInfo, "special code should not be empty!");
        }

        // An earlier flow still registered makes this call return silently. There is no exception,
        // and no callback arrives for this call.
        if (ServiceVariable.get(this.signListenerId) != null) {
            LOG.warn("### startSign has not finished! ###");
            return;
        }

        // The listening check and the binding run under the listener's lock, the same lock release
        // and onReset take. A listener can be reused for this panel, or once it has stopped
        // listening.
        synchronized (listener) {
            if (listener.isListening() && listener.getPanel() != this) {
                throw new IllegalArgumentException(
                        "one listener cannot be used to listen two devices!");
            }
            listener.bindPanel(this);
            listener.setListening(true);
            listener.bindDevice(this.deviceKey);
        }

        // The registry entry is created before the request goes out. If the calls below throw, it
        // is removed again, so a later startSign can start the sign.
        this.signListenerId = ServiceVariable.register(listener);

        Parcel request = Parcel.obtain();
        request.writeByteArray(StringUtil.toBytes(this.panelId));
        request.writeByteArray(StringUtil.toBytes(textInfo));

        // A negative timeout is sent as 0, so -5 becomes 0 and a positive value passes unchanged.
        request.writeInt(timeout < 0 ? 0 : timeout);
        try {
            // The controller registration happens before invokeAsync. If either call throws, the
            // catch also clears listening and rethrows the same exception.
            controller.registerListener(this.deviceKey, listener);
            controller.invokeAsync(this.deviceKey,
                    4099, request, listener);
        } catch (RequestException e) {
            Integer eid = ServiceVariable.remove(this.signListenerId);
            if (eid != null) {
                controller.unregisterListener(this.deviceKey, eid);
            }
            synchronized (listener) {
                listener.setListening(false);
            }
            throw e;
        } finally {
            request.recycle();
        }
    }

    /**
     * 取消当前的签名操作
     * @throws RequestException
     */
    public boolean cancel() throws RequestException {
        // The local registration is removed before the device request, even if that request later
        // fails. A RequestException is returned as false and not thrown.
        Integer signListenerKey = ServiceVariable.remove(signListenerId);
        if (signListenerKey != null) {
            MasterController.getInstance().unregisterListener(this.deviceKey, signListenerKey);
        }
        Parcel request = Parcel.obtain();
        request.writeByteArray(StringUtil.toBytes(panelId));
        Parcel reply = Parcel.obtain();
        boolean isOk = false;
        try {
            controller.invoke(deviceKey,
                    4108, request, reply);
            isOk = (reply.readInt() == 0);
        } catch (RequestException e) {
            e.printStackTrace();
            return false;
        } finally {
            request.recycle();
            reply.recycle();
        }
        return isOk;
    }

    /**
     * 解析签名文件压缩包.<br>
     *
     * @param data 签名文件(压缩包数据) - .
     * @param signFileData - 返回的单个签名文件.
     * @return true 命令发送成功, false 命令发送失败
     */
    public boolean extractData(byte[] data, BytesBuffer signFileData){

        Precondition.checkByteArrayNotEmpty(data);
        Precondition.checkNotNull(signFileData);

        boolean isOk = false;
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try{
            // Only the archive bytes are sent, without a panel id, as in processData and
            // verifySignature.
            request.writeByteArray(data);
            controller.invoke(this.deviceKey,
                    4106, request, reply);
            isOk = (reply.readInt() == 0);
            if (isOk) {
                if (reply.dataAvail() > 0) {
                    signFileData.setData(reply.createByteArray());
                }
            }
        }
        catch(RequestException e) {
            e.printStackTrace();
            return false;
        }
        finally{
            request.recycle();
            reply.recycle();
        }

        return isOk;
    }

    /**
     * 签名文件预处理流程.<br>
     *
     * @param data     待签名数据.
     * @param dataType 数据类型，只能为0或1.
     * @param signFileProced 签名文件数据 - .
     * @return true 命令发送成功, false 命令发送失败
     */
    public final boolean processData(byte[] data, int dataType, BytesBuffer signFileProced)
    {
        /* param check */
        {
            Precondition.checkByteArrayNotEmpty(data);
            Precondition.checkNotNull(signFileProced);
        }

        // Any other value, for example 2, throws before a parcel is obtained.
        if (dataType != 0 && dataType != 1) {
            throw new IllegalArgumentException("dataType illegal");
        }

        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeByteArray(data);
            request.writeInt(dataType);
            controller.invoke(deviceKey, 4105,
                    request, reply);
            int ret = reply.readInt();
            if (ret == 0 && reply.dataAvail() > 0) {
                signFileProced.setData(reply.createByteArray());
            }
            // The status is returned directly. A RequestException falls through to the final false
            // after the parcels are recycled.
            return ret == 0;
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        return false;
    }

    /**
     * 校验签名文件.<br>
     *
     * @param data             校验数据 - .
     * @param modifiedInfo       返回的数据 - .
     * @param signFileModified 返回的标志，0 或 1 - .
     * @return true 命令发送成功, false 命令发送失败
     */
    public final boolean verifySignature(byte[] data, BytesBuffer modifiedInfo, IntegerBuffer signFileModified)
    {
        /* param check */
        {
            Precondition.checkByteArrayNotEmpty(data);
            Precondition.checkNotNull(modifiedInfo);
            Precondition.checkNotNull(signFileModified);
        }

        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeByteArray(data);
            controller.invoke(deviceKey,
                    4104, request, reply);
            int ret = reply.readInt();
            if (ret == 0)
            {
                int flag = reply.readInt();
                // A flag other than 0 or 1 leaves signFileModified unchanged, while modifiedInfo
                // is still filled when bytes follow.
                switch (flag)
                {
                case 0:
                    signFileModified.setData(0x00);
                    break;
                case 1:
                    signFileModified.setData(0x01);
                    break;
                }
                if (reply.dataAvail() > 0) {
                    modifiedInfo.setData(reply.createByteArray());
                }
            }
            return ret == 0;
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        return false;
    }

    /**
     * 检测签名板是否准备好.<br>
     *
     * @return true 签名板准备好, false 签名板未准备好
     */
    public boolean isReady(){
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean isOk = false;

        try{
            request.writeByteArray(StringUtil.toBytes(this.panelId));
            controller.invoke(this.deviceKey,
                    4097, request, reply);
            // An empty reply counts as not ready, and so does a RequestException.
            if(reply.dataAvail() > 0) {
                isOk = reply.readInt() == 0;
            }
        }
        catch(RequestException e) {
            e.printStackTrace();
        }
        finally{
            request.recycle();
            reply.recycle();
        }

        return isOk;
    }

    /**
     * The declaration order is the wire encoding, since setParam and getParam send the ordinal
     * plus one. Reordering or inserting constants changes the codes sent.
     */
    static public enum SignCmd{
        CHECKSIGNED, LANGUAGE, DATAFORMAT, DEJBIGDATAFMT, CALLBRATE, STORAGE, SETPENTHICK
    }
}
