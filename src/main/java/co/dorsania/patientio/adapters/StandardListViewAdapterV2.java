/*
 * Adapts a list of row data objects to a RecyclerView, choosing a view type for each row from its
 * data class and flags, then inflating and binding the matching view holder. subscribeToData
 * combines the logged-in user, the selected patient and the first of the logged-in user's
 * sponsors, stores them and redraws. subscribeToUserBranding feeds branding values that are
 * applied to the unfiltered rows through the registered row branders. setRows keeps an unfiltered
 * list, and setFilterString derives the shown list from it. Row taps, spinner selections and
 * completed subscription updates are reported through the three listener interfaces.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.viewholders.DividerViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowChartViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowCheckedTextViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowEditTextViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowFooterViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowHeaderViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowOrganizationImageViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowProfileImageViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowSpinnerViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowTextOneLineViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowTextTwoLineWithIconViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowTextTwoLineWithProfileImageViewHolder;
import co.dorsania.patientio.branding.ui.BrandingCheckedTextView;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.util.DrawableUtils;
import co.dorsania.patientio.util.IntentUtils;
import co.dorsania.patientio.util.StringUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.util.TaskUiUtils;
import co.dorsania.patientio.widget.CircleImageViewLoader;
import co.dorsania.patientio.widget.ListViewChartData;
import co.dorsania.patientio.widget.ListViewFooterData;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewOrganizationImageData;
import co.dorsania.patientio.widget.ListViewProfileImageData;
import co.dorsania.patientio.widget.ListViewRowData;
import co.dorsania.patientio.widget.ListViewRowEditText;
import co.dorsania.patientio.widget.ListViewRowSpinner;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.rengwuxian.materialedittext.validation.RegexpValidator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.javatuples.Triplet;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Most view state comes from the bound row objects, but the profile header and chart rows also
 * read the users and sponsor held here, so those rows change whenever subscribeToData stores new
 * values and redraws.
 */
public class StandardListViewAdapterV2 extends BrandableAdapter {
    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder; each code pairs a layout
     * with a view holder class, and ROW_TYPE_UNKNOWN (-1) marks a position whose data matches no
     * branch.
     */
    private static final int ROW_TYPE_DIV = 0;
    private static final int ROW_TYPE_HEADER = 1;
    private static final int ROW_TYPE_FOOTER = 2;
    private static final int ROW_TYPE_EDIT_TEXT = 3;
    private static final int ROW_TYPE_SPINNER = 4;
    private static final int ROW_TYPE_CHART = 5;
    private static final int ROW_TYPE_SELECT = 6;
    private static final int ROW_TYPE_TWO_LINE_WITH_ICON = 7;
    private static final int ROW_TYPE_ONE_LINE = 8;
    private static final int ROW_TYPE_PROFILE_IMAGE = 9;
    private static final int ROW_TYPE_PROFILE_HEADER = 10;
    private static final int ROW_TYPE_ORGANIZATION_IMAGE = 11;
    private static final int ROW_TYPE_UNKNOWN = -1;

    /**
     * Both subscriptions are kept so unsubscribeFromData can end them; mUserSubscription is also
     * ended from inside its own handlers.
     */
    private Subscription mUserSubscription;
    private Subscription mBrandingSubscription;

    /**
     * Rows currently shown; after setFilterString this is a filtered subset of mOriginalRows,
     * otherwise the list given to setRows.
     */
    private List<ListViewItemData> mRows = new ArrayList<>();
    /**
     * Full row list from setRows, kept so a new filter always starts from every row and not from
     * the previous result.
     */
    private List<ListViewItemData> mOriginalRows = new ArrayList<>();
    /**
     * Stays null until subscribeToData's combined stream emits a loaded user; the profile header
     * shows a loading placeholder while it is null.
     */
    private User mLoggedInUser;
    private User mSelectedUser;
    /**
     * Latest branding from subscribeToBranding; setRows brands new rows with it, and while it is
     * null they are left unbranded until a value arrives.
     */
    private Branding mBranding;
    /**
     * First entry of the sponsor list loaded in subscribeToData; the profile header only loads the
     * user's photo once this is set.
     */
    private Sponsor mSponsor;
    private Context mContext;
    /**
     * Functions applied to every row by applyBranding, in the order they were added.
     */
    private List<RowBrander> mRowBranders = new ArrayList<>();
    private ISpinnerItemSelectedListener mSpinnerValueSelectedListener;
    private IRowSelectedListener mRowSelectedListener;
    private IOnSubscriptionsCompletedListener mOnSubscriptionsCompletedListener;
    /**
     * When true, the one-line and two-line rows get no click listener from this adapter.
     */
    private boolean mHasCustomListener = false;

