/*
 * Drives an RF/NFC card reader through MasterController, with one reader object per device name
 * and card type string, and each request begins with the cardType bytes. The synchronous calls
 * send a command, mostly read an int status with 0 as success, and can fill a BytesBuffer. Card
 * polling is asynchronous: startPollCard binds an OnPollCardListener to this reader, registers it
 * with ServiceVariable and MasterController and sends an async command. The listener's onReceive
 * later filters the reply by card type, unregisters itself and calls onCardDetected or
 * onCardError. stopPollCard and removeInstances cancel a pending poll through the stored
 * pollListenerId.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.ServiceVariable;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.Log;
import com.landicorp.android.eptapi.utils.PausableHandler;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * RF card reader operation interface
 *
 */
public class NFCRFCardReader {
    public static final int TYPE_USERCARD = 1;
    public static final int TYPE_PSAM = 2;
    public static final int LED_ON = 20;
    public static final int LED_OFF = 24;
    public static final int LED_BLINK = 25;
    public static final int LED_MASK = 139;
    public static final int LED_LIMIT = 141;
    public static final int CMD_TRANSPARENT = 162;
    public static final int CMD_READ_INFO = 164;
    public static final int CMD_POLL_START = 165;
    public static final int CMD_POLL_STOP = 166;
    public static final int CMD_LED = 167;
    public static final int CMD_RESET = 179;
    static final Logger LOGGER = Logger.getLogger(NFCRFCardReader.class);
    private static final int DEFAULT_TIMEOUT = 8;
    /**
     * Outer key is the device name and inner key the card type; guarded by locking the outer map.
     */
    private static Map<String, Map<String, NFCRFCardReader>> INSTANCES = new HashMap<String, Map<String, NFCRFCardReader>>();
    private static String NFC_TAG = "EPT-NFC";
    private MasterController masterController;
    /**
     * 0 until startPollCard stores the id from ServiceVariable.register; the code treats a null
     * from ServiceVariable.get or remove on this id as no poll pending.
     */
    private int pollListenerId;
    private String deviceName;
    /**
     * The no-arg constructor passes this same value, so both constructors start with a card type.
     */
    private String cardType = "USERCARD";

    private NFCRFCardReader() {
        this("USERCARD");
    }

    /**
     * The argument is a card type, not a device name; the device key is MasterController.getInstance().getCurrentDevice().
     */
    public static NFCRFCardReader getInstance(String cardType) {
        return getNamedInstance(MasterController.getInstance().getCurrentDevice(), cardType);
    }

    public static NFCRFCardReader getNamedInstance(String deviceName, String cardType) {
        synchronized (INSTANCES) {
            if (INSTANCES.containsKey(deviceName)) {

                Map<String, NFCRFCardReader> namedInstances = INSTANCES.get(deviceName);

                if (namedInstances == null) {
                    Map<String, NFCRFCardReader> c = new HashMap<String, NFCRFCardReader>();
                    NFCRFCardReader instance = new NFCRFCardReader(cardType);

                    instance.deviceName = deviceName;
                    c.put(cardType, instance);
                    return instance;
                } else {

                    // A known device with no reader for this card type gets one created and added
                    // to its inner map.
                    NFCRFCardReader namedInstance = namedInstances.get(cardType);

                    if (namedInstance == null) {
                        NFCRFCardReader instance = new NFCRFCardReader(cardType);
                        instance.deviceName = deviceName;
                        namedInstances.put(cardType, instance);
                        return instance;
                    } else {
                        return namedInstances.get(cardType);
                    }

                }
            } else {
                // The first request for a device creates its inner map with the new reader and
                // registers the map.
                Map<String, NFCRFCardReader> c = new HashMap<String, NFCRFCardReader>();
                NFCRFCardReader instance = new NFCRFCardReader(cardType);

                instance.deviceName = deviceName;
                c.put(cardType, instance);
                INSTANCES.put(deviceName, c);
                return instance;
            }
        }

    }

    /**
     * Removes the whole device under the lock. For each reader whose pollListenerId still gives a
     * non-null id through ServiceVariable.remove, that id is passed to unregisterListener for the reader's device.
     */
    public static void removeInstances(String deviceName) {
        synchronized (INSTANCES) {
            if (INSTANCES.containsKey(deviceName)) {
                // The device's map is removed first and its values are then walked, so no later
                // lookup can return these readers while they are being unregistered.
                Collection<NFCRFCardReader> nameInstances = INSTANCES.remove(deviceName).values();
                for (NFCRFCardReader nfcrfCardReader : nameInstances) {
                    if (nfcrfCardReader != null) {
                        Integer listenerId = ServiceVariable.remove(nfcrfCardReader.pollListenerId);
                        if (listenerId == null) {
                            continue;
                        }
                        MasterController.getInstance().unregisterListener(nfcrfCardReader.deviceName, listenerId);
                    }
                }
            }
        }
    }

