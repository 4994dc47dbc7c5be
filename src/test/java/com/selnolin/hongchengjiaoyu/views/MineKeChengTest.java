/*
 * Checks that MineKeCheng lists the bought videos and audios on two pager pages and that each item
 * opens its course. The page helper waits until the pager holds both lists and the chosen list has
 * its adapter, then returns that list. The test orders an audio through MineVideoBuyTest's helper,
 * next to the sample's bought video, and checks the vid and price extras of the started intents.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My courses (我的课程): the user's bought video and audio courses, each opening its course. */
public class MineKeChengTest extends AppTestBase {

    /** The list of the pager's page (0 videos, 1 audios) once its reply has come. */
    private static ListView page(Activity screen, final int index) {
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_main);
        waitFor("page " + index, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both pages must exist before getChildAt(index) refers to the right list.
                return pager.getChildCount() == 2 && ((ListView) pager.getChildAt(index)).getAdapter() != null;
            }
        });
        return (ListView) pager.getChildAt(index);
    }

    @Test
    public void boughtVideosAndAudiosOpenTheirCourses() {
        // Adds a bought audio, course 1, for user 1 before the login, so that the audio page has a
        // row.
        MineVideoBuyTest.order("audio", "1", "1");
        loggedIn();
        Activity screen = Robolectric.buildActivity(MineKeCheng.class).setup().get();

        ListView videos = page(screen, 0);
        assertEquals(1, videos.getAdapter().getCount());
        assertTrue(texts(videos.getAdapter().getView(0, null, videos)).contains("教育知识与能力串讲"));
        // The row view is built from the adapter because the list may not have laid it out yet;
        // the position and id are both 0.
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        Intent toVideo = waitForStarted(screen);
        assertEquals(VideoXQActivity.class.getName(), toVideo.getComponent().getClassName());
        assertEquals("2", toVideo.getStringExtra("vid"));

        // Switching to the audio tab brings up the second page's list.
        screen.findViewById(R.id.rb_yinpin).performClick();
        ListView audios = page(screen, 1);
        assertTrue(texts(audios.getAdapter().getView(0, null, audios)).contains("综合素质音频精讲"));
        audios.performItemClick(audios.getAdapter().getView(0, null, audios), 0, 0);
        Intent toAudio = waitForStarted(screen);
        assertEquals(AudioDetilActivity.class.getName(), toAudio.getComponent().getClassName());
        assertEquals("1", toAudio.getStringExtra("vid"));
        // The price extra is taken from the audio course itself.
        assertEquals("the audio course's own price", "29.00", toAudio.getStringExtra("price"));
    }
}
