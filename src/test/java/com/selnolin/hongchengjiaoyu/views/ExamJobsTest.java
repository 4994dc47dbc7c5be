/*
 * Drives the exam chooser, the exam-level screen and the label editor, then checks what each one
 * writes to preferences, to the fake server's record of user 1 and to the activity result. Each
 * test builds its screen with show, reads list rows with rows (which waits for the adapter to
 * fill) and taps rows with clickItem. The server store supplies the lists and records the changes,
 * so every expected value comes from its sample data.
 */
package com.selnolin.hongchengjiaoyu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.selnolin.hongchengjiaoyu.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The exam type and level (ChooseType, TestCourse) and the user's labels (BiaoQian). */
public class ExamJobsTest extends JobTestBase {

    @Test
    public void chooseTheExamAfterTheFirstLogin() {
        ChooseType choose = show(ChooseType.class);
        AdapterView<?> list = (AdapterView<?>) choose.findViewById(R.id.lv_choose_type_exam);
        // rows flattens the texts of every row in order, so this list also fixes the order in
        // which the exams are shown.
        assertEquals(Arrays.asList("教师资格证 小学", "教师资格证 中学", "招教 小学教师招聘"), rows(list));
        clickItem(list, "教师资格证 中学");

        // Tapping a row stores the sample store's exam and level ids and the shown name as
        // preference strings.
        assertEquals("1", pref("tid"));
        assertEquals("2", pref("gid"));
        assertEquals("教师资格证 中学", pref("tName"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        // After the choice the chooser opens MainActivity and finishes itself.
        assertTrue(choose.isFinishing());
    }

    @Test
    public void theExamsAreListedOnceAfterTheNetworkComesBack() {
        ChooseType choose = show(ChooseType.class);
        final AdapterView<?> list = (AdapterView<?>) choose.findViewById(R.id.lv_choose_type_exam);
        assertEquals(3, rows(list).size());
        // A level under parent 1 is added only after the list has loaded, so it can appear only if
        // the screen reloads.
        JsonObject level = new JsonObject();
        level.addProperty("name", "高中");
        level.addProperty("parentid", "1");
        server.store().add("grades", level);

        // Turning the network off and on is what makes the screen reload. The new row arrives
        // later, so it is awaited rather than asserted at once.
        network(false);
        network(true);
        waitFor("the reloaded list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).contains("教师资格证 高中");
            }
        });
        // The new level shows up exactly once, among the other 教师资格证 rows and before 招教. This
        // shows that the reload replaces the list rather than appending to it.
        assertEquals(Arrays.asList("教师资格证 小学", "教师资格证 中学", "教师资格证 高中", "招教 小学教师招聘"), rows(list));
    }

    @Test
    public void changeTheLevelOfTheExam() {
        loggedIn();
        // Extra "type" chooses which exam's levels are listed; "exam" set to "choose" is the mode
        // this test drives.
        Intent intent = new Intent(context(), TestCourse.class).putExtra("type", "1").putExtra("exam", "choose");
        TestCourse course = show(TestCourse.class, intent);
        AdapterView<?> list = (AdapterView<?>) course.findViewById(R.id.lv_couse);
        assertEquals(Arrays.asList("小学", "中学"), rows(list));
        clickItem(list, "中学");

        // On success the server's user gets the new gid while tid stays "1", and the screen
        // returns result 101 carrying the grade name.
        waitForToast("数据修改成功");
        assertEquals("2", userField("gid"));
        assertEquals("1", userField("tid"));
        assertEquals(101, shadowOf(course).getResultCode());
        assertEquals("中学", shadowOf(course).getResultIntent().getStringExtra("gradename"));
    }

    @Test
    public void aLevelOfAnotherExamIsRefused() {
        loggedIn();
        // With type "2", the listed level belongs to another exam. The server refuses it, so the
        // user's gid keeps its sample value.
        Intent intent = new Intent(context(), TestCourse.class).putExtra("type", "2").putExtra("exam", "choose");
        TestCourse course = show(TestCourse.class, intent);
        clickItem((AdapterView<?>) course.findViewById(R.id.lv_couse), "小学教师招聘");
        waitForToast("所选考试不存在");
        assertEquals("1", userField("gid"));
    }

    @Test
    public void editTheLabels() {
        loggedIn();
        BiaoQian labels = show(BiaoQian.class);
        GridView all = (GridView) labels.findViewById(R.id.gv_biaoqian);
        GridView mine = (GridView) labels.findViewById(R.id.gv_use);
        // The sample user starts with two labels, and the counter reads chosen over the limit of
        // six.
        assertEquals(Arrays.asList("在校学生", "零基础"), rows(mine));
        assertEquals("2/6", text(labels, R.id.biaoqian_tv_num));

        clickItem(all, "零基础");
        // The duplicate is refused with a toast that is checked straight away, not waited for.
        assertTrue(ShadowToast.showedToast("该标签已存在"));
        // Four new labels bring the count to six. A seventh is then refused.
        for (String label : new String[]{"笔试", "面试", "小学", "中学"}) {
            clickItem(all, label);
        }
        assertEquals("6/6", text(labels, R.id.biaoqian_tv_num));
        clickItem(all, "在职教师");
        assertTrue(ShadowToast.showedToast("用户标签已满"));

        // The remove icon sits inside the row, so the test builds row 0 from the adapter and
        // clicks the icon in it. This drops 在校学生 and the counter falls to 5/6.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.item_user_biaoqian_iv).performClick();
        assertEquals("5/6", text(labels, R.id.biaoqian_tv_num));
        labels.findViewById(R.id.biaoqian_tv).performClick();

        waitForToast("保存成功");
        // The saved value is the remaining label ids joined by commas with no spaces, in the order
        // shown.
        assertEquals("3,5,6,7,8", userField("label"));
        assertTrue(labels.isFinishing());
    }
}
