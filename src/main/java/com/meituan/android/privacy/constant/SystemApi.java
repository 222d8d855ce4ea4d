/*
 * Supplies string identifiers for individual system API calls, with one nested interface per
 * Android framework class. Each group declares a prefix ending in a dot and builds most keys as
 * that prefix plus a short code, so keys stay unique across groups even when codes repeat. All
 * values are compile-time constants and are inlined into callers at compile time, so changing one
 * requires recompiling every class that uses it.
 */
package com.meituan.android.privacy.constant;

/**
 * 系统 API 的标识常量，按所属系统类分组。
 */
public interface SystemApi {

    /**
     * PackageManager
     */
    interface PackageManager {
        /**
         * Every key below concatenates this prefix, so editing it renames all PackageManager keys
         * at once; for example, launchPackage becomes pm.gLIFPackage.
         */
        String prefix = "pm.";
        String launchPackage = prefix + "gLIFPackage";
        String queryActivities = prefix + "qIActivities";
        String queryActivityOptions = prefix + "qIAOptions";
        String installedPackage = prefix + "gIPackage";
        String installedApplications = prefix + "gIApplications";
    }

    /**
     * SensorManager
     */
    interface SensorManager {
        String prefix = "sensormgr.";
        String defaultSensor = prefix + "getDefSensor";
        String registerListener = prefix + "regListener";
    }

    /**
     * ContentResolver
     */
    interface ContentResolver {
        String prefix = "contentresolver.";
        /**
         * Variants of one call share the code before the underscore and differ only in the letters
         * after it: queryStreamSimple ends in _USSSS and queryStreamCursor in _USSSSC.
         */
        String queryStreamSimple = prefix + "q_USSSS";
        String queryStreamCursor = prefix + "q_USSSSC";
        String queryBulkCursor = prefix + "q_USBC";
        String inputStream = prefix + "oIStream";
        String outputStreamUri = prefix + "oOStream_U";
        String outputStreamUriSelect = prefix + "oOStream_US";
        String fileDescriptorUriSelect = prefix + "oFDescriptor_US";
        String fileDescriptorUriSelectCursor = prefix + "oFDescriptor_USC";
        String assetFileDescriptorUriSelect = prefix + "oAFDescriptor_US";
        String assetFileDescriptorUriSelectCursor = prefix + "oAFDescriptor_USC";
        String takeAssetFile = prefix + "oTAFile";
        String takeAssetFileDescriptorUriBundle = prefix + "oTAFDescriptor_USB";
        String takeAssetFileDescriptorUriBundleCursor = prefix + "oTAFDescriptor_USBC";
        /**
         * Single-letter codes stay distinct only through the prefix: these become
         * contentresolver.i, contentresolver.d and contentresolver.u, while
         * BluetoothAdapter.disableAlias also uses d, but under its own prefix.
         */
        String insert = prefix + "i";
        String delete = prefix + "d";
        String update = prefix + "u";

        // 后缀，不带前缀
        String cameraAlias = "_ca";
        /**
         * Unlike every other field in this file, these begin with an underscore and carry no
         * dot-terminated prefix, so they cannot equal any prefixed key above.
         */
        String cameraOpenAlias = "_co";
        String statAlias = "_st";
    }

    /**
     * ClipboardManager
     */
    interface Clipboard {
        String prefix = "clpb.";
        String setPrimaryClip = prefix + "setPrimClip";
        String getPrimaryClip = prefix + "getPrimClip";
        String getPrimaryClipDescription = prefix + "getPrimClipDescrip";
        String clearPrimaryClip = prefix + "clearPrimClip";
        String setText = prefix + "setTxt";
        String getText = prefix + "getTxt";
        String hasPrimaryClip = prefix + "hasPrimClip";
        String hasText = prefix + "hasText";
    }

    /**
     * AudioRecord
     */
    interface AudioRecord {
        String prefix = "ad.";
        String startRecording = prefix + "startRecording";
        String read = prefix + "read";
        String stop = prefix + "stop";
    }

    /**
     * CameraManager
     */
    interface CameraManager {
        String prefix = "cameramanager.";
        /**
         * The two openCamera keys share one code and differ only in the part after the underscore,
         * SSH versus SES.
         */
        String openCameraSsh = prefix + "oCamera_SSH";
        String openCameraSes = prefix + "oCamera_SES";
    }