    /**
     * Private constructor
     *
     * @param cardType card types supported by the NFC device
     */
    private NFCRFCardReader(final String cardType) {
        this.masterController = MasterController.getInstance();
        this.cardType = cardType;
        // Every new reader starts with no poll registration recorded.
        this.pollListenerId = 0;
    }

    /**
     * Reset RF card
     */
    public void resetCard() {

        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeByteArray(StringUtil.toBytes(cardType));
            // The reply is never read, so the device's status is not seen, and a RequestException
            // is printed and swallowed.
            masterController.invoke(deviceName, 3842, request, reply);
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }


    /**
     * Read RF card info
     *
     * @param buffer output buffer, filled only on success
     * @return errno, 0 on success
     */
    public int readCardInfo(BytesBuffer buffer) throws RequestException {
        if (buffer == null) {
            // A null buffer fails before any Parcel is obtained; a RequestException from invoke
            // propagates to the caller after finally recycles both Parcels.
            throw new IllegalArgumentException("response should't be null");
        }
        int result;
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeByteArray(StringUtil.toBytes(cardType));
            masterController.invoke(deviceName, 3847, request, reply);
            result = reply.readInt();
            // The buffer is written only on status 0 with data remaining; otherwise it keeps
            // whatever it held before.
            if (result == 0 && reply.dataAvail() > 0) {
                buffer.setData(reply.createByteArray());
            }
        } finally {
            request.recycle();
            reply.recycle();
        }
        return result;
    }

    /**
     * Selects the RF card
     *
     * @return <tt>true</tt> if the RF card is detected, <tt>false</tt> if fails
     */
    public boolean checkCard() {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeByteArray(StringUtil.toBytes(cardType));
            // DEFAULT_TIMEOUT is always sent after the card type; callers cannot choose another
            // value.
            request.writeInt(DEFAULT_TIMEOUT);
            masterController.invoke(deviceName, 3841, request, reply);
            // An empty reply is treated as no card and falls through to false.
            if (reply.dataAvail() > 0) {
                int ret = reply.readInt();
                return ret == 0;
            }
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        return false;
    }

    /**
     * Control the LED status
     *
     * @param id  LED id
     * @param state LED state;
     *              <ul>
     *              <li><tt>true</tt> means turn on the LED light</li>
     *              <li><tt>false</tt> means turn off the LED light</li>
     *              </ul>
     * @return <ul>
     * <li><tt>true</tt> means the LED operation succeeded</li>
     * <li><tt>false</tt> means the LED operation failed</li>
     * </ul>
     */
    public boolean setLed(LEDID id, boolean state) {
        // A null id returns false without obtaining any Parcel.
        if (id == null) {
            return false;
        }

        int stateId = state ? 1 : 0;
        int result;
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeByteArray(StringUtil.toBytes(cardType));
        // The LED is identified by its enum ordinal, so reordering LEDID changes what reaches the
        // device.
        request.writeInt(id.ordinal());
        request.writeInt(stateId);
        try {
            masterController.invoke(deviceName, 3848, request, reply);
            result = reply.readInt();
            return result == 0;
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        return false;
    }

    /**
     * Listen for poll events
     *
     * @param listener The callback that executes when card info is returned
     */
    public void startPollCard(OnPollCardListener listener) throws RequestException {
        Precondition.checkNotNull(listener);
        // If a registration still exists for the stored id, the call returns silently without
        // binding the new listener.
        if (ServiceVariable.get(pollListenerId) != null) {

            LOGGER.warn("### startPollCard has not finished! ###");
            return;
        }
        // Binding happens under the listener's monitor, the same one stopListening and onReset use for
        // the flag. A listener already polling for another reader is rejected; binding again to
        // this same reader is allowed.
        synchronized (listener) {
            if (listener.isPolling() && listener.getReader() != this) {
                throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
            }
            listener.setReader(this);
            listener.setPolling(true);
            listener.bindDevice(deviceName);
        }
        // The id is stored on this reader, which lets stopPollCard, removeInstances and the
        // listener's stopListening find and remove the registration later.
        pollListenerId = ServiceVariable.register(listener);
        int command = 3844;
        Parcel request = Parcel.obtain();
        request.writeByteArray(StringUtil.toBytes(cardType));
        try {
            // There is no reply Parcel; the result arrives later through the listener's onReceive, and
            // only the request is recycled.
            masterController.registerListener(deviceName, listener);
            masterController.invokeAsync(deviceName, command, request, listener);

        } catch (RequestException e) {
            // On failure the ServiceVariable registration is undone and the polling flag is
            // cleared, the same state the early-return check and the listener-binding check read,
            // before the exception is rethrown.
            Integer listenerId = ServiceVariable.remove(pollListenerId);
            if (listenerId != null) {
                masterController.unregisterListener(deviceName, listenerId);
            }
            synchronized (listener) {
                listener.setPolling(false);
            }
            throw e;
        } finally {
            request.recycle();
        }
    }

    /**
     * Cancel listens for poll events
     */
    public void stopPollCard() {
        // Removing the registration first means a second stopPollCard, or one after the listener
        // already stopped itself, finds null and sends nothing.
        Integer listenerId = ServiceVariable.remove(pollListenerId);

        if (listenerId == null) {
            return;
        }
        masterController.unregisterListener(deviceName, listenerId);
        int command = 3845;
        Parcel request = Parcel.obtain();
        request.writeByteArray(StringUtil.toBytes(cardType));
        try {
            // Sent one-way, so no reply or status is available for the stop request.
            masterController.invokeOneway(deviceName, command, request);
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
        }
    }

    /**
     * Transparent calls are used in RF cards
     *
     * @param cmd    transmitting data to rf card
     * @param buffer receive the data from rf card
     * @return return-code, 0 on success
     */
    public int transmitApdu(byte[] cmd, BytesBuffer buffer) throws RequestException {

        if (cmd == null || buffer == null) {
            // Both arguments are checked before any Parcel is obtained; a RequestException from
            // invoke is not caught and reaches the caller.
            throw new IllegalArgumentException("cmd and response should't be null");
        }

        int ret;
        int command = 3846;
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeByteArray(StringUtil.toBytes(cardType));
            request.writeByteArray(cmd);
            masterController.invoke(deviceName, command, request, reply);
            ret = reply.readInt();
            // On a nonzero status the error is logged under NFC_TAG, the buffer is left unchanged
            // and the code is returned.
            if (ret == 0) {
                if (reply.dataAvail() > 0) {
                    buffer.setData(reply.createByteArray());
                }
            } else {
                Log.e(NFC_TAG, "transparent cmd fail, error:" + ret);
            }
        } finally {
            request.recycle();
            reply.recycle();
        }
        return ret;
    }

    /**
     * Sent by ordinal: YELLOW is 0, BLUE 1, GREEN 2 and RED 3.
     */
    public enum LEDID {
        YELLOW, BLUE, GREEN, RED
    }

    /**
     * A listener may poll for at most one reader at a time; startPollCard enforces this using
     * polling and reader.
     */
    public static abstract class OnPollCardListener extends RemoteListener {

        /**
         * 2048 + 1 = 2049, the value that getType() reports.
         */
        public static final int POLL_CARD_FLAG = 2048 + 1;
        /**
         * Read and written under this listener's monitor by startPollCard, stopListening and
         * onReset.
         */
        private boolean polling;
        /**
         * Set by startPollCard; onReceive uses it for the card-type filter, and stopListening uses
         * its pollListenerId and deviceName.
         */
        private NFCRFCardReader reader;

        /**
         * Holds the incoming reply while onReceive runs so onCardDetected or onCardError can read
         * further data from it; onReceive clears it after those callbacks.
         */
        Parcel replyParcel;

        public OnPollCardListener() {
        }

        public OnPollCardListener(PausableHandler handler) {
            super(handler);
        }

        // Marks polling finished and unregisters this listener from the service.
        private void stopListening() {
            // The reader is copied to a local before the flag is cleared, and the registration is
            // looked up through that reader's pollListenerId.
            NFCRFCardReader reader = this.reader;
            synchronized (this) {
                setPolling(false);
            }
            Integer listenerId = ServiceVariable.remove(reader.pollListenerId);
            // Null means the registration is already gone, for example after stopPollCard, so no
            // second unregister is sent.
            if (listenerId == null) {
                return;
            }
            MasterController.getInstance().unregisterListener(reader.deviceName, listenerId);
        }

        @Override
        public void onReset() {
            // Only the flag is cleared here; the ServiceVariable and MasterController
            // registrations are left as they are.
            synchronized (this) {
                setPolling(false);
            }
        }

        @Override
        protected final void onReceive(Parcel reply) {

            replyParcel = reply;
            // The status comes first; on status 0 an optional card-type string may follow.
            int err = reply.readInt();
            if (err == 0) {
                if (reply.dataAvail() > 0) {
                    String cardType = reply.readString();
                    // A reply for a different card type is ignored without stopping, so the
                    // listener stays registered and waits for a matching reply.
                    if (!cardType.equals(reader.cardType)) {
                        return;
                    }
                }
                // Cleanup runs before the user callback, so by the time onCardDetected or
                // onCardError runs, the polling flag is false and the listener id has been
                // removed.
                stopListening();
                onCardDetected();
            } else {
                stopListening();
                onCardError(err);
            }
            replyParcel = null;
        }

        @Override
        public final int getType() {
            // Final so that every poll listener reports POLL_CARD_FLAG.
            return POLL_CARD_FLAG;
        }

        public NFCRFCardReader getReader() {
            return reader;
        }

        public boolean isPolling() {
            return polling;
        }

        public abstract void onCardDetected();

        public abstract void onCardError(int errorCode);

        /**
         * Package-private; in this file only startPollCard calls it, under the listener's monitor.
         */
        void setReader(NFCRFCardReader reader) {
            this.reader = reader;
        }

        /**
         * Not synchronized itself; every caller in this file wraps it in synchronized on the
         * listener.
         */
        public void setPolling(boolean polling) {
            this.polling = polling;
        }

    }
}
