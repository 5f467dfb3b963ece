/*
 * Checks the calendar reminder plugin and the pushed-message route plugin through page calls on
 * MainActivity, and the reminder clean-up the application runs when it is created. A
 * CalendarProvider registered under the calendar authority holds the events, calendars and
 * reminders the plugin writes. The saved reminder list and other settings live in shared
 * preferences, which the tests read through ShareReferenceUtil. Each test builds its activity with
 * start, and tearDown destroys it only when one was built.
 */
package cn.zendatec.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.brileza.android.bean.ScheduleReminderBean;
import com.brileza.android.util.DateUtils;
import com.brileza.android.util.ShareReferenceUtil;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Calendar reminders and the pushed-message route, as a page and a notification reach them. */
@RunWith(RobolectricTestRunner.class)
public class RemindersAndMessagesTest {
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    /**
     * Stays null when a test never calls start, which tearDown checks for.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Builds and sets up the main screen with the given intent, which may be null, and keeps its
     * controller for tearDown.
     */
    private MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        // The application-start test builds no activity, so there may be nothing to destroy.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The device's calendar provider, applying a selection of "column = ?" terms joined by AND. */
    public static class CalendarProvider extends FakeProvider {
        /**
         * Answers every query with only an _id column, listing each row whose values equal the
         * selection arguments for every "column = ?" term.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // A null selection gives no terms, so every row in the table matches.
            String[] terms = selection == null ? new String[0] : selection.split(" AND ");
            for (Map.Entry<Long, ContentValues> row : table(uri).entrySet()) {
                boolean match = true;
                for (int i = 0; i < terms.length; i++) {
                    // Term i is paired with selectionArgs[i]; stripping " = ?" leaves the column
                    // name, so "account_name = ?" is compared with the first argument. A row
                    // lacking that column reads as null and fails the match.
                    match &= selectionArgs[i].equals(row.getValue().getAsString(terms[i].replace(" = ?", "")));
                }
                if (match) {
                    cursor.addRow(new Object[]{row.getKey()});
                }
            }
            return cursor;
        }
    }

    private static PluginResult call(MainActivity activity, String service, String action, String argsJson) throws Exception {
        return TestSupport.awaitResult(activity, TestSupport.exec(activity, service, action, argsJson));
    }

    /**
     * Reads the reminder list that the plugin keeps under the ReminderKey preference.
     */
    private static List<ScheduleReminderBean> reminders(Application app) {
        return ShareReferenceUtil.getReminderDataList(app, "ReminderKey");
    }

    @Test
    public void reminderIsSetModifiedAndCancelledWithoutTouchingOtherPreferences() throws Exception {
        MainActivity activity = start(null);
        Application app = activity.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The provider must be registered before the call so that the plugin's inserts and queries
        // reach it.
        CalendarProvider calendar = Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY).get();
        ContentValues holidays = new ContentValues(); // a calendar the device lists before the app's own
        holidays.put(CalendarContract.Calendars.ACCOUNT_NAME, "holidays@device");
        holidays.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.holiday");
        calendar.insert(CalendarContract.Calendars.CONTENT_URI, holidays);
        // An unrelated preference is saved so the later checks can show that reminder writes leave
        // other keys alone.
        ShareReferenceUtil.save(app, "isAgreeWithPrivacy", "1");