    /**
     * Keeps the context for inflating action buttons, starting intents and loading images, and
     * registers the only row brander added here: it tints a ListViewRowData's image with the
     * branding's PRIMARY color and leaves other row types alone.
     */
    public StandardListViewAdapterV2(Context context) {
        super(context);
        mContext = context;
        addRowBrander((row, branding) -> {
            if (row instanceof ListViewRowData) {
                ((ListViewRowData)row).setImageTintColor(branding.getColor("PRIMARY"));
            }
        });
    }


    /**
     * Does nothing when no logged-in user id is stored, so neither user is loaded and the rows
     * stay bound without them.
     */
    public void subscribeToData() {
        if (!Core.settings().getLoggedInUserId().isPresent())
            return;

        final String loggedInUserId = Core.settings().getLoggedInUserId().get();

        // startWith(null) gives combineLatest a first value before the user has loaded, so the
        // other streams are not held back by this one.
        Observable<User> loggedInUserObservable =
                Core.data().getUser(loggedInUserId).valueStream()
                        .startWith(Observable.just(null));

        // switchMap follows the selected patient id: when the id changes, the previous patient's
        // user stream is dropped and the new patient's stream is used instead.
        Observable<User> selectedPatientObservable =
                Core.data().getSelectedPatientId().valueStream()
                        .switchMap(patientId -> Core.data().getUser((String) patientId).valueStream())
                        .startWith(Observable.just(null));

        // Reads the logged-in user once, then takes the first value of each of its sponsors and
        // gathers them into one list; with no sponsor ids the list is empty. Because this stream
        // has no startWith, combineLatest emits nothing until the list is ready.
        Observable<List<Sponsor>> sponsorObservable =
                Core.data().getUser(loggedInUserId).asObservable().take(1)
                        .switchMap((user) ->
                               Observable.from(((User) user).getSponsorIds())
                                    .flatMap(sponsorId -> Core.data().getSponsor((String) sponsorId).valueStream().take(1))
                                    .toList()
                        )
                        .take(1);

        // Each emission carries the logged-in user, the selected patient and the sponsor list;
        // either user may be null while its stream still holds the startWith value.
        mUserSubscription = Observable.combineLatest(loggedInUserObservable, selectedPatientObservable, sponsorObservable,
                (User loggedInUser, User selectedPatient, List<Sponsor> sponsors) -> new Triplet<>(loggedInUser, selectedPatient, sponsors))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((triplet) -> {
                    setLoggedInUser(triplet.getValue0());
                    setSelectedUser(triplet.getValue1());

                    // The sponsor is only replaced when the list has at least one entry, and then
                    // always with its first entry; an empty list leaves mSponsor as it was.
                    if (triplet.getValue2() != null && !triplet.getValue2().isEmpty()) {
                        setSponsor(triplet.getValue2().get(0));
                    }

                    // With rows present, mRows is swapped for a copy with the same rows and
                    // everything is redrawn, so rows bound before the users arrived are bound
                    // again with them; the copy no longer shares its list object with
                    // mOriginalRows.
                    if (mRows.size() > 0) {
                        mRows = new ArrayList<>(mRows);
                        notifyDataSetChanged();
                    }

                    // Called after every handled emission, including those where the users are
                    // still null.
                    if(mOnSubscriptionsCompletedListener != null) {
                        mOnSubscriptionsCompletedListener.onSubscriptionsCompleted();
                    }

                    // The handler unsubscribes after its first triple that holds the logged-in user,
                    // so later changes to either user are not picked up. Call subscribeToData again
                    // to refresh.
                    if (triplet.getValue0() != null) {
                        mUserSubscription.unsubscribe();
                    }
                }, throwable -> {
                    // On an error the failure is logged and the user subscription is ended; the
                    // fields keep their last stored values.
                    Timber.e(throwable, "Failure in mUserSubscription");
                    mUserSubscription.unsubscribe();
                });

    }

