package co.dorsania.patientio.activity;

import android.support.v4.view.ViewPager;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CareCenterTest extends AppTestSupport {

    private PatientActivity mHome;

    @Before
    public void openTheCareCentreTab() throws Exception {
        mHome = openPatientHome().get();
        ViewPager pager = (ViewPager) mHome.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idleUntil(() -> hasListRow(mHome, "Riverside Clinic"));
    }

    @Test
    public void aResourceCategoryListsItsEducationContent() throws Exception {
        tapListRow(mHome, "Orthopedics");
        CareCenterEducationListActivity list = Robolectric.buildActivity(CareCenterEducationListActivity.class, nextStarted(mHome)).setup().get();
        idleUntil(() -> findText(list.getWindow().getDecorView(), "Caring for your incision") != null);
    }

    @Test
    public void theCareTeamListsTheOrganisationsMembers() throws Exception {
        tapListRow(mHome, mHome.getString(R.string.S_Team_Members));
        CareCenterCareTeamActivity team = Robolectric.buildActivity(CareCenterCareTeamActivity.class, nextStarted(mHome)).setup().get();
        idleUntil(() -> findText(team.getWindow().getDecorView(), "Casey Morgan") != null);
    }
}
