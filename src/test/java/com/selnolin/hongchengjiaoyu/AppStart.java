/*
 * Runs the app from its launcher activity under Robolectric and follows the screens the app starts
 * by itself. On the first launch, each splash pager page is shown and printed before the last
 * page's image is tapped. After loggedIn(), a second launch follows two started activities to the
 * main screen, and each of its four tabs is clicked in turn. After every step, settle waits until
 * the visible texts stop changing, then print or png reports the screen.
 */
package com.selnolin.hongchengjiaoyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnolin.hongchengjiaoyu.views.QiDongActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as its host does, from the manifest's launcher QiDongActivity, against
 * the server stand-in, following the screens the app itself starts. It prints each screen's
 * activity and visible texts, and writes a PNG of the last screen (target/last-screen.png).
 * Run with: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("== First launch (server " + server.baseUrl() + ")");
        Activity qidong = launch();
        Activity splish = follow(qidong);
        ViewPager pager = (ViewPager) splish.findViewById(R.id.vp_splish_lunbo);
        // Starts at page 1 because follow has already printed the first page.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            settle(splish);
            print("SplishActivity page " + (page + 1), splish);
        }
        System.out.println("-- tap on the last page's image");
        splish.findViewById(R.id.iv_splish_tiyan).performClick();
        follow(splish);

        System.out.println("== With a stored login");
        loggedIn();
        // The launcher starts one screen, which in turn starts the main screen, hence two follows.
        Activity main = follow(follow(launch()));
        int[] tabs = {R.id.rb_menu_home, R.id.rb_menu_product, R.id.rb_menu_shopping, R.id.rb_menu_my};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            settle(main);
            print("MainActivity tab " + ((android.widget.TextView) main.findViewById(tab)).getText(), main);
        }
        png(main, new File("target/last-screen.png"));
    }

    private Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context(), QiDongActivity.class.getName());
        Activity activity = Robolectric.buildActivity(QiDongActivity.class, launcher).setup().get();
        settle(activity);
        print(activity.getClass().getSimpleName(), activity);
        // Advances the main looper's clock by two seconds so that tasks posted with a delay of up
        // to that long run before the next screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return activity;
    }

    /** Builds the activity that the given one started, and shows it. */
    @SuppressWarnings("unchecked")
    private Activity follow(Activity from) throws Exception {
        Intent intent = waitForStarted(from);
        // The class to build is taken from the component name of the started intent, so the same
        // code follows whichever screen the app chose.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity);
        print(type.getSimpleName(), activity);
        return activity;
    }

    /** Lets the server's replies arrive until the screen's texts stay the same for a while. */
    private static void settle(Activity activity) throws InterruptedException {
        String last = null;
        long stableSince = System.currentTimeMillis();
        // settle gives up after 8 seconds at most. It checks every 50 ms and returns once the
        // texts have stayed unchanged for over 700 ms. For example, a last change at 1.2 s returns
        // at about 1.9 s.
        long end = stableSince + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = texts(activity.getWindow().getDecorView()).toString();
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 700) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static void print(String screen, Activity activity) {
        List<String> texts = texts(activity.getWindow().getDecorView());
        System.out.println("[" + screen + "] " + String.join(" | ", texts));
    }

    private static void png(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the PNG shows the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target folder if it is not there yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("last screen: " + file.getAbsolutePath());
    }
}
