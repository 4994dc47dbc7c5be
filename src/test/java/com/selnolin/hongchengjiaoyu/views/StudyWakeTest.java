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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Store;

/** Study reminders (StudyWake, NewStudyWake) and the alarm that brings one up (AlarmReceiver). */
public class StudyWakeTest extends AppTestBase {

    /** The first shown TextView under the view with that text. */
    private static TextView shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTheRemindersAndDeletesOne() {
        loggedIn();
        Activity page = Robolectric.buildActivity(StudyWake.class).setup().get();
        waitForText(page, "综合素质复习");
        // The row of reminder 1 (2017-09-01) comes first; its swipe menu holds 删除
        shown(page.findViewById(R.id.study_wake_list), "删除").performClick();
        waitForToast("删除成功");
        assertNull(server.store().get("clocks", "1"));
        assertNotNull(server.store().get("clocks", "2"));
    }

    @Test
    public void aNewReminderNeedsATimeAndIsSavedForTheChosenDay() {
        loggedIn();
        Activity page = Robolectric.buildActivity(StudyWake.class).setup().get();
        waitForText(page, "综合素质复习");
        page.findViewById(R.id.study_wake_tv_new).performClick();
        Intent intent = waitForStarted(page);
        String day = intent.getStringExtra("date");
        Activity add = Robolectric.buildActivity(NewStudyWake.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.new_wake_et_title)).setText("背诵教育学");
        ((EditText) add.findViewById(R.id.new_wake_et_content)).setText("第三章");

        add.findViewById(R.id.new_wake_btn_save).performClick();
        waitForToast("请选择提醒时间");

        add.findViewById(R.id.new_wake_ll_time).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.tv_time_popu_sure).performClick();
        assertEquals("00:00", ((TextView) add.findViewById(R.id.new_wake_tv_time)).getText().toString());
        add.findViewById(R.id.new_wake_btn_save).performClick();
        waitForToast("添加成功");
        assertEquals(101, shadowOf(add).getResultCode());
        JsonObject clock = server.store().get("clocks", shadowOf(add).getResultIntent().getStringExtra("id"));
        assertEquals("背诵教育学", Store.str(clock, "title"));
        assertEquals(day, Store.str(clock, "alertdate"));
        assertEquals("00:00", Store.str(clock, "alerttime"));
    }

    @Test
    public void theAlarmOfAnOnReminderBringsItUp() throws Exception {
        loggedIn();
        // The alarm sound (res/raw) plays under Robolectric's MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        // Only reminder 2 (switched on, 2030-11-02 08:30): its row sets its alarm when shown
        server.store().remove("clocks", server.store().get("clocks", "1"));
        Activity page = Robolectric.buildActivity(StudyWake.class).setup().get();
        waitForText(page, "教师资格证笔试");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());

        scheduled.get(0).operation.send();
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitFor("the reminder screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(StudyWake.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildActivity(StudyWake.class, started[0]).setup();
        waitForToast("时间到了");
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tixing_tv_title) != null) {
                dialog = d;
            }
        }
        assertEquals("教师资格证笔试", ((TextView) dialog.findViewById(R.id.tixing_tv_title)).getText().toString());
        assertEquals("08:30", ((TextView) dialog.findViewById(R.id.tixing_tv_time)).getText().toString());
    }
}