    /**
     * Camera
     */
    interface Camera {
        /**
         * This prefix differs from CameraManager's cameramanager., so takePicture yields
         * cmr.takePic and never collides with the CameraManager keys.
         */
        String prefix = "cmr.";
        String takePicture = prefix + "takePic";
    }

    /**
     * MediaRecorder
     */
    interface MediaRecorder {
        String prefix = "md.";
        String prepare = prefix + "prepare";
        String start = prefix + "start";
        /**
         * This yields md.stop, distinct from AudioRecord.stop, which yields ad.stop, even though
         * both fields share the name stop.
         */
        String stop = prefix + "stop";
        String pause = prefix + "pause";
        String resume = prefix + "resume";
    }

    /**
     * BluetoothAdapter
     */
    interface BluetoothAdapter {
        String prefix = "bluetoothadapter.";
        String isEnabled = prefix + "iEnabled";
        String getState = prefix + "gState";
        /**
         * Fields named Alias still carry the prefix like any other key here: enableAlias gives
         * bluetoothadapter.e and disableAlias gives bluetoothadapter.d.
         */
        String enableAlias = prefix + "e";
        String disableAlias = prefix + "d";
        String getAddress = prefix + "gAddress";
        String startDiscoverySimple = prefix + "sDiscovery";
        String cancelDiscovery = prefix + "cDiscovery";
        String isDiscovering = prefix + "iDiscovering";
        String getBondedDevices = prefix + "gBDevices";
        String getProfileConnectionState = prefix + "gPCState";
        String listenRecordWithServiceRecord = prefix + "lURWSRecord";
        String listenUsingInsecureRfcommWithServiceRecord = prefix + "lUIRWSRecord";
        String startLeScanBasic = prefix + "startLScan_B";
        String startLeScanWithUuid = prefix + "startLScan_UB";
        String stopLeScan = prefix + "stopLScan";
        String getProxy = prefix + "gPProxy";
        String getBluetoothLeAdvertiser = prefix + "gBLAdvertiser";
        String getRemoteDeviceSimple = prefix + "gRDevice_S";
        String getRemoteDeviceBytes = prefix + "gRDevice_B";
        String getName = prefix + "gName";
    }

    /**
     * BluetoothLeScanner
     */
    interface BluetoothLeScanner {
        String prefix = "bluetoothlescanner.";
        String startScanSimple = prefix + "startScan_S";
        String startScanWithListSettings = prefix + "startScan_LSS";
        String startScanWithListPendingIntent = prefix + "startScan_LSP";
        /**
         * The two stopScan keys differ only in the suffix, _S versus _P.
         */
        String stopScanSimple = prefix + "stopScan_S";
        String stopScanPendingIntent = prefix + "stopScan_P";
        String flushPendingScanResults = prefix + "fPSResults";
    }

    /**
     * BluetoothManager
     */
    interface Bluetooth {
        /**
         * The trailing dot keeps these keys apart from BluetoothAdapter's: bluetooth.gCState
         * cannot start with bluetoothadapter., and the reverse also holds.
         */
        String prefix = "bluetooth.";
        String getConnectionState = prefix + "gCState";
        String getConnectedDevices = prefix + "gCDevices";
        String getDeviceMajorClassStates = prefix + "gDMCStates";
    }

    /**
     * WifiManager
     */
    interface Wifi {
        String prefix = "wifi.";
        String getConfiguredNetworks = prefix + "gCNetworks";
        String getScanResults = prefix + "gSResults";
        String getConnectionInfo = prefix + "gCInfo";
        String startScan = prefix + "sScan";
        String startWps = prefix + "sWps";
        String startLocalOnlyHotspot = prefix + "sLOHotspot";
        String getMacAddress = prefix + "gMAddress";
        String getPermanentMacAddress = prefix + "gPMAddress";
        String getHardwareAddress = prefix + "gHAddress";
    }

