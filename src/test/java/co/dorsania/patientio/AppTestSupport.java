package co.dorsania.patientio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.dorsania.patientio.activity.PatientActivity;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * The app under Robolectric with the stand-in server on the address of the app's endpoint setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * A new server for each test, started before it and stopped after it.
     */
    protected BackendServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new BackendServer();
        mServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        mServer.stop();
        // a new process for the next test: no window of this test lays out again when its data arrives late
        for (View window : new java.util.ArrayList<>(android.view.WindowManagerGlobal.getInstance().getWindowViews())) {
            android.view.WindowManagerGlobal.getInstance().removeView(window, true);
        }
        // and FileProvider keeps each authority's roots, which name this test's folders
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
    }

    /** Runs the main looper, where the app delivers its results, until the condition holds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The 20 s deadline is wall-clock time, not looper time, so long idle periods still end
        // the wait.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // the looper's clock moves on too, so animations and delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // The looper runs 50 ms before each check, even when the condition already holds.
            if (condition.call()) {
                return;
            }
            // Fails the test once the deadline has passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** The message of the alert dialog on screen, waiting for one that has a message. */
    protected static String shownDialogMessage() throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().length() > 0);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The shown view under the root that displays this text, or null. */
    protected static View findText(View root, String text) {
        // A hidden view hides its whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the whole text matches; a view holding it as part of a longer text does not.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A picture as the gallery hands it back: a small PNG in the app's cache, by its file address. */
    protected static android.net.Uri galleryPhoto(android.content.Context context) throws java.io.IOException {
        // Each call writes the same file, so a later photo replaces an earlier one.
        java.io.File photo = new java.io.File(context.getCacheDir(), "picked.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is a file address, not a content address.
        return android.net.Uri.fromFile(photo);
    }

    /** The first fragment of this type that the activity's fragment manager holds, or null. */
    protected static <T> T fragmentOf(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        // The first match in the order the fragment manager lists its fragments.
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** The first view of the type under the root, depth first, or null. */
    protected static <T> T findView(View root, Class<T> type) {
        // The root itself counts, and, unlike findText, hidden views are found too.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row that shows this text, as a finger on it would, once it is on screen. */
    protected static void tapText(Activity activity, String text) throws Exception {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the row under the given view that shows this text. */
    protected static void tapText(View root, String text) throws Exception {
        final View[] found = new View[1];
        // The array carries the found view out of the lambda.
        idleUntil(() -> (found[0] = findText(root, text)) != null);
        View view = found[0];
        // Climbs to the nearest ancestor with a click listener, as a tap on a row's label reaches
        // the row; if none has one, the topmost view is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs what the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seeded user in as the log-in screen does. */
    protected static void logIn(String userName, String password) throws Exception {
        Core.loginstate().login(userName, password);
        idleUntil(() -> Core.loginstate().getLoginState().getLastValue().orNull() == LoginStateManager.LoginState.LOGGED_IN);
    }

    /** Logs the seeded patient in, unless someone is, and opens their home, waiting for its pages. */
    protected static ActivityController<PatientActivity> openPatientHome() throws Exception {
        // The log-in state is kept across calls, so a second home in one test skips logging in
        // again.
        if (Core.loginstate().getLoginState().getLastValue().orNull() != LoginStateManager.LoginState.LOGGED_IN) {
            logIn("pat@example.com", "Patient#2026");
        }
        ActivityController<PatientActivity> home = Robolectric.buildActivity(PatientActivity.class,
                PatientActivity.generateIntent(RuntimeEnvironment.getApplication(), "patient-1", null)).setup();
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.pager);
        // The pages exist only once the pager has an adapter.
        idleUntil(() -> pager.getAdapter() != null);
        return home;
    }

    /** Taps the row titled with this string on the home's profile tab, the last page, and returns what it starts. */
    protected static Intent tapProfileRow(PatientActivity home, int title) throws Exception {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // The profile tab is the pager's last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        tapListRow(home, home.getString(title));
        return nextStarted(home);
    }

    /** The texts of the drawer's rows, each bound by the drawer's own adapter, once it has rows. */
    protected static java.util.List<String> drawerRows(Activity activity) throws Exception {
        android.support.v7.widget.RecyclerView drawer = (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recycler_view);
        // More than one row is required, so a drawer holding a single row is not yet taken as
        // loaded.
        idleUntil(() -> drawer.getAdapter() != null && drawer.getAdapter().getItemCount() > 1);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            texts.addAll(rowTexts(drawer, i));
        }
        return texts;
    }

    private static java.util.List<String> rowTexts(android.support.v7.widget.RecyclerView list, int position) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound for the position, so rows off screen can be read
        // without layout.
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        java.util.List<String> texts = new java.util.ArrayList<>();
        collectTexts(holder.itemView, texts);
        return texts;
    }

    private static void collectTexts(View view, java.util.List<String> texts) {
        // Only a TextView's own visibility is checked; the children of a hidden group are still
        // read.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the drawer row with this text where it lies (the host does not slide the drawer open). */
    protected static void tapDrawerRow(Activity activity, String text) throws Exception {
        android.support.v7.widget.RecyclerView drawer = (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recycler_view);
        // Waits until the bound rows hold the text, whether laid out or not.
        idleUntil(() -> drawerRows(activity).contains(text));
        tapListRow(drawer, text);
    }

    /** Scrolls the shown list to the row with this text, as a finger would, and taps it. */
    protected static void tapListRow(Activity activity, String text) throws Exception {
        final android.support.v7.widget.RecyclerView[] list = new android.support.v7.widget.RecyclerView[1];
        idleUntil(() -> (list[0] = listWithRow(activity.getWindow().getDecorView(), text)) != null);
        tapListRow(list[0], text);
    }

    /** Whether a shown list on screen has a row with this text, laid out or not. */
    protected static boolean hasListRow(Activity activity, String text) {
        return listWithRow(activity.getWindow().getDecorView(), text) != null;
    }

    private static void tapListRow(android.support.v7.widget.RecyclerView list, String text) throws Exception {
        // The loop does not stop at a match, so with several matching rows the last one ends up
        // scrolled to.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rowTexts(list, i).contains(text)) {
                list.scrollToPosition(i);
            }
        }
        tapText(list, text);
    }

    private static android.support.v7.widget.RecyclerView listWithRow(View root, String text) {
        // isShown needs the list and every ancestor to be visible, so lists on other pager pages
        // or in a closed container are passed over.
        if (root instanceof android.support.v7.widget.RecyclerView && root.isShown() && ((android.support.v7.widget.RecyclerView) root).getAdapter() != null) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) root;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (rowTexts(list, i).contains(text)) {
                    return list;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView found = listWithRow(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity that the given one starts, waiting for it. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // Each call takes the intent off the shadow's queue, so a second call waits for a further
        // start.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
