/*
 * Abstract fragment that shows a RecyclerView in one of four display states: data, error, empty or
 * loading. The showData, showError, showEmpty, showLoading and actionRefresh methods set a few
 * flags and strings, then call updateViewVisibilities, which is the only place that turns those
 * flags into container visibility and refresh spinners. Subclasses supply the adapter, a
 * pull-to-refresh permission and the refresh action, and can change the layout, the layout manager
 * and the empty view. While data without an error is shown, an Rx pipeline fed by the scroll
 * listener decides whether the chrome should be shown. The state flags and a scroll position are
 * saved in the instance-state Bundle and restored before the view is inflated.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.SwipeRefreshLayoutViewBrander;
import co.dorsania.patientio.branding.ui.BrandingButton;
import co.dorsania.patientio.interfaces.IPullToRefreshEnabler;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.widget.CircleImageViewLoader;
import co.dorsania.patientio.widget.ShadowView;
import co.dorsania.patientio.widget.SwipeRefreshLayoutScrollableWatcher;

import com.getbase.floatingactionbutton.FloatingActionButton;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

/**
 * Fragment which handles a list states layout. This layout has four states: Loading, Error, Empty
 * and Data.
 */
public abstract class RecyclerViewStatesFragment extends Fragment {

    /**
     * Bundle keys written by onSaveInstanceState and read back by loadDataFromSavedInstanceState.
     * Both methods must use the same key for each value.
     */
    private static final String STATE_ERROR_HEADING = "STATE_ERROR_HEADING";
    private static final String STATE_ERROR_SUB_HEADING = "STATE_ERROR_SUB_HEADING";
    private static final String STATE_HAS_DATA = "STATE_HAS_DATA";
    private static final String STATE_IS_LOADING = "STATE_IS_LOADING";
    private static final String STATE_IS_EMPTY = "STATE_IS_EMPTY";
    private static final String STATE_LOADING_TEXT = "STATE_LOADING_TEXT";
    private static final String STATE_RECYCLER_POS = "STATE_RECYCLER_POS";

    /**
     * Looked up among parent listeners in onAttach. When it is null, pull-to-refresh depends only
     * on allowPullToRefresh and mPullToRefreshAllowed keeps its default of true.
     */
    private IPullToRefreshEnabler mPullToRefreshEnabler;
    private Subscription mPullToRefreshSubscription;

    @Bind(R.id.no_data_container)
    ViewGroup mNoDataContainer;
    @Bind(R.id.data_container)
    protected ViewGroup mDataContainer;
    @Bind(R.id.no_data_loading_container)
    ViewGroup mNoDataLoadingContainer;
    @Bind(R.id.no_data_error_container)
    ViewGroup mNoDataErrorContainer;
    @Bind(R.id.no_data_empty_container)
    ViewGroup mNoDataEmptyContainer;
    @Bind(R.id.data_error_container)
    ViewGroup mDataErrorContainer;

    @Bind(R.id.data_swipe_to_refresh_container)
    SwipeRefreshLayoutScrollableWatcher mDataSwipeToRefreshContainer;
    @Bind(R.id.empty_swipe_to_refresh_container)
    SwipeRefreshLayoutScrollableWatcher mEmptySwipeToRefreshContainer;
    @Bind(R.id.data_recyclerview)
    RecyclerView mRecyclerView;
    @Bind(R.id.no_data_loading_heading)
    TextView mNoDataLoadingHeading;
    @Bind(R.id.no_data_error_image)
    CircleImageViewLoader mNoDataErrorImage;
    @Bind(R.id.no_data_error_heading)
    TextView mNoDataErrorHeading;
    @Bind(R.id.no_data_error_subtitle)
    TextView mNoDataErrorSubtitle;
    @Bind(R.id.data_error_tv)
    TextView mDataErrorMessage;
    @Bind(R.id.data_error_reload_btn)
    ImageView mDataErrorRetryBtn;

    @Bind(R.id.top_shadow)
    ShadowView mTopShadow;

    @Bind(R.id.fab)
    FloatingActionButton mFab;
    @Bind(R.id.btn2)
    BrandingButton mSecondaryButton;
    @Bind(R.id.btn1)
    BrandingButton mPrimaryButton;
    @Bind(R.id.button_bar)
    ViewGroup mButtonBar;

    /**
     * Created lazily by getEmptyViewManager, so a subclass override of createEmptyViewManager runs
     * only once per fragment instance.
     */
    private EmptyViewManager mEmptyViewManager;

