/*
 * Drives a screen that records one punch on a time card. If the card it is given already has a
 * punch-in, the Done button stores a punch-out; otherwise it stores a punch-in. On resume, unless
 * a fix is already held, it checks the location permission (Android M and later), connects a
 * Google API client, asks the fused provider for one high-accuracy fix and starts a 20-second
 * timeout. The fix is shown as a static map image and a reverse-geocoded address and is reported
 * to the parent's ILocationListener. A timer aligned to the minute keeps the time on the Done
 * button current, and in punch-out mode the punch-in's coordinates are geocoded as well. Pressing
 * Done builds a TimeCardAction from the current time, the fix and the note, and hands the card to
 * the parent's ITimeCardChangeListener; onPause stops location work and cancels the subscriptions.
 */
package co.dorsania.patientio.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.SwipeRefreshLayoutViewBrander;
import co.dorsania.patientio.branding.ui.BrandingButton;
import co.dorsania.patientio.interfaces.INoteEditListener;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.TimeCard;
import co.dorsania.patientio.sdk.model.TimeCardAction;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.GeoUtils;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.SwipeRefreshLayoutScrollableWatcher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Fragment containing UI components needed to support both TimeIn and TimeOut actions
 * -- the UI is identical; only time card action properties are updated accordingly.
 */

public class TimeInOutFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, INoteEditListener {


    /**
     * Bundle key for the note. onSaveInstanceState writes it only when the note is non-empty, so
     * onCreate checks containsKey before reading it.
     */
    private static final String STATE_NOTE = "STATE_NOTE";
    private static final String FTAG_NOTES = "FTAG_NOTES";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 0;
    /**
     * How long initLocation waits for a fix. When it runs out, stopLocation runs, and the error
     * text is shown if there is still no location.
     */
    private static final int LOCATION_TIMEOUT_SECONDS = 20;
    @Bind(R.id.header_map_imageview)
    ImageView mMapImageView;
    @Bind(R.id.btn1)
    BrandingButton mDoneBtn;
    @Bind(R.id.btn2)
    BrandingButton mNoteBtn;
    @Bind(R.id.button_bar)
    ViewGroup mButtonBar;
    @Bind(R.id.swipe_to_refresh)
    SwipeRefreshLayoutScrollableWatcher mSwipeToRefresh;
    @Bind(R.id.timein_info_container)
    ViewGroup mTimeInContainerVg;
    @Bind(R.id.timein_header_tv)
    TextView mTimeInHeaderTv;
    @Bind(R.id.timein_time_tv)
    TextView mTimeInTimeTv;
    @Bind(R.id.timein_location_tv)
    TextView mTimeInLocationTv;
    @Bind(R.id.timecard_info_divider)
    View mTimeInDivider;
    @Bind(R.id.current_location_container)
    ViewGroup mCurrentLocationContainerVg;
    @Bind(R.id.current_location_header_tv)
    TextView mCurrentLocationHeaderTv;
    @Bind(R.id.current_location_tv)
    TextView mCurrentLocationTv;
    @Bind(R.id.current_location_loading_tv)
    TextView mCurrentLocationLoadingTv;
    private TimeCard mTimeCard; // This fragment may be for either a TimeIn or TimeOut user action
    private Subscription mPatientSubscription;
    private ITimeCardChangeListener mTimeCardChangeListener;
    /**
     * Minute ticker from subscribeToDataStreams that refreshes the Done button label; it is
     * cancelled in onPause and restarted on each resume.
     */
    private Subscription mTimeSubscription;
    private String mNote;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last fix from the fused provider, or restored from saved state. It is null while a lookup is
     * pending, and the timeout and connection-failure handlers test that before showing an error.
     */
    private Location mLocation;
    /**
     * Timer started by initLocation. It is cancelled by stopLocation, resetAtCurrentLocation and
     * the next initLocation, so only the latest one can fire.
     */
    private Subscription mLocationTimeOutSub;
    /**
     * Reverse geocoding of the current fix; rebindLocation cancels the previous one before
     * starting another.
     */
    private Subscription mCurrentLocationGeoCodingSub;
    /**
     * Reverse geocoding of the punch-in coordinates, used only in punch-out mode.
     */
    private Subscription mTimeInGeoCodingSub;
    private ILocationListener mAddressListener;

