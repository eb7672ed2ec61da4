/*
 * Turns a list of ListViewItemData models into ListView rows of seven recyclable kinds (section
 * headers, footers, edit fields, spinners, charts, checkable rows and plain or icon rows) plus a
 * profile card that is never recycled. setRows runs each registered RowBrander over the rows once
 * a Branding is known, and setFilterString narrows the shown list from the kept original list.
 * getView binds each model to its layout and writes edits, spinner picks and check toggles back
 * into the model, where the tag-data helpers later read them. The user-id constructor loads users
 * and a sponsor once, then rebinds the rows.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingCheckedTextView;
import co.dorsania.patientio.branding.ui.BrandingProgressBar;
import co.dorsania.patientio.lib.charting.CombinedChart;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.util.IntentUtils;
import co.dorsania.patientio.util.StringUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.util.TaskUiUtils;
import co.dorsania.patientio.widget.CircleImageViewLoader;
import co.dorsania.patientio.widget.ContactAction;
import co.dorsania.patientio.widget.ListViewChartData;
import co.dorsania.patientio.widget.ListViewFooterData;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewProfileImageData;
import co.dorsania.patientio.widget.ListViewRowData;
import co.dorsania.patientio.widget.ListViewRowEditText;
import co.dorsania.patientio.widget.ListViewRowSpinner;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.javatuples.Triplet;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class StandardListViewAdapter extends BaseAdapter {

  private Context mContext;
  /**
   * Rows currently shown: either the full set from setRows or the filtered subset built by
   * setFilterString.
   */
  private List<ListViewItemData> mRows = new ArrayList<>();
  /**
   * Unfiltered rows that setFilterString filters from; after setRows it refers to the same list
   * object as mRows, because applyBranding returns its argument.
   */
  private List<ListViewItemData> mOriginalRows = new ArrayList<>();
  private IRowSelectedListener mRowSelectedListener;
  private Branding mBranding;
  /**
   * Hooks run on every row whenever setRows runs with a known branding; the constructor registers
   * one that tints row images.
   */
  private List<RowBrander> mRowBranders = new ArrayList<>();
  /**
   * Held so a new branding request cancels the previous one and so the handler can stop after its
   * first value.
   */
  private Subscription mBrandingSubscription;
  private ISpinnerItemSelectedListener mSpinnerValueSelectedListener;
  private Subscription mUserSubscription;
  private IOnSubscriptionsCompletedListener mOnSubscriptionsCompletedListener;
  /**
   * Set only by the user-id constructor's one-shot load, together with the two fields below; all
   * three stay null with the plain constructor.
   */
  private User mSelectedUser;
  private User mLoggedInUser;
  private Sponsor mSponsor;
  /**
   * When true, getView attaches no click handler to plain rows, leaving taps to the caller instead
   * of mRowSelectedListener.
   */
  private boolean mHasCustomListener = false;

  // -------------------------------------------------------------------------------------
  public interface IRowSelectedListener {
    /**
     * Called with the tapped model of a non-selectable row, unless setHasCustomListener(true) was
     * called before the row was bound.
     */
    void onRowSelected(ListViewItemData row);
  }

  // -------------------------------------------------------------------------------------
  public interface ISpinnerItemSelectedListener {
    /**
     * Receives the spinner's selection callbacks, except the first one for each spinner row, which
     * getView uses only to mark the row initialized.
     */
    void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id);
  }

  // -------------------------------------------------------------------------------------
  public interface IOnSubscriptionsCompletedListener {
    /**
     * Called after the user-id constructor's load has stored the users and sponsor and rebound the
     * rows.
     */
    void onSubscriptionsCompleted();
  }

  // -------------------------------------------------------------------------------------
  public interface RowBrander {
    /**
     * Changes a row in place to match a Branding; applyBranding calls it once per row for each
     * registered brander.
     */
    void brandRow(ListViewItemData row, Branding branding);
  }

  // -------------------------------------------------------------------------------------
  public StandardListViewAdapter(Context context) {
    mContext = context;
    // Default brander: only ListViewRowData rows get their image tint set to the branding's
    // PRIMARY colour; other kinds are left as they are.
    addRowBrander((row, branding) -> {
      if (row instanceof ListViewRowData) {

        ((ListViewRowData) row).setImageTintColor(branding.getColor("PRIMARY"));
      }
    });
  }

  // -------------------------------------------------------------------------------------
  public StandardListViewAdapter(Context context, String userId) {
    // Chains to the plain constructor so the default brander is registered first; with a null id
    // nothing is loaded and the user fields stay null.
    this(context);
    if (userId != null) {
      // take(1) reads the selected user once instead of following later changes.
      Observable<User> userObservable = Core.data().getUser(userId).asObservable().take(1);
      // Prefixed with null so combineLatest is not held back waiting for the logged-in user; the
      // handler below can therefore receive a null logged-in user.
      Observable<User> loggedInUserObservable = Core.data().getUser(Core.data().getLoggedInUserIdValue().get()).valueStream().
          startWith(Observable.just(null));
      // Reads the selected user once, looks up each of its sponsor ids taking the first value of
      // each, and gathers them into one list; flatMap merges the lookups, so list order follows
      // arrival rather than id order.
      Observable<List<Sponsor>> sponsorObservable = Core.data().getUser(userId).asObservable().
          take(1).
          switchMap(user -> Observable.from(user.getSponsorIds()).
              flatMap(sponsorId -> Core.data().getSponsor(sponsorId).valueStream().take(1)).toList()).
          take(1);
      // combineLatest emits only after all three sources have emitted, and both handlers
      // unsubscribe, so the fields are set at most once.
      mUserSubscription =
          Observable.combineLatest(loggedInUserObservable, userObservable, sponsorObservable, (loggedInUser, selectedUser, sponsors) ->
              new Triplet<>(loggedInUser, selectedUser, sponsors)).
              subscribeOn(AndroidSchedulers.mainThread()).
              subscribe(objects -> {

                setLoggedInUser(objects.getValue0());
                setSelectedUser(objects.getValue1());
                // Only the first sponsor in the gathered list is kept; an empty or null list
                // leaves mSponsor unchanged.
                if (objects.getValue2() != null && !objects.getValue2().isEmpty()) {
                  setSponsor(objects.getValue2().get(0));
                }
                // Copying the list and notifying makes the visible rows rebind, so profile and
                // chart rows pick up the users that were null when first drawn; with no rows yet
                // there is nothing to refresh.
                if (mRows.size() > 0) {
                  mRows = new ArrayList<>(mRows);
                  notifyDataSetChanged();
                }
                if (mOnSubscriptionsCompletedListener != null) {
                  mOnSubscriptionsCompletedListener.onSubscriptionsCompleted();
                }
                mUserSubscription.unsubscribe();
              }, throwable -> {
                Timber.e(throwable, "Failure in mUserSubscription");
                mUserSubscription.unsubscribe();
              });
    }
  }

  // -------------------------------------------------------------------------------------
  public Sponsor getSponsor() {
    return mSponsor;
  }

  // -------------------------------------------------------------------------------------
  void setSponsor(Sponsor sponsor) {
    mSponsor = sponsor;
  }

  // -------------------------------------------------------------------------------------
  public User getSelectedUser() {
    return mSelectedUser;
  }

  // -------------------------------------------------------------------------------------
  void setSelectedUser(User selectedUser) {
    mSelectedUser = selectedUser;
  }

  // -------------------------------------------------------------------------------------
  public User getLoggedInUser() {
    return mLoggedInUser;
  }

  // -------------------------------------------------------------------------------------
  void setLoggedInUser(User loggedInUser) {
    mLoggedInUser = loggedInUser;
  }

  // -------------------------------------------------------------------------------------
  public void setRows(List<ListViewItemData> rows) {
    // applyBranding changes the rows in place and returns the same list. Both fields therefore
    // point at the caller's list. With no branding yet the rows pass through unchanged, and
    // subscribeToBranding brands them later.
    mRows = applyBranding(rows, mBranding);
    mOriginalRows = applyBranding(rows, mBranding);
    notifyDataSetChanged();
  }

  // -------------------------------------------------------------------------------------
  public void setFilterString(String filterString) {
    // A null filter is ignored and the shown rows stay as they are.
    if (mOriginalRows != null && filterString != null) {
      // Keeps only ListViewRowData rows whose title contains the filter, both lower-cased and
      // trimmed, so headers and footers drop out. For example, the filter " blood" keeps "Blood
      // Pressure"; an empty filter keeps every ListViewRowData row but still drops headers.
      mRows = Stream.of(mOriginalRows).
                    filter(row -> (row instanceof ListViewRowData) && ((ListViewRowData) row).getTitle().toLowerCase().trim().contains(
                        filterString.toLowerCase().trim())).
                    collect(Collectors.toList());
      notifyDataSetChanged();
    }
  }

  // -------------------------------------------------------------------------------------
  public List<ListViewItemData> getRows() {
    return mRows;
  }

  // -------------------------------------------------------------------------------------
  public void setRowListener(IRowSelectedListener rowSelectedListener) {
    mRowSelectedListener = rowSelectedListener;
  }

  // -------------------------------------------------------------------------------------
  public void setSpinnerListener(ISpinnerItemSelectedListener spinnerValueSelectedListener) {
    mSpinnerValueSelectedListener = spinnerValueSelectedListener;
  }

  // -------------------------------------------------------------------------------------
  public void setOnSubscriptionsCompletedListener(IOnSubscriptionsCompletedListener onSubscriptionsCompletedListener) {
    mOnSubscriptionsCompletedListener = onSubscriptionsCompletedListener;
  }

  // -------------------------------------------------------------------------------------
  @Override
  public int getCount() {
    return mRows != null ? mRows.size() : 0;
  }

  // -------------------------------------------------------------------------------------
  public ListViewItemData getItem(int i) {
    // Returns null for a position at or past the end instead of throwing; getView and
    // getItemViewType rely on that null.
    return mRows != null && mRows.size() > i ? mRows.get(i) : null;
  }

  // -------------------------------------------------------------------------------------
  @Override
  public long getItemId(int i) {
    // The position doubles as the id, so a row's id changes when filtering shifts it.
    return i;
  }

  // -------------------------------------------------------------------------------------
  @Override
  public int getViewTypeCount() {
    // Must equal the number of non-negative codes getItemViewType returns, 0 through 6, so the
    // ListView keeps a separate recycle pool for each layout.
    return 7;
  }

  // -------------------------------------------------------------------------------------
  @Override
  public int getItemViewType(int position) {
    Object object = getItem(position);
    // Edit, spinner and chart rows are tested inside the ListViewRowData branch, so codes 2 to 4
    // go only to objects that are also ListViewRowData. Anything else, such as a profile image
    // row, gets -1, which ListView treats as a type it never recycles.
    if (object instanceof ListViewHeaderData) {
      return 0;
    }
    else if (object instanceof ListViewFooterData) {
      return 1;
    }
    else if (object instanceof ListViewRowData) {
      if (object instanceof ListViewRowEditText) {
        return 2;
      }
      else if (object instanceof ListViewRowSpinner) {
        return 3;
      }
      else if (object instanceof ListViewChartData) {
        return 4;
      }
      else if (((ListViewRowData) object).isSelectable()) {
        return 5;
      }
      else {
        return 6;
      }
    }
    else {
      return -1;
    }
  }

  // -------------------------------------------------------------------------------------
  public View getView(int position, View convertView, ViewGroup parent) {
    ListViewItemData object = getItem(position);
    // Without a model or a context no view is built and null is returned.
    if (object == null || mContext == null) {
      return null;
    }
    // Branches are tested in this order, so the specific row kinds are matched before the general
    // ListViewRowData branch further down.
    if (object instanceof ListViewHeaderData) {
      ListViewHeaderData data = (ListViewHeaderData) object;
      // A recycled view is reused when given; its type code guarantees it was built from this same
      // layout.
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.list_view_row_section_header, parent, false);
      }
      TextView textView = convertView.findViewById(R.id.text1);
      textView.setText(data.getTitle());
    }
    else if (object instanceof ListViewRowEditText) {
      ListViewRowEditText data = (ListViewRowEditText) object;
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.list_view_row_edittext, parent, false);
      }
      convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
      MaterialEditText materialEditText = convertView.findViewById(android.R.id.edit);
      materialEditText.setEnabled(data.getEnabled());
      materialEditText.setInputType(data.getInputType());
      materialEditText.setFloatingLabelText(data.getHint());
      materialEditText.setHint(data.getHint());
      // The watcher from an earlier bind is kept in the view's tag; removing it first stops typing
      // in a recycled field from being written into the previous row's model.
      Object previousWatcher = materialEditText.getTag();
      if (previousWatcher instanceof TextWatcher) {
        materialEditText.removeTextChangedListener((TextWatcher) previousWatcher);
      }
      if (data.getTagData() != null) {
        // Text is set while no watcher is attached, so filling the field neither writes back into
        // the model nor raises the Required error.
        materialEditText.setText(data.getTagData().toString(), TextView.BufferType.EDITABLE);
      }
      // Each bind replaces the previous watcher. Edits are written back, trimmed, into the row's tag
      // data. For required rows, "Required" is shown while the field is empty.
      TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
          // Writes on every change, so the model holds the trimmed text at all times; "  42 " is
          // stored as "42".
          data.setTagData(charSequence.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable editable) {
          if (data.isRequired()) {
            if (editable.length() > 0) {
              materialEditText.setError(null);
            }
            else {
              materialEditText.setError("Required");
            }
          }
        }
      };
      materialEditText.addTextChangedListener(textWatcher);
      materialEditText.setTag(textWatcher);
    }
    else if (object instanceof ListViewRowSpinner) {
      ListViewRowSpinner data = (ListViewRowSpinner) object;
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.list_view_row_spinner, parent, false);
      }
      convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
      final Spinner spinner = convertView.findViewById(R.id.spinner);
      spinner.setEnabled(data.getEnabled());
      // The row's adapter is attached only when the spinner does not already hold it.
      if (spinner.getAdapter() != data.getAdapter()) {
        spinner.setAdapter(data.getAdapter());
      }
      spinner.setPrompt(data.getPrompt());
      // The spinner is only searched when the model has a value that differs from the current
      // item, compared by toString; the loop then matches items with equals, and if several match,
      // the last index wins.
      if (data.getTagData() != null && (spinner.getSelectedItem() == null || !spinner.getSelectedItem().toString().equals(data.getTagData()))) {
        if (data.getTagData() != null) {
          Stream.ofRange(0, spinner.getAdapter().getCount()).forEach(index -> {
            if (spinner.getAdapter().getItem(index).equals(data.getTagData())) {
              spinner.setSelection(index);
            }
          });
        }
      }
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {

          // The first callback for a row, raised when the spinner sets its initial selection, only
          // marks the row initialized; later callbacks are forwarded. The model's value is updated
          // on every callback either way.
          if (mSpinnerValueSelectedListener != null && data.isInitialized()) {
            mSpinnerValueSelectedListener.onSpinnerItemSelected(parent, view, pos, id);
          }
          else {
            data.setIsInitialized(true);
          }
          data.setTagData(parent.getSelectedItem());
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
      });
    }
    else if (object instanceof ListViewChartData) {
      ListViewChartData data = (ListViewChartData) object;
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.list_view_row_chart, parent, false);
      }
      BrandingProgressBar progressBar = convertView.findViewById(R.id.loading_view);
      CombinedChart chart = convertView.findViewById(R.id.chart);
      TextView title = convertView.findViewById(R.id.chart_title);
      ImageView icon = convertView.findViewById(R.id.chart_icon);

      chart.getChartSettings().setIntervalType(data.getIntervalType());
      chart.getChartSettings().setAnticipatingViewLevelUpdate(data.isAnticipatingViewLevelUpdate());
      // Loads the chart for the task and the selected user's id, with progressBar shown meanwhile;
      // the selected user must already be set by the user-id constructor.
      chart.createChart(data.getTask(), mSelectedUser.getUserId(), progressBar);
      title.setText(data.getTitle());
      // The icon tint comes from the branding last stored in settings, not from mBranding.
      icon.setColorFilter(Core.settings().getLastSeenBranding().get().getColor("PRIMARY"), PorterDuff.Mode.SRC_ATOP);
      Picasso.with(mContext).load(TaskUiUtils.getTaskIconResForTask(data.getTask())).into(icon);
    }
    else if (object instanceof ListViewRowData) {
      final ListViewRowData data = (ListViewRowData) object;
      TextView textView = null;
      // These rows ignore convertView and inflate a fresh layout on every bind, so the layout
      // always matches the row's selectable and icon settings.
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (data.isSelectable()) {
        convertView = inflater.inflate(R.layout.list_view_row_multiple_choice, parent, false);
        textView = convertView.findViewById(R.id.text1);
      }
      else {
        // A non-zero image identifier selects the icon layout and loads the image tinted with the
        // stored PRIMARY colour; zero falls back to the platform's one-line text layout.
        if (data.getImageIdentifier() != 0) {
          convertView = inflater.inflate(R.layout.list_view_row_text_two_line_with_icon, parent, false);
          ImageView leftIcon = convertView.findViewById(R.id.icon);
          textView = convertView.findViewById(R.id.text1);
          leftIcon.setColorFilter(Core.settings().getLastSeenBranding().get().getColor("PRIMARY"), PorterDuff.Mode.SRC_ATOP);
          Picasso.with(mContext).load(data.getImageIdentifier()).into(leftIcon);
        }
        else {
          convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
          textView = convertView.findViewById(android.R.id.text1);
        }
        // Non-selectable rows forward taps here; selectable rows handle taps on their checked text
        // view below.
        if (!hasCustomListener()) {
          convertView.setOnClickListener(v -> {
            if (mRowSelectedListener != null) {
              mRowSelectedListener.onRowSelected(data);
            }
          });
        }
      }
      // The ListView tracks checks by position, so the model's checked flag is copied into it on
      // every bind.
      if (data.isSelectable()) {
        ((ListView) parent).setItemChecked(position, data.isChecked());
        BrandingCheckedTextView checkedTextView = convertView.findViewById(R.id.text1);
        checkedTextView.setEnabled(data.getEnabled());
        checkedTextView.setOnClickListener(view -> {
          // For radio rows, every checked row in the model and every ListView check state
          // is cleared first, so only this row ends up checked after the toggle.
          if (data.isRadio()) {
            // Radio rows: clear every other checked row before toggling this one
            for (int i = 0; i < getCount(); i++) {
              ((ListView) parent).setItemChecked(i, false);
            }
            Stream.of(mRows).
                  filter(row -> (row instanceof ListViewRowData) && ((ListViewRowData) row).isSelectable() && ((ListViewRowData) row).isChecked()).
                  forEach(row -> ((ListViewRowData) row).setChecked(false));
          }
          ((BrandingCheckedTextView) view).toggle();
          // The view, the model and the ListView are each updated, keeping the model as the value
          // getTagDataForSelectedRows reads later.
          data.setChecked(!data.isChecked());
          ((ListView) parent).setItemChecked(position, data.isChecked());
        });
      }
      convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
      if (textView != null) {
        textView.setText(data.getTitle());
        // The accessory identifier is drawn at the right end of the text; zero draws nothing
        // there.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, data.getAccessoryIdentifier(), 0);
      }
    }
    else if (object instanceof ListViewFooterData) {
      ListViewFooterData data = (ListViewFooterData) object;
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.list_view_row_footer, parent, false);
      }
      // The footer layout's root view is itself the TextView.
      TextView textView = (TextView) convertView;
      textView.setText(data.getText());
    }
    else if (object instanceof ListViewProfileImageData) {
      ListViewProfileImageData data = (ListViewProfileImageData) object;
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.list_view_row_profile_image, parent, false);
      }
      // With no selected user yet the card stays unfilled; the user-id constructor rebinds once
      // the user arrives.
      if (mSelectedUser != null) {
        TextView nameTextView = convertView.findViewById(R.id.name_tv);
        TextView genderAgeTextView = convertView.findViewById(R.id.gender_age_tv);
        ViewGroup contactUserContainer = convertView.findViewById(R.id.contact_user_container);
        ImageView profileImageView = convertView.findViewById(R.id.profile_image_view);
        nameTextView.setText(mSelectedUser.getFullName());
        // An age of -1 shows only the capitalised sex; otherwise both are shown, as in "Female,
        // 42".
        if (mSelectedUser.getAge() == -1) {
          genderAgeTextView.setText(StringUtils.capitalize(mSelectedUser.getSex().toString()));
        }
        else {
          genderAgeTextView.setText(String.format("%s, %d", StringUtils.capitalize(mSelectedUser.getSex().toString()), mSelectedUser.getAge()));
        }
        // One circular button is inflated and appended per contact action; tapping it starts the
        // action's intent if IntentUtils accepts it, and otherwise shows a toast.
        Stream.of(data.getActions()).forEach(action -> {
          LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View circleView = inflater.inflate(R.layout.include_circular_button_with_text, parent, false);
          contactUserContainer.addView(circleView);
          TextView textView = circleView.findViewById(R.id.tv);
          textView.setText(action.getDescription().toLowerCase());
          CircleImageViewLoader imageView = circleView.findViewById(R.id.image_view);
          imageView.setImageResource(action.getIconResId());
          imageView.setCircleBgColor(action.getNormalColorId());
          imageView.setOnClickListener(view -> {
            if (IntentUtils.intentIsOk(mContext, action.getIntent())) {
              mContext.startActivity(action.getIntent());
            }
            else {
              IntentUtils.showInvalidIntentToast(mContext);
            }
          });
        });
        // A photo with a non-empty URL is loaded with the default photo as placeholder; every
        // other case shows the default photo alone.
        if (profileImageView != null && mSelectedUser != null && mSelectedUser.getPhoto() != null && !TextUtils.isEmpty(mSelectedUser.getPhoto().getURL())) {
          Picasso.with(mContext).load(mSelectedUser.getPhoto().getURL()).placeholder(R.drawable.default_profile_photo).into(profileImageView);
        }
        else {
          Picasso.with(mContext).load(R.drawable.default_profile_photo).placeholder(R.drawable.default_profile_photo).into(profileImageView);
        }
      }
    }
    // Hidden rows are collapsed with GONE rather than removed, so they keep their position in the
    // count.
    if (object.isVisible()) {
      convertView.setVisibility(View.VISIBLE);
    }
    else {
      convertView.setVisibility(View.GONE);
    }
    return convertView;
  }

  // -------------------------------------------------------------------------------------
  public void subscribeToUserBranding(String userId) {
    // Branding is read as a stream, but subscribeToBranding applies only its first distinct value.
    subscribeToBranding(Core.data().getUserBranding(userId).valueStream());
  }

  // -------------------------------------------------------------------------------------
  @Override
  public boolean areAllItemsEnabled() {
    // Returning false makes the ListView ask isEnabled for each position, so disabled rows do not
    // respond to taps.
    return false;
  }

  // -------------------------------------------------------------------------------------
  @Override
  public boolean isEnabled(int position) {
    ListViewItemData object = getItem(position);
    // The position must be inside the current rows; getItem returns null beyond them.
    return object.getEnabled();
  }

  // -------------------------------------------------------------------------------------
  private void subscribeToBranding(Observable<Branding> brandingObservable) {
    // A branding subscription still waiting for its value is replaced, not kept beside the new one.
    SubscriptionUtils.unsubscribeSubscriptions(Collections.singletonList(mBrandingSubscription));
    // distinctUntilChanged skips repeats. On the first branding the rows are rebranded through
    // setRows and the subscription ends, so later branding changes are not applied. Because
    // getRows is passed in, a list filtered at that moment becomes the new original list.
    mBrandingSubscription = brandingObservable.
        distinctUntilChanged().
        observeOn(AndroidSchedulers.mainThread()).
        subscribe(branding -> {

                    mBranding = branding;
                    setRows(getRows());
                    SubscriptionUtils.unsubscribeSubscriptions(Collections.singletonList(mBrandingSubscription));
                  },
                  throwable -> {
                    Timber.e(throwable, "Failure in subscribeToBranding");
                    SubscriptionUtils.unsubscribeSubscriptions(Collections.singletonList(mBrandingSubscription));
                  });
  }

  // -------------------------------------------------------------------------------------
  private List<ListViewItemData> applyBranding(List<ListViewItemData> rows, Branding branding) {
    // Null rows, an empty list or a null branding return the input untouched; otherwise every
    // brander runs on every row in registration order, changing the rows in place.
    if (rows != null && branding != null && rows.size() > 0) {
      for (ListViewItemData row : rows) {
        for (RowBrander rowBrander : mRowBranders) {

          rowBrander.brandRow(row, branding);
        }
      }
    }
    return rows;
  }

  // -------------------------------------------------------------------------------------
  public int getTagForRows(List<ListViewItemData> rows) {
    // Reads the tag of the first row only; the list must be non-empty and its first element a
    // ListViewRowData.
    return ((ListViewRowData) rows.get(0)).getTag();
  }

  // -------------------------------------------------------------------------------------
  public List<String> getTagDataListForRowsWithTag(List<ListViewItemData> rows, int tag) {
    // Collects tag data from rows with the given tag: non-selectable rows always count, selectable
    // ones only when checked. For example, with tag 3, an edit row holding "42" plus two checkbox
    // rows, one checked, give two values. Tag data is cast to String, so a row holding another
    // type throws here.
    return Stream.of(rows).
                 filter(row -> (row instanceof ListViewRowData) && ((ListViewRowData) row).getTag() == tag &&
                 (!((ListViewRowData) row).isSelectable() || (((ListViewRowData) row).isSelectable() && ((ListViewRowData) row).isChecked()))).
                 map(row -> (String) ((ListViewRowData) row).getTagData()).
                 collect(Collectors.toList());
  }

  // -------------------------------------------------------------------------------------
  public List<String> getTagDataForSelectedRows(List<ListViewItemData> rows) {
    // Same collection restricted to checked selectable rows, whatever their tag.
    return Stream.of(rows).
                 filter(row -> (row instanceof ListViewRowData) && ((ListViewRowData) row).isSelectable() && ((ListViewRowData) row).isChecked()).
                 map(row -> (String) ((ListViewRowData) row).getTagData()).
                 collect(Collectors.toList());
  }

  // -------------------------------------------------------------------------------------
  public List<ListViewItemData> getRowsWithTag(List<ListViewItemData> rows, int tag) {
    // Keeps ListViewRowData rows with the given tag in their original order, checked or not.
    return Stream.of(rows).
                 filter(row -> (row instanceof ListViewRowData) && ((ListViewRowData) row).getTag() == tag).
                 collect(Collectors.toList());
  }

  // -------------------------------------------------------------------------------------
  public boolean isLoggedInUserSelectedUser() {
    // False while either user is null, including before the user-id constructor's load finishes;
    // otherwise compares the two user ids.
    return mSelectedUser != null && mLoggedInUser != null && mSelectedUser.getUserId().equals(mLoggedInUser.getUserId());
  }

  // -------------------------------------------------------------------------------------
  private void addRowBrander(RowBrander rowBrander) {
    // Branders only take effect on rows passed through setRows after they are added.
    mRowBranders.add(rowBrander);
  }

  // -------------------------------------------------------------------------------------
  private boolean hasCustomListener() {
    return mHasCustomListener;
  }

  // -------------------------------------------------------------------------------------
  public void setHasCustomListener(boolean hasCustomListener) {
    // Must be set before rows are bound; views already bound keep the click handler they were
    // given.
    mHasCustomListener = hasCustomListener;
  }
}