    /**
     * The subscription and both subjects exist only while watchScroll(true) is active. While the
     * subjects are null, the scroll listener pushes nothing into the pipeline.
     */
    private Subscription mScrollSubscription;
    private BehaviorSubject<Integer> mFirstVisibleItemSubject;
    private BehaviorSubject<Integer> mDySubject;
    private String mErrorHeading;
    private String mErrorSubHeading;
    /**
     * mHasData picks the data layout or the no-data layout. No error flag exists: the error state
     * is derived from whether either error string is non-empty.
     */
    private boolean mHasData;
    private boolean mIsLoading;
    private boolean mIsEmpty;
    private String mLoadingText;
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> mAdapter;
    /**
     * A value of -1 means no scroll position is waiting to be restored. It is set in onPause or
     * from saved state, and reset to -1 once updateViewVisibilities has scrolled to it.
     */
    private int mLastScrollIndex = -1;
    private boolean mPullToRefreshAllowed = true;

    /**
     * Null until onCreateView runs; updateViewVisibilities uses it as its guard so it does nothing
     * before the views exist.
     */
    View mRootC;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPullToRefreshEnabler = ListenerUtils.findParentListener(IPullToRefreshEnabler.class, this, false);
        if (mPullToRefreshEnabler != null) {
            // distinctUntilChanged drops repeated values, so the swipe containers update only on a
            // real change. Observing on the main thread is required because updatePullToRefresh
            // touches views.
            mPullToRefreshSubscription = mPullToRefreshEnabler.onRequestPullToRefreshEnabled()
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                                mPullToRefreshAllowed = aBoolean;
                                updatePullToRefresh();
                            },
                            throwable -> Timber.e(throwable, "Exception in pull to refresh enabler"));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ends the subscription to the parent's stream after detach, so its callbacks no longer
        // reach this fragment's fields.
        if (mPullToRefreshSubscription != null && !mPullToRefreshSubscription.isUnsubscribed()) {
            mPullToRefreshSubscription.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Flags are restored before inflation, so they are already set when onResume calls
        // updateViewVisibilities.
        loadDataFromSavedInstanceState(savedInstance);

        mRootC = inflater.inflate(getLayoutResId(), container, false);
        ButterKnife.bind(this, mRootC);

        // With attachToRoot true, inflate returns mNoDataEmptyContainer itself rather than the
        // inflated child. bindEmptyView therefore searches the whole container for its views.
        View emptyView = inflater.inflate(getEmptyViewManager().getLayoutResId(), mNoDataEmptyContainer, true);
        getEmptyViewManager().bindEmptyView(emptyView);

        // Scroll saving in onPause and the first-visible tracking in the scroll listener only work
        // when this returns a LinearLayoutManager; other managers silently skip both.
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setOnScrollListener(mOnScrollListener);
        // createAdapter runs again on every onCreateView, and getAdapter returns the latest
        // instance.
        mAdapter = createAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mNoDataErrorImage.setCircleBgColor(0xFFFF0000);
        mNoDataErrorImage.setOnClickListener(view -> actionRefresh());

        // The error image, both swipe containers and the retry button all route to actionRefresh,
        // so every refresh path sets the same loading state first.
        mDataSwipeToRefreshContainer.setOnRefreshListener(this::actionRefresh);
        mEmptySwipeToRefreshContainer.setOnRefreshListener(this::actionRefresh);

        SwipeRefreshLayoutViewBrander viewBrander = new SwipeRefreshLayoutViewBrander("PATIENT");
        viewBrander.brandView(mDataSwipeToRefreshContainer);
        viewBrander.brandView(mEmptySwipeToRefreshContainer);

        if (shouldShowTopShadow()) {
            mTopShadow.setVisibility(View.VISIBLE);
        }

        mDataErrorRetryBtn.setOnClickListener(view -> actionRefresh());

        return mRootC;
    }

    /**
     * LinearLayoutManager defaults to a vertical list. Subclasses override this for other
     * arrangements.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the current flags to the views first, then registers the observer so later
        // notifyDataSetChanged calls reach onDataSetChanged.
        updateViewVisibilities();
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the observer is registered at most once at
        // a time.
        mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);

        // Scroll capture is skipped when the activity is finishing.
        // findFirstCompletelyVisibleItemPosition returns -1 when no item is completely visible,
        // which leaves nothing to restore.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null
                    && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                mLastScrollIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            }
        }
        // Besides dropping the scroll pipeline, this also forces onShouldShowChromeChanged(true).
        watchScroll(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_ERROR_HEADING, mErrorHeading);
        outState.putString(STATE_ERROR_SUB_HEADING, mErrorSubHeading);
        outState.putString(STATE_LOADING_TEXT, mLoadingText);
        outState.putBoolean(STATE_HAS_DATA, mHasData);
        outState.putBoolean(STATE_IS_LOADING, mIsLoading);
        outState.putBoolean(STATE_IS_EMPTY, mIsEmpty);
        // Saves whatever mLastScrollIndex holds at save time, which may still be -1 if onPause
        // captured no position.
        outState.putInt(STATE_RECYCLER_POS, mLastScrollIndex);
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }


    /**
     * Default empty view showing only a text from resources, with no image.
     */
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_Missing_Information));
    }

    protected EmptyViewManager getEmptyViewManager() {
        if (mEmptyViewManager == null) {
            mEmptyViewManager = createEmptyViewManager();
        }
        return mEmptyViewManager;
    }

    protected int getLayoutResId() {
        return R.layout.fragment_recyclerview_states;
    }


    /**
     * A null Bundle on first creation leaves the defaults: false flags, null texts and a scroll
     * index of -1.
     */
    private void loadDataFromSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mErrorHeading = savedInstanceState.getString(STATE_ERROR_HEADING);
            mErrorSubHeading = savedInstanceState.getString(STATE_ERROR_SUB_HEADING);
            mIsEmpty = savedInstanceState.getBoolean(STATE_IS_EMPTY);
            mLoadingText = savedInstanceState.getString(STATE_LOADING_TEXT);
            mHasData = savedInstanceState.getBoolean(STATE_HAS_DATA);
            mIsLoading = savedInstanceState.getBoolean(STATE_IS_LOADING);
            mLastScrollIndex = savedInstanceState.getInt(STATE_RECYCLER_POS, -1);
        }
    }

    protected void onDataSetChanged() {
        updateViewVisibilities();
    }

    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    protected abstract RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter();

    protected abstract boolean allowPullToRefresh();

    /**
     * The swipe gesture is allowed only when both sources agree. For example, a parent sending
     * true while allowPullToRefresh returns false leaves both containers disabled.
     */
    private void updatePullToRefresh() {
        boolean allowSwipe = mPullToRefreshAllowed && allowPullToRefresh();
        
        // These null checks matter because the parent subscription starts in onAttach and can emit
        // before onCreateView has bound the views.
        if (mDataSwipeToRefreshContainer != null) {
            mDataSwipeToRefreshContainer.setEnabled(allowSwipe);
        }
        if (mEmptySwipeToRefreshContainer != null) {
            mEmptySwipeToRefreshContainer.setEnabled(allowSwipe);
        }
    }

    /**
     * Precedence: mHasData wins over everything else. In the no-data branch, error beats empty,
     * empty beats loading, and when no flag is set all three no-data panels are hidden.
     */
    private void updateViewVisibilities() {
        if (mRootC != null) {
            updatePullToRefresh();
            
            // With data present, an error shows only as a banner over the list. For example,
            // showError after showData keeps the list visible and reveals mDataErrorContainer.
            if (isData()) {
                mDataContainer.setVisibility(View.VISIBLE);
                mNoDataContainer.setVisibility(View.GONE);

                if (isError()) {
                    // Shows the sub-heading when it is non-empty and falls back to the heading
                    // otherwise.
                    mDataErrorMessage.setText(
                            !TextUtils.isEmpty(mErrorSubHeading) ?
                            mErrorSubHeading : mErrorHeading);
                    mDataErrorContainer.setVisibility(View.VISIBLE);

                    //
                    // Keep the chrome shown while an error is displayed.
                    //
                    watchScroll(false);

                } else {
                    mDataErrorContainer.setVisibility(View.GONE);

                    // Leaving the error state restarts scroll watching. watchScroll(true) builds a
                    // new pipeline only when none is live, so repeated calls do not stack
                    // subscriptions.
                    watchScroll(true);

                }

                if (isLoading()) {
                    mDataSwipeToRefreshContainer.setRefreshing(true);
                } else {
                    mDataSwipeToRefreshContainer.setRefreshing(false);
                }


                // Restores the saved position only once the adapter can reach it. For example,
                // index 5 needs at least 6 items; with fewer, the index is kept and retried on the
                // next data change.
                if (mLastScrollIndex >= 0 && mAdapter != null && mRecyclerView != null) {
                    if (mAdapter.getItemCount() > mLastScrollIndex) {
                        mRecyclerView.scrollToPosition(mLastScrollIndex);
                        mLastScrollIndex = -1;
                    }
                }

            } else {
                mDataContainer.setVisibility(View.GONE);
                mNoDataContainer.setVisibility(View.VISIBLE);
                // In the no-data branch an error hides the empty and loading panels even if those
                // flags are also set.
                if (isError()) {

                    mNoDataErrorHeading.setText(mErrorHeading);
                    mNoDataErrorSubtitle.setText(mErrorSubHeading);

                    mEmptySwipeToRefreshContainer.setVisibility(View.GONE);
                    mNoDataLoadingContainer.setVisibility(View.GONE);
                    mNoDataErrorContainer.setVisibility(View.VISIBLE);

                } else if (isEmpty()) {
                    // While loading with an empty list, the spinner shows on the empty container
                    // instead of switching to the full-screen loading panel.
                    if (isLoading()) {
                        mEmptySwipeToRefreshContainer.setRefreshing(true);
                    } else {
                        mEmptySwipeToRefreshContainer.setRefreshing(false);
                    }

                    mEmptySwipeToRefreshContainer.setVisibility(View.VISIBLE);
                    mNoDataLoadingContainer.setVisibility(View.GONE);
                    mNoDataErrorContainer.setVisibility(View.GONE);

                } else if (isLoading()) {
                    mNoDataLoadingHeading.setText(mLoadingText);

                    mEmptySwipeToRefreshContainer.setVisibility(View.GONE);
                    mNoDataLoadingContainer.setVisibility(View.VISIBLE);
                    mNoDataErrorContainer.setVisibility(View.GONE);
                } else {
                    // Reached on a fresh fragment with every flag false: the no-data container is
                    // visible but all its panels are hidden.
                    mEmptySwipeToRefreshContainer.setVisibility(View.GONE);
                    mNoDataLoadingContainer.setVisibility(View.GONE);
                    mNoDataErrorContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Takes the fab color from the last seen branding, read through an unchecked cast to Branding.
     * A click starts the given intent from this fragment.
     */
    public void bindFab(String fabText, int resId, Intent intent) {
        mFab.setVisibility(View.VISIBLE);
        mFab.setColorNormal(((Branding) Core.settings().getLastSeenBranding().get()).getColor("SECONDARY"));

        mFab.setIcon(resId);
        mFab.setSize(FloatingActionButton.SIZE_NORMAL);
        mFab.setTitle(fabText);
        mFab.setOnClickListener(view -> {
            //Start the activity here
            startActivity(intent);
        });

    }

    /**
     * An error exists whenever either string is non-empty. clearTexts clears both strings, so any
     * show method other than showData(false) ends the error state.
     */
    boolean isError() {
        return !TextUtils.isEmpty(mErrorHeading) || !TextUtils.isEmpty(mErrorSubHeading);
    }

    private boolean isLoading() {
        return mIsLoading;
    }

    private boolean isEmpty() {
        return mIsEmpty;
    }

    boolean isData() {
        return mHasData;
    }

    /**
     * mHasData is left untouched, so an error raised after data arrived shows as a banner over the
     * list rather than a full-screen error.
     */
    protected void showError(String errorHeading, String errorSubText) {
        clearTexts();

        mErrorHeading = errorHeading;
        mErrorSubHeading = errorSubText;

        updateViewVisibilities();
    }

    /**
     * Also keeps mHasData, so loading over existing data only turns on the data container's
     * refresh spinner.
     */
    protected void showLoading(String loadingText) {
        clearTexts();

        mLoadingText = loadingText;
        mIsLoading = true;

        updateViewVisibilities();
    }

    /**
     * The only show method that clears mHasData, switching back to the no-data layout.
     */
    protected void showEmpty() {
        clearTexts();

        mIsEmpty = true;
        mHasData = false;

        updateViewVisibilities();
    }

    /**
     * With clearState false, any error, loading or empty state stays set. For example, the list
     * appears while the refresh spinner keeps running.
     */
    void showData(boolean clearState) {
        if (clearState) {
            clearTexts();
        }
        mHasData = true;

        updateViewVisibilities();
    }

    protected void showData() {
        showData(true);
    }


    /**
     * Resets everything except mHasData, which only showData sets and only showEmpty clears.
     */
    private void clearTexts() {
        mErrorHeading = null;
        mErrorSubHeading = null;

        mLoadingText = null;

        mIsEmpty = false;
        mIsLoading = false;
    }

    /**
     * The empty flag is carried across clearTexts, so a refresh from the empty list keeps that
     * list with a spinner rather than switching to the loading panel. The views are updated before
     * onActionRefresh runs the subclass's reload.
     */
    void actionRefresh() {
        boolean isEmpty = isEmpty();
        clearTexts();
        mIsLoading = true;
        mIsEmpty = isEmpty;


        updateViewVisibilities();

        onActionRefresh();
    }

    protected abstract void onActionRefresh();


    /**
     * Only onChanged is overridden, so only full notifyDataSetChanged calls update the views; the
     * item-range notifications keep AdapterDataObserver's default behavior.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            onDataSetChanged();
        }
    };

    protected boolean shouldShowTopShadow() {
        return false;
    }

    /**
     * Forwards scroll events to the chrome pipeline while the subjects exist, then to the
     * overridable hooks.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            RecyclerViewStatesFragment.this.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (mDySubject != null) {
                // Pushes the raw vertical delta; in the pipeline, negative means the list scrolled
                // up.
                mDySubject.onNext(dy);
            }

            if (mFirstVisibleItemSubject != null &&
                    mRecyclerView != null && mRecyclerView.getLayoutManager() != null &&
                    mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // findFirstVisibleItemPosition counts partly visible items, unlike the
                // completely-visible lookup used in onPause.
                mFirstVisibleItemSubject.onNext(layoutManager.findFirstVisibleItemPosition());
            }

            // Subclasses see the scroll only after the subjects have been updated.
            RecyclerViewStatesFragment.this.onScrolled(recyclerView, dx, dy);
        }
    };

    private void onScrollStateChanged(RecyclerView recyclerView, int newState){

    }

    /**
     * Empty by default; subclasses override it to react to each scroll step.
     */
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy){

    }

    /**
     * Override me if you want to react to the action bar changing visibility state.
     */
    void onShouldShowChromeChanged(boolean show) {
        // Does nothing unless shouldReactToShowChrome returns true, which it does not by default.
        if (shouldReactToShowChrome()) {
            Activity activity = getActivity();
            Resources resources = activity != null ? activity.getResources() : null;

            if (activity == null || resources == null) {
                return;
            }

            // The offset equals the action bar height while the chrome is shown, and 0 while it is
            // hidden.
            int errorContainerOffset = show && activity != null ?
                            activity.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) :
                            0;


            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mDataErrorContainer.getLayoutParams();
            // The error banner's top margin changes only while an error is shown.
            if (marginLayoutParams != null && isError()) {
                marginLayoutParams.topMargin = errorContainerOffset;
                mDataErrorContainer.setLayoutParams(marginLayoutParams);
            }

            // The refresh spinner starts at the offset and ends half of keyline_two below it. For
            // example, an offset of 56px with a keyline_two of 72px gives an end of 56 + 36 = 92.
            mDataSwipeToRefreshContainer.setProgressViewOffset(false, errorContainerOffset, (int) (errorContainerOffset + resources.getDimensionPixelSize(R.dimen.keyline_two) / 2F));
            mEmptySwipeToRefreshContainer.setProgressViewOffset(false, errorContainerOffset, (int) (errorContainerOffset + resources.getDimensionPixelSize(R.dimen.keyline_two) / 2F));
        }
    }

    /**
     * Default is false, which makes onShouldShowChromeChanged a no-op.
     */
    boolean shouldReactToShowChrome() {
        return false;
    }

    /**
     * Stopping nulls the subjects first so the scroll listener stops emitting, then unsubscribes
     * and forces the chrome shown. Starting happens only when no live subscription exists.
     */
    private void watchScroll(boolean watch) {
        if (!watch) {
            mFirstVisibleItemSubject = null;
            mDySubject = null;
            if (mScrollSubscription != null && !mScrollSubscription.isUnsubscribed()) {
                mScrollSubscription.unsubscribe();
            }

            onShouldShowChromeChanged(true);

        } else if (mScrollSubscription == null || mScrollSubscription.isUnsubscribed()) {
            mFirstVisibleItemSubject = BehaviorSubject.create(0);
            mDySubject = BehaviorSubject.create(0);

            // A dy of 0, including the BehaviorSubject's initial value, is filtered out; a
            // negative dy maps to true, meaning scrolling up.
            Observable<Boolean> scrollDirection = mDySubject
                    .filter(integer -> (integer != 0))
                    .flatMap(integer -> Observable.just(integer < 0));

            // True once the first visible item is past position 0, meaning the list is not at its
            // top.
            Observable<Boolean> firstItemDeltaExists = mFirstVisibleItemSubject.flatMap(integer -> Observable.just(integer > 0));

            // The chrome shows when scrolling up or at the top. For example, dy=+12 with the first
            // item at 3 gives false, while a later dy=-5 gives true. combineLatest waits for a
            // non-zero dy, so until then only startWith(true) is emitted.
            Observable<Boolean> shouldShowChrome = Observable.combineLatest(
                    scrollDirection.distinctUntilChanged(),
                    firstItemDeltaExists.distinctUntilChanged(),
                    (scrollingUp, appliedDelta) -> ((scrollingUp) || !appliedDelta))
                    .startWith(true);

            // Callbacks arrive on the main thread because onShouldShowChromeChanged changes layout
            // params.
            mScrollSubscription = shouldShowChrome.distinctUntilChanged()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onShouldShowChromeChanged,
                            throwable -> Timber.e(throwable, "Failure in mScrollSubscription"));
        }
    }

    /**
     * Contract: the layout from getLayoutResId is inflated into the fragment's empty container,
     * and bindEmptyView is then called once with that container.
     */
    public static abstract class EmptyViewManager {
        public abstract int getLayoutResId();

        public abstract void bindEmptyView(View emptyView);
    }

    /**
     * Keeps its settings in fields, so setters called before binding are applied later by
     * bindEmptyView. A value of -1 for color or size leaves the layout's own value, and an image
     * id of 0 leaves the image as the layout defines it.
     */
    public static class DefaultEmptyView extends EmptyViewManager {

        @Bind(R.id.no_data_loading_message)
        TextView mNoDataEmptyMessage;
        @Bind(R.id.no_data_loading_image_view)
        ImageView mNoDataImageView;

        private String mEmptyText;
        private int mEmptyTextColor = -1;
        private float mEmptyTextPixelSize = -1;
        private int mImageResourceId;

        public DefaultEmptyView(String emptyText) {
            mEmptyText = emptyText;
        }

        public DefaultEmptyView(String emptyText, int imageResourceId) {
            mEmptyText = emptyText;
            mImageResourceId = imageResourceId;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.recyclerview_states_empty_default;
        }

        @Override
        public void bindEmptyView(View emptyView) {
            // Binds the views first, then replays the stored values through the setters so they
            // reach the views.
            ButterKnife.bind(this, emptyView);

            setEmptyText(mEmptyText);
            setEmptyTextColor(mEmptyTextColor);
            setEmptyTextPixelSize(mEmptyTextPixelSize);
            setImageResourceId(mImageResourceId);
        }

        /**
         * Before binding, this only stores the text; after binding, it also updates the view right
         * away.
         */
        public void setEmptyText(String emptyText) {
            mEmptyText = emptyText;
            if (mNoDataEmptyMessage != null) {
                mNoDataEmptyMessage.setText(emptyText);
            }
        }

        public void setEmptyTextColor(int emptyTextColor) {
            mEmptyTextColor = emptyTextColor;
            if (mNoDataEmptyMessage != null && emptyTextColor != -1) {
                mNoDataEmptyMessage.setTextColor(emptyTextColor);
            }
        }

        public void setEmptyTextPixelSize(float emptyTextPixelSize) {
            mEmptyTextPixelSize = emptyTextPixelSize;
            if (mNoDataEmptyMessage != null && emptyTextPixelSize != -1) {
                mNoDataEmptyMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, emptyTextPixelSize);
            }
        }

        public void setImageResourceId(int imageResourceId) {
            // An id of 0 leaves the image view's visibility and image as they are; any other id
            // sets the image and makes the view visible.
            if (imageResourceId != 0) {
                mNoDataImageView.setImageResource(imageResourceId);
                mNoDataImageView.setVisibility(View.VISIBLE);
            }
            mImageResourceId = imageResourceId;
        }
    }
}