    private Boolean mLocationGranted; // null: not asked, false: denied, true: granted
    /**
     * Set once in onCreate from whether the card had a punch-in, and read through isPunchOutMode.
     */
    private boolean mPunchOutMode;

    /**
     * Stores the patient ID and the card in the arguments. onCreate and subscribeToDataStreams
     * call get() on what they read back, so both values must be supplied.
     */
    public static TimeInOutFragment newInstance(String patientId, TimeCard timeCard) {
        TimeInOutFragment frag = new TimeInOutFragment();
        Bundle args = new Bundle();
        ArgUtils.addPatientId(args, patientId);
        ArgUtils.addTimeCard(args, timeCard);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both listeners are resolved once here with the flag set to true. The rest of the
        // fragment calls them without null checks.
        mTimeCardChangeListener = ListenerUtils.findParentListener(ITimeCardChangeListener.class, this, true);
        mAddressListener = ListenerUtils.findParentListener(ILocationListener.class, this, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Location Services is added only if it is available on the device, and connection results
        // come back to this fragment's onConnected and onConnectionFailed. The client is built
        // here but not connected; initLocation does that.
        mGoogleApiClient =
                new GoogleApiClient.Builder(getActivity())
                        .addApiIfAvailable(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();

        // Lets onCreateOptionsMenu add the current-location item.
        setHasOptionsMenu(true);

        // Saved state is used only when it holds a card, and only then is a saved location
        // restored. This way a recreated screen keeps the card as last modified here instead of
        // the original argument.
        if (savedInstanceState != null && ArgUtils.getTimeCard(savedInstanceState).isPresent()) {
            mTimeCard = ArgUtils.getTimeCard(savedInstanceState).get();
            mLocation = ArgUtils.getLocation(savedInstanceState).orNull();
            mLocationGranted = ArgUtils.getLocationGranted(savedInstanceState).orNull();
        } else {
            mTimeCard = ArgUtils.getTimeCard(getArguments()).get();
            mLocationGranted = ArgUtils.getLocationGranted(savedInstanceState).orNull();
        }

        // Computed once per onCreate from the card as it stands at that moment. A later punch set
        // by the Done button does not change it in this instance.
        mPunchOutMode = mTimeCard.getPunchIn().isPresent();

        // The note survives recreation only through STATE_NOTE, which is absent when the note was
        // empty.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_NOTE)) {
            mNote = savedInstanceState.getString(STATE_NOTE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the bind call then fills every @Bind field,
        // and those fields are null until it runs.
        View root = inflater.inflate(R.layout.fragment_time_in, container, false);
        ButterKnife.bind(this, root);


        ViewCompat.setElevation(mCurrentLocationContainerVg, getResources().getDimensionPixelSize(R.dimen.card_elevation));
        ViewCompat.setElevation(mTimeInContainerVg, getResources().getDimensionPixelSize(R.dimen.card_elevation));

        SwipeRefreshLayoutViewBrander swipeBrander = new SwipeRefreshLayoutViewBrander("PATIENT");
        swipeBrander.brandView(mSwipeToRefresh);

        // In punch-out mode the punch-in card is shown with its time in the locale's short time
        // style, or a blank placeholder when there is no time. Its location line stays hidden
        // until subscribeToDataStreams resolves the address.
        if (isPunchOutMode()) {
            TimeCardAction punchIn = mTimeCard.getPunchIn().get();
            if (punchIn.getPunchTime() != null)
                mTimeInTimeTv.setText(DateTimeFormat.shortTime().print(punchIn.getPunchTime()));
            else
                mTimeInTimeTv.setText(R.string.S_Time_Blank);
            mTimeInDivider.setVisibility(View.VISIBLE);
            mTimeInContainerVg.setVisibility(View.VISIBLE);
            mTimeInLocationTv.setVisibility(View.GONE);
        }


        mButtonBar.setVisibility(View.VISIBLE);

        // The button is disabled at once, so repeated taps cannot build a second action. In this
        // class, toggleDoneButton is the only other place that changes its enabled state.
        mDoneBtn.setOnClickListener(v -> {
            mDoneBtn.setEnabled(false);
            TimeCardAction action = new TimeCardAction();
            action.setPunchTime(LocalDateTime.now());
            // Coordinates and accuracy are attached only when a fix exists. Without one, the
            // action carries just the time and the note, which may be null.
            if (mLocation != null) {
                Pair<Double, Double> latLngPair = new Pair<>(mLocation.getLatitude(), mLocation.getLongitude());
                action.setLatLon(latLngPair);
                action.setLocationAccuracy(mLocation.getAccuracy());
            }
            action.setNote(mNote);

            // A card that had a punch-in when this screen was created gets this action as its
            // punch-out; otherwise it becomes the punch-in.
            if (isPunchOutMode()) {
                mTimeCard.setPunchOut(action);
            } else {
                mTimeCard.setPunchIn(action);
            }

            // The parent gets the same card object that this fragment keeps and saves in
            // onSaveInstanceState.
            mTimeCardChangeListener.onTimeCardChanged(mTimeCard);
        });

        mNoteBtn.setOnClickListener(v -> actionShowNotes());

        // Pull-to-refresh and the current-location menu item both start a new lookup through
        // resetAtCurrentLocation.
        mSwipeToRefresh.setOnRefreshListener(() -> resetAtCurrentLocation());

        updateDoneBtnText();
        updateNoteBtnText();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On M and later the permission flow runs until a grant result has been recorded: it
        // either asks, or goes straight to initLocation when the permission is already held. Below
        // M the flag stays null, so only the two later branches apply: fetch a fix if none is
        // held, otherwise redraw the held one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mLocationGranted == null) {
            checkLocationPermissions();
        } else if (mLocation == null) {
            initLocation();
        } else {
            rebindLocation(mLocation);
        }

        updateDoneBtnText();
        // Restarted on every resume because onPause cancels these subscriptions.
        subscribeToDataStreams();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopLocation cancels the timeout and disconnects the client. The list then cancels the
        // patient, ticker and both geocoding streams, so no callback updates views while paused.
        stopLocation();
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mPatientSubscription, mTimeSubscription, mCurrentLocationGeoCodingSub, mTimeInGeoCodingSub, mLocationTimeOutSub));
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only non-null values are written, which matches the isPresent and orNull reads in
        // onCreate; an empty note is not saved.
        if (mLocation != null)
            ArgUtils.addLocation(outState, mLocation);
        if (mTimeCard != null)
            ArgUtils.addTimeCard(outState, mTimeCard);
        if (mLocationGranted != null)
            ArgUtils.addLocationGranted(outState, mLocationGranted);
        if (!TextUtils.isEmpty(mNote))
            outState.putString(STATE_NOTE, mNote);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_time_in, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The current-location item discards the held fix and starts a new lookup; any other
            // item goes to the superclass.
            case R.id.menu_currentlocation:
                resetAtCurrentLocation();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The title reads "edit" or "add" depending on whether a note exists, and a null note is
     * passed to the dialog as an empty string.
     */
    private void actionShowNotes() {
        // Show Note pop over
        NoteDialogFragment dialog = NoteDialogFragment.newInstance(
                TextUtils.isEmpty(mNote) ? getString(R.string.S_Add_Note) : getString(R.string.S_Edit_Note),
                mNote == null ? "" : mNote,
                getString(R.string.S_Time_Card_Note_Placeholder));
        dialog.show(getChildFragmentManager(), FTAG_NOTES);
    }

    @Override
    public void onNoteChanged(String text) {
        // The note is held only in memory; the Done button copies it into the action and
        // onSaveInstanceState saves it.
        mNote = text;
        updateNoteBtnText();
    }

    /**
     * Keeps the button label in step with whether a note exists; it is called after inflation and
     * after each note change.
     */
    private void updateNoteBtnText() {
        if (TextUtils.isEmpty(mNote)) {
            mNoteBtn.setText(R.string.S_Add_Note);
        } else {
            mNoteBtn.setText(R.string.S_Edit_Note);
        }
    }


    /**
     * Subscribe to interesting data streams
     */
    private void subscribeToDataStreams() {

        // Get the number of seconds remaining to the end of the current minute
        long secondsTillTopOfMinute = (60 - LocalDateTime.now().getSecondOfMinute());

        // In punch out mode, show the address where the user punched in
        if (isPunchOutMode() && mTimeCard.getPunchIn().isPresent()
                && mTimeCard.getPunchIn().get().getLatLon() != null
                && mTimeCard.getPunchIn().get().getLatLon().first != null
                && mTimeCard.getPunchIn().get().getLatLon().second != null) {

            // Get the lat/lng location where the user previously punched in
            Pair<Double, Double> latLngPair = mTimeCard.getPunchIn().get().getLatLon();
            // The conditions above make sure both coordinates are non-null before they are unboxed
            // into the LatLng.
            LatLng latLng = new LatLng(latLngPair.first, latLngPair.second);

            // Reverse lookup of the punch in location
            mTimeInGeoCodingSub = GeoUtils.getAddressObservable(getActivity(), latLng)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            address -> {
                                // Fill in the previous location of the user
                                if (isResumed()) {
                                    // The view is updated only while resumed, so an address that
                                    // arrives after onPause leaves the screen unchanged.
                                    mTimeInLocationTv.setText(GeoUtils.addressToMultiLineString(address));
                                    mTimeInLocationTv.setVisibility(View.VISIBLE);
                                }
                            },
                            throwable -> Timber.e(throwable, "Failure to get address"));

        }


        // Update time display
        mTimeSubscription = Observable.timer(secondsTillTopOfMinute, TimeUnit.SECONDS)
                .flatMap(tick -> Observable.interval(1, TimeUnit.MINUTES).startWith(0L))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        next -> {
                            // The first tick waits until the next whole minute. For example, at
                            // second 42 the delay is 60 - 42 = 18 s; startWith(0) then emits at
                            // once and interval emits every minute after that. At second 0 the
                            // delay is a full 60 s, but onResume has already set the label.
                            if (isResumed())
                                updateDoneBtnText();
                        },
                        throwable -> Timber.e(throwable, "Fail")
                );

