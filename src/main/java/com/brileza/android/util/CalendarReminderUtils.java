/*
 * Writes schedule reminders into the device calendar through the Android Calendar content
 * provider. Adding and modifying first resolve this app's own calendar through
 * checkAndAddCalendarAccount. That method looks the calendar up by account name and type, and
 * inserts it as a sync adapter when it is missing. convertReminderBeanToEventValue then turns a
 * ScheduleReminderBean into event columns, including an RRULE for repeats. addCalendarEvent
 * inserts that event plus a five-minute alert reminder, modifyCalendarEvent updates an event by
 * id, and deleteCalendarEvent removes one by id. Outcomes reach the caller through
 * CalendarEventInterface success or fail callbacks, sometimes with a Toast as well, and add and
 * modify may also throw.
 */
package com.brileza.android.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brileza.android.bean.ScheduleReminderBean;
import com.brileza.android.listener.CalendarEventInterface;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarReminderUtils {
    /**
     * The two display values are written only when the calendar is created. Lookups ignore them,
     * so changing them does not affect finding an existing calendar.
     */
    private static String CALENDARS_NAME = "爱心人寿";
    /**
     * Account name and type are the key for this app's calendar: checkCalendarAccount filters on
     * both and addCalendarAccount writes both. Changing either means an existing calendar is no
     * longer found and a second one gets created.
     */
    private static String CALENDARS_ACCOUNT_NAME = "calendar@app.example";
    private static String CALENDARS_ACCOUNT_TYPE = "brileza-life.ins.proa";
    private static String CALENDARS_DISPLAY_NAME = "爱心人寿";
    private static final String TAG = "Test CalendarReminderUtils";
    // 设置ContentResolver的相关参数
    private static Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
    private static Uri eventsUri = CalendarContract.Events.CONTENT_URI;
    private static Uri reminderUri = CalendarContract.Reminders.CONTENT_URI;
    private static Uri attendeesUri = CalendarContract.Attendees.CONTENT_URI;

    /**
     * Returns the id of this app's calendar (found by its account name and type), and creates it
     * when the device does not have it yet. -1 means it could not be found or created.
     */
    private static int checkAndAddCalendarAccount(Context context) {
        int oldId = checkCalendarAccount(context);
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                // The new calendar is looked up again by its account instead of returning addId,
                // so callers always get an id from one source.
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }


    /**
     * 检查是否存在日历账户
     *
     * @param context 上下文
     * @return 返回本应用日历账户的id，不存在时返回-1
     */
    private static int checkCalendarAccount(Context context) {
        // Only this app's calendar counts, not another one the device lists first (a holiday or
        // another account's calendar).
        Cursor cursor = context.getContentResolver().query(calendarsUri, null,
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE}, null);
        try {
            if (cursor == null) {//查询失败
                return -1;
            }
            int count = cursor.getCount();

            //存在日历账户id返回
            if (count > 0) {
                // When several calendars match the account, the first row the provider returns is
                // used; no sort order is passed to the query.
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


    // 不存在日历账户时创建一个
    private static long addCalendarAccount(Context context) {
        // The calendar's own time zone is the device default at creation time; events written
        // later carry their own time zone column.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        //账户访问权限为所有者
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        //日历同步
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());

        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The Calendar provider accepts calendar inserts only from a sync adapter, so the URI
        // marks the call as one and names the account it acts for; a plain calendarsUri insert is
        // not accepted.
        Uri calendarUri = calendarsUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // The new row id is the numeric last segment of the returned URI; a null URI becomes -1,
        // which checkAndAddCalendarAccount reports as failure.
        return result == null ? -1 : ContentUris.parseId(result);

    }


    //将返回的对等的数据类转成日历对应的格式
    private static ContentValues convertReminderBeanToEventValue(Context context, ScheduleReminderBean bean) throws Exception {

        // A null return, from either early exit here, is what addCalendarEvent and
        // modifyCalendarEvent turn into a fail callback.
        if (context == null) {
            return null;
        }
        // This lookup can insert the app calendar as a side effect, so even a modify call may
        // create it.
        int calID = checkAndAddCalendarAccount(context); // 获取日历账户的id
        if (calID < 0) { // 获取账户id失败直接返回，添加日历事件失败
            Toast.makeText(context, "获取日历账户的id失败", Toast.LENGTH_LONG).show();
            return null;
        }

        // The Calendar round trip returns exactly the milliseconds date2TimeStamp produced, so
        // DTSTART and DTEND are epoch milliseconds parsed from the bean's yyyy-MM-dd HH:mm:ss
        // strings.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(DateUtils.date2TimeStamp(bean.getScheduleStartTime(), "yyyy-MM-dd HH:mm:ss")); //服务器给的开始时间
        long start = mCalendar.getTime().getTime(); //所有时间都是以毫秒为基本单位，所以先转换成毫秒

        mCalendar.setTimeInMillis(DateUtils.date2TimeStamp(bean.getScheduleEndTime(), "yyyy-MM-dd HH:mm:ss")); //服务器给的结束时间
        long end = mCalendar.getTime().getTime();//所有时间都是以毫秒为基本单位，所以先转换成毫秒
        // EVENT_TIMEZONE is written as Asia/Shanghai whatever device zone the calendar was created
        // with; DTSTART and DTEND stay absolute instants either way.
        ContentValues event = new ContentValues();
        //插入事件的标题
        event.put(CalendarContract.Events.TITLE, bean.getScheduleName());
        //插入事件描述
        event.put(CalendarContract.Events.DESCRIPTION, bean.getScheduleDesc());
        //插入日历账户的id
        event.put(CalendarContract.Events.CALENDAR_ID, calID);
        //设置开始时间
        event.put(CalendarContract.Events.DTSTART, start);
        //设置结束时间
        event.put(CalendarContract.Events.DTEND, end);
        //事件带有提醒
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        //设置时区
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        //0：OPAQUE 忙碌
        event.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        //周期 1.day 2 .week 3.month 4.year
        String repeatFrequence = bean.getRepeatFrequence();
        // No RRULE is written when repeatFrequence is null or empty, so the event happens once.
        if (!TextUtils.isEmpty(repeatFrequence)) {
            String rrule = "";
            // A code outside 1 to 4 leaves rrule empty, and only the INTERVAL and UNTIL parts, if
            // any, get appended.
            switch (repeatFrequence) {
                case "1":
                    rrule = "FREQ=DAILY;";
                    break;
                case "2":
                    rrule = "FREQ=WEEKLY;";
                    break;
                case "3":
                    rrule = "FREQ=MONTHLY;";
                    break;
                case "4":
                    rrule = "FREQ=YEARLY;";
                    break;
            }
            // Example: frequence 2, interval 3 and a deadline give FREQ=WEEKLY;INTERVAL=3;UNTIL=
            // followed by the date2UTCDate output. UNTIL comes last and has no trailing semicolon.
            if (!TextUtils.isEmpty(bean.getInterval())) {
                rrule += ("INTERVAL=" + bean.getInterval() + ";");
            }
            if (!TextUtils.isEmpty(bean.getRepeatDeadline())) {
                String repeatDeadline = DateUtils.date2UTCDate(bean.getRepeatDeadline(), "yyyy-MM-dd HH:mm:ss");
                rrule += ("UNTIL=" + repeatDeadline);
            }
            // RRULE is put even when rrule is empty, for example for an unknown code with no
            // interval or deadline.
            event.put(CalendarContract.Events.RRULE, rrule);
        }

        return event;
    }

    /**
     * 利用ContentValues添加日历事件
     *
     * @param context
     * @param bean
     */
    public static void addCalendarEvent(Context context, ScheduleReminderBean bean, CalendarEventInterface cei) throws Exception {
        // The bean is converted first, so calendar lookup or creation happens before any event is
        // written.
        ContentValues event = convertReminderBeanToEventValue(context, bean);
        if (event == null) {
            cei.fail("系统日程添加失败");
            return;
        }
        Log.d(TAG, " event value is " + event.toString());
        // 执行insert操作
        Uri result = context.getContentResolver().insert(eventsUri, event);
        // A null URI means the provider stored nothing, so no reminder is attempted.
        if (result == null) {
            Toast.makeText(context, "添加日历事件失败", Toast.LENGTH_LONG).show();
            cei.fail("系统日历事件添加失败");
            return;
        }

        // 添加事件的提醒
        ContentValues values = new ContentValues();
        // The reminder must point at the new event's row id, taken from the last segment of the
        // insert URI.
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(result));
        //提前的分钟数，提前五分钟提醒
        values.put(CalendarContract.Reminders.MINUTES, 5);
        //提醒方式：警报
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // If this insert fails, the event itself stays in the calendar with HAS_ALARM set; only
        // the callback reports failure.
        Uri uri = context.getContentResolver().insert(reminderUri, values);
        if (uri == null) {
            cei.fail("系统日历事件提醒添加失败");
            return;
        }
        // The event row id is handed back as decimal text. deleteCalendarEvent takes such an id,
        // and modifyCalendarEvent expects the same kind of id in bean.getCalendarID().
        cei.success(String.valueOf(ContentUris.parseId(result)));
    }

    /**
     * 删除日历事件
     *
     * @param context 上下文
     * @param eventId 要删除的事件id
     */
    public static void deleteCalendarEvent(Context context, long eventId, CalendarEventInterface cei) {
        // Unlike add and modify, delete does not look up or create the app calendar; a null
        // context is the only early check.
        if (context == null) {
            cei.fail("获取日历账户的id失败");
            return;
        }
        // All events are queried with no filter. The rows only decide whether, and how many times,
        // the delete loop runs.
        Cursor eventCursor = context.getContentResolver().query(eventsUri, null, null, null, null);
        try {
            if (eventCursor == null)//查询返回空值
            {
                cei.fail("未查找到日历提醒的事件，系统日历事件提醒取消失败");
                return;
            }
            if (eventCursor.getCount() > 0) {
                //按事件id删除对应的事件
                for (eventCursor.moveToFirst(); !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    // Each pass deletes the same eventId, independent of the current cursor row,
                    // so once that event is gone later passes delete 0 rows.
                    Uri deleteUri = ContentUris.withAppendedId(eventsUri, eventId);
                    int rows = context.getContentResolver().delete(deleteUri, null, null);
                    // Only -1 counts as failure; 0 rows deleted, for example for an unknown
                    // eventId, still ends in success.
                    if (rows == -1) {
                        cei.fail("系统日历事件提醒取消失败");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Provider exceptions become a fail callback with their message instead of being
            // thrown to the caller.
            cei.fail(e.getMessage());
            return;
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        // Success is also reported when the events table is empty and the loop never ran.
        cei.success("系统日历事件提醒取消成功");
    }


    public static void modifyCalendarEvent(Context context, ScheduleReminderBean bean, CalendarEventInterface cei) throws Exception {
        ContentValues event = convertReminderBeanToEventValue(context, bean);
        if (event == null) {
            cei.fail("系统日程修改失败");
            return;
        }

        // Each comma-separated entry of getExDate is converted by date2UTCDate and rejoined with
        // commas in the same order. EXDATE is set only when that input is non-empty.
        StringBuffer exdate = new StringBuffer();
        //取消的特定日期
        if (!TextUtils.isEmpty(bean.getExDate())) {
            String[] split = bean.getExDate().split(",");
            for (int i = 0; i < split.length; i++) {
                exdate.append(DateUtils.date2UTCDate(split[i], ""));
                if (i != split.length - 1) {
                    exdate.append(",");
                }
            }

            event.put(CalendarContract.Events.EXDATE, exdate.toString());
        }

        Log.d(TAG, " event value is " + event.toString());

        // The calendars table, not the events table, is queried. Its row count only decides
        // whether, and how many times, the update below runs.
        Cursor eventCursor = context.getContentResolver().query(calendarsUri, null, null, null, null);
        // A null cursor ends the method without calling cei, so the caller gets neither success
        // nor fail.
        if (eventCursor == null)//查询返回空值
        {
            if (eventCursor != null) {
                eventCursor.close();
            }
            return;
        }
        try {

            if (eventCursor.getCount() > 0) {
                //按日历记录逐条更新对应id的事件
                for (eventCursor.moveToFirst(); !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    // 更新事件
                    Uri updateUri = ContentUris.withAppendedId(eventsUri, Long.valueOf(bean.getCalendarID()));

                    // Long.valueOf throws NumberFormatException for a non-numeric getCalendarID,
                    // and nothing here catches it, so it propagates to the caller. Each pass
                    // repeats the same update with the same values.
                    int rows = context.getContentResolver().update(updateUri, event, null, null);
                    // Only -1 is treated as failure; 0 rows updated, such as an id with no event,
                    // still reaches success.
                    if (rows == -1) {
                        Toast.makeText(context, "系统日历事件提醒更新失败", Toast.LENGTH_SHORT).show();
                        cei.fail("系统日程修改失败");
                        return;
                    }
                }
            }
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        cei.success("系统日历事件提醒修改成功");
    }


}
