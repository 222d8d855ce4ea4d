/*
 * Sends fiscal-module commands to a device through MasterController, with each public operation
 * building an anonymous CommandInvoker that writes its own parameters and may read extra reply
 * data. execute prefixes every request with this instance's fiscalName bytes, adds the subclass
 * parameters, and returns the reply's int status, or 1 when the reply is empty or the call throws.
 * Instances are cached per device in INSTANCES and per device and fiscal name in NAMED_INSTANCES,
 * and removeInstance drops a device's entries from both maps.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Fiscal interface
 *
 */
public class Fiscal {
    public final static int TYPE_A = 0;
    public final static int TYPE_B = 1;

    final static Logger LOGGER = Logger.getLogger(Fiscal.class);
    public final static int CMD_BASE = 134;
    public final static int CMD_FLAG = 139;
    public final static int CMD_LIMIT = 141;

    /**
     * One instance per device name, all using the default fiscal name; guarded by locking the map.
     */
    private static Map<String, Fiscal> INSTANCES = new HashMap<String, Fiscal>();
    /**
     * Outer key is the device name and inner key the fiscal name, so one device can have several
     * differently named fiscal objects.
     */
    private static Map<String, Map<String, Fiscal>> NAMED_INSTANCES = new HashMap<String, Map<String, Fiscal>>();

    /**
     * Captured when the object is built, since the no-arg constructor delegates to the one that
     * sets it; CommandInvoker.execute sends every command through it.
     */
    private MasterController masterController;
    private String deviceName;
    /**
     * Every request begins with these bytes, so objects from getInstance always identify
     * themselves as "fiscal".
     */
    private String fiscalName = "fiscal";

    private Fiscal() {
        this("fiscal");
    }

    public static Fiscal getInstance(String deviceName) {
        // Lookup and creation share one lock, so concurrent callers for the same device get the
        // same object.
        synchronized (INSTANCES) {
            if (INSTANCES.containsKey(deviceName)) {
                return INSTANCES.get(deviceName);
            }

            Fiscal instance = new Fiscal();
            instance.deviceName = deviceName;
            INSTANCES.put(deviceName, instance);
            return instance;
        }
    }


    /**
     * Serialized both by the class lock and by the lock on NAMED_INSTANCES.
     */
    public static synchronized Fiscal getNamedInstance(String deviceName, String fiscalName) {
        synchronized (NAMED_INSTANCES) {
            if (NAMED_INSTANCES.containsKey(deviceName)) {

                Map<String, Fiscal> namedInstances = NAMED_INSTANCES.get(deviceName);

                if (namedInstances == null) {
                    Map<String, Fiscal> c = new HashMap<String, Fiscal>();
                    Fiscal instance = new Fiscal(fiscalName);

                    instance.deviceName = deviceName;
                    c.put(fiscalName, instance);
                    return instance;
                } else {

                    // A known device with no object under this name gets one created and added to
                    // its existing inner map.
                    Fiscal namedInstance = namedInstances.get(fiscalName);

                    if (namedInstance == null) {
                        Fiscal instance = new Fiscal(fiscalName);
                        instance.deviceName = deviceName;
                        namedInstances.put(fiscalName, instance);
                        return instance;
                    } else {
                        return namedInstances.get(fiscalName);
                    }

                }
            } else {
                // The first request for a device creates its inner map, holding the new object,
                // and registers that map under the device name.
                Map<String, Fiscal> c = new HashMap<String, Fiscal>();
                Fiscal instance = new Fiscal(fiscalName);

                instance.deviceName = deviceName;
                c.put(fiscalName, instance);
                NAMED_INSTANCES.put(deviceName, c);
                return instance;
            }
        }

    }

    public static void removeInstance(String deviceName) {
        // The two maps are cleared under separate locks one after the other; objects already
        // handed out keep working because they hold their own deviceName.
        synchronized (INSTANCES) {
            if (INSTANCES.containsKey(deviceName)) {

                INSTANCES.remove(deviceName);
            }
        }
        synchronized (NAMED_INSTANCES) {
            if (NAMED_INSTANCES.containsKey(deviceName)) {
                NAMED_INSTANCES.remove(deviceName);
            }
        }
    }

    private Fiscal(final String fiscalName) {
        // The MasterController singleton is fetched once here and reused by every command this
        // object sends.
        this.masterController = MasterController.getInstance();
        this.fiscalName = fiscalName;
    }