        // Subscribe to data events for the Patient being shown
        String patientId = ArgUtils.getPatientId(getArguments()).get();
        // Held so onPause can cancel it; values are delivered on the main thread and errors are
        // logged.
        mPatientSubscription =
                Core.data().getUser(patientId)
                        .valueStream()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                patientOpt -> {

                                },
                                throwable -> {
                                    Timber.e(throwable, "Fail");
                                }
                        );

    }

    /**
     * Cancels only a subscription that exists and is still active. It is used before a field is
     * replaced, so an older geocode or timeout cannot fire after a new one starts.
     */
    private void unsub(Subscription s) {
        if (s != null && !s.isUnsubscribed()) {
            s.unsubscribe();
        }
    }

    private void updateDoneBtnText() {
        String cardPunchType = getResources().getString((isPunchOutMode() ? R.string.S_Time_Out : R.string.S_Time_In));
        // The text is the punch label, two spaces, then the current time in short style. With a
        // 7-character label both spans cover indexes 0 to 7, so only the label is bold and 1.3
        // times larger and the time keeps normal style.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(cardPunchType + "  " + DateTimeFormat.shortTime().print(LocalDateTime.now()));
        // Bold and enlarge the punch type label
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        stringBuilder.setSpan(bold, 0, cardPunchType.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        RelativeSizeSpan bigger = new RelativeSizeSpan(1.3f);
        stringBuilder.setSpan(bigger, 0, cardPunchType.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mDoneBtn.setText(stringBuilder);
    }

    /**
     * Flips the current state rather than setting one. After a Done tap has disabled the button,
     * one call enables it again.
     */
    public void toggleDoneButton() {
        mDoneBtn.setEnabled(!mDoneBtn.isEnabled());
    }

    /**
     * The mode is taken from the card when the fragment is created: a present punch-in means this
     * screen records the punch-out.
     */
    private boolean isPunchOutMode() {
        return mPunchOutMode;
    }


    // Interfaces

    public interface ILocationListener {
        void onLocation(LatLng latLng, Address address);
    }

    public interface ITimeCardChangeListener {
        void onTimeCardChanged(TimeCard timeCard);
    }


    /**
     * The request asks for a single update, so the first non-null location ends the lookup.
     * stopLocation cancels the timeout and disconnects before the fix is shown.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Timber.d("onLocationResult");
            if (locationResult.getLastLocation() != null) {
                Timber.d("onLocationResult - getLastLocation != null");
                stopLocation();
                rebindLocation(locationResult.getLastLocation());
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            Timber.d("onLocationAvailability - isLocationAvailable:" + locationAvailability.isLocationAvailable());
            // A report that location is unavailable, received while resumed, ends the lookup at
            // once with a no-data message instead of waiting for the timeout.
            if (!locationAvailability.isLocationAvailable() && isResumed()) {
                stopLocation();

                mCurrentLocationTv.setText(getString(R.string.S_No_location_data_available));
                mCurrentLocationTv.setVisibility(View.VISIBLE);
                mCurrentLocationLoadingTv.setVisibility(View.GONE);
                mSwipeToRefresh.setRefreshing(false);
            }
        }
    };

    /**
     * Show the map and address for the given current location
     */
    private void rebindLocation(Location location) {

        // Stored even when not resumed, so the rebindLocation branch in onResume can show it
        // later.
        mLocation = location;

        if (isResumed()) {
            if (mLocation != null) {

                LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());

                // Load map
                if (mMapImageView != null && getActivity() != null) {
                    // The static map is requested at the full display width and the header height,
                    // then loaded by Picasso without a placeholder.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    display.getMetrics(displaymetrics);
                    int width = displaymetrics.widthPixels;
                    int height = getResources().getDimensionPixelSize(R.dimen.standard_paralax_header_height);
                    String url = GeoUtils.generateMapUrl(latlng, width, height);
                    Timber.d("Maps Url:" + url);
                    Picasso.with(getActivity())
                            .load(url)
                            .noPlaceholder()
                            .into(mMapImageView);
                }

                // Any earlier lookup is cancelled first. The listener gets the coordinates right
                // away with a null address, then again with the address when geocoding succeeds;
                // that second call does not depend on isResumed.
                unsub(mCurrentLocationGeoCodingSub);
                mAddressListener.onLocation(latlng, null);

                // Reverse lookup
                mCurrentLocationGeoCodingSub =
                        GeoUtils.getAddressObservable(getActivity(), latlng)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        address -> {
                                            // Report and show the resolved address
                                            mAddressListener.onLocation(latlng, address);
                                            if (isResumed()) {
                                                mCurrentLocationTv.setText(GeoUtils.addressToMultiLineString(address));
                                                mCurrentLocationTv.setVisibility(View.VISIBLE);
                                                mCurrentLocationLoadingTv.setVisibility(View.GONE);
                                            }
                                        },
                                        throwable -> {
                                            // A failed lookup still leaves the map and the stored
                                            // fix in place; only the address line shows the error
                                            // text.
                                            Timber.e(throwable, "Failure to reverse geocode");
                                            if (isResumed()) {
                                                mCurrentLocationTv.setText(getString(R.string.S_Location_Error));
                                                mCurrentLocationTv.setVisibility(View.VISIBLE);
                                                mCurrentLocationLoadingTv.setVisibility(View.GONE);
                                            }
                                        });
            } else {
                // Reached when rebindLocation is called with a null location; the error text
                // replaces the loading text.
                Timber.e("mLocation is null");
                mCurrentLocationTv.setText(getString(R.string.S_Location_Error));
                mCurrentLocationTv.setVisibility(View.VISIBLE);
                mCurrentLocationLoadingTv.setVisibility(View.GONE);
            }

            // Stops the refresh spinner as soon as the fix is handled, whether or not the address
            // has resolved yet.
            mSwipeToRefresh.setRefreshing(false);
        }
    }

    /**
     * Clears the held fix and the map before initLocation. The timeout and connection-failure
     * handlers then see a null location and can show an error if no new fix arrives.
     */
    final void resetAtCurrentLocation() {
        // Look for new location
        unsub(mLocationTimeOutSub);
        mLocation = null;

        mMapImageView.setImageDrawable(null);
        mCurrentLocationLoadingTv.setVisibility(View.VISIBLE);
        mCurrentLocationTv.setVisibility(View.GONE);

        initLocation();
    }

    /**
     * Asks for one high-accuracy update, which matches the callback stopping after its first
     * result.
     */
    private LocationRequest generateLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setNumUpdates(1);
        return mLocationRequest;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkLocationPermissions() {
        // Called only on M and later, guarded in onResume. If the permission is missing it is
        // requested and location is not started here; otherwise initLocation runs at once.
        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_LOCATION);
        } else {
            initLocation();
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void initLocation() {

        // Cancels any earlier timeout before the permission is checked again, because the
        // permission may have changed since the last run.
        unsub(mLocationTimeOutSub);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // User did not allow request. Alert
            Timber.d("Location not enabled.");

            // Without the permission the client is left alone; the disabled message replaces the
            // loading text and the spinner stops.
            mCurrentLocationTv.setText(getString(R.string.S_Location_Disabled));
            mCurrentLocationTv.setVisibility(View.VISIBLE);
            mCurrentLocationLoadingTv.setVisibility(View.GONE);
            mSwipeToRefresh.setRefreshing(false);

        } else {

            // Removes any outstanding request. A client that is connected or connecting is then
            // reconnected, so onConnected fires again and makes a new request.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, mLocationCallback);
            }

            // Wake up and connect
            if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.reconnect();
            } else {
                mGoogleApiClient.connect();
            }


            // Set up a timer that will cancel all location services and ensure they are stopped after a certain amount of time.
            mLocationTimeOutSub = Observable.timer(LOCATION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            tick -> {
                                // Fires once after LOCATION_TIMEOUT_SECONDS. stopLocation always
                                // runs, but the error text appears only when the screen is resumed
                                // and no fix has arrived.
                                Timber.d("Location timed out.");
                                stopLocation();

                                if (isResumed() && mLocation == null) {
                                    mCurrentLocationTv.setText(getString(R.string.S_Location_Error));
                                    mCurrentLocationTv.setVisibility(View.VISIBLE);
                                    mCurrentLocationLoadingTv.setVisibility(View.GONE);
                                    mSwipeToRefresh.setRefreshing(false);
                                }
                            },
                            throwable -> Timber.e(throwable, "Location timeout fail")
                    );
        }

    }

    private void stopLocation() {
        unsub(mLocationTimeOutSub);
        // Updates are removed before disconnecting because removeLocationUpdates needs a connected
        // client; both steps are skipped if the client is not connected.
        if (mGoogleApiClient.isConnected()) {
            // Stop listening for changes
            LocationServices.FusedLocationApi
                    .removeLocationUpdates(mGoogleApiClient, mLocationCallback);
        }
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Timber.d("onConnected");
        // We've connected, now request updates
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Start listening for changes
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, generateLocationRequest(), mLocationCallback, Looper.getMainLooper());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; the pending timeout still ends the lookup if no fix follows.
        Timber.d("onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Timber.e("onConnectionFailed");

        // The error is shown only while resumed and before any fix, so a failure after a fix has
        // been shown leaves the screen unchanged.
        if (isResumed() && mLocation == null) {
            mCurrentLocationTv.setText(getString(R.string.S_Location_Error));
            mCurrentLocationTv.setVisibility(View.VISIBLE);
            mCurrentLocationLoadingTv.setVisibility(View.GONE);
            mSwipeToRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stores true only for this request code with a non-empty result whose first entry is
        // granted. Any other case stores false, including a cancelled prompt with empty results.
        // Nothing starts here: the next onResume sees a non-null flag and goes to initLocation,
        // which checks the permission again.
        mLocationGranted = (requestCode == PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }


}
