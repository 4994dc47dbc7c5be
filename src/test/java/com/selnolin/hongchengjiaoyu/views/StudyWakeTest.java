/*
 * Exercises the study-reminder screens against the test server's "clocks" records. The list screen
 * loads reminders and deletes one through a row's swipe menu. A day tapped on the calendar is
 * passed as the "date" extra to NewStudyWake, which refuses to save until a time is picked and
 * then writes a clock record. The last test checks that every reminder switched on has a scheduled
 * alarm, and that switching it off or deleting it removes that alarm. It then fires the remaining
 * alarm and checks that the screen it starts shows that reminder in a dialog. Each test calls
 * loggedIn() before building a screen.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Store;

/** Study reminders (StudyWake, NewStudyWake) and the alarm that brings one up (AlarmReceiver). */
public class StudyWakeTest extends AppTestBase {

    @Test
    public void listsTheRemindersAndDeletesOne() {
        loggedIn();
        Activity page = Robolectric.buildActivity(StudyWake.class).setup().get();
        waitForText(page, "综合素质复习");
        // The row of reminder 1 (2017-09-01) comes first; its swipe menu holds 删除
        shown(page.findViewById(R.id.study_wake_list), "删除").performClick();
        waitForToast("删除成功");
        // Only the record behind the tapped row is gone; reminder 2 is still stored, so the delete
        // acted on that row's own id.
        assertNull(server.store().get("clocks", "1"));
        assertNotNull(server.store().get("clocks", "2"));
    }

