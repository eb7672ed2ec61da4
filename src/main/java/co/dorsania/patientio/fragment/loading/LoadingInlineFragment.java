/*
 * Shows either a loading panel or an error panel inside a host screen, chosen by the type of
 * config passed to showLoading or showError. Each of those calls stores the config and its
 * listener and applies them through updateViewsForConfig if views exist. onResume applies the
 * stored config again, so a config set before the view was created still appears. Views are bound
 * in onCreateView and released in onDestroyView, text and buttons are branded from the pool named
 * in the arguments, and button clicks go to the listener that matches the current state.
 */
package co.dorsania.patientio.fragment.loading;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import timber.log.Timber;

public class LoadingInlineFragment extends Fragment {

    /**
     * Bundle key for the branding pool name, which onCreate reads.
     */
    protected static final String ARG_BRANDING_POOL = "ARG_BRANDING_POOL";

    /**
     * Sets the pool through arguments. A fragment created without arguments keeps the default
     * pool.
     */
    public static LoadingInlineFragment newInstance(String brandingPool) {
        final LoadingInlineFragment fragment = new LoadingInlineFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_BRANDING_POOL, brandingPool);
        fragment.setArguments(args);
        return fragment;
    }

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

    /**
     * Used when no pool argument is present. onCreate replaces it with the value stored by
     * newInstance.
     */
    private String mBrandingPool = "PATIENT";
    /**
     * The last config passed in. It outlives the view, so onResume can apply it again to a newly
     * created view.
     */
    private LoadingConfig mLoadingConfig;
    private ILoadingActionListener mLoadingActionListener;
    private ILoadingErrorActionListener mLoadingErrorActionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getArguments() != null) && getArguments().containsKey(ARG_BRANDING_POOL)) {
            try {
                mBrandingPool = getArguments().getString(ARG_BRANDING_POOL);
            } catch (Exception ex) {
                Timber.e(ex, LoadingInlineFragment.class.getSimpleName(), "Couldnt load branding argument");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_loading_inline, container, false);
        ButterKnife.bind(this, v);

        // The four text views get the pool's primary text color. The two error buttons instead get
        // a primary background with rounded corners and 0.6 alpha while touched.
        final TextViewBrander textBrander = new TextViewBrander(mBrandingPool);
        textBrander.setTextColor("PRIMARY");
        textBrander.brandView(mLoadingPrimaryTv);
        textBrander.brandView(mLoadingSecondaryTv);
        textBrander.brandView(mErrorPrimaryTv);
        textBrander.brandView(mErrorSecondaryTv);

        final TextViewBrander buttonBrander = new TextViewBrander(mBrandingPool);
        buttonBrander.setBackgroundColor("PRIMARY");
        buttonBrander.setBackgroundCornerRadius(getResources().getDimensionPixelSize(R.dimen.cornerRadius));
        buttonBrander.setBackgroundTouchAlpha(0.6f);
        buttonBrander.brandView(mErrorCancelBtn);
        buttonBrander.brandView(mErrorRetryBtn);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound field, which updateViewsForConfig detects through mRootC.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateViewsForConfig(mLoadingConfig);
    }

    /**
     * Does nothing when no loading listener is set, for example after showError. The listener's
     * boolean result is not used.
     */
    @OnClick(R.id.loading_abort_button)
    void onLoadingAbortClicked() {
        if (mLoadingActionListener != null) {
            mLoadingActionListener.onLoadingAbortClicked();
        }
    }

    @OnClick(R.id.error_cancel_button)
    void onErrorCancelClicked() {
        if (mLoadingErrorActionListener != null) {
            mLoadingErrorActionListener.onErrorCancelClicked();
        }
    }

    @OnClick(R.id.error_retry_button)
    void onErrorRetryClicked() {
        if (mLoadingErrorActionListener != null) {
            mLoadingErrorActionListener.onErrorRetryClicked();
        }
    }

    /**
     * Clearing the error listener keeps a click on a still-visible error button from reaching the
     * previous error listener.
     */
    protected void showLoading(LoadingConfigLoading loadingConfig, ILoadingActionListener actionListener) {
        mLoadingConfig = loadingConfig;
        mLoadingActionListener = actionListener;
        mLoadingErrorActionListener = null;

        updateViewsForConfig(mLoadingConfig);
    }

    protected void showError(LoadingConfigError loadingConfig, ILoadingErrorActionListener actionListener) {
        mLoadingConfig = loadingConfig;
        mLoadingActionListener = null;
        mLoadingErrorActionListener = actionListener;

        updateViewsForConfig(mLoadingConfig);
    }

    /**
     * Returns early when no config is set or the views are not bound. Checking mRootC is enough
     * because bind and unbind set all fields together. The other state's panel is hidden first,
     * and each text or image view is shown and filled only when its content is present. A config
     * that is neither an error nor a loading config changes nothing.
     */
    private void updateViewsForConfig(LoadingConfig config) {
        if ((config != null) && (mRootC != null)) {
            if (config instanceof LoadingConfigError) {
                final LoadingConfigError errorConfig = (LoadingConfigError) config;

                setViewActive(mLoadingC, false);
                setViewActive(mErrorC, true);

                if (setViewActive(mErrorPrimaryTv, errorConfig.hasPrimaryMessage())) {
                    mErrorPrimaryTv.setText(errorConfig.getPrimaryMessage());
                }
                if (setViewActive(mErrorSecondaryTv, errorConfig.hasSecondaryMessage())) {
                    mErrorSecondaryTv.setText(errorConfig.getSecondaryMessage());
                }
                if (setViewActive(mErrorIv, errorConfig.hasDrawable())) {
                    mErrorIv.setImageDrawable(errorConfig.getDrawable());
                }

                setViewActive(mErrorRetryBtn, errorConfig.showRetry());
                setViewActive(mErrorCancelBtn, errorConfig.showCancel());
            } else if (config instanceof LoadingConfigLoading) {
                final LoadingConfigLoading loadingConfig = (LoadingConfigLoading) config;

                setViewActive(mErrorC, false);
                setViewActive(mLoadingC, true);

                if (setViewActive(mLoadingPrimaryTv, loadingConfig.hasPrimaryMessage())) {
                    mLoadingPrimaryTv.setText(loadingConfig.getPrimaryMessage());
                }
                if (setViewActive(mLoadingSecondaryTv, loadingConfig.hasSecondaryMessage())) {
                    mLoadingSecondaryTv.setText(loadingConfig.getSecondaryMessage());
                }
                setViewActive(mLoadingAbortBtn, loadingConfig.showAbort());
                // The flag is inverted, so the bar is visible unless hideProgress was set.
                setViewActive(mLoadingPb, !loadingConfig.hideProgress());
            }
        }
    }

    /**
     * GONE makes a hidden view take no layout space. Returning active lets callers show a view and
     * fill it in one if. For example, with no secondary message the text view becomes GONE and its
     * old text is left untouched.
     */
    private boolean setViewActive(View view, boolean active) {
        view.setVisibility(active ? View.VISIBLE : View.GONE);
        return active;
    }

    /**
     * The boolean these listener methods return is not read by this fragment.
     */
    public interface ILoadingActionListener {
        boolean onLoadingAbortClicked();
    }

    public interface ILoadingErrorActionListener {

        void onErrorRetryClicked();

        boolean onErrorCancelClicked();

    }

}
