/*
 * Starts a backend server on its default port and, when a user property is set, logs that user in.
 * It then builds LauncherActivity and follows each activity it starts until none follows. It waits
 * for the last screen's visible texts to stop changing, prints them, and renders its decor view to
 * a PNG. All waiting idles the Robolectric main looper between real sleeps, and the server is
 * stopped in the finally block even when a step throws.
 */
package co.dorsania.patientio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.dorsania.patientio.activity.LauncherActivity;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;
import devlight.io.library.ntb.NavigationTabBar;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/**
 * The start: the stand-in server and the app under its host, from the launcher entry to the screen
 * it lands on, whose texts are printed and whose picture is saved to target/screen.png. With the
 * start.user and start.password properties the seeded user logs in first, as the log-in screen does.
 * Run it with the README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer();
        server.start(BackendServer.DEFAULT_PORT);
        try {
            String user = System.getProperty("start.user");
            if (user != null) {
                Core.loginstate().login(user, System.getProperty("start.password"));
                // At most 400 rounds of 25 ms, about 10 s; if the state never reaches LOGGED_IN,
                // the loop just ends and the run goes on without failing.
                for (int i = 0; i < 400 && Core.loginstate().getLoginState().getLastValue().orNull() != LoginStateManager.LoginState.LOGGED_IN; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(25);
                }
            }
            Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Intent next;
            // Each started intent becomes a fresh activity of the named class; the chain ends when
            // nextStarted returns null.
            while ((next = nextStarted(activity)) != null) {
                // Only explicit intents can be followed: the class is loaded by the component's
                // name, and asSubclass throws ClassCastException if it is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
            View root = activity.getWindow().getDecorView();
            StringBuilder shown = new StringBuilder();
            for (int i = 0, still = 0; i < 2400 && still < 80; i++) { // until the screen has loaded what it shows: its texts hold still for 2 s
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(25);
                StringBuilder now = new StringBuilder();
                texts(root, now);
                // An empty dump resets the count to 0, so a blank screen never counts as loaded
                // and runs to the cap of 2400 rounds, about 60 s of sleep.
                still = now.length() > 0 && now.toString().contentEquals(shown) ? still + 1 : 0;
                shown = now;
            }
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            System.out.print(shown);
            // save lays the root out again at its own fixed size before drawing.
            save(root, "target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the first intent the activity starts. It returns null after more than 20 idle
     * rounds, about half a second, if the activity starts nothing and is not finishing. A
     * finishing activity gets all 200 rounds, about 5 s, and then null also ends the chain.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || !activity.isFinishing() && i > 20) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /**
     * Appends each non-empty text of the visible views, depth first, one per line with two spaces
     * before it; a view that is not VISIBLE hides its whole subtree.
     */
    private static void texts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof NavigationTabBar) { // its tabs are drawn, not text views
            ((NavigationTabBar) view).getModels().forEach(tab -> texts.append("  ").append(tab.getTitle()).append('\n'));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Lays the root out at exactly 720 by 1280 pixels, which matches 360 by 640 dp at the xhdpi
     * factor of 2 in the config. It then draws the root into an ARGB bitmap and writes it as a
     * PNG.
     */
    private static void save(View root, String path) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder does not exist.
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + path);
    }
}