    @Test
    public void aNewReminderNeedsATimeAndIsSavedForTheChosenDay() {
        loggedIn();
        Activity page = Robolectric.buildActivity(StudyWake.class).setup().get();
        waitForText(page, "综合素质复习");
        // A day tapped in the middle of the grid is a day of the month in the header
        View grid = page.findViewById(R.id.vp_calendar);
        // One tap is built as DOWN then UP, 50 ms apart, at the grid's centre (half its width and
        // height). Both events share the same downTime so the grid treats them as a single
        // gesture.
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, grid.getWidth() / 2, grid.getHeight() / 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, grid.getWidth() / 2, grid.getHeight() / 2, 0));
        page.findViewById(R.id.study_wake_tv_new).performClick();
        Intent intent = waitForStarted(page);
        // The picked day must lie in the month shown in the header. The year is the date's first
        // four characters. The month is characters 5–6, and parseInt drops a leading zero, so
        // "2017-09-15" becomes "2017年9月". The assertion therefore expects the header month without
        // a leading zero.
        String day = intent.getStringExtra("date");
        String year = ((TextView) page.findViewById(R.id.tvCurrentYear)).getText().toString().replace("年", "");
        String month = ((TextView) page.findViewById(R.id.tvCurrentMonth)).getText().toString().replace("月", "");
        assertEquals(year + "年" + month + "月", day.substring(0, 4) + "年" + Integer.parseInt(day.substring(5, 7)) + "月");
        Activity add = Robolectric.buildActivity(NewStudyWake.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.new_wake_et_title)).setText("背诵教育学");
        ((EditText) add.findViewById(R.id.new_wake_et_content)).setText("第三章");

        // Saving before any time is chosen must stop at this toast rather than add a record.
        add.findViewById(R.id.new_wake_btn_save).performClick();
        waitForToast("请选择提醒时间");

        // The time row opens a popup window. Confirming it without moving the picker gives
        // "00:00", which is the alerttime stored below.
        add.findViewById(R.id.new_wake_ll_time).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.tv_time_popu_sure).performClick();
        assertEquals("00:00", ((TextView) add.findViewById(R.id.new_wake_tv_time)).getText().toString());
        add.findViewById(R.id.new_wake_btn_save).performClick();
        waitForToast("添加成功");
        // The add screen finishes with result code 101 and puts the new record's id in the
        // result's "id" extra; that id is used to fetch the record.
        assertEquals(101, shadowOf(add).getResultCode());
        JsonObject clock = server.store().get("clocks", shadowOf(add).getResultIntent().getStringExtra("id"));
        assertEquals("背诵教育学", Store.str(clock, "title"));
        // The stored alertdate is exactly the "date" extra the list screen passed in.
        assertEquals(day, Store.str(clock, "alertdate"));
        assertEquals("00:00", Store.str(clock, "alerttime"));
    }

    @Test
    @Config(qualifiers = "h720dp") // tall enough to show both reminders' rows
    public void theAlarmOfAnOnReminderBringsItUp() throws Exception {
        loggedIn();
        // The alarm sound (res/raw) plays under Robolectric's MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        // Reminders 2 (2030-11-02 08:30) and 3, both on: each row sets its alarm when shown
        server.store().remove("clocks", server.store().get("clocks", "1"));
        // Reminder 3 copies every field of reminder 2, then overrides its id, title, date and
        // time. It can then be told apart by its title and by 2031-03-05 19:45.
        JsonObject other = server.store().get("clocks", "2").deepCopy();
        other.addProperty("id", "3");
        other.addProperty("title", "背诵教育学");
        other.addProperty("alertdate", "2031-03-05");
        other.addProperty("alerttime", "19:45");
        server.store().add("clocks", other);
        final Activity page = Robolectric.buildActivity(StudyWake.class).setup().get();
        // Reminder 3's title is new, so seeing it means the list has loaded the added record.
        waitForText(page, "背诵教育学");
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        // One alarm is scheduled for each of the two reminders that are on.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Reminder 2's switch (its row is not the one drawn last) off and on again
        View row = ((ViewGroup) page.findViewById(R.id.study_wake_list)).getChildAt(0);
        row.findViewById(R.id.study_wake_iv).performClick();
        waitForToast("闹钟取消成功");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The expected trigger is reminder 3's date and time, parsed in the default time zone.
        // Dividing both values by 60000 compares whole minutes, so seconds and milliseconds are
        // ignored.
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2031-03-05 19:45").getTime();
        assertEquals(at / 60000, alarms.getScheduledAlarms().get(0).triggerAtTime / 60000);
        // The switch saves its state asynchronously, so the stored alertstatus of "0" is polled
        // for instead of read once.
        waitFor("reminder 2 stored off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0".equals(Store.str(server.store().get("clocks", "2"), "alertstatus"));
            }
        });
        row.findViewById(R.id.study_wake_iv).performClick();
        // Switching the reminder on again must schedule its alarm again, bringing the count back
        // to 2.
        waitFor("reminder 2's alarm set again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarms.getScheduledAlarms().size() == 2;
            }
        });

        // Reminder 2's row comes first; deleted, only reminder 3 may ring
        shown(page.findViewById(R.id.study_wake_list), "删除").performClick();
        waitForToast("删除成功");
        // 教师资格证笔试 is the title reminder 3 no longer shares with reminder 2. Its row disappearing
        // means the list has reloaded without reminder 2.
        waitFor("the list without reminder 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(page.findViewById(R.id.study_wake_list), "教师资格证笔试") == null;
            }
        });
        // Deleting reminder 2 must also cancel its alarm. Only reminder 3's alarm is left, with
        // the 19:45 trigger computed above.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(at / 60000, scheduled.get(0).triggerAtTime / 60000);

        // Sending the PendingIntent does what the AlarmManager would do when the time comes. The
        // result is a StudyWake start, recorded on the application.
        scheduled.get(0).operation.send();
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous Callable hand the started intent back out,
        // because captured locals must be final.
        final Intent[] started = new Intent[1];
        waitFor("the reminder screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(StudyWake.class.getName(), started[0].getComponent().getClassName());
        // Building StudyWake with the alarm's intent reproduces the screen the alarm opens. It
        // should toast 时间到了 and show the reminder dialog.
        Robolectric.buildActivity(StudyWake.class, started[0]).setup();
        waitForToast("时间到了");
        Dialog dialog = null;
        // Several dialogs may have been shown during the test. The one holding tixing_tv_title is
        // the reminder dialog, and if more than one matches, the last wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tixing_tv_title) != null) {
                dialog = d;
            }
        }
        assertEquals("背诵教育学", ((TextView) dialog.findViewById(R.id.tixing_tv_title)).getText().toString());
        assertEquals("19:45", ((TextView) dialog.findViewById(R.id.tixing_tv_time)).getText().toString());
    }
}
