/*
 * Tests audio courses end to end: the course page lists sections, tapping one starts
 * AudioPlayActivity, and the player sends each command as a MediaService start intent. Robolectric
 * does not run started services itself, so each test takes the intent with started() and gives it
 * to a ServiceController by hand, with start ids 1, 2, 3 and so on. ShadowMediaPlayer stands for
 * the audio, and MediaUtils.current_state holds the shared play state that the player and service
 * read. The tests cover play, pause, seek, next, the chapter popup, collecting, going back and
 * coming back, and the rule that only buyers hear past the third section.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.MediaService;
import com.selnolin.hongchengjiaoyu.utils.MediaUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

/** Audio courses: AudioDetilActivity's chapters into AudioPlayActivity, played by MediaService. */
public class AudioPlayActivityTest extends AppTestBase {

    /**
     * The application whose shadow keeps the started services and the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * MediaUtils.current_state is static, so it is set back to 0 before each test. Each of the
     * four section links is given 60000 ms of audio and a preparation delay of 0, so it prepares
     * at once and shows a length of 01:00.
     */
    @Before
    public void stopped() {
        MediaUtils.current_state = 0;
        for (int i = 1; i <= 4; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link(i)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /**
     * Builds the expected audio URL of section n of course 1 from the server's base URL.
     */
    private static String link(int section) {
        return server.baseUrl() + "/media/audio/1-" + section + ".mp3";
    }

    /** The intent of the next service the app started. */
    private Intent started() {
        // Robolectric's getNextStartedService removes the oldest start from the queue, so each
        // call returns the next command in order and fails if there is none.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("a MediaService start", intent);
        assertEquals(MediaService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the audio course's page, logged in, once its sections are listed. */
    private static Activity audioCourse() {
        loggedIn();
        // The price extra is passed here; onlyBuyersHearPastTheThirdSection leaves it out.
        Activity detail = Robolectric.buildActivity(AudioDetilActivity.class,
                new Intent().putExtra("vid", "1").putExtra("price", "29.00")).setup().get();
        waitForText(detail, "综合素质音频精讲");
        return detail;
    }

    /** Opens the audio course, taps its first section and shows the player it starts. */
    private Activity player() {
        Activity detail = audioCourse();
        VideoCourseTest.tapSection(detail, R.id.audio_detil_lv_mulu, 1);
        Intent toPlayer = waitForStarted(detail);
        assertEquals(AudioPlayActivity.class.getName(), toPlayer.getComponent().getClassName());
        return Robolectric.buildActivity(AudioPlayActivity.class, toPlayer).setup().get();
    }

    @Test
    public void aSectionIsPlayedPausedAndSoughtThroughTheService() {
        final Activity player = player();
        assertEquals("第一章 职业理念", text(player, R.id.tv_timu));
        assertEquals("1.1 教育观", text(player, R.id.tv_zhang));
        Intent play = started();
        assertEquals(link(1), play.getStringExtra("music"));

        ServiceController<MediaService> service = Robolectric.buildService(MediaService.class, play).create().startCommand(0, 1);
        // Reads the service's private mediaplayer field so the test can check the real playing
        // state.
        final MediaPlayer media = ReflectionHelpers.getField(service.get(), "mediaplayer");
        waitFor("playing and its length shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The length 01:00 is the 60000 ms set in stopped().
                return media.isPlaying() && "01:00".equals(text(player, R.id.textViewTotalTime));
            }
        });

        player.findViewById(R.id.iv_play).performClick();
        // Pressing play while playing sets the shared state to 2, then sends a start that the
        // service must answer by pausing.
        assertEquals(2, MediaUtils.current_state);
        service.withIntent(started()).startCommand(0, 2);
        assertFalse("paused", media.isPlaying());

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        // The seek bar is set to 30000 ms, half of the 60000 ms section, and the stop-tracking
        // callback is fired by hand as if the drag ended. The service must then move the player
        // there and leave it paused.
        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Intent seek = started();
        assertEquals(30000, seek.getIntExtra("dragedprogress", 0));
        service.withIntent(seek).startCommand(0, 3);
        assertEquals(30000, media.getCurrentPosition());
        assertEquals("back to paused after the seek", 2, MediaUtils.current_state);

        player.findViewById(R.id.iv_play).performClick();
        service.withIntent(started()).startCommand(0, 4);
        assertTrue("playing on", media.isPlaying());
        service.destroy();
    }

    @Test
    public void theNextSectionLetsGoOfThePausedPlayerAndARestartWithoutAnIntentPlaysNothing() {
        Activity player = player();
        ServiceController<MediaService> service = Robolectric.buildService(MediaService.class, started()).create().startCommand(0, 1);
        final MediaPlayer paused = ReflectionHelpers.getField(service.get(), "mediaplayer");
        waitFor("playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return paused.isPlaying();
            }
        });
        player.findViewById(R.id.iv_play).performClick();
        service.withIntent(started()).startCommand(0, 2);
        player.findViewById(R.id.iv_next).performClick();
        service.withIntent(started()).startCommand(0, 3);
        // Going to the next section while paused must release the old player, which is left in the
        // END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());

        // A restart carries a null intent; nothing is asserted, so the call must only return
        // without failing.
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 4); // as the system restarts it after a kill
        service.destroy();
    }

    @Test
    public void theChaptersNextAndCollectWorkOnThePlayer() {
        Activity player = player();
        // Removes the first section's play start so that the next started() returns the start
        // caused by Next.
        started();
        player.findViewById(R.id.iv_next).performClick();
        assertEquals("1.2 学生观", text(player, R.id.tv_zhang));
        assertEquals(link(2), started().getStringExtra("music"));

        player.findViewById(R.id.ll_mulu).performClick();
        ExpandableListView chapters = (ExpandableListView) shadowOf(app).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_mulu);
        // Child 2 of group 0 is the third section, which is expected to open 1.3 and link(3) and
        // to close the popup.
        chapters.getExpandableListAdapter().getChildView(0, 2, false, null, chapters)
                .findViewById(R.id.coure_chirldren_item).performClick();
        assertEquals("1.3 教师观", text(player, R.id.tv_zhang));
        assertEquals(link(3), started().getStringExtra("music"));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        player.findViewById(R.id.ll_like).performClick();
        waitForToast("收藏成功");
        // Collecting from the player is expected to save a collect record of type 2 for section 1.
        JsonObject collect = server.store().find("collects", "sid", "1");
        assertEquals("2", Store.str(collect, "type"));

        player.findViewById(R.id.btn_back).performClick();
        assertTrue(player.isFinishing());
        // Going back returns the index of the last section played, 2 for section 1.3.
        assertEquals(2, shadowOf(player).getResultIntent().getIntExtra("lastchildPosition", -1));
    }

    @Test
    public void afterComingBackASectionLeftForAnotherPlaysAgain() {
        Activity detail = audioCourse();
        VideoCourseTest.tapSection(detail, R.id.audio_detil_lv_mulu, 1);
        Intent toPlayer = waitForStarted(detail);
        Activity first = Robolectric.buildActivity(AudioPlayActivity.class, toPlayer).setup().get();
        first.findViewById(R.id.btn_back).performClick();
        // Passes the first player's result back to the course page before the same section is
        // tapped again.
        shadowOf(detail).receiveResult(toPlayer, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
        VideoCourseTest.tapSection(detail, R.id.audio_detil_lv_mulu, 1);
        Activity player = Robolectric.buildActivity(AudioPlayActivity.class, waitForStarted(detail)).setup().get();
        // Drains every queued service start so that the starts checked below come only from the
        // chapter clicks.
        while (shadowOf(app).getNextStartedService() != null) {
            // drops the starts of section 1
        }
        // Picks section 2 and then section 1 from the popup; child index section - 1 maps each to
        // its row, and each must start its own link.
        for (int section : new int[] {2, 1}) {
            player.findViewById(R.id.ll_mulu).performClick();
            ExpandableListView chapters = (ExpandableListView) shadowOf(app).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.lv_mulu);
            chapters.getExpandableListAdapter().getChildView(0, section - 1, false, null, chapters)
                    .findViewById(R.id.coure_chirldren_item).performClick();
            assertEquals(link(section), started().getStringExtra("music"));
        }
        assertEquals("1.1 教育观", text(player, R.id.tv_zhang));
    }

    @Test
    public void onlyBuyersHearPastTheThirdSection() {
        loggedIn();
        // Without a price extra, tapping the fourth section is refused with a toast that asks the
        // user to buy.
        Activity detail = Robolectric.buildActivity(AudioDetilActivity.class,
                new Intent().putExtra("vid", "1")).setup().get();
        waitForText(detail, "综合素质音频精讲");
        VideoCourseTest.tapSection(detail, R.id.audio_detil_lv_mulu, 4);
        waitForToast("非示例VIP用户需要购买才能收听哦~");
    }
}
