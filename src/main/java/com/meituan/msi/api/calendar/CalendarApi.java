/*
 * Adds a one-off or repeating event to the device calendar, either by writing rows through a
 * privacy-checked content resolver or by opening the system calendar's insert screen, chosen by
 * the param's switchToCalendar flag. Both public add methods go through addCalendarEvent, which
 * validates the param, builds a recurrence rule for repeat requests, then takes one of the two
 * paths. The direct-write path picks one calendar by ranking every calendar row with
 * CalendarAccount.compareTo, inserts the event, then optionally inserts a reminder tied to the new
 * event id. The Calendar permission is requested only for the direct-write path, and every outcome
 * goes back through the context's onSuccess or onError.
 */
package com.meituan.msi.api.calendar;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.privacy.interfaces.MtContentResolver;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.api.Error;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.api.IMsiPermissionRequest;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.context.IActivityResultCallBack;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.util.MsiGrayscaleConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CalendarApi implements IMsiApi, IMsiPermissionRequest {
    public static final String METHOD_ADD_PHONE_CALENDAR = "addPhoneCalendar";
    public static final String METHOD_ADD_PHONE_REPEAT_CALENDAR = "addPhoneRepeatCalendar";
    private static final String CALENDARS_URI = "content://com.android.calendar/calendars";
    private static final String EVENTS_URI = "content://com.android.calendar/events";
    private static final String REMINDERS_URI = "content://com.android.calendar/reminders";

    public static final String ERROR_GET_ACCOUNT = "get calendar account error";
    public static final String ERROR_ADD_EVENT = "add calendar event error";
    public static final String ERROR_ADD_ALARM = "add calendar alarm error";

    //param error
    public static final String ERROR_START_TIME_INVALID = "param error: param.startTime should be correct Unix timestamp";
    public static final String ERROR_START_TIME_UNDEFINED = "param error: param.startTime is undefined";
    public static final String ERROR_TITLE_UNDEFINED = "param error: param.title is undefined";
    public static final String ERROR_START_AFTER_END = "param error: param.startTime need to be less than param.endTime";

    /**
     * Sub-codes passed as the second argument of Error(2, ...): 1 for invalid params, 2 when the
     * system calendar reports a failed result, 3 when starting it throws, 4 when no resolver is
     * created, 5 when no usable calendar is found, 6 when the event insert returns null.
     */
    public static final int ERROR_SUBCODE_1 = 1;
    //call calendar error
    public static final int ERROR_SUBCODE_2 = 2;
    public static final int ERROR_SUBCODE_3 = 3;
    //create resolver error
    public static final int ERROR_SUBCODE_4 = 4;
    //get calendar account error
    public static final int ERROR_SUBCODE_5 = 5;
    //add calendar event error
    public static final int ERROR_SUBCODE_6 = 6;


    /**
     * The Calendar permission is needed only when the event will be written directly; with
     * switchToCalendar true the system screen does the insert, so an empty array is returned. The
     * repeat param is accepted by addCalendarEvent as an AddPhoneCalendarParam, so the one
     * instanceof check covers both methods.
     */
    @Override
    public String[] getPermissions(String methodName, Object param) {
        if ((METHOD_ADD_PHONE_CALENDAR.equals(methodName) || METHOD_ADD_PHONE_REPEAT_CALENDAR.equals(methodName))
                && param instanceof AddPhoneCalendarParam && !((AddPhoneCalendarParam) param).switchToCalendar) {
            return new String[]{"Calendar"};
        }
        return new String[0];
    }


    /**
     * 添加单次日历事件
     *
     * @param param 日历事件结构
     */
    @MsiApiMethod(name = METHOD_ADD_PHONE_CALENDAR, request = AddPhoneCalendarParam.class)
    public void addPhoneCalendar(AddPhoneCalendarParam param, MsiContext context) {
        addCalendarEvent(param, context);
    }

    /**
     * 添加重复日历事件
     *
     * @param param 重复日历事件结构
     */
    @MsiApiMethod(name = METHOD_ADD_PHONE_REPEAT_CALENDAR, request = AddPhoneRepeatCalendarParam.class)
    public void addPhoneRepeatCalendar(AddPhoneRepeatCalendarParam param, MsiContext context) {
        addCalendarEvent(param, context);
    }

    /**
     * Validation runs before either path, so neither sees bad input; a failure ends with code 400
     * and sub-code 1. The rule string is non-null only for repeat params, and both paths attach it
     * under "rrule" only in that case.
     */
    private void addCalendarEvent(AddPhoneCalendarParam param, MsiContext context) {
        String msg = validateParam(param);
        if (msg != null) {
            context.onError(400, msg, new Error(2, ERROR_SUBCODE_1));
            return;
        }
        String ruler = null;
        if (param instanceof AddPhoneRepeatCalendarParam) {
            ruler = buildRecurrenceRule((AddPhoneRepeatCalendarParam) param);
        }
        if (param.switchToCalendar) {
            launchSystemCalendar(context, param, ruler);
        } else {
            insertEvent(context, param, ruler);
        }
    }

    /**
     * Links the reminder to the event by the numeric id at the end of the URI returned by the
     * event insert. alarmOffset is divided by 60 to get minutes, so an offset of 900 gives 15;
     * all-day events get no MINUTES value at all.
     */
    private ContentValues buildAlarmValues(AddPhoneCalendarParam param, Uri uri) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
        if (!param.allDay) {
            values.put(CalendarContract.Reminders.MINUTES, param.alarmOffset / 60);
        }
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        return values;
    }

    private void insertEvent(MsiContext context, AddPhoneCalendarParam param, String ruler) {
        // The resolver is created with the request's scene token, falling back to an empty token
        // when _mt is null.
        String rsToken = param._mt == null ? "" : param._mt.sceneToken;
        MtContentResolver resolver = Privacy.createContentResolver(ApiPortalGlobalEnv.getContext(), rsToken);
        if (resolver == null) {
            context.onError(500, "create resolver error", new Error(2, ERROR_SUBCODE_4));
            return;
        }
        // 先查询日历账户，获取到日历账户ID
        CalendarAccount account = queryCalendarAccount(resolver, context);
        // A chosen calendar carries a positive status (its TYPE_ value), while every failure
        // status is negative, so a negative status means no usable calendar.
        if (account.status < 0) {
            context.onError(500, account.buildLogMessage(ERROR_GET_ACCOUNT), new Error(2, ERROR_SUBCODE_5));
            return;
        }
        // 开始添加日历事件
        ContentValues values = buildEventValues(param, account.accountId);
        if (ruler != null) {
            values.put("rrule", ruler);
        }
        // A null URI means the provider did not create the row; the account details are added to
        // the error message to help diagnosis.
        Uri eventUri = resolver.insert(Uri.parse(EVENTS_URI), values);
        if (eventUri == null) {
            context.onError(500, account.buildLogMessage("insert content failed"), new Error(2, ERROR_SUBCODE_6));
            return;
        }
        // A failed reminder insert is only logged, because the event already exists; the call
        // still reports success, just without the alarm.
        if (param.alarm) {
            values = buildAlarmValues(param, eventUri);
            Uri uri = resolver.insert(Uri.parse(REMINDERS_URI), values);
            if (uri == null) {
                ApiLog.log(account.buildLogMessage("insert alarm failed"));
            }
        }
        context.onSuccess(null);
    }

    /**
     * The activity result carries no payload, so success is reported with null. A throw while
     * starting the activity is caught here and reported with sub-code 3, which keeps it apart from
     * the onFail callback's sub-code 2.
     */
    private void launchSystemCalendar(final MsiContext context, AddPhoneCalendarParam param, String ruler) {
        // 调用系统日历事件（事件给出——》插入——》返回）
        Intent intent = buildInsertIntent(param);
        if (ruler != null) {
            intent.putExtra("rrule", ruler);
        }
        try {
            context.startActivity(intent, new IActivityResultCallBack() {
                @Override
                public void onResult(int resultCode, Intent data) {
                    ApiLog.log("Calendar system result:" + resultCode);
                    // 系统选择目标只会是确定和返回
                    // 统一为成功
                    context.onSuccess(null);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    context.onError(500, "call system calendar: " + errorCode + ", " + errorMessage, new Error(2, ERROR_SUBCODE_2));
                }
            });
        } catch (Exception e) {
            ApiLog.log("Calendar system error: " + ApiLog.getStackTraceString(e));
            context.onError(ApiResponse.API_EXCEPTION, "call calendar error: " + e.getMessage(), new Error(2, ERROR_SUBCODE_3));
        }
    }

    /**
     * Reads every calendar row and keeps the best one by compareTo, while collecting all row ids
     * for the diagnostic report. Because only a strictly greater row replaces the current pick,
     * ties keep the earlier row. The finally block closes the cursor on every return, including
     * the early ones.
     */
    private CalendarAccount queryCalendarAccount(MtContentResolver resolver, MsiContext context) {
        CalendarAccount tar = null;
        Cursor cursor = resolver.query(Uri.parse(CALENDARS_URI),
                new String[]{
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                        CalendarContract.Calendars.OWNER_ACCOUNT,
                        CalendarContract.Calendars.IS_PRIMARY,
                        CalendarContract.Calendars.VISIBLE
                }, null, null, null);
        //noinspection TryFinallyCanBeTryWithResources
        try {
            // A null cursor gives STATUS_NO_ACCOUNT (-2) and zero rows give STATUS_EMPTY (-3);
            // both are negative, so insertEvent stops on either.
            if (cursor == null) {
                //用户无cursor
                reportCalendarLog(null, -1, "userCursor is null", context);
                return CalendarAccount.create(CalendarAccount.STATUS_NO_ACCOUNT);
            }
            int count = cursor.getCount();
            if (count > 0) {
                // Every candidate gets the same type, which is also its status: 2 when more than
                // one calendar exists, else 1.
                int type = count > 1 ? CalendarAccount.TYPE_MULTIPLE : CalendarAccount.TYPE_SINGLE;
                CalendarAccount tmp;
                //要上传的数据
                List<Integer> calendarList = new LinkedList<>();
                // Columns are read by position, so these indexes must follow the order of the
                // projection above.
                while (cursor.moveToNext()) {
                    tmp = CalendarAccount.create(type)
                            .setAccountId(cursor.getInt(0))
                            .setAccountName(cursor.getString(1))
                            .setDisplayName(cursor.getString(2))
                            .setOwnerAccount(cursor.getString(3))
                            .setPrimary(cursor.getInt(4))
                            .setVisible(cursor.getInt(5));
                    // The first row always replaces the null start because compareTo(null) returns
                    // 1.
                    if (tmp.compareTo(tar) > 0) {
                        tar = tmp;
                    }
                    calendarList.add(tmp.accountId);
                }

                reportCalendarLog(calendarList, tar != null ? tar.accountId : -1, "", context);
                return tar;
            } else {
                //用户用户count为0
                reportCalendarLog(null, -1, "userCount is empty", context);
                return CalendarAccount.create(CalendarAccount.STATUS_EMPTY);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Timed events have their second timestamps multiplied by 1000, so 1700000000 becomes
     * 1700000000000 ms. All-day events instead get midnight UTC of their local calendar date for
     * both ends, so an end on the same local day makes DTEND equal to DTSTART.
     */
    private ContentValues buildEventValues(AddPhoneCalendarParam param, int accountId) {
        // 转毫秒时间戳
        long startTimeStamp = param.startTime;
        long endTimeStamp = param.endTime;
        if (param.allDay) {
            startTimeStamp = toDayStartMillis(startTimeStamp);
            endTimeStamp = toDayStartMillis(endTimeStamp);
        } else {
            startTimeStamp *= 1000;
            endTimeStamp *= 1000;
        }
        // 准备请求参数
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, param.title);
        values.put(CalendarContract.Events.DESCRIPTION, param.description);
        values.put(CalendarContract.Events.CALENDAR_ID, accountId);
        values.put(CalendarContract.Events.EVENT_LOCATION, param.location);
        values.put(CalendarContract.Events.DTSTART, startTimeStamp);
        values.put(CalendarContract.Events.DTEND, endTimeStamp);
        values.put(CalendarContract.Events.HAS_ALARM, param.alarm);
        values.put(CalendarContract.Events.ALL_DAY, param.allDay);
        // The device's default zone is stored for timed and all-day events alike.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return values;
    }

    /**
     * For all-day events this intent uses local midnight of the start day, not the UTC midnight
     * used by buildEventValues, and sets the end equal to the start, so param.endTime is not used
     * here.
     */
    private Intent buildInsertIntent(AddPhoneCalendarParam param) {
        long startTimeStamp = param.startTime;
        long endTimeStamp = param.endTime;
        if (param.allDay) {
            // 全天事件取本地时区当天零点，结束时间与开始时间相同
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(startTimeStamp * 1000));
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            startTimeStamp = calendar.getTimeInMillis();
            endTimeStamp = startTimeStamp;
        } else {
            startTimeStamp *= 1000;
            endTimeStamp *= 1000;
        }
        return new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimeStamp)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeStamp)
                .putExtra(CalendarContract.Events.TITLE, param.title)
                .putExtra(CalendarContract.Events.DESCRIPTION, param.description)
                .putExtra(CalendarContract.Events.ALL_DAY, param.allDay)
                .putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID())
                .putExtra(CalendarContract.Events.HAS_ALARM, param.alarm)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, param.location);
    }

    /**
     * Checks run in order and the first failure is returned. A zero startTime counts as missing,
     * and a value below 1e9, such as 5, is rejected as invalid. Start after end is checked only
     * for timed events, and an equal start and end passes. For repeat params a null repeatEndTime
     * passes, while one earlier than startTime is rejected.
     */
    private String validateParam(AddPhoneCalendarParam param) {
        long startTimeStamp = param.startTime;
        String title = param.title;
        long endTimeStamp = param.endTime;

        if (startTimeStamp == 0L) {
            return ERROR_START_TIME_UNDEFINED;
        } else if (TextUtils.isEmpty(title)) {
            return ERROR_TITLE_UNDEFINED;
        } else if (startTimeStamp < 1e9) {
            return ERROR_START_TIME_INVALID;
        } else if (!param.allDay && startTimeStamp > endTimeStamp) {
            return ERROR_START_AFTER_END;
        } else if (param instanceof AddPhoneRepeatCalendarParam) {
            Long repeatEndTime = ((AddPhoneRepeatCalendarParam) param).repeatEndTime;
            if ((repeatEndTime != null) && (repeatEndTime < param.startTime)) {
                return "repeatEndTime param error";
            }
        }
        return null;
    }

    /**
     * 获取秒时间戳对应本地日历天在UTC时区的零点时间戳
     *
     * @param timestamp 秒时间戳
     * @return 零点毫秒时间戳
     */
    private long toDayStartMillis(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        Calendar utcCalendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        utcCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Date(timestamp * 1000));
        // The local year, month and day are applied to a UTC calendar. A local time of 01:00 on
        // the 15th in UTC+8 is 17:00 on the 14th in UTC, but the result is still midnight UTC on
        // the 15th.
        utcCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return utcCalendar.getTimeInMillis();
    }

    /**
     * Sends a diagnostic record only when the named grayscale switch is on. A null list is sent as
     * an empty string, and -1 marks that no calendar was chosen. Any throwable from building or
     * sending the record is caught and logged, so reporting cannot fail the calendar call.
     */
    private void reportCalendarLog(List<Integer> userCalendarList, int targetAccountId, String errorMsg, MsiContext context) {
        if (MsiGrayscaleConfig.isEnabled("1219400_84155573_report_log")) {
            try {
                Map<String, Object> toLogVal = new HashMap<>();
                toLogVal.put("ApiVersion", Build.VERSION.SDK_INT);
                toLogVal.put("manufacturer", Build.MANUFACTURER);
                toLogVal.put("allCalendarList", userCalendarList == null ? "" : userCalendarList.toString());
                toLogVal.put("currentCalendarId", targetAccountId);
                toLogVal.put("errorMsg", errorMsg);
                Log build = new Log.Builder("")
                        .tag("msi.calendar.collect.id")
                        .generalChannelStatus(true)
                        .optional(toLogVal)
                        .build();

                Babel.log(build);
            } catch (Throwable throwable) {
                ApiLog.log("上报错误" + throwable.getMessage());
            }
        }

    }

    /**
     * Holds either a bare failure status or one calendar row. Rows get their TYPE_ value as
     * status, so insertEvent only needs to test for status below zero. accountId starts at -1, so
     * failure accounts log -1.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    static class CalendarAccount implements Comparable<CalendarAccount> {

        static int STATUS_NO_RESOLVER = -1;
        static int STATUS_NO_ACCOUNT = -2;
        static int STATUS_EMPTY = -3;

        static int TYPE_SINGLE = 1;
        static int TYPE_MULTIPLE = 2;


        int status;
        int accountId = -1;
        String accountName;
        String displayName;
        String ownerAccount;
        int isPrimary;
        int isVisible;

        static CalendarAccount create(int status) {
            CalendarAccount account = new CalendarAccount();
            account.status = status;
            return account;
        }

        String buildLogMessage(String message) {
            return "Calendar msg: " + message
                    + " status: " + status
                    + " accountId: " + accountId
                    + " accountName: " + accountName
                    + " ownerAccount: " + ownerAccount;
        }

        /**
         * Ranks by isPrimary first, then by isVisible. The primary difference is doubled so that,
         * with flags of 0 or 1, it outweighs any visibility difference. Example: a row with
         * isPrimary 1 and isVisible 0 scores (1-0)<<1 + (0-1) = 1 against a row with 0 and 1, so
         * the primary calendar wins.
         */
        @Override
        public int compareTo(CalendarAccount tar) {
            if (tar == null) {
                return 1;
            }
            int compareValue = (this.isPrimary - tar.isPrimary) << 1;
            compareValue += this.isVisible - tar.isVisible;
            return compareValue;
        }

        CalendarAccount setAccountId(int accountId) {
            this.accountId = accountId;
            return this;
        }

        CalendarAccount setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        CalendarAccount setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        CalendarAccount setOwnerAccount(String ownerAccount) {
            this.ownerAccount = ownerAccount;
            return this;
        }

        CalendarAccount setPrimary(int isPrimary) {
            this.isPrimary = isPrimary;
            return this;
        }

        CalendarAccount setVisible(int isVisible) {
            this.isVisible = isVisible;
            return this;
        }
    }

    /**
     * @param param 重复日历事件结构
     * @return 重复规则(rrule)字符串
     */
    @SuppressLint("SimpleDateFormat")
    private String buildRecurrenceRule(AddPhoneRepeatCalendarParam param) {
        // 当前支持的循环事件间隔时长选择
        String type = param.repeatInterval;
        if (type == null) {
            type = "month";
        }
        String rrule;
        switch (type) {
            case "day":
                rrule = "FREQ=" + "DAILY";
                break;
            case "week":
                rrule = "FREQ=" + "WEEKLY";
                break;
            case "month":
                rrule = "FREQ=" + "MONTHLY";
                break;
            case "year":
                rrule = "FREQ=" + "YEARLY";
                break;
            default:
                rrule = "FREQ=" + "MONTHLY";
                break;
        }
        Long repeatEndTime = param.repeatEndTime;
        // UNTIL is appended only when repeatEndTime is given, and negative values are clamped to 0
        // before formatting.
        if (repeatEndTime != null) {
            // 重复时间要求大于0
            long endTime = repeatEndTime > 0 ? repeatEndTime : 0;
            // 秒乘以1000，UNTIL 以 UTC 时间表示
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String endString = format.format(endTime * 1000);
            rrule += ";UNTIL=" + endString;
        }
        return rrule;
    }

}
