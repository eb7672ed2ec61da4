/*
 * Shows trends for one user: the intent carries the User as a parcelable extra, and onCreate adds
 * a UserTrendsFragment for that user's id unless a trends or loading fragment is already attached,
 * then sets the title and up arrow.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.UserTrendsFragment;
import co.dorsania.patientio.sdk.model.User;

public class UserTrendsActivity extends BaseActivity {

    private static final String FTAG_USER_TRENDS = "FTAG_USER_TRENDS";
    private static final String ARG_USER = "ARG_USER";
    private static final String FTAG_LOADING = "FTAG_LOADING";

    public static Intent getIntent(Context context, User user) {
        Intent intent = new Intent(context, UserTrendsActivity.class);
        intent.putExtra(ARG_USER, user);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_trends);

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager restores the trends fragment under its tag, so this
        // check keeps a duplicate from being added.
        if (fm.findFragmentByTag(FTAG_USER_TRENDS) == null && fm.findFragmentByTag(FTAG_LOADING) == null) {
            User user = getIntent().getParcelableExtra(ARG_USER);
            UserTrendsFragment frag = UserTrendsFragment.newInstance(user.getUserId());
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.root_container, frag, FTAG_USER_TRENDS);
            ft.commit();
        }

        setTitle(R.string.S_Trends);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
