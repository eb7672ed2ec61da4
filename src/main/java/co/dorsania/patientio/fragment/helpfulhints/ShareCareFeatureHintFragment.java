/*
 * Shows a helpful-tip card inviting the user to share their care, tinted with the patient's
 * branding primary color when one is available. The base class's process hooks fill each view.
 * Branding is restored from saved state in onCreateView, or else fetched once on resume, after
 * which the views are processed again so the background and button pick up the color. Pausing
 * cancels a pending fetch, and the action button opens the share screen for the patient and then
 * dismisses the hint.
 */
package co.dorsania.patientio.fragment.helpfulhints;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.ShareMyCareActivity;
import co.dorsania.patientio.fragment.FeatureHintFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.widget.CircleImageViewLoader;

import com.squareup.picasso.Picasso;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class ShareCareFeatureHintFragment
    extends FeatureHintFragment
{

    /**
     * Pending one-shot branding fetch; it is cancelled on pause and before any new fetch, so at
     * most one is live.
     */
    private Subscription mBrandingSub;

    /**
     * Null until loaded or restored; each styling hook checks it and keeps the default colors
     * while it is null.
     */
    private Branding mBranding;

    public static ShareCareFeatureHintFragment createInstance(String patientId)
    {
        ShareCareFeatureHintFragment frag = new ShareCareFeatureHintFragment();

        Bundle args = new Bundle();
        // The patient id goes into the arguments so it survives the fragment being recreated.
        ArgUtils.addPatientId(args, patientId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saved only once loaded, so a recreated fragment can skip the fetch in subscribeToData.
        if (mBranding != null)
            ArgUtils.addBranding(outState, mBranding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // This bundle is the saved instance state, not the arguments, so it is null on first
        // creation.
        if (bundle != null) {
            mBranding = ArgUtils.getBranding(bundle).orNull();
        }

        return super.onCreateView(inflater, container, bundle);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        subscribeToData();
        // Views are processed at once with whatever branding is present; if none is present yet,
        // the subscription calls this again when the first value arrives.
        processViews();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        cancelAllLoadingSubs();
    }

    private void subscribeToData()
    {
        if (mBranding == null) {
            cancelBrandingSub();
            // take(1) ends the stream after the first branding, so later updates are ignored;
            // results are delivered on the main thread because they touch views, and a failure is
            // only logged, leaving the views unbranded.
            mBrandingSub = Core.data().getUserBranding(getPatientId()).valueStream()
                    .observeOn(AndroidSchedulers.mainThread())
                    .take(1)
                    .subscribe(branding -> {
                        mBranding = branding;
                        processViews();
                    }, e -> Timber.e(e, "Branding failure"));
        }
    }

    private void cancelBrandingSub()
    {
        if (mBrandingSub != null && !mBrandingSub.isUnsubscribed())
            mBrandingSub.unsubscribe();
    }

    private void cancelAllLoadingSubs()
    {
        cancelBrandingSub();
    }

    @Override
    public void processBackground(ViewGroup bg)
    {
        if (mBranding != null && mBranding.hasColor("PRIMARY"))
            bg.setBackgroundColor(mBranding.getColor("PRIMARY"));
    }

    @Override
    public void processTitleBarContainer(ViewGroup titleBarC)
    {

    }

    @Override
    public void processTitleBarTitle(TextView tv)
    {
        tv.setText(R.string.S_Helpful_Tips);
    }

    @Override
    public void processFeatureHintImage(CircleImageViewLoader iv)
    {
        Picasso.with(getActivity()).load(R.drawable.ico_ht_invite_family).into(iv);
    }

    @Override
    public void processFeatureHintTitle(TextView tv)
    {
        tv.setText(R.string.S_Share_My_Care_Tip_Name);
    }

    @Override
    public void processFeatureHintBlurb(TextView tv)
    {
        tv.setText(R.string.S_Share_My_Care_Tip);
    }

    @Override
    public void processActionBtn(Button btn)
    {
        btn.setEnabled(true);
        btn.setText(R.string.S_Invite_Now_ACTION);
        if (mBranding != null && mBranding.hasColor("PRIMARY"))
            btn.setTextColor(mBranding.getColor("PRIMARY"));
        btn.setOnClickListener(view -> {
            // getActivity is null once the fragment is detached; in that case nothing is launched,
            // but the hint is still dismissed.
            Context context = getActivity();
            if (context != null) {
                context.startActivity(ShareMyCareActivity.generateIntent(context, getPatientId()));
            }
            dismiss();
        });
    }

    @Override
    public void processActionWorkingText(TextView tv)
    {
        // This hint has no working state, so the text is hidden and cleared.
        tv.setVisibility(View.GONE);
        tv.setText(null);
    }

    // Falls back to the logged-in user when no patient id was passed in
    private String getPatientId()
    {
        return ArgUtils.getPatientId(getArguments()).or(Core.settings().getLoggedInUserId()).orNull();
    }

}