    /**
     * Ends both the user and branding subscriptions together; call this when the adapter's owner
     * stops showing it.
     */
    public void unsubscribeFromData() {
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mUserSubscription, mBrandingSubscription));
    }


    /**
     * Branding callback from the base adapter; it stores nothing here and only redraws, so rows
     * pick up the branding color on the next bind.
     */
    @Override
    public void onBranding(Branding branding) {
        notifyDataSetChanged();
    }

    @Override
    public Sponsor getSponsor() {
        return mSponsor;
    }

    @Override
    void setSponsor(Sponsor sponsor) {
        mSponsor = sponsor;
    }

    /**
     * Falls back to the logged-in user while no patient is selected, so chart rows always have a
     * user id once the logged-in user has loaded.
     */
    public User getSelectedUser() {
        return mSelectedUser == null ? getLoggedInUser() : mSelectedUser;
    }

    public void setSelectedUser(User selectedUser) {
        mSelectedUser = selectedUser;
    }

    @Override
    public User getLoggedInUser() {
        return mLoggedInUser;
    }

    @Override
    void setLoggedInUser(User user) {
        mLoggedInUser = user;
    }

    /**
     * True when a selected user is stored and their user id differs from the logged-in user's.
     */
    public boolean isPatientSelected() {
        return mSelectedUser != null && !mLoggedInUser.getUserId().equals(mSelectedUser.getUserId());
    }

    /**
     * True only when both users are loaded and share a user id; false while either is still null.
     */
    public boolean isLoggedInUserSelectedUser() {
        return mSelectedUser != null && mLoggedInUser != null && mSelectedUser.getUserId().equals(mLoggedInUser.getUserId());
    }

    /**
     * Brands the given list with the current branding and stores it as both the shown and the
     * unfiltered list; because applyBranding returns its argument, both fields refer to the same
     * list object and the branders run over its rows twice.
     */
    public void setRows(List<ListViewItemData> rows) {
        mRows = applyBranding(rows, mBranding);
        mOriginalRows = applyBranding(rows, mBranding);
        notifyDataSetChanged();
    }

    /**
     * A null filter leaves the shown rows unchanged. Otherwise only ListViewRowData rows whose
     * trimmed, lower-cased title contains the trimmed, lower-cased filter are kept, so headers,
     * footers, charts and other row kinds disappear while filtering. An empty filter keeps every
     * ListViewRowData row. Example: " Blood " becomes "blood" and matches the title "Blood
     * Pressure".
     */
    public void setFilterString(String filterString) {

        if (mOriginalRows != null && filterString != null) {
            // Builds a new list, so mOriginalRows keeps every row and a later filter starts from
            // the full set.
            mRows = Stream.of(mOriginalRows)
                    .filter((row) -> row instanceof ListViewRowData)
                    .filter((row) -> ((ListViewRowData) row).getTitle().toLowerCase().trim().contains(filterString.toLowerCase().trim()))
                    .collect(Collectors.toList());
            notifyDataSetChanged();
    }
    }

    public List<ListViewItemData> getRows() {
        return mRows;
    }

    public void setRowListener(IRowSelectedListener listener) {
        mRowSelectedListener = listener;
    }

    public void setSpinnerListener(ISpinnerItemSelectedListener listener) {
        mSpinnerValueSelectedListener = listener;
    }

    public void setOnSubscriptionsCompletedListener(IOnSubscriptionsCompletedListener listener){
        mOnSubscriptionsCompletedListener = listener;
    }

    /**
     * Returns null for a position at or past the end of the shown rows; getItemViewType maps that
     * null to ROW_TYPE_UNKNOWN and onBindViewHolder skips it.
     */
    public ListViewItemData getItem(int position) {
        return mRows != null && mRows.size() > position ? mRows.get(position) : null;
    }

    /**
     * The id is just the position, so it refers to a different row once a filter changes the shown
     * list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Counts only the shown rows, so filtering shrinks the list the RecyclerView sees.
     */
    @Override
    public int getItemCount() {
        return mRows != null ? mRows.size() : 0;
    }

    /**
     * Inflates the layout paired with the view-type code without attaching it to the parent,
     * because the RecyclerView attaches it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case ROW_TYPE_DIV:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_task_div, parent, false);
                vh = new DividerViewHolder(v);
                break;
            case ROW_TYPE_HEADER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_row_section_header, parent, false);
                vh = new RowHeaderViewHolder(v);
                break;
            case ROW_TYPE_FOOTER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_row_footer, parent, false);
                vh = new RowFooterViewHolder(v);
                break;
            case ROW_TYPE_EDIT_TEXT:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_row_edittext, parent, false);
                vh = new RowEditTextViewHolder(v);
                break;
            case ROW_TYPE_SPINNER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_row_spinner, parent, false);
                vh = new RowSpinnerViewHolder(v);
                break;
            case ROW_TYPE_CHART:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_row_chart, parent, false);
                vh = new RowChartViewHolder(v);
                break;
            case ROW_TYPE_SELECT:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_row_multiple_choice, parent, false);
                vh = new RowCheckedTextViewHolder(v);
                break;
            case ROW_TYPE_TWO_LINE_WITH_ICON:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_row_text_two_line_with_icon, parent, false);
                vh = new RowTextTwoLineWithIconViewHolder(v);
                break;
            case ROW_TYPE_ONE_LINE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
                vh = new RowTextOneLineViewHolder(v);
                break;
            case ROW_TYPE_PROFILE_IMAGE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_row_profile_image, parent, false);
                vh = new RowProfileImageViewHolder(v);
                break;
            case ROW_TYPE_PROFILE_HEADER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_row_text_two_line_with_profile_image, parent, false);
                vh = new RowTextTwoLineWithProfileImageViewHolder(v);
                break;
            case ROW_TYPE_ORGANIZATION_IMAGE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_row_organization_image, parent, false);
                vh = new RowOrganizationImageViewHolder(v);
                break;
            // Unrecognized codes, including ROW_TYPE_UNKNOWN, get a bare View in an anonymous
            // ViewHolder subclass, needed because RecyclerView.ViewHolder is abstract;
            // onBindViewHolder has no case for them.
            default:
                v = new View(mContext);
                vh = new RecyclerView.ViewHolder(v){};
                break;
        }
        return vh;
    }

    /**
     * Checks run in order and the first matching class wins, so if one of these data classes
     * extends another, the more specific check has to stay ahead of the general one.
     */
    @Override
    public int getItemViewType(int position) {
        ListViewItemData object = getItem(position);
        int type = ROW_TYPE_UNKNOWN;

        if (object instanceof ListViewHeaderData) {
            type = ROW_TYPE_HEADER;
        } else if (object instanceof ListViewFooterData) {
            type = ROW_TYPE_FOOTER;
        } else if (object instanceof ListViewRowEditText) {
            type = ROW_TYPE_EDIT_TEXT;
        } else if (object instanceof ListViewRowSpinner) {
            type = ROW_TYPE_SPINNER;
        } else if (object instanceof ListViewChartData) {
            type = ROW_TYPE_CHART;
        } else if (object instanceof ListViewRowData) {
            if (((ListViewRowData) object).isSelectable()) {
                type = ROW_TYPE_SELECT;
            } else if (!(((ListViewRowData) object).isSelectable())) {
                if (((ListViewRowData) object).getImageIdentifier() != 0) {
                    type = ROW_TYPE_TWO_LINE_WITH_ICON;
                } else {
                    type = ROW_TYPE_ONE_LINE;
                }
            }
        } else if (object instanceof ListViewProfileImageData) {
            if (((ListViewProfileImageData) object).isRow()) {
                type = ROW_TYPE_PROFILE_HEADER;
            } else {
                type = ROW_TYPE_PROFILE_IMAGE;
            }
        } else if (object instanceof ListViewOrganizationImageData) {
            type = ROW_TYPE_ORGANIZATION_IMAGE;
        }

        return type;
    }

    /**
     * The type is recomputed from the same position, so each cast below matches the holder that
     * onCreateViewHolder built for that code.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        ListViewItemData object = getItem(position);
        // Rows past the end and a missing context are skipped, leaving the holder as it was last
        // bound.
        if (object == null || mContext == null)
            return;

        // Visibility is set on every bind because holders are reused and a hidden row's holder may
        // next show a visible row.
        if(object.isVisible()){
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
        switch (type) {
            case ROW_TYPE_HEADER:
                final ListViewHeaderData rowSectionHeaderData = (ListViewHeaderData) object;
                RowHeaderViewHolder rowSectionHeaderViewHolder = (RowHeaderViewHolder) holder;
                rowSectionHeaderViewHolder.mTextView.setText(rowSectionHeaderData.getTitle());
                break;
            case ROW_TYPE_FOOTER:
                final ListViewFooterData rowFooterData = (ListViewFooterData) object;
                RowFooterViewHolder rowFooterViewHolder = (RowFooterViewHolder) holder;
                rowFooterViewHolder.mTextView.setText(rowFooterData.getText());
                break;
            case ROW_TYPE_EDIT_TEXT:
                final ListViewRowEditText editTextData = (ListViewRowEditText) object;
                RowEditTextViewHolder editTextViewHolder = (RowEditTextViewHolder) holder;
                editTextViewHolder.mMaterialEditText.setEnabled(editTextData.getEnabled());
                editTextViewHolder.mMaterialEditText.setInputType(editTextData.getInputType());
                // Limits are only applied when positive, so 0 or a negative value leaves the
                // view's limits untouched.
                if (editTextData.getMinCharacters() > 0)
                    editTextViewHolder.mMaterialEditText.setMinCharacters(editTextData.getMinCharacters());
                if (editTextData.getMaxCharacters() > 0)
                    editTextViewHolder.mMaterialEditText.setMaxCharacters(editTextData.getMaxCharacters());
                if (editTextData.getRegexValidator() != null)
                    editTextViewHolder.mMaterialEditText.addValidator(editTextData.getRegexValidator());
                // Required rows get a validator whose pattern needs at least one character and
                // rejects text made only of whitespace; for example "  " fails and " a" passes.
                if(editTextData.isRequired())
                    editTextViewHolder.mMaterialEditText.addValidator(new RegexpValidator("Required", "^(?!\\s*$).+"));
                editTextViewHolder.mMaterialEditText.setFloatingLabelText(editTextData.getHint());
                editTextViewHolder.mMaterialEditText.setHint(editTextData.getHint());
                // A watcher left from an earlier bind is removed first, so it cannot write into
                // another row's data.
                if (editTextViewHolder.mMaterialEditText.getTag() instanceof TextWatcher)
                    editTextViewHolder.mMaterialEditText.removeTextChangedListener((TextWatcher) editTextViewHolder.mMaterialEditText.getTag());
                // Stored text is written before the new watcher is attached, so this setText does
                // not call back into the row data.
                if (editTextData.getTagData() != null)
                    editTextViewHolder.mMaterialEditText.setText(editTextData.getTagData().toString(), TextView.BufferType.EDITABLE);
                // Each edit stores the trimmed text in this row's tag data, which is how values
                // typed into the list reach the caller.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        editTextData.setTagData(s.toString().trim());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                editTextViewHolder.mMaterialEditText.addTextChangedListener(textWatcher);
                // The watcher is stored in the view's tag so the next bind of this holder can find
                // it and remove it.
                editTextViewHolder.mMaterialEditText.setTag(textWatcher);
                break;
            case ROW_TYPE_SPINNER:
                final ListViewRowSpinner spinnerData = (ListViewRowSpinner) object;
                RowSpinnerViewHolder spinnerViewHolder = (RowSpinnerViewHolder) holder;
                spinnerViewHolder.mSpinner.setEnabled(spinnerData.getEnabled());
                // The adapter is only replaced when it belongs to a different row, so rebinding
                // the same row keeps its adapter.
                if (spinnerViewHolder.mSpinner.getAdapter() != spinnerData.getAdapter()) {
                    spinnerViewHolder.mSpinner.setAdapter(spinnerData.getAdapter());
                }
                spinnerViewHolder.mSpinner.setPrompt(spinnerData.getPrompt());

                // The saved selection is restored only when a value is stored and the spinner
                // shows nothing or a different item, compared by the selected item's string form.
                if (spinnerData.getTagData() != null && (spinnerViewHolder.mSpinner.getSelectedItem() == null || !spinnerViewHolder.mSpinner.getSelectedItem().toString().equals(spinnerData.getTagData()))) {
                    if (spinnerData.getTagData() != null) {
                        // Scans every adapter item and selects those equal to the stored value; if
                        // several match, the last one ends up selected.
                        Stream.ofRange(0, spinnerViewHolder.mSpinner.getAdapter().getCount())
                                .forEach(i -> {
                                    if (spinnerViewHolder.mSpinner.getAdapter().getItem(i).equals(spinnerData.getTagData())) {
                                        spinnerViewHolder.mSpinner.setSelection(i);
                                    }
                                });
                    }
                }

                // Replaces any listener from an earlier bind, so callbacks always update the row
                // currently bound to this holder.
                spinnerViewHolder.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The first callback a row receives only sets its initialized flag and is
                        // not reported; later callbacks reach the listener. While no listener is
                        // set, every callback takes the else branch.
                        if (mSpinnerValueSelectedListener != null && spinnerData.isInitialized()) {
                            mSpinnerValueSelectedListener.onSpinnerItemSelected(parent, view, position, id);
                        } else {
                            spinnerData.setIsInitialized(true);
                        }

                        // Runs on every callback, reported or not, so the row's tag data always
                        // holds the spinner's current item.
                        spinnerData.setTagData(parent.getSelectedItem());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                break;
            case ROW_TYPE_CHART:
                final ListViewChartData chartData = (ListViewChartData) object;
                RowChartViewHolder rowChartViewHolder = (RowChartViewHolder) holder;
                // Chart settings are set before createChart, which receives the row's task, a user
                // id and the loading view.
                rowChartViewHolder.mChart.getChartSettings().setIntervalType(chartData.getIntervalType());
                rowChartViewHolder.mChart.getChartSettings().setAnticipatingViewLevelUpdate(chartData.isAnticipatingViewLevelUpdate());
                // Uses the selected user, falling back to the logged-in user.
                rowChartViewHolder.mChart.createChart(chartData.getTask(), getSelectedUser().getUserId(), rowChartViewHolder.mLoadingView);
                rowChartViewHolder.mTextView.setText(chartData.getTitle());
                // The icon is tinted with the inherited branding color before Picasso loads the
                // task's icon resource into it.
                rowChartViewHolder.mImageView.setColorFilter(getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
                Picasso.with(mContext).load(TaskUiUtils.getTaskIconResForTask(chartData.getTask())).into(rowChartViewHolder.mImageView);
                break;
            case ROW_TYPE_SELECT:
                final ListViewRowData selectData = (ListViewRowData) object;
                RowCheckedTextViewHolder checkedTextViewHolder = (RowCheckedTextViewHolder) holder;
                // Checked and enabled state are taken from the row data on every bind so a reused
                // view does not keep another row's state.
                checkedTextViewHolder.mCheckedTextView.setChecked(selectData.isChecked());
                checkedTextViewHolder.mCheckedTextView.setEnabled(selectData.getEnabled());
                // A tap flips the view and the data together, so both stay in agreement.
                checkedTextViewHolder.mCheckedTextView.setOnClickListener((view) -> {
                    ((BrandingCheckedTextView)view).toggle();
                    selectData.setChecked(!selectData.isChecked());
                });
                checkedTextViewHolder.mCheckedTextView.setText(selectData.getTitle());
                // The accessory drawable goes in the right-hand slot; an id of 0 shows no
                // drawable.
                checkedTextViewHolder.mCheckedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, selectData.getAccessoryIdentifier(), 0);
                break;
            case ROW_TYPE_TWO_LINE_WITH_ICON:
                final ListViewRowData rowData = (ListViewRowData) object;
                RowTextTwoLineWithIconViewHolder rowTwoLineWithIconViewHolder = (RowTextTwoLineWithIconViewHolder) holder;

                // Background, title, accessory and tinted icon are set on every bind, and the icon
                // image is loaded from the row's image id.
                rowTwoLineWithIconViewHolder.itemView.setBackgroundColor(Color.WHITE);
                rowTwoLineWithIconViewHolder.mTextOne.setText(rowData.getTitle());
                rowTwoLineWithIconViewHolder.mTextOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, rowData.getAccessoryIdentifier(), 0);
                rowTwoLineWithIconViewHolder.mImageOne.setColorFilter(getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
                Picasso.with(mContext).load(rowData.getImageIdentifier()).into(rowTwoLineWithIconViewHolder.mImageOne);
                // With a custom listener flag set, this adapter attaches no click listener;
                // otherwise a tap passes the row data to the row listener, if one is set.
                if (!hasCustomListener()) {
                    rowTwoLineWithIconViewHolder.itemView.setOnClickListener((view) -> {
                        if (mRowSelectedListener != null)
                            mRowSelectedListener.onRowSelected(rowData);
                    });
                }
                // The second text view is only used when the inflated layout provides one.
                if (rowTwoLineWithIconViewHolder.mTextTwo != null) {
                    // With alert text the second line shows it on a rounded background in the
                    // branding's WARNING color; without it the line is cleared and hidden so a
                    // reused holder shows no old alert.
                    if(rowData.getAlertText() != null){
                        rowTwoLineWithIconViewHolder.mTextTwo.setBackground(DrawableUtils.buildRoundedRectColorDrawable(5, 0, getBranding().getColor("WARNING")));
                        rowTwoLineWithIconViewHolder.mTextTwo.setText(rowData.getAlertText());
                        rowTwoLineWithIconViewHolder.mTextTwo.setVisibility(View.VISIBLE);
                    } else {
                        rowTwoLineWithIconViewHolder.mTextTwo.setBackground(null);
                        rowTwoLineWithIconViewHolder.mTextTwo.setText(null);
                        rowTwoLineWithIconViewHolder.mTextTwo.setVisibility(View.GONE);
                    }
                }
                break;
            case ROW_TYPE_ONE_LINE:
                final ListViewRowData rowData1TextLine = (ListViewRowData) object;
                RowTextOneLineViewHolder rowOneLineViewHolder = (RowTextOneLineViewHolder) holder;
                rowOneLineViewHolder.itemView.setBackgroundColor(Color.WHITE);
                rowOneLineViewHolder.mTextOne.setText(rowData1TextLine.getTitle());
                rowOneLineViewHolder.mTextOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, rowData1TextLine.getAccessoryIdentifier(), 0);
                if (!hasCustomListener()) {
                    rowOneLineViewHolder.itemView.setOnClickListener((view) -> {
                        if (mRowSelectedListener != null)
                            mRowSelectedListener.onRowSelected(rowData1TextLine);
                    });
                }
                break;
            case ROW_TYPE_PROFILE_IMAGE:
                final ListViewProfileImageData rowProfileImageData = (ListViewProfileImageData) object;
                RowProfileImageViewHolder rowProfileImageDataViewHolder = (RowProfileImageViewHolder) holder;
                // Nothing in the card is updated when the row has no user.
                if (rowProfileImageData.getUser() != null) {
                    rowProfileImageDataViewHolder.mNameTextView.setText(rowProfileImageData.getUser().getFullName());
                    // An age of -1 shows only the capitalized sex; otherwise sex and age are
                    // joined, so a capitalized sex of "Female" with age 34 reads "Female, 34".
                    if (rowProfileImageData.getUser().getAge() == -1) {
                        rowProfileImageDataViewHolder.mGenderAgeTextView.setText(StringUtils.capitalize(rowProfileImageData.getUser().getSex().toString()));
                    } else {
                        rowProfileImageDataViewHolder.mGenderAgeTextView.setText(String.format("%s, %d", StringUtils.capitalize(rowProfileImageData.getUser().getSex().toString()), rowProfileImageData.getUser().getAge()));
                    }

                    // The container is emptied first so rebinding does not pile up duplicate
                    // buttons; one circular button is then inflated per action.
                    rowProfileImageDataViewHolder.mContactUserContainer.removeAllViews();
                    Stream.of(rowProfileImageData.getActions())
                            .forEach((action) -> {
                                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // The root view is passed only to give the inflated button layout
                                // parameters; attachToRoot is false and the button is added to the
                                // actions container on the next line.
                                View actionView = inflater.inflate(R.layout.include_circular_button_with_text, (ViewGroup) rowProfileImageDataViewHolder.itemView.getRootView(), false);
                                rowProfileImageDataViewHolder.mContactUserContainer.addView(actionView);

                                TextView textView = (TextView) actionView.findViewById(R.id.tv);
                                textView.setText(action.getDescription().toLowerCase());

                                CircleImageViewLoader imageView = (CircleImageViewLoader) actionView.findViewById(R.id.image_view);
                                imageView.setImageResource(action.getIconResId());
                                imageView.setCircleBgColor(action.getNormalColorId());
                                // A tap starts the action's intent when IntentUtils accepts it,
                                // and shows a toast instead when it does not.
                                imageView.setOnClickListener((view) -> {
                                    if (IntentUtils.intentIsOk(mContext, action.getIntent())) {
                                        mContext.startActivity(action.getIntent());
                                    } else {
                                        IntentUtils.showInvalidIntentToast(mContext);
                                    }
                                });
                            });

                    // The user's photo URL is loaded when present and non-empty, with the default
                    // photo as placeholder; otherwise the default photo itself is loaded.
                    if (rowProfileImageDataViewHolder.mProfileImageView != null && rowProfileImageData.getUser() != null && rowProfileImageData.getUser().getPhoto() != null && !TextUtils.isEmpty(rowProfileImageData.getUser().getPhoto().getURL())) {
                        Picasso.with(mContext).load(rowProfileImageData.getUser().getPhoto().getURL()).placeholder(R.drawable.default_profile_photo).into(rowProfileImageDataViewHolder.mProfileImageView);
                    } else {
                        Picasso.with(mContext).load(R.drawable.default_profile_photo).placeholder(R.drawable.default_profile_photo).into(rowProfileImageDataViewHolder.mProfileImageView);
                    }
                }
                break;
            // The header ignores its row data and shows the logged-in user held by the adapter.
            case ROW_TYPE_PROFILE_HEADER:
                RowTextTwoLineWithProfileImageViewHolder profileHeaderVH = (RowTextTwoLineWithProfileImageViewHolder)holder;
                // Name, email and background are set once the user has loaded; the photo is only
                // changed when a sponsor is also stored.
                if(mLoggedInUser != null){
                    profileHeaderVH.mUserNameTv.setText(mLoggedInUser.getFullName());
                    profileHeaderVH.mEmailAddressTv.setText(mLoggedInUser.getEmailAddress());
                    profileHeaderVH.itemView.setBackgroundColor(Color.WHITE);

                    // Stopping animations and clearing the color filter removes the loading
                    // placeholder set by the branch below for a user who had not loaded.
                    if(mSponsor != null){
                        profileHeaderVH.mProfileImageView.cancelAllAnimations();
                        profileHeaderVH.mProfileImageView.setColorFilter(null);

                        // Images are resized to this height with a width of 0, which lets Picasso
                        // keep the image's aspect ratio.
                        int rowImageSize = mContext.getResources().getDimensionPixelSize(R.dimen.row_image_size);

                        // The default photo is used when the user has no photo or its best
                        // thumbnail URL is empty.
                        if(mLoggedInUser.getPhoto() == null || TextUtils.isEmpty(mLoggedInUser.getPhoto().getBestThumbnailURL())) {
                            Picasso.with(mContext)
                                    .load(R.drawable.default_profile_photo)
                                    .resize(0, rowImageSize)
                                    .into(profileHeaderVH.mProfileImageView);
                        } else {
                            Picasso.with(mContext)
                                    .load(mLoggedInUser.getPhoto().getBestThumbnailURL())
                                    .resize(0, rowImageSize)
                                    .into(profileHeaderVH.mProfileImageView);
                        }
                    }
                } else {
                    // While no user is loaded, a white person icon on a branding-colored circle
                    // with a loading ring is shown; the running-animation check keeps rebinds from
                    // restarting it.
                    if(!profileHeaderVH.mProfileImageView.isLoadingAnimationRunning()) {
                        profileHeaderVH.mProfileImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        Picasso.with(mContext).load(R.drawable.ic_social_person).into(profileHeaderVH.mProfileImageView);
                        profileHeaderVH.mProfileImageView.setCircleBgColor(getBrandingColor());
                        profileHeaderVH.mProfileImageView.setLoadingBackgroundColor(Color.WHITE);
                        profileHeaderVH.mProfileImageView.setLoadingColor(getBrandingColor());
                        profileHeaderVH.mProfileImageView.setLoadingBackgroundWidth(mContext.getResources().getDimensionPixelSize(R.dimen.icon_loader_border_width));
                        profileHeaderVH.mProfileImageView.setLoadingForgroundWidth(mContext.getResources().getDimensionPixelSize(R.dimen.icon_loader_border_width));
                        profileHeaderVH.mProfileImageView.startLoadingAnimation();
                    }
                }
                break;
            case ROW_TYPE_ORGANIZATION_IMAGE:
                // The organization card is only updated when the row holds an organization, and
                // its action buttons are rebuilt the same way as the profile card's.
                final ListViewOrganizationImageData rowOrganizationImageData = (ListViewOrganizationImageData) object;
                RowOrganizationImageViewHolder rowOrganizationImageDataViewHolder = (RowOrganizationImageViewHolder) holder;
                if (rowOrganizationImageData.getOrganization() != null) {
                    // Emptied first so each bind builds exactly one button per action.
                    rowOrganizationImageDataViewHolder.mContactOrganizationContainer.removeAllViews();
                    Stream.of(rowOrganizationImageData.getActions())
                            .forEach((action) -> {
                                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View actionView = inflater.inflate(R.layout.include_circular_button_with_text, (ViewGroup) rowOrganizationImageDataViewHolder.itemView.getRootView(), false);
                                rowOrganizationImageDataViewHolder.mContactOrganizationContainer.addView(actionView);

                                TextView textView = (TextView) actionView.findViewById(R.id.tv);
                                textView.setText(action.getDescription().toLowerCase());

                                CircleImageViewLoader imageView = (CircleImageViewLoader) actionView.findViewById(R.id.image_view);
                                imageView.setImageResource(action.getIconResId());
                                imageView.setCircleBgColor(action.getNormalColorId());
                                imageView.setOnClickListener((view) -> {
                                    if (IntentUtils.intentIsOk(mContext, action.getIntent())) {
                                        mContext.startActivity(action.getIntent());
                                    } else {
                                        IntentUtils.showInvalidIntentToast(mContext);
                                    }
                                });
                            });

                    // The first photo's URL is loaded when the list exists, is not empty and that
                    // URL is non-empty; otherwise the organization placeholder image is loaded.
                    if (rowOrganizationImageDataViewHolder.mOrganizationImageView != null && rowOrganizationImageData.getOrganization() != null && rowOrganizationImageData.getOrganization().getPhotos() != null && !rowOrganizationImageData.getOrganization().getPhotos().isEmpty() && !TextUtils.isEmpty(rowOrganizationImageData.getOrganization().getPhotos().get(0).getURL())) {
                        Picasso.with(mContext).load(rowOrganizationImageData.getOrganization().getPhotos().get(0).getURL()).placeholder(R.drawable.ico_placeholder).into(rowOrganizationImageDataViewHolder.mOrganizationImageView);
                    } else {
                        Picasso.with(mContext).load(R.drawable.ico_organization_placeholder).placeholder(R.drawable.ico_organization_placeholder).into(rowOrganizationImageDataViewHolder.mOrganizationImageView);
                    }
                }
                break;
        }
    }

    /**
     * Starts following the branding stream for the given user id; the subscription is stored for
     * unsubscribeFromData.
     */
    public void subscribeToUserBranding(String userId) {
        subscribeToBranding(Core.data().getUserBranding(userId).valueStream());
    }

    /**
     * distinctUntilChanged drops a branding equal to the previous one, and observeOn moves the
     * handler to the main thread so fields and redraws change there. Errors are only logged.
     */
    private void subscribeToBranding(Observable<Branding> brandingObservable) {
        mBrandingSubscription = brandingObservable
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(branding -> {
                    mBranding = branding;
                    // The unfiltered rows are re-branded in place and redrawn, so any active
                    // filter is kept.
                    applyBranding(mOriginalRows, mBranding);
                    notifyDataSetChanged();
                }, throwable -> {
                    Timber.e(throwable, "Failure in subscribeToBranding");
                });
    }

    /**
     * Runs every brander over every row, changing the rows in place, and returns the same list it
     * was given. With a null or empty list or a null branding nothing runs and the input is
     * returned unchanged.
     */
    private List<ListViewItemData> applyBranding(List<ListViewItemData> rows, Branding branding) {
        if (rows != null && branding != null && rows.size() > 0) {
            for (ListViewItemData row : rows) {
                for (RowBrander brander : mRowBranders) {
                    brander.brandRow(row, branding);
                }
            }
        }
        return rows;
    }

    /**
     * Branders added later run after earlier ones on each row, so a later brander can override
     * what an earlier one set.
     */
    private void addRowBrander(RowBrander brander) {
        mRowBranders.add(brander);
    }

    /**
     * Receives the spinner callback arguments unchanged, but only after a row's first selection
     * callback has passed.
     */
    public interface ISpinnerItemSelectedListener {
        void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Receives the tapped row's data object from the one-line and two-line rows.
     */
    public interface IRowSelectedListener {
        void onRowSelected(ListViewItemData item);
    }

    /**
     * One branding step applied to a single row; it has to check the row's type itself because
     * applyBranding passes it every row.
     */
    public interface RowBrander {
        void brandRow(ListViewItemData row, Branding branding);
    }

    /**
     * Read on each bind of the one-line and two-line rows.
     */
    private boolean hasCustomListener(){
        return mHasCustomListener;
    }

    /**
     * Set this before rows are bound, since it only affects whether click listeners are attached
     * during a bind.
     */
    public void setHasCustomListener(boolean hasCustomListener){
        mHasCustomListener = hasCustomListener;
    }

    /**
     * Called after each emission handled in subscribeToData, once the users and sponsor are stored
     * and rows have been redrawn.
     */
    public interface IOnSubscriptionsCompletedListener {
        void onSubscriptionsCompleted();
    }

}
