/*
 * Fetches the sponsor for the access code held in the fragment's arguments and shows an inline
 * loading or error panel while it does. The request is registered with `Core.locker()` under a
 * shared key, so `onResume` can reattach to a pending request instead of starting a new one.
 * `onPause` always unsubscribes but cancels the locked request only when the activity is
 * finishing. On success the sponsor is stored and the patient's sponsor ids are replaced;
 * completion then hands control to `onFormSubmit`. Every panel change goes through a
 * `LoadingConfig` that `updateViewsForConfig` renders.
 */
package co.dorsania.patientio.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.TextViewBrander;
import co.dorsania.patientio.branding.ui.BrandingProgressBar;
import co.dorsania.patientio.fragment.loading.LoadingConfig;
import co.dorsania.patientio.fragment.loading.LoadingConfigError;
import co.dorsania.patientio.fragment.loading.LoadingConfigLoading;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.utils.ThrowableUtils;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.server.ServiceError;
import co.dorsania.patientio.util.ArgUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AuthorizationCodeAutoFragment extends AuthorizationCodeBaseFragment {

	@Bind(R.id.root_container)
	ViewGroup mRootC;

	@Bind(R.id.loading_container)
	ViewGroup mLoadingC;

	@Bind(R.id.loading_primary_text)
	TextView mLoadingPrimaryTv;

	@Bind(R.id.loading_secondary_text)
	TextView mLoadingSecondaryTv;

	@Bind(R.id.loading_progress_bar)
	BrandingProgressBar mLoadingPb;

	@Bind(R.id.loading_abort_button)
	TextView mLoadingAbortBtn;

	@Bind(R.id.error_container)
	ViewGroup mErrorC;

	@Bind(R.id.error_primary_text)
	TextView mErrorPrimaryTv;

	@Bind(R.id.error_secondary_text)
	TextView mErrorSecondaryTv;

	@Bind(R.id.error_image_view)
	ImageView mErrorIv;

	@Bind(R.id.error_cancel_button)
	TextView mErrorCancelBtn;

	@Bind(R.id.error_retry_button)
	TextView mErrorRetryBtn;

	private Subscription mAuthCodeSub;
	/**
	 * Branding pool name passed to each `TextViewBrander` created in `onCreateView`.
	 */
	private String mBrandingPool = "PATIENT";
	/**
	 * The config most recently passed to `showLoading` or `showError`.
	 */
	private LoadingConfig mLoadingConfig;

	public static AuthorizationCodeAutoFragment createInstance(String accessCode) {
		AuthorizationCodeAutoFragment frag = new AuthorizationCodeAutoFragment();
		// The code is stored in the arguments bundle, and `getAuthorizationCode` reads it back
		// from there.
		frag.setArguments(ArgUtils.addAccessCode(new Bundle(), accessCode));
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_loading_inline, container, false);

		// Binding has to come before branding and `showLoading`, because the view fields are null
		// until it runs.
		ButterKnife.bind(this, v);

		// Branding
		TextViewBrander tvb = new TextViewBrander(mBrandingPool);
		tvb.setTextColor("SECONDARY");
		tvb.brandView(mLoadingPrimaryTv);
		tvb.brandView(mLoadingSecondaryTv);
		tvb.brandView(mErrorPrimaryTv);
		tvb.brandView(mErrorSecondaryTv);

		// A second brander is used for the two error buttons, which get a rounded background and
		// touch alpha instead of a text colour.
		tvb = new TextViewBrander(mBrandingPool);
		tvb.setBackgroundColor("SECONDARY");
		tvb.setBackgroundCornerRadius(getResources().getDimensionPixelSize(R.dimen.cornerRadius));
		tvb.setBackgroundTouchAlpha(0.6F);
		tvb.brandView(mErrorCancelBtn);
		tvb.brandView(mErrorRetryBtn);

		// Shows the loading panel straight away, so the screen has content before `onResume`
		// starts or resumes the request.
		showLoading(getLoadingConfig());
		return v;
	}

	@OnClick(R.id.loading_abort_button)
	void onLoadingAbortClicked() {
		// Abort cancels the subscription and the locked request, then leaves the screen.
		cancelSub(mAuthCodeSub);
		Core.locker().cancel(KEY_AUTHORIZATION_CODE_FRAGMENT);
		// The activity can be null if the fragment is already detached, and then there is nothing
		// to navigate back from.
		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}

	@OnClick(R.id.error_cancel_button)
	void onErrorCancelClicked() {
		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}

	@OnClick(R.id.error_retry_button)
	void onErrorRetryClicked() {
		// `doSubmitForm` cancels any locked request before starting a new one, so retrying never
		// leaves two fetches running.
		doSubmitForm();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this, `mRootC` is null, and `updateViewsForConfig` uses that to ignore late
		// updates.
		ButterKnife.unbind(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mRootC.setVisibility(View.VISIBLE);
		// If a request is still held under the key (for example after a pause that did not finish
		// the activity), the fragment reattaches to it instead of fetching again.
		if (Core.locker().hasKey(KEY_AUTHORIZATION_CODE_FRAGMENT)) {
			subscribeToSponsorObservable(Core.locker().resume(KEY_AUTHORIZATION_CODE_FRAGMENT));
			return;
		}
		doSubmitForm();
	}

	private LoadingConfig getLoadingConfig() {
		// Loading state with no progress bar but with an abort button. The message is the loading
		// template filled with the sponsor-information label.
		return new LoadingConfigLoading.Builder()
				.setHideProgress()
				.setShowAbort().setPrimaryMessage(getString(R.string.S_Loading_Template, getString(R.string.S_Sponsor_Information)))
				.build(getActivity());
	}

	private LoadingConfig getErrorConfig(String secondary) {
		// Error state with retry and cancel buttons, a fixed primary message and the caller's text
		// as the secondary message.
		return new LoadingConfigError.Builder()
				.setShowRetry(true)
				.setShowCancel()
				.setPrimaryMessage(R.string.S_Error_Bang)
				.setSecondaryMessage(secondary)
				.build(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		mRootC.setVisibility(View.INVISIBLE);
		// Unsubscribing stops callbacks while paused. The locked request survives unless the
		// activity is finishing, so `onResume` can pick it up.
		cancelSub(mAuthCodeSub);
		if (getActivity() != null && getActivity().isFinishing()) {
			Core.locker().cancel(KEY_AUTHORIZATION_CODE_FRAGMENT);
		}
	}

	@Override
	public String validateForm() {
		// Only checked when assertions are enabled.
		assert getActivity() != null;
		// `mSponsor` is set only by the success handler in `subscribeToSponsorObservable`, so
		// validation passes only after a fetch has succeeded.
		if (mSponsor == null) {
			return getResources().getString(R.string.S_Missing_Template, getString(R.string.S_Sponsor_Information));
		}
		return null;
	}

	@Override
	protected void doSubmitForm() {
		Core.locker().cancel(KEY_AUTHORIZATION_CODE_FRAGMENT);
		showLoading(getLoadingConfig());
		Observable<Sponsor> obs = Core.session().fetchSponsorForAuthorizationCode(getAuthorizationCode())
				.onErrorResumeNext(t -> {
					Observable<Sponsor> out;
					ServiceError err = ServerUtils.serviceErrorForThrowable(t);
					// A service error that has no description and comes from an HTTP 400 is given
					// the missing-sponsor message so the user sees readable text. Any other error,
					// including a 400 that already has a description, is passed through unchanged.
					if (err != null && TextUtils.isEmpty(err.getErrorDescription()) && ThrowableUtils.throwableIsHttpCode(t, HttpURLConnection.HTTP_BAD_REQUEST)) {
						err.setErrorDescription(Core.context().getString(R.string.S_Missing_Template, getString(R.string.S_Sponsor_Information)));
						out = Observable.error(err);
					} else {
						out = Observable.error(t);
					}
					return out;
				});
		// Registering through the locker is what lets `onResume` find this request by key later.
		subscribeToSponsorObservable(Core.locker().observe(KEY_AUTHORIZATION_CODE_FRAGMENT, obs));
	}

	private void subscribeToSponsorObservable(Observable<Sponsor> obs) {
		// Drops any earlier subscription so only one handler ever updates the fields and views.
		cancelSub(mAuthCodeSub);
		// Results are delivered on the main thread because the handlers change views and fragment
		// state.
		mAuthCodeSub = obs.observeOn(AndroidSchedulers.mainThread())
				.subscribe(sponsor -> {
					setSponsor(sponsor);
					List<String> list = new ArrayList<>();
					// The patient ends up with exactly one sponsor id. Care plans, categories and
					// organization are cleared so no selection tied to another sponsor remains.
					list.add(sponsor.getSponsorId());
					mPatient.setSponsorIds(list);
					mPatient.setCarePlanIds(null);
					mPatient.setCategoryIds(null);
					mPatient.setOrganizationId(null);
				}, t -> showError(getErrorConfig(t.getLocalizedMessage())), this::onFormSubmit);
	}

	private void cancelSub(Subscription sub) {
		// Handles the case where nothing was ever subscribed, as well as a subscription that has
		// already ended.
		if (sub != null && !sub.isUnsubscribed()) {
			sub.unsubscribe();
		}
	}

	@Override
	public String getAuthorizationCode() {
		// A missing access code gives an empty string, never null.
		return ArgUtils.getAccessCode(getArguments()).or("");
	}

	private void showLoading(LoadingConfig config) {
		mLoadingConfig = config;
		updateViewsForConfig(mLoadingConfig);
	}

	private void showError(LoadingConfig config) {
		mLoadingConfig = config;
		updateViewsForConfig(mLoadingConfig);
	}

	private void updateViewsForConfig(LoadingConfig config) {
		// Returns without doing anything before the views are bound or after they are unbound. The
		// config has already been stored by the caller.
		if (config == null || mRootC == null) {
			return;
		}

		LoadingConfigError err;
		LoadingConfigLoading loading;

		if (config instanceof LoadingConfigError) {
			err = (LoadingConfigError) config;
			setViewActive(mLoadingC, false);
			setViewActive(mErrorC, true);
			// `setViewActive` returns the flag, so text is set only on views that are being shown.
			if (setViewActive(mErrorPrimaryTv, err.hasPrimaryMessage())) {
				mErrorPrimaryTv.setText(err.getPrimaryMessage());
			}
			if (setViewActive(mErrorSecondaryTv, err.hasSecondaryMessage())) {
				mErrorSecondaryTv.setText(err.getSecondaryMessage());
			}
			if (setViewActive(mErrorIv, err.hasDrawable())) {
				mErrorIv.setImageDrawable(err.getDrawable());
			}
			setViewActive(mErrorRetryBtn, err.showRetry());
			setViewActive(mErrorCancelBtn, err.showCancel());

		} else if (config instanceof LoadingConfigLoading) {
			loading = (LoadingConfigLoading) config;
			setViewActive(mErrorC, false);
			setViewActive(mLoadingC, true);
			if (setViewActive(mLoadingPrimaryTv, loading.hasPrimaryMessage())) {
				mLoadingPrimaryTv.setText(loading.getPrimaryMessage());
			}
			if (setViewActive(mLoadingSecondaryTv, loading.hasSecondaryMessage())) {
				mLoadingSecondaryTv.setText(loading.getSecondaryMessage());
			}
			setViewActive(mLoadingAbortBtn, loading.showAbort());
			// The flag is inverted. With `getLoadingConfig`, `hideProgress` is set, so the bar is
			// hidden while the abort button shows.
			setViewActive(mLoadingPb, !loading.hideProgress());
		}
	}

	private boolean setViewActive(View v, boolean active) {
		// GONE rather than INVISIBLE, so hidden views take up no layout space.
		v.setVisibility(active ? View.VISIBLE : View.GONE);
		return active;
	}
}
