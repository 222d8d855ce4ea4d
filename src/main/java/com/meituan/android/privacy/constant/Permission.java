/*
 * Holds the permission names used as keys, grouped as nested interfaces whose fields are
 * implicitly public static final compile-time constants; INTERNAL derives a namespaced key from a
 * System entry by concatenation.
 */
package com.meituan.android.privacy.constant;

/**
 * 权限名称常量。
 */
public interface Permission {
    interface INTERNAL {
        String prefix = "internal.";
        /**
         * Within Permission the simple name System resolves to the nested Permission.System, not
         * java.lang.System, so this evaluates to "internal.Locate.once".
         */
        String locateOnceKey = prefix + System.locateOnce;
    }

    /**
     * 系统权限及其别名。
     */
    interface System {
        // 位置单次获取
        String locateOnce               = "Locate.once";
        /**
         * An alias holds the identical string as its base field, so either one selects the same
         * entry.
         */
        String locateOnceAlias          = locateOnce;

        // 文件
        String storageRead              = "Storage.read";
        String storageWrite             = "Storage.write";

        // 通讯录
        String contactsRead             = "Contacts.read";
        String contactsWrite            = "Contacts.write";

        // 音频
        String microphone               = "Microphone";
        String microphoneAlias          = microphone;

        // 相机
        String camera                   = "Camera";

        // 日历
        String calendarWrite            = "Calendar.write";
        String calendarRead             = "Calendar.read";

        // 电话
        String phoneCall                = "Phone.call";
        String phoneRead                = "Phone.read";
        String phoneBans                = "Phone.bans";

        // 蓝牙
        String bluetooth                = "BlueTooth";
        String bluetoothAdmin           = "BlueTooth.admin";

        // 剪切板
        String pasteboard               = "Pasteboard";

        String motion                   = "Motion";

        String notImplemented           = "NotImplement";

        String all                      = "Al";
    }
}
