package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;

import devlight.io.library.ntb.NavigationTabBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class PatientActivityTest extends AppTestSupport {

    private PatientActivity mActivity;

    @Before
    public void startAtPatientHome() throws Exception {
        mActivity = openPatientHome().get();
    }

    @Test
    public void homeShowsItsTabsAndTheDaysTasks() throws Exception {
        NavigationTabBar tabs = (NavigationTabBar) mActivity.findViewById(R.id.tab_bar);
        assertEquals(4, tabs.getModels().size());
        assertEquals(mActivity.getString(R.string.S_Inbox), tabs.getModels().get(1).getTitle());
        assertNotNull(findTextOnScreen("Weigh yourself"));
        assertNotNull(findTextOnScreen("Take a short walk"));
    }

    @Test
    public void loggingOutFromTheDrawerGoesBackToWelcome() throws Exception {
        android.support.v7.widget.RecyclerView drawer = (android.support.v7.widget.RecyclerView) mActivity.findViewById(R.id.recycler_view);
        idleUntil(() -> drawer.getAdapter() != null && drawer.getAdapter().getItemCount() > 0);
        drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
        mActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // the drawer slides open as it draws, which the host does not do: its rows are tapped where they are
        tapText(drawer, mActivity.getString(R.string.S_Logout));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(mActivity).getComponent().getClassName());
    }

    private android.view.View findTextOnScreen(String text) throws Exception {
        final android.view.View[] found = new android.view.View[1];
        idleUntil(() -> (found[0] = findText(mActivity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }
}
