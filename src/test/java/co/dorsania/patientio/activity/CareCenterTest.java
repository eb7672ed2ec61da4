/*
 * Tests the care centre tab of the patient home. A resource category lists its education content,
 * the care team lists its members, and an education item opens as a browser VIEW intent with a
 * custom-tabs session extra. A failing reload shows the error view. Setup logs in, opens the home,
 * moves its pager to page 2 and waits for the clinic row. Each screen reached from the tab is
 * built from the intent its tapped row starts.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.carecenter.CareCenterEducationListFragment;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CareCenterTest extends AppTestSupport {

    private PatientActivity mHome;

    @Before
    public void openTheCareCentreTab() throws Exception {
        mHome = openPatientHome().get();
        ViewPager pager = (ViewPager) mHome.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        // The clinic row shows that the tab's list has loaded before any test taps in it.
        idleUntil(() -> hasListRow(mHome, "Riverside Clinic"));
    }

    @Test
    public void aResourceCategoryListsItsEducationContent() throws Exception {
        CareCenterEducationListActivity list = openOrthopedics();
        idleUntil(() -> findText(list.getWindow().getDecorView(), "Caring for your incision") != null);
    }

    @Test
    public void theCareTeamListsTheOrganisationsMembers() throws Exception {
        tapListRow(mHome, mHome.getString(R.string.S_Team_Members));
        CareCenterCareTeamActivity team = Robolectric.buildActivity(CareCenterCareTeamActivity.class, nextStarted(mHome)).setup().get();
        idleUntil(() -> findText(team.getWindow().getDecorView(), "Casey Morgan") != null);
    }

    @Test
    public void anEducationItemOpensInACustomTab() throws Exception {
        // a browser is installed, but no custom tabs service binds under the host
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(mHome.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(mHome.getPackageManager()).addIntentFilterForActivity(browser, web);
        // Even with no bindable service, the assertions below expect a VIEW intent that carries
        // the session extra key.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        CareCenterEducationListActivity list = openOrthopedics();
        tapListRow(list, "Caring for your incision");
        Intent tab = nextStarted(list);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://127.0.0.1:8089/content/incision", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void aFailedLoadShowsTheErrorView() throws Exception {
        CareCenterEducationListActivity list = openOrthopedics();
        // a record without a sponsor makes the server's content listing fail with a 500
        mServer.records("ContentItems").add(new JsonObject());
        // the patient pulls to refresh: the items cached for the home stay, under the error banner
        fragmentOf(list, CareCenterEducationListFragment.class).onActionRefresh();
        // isShown needs the container and all its ancestors to be visible, so this waits until the
        // banner is really on screen.
        idleUntil(() -> list.findViewById(R.id.data_error_container).isShown());
        // Only a non-empty message is required, not any particular wording.
        assertTrue(((TextView) list.findViewById(R.id.data_error_tv)).getText().length() > 0);
    }

    private CareCenterEducationListActivity openOrthopedics() throws Exception {
        // The category row is found by its text in whichever shown list holds it, then scrolled to
        // and tapped.
        tapListRow(mHome, "Orthopedics");
        return Robolectric.buildActivity(CareCenterEducationListActivity.class, nextStarted(mHome)).setup().get();
    }
}