        // repeatFrequence "2" with interval "1" turns into a weekly rule, as the RRULE check
        // shows.
        PluginResult set = call(activity, "MACalendarReminder", "androidSetCalendarReminder", "[{\"planId\":\"p1\",\"scheduleName\":\"续期提醒\","
                + "\"scheduleStartTime\":\"2099-01-01 09:00:00\",\"scheduleEndTime\":\"2099-01-01 10:00:00\",\"repeatFrequence\":\"2\",\"interval\":\"1\"}]");
        assertEquals(OK, set.getStatus());
        // The success message is the new event's id, which is also its key in the events table.
        String eventId = set.getStrMessage();
        ContentValues event = calendar.table(CalendarContract.Events.CONTENT_URI).get(Long.valueOf(eventId));
        assertEquals("续期提醒", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("FREQ=WEEKLY;INTERVAL=1;", event.getAsString(CalendarContract.Events.RRULE));
        // The event must sit in the calendar of the app's own account, not in the holiday calendar
        // inserted first.
        assertEquals("calendar@app.example", calendar.table(CalendarContract.Calendars.CONTENT_URI)
                .get(event.getAsLong(CalendarContract.Events.CALENDAR_ID)).getAsString(CalendarContract.Calendars.ACCOUNT_NAME));
        // A reminder row is added with a 5-minute lead.
        assertEquals(5, (int) calendar.table(CalendarContract.Reminders.CONTENT_URI).firstEntry().getValue().getAsInteger(CalendarContract.Reminders.MINUTES));
        // The saved reminder list records the same event id.
        assertEquals(eventId, reminders(app).get(0).getCalendarID());
        assertEquals("1", ShareReferenceUtil.get(app, "isAgreeWithPrivacy"));

        // isBatch "0": the new start date becomes an excluded date; the rest stays as it was
        PluginResult modify = call(activity, "MACalendarReminder", "androidModifyCalendarReminder",
                "[{\"planId\":\"p1\",\"scheduleName\":\"改名\",\"scheduleStartTime\":\"2099-01-08 09:00:00\",\"isBatch\":\"0\"}]");
        assertEquals("系统日历事件提醒修改成功", modify.getStrMessage());
        // The excluded date is compared in the UTC form that DateUtils.date2UTCDate produces from
        // the new start time.
        assertEquals(DateUtils.date2UTCDate("2099-01-08 09:00:00", ""), event.getAsString(CalendarContract.Events.EXDATE));
        // The title is unchanged even though a new scheduleName was sent.
        assertEquals("续期提醒", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("2099-01-08 09:00:00", reminders(app).get(0).getExDate());

        assertEquals("系统日历事件提醒取消成功", call(activity, "MACalendarReminder", "androidCancelCalendarReminder", "[{\"planId\":\"p1\"}]").getStrMessage());
        assertTrue(calendar.table(CalendarContract.Events.CONTENT_URI).isEmpty());
        assertTrue(reminders(app).isEmpty());
        assertEquals("1", ShareReferenceUtil.get(app, "isAgreeWithPrivacy"));
        // A second cancel finds no saved plan and answers ERROR.
        PluginResult again = call(activity, "MACalendarReminder", "androidCancelCalendarReminder", "[{\"planId\":\"p1\"}]");
        assertEquals(ERROR, again.getStatus());
        assertEquals("未找到要修改的日程事件", again.getStrMessage());
    }

    @Test
    public void appStartKeepsOnlyFutureRemindersAndOtherPreferences() {
        // onCreate is called again on the running application, so it rereads the list saved just
        // before.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ScheduleReminderBean past = new ScheduleReminderBean();
        past.setScheduleID("past");
        past.setScheduleStartTime("2000-01-01 09:00:00");
        ScheduleReminderBean future = new ScheduleReminderBean();
        future.setScheduleID("future");
        future.setScheduleStartTime("2099-01-01 09:00:00");
        ShareReferenceUtil.save(app, "isShowWelcomeView", "1");
        ShareReferenceUtil.setReminderDataList(app, "ReminderKey", Arrays.asList(past, future));

        // Only the entry whose start time is in the future survives, and the unrelated preference
        // stays.
        app.onCreate();
        assertEquals(1, reminders(app).size());
        assertEquals("future", reminders(app).get(0).getScheduleID());
        assertEquals("1", ShareReferenceUtil.get(app, "isShowWelcomeView"));

        // With only past entries saved, the list ends up empty.
        ShareReferenceUtil.setReminderDataList(app, "ReminderKey", Arrays.asList(past));
        app.onCreate();
        assertTrue(reminders(app).isEmpty());
    }

    @Test
    public void pushedRouteReachesThePageOnce() throws Exception {
        // The route arrives as an extra on the intent that starts the main screen.
        String route = "{\"route\":\"/policy/detail?id=7\"}";
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("UmengPushParams", route));

        // The first getMessageRoute answers with the pushed JSON unchanged.
        assertEquals(route, call(activity, "MAHandlerMessagePlugin", "getMessageRoute", "[]").getStrMessage());
        // A second call is sent and the looper drained, yet nothing is queued for it: the route is
        // handed out once, and later calls get no answer.
        String second = TestSupport.exec(activity, "MAHandlerMessagePlugin", "getMessageRoute", "[]");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(TestSupport.result(activity, second));
        // The pushed route has already been used, so launchHandleMessageStart answers with an
        // empty string.
        assertEquals("", call(activity, "MAHandlerMessagePlugin", "launchHandleMessageStart", "[]").getStrMessage());
    }

    @Test
    public void launchStartAnswersTheSavedRouteAndEndClearsIt() throws Exception {
        MainActivity activity = start(null);
        // A route saved under messageInfo is returned by launchHandleMessageStart, and the key is
        // emptied afterwards.
        ShareReferenceUtil.save(activity, "messageInfo", "/home");
        assertEquals("/home", call(activity, "MAHandlerMessagePlugin", "launchHandleMessageStart", "[]").getStrMessage());
        assertEquals("", ShareReferenceUtil.get(activity, "messageInfo"));

        ShareReferenceUtil.save(activity, "messageInfo", "/home");
        // launchHandleMessageEnd answers empty and also empties the key.
        assertEquals("", call(activity, "MAHandlerMessagePlugin", "launchHandleMessageEnd", "[]").getStrMessage());
        assertEquals("", ShareReferenceUtil.get(activity, "messageInfo"));
    }
}