    /**
     * LocationManager
     */
    interface Location {
        String prefix = "loc.";
        String getLastKnownLocation = prefix + "gLKLocation";
        String getGpsStatus = prefix + "gGStatus";
        String requestLocationUpdates = prefix + "rLUpdates";
        /**
         * The requestLocationUpdates family shares the code rLUpdates; the bare key has no
         * underscore suffix, while each variant appends one, so _SlfL and _SlfLL differ only by a
         * final L.
         */
        String requestLocationUpdatesSimpleListener = prefix + "rLUpdates_SlfL";
        String requestLocationUpdatesLooperCriteria = prefix + "rLUpdates_lfCP";
        String requestLocationUpdatesSimplePending = prefix + "rLUpdates_SlfP";
        String requestLocationUpdatesSimpleLooper = prefix + "rLUpdates_SlfLL";
        String registerGpsStatusCallback = prefix + "rGSCallback";
        String unregisterGpsStatusCallback = prefix + "uGSCallback";
        String addGpsStatusListener = prefix + "aGSListener";
        String removeGpsStatusListener = prefix + "rGSListener";
        String addNmeaListenerOnHandler = prefix + "aNListener_O";
        String addNmeaListenerOnHandlerHandler = prefix + "aNListener_OH";
        String addNmeaListener = prefix + "aNListener_N";
        String removeNmeaListener = prefix + "rNListener";
        /**
         * The two removeNmeaListener keys differ only by the added _N, giving loc.rNListener and
         * loc.rNListener_N.
         */
        String removeNmeaListenerNew = prefix + "rNListener_N";
        /**
         * This code is rUpdates without the L, so it yields loc.rUpdates, a different key from
         * loc.rLUpdates above.
         */
        String requestUpdates = prefix + "rUpdates";
    }

    /**
     * SubscriptionManager
     */
    interface Subscription {
        String prefix = "subscription.";
        String getActiveSubscriptionInfo = prefix + "gASInfo";
        String getActiveSubscriptionInfoForSimSlotIndex = prefix + "gASIFSSIndex";
        String getActiveSubscriptionInfoList = prefix + "gASIList";
        String getActiveSubscriptionInfoCount = prefix + "gASICount";
        String getActiveSubscriptionId = prefix + "iASId";
        String getOnlineSubscriptions = prefix + "gOSubscriptions";
        String getSimIdGroup = prefix + "gSIGroup";
    }

    /**
     * TelecomManager
     */
    interface Telecom {
        String prefix = "telecom.";
        String getDefaultOutgoingPhoneAccount = prefix + "gDOPAccount";
        String getUserSelectedOutgoingPhoneAccount = prefix + "gUSOPAccount";
        String getCallCapablePhoneAccounts = prefix + "gCCPAccounts";
        String getSelfManagedPhoneAccounts = prefix + "gSMPAccounts";
        String isVoiceMailNumber = prefix + "iVMNumber";
        String getVoiceMailNumber = prefix + "gVMNumber";
        String getLine1Number = prefix + "gL1Number";
        String isInCall = prefix + "iICall";
        String isInManagedCall = prefix + "iIMCall";
        String isTtySupported = prefix + "iTSupported";
        String getSystemInCallScreen = prefix + "sICScreen";
    }

    /**
     * TelephonyManager
     */
    interface Telephony {
        String prefix = "tel.";
        String getServiceState = prefix + "gSState";
        String listenCellLocationEvents = prefix + "lLEvents";
        String getAllCellInfo = prefix + "gACInfo";
        String getCellLocation = prefix + "gCLocation";
        String requestCellInfoUpdate = prefix + "rCIUpdate";
        String getNetworkType = prefix + "gNType";
        String getDataNetworkType = prefix + "gDNType";
        String getNetworkCountryIso = prefix + "gNCInfo";
        String getDeviceId = prefix + "gDId";
        /**
         * Per-slot variants append _i to the base code: getDeviceId is tel.gDId and
         * getDeviceIdForSlot is tel.gDId_i, and getImei and getMeid follow the same pattern.
         */
        String getDeviceIdForSlot = prefix + "gDId_i";
        String getImei = prefix + "gImei";
        String getImeiForSlot = prefix + "gImei_i";
        String getMeid = prefix + "gMeid";
        String getMeidForSlot = prefix + "gMeid_i";
        String getSimSerialNumber = prefix + "gSSNumber";
        String getSubscriberId = prefix + "gSId";
        /**
         * These reuse the codes of Telecom's getLine1Number and getVoiceMailNumber, but the
         * prefixes keep the keys apart: tel.gL1Number versus telecom.gL1Number.
         */
        String getLine1NumberAlias = prefix + "gL1Number";
        String getVoiceMailNumberAlias = prefix + "gVMNumber";
        /**
         * This yields tel.gS, a different key from getSubscriberId's tel.gSId, so the two fields
         * are not interchangeable despite their names.
         */
        String getSubscriberIdAlias = prefix + "gS";
        String getSimOperator = prefix + "gSOperator";
        String getAccountId = prefix + "gAId";
    }
}
