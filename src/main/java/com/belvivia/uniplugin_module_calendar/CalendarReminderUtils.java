/*
 * Turns event JSON from the JS module into an ACTION_INSERT intent for the system calendar, and
 * offers helpers that find or delete provider events by description and that look up or create a
 * local calendar account. saveEvent parses the fields and maps the repeat keyword to a numeric
 * code through getRepeatType. addCalendarEvent packs the values into the intent and calls
 * getRepeatRule to turn that code into an RRULE string. The intent is started with
 * CalendarModule.REQUEST_CODE, so its result is delivered to CalendarModule.onActivityResult. The
 * provider URIs and account values come from the static fields at the end of the class.
 */
package com.belvivia.uniplugin_module_calendar;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 日历提醒事件增删改
 */
public class CalendarReminderUtils {


    /**
     * 添加日历事件账户
     */
    private static int checkAndAddCalendarAccount(Context context) {
        // Returns an existing calendar's id when there is one. Otherwise it inserts an account and
        // queries again, so the result is whichever calendar the re-query lists first, or -1 if
        // the insert fails.
        int oldId = checkCalendarAccount(context);
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }


    /**
     * 日历日历账号，是否存在
     */
    private static int checkCalendarAccount(Context context) {
        // The query has no selection, so any calendar on the device counts, not only one created
        // by this class. The first row's _ID is returned.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDAR_URL), null,
                null, null, null);
        // The resolver returns a null cursor when the provider cannot be reached; that is reported
        // as -1, the same as "no calendar".
        if (cursor == null) {
            return -1;
        }
        // The try/finally closes the cursor on both return paths.
        try {
            int count = cursor.getCount();
            // 存在账户，取第一个账户的id返回
            if (count > 0) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 添加日历账户，账户不存在时
     */
    private static long addCalendarAccount(Context context) {
        // Builds a visible, owner-access, syncing calendar row in the device's default time zone,
        // using the account constants below.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);

        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The calendar provider accepts inserts into Calendars only from a sync adapter, so the
        // URI carries CALLER_IS_SYNCADAPTER=true together with the matching account name and type.
        Uri calendarUri = Uri.parse(CALENDAR_URL).buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // The new row id is the last path segment of the returned URI; a null result (insert
        // refused) becomes -1.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    // 查询重复规则
    private static int getRepeatType(String repeatType) {
        // Null or empty input gives 0. No case in getRepeatRule matches 0, so no rule is produced.
        if (TextUtils.isEmpty(repeatType)) {
            return 0;
        }
        //查询重复类型//1：每年，2：每月，3：每周，4：每两周，5：每个工作日，6：每天
        if (repeatType.equals("day")) {//每天
            return 6;
        } else if (repeatType.equals("week")) {//每周
            return 3;
        } else if (repeatType.equals("month")) {//每月
            return 2;
        } else if (repeatType.equals("year")) {//每年
            return 1;
        }
        return 0;
    }


    /**
     * 保存提醒事件
     */
    public static void saveEvent(Context context, String eventJson) {
        try {
            // Malformed JSON throws JSONException here, which the catch below turns into a toast.
            JSONObject jsonObject = new JSONObject(eventJson);
            String title = jsonObject.optString("title");
            // A missing startTime falls back to optLong's default of 0, the epoch, and is not
            // rejected.
            long startTime = jsonObject.optLong("startTime");
            // -1 means "no end"; addCalendarEvent adds an end time only when the value is above 0.
            long endTime = jsonObject.optLong("endTime", -1);
            String location = jsonObject.optString("location", "");
            String remark = jsonObject.optString("remark", "");
            // -1 means no reminder minutes; addCalendarEvent adds minutes only when the value is
            // above 0.
            int alarmOffset = jsonObject.optInt("alarmOffset", -1);
            // calendarRepeat is optional. When it is absent, type stays "" (code 0, no rule) and
            // end stays -1 (no UNTIL).
            JSONObject jsonRepeat = jsonObject.optJSONObject("calendarRepeat");
            String type = "";
            long end = -1;
            if (jsonRepeat != null) {
                type = jsonRepeat.optString("type", "");
                end = jsonRepeat.optLong("end", -1);
            }
            addCalendarEvent(context, title, remark, location, startTime, endTime, alarmOffset, getRepeatType(type), end);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 添加日历事件，调取日历操作界面
     *
     * @param context        context
     * @param title          事件标题
     * @param remark         事件内容
     * @param location       地点
     * @param startTime      开始时间
     * @param endTime        结束时间  无结束时间 传入-1
     * @param alarmMinute    提前几分钟有提醒  无提醒传入 -1
     * @param repeatType     重复规则
     * @param repeatTypeTime 设置重复截止时间
     */
    public static void addCalendarEvent(Context context, String title, String remark,
                                        String location, long startTime, long endTime, int alarmMinute, int repeatType, long repeatTypeTime) {
        // Builds an insert intent on Events.CONTENT_URI with the event fields as extras, for the
        // system calendar's insert screen.
        Intent intent = new Intent(Intent.ACTION_INSERT);

        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, remark);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
        // Zero or negative end times are left out, so -1 means "no end time".
        if (endTime > 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        }
        //有提醒
        intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);

        // The rule can be null when repeatType matches no case; the null is still put as the RRULE
        // extra.
        String rule = getRepeatRule(startTime, endTime, repeatType, repeatTypeTime);
        intent.putExtra(CalendarContract.Events.RRULE, rule); //插入已定义的重复规则
        // Minutes are added only for positive values, so both 0 and -1 mean no reminder offset.
        if (alarmMinute > 0) {
            intent.putExtra(CalendarContract.Reminders.MINUTES, alarmMinute);//提前几分钟有提醒

        }
        // METHOD_ALERT is set whether or not minutes were given. The cast below needs an Activity
        // context; CalendarModule checks this before calling.
        intent.putExtra(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        ((Activity) context).startActivityForResult(intent, CalendarModule.REQUEST_CODE);
    }


    /**
     * Builds an RRULE from the start time's month, day of month or weekday. It appends an UNTIL on
     * the last second of the repeat end day, in UTC, when repeatTypeTime is positive, and returns
     * null for codes outside 1 to 6.
     */
    private static String getRepeatRule(long startTime, long endTime, int repeatType, long repeatTypeTime) {
        // 获取开始时间
        String repeatEnd = "";
        // The month and day are read back from the formatted string rather than from a Calendar,
        // so they follow whatever DateUtils.format produces.
        String beginDateTime = DateUtils.format(new Date(startTime), DateUtils.DATE_TIME_FORMAT);
        DateUtils.format(new Date(endTime), DateUtils.DATE_TIME_FORMAT);

        // Assumes DATE_TIME_FORMAT starts with a "yyyy-MM-dd" style date followed by a space; if it
        // does not, the split or the parse throws.
        String day = beginDateTime.split(" ")[0];
        // The date part is split on "-" and fields 1 and 2 are taken as month and day.
        String month = day.split("-")[1];
        String monthDay = day.split("-")[2];
        // parseInt drops leading zeros: "03" becomes 3, so BYMONTH and BYMONTHDAY are written as
        // plain numbers.
        int beginMonth = Integer.parseInt(month);
        int beginMonthDay = Integer.parseInt(monthDay);

        // Zero or negative means an open-ended repeat; repeatEnd then stays empty and is stripped
        // from the rule below.
        if (repeatTypeTime > 0) {
            String end = DateUtils.format(new Date(repeatTypeTime), DateUtils.COMPACT_DATE_FORMAT);
            // The "Z" suffix means UTC under RFC 5545, so the series runs through 23:59:59 UTC on
            // the formatted end day.
            repeatEnd = end + "T235959Z";
        }

        // Stays null for code 0 and for any unknown code, and also for a weekday value outside 0
        // to 6 in cases 3 and 4.
        String rule = null;
        //1：每年，2：每月，3：每周，4：每两周，5：每个工作日，6：每天，
        switch (repeatType) {
            case 1:
                // Repeats on the start's month and day each year. For example, a start on the 7th
                // of March gives BYMONTH=3 and BYMONTHDAY=7.
                rule = "FREQ=YEARLY;UNTIL=" + repeatEnd + ";WKST=SU;BYMONTH=" + beginMonth + ";BYMONTHDAY=" + beginMonthDay; //每年重复
                break;
            case 2:
                //每月（指定某天）
                rule = "FREQ=MONTHLY;UNTIL=" + repeatEnd + ";WKST=SU;BYMONTHDAY=" + beginMonthDay;
                break;
            case 3:
                // 获取重复日期（星期几）
                Date date = DateUtils.parse(day, DateUtils.DATE_FORMAT);
                // The mapping below treats DateUtils.week as 0 for Sunday through 6 for Saturday,
                // matching RRULE day codes SU to SA.
                int beginWeek = DateUtils.week(date);
                switch (beginWeek) {
                    case 0:
                        rule = "FREQ=WEEKLY;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=SU";  //星期天
                        break;
                    case 1:
                        rule = "FREQ=WEEKLY;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=MO";  //星期一
                        break;
                    case 2:
                        rule = "FREQ=WEEKLY;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=TU";  //星期二
                        break;
                    case 3:
                        rule = "FREQ=WEEKLY;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=WE";  //星期三
                        break;
                    case 4:
                        rule = "FREQ=WEEKLY;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=TH";  //星期四
                        break;
                    case 5:
                        rule = "FREQ=WEEKLY;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=FR";  //星期五
                        break;
                    case 6:
                        rule = "FREQ=WEEKLY;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=SA";  //星期六
                        break;
                }
                break;
            case 4:
                // 获取重复日期（星期几）
                Date biweeklyDate = DateUtils.parse(day, DateUtils.DATE_FORMAT);
                // Same weekday lookup as the weekly case; INTERVAL=2 makes the rule fire every
                // other week on that day.
                int biweeklyBeginWeek = DateUtils.week(biweeklyDate);
                switch (biweeklyBeginWeek) {
                    case 0:
                        rule = "FREQ=WEEKLY;INTERVAL=2;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=SU";  //星期天
                        break;
                    case 1:
                        rule = "FREQ=WEEKLY;INTERVAL=2;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=MO";  //星期一
                        break;
                    case 2:
                        rule = "FREQ=WEEKLY;INTERVAL=2;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=TU";  //星期二
                        break;
                    case 3:
                        rule = "FREQ=WEEKLY;INTERVAL=2;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=WE";  //星期三
                        break;
                    case 4:
                        rule = "FREQ=WEEKLY;INTERVAL=2;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=TH";  //星期四
                        break;
                    case 5:
                        rule = "FREQ=WEEKLY;INTERVAL=2;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=FR";  //星期五
                        break;
                    case 6:
                        rule = "FREQ=WEEKLY;INTERVAL=2;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=SA";  //星期六
                        break;
                }
                break;
            case 5:
                //每个工作日
                rule = "FREQ=WEEKLY;UNTIL=" + repeatEnd + ";WKST=SU;BYDAY=MO,TU,WE,TH,FR";
                break;
            case 6:
                // UNTIL is last here, so with no end the cleanup must remove ";UNTIL=" rather than
                // "UNTIL=;".
                rule = "FREQ=DAILY;UNTIL=" + repeatEnd;//每天重复
                break;
        }

        // Returning null early keeps the string cleanup below from running on a null rule.
        if (rule == null) {
            return null;
        }
        // 无截止时间时去掉空的 UNTIL
        if (TextUtils.isEmpty(repeatEnd)) {
            // Removes the empty "UNTIL=;" left when no end was given, and the daily rule's
            // trailing ";UNTIL=".
            rule = rule.replace("UNTIL=;", "").replace(";UNTIL=", "");
        }

        // For example, a yearly rule with no end goes from
        // "FREQ=YEARLY;UNTIL=;WKST=SU;BYMONTH=3;BYMONTHDAY=7" to
        // "FREQ=YEARLY;WKST=SU;BYMONTH=3;BYMONTHDAY=7".
        return rule;
    }


    /**
     * 判断同步数据库中是否有该事件
     */
    public static boolean checkCalendarEvent(Context context, String description) {
        // Returns false for a null context, a null cursor, no events, or a null description.
        // Otherwise it returns true on the first event whose DESCRIPTION equals the argument
        // exactly.
        boolean isExist = false;
        if (context != null) {
            // All events are fetched with no selection and filtered in Java. The cost grows with
            // the size of the whole calendar.
            Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), null,
                    null, null, null);
            if (cursor == null) {
                return false;
            }
            try {
                int count = cursor.getCount();
                if (count > 0) {    //存在现有事件
                    // moveToNext from the initial position before the first row visits every row,
                    // starting with the first.
                    while (cursor.moveToNext()) {
                        cursor.getString(cursor
                                .getColumnIndex(CalendarContract.Events.TITLE));//事件标题
                        String eventDescription = cursor.getString(cursor
                                .getColumnIndex(CalendarContract.Events.DESCRIPTION));//事件内容
                        if (description != null && description.equals(eventDescription)) {
                            isExist = true;
                            break;
                        }
                    }
                } else {
                    isExist = false;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isExist;
    }


    /**
     * 删除日历事件
     */
    public static void deleteCalendarEvent(Context context, String description, String title) {
        if (context == null) {
            Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
            return;
        }
        Cursor cursor = null;
        try {
            // All events are scanned with no selection; matching happens row by row below.
            cursor = context.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), null,
                    null, null, null);
            if (cursor == null) {
                Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
                return;
            }
            // When the provider has no events at all, the method ends without any toast.
            if (cursor.getCount() > 0) {
                int deleted = 0;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));//事件标题
                    String eventDescription = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));//事件内容
                    cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTSTART));//事件开始时间

                    // An empty or null description matches nothing, so nothing is deleted and
                    // "删除失败" is shown.
                    if (!TextUtils.isEmpty(description) && description.equals(eventDescription)) {
                        int eventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                        // Each match is deleted through its own events/<id> URI.
                        Uri eventUri = ContentUris.withAppendedId(Uri.parse(CALENDAR_EVENT_URL), eventId);
                        int rows = context.getContentResolver().delete(eventUri, null, null);
                        // A negative count stops the loop and reports failure. Rows deleted before
                        // that point stay deleted.
                        if (rows < 0) {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        deleted += rows;
                    }

                    // The cursor was read before the deletes began, so it keeps advancing over its
                    // own rows.
                    cursor.moveToNext();
                }
                // Success only when a matching event was deleted.
                Toast.makeText(context, deleted > 0 ? "删除成功" : "删除失败", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception, such as a missing column, is reported as failure; the finally block
            // still closes the cursor.
            e.printStackTrace();
            Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    // 日历 provider 地址及日历账户信息
    private static String CALENDAR_URL = "content://com.android.calendar/calendars";
    /**
     * Events URI used for both the scans and the per-id deletes.
     */
    private static String CALENDAR_EVENT_URL = "content://com.android.calendar/events";
    private static String CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders";
    /**
     * Values written by addCalendarAccount. The account name is also the owner account and is
     * repeated with the account type in the sync-adapter URI parameters.
     */
    private static String CALENDARS_NAME = "das";
    private static String CALENDARS_ACCOUNT_NAME = "calendar@account.example";
    private static String CALENDARS_ACCOUNT_TYPE = "com.android.das";
    private static String CALENDARS_DISPLAY_NAME = "das账户";

}
