/*
 * Drives a digital LED display on a named device through MasterController.invoke. Each public
 * method packs its arguments into a request Parcel, sends a numeric command for the stored
 * deviceName, and reads an int status first from the reply, where 0 means success. Instances are
 * cached one per device name, so getInstance and getDefault hand out shared objects. getLightTypes
 * first calls getLightCount and sends that count in its own request. Failures come back as false,
 * -1 or null instead of being thrown, because every RequestException is printed and swallowed.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class Digled {
    public final static int NONE_MODE = 0;
    public final static int LINE_MODE = 16;
    public final static int SEGMENT_MODE = 17;
    public final static int TEXT_MODE = 18;

    public final static int STATUS_OK = 0;

    public final static int DEFAULT_LEVEL = 0;
    public final static int MAX_LEVEL = 1;
    public final static int LIGHT_ON_FLAG = 1;
    public final static int QUERY_LINE_NUMBER = 1;
    public final static int QUERY_LIGHT_NUMBER = 2;

    final static Logger LOGGER = Logger.getLogger(Digled.class);
    public final static int MAX_LIGHT_CODE = 139;
    public final static int MIN_LIGHT_CODE = 141;
    public final static int CMD_LIGHT_COUNT = 177;
    public final static int CMD_LIGHT_TYPE = 178;
    public final static int LINE_CMD_BASE = 49;
    public final static int LINE_CAPACITY = 50;
    /**
     * Cache keyed by device name and guarded by synchronizing on the map itself; nothing in this
     * class removes entries, so an instance lives as long as the class.
     */
    private static Map<String, Digled> INSTANCES = new HashMap<String, Digled>();
    /**
     * Set only by getInstance right after construction; every command is routed to the device with
     * this name.
     */
    private String deviceName;

    private final int valueOne = 1;

    private final int valueTwo = 2;

    private final int valueThree = 3;

    private final int valueFour = 4;


    /**
     * Private so that instances come only from getInstance, which fills in deviceName before
     * anyone can use the object.
     */
    private Digled() {
    }

    public static Digled getInstance(String deviceName) {
        // The lookup and the insertion run under one lock, so two threads asking for the same name
        // receive the same object.
        synchronized (INSTANCES) {
            if (INSTANCES.containsKey(deviceName)) {
                return INSTANCES.get(deviceName);
            }
            Digled instance = new Digled();
            instance.deviceName = deviceName;
            INSTANCES.put(deviceName, instance);
            return instance;
        }
    }

    /**
     * The result of MasterController.getInstance().getCurrentDevice() is the cache key, so this shares the object that
     * getInstance returns for that name.
     */
    public static Digled getDefault() {
        return getInstance(MasterController.getInstance().getCurrentDevice());
    }

    public boolean clearLine(int line) {
        // Line numbers are 1-based; 0 or a negative value is rejected here with a warning, and no
        // request is sent.
        if (line < 1) {
            LOGGER.warn("line number must >= 1");
            return false;
        }
        Parcel reply = Parcel.obtain();

        Parcel request = Parcel.obtain();
        try {
            request.writeInt(line);
            // The request holds only the line number, and the reply's first int is the status.
            MasterController.getInstance().invoke(deviceName, 3589, request, reply);
            int ret = reply.readInt();
            // Only status 0 counts as success; any nonzero status gives false.
            return ret == 0 ? true : false;
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        // Reached only after a RequestException, once finally has already recycled both Parcels.
        return false;
    }

    public boolean setLineText(int line, int startIndex, String txt, float speed) {
        if (line < 1) {
            LOGGER.warn("line number must >= 1");
            return false;
        }
        Parcel reply = Parcel.obtain();

        Parcel request = Parcel.obtain();
        try {
            // The service reads these fields in this order: line, startIndex, the text bytes from
            // StringUtil.toBytes, then speed; reordering the writes would misalign them.
            request.writeInt(line);
            request.writeInt(startIndex);
            request.writeByteArray(StringUtil.toBytes(txt));
            request.writeFloat(speed);
            MasterController.getInstance().invoke(deviceName, 3587, request, reply);
            int ret = reply.readInt();
            return ret == 0 ? true : false;
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        return false;
    }

    public boolean setLineSegments(int line, int startIndex, int[] segs) {
        if (line < 1) {
            LOGGER.warn("line number must >= 1");
            return false;
        }
        // A null or empty array is rejected before any Parcel is obtained, so nothing needs
        // recycling on this path.
        if (segs == null || segs.length == 0) {
            LOGGER.warn("seg is empty");
            return false;
        }
        Parcel reply = Parcel.obtain();
        Parcel request = Parcel.obtain();
        try {
            request.writeInt(line);
            request.writeInt(startIndex);
            int segsSize = segs.length;
            // The count goes before the elements so the receiver knows how many ints follow; for
            // example {5, 7} is written as 2, 5, 7 after line and startIndex.
            request.writeInt(segsSize);
            for (int i = 0; i < segsSize; i++) {
                request.writeInt(segs[i]);
            }
            MasterController.getInstance().invoke(deviceName, 3588, request, reply);
            int ret = reply.readInt();
            return ret == 0 ? true : false;
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        return false;
    }

    public int getLightCount() {
        Parcel reply = Parcel.obtain();
        Parcel request = Parcel.obtain();
        try {
            // Uses the same command code as getLineNumber, getLineMaxLightCount and getLightTypes;
            // the four calls differ only in the three request ints.
            request.writeInt(2);
            request.writeInt(0);
            request.writeInt(1);
            MasterController.getInstance().invoke(deviceName, 3592, request, reply);
            int ret = reply.readInt();
            if (ret != 0) {
                LOGGER.warn("fail to get light number, ret:" + ret);
                return -1;
            }
            // The reply is status, then an int that is read and discarded, then the count; for a
            // reply of 0, x, 8 the method returns 8.
            int offset = reply.readInt();
            return reply.readInt();
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        // A RequestException also ends in -1, so callers cannot tell a transport failure from a
        // nonzero device status.
        return -1;
    }

    public int[] getLightTypes() {
        // Takes two round trips: the count from getLightCount is sent as the third request int of
        // the second call.
        int lightNumber = getLightCount();
        // Both a failed count (-1) and a count of 0 return null without sending the second
        // request.
        if (lightNumber <= 0) {
            LOGGER.warn("light number must > 0");
            return null;
        }
        Parcel reply = Parcel.obtain();
        Parcel request = Parcel.obtain();
        try {
            request.writeInt(4);
            request.writeInt(0);
            request.writeInt(lightNumber);
            MasterController.getInstance().invoke(deviceName, 3592, request, reply);
            int ret = reply.readInt();
            if (ret != 0) {
                LOGGER.warn("fail to get light type, ret:" + ret);
                return null;
            }
            // The array size comes from the reply's own length field, not from lightNumber, so the
            // two may differ.
            int len = reply.readInt();
            int[] lightTypes = new int[len];
            for (int i = 0; i < len; i++) {
                lightTypes[i] = reply.readInt();
            }
            return lightTypes;
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        return null;
    }

    public int getLineMaxLightCount(int line) {
        if (line < 1) {
            LOGGER.warn("line number must >= 1");
            return -1;
        }
        Parcel reply = Parcel.obtain();
        Parcel request = Parcel.obtain();
        try {
            request.writeInt(3);
            // The requested line travels in the second int, where the other queries on this
            // command send 0.
            request.writeInt(line);
            request.writeInt(1);
            MasterController.getInstance().invoke(deviceName, 3592, request, reply);
            int ret = reply.readInt();
            if (ret == 0) {
                int offset = reply.readInt();
                return reply.readInt();
            } else {
                LOGGER.warn("fail to get line max light number, ret:" + ret);
                return -1;
            }
        } catch (RequestException e) {
            e.printStackTrace();
            // The catch returns -1 itself, so this method needs no return after the try block.
            return -1;
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    public int getLineNumber() {
        Parcel reply = Parcel.obtain();
        Parcel request = Parcel.obtain();
        // Starts at -1 and is replaced only on status 0, so every failure path leaves through the
        // single return at the end.
        int lineCount = -1;
        try {
            request.writeInt(1);
            request.writeInt(0);
            request.writeInt(1);
            MasterController.getInstance().invoke(deviceName, 3592, request, reply);
            int ret = reply.readInt();
            if (ret == 0) {
                int offset = reply.readInt();
                lineCount = reply.readInt();
            } else {
                LOGGER.warn("fail to get line number, ret:" + ret);
            }
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        return lineCount;
    }

    public int getLightStatus(int index) {
        Parcel reply = Parcel.obtain();
        Parcel request = Parcel.obtain();
        try {
            // Unlike the line methods, the index is not range-checked here and is passed to the
            // device as given.
            request.writeInt(index);
            MasterController.getInstance().invoke(deviceName, 3591, request, reply);
            int ret = reply.readInt();
            if (ret != 0) {
                LOGGER.warn("fail to get light status, ret:" + ret);
                return -1;
            }
            return reply.readInt();
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        return -1;
    }

    public boolean testLight(int index, int level) {
        Parcel reply = Parcel.obtain();
        Parcel request = Parcel.obtain();
        try {
            request.writeInt(index);
            // The level goes out unchecked; DEFAULT_LEVEL and MAX_LEVEL are not enforced by this
            // method.
            request.writeInt(level);
            MasterController.getInstance().invoke(deviceName, 3590, request, reply);
            int ret = reply.readInt();
            return ret == 0;
        } catch (RequestException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
        return false;
    }
}
