/*
 * Tests CalendarModule and CalendarReminderUtils in Robolectric against the CalendarProvider that
 * setUp registers under com.android.calendar. Each test gets a fresh PandoraEntry activity as the
 * module's host. The save helper calls saveEvent with a callback that collects into given, then
 * returns the insert activity it started. rule reads the RRULE extra from that intent. insert
 * writes rows straight into the provider for the check and delete tests. The calendar result is
 * answered by calling onActivityResult with the started request code, as the calendar app would.
 */
package com.belvivia.uniplugin_module_calendar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.AbsSDKInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarModuleTest {
    /**
     * The same events URI the calendar code and UniHost's save line use.
     */
    private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

    /**
     * Every value passed to the saveEvent callback, in order; it stays empty until a result is
     * handed back.
     */
    private final List<Object> given = new ArrayList<>();
    private Activity host;
    private CalendarModule module;
    // Friday 2024-03-15 10:00 and Tuesday 2024-04-30 12:00 in the default time zone
    private final long start = time(2024, Calendar.MARCH, 15, 10);
    /**
     * The end falls on a different day and month than the start, so UNTIL and the BY parts show
     * which date each came from.
     */
    private final long end = time(2024, Calendar.APRIL, 30, 12);

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        host = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        module = new CalendarModule();
        module.mUniSDKInstance = new AbsSDKInstance(host);
    }

    /**
     * clear() zeroes the minutes, seconds and milliseconds, so the value is exactly on the hour;
     * months are zero-based Calendar constants.
     */
    private static long time(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns null when saveEvent started no activity.
     */
    private ShadowActivity.IntentForResult save(String json) {
        module.saveEvent(json, given::add);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private String rule(String type, long repeatEnd) {
        // Only a start and a repeat are given; an end of -1 stands for no end date in the expected
        // rules.
        String json = "{\"startTime\":" + start + ",\"calendarRepeat\":{\"type\":\"" + type + "\",\"end\":" + repeatEnd + "}}";
        return save(json).intent.getStringExtra(CalendarContract.Events.RRULE);
    }

    /**
     * Writes past the module, giving each row just a title, description and start, enough for the
     * description matching in CalendarReminderUtils.
     */
    private void insert(String title, String description) {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, start);
        host.getContentResolver().insert(EVENTS, event);
    }

    @Test
    public void saveEventOpensTheInsertScreenAndCallsBackOnItsResult() {
        // Every field saveEvent reads is set, so each one can be checked against its extra.
        ShadowActivity.IntentForResult opened = save("{\"title\":\"会议\",\"startTime\":" + start + ",\"endTime\":" + end
                + ",\"location\":\"A\",\"remark\":\"r1\",\"alarmOffset\":10,\"calendarRepeat\":{\"type\":\"week\",\"end\":" + end + "}}");
        Intent intent = opened.intent;
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarModule.REQUEST_CODE, opened.requestCode);
        assertEquals("会议", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("r1", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("A", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(start, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(end, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals(10, intent.getIntExtra(CalendarContract.Reminders.MINUTES, 0));
        // The week rule ends at 23:59:59 UTC on the end day, 2024-04-30. Its BYDAY is FR because
        // the start, 2024-03-15, is a Friday.
        assertEquals("FREQ=WEEKLY;UNTIL=20240430T235959Z;WKST=SU;BYDAY=FR", intent.getStringExtra(CalendarContract.Events.RRULE));
        // The callback waits for the calendar screen's result, so nothing has arrived yet.
        assertTrue(given.isEmpty());
        // Passing the request code back with RESULT_OK makes the module call back with true.
        module.onActivityResult(opened.requestCode, Activity.RESULT_OK, null);
        assertEquals(true, given.get(0));
    }

    @Test
    public void repeatRulesFollowTheStartDayAndLeaveOutAnEmptyUntil() {
        // Year and month rules repeat on the start's day of month, 15, and the year rule also on
        // its month, 3. The day rule takes no BY part at all.
        assertEquals("FREQ=YEARLY;UNTIL=20240430T235959Z;WKST=SU;BYMONTH=3;BYMONTHDAY=15", rule("year", end));
        // With no end, only the UNTIL part is dropped; the rest of the rule stays the same.
        assertEquals("FREQ=YEARLY;WKST=SU;BYMONTH=3;BYMONTHDAY=15", rule("year", -1));
        assertEquals("FREQ=MONTHLY;UNTIL=20240430T235959Z;WKST=SU;BYMONTHDAY=15", rule("month", end));
        assertEquals("FREQ=MONTHLY;WKST=SU;BYMONTHDAY=15", rule("month", -1));
        assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=FR", rule("week", -1));
        assertEquals("FREQ=DAILY;UNTIL=20240430T235959Z", rule("day", end));
        assertEquals("FREQ=DAILY", rule("day", -1));
        // An unknown repeat type gives no RRULE extra at all.
        assertNull(rule("hour", end));
    }

    @Test
    public void noEndTimeOrAlarmLeavesTheirExtrasOut() {
        // With only a title and start, the end time and reminder extras are not put on the intent.
        Intent intent = save("{\"title\":\"t\",\"startTime\":" + start + "}").intent;
        assertFalse(intent.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME));
        assertFalse(intent.hasExtra(CalendarContract.Reminders.MINUTES));
        assertNull(intent.getStringExtra(CalendarContract.Events.RRULE));
    }

    @Test
    public void textThatIsNotJsonShowsAToastAndOpensNothing() {
        // Text that does not parse shows exactly one toast, starts nothing and never calls back.
        assertNull(save("oops"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(given.isEmpty());
    }

    @Test
    public void checkCalendarEventMatchesTheDescription() {
        // check matches by description, so "r1" is found whatever the title is, and null matches
        // no row.
        insert("会议", "r1");
        assertTrue(CalendarReminderUtils.checkCalendarEvent(host, "r1"));
        assertFalse(CalendarReminderUtils.checkCalendarEvent(host, "r2"));
        assertFalse(CalendarReminderUtils.checkCalendarEvent(host, null));
    }

    @Test
    public void deleteCalendarEventDeletesEveryMatchAndLeavesTheOthers() {
        // Two rows share the description "r1" under different titles, so the delete has to remove
        // both of them, not only the row titled "a".
        insert("a", "r1");
        insert("b", "r2");
        insert("c", "r1");
        CalendarReminderUtils.deleteCalendarEvent(host, "r1", "a");
        // The delete ends by showing its success toast.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(CalendarReminderUtils.checkCalendarEvent(host, "r1"));
        assertTrue(CalendarReminderUtils.checkCalendarEvent(host, "r2"));
    }

    @Test
    public void showToastShowsTheText() {
        module.showToast("bye");
        assertEquals("bye", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnActivityContextTheMethodsDoNothing() {
        // An application context is not an Activity, so saveEvent and showToast return without
        // starting anything, toasting or calling back.
        module.mUniSDKInstance = new AbsSDKInstance(RuntimeEnvironment.getApplication());
        assertNull(save("{\"title\":\"t\"}"));
        module.showToast("bye");
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(given.isEmpty());
    }
}
