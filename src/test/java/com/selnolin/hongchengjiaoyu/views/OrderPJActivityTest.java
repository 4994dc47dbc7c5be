/*
 * Walks a received order from its detail screen to a review. The test marks bookOrders "1" as
 * status "4", opens OrderDetail, taps the row's review button, and builds OrderPJActivity from the
 * intent that button started. A real PNG is written to a temporary folder and handed back as the
 * image picker's result, then the text, a four-star rating and the submit are sent. The store must
 * then show the order at status "5" and one comment with level "4" and one logo. Opening the
 * review again from the same intent is refused.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import backend.Store;
import me.nereo.multiimageselector.library.MultiImageSelectorActivity;

/** An order's detail (MineDingDanAdapter's 查看订单) and the review of its book with a picture. */
public class OrderPJActivityTest extends AppTestBase {

    /**
     * JUnit creates this folder before each test and deletes it afterwards. The chosen picture is
     * written into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aReceivedOrdersBookIsReviewedWithAPictureOnce() throws Exception {
        loggedIn();
        // The status is changed in the store before the detail screen loads the order.
        server.store().get("bookOrders", "1").addProperty("status", "4");
        Intent intent = new Intent(context(), OrderDetail.class);
        intent.putExtra("orderid", "10000001");
        OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, intent).setup().get();
        waitForText(detail, "订单编号：10000001");
        waitForText(detail, "支付方式：支付宝支付");
        final ListView books = (ListView) detail.findViewById(R.id.order_detail_list);
        // The list fills after the order reply, so the wait polls for its single laid-out row
        // before a child is read.
        waitFor("the book", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return books.getChildCount() == 1;
            }
        });
        books.getChildAt(0).findViewById(R.id.tv_pingjia).performClick();
        // getNextStartedActivity takes the recorded intent without starting anything. Its extras
        // carry the book id and the order number.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals("1", started.getStringExtra("id"));
        assertEquals("10000001", started.getStringExtra("orderid"));

        final OrderPJActivity review = Robolectric.buildActivity(OrderPJActivity.class, started).setup().get();
        GridView pictures = (GridView) review.findViewById(R.id.griview);
        // An item click at position 0, with no view, opens the image picker.
        pictures.performItemClick(null, 0, 0);
        Intent picker = shadowOf(review).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picture must be a decodable image file, so a small 8 by 8 bitmap is compressed to
        // PNG and the stream is closed before the path is handed over.
        File picture = folder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(picture.getPath());
        // The picker's result is fed back as a select_result list holding one path.
        shadowOf(review).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", chosen));
        // With one picture chosen, the grid holds two items.
        assertEquals(2, pictures.getAdapter().getCount());

        ((EditText) review.findViewById(R.id.dingdanpj_et)).setText("印刷清晰");
        review.findViewById(R.id.dingdanpj_star_4).performClick();
        review.findViewById(R.id.dingdanpj_btn).performClick();
        // Sending happens after the reply, and the activity finishing marks that the server
        // accepted the review.
        waitFor("the review to be sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return review.isFinishing();
            }
        });
        // The review screen reports success to its caller with result code 101.
        assertEquals(101, shadowOf(review).getResultCode());
        JsonObject order = server.store().get("bookOrders", "1");
        assertEquals("5", Store.str(order, "status"));
        List<JsonObject> comments = server.store().where("comments", "sid", "1");
        assertEquals(1, comments.size());
        assertEquals("4", Store.str(comments.get(0), "level"));
        // logos holds one entry for the one picture chosen.
        assertEquals(1, comments.get(0).getAsJsonArray("logos").size());

        // A second review of the same book is refused.
        final OrderPJActivity again = Robolectric.buildActivity(OrderPJActivity.class, started).setup().get();
        ((EditText) again.findViewById(R.id.dingdanpj_et)).setText("再评");
        // A new review screen built from the same intent is turned down by the server, which the
        // toast shows.
        again.findViewById(R.id.dingdanpj_btn).performClick();
        waitForToast("用户已评价");
    }
}
