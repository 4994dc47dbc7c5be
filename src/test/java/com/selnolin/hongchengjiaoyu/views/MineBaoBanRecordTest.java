package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.AppTestBase;
import com.selnolin.hongchengjiaoyu.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign-up records (我的报班记录): the user's paid class sign-ups with their identification codes. */
public class MineBaoBanRecordTest extends AppTestBase {

    @Test
    public void paidSignUpsAreListedWithTheirCodeAndClasses() {
        JsonObject unpaid = new JsonObject();
        unpaid.addProperty("uid", "1");
        unpaid.addProperty("items", "2");
        unpaid.addProperty("status", "0");
        unpaid.addProperty("cdkcode", "");
        server.store().add("classOrders", unpaid);
        loggedIn();

        Activity records = Robolectric.buildActivity(MineBaoBanRecord.class).setup().get();
        waitForText(records, "识别码：4821 7390 5621 8473");
        List<String> shown = texts(records.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("教师资格证笔试冲刺班") && shown.contains("主讲老师：王老师")
                && shown.contains("980.00元"));
        assertFalse("an unpaid sign-up is no record", shown.contains("教师资格证面试特训班"));
        assertEquals(View.GONE, records.findViewById(R.id.tv_kejianshipin).getVisibility());
    }
}