    /**
     * Get default instances
     *
     * @return
     */
    public static Fiscal getDefault() {
        return getInstance(MasterController.getInstance().getCurrentDevice());
    }


    public static synchronized Fiscal getNamedDefault(String fiscalName) {
        // Uses MasterController's current device as the device key, so the result depends on which
        // device is current at call time.
        return getNamedInstance(MasterController.getInstance().getCurrentDevice(), fiscalName);
    }

    /**
     * Query status
     *
     * @param param param
     * @return return code
     */
    public int queryStatus(final int param) {
        // The request is the fiscal name bytes followed by param; the reply's status int is
        // returned as is.
        return new CommandInvoker() {
            @Override
            protected void writeParams(Parcel dest) {
                dest.writeInt(param);
            }
        }.execute(4609);
    }

    /**
     * Get firmware version
     *
     * @return return code
     */
    public int getVersion() {
        // No hooks are overridden, so the request carries only the fiscal name and only the
        // reply's first int is read and returned.
        return new CommandInvoker() {
        }.execute(4610);
    }

    /**
     * Read data
     *
     * @param param  param
     * @param buffer output buffer, content do not include return code
     * @return return code
     */
    public int readData(final int param, final BytesBuffer buffer) {
        // The null check comes before any Parcel is obtained, so a null buffer fails without a
        // service call.
        Precondition.checkNotNull(buffer);
        return new CommandInvoker() {
            @Override
            protected void writeParams(Parcel dest) {
                dest.writeInt(param);
            }

            @Override
            protected void readReply(Parcel reply) {
                // readReply runs whenever the reply had data, whatever the status, so the buffer
                // is replaced even when the returned code is nonzero.
                buffer.setData(reply.createByteArray());
            }
        }.execute(4611);
    }

    /**
     * Update firmware
     *
     * @param firmware the firmware content
     * @return return code
     */
    public int writeData(final byte[] firmware) {
        Precondition.checkNotNull(firmware);
        return new CommandInvoker() {
            @Override
            protected void writeParams(Parcel dest) {
                // The byte array is written after the fiscal name that execute puts first.
                dest.writeByteArray(firmware);
            }
        }.execute(4612);
    }

    /**
     * Transmit cmd data to fiscal
     *
     * @param cmdData cmd data to fiscal
     * @param timeOut timeout
     * @param buffer  receive result data from fiscal

     * @return return code
     */
    public int transmitData(final byte[] cmdData, final int timeOut, final BytesBuffer buffer) {
        Precondition.checkNotNull(cmdData);
        Precondition.checkNotNull(buffer);
        return new CommandInvoker() {
            @Override
            protected void writeParams(Parcel dest) {
                // The service expects the command bytes before the timeout int; swapping these
                // writes would misread both.
                dest.writeByteArray(cmdData);
                dest.writeInt(timeOut);
            }

            @Override
            protected void readReply(Parcel reply) {
                buffer.setData(reply.createByteArray());
            }
        }.execute(4613);
    }

    /**
     * Inner and non-static, so each invoker reads fiscalName, deviceName and masterController from
     * the Fiscal that created it.
     */
    abstract class CommandInvoker {

        /**
         * Final so that subclasses customize only the two hooks, never the Parcel handling or the
         * fiscal-name prefix.
         */
        public final int execute(int command) {

            Parcel request = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                request.writeByteArray(StringUtil.toBytes(fiscalName));
                writeParams(request);
                masterController.invoke(deviceName, command, request, reply);
                // An empty reply returns 1 before readReply is called, so hooks never see a reply
                // without a status.
                if (reply.dataAvail() == 0) {
                    LOGGER.warn("CommandInvoker | reply data error!");
                    return 1;
                }
                int ret = reply.readInt();
                readReply(reply);
                return ret;
            } catch (RequestException e) {
                e.printStackTrace();
                // Returning 1 here means a transport failure looks the same as a device status of
                // 1.
                return 1;
            } finally {
                request.recycle();
                reply.recycle();
            }
        }

        /**
         * Default writes nothing, for commands whose only parameter is the fiscal name.
         */
        protected void writeParams(Parcel dest) {
        }

        /**
         * Default ignores any data after the status int.
         */
        protected void readReply(Parcel reply) {
        }

    }

}
