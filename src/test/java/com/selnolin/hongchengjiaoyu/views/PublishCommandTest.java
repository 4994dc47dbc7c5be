/*
 * Robolectric tests of the review-writing screen, started with the "Vodeoid" and "type" extras the
 * book page passes. Each test logs in and builds the screen with that intent before touching its
 * views. One test covers both an empty submit and a filled one: the empty submit is refused with a
 * toast, and the filled one stores one comment and closes with RESULT_OK. The other test pastes
 * text that is too long and expects it cut to 140 characters.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

/** Writing a book's review (the book page's 发表评价, with the extras it passes). */
public class PublishCommandTest extends AppTestBase {

    @Test
    public void aReviewIsAddedToTheBookAndAnEmptyOneIsRefused() {
        loggedIn();
        Intent intent = new Intent(context(), PublishCommand.class);
        intent.putExtra("Vodeoid", "1");
        intent.putExtra("type", "0");
        // Declared final because the Callable below reads it to poll whether the screen is
        // finishing.
        final PublishCommand screen = Robolectric.buildActivity(PublishCommand.class, intent).setup().get();

        // Nothing has been typed yet, so the only effect checked is the refusal toast.
        screen.findViewById(R.id.fabiao_pingjia_btn).performClick();
        assertEquals(true, org.robolectric.shadows.ShadowToast.showedToast("请输入评价内容"));

        ((EditText) screen.findViewById(R.id.fabiao_pingjia_et)).setText("考点全面");
        // Picking the third star is what makes the stored comment's "level" come out as "3".
        screen.findViewById(R.id.fabiao_pinjia_star03).performClick();
        screen.findViewById(R.id.fabiao_pingjia_btn).performClick();
        // The submit does not finish the screen within the click, so the test polls until the
        // screen is finishing before it reads the result.
        waitFor("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The result intent carries the typed text back as "contentb", so the book page can show
        // it without reloading.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("考点全面", shadowOf(screen).getResultIntent().getStringExtra("contentb"));
        // The stored comment is found by "sid" equal to the "Vodeoid" extra "1", and its "uid" is
        // the logged-in user 1.
        List<JsonObject> reviews = server.store().where("comments", "sid", "1");
        assertEquals(1, reviews.size());
        assertEquals("3", Store.str(reviews.get(0), "level"));
        assertEquals("1", Store.str(reviews.get(0), "uid"));
    }

    @Test
    public void aPastedReviewOverTheLimitIsCutTo140Characters() {
        loggedIn();
        Intent intent = new Intent(context(), PublishCommand.class);
        intent.putExtra("Vodeoid", "1");
        intent.putExtra("type", "0");
        PublishCommand screen = Robolectric.buildActivity(PublishCommand.class, intent).setup().get();
        StringBuilder review = new StringBuilder();
        // Fifteen copies of a 14-character phrase make 210 characters, which is 70 over the limit.
        for (int i = 0; i < 15; i++) {
            review.append("考点全面，讲解清楚，值得推荐");
        }
        EditText box = (EditText) screen.findViewById(R.id.fabiao_pingjia_et);
        // Inserting the whole block at the cursor in one edit acts like a paste, so the limit
        // check sees all 210 characters at once.
        box.getText().insert(box.getSelectionStart(), review);

        assertEquals(true, org.robolectric.shadows.ShadowToast.showedToast("你输入的字数已经超出了限制"));
        // Only the first 140 characters of the pasted block remain in the box, so the last 70 are
        // dropped.
        assertEquals(review.substring(0, 140), box.getText().toString());
    }
}
