/*
 * Builds the rows for a RecyclerView of messaging parties: a filtered, sorted list with divider
 * rows between entries. Two BehaviorSubjects hold the latest party list and the latest filter
 * text. combineLatest joins them, keeps parties whose lowercased display name contains the filter,
 * and sorts them with MessagingPartyComparator. A second stage inserts Boolean divider markers and
 * hands the finished list to the main thread, which replaces mRows and refreshes the view.
 * getItemViewType tells parties from dividers by the row object's class, onBindViewHolder casts
 * each row to match, and tapping a party opens its messages.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.InboxActivity;
import co.dorsania.patientio.adapters.viewholders.DividerViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowCircleIconOneLineViewHolder;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

public class InboxMessagingPartiesAdapter extends BrandableAdapter {
    private static final int ROW_TYPE_PARTY = 0;
    private static final int ROW_TYPE_DIVIDER = 1;
    private BehaviorSubject<List<MessagingParty>> mMessagingPartySubject;
    private BehaviorSubject<String> mFilterSubject;
    private Subscription mFilteredRowsSubscription;
    /**
     * Holds MessagingParty objects mixed with Boolean divider markers; it is swapped for a new
     * list on the main thread rather than edited in place.
     */
    private List<Object> mRows = new ArrayList<>();
    private Context mContext;

    public InboxMessagingPartiesAdapter(Context context, String currentUserId) {
        super(context);
        this.mContext = context;
        // Seeding both subjects lets combineLatest emit at once, so the adapter shows an empty
        // list right away instead of waiting for both setters to be called.
        mFilterSubject = BehaviorSubject.create("");
        mMessagingPartySubject = BehaviorSubject.create(new ArrayList<MessagingParty>());
        subscribeToData();
    }

    @Override
    public void onBranding(Branding branding) {
        // no-op
    }

    /**
     * The combined stream recomputes the rows from this list and the latest filter.
     */
    public void setMessagingPartyList(List<MessagingParty> messagingPartyList) {
        mMessagingPartySubject.onNext(messagingPartyList);
    }

    /**
     * The text is normalized and debounced downstream, so rapid typing leads to a single
     * recompute.
     */
    public void setFilterText(String filterText) {
        mFilterSubject.onNext(filterText);
    }

    private void subscribeToData() {
        // Dropping any earlier subscription keeps two streams from writing to mRows.
        if (mFilteredRowsSubscription != null && !mFilteredRowsSubscription.isUnsubscribed()) {
            mFilteredRowsSubscription.unsubscribe();
        }

        // Null filter text becomes "", and other text is lowercased and trimmed, so " Ann "
        // becomes "ann". distinctUntilChanged skips values that normalize to the same text, and
        // the 50 ms debounce waits for typing to pause.
        Observable<List<MessagingParty>> messageThreadRows = Observable.combineLatest(
                mMessagingPartySubject.asObservable(),
                mFilterSubject.flatMap(filter -> Observable.just(filter == null ? "" : filter.toLowerCase().trim()))
                        .distinctUntilChanged()
                        .debounce(50L, TimeUnit.MILLISECONDS, Schedulers.computation()),
                (messagingPartyList, filterString) -> {
                    ArrayList<MessagingParty> toReturnRows = null;
                    // A null or empty party list gives an empty row list, which clears the view.
                    if (messagingPartyList != null && messagingPartyList.size() > 0) {
                        toReturnRows = new ArrayList<>();
                        if (TextUtils.isEmpty(filterString)) {
                            toReturnRows.addAll(messagingPartyList);
                        } else {
                            for (MessagingParty messagingParty : messagingPartyList) {
                                // Matches substrings, so the filter "ann" keeps "Joanne Smith".
                                if (messagingParty.getDisplayName().toLowerCase().contains(filterString)) {
                                    toReturnRows.add(messagingParty);
                                }
                            }
                        }

                        // Sorting runs after filtering, so only the kept parties are ordered.
                        Collections.sort(toReturnRows, new MessagingPartyComparator());
                    } else {
                        toReturnRows = new ArrayList<>();
                    }

                    return toReturnRows;
                });

        // A divider goes before every party except the first, so parties A, B, C become A, true,
        // B, true, C, which is five rows.
        mFilteredRowsSubscription = messageThreadRows.switchMap(messages -> {
            List<Object> toReturnRows = new ArrayList<>();
            for (MessagingParty item : messages) {
                if (toReturnRows.size() > 0) toReturnRows.add(true); // Show Divider

                toReturnRows.add(item);
            }

            return Observable.just(toReturnRows);
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newRows -> {
                    // mRows is replaced on the main thread just before notifyDataSetChanged, so
                    // the RecyclerView reads the new size and rows together.
                    mRows = newRows;
                    notifyDataSetChanged();
                }, throwable -> {
                    Timber.e(throwable, "Failure in mFilteredRowsSubscription");
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Wrapping the parent context in AppTheme styles the inflated rows with the app theme.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(parent.getContext(), R.style.AppTheme));
        View v = null;
        RecyclerView.ViewHolder vh = null;
        // Any view type other than the two constants returns a null holder.
        switch (viewType) {
            case ROW_TYPE_PARTY:
                v = inflater.inflate(R.layout.row_card_composite_circle_avatar_one_line, parent, false);
                vh = new RowCircleIconOneLineViewHolder(v);
                break;
            case ROW_TYPE_DIVIDER:
                v = inflater.inflate(R.layout.card_row_divider, parent, false);
                vh = new DividerViewHolder(v);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int rowType = getItemViewType(position);
        switch (rowType) {
            case ROW_TYPE_PARTY:
                final RowCircleIconOneLineViewHolder vh = (RowCircleIconOneLineViewHolder) holder;
                final MessagingParty messagingParty = (MessagingParty)mRows.get(position);
                // Organizations get the house icon. People get their photo thumbnail with the
                // default profile image as placeholder, or just the default image when they have
                // no photo.
                if (messagingParty.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {
                    vh.mIcon.setImageForRowHelper(null, R.drawable.ico_house, true, getBrandingColor());
                } else if (messagingParty.getPhoto() != null) {
                    vh.mIcon.setImageForRowHelper(messagingParty.getPhoto().getBestThumbnailURL(), R.drawable.default_profile_photo, false, getBrandingColor());
                } else {
                    vh.mIcon.setImageForRowHelper(null, R.drawable.default_profile_photo, false, getBrandingColor());
                }
                if (messagingParty.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {
                    vh.mTextVh.mTextOne.setText(messagingParty.getDisplayName());
                } else {
                    // Bolds the last name by spanning the end of the display name. For example,
                    // "Ann Lee" with last name "Lee" spans 7 - 3 = 4 to 7, which bolds "Lee". This
                    // relies on the display name ending with the last name.
                    SpannableString string = new SpannableString(messagingParty.getDisplayName());
                    if (!TextUtils.isEmpty(messagingParty.getLastName())) {
                        StyleSpan span = new StyleSpan(Typeface.BOLD);
                        string.setSpan(span, messagingParty.getDisplayName().length() - messagingParty.getLastName().length(), messagingParty.getDisplayName().length(), 0);
                    }
                    vh.mTextVh.mTextOne.setText(string);
                }

                // The listener is set on every bind because holders are recycled, so each tap
                // opens the party now shown in that row.
                vh.itemView.setOnClickListener(view -> {
                    Intent intent = InboxActivity.generateMessagesIntent(mContext, messagingParty);
                    mContext.startActivity(intent);
                });
                break;
            case ROW_TYPE_DIVIDER:
                // The Boolean stored in the row decides whether the divider is inset;
                // subscribeToData always stores true.
                boolean insetDivider = (boolean)mRows.get(position);
                DividerViewHolder vhDivider = (DividerViewHolder) holder;
                vhDivider.insetDivider(mContext, insetDivider);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object row = mRows.get(position);
        // Any row that is not a Boolean, including a User, is treated as a party row.
        int rowType = 0; // default of messaging party
        if (row instanceof User) {
            // Do nothing
        } else if (row instanceof Boolean) {
            rowType = ROW_TYPE_DIVIDER;
        }
        return rowType;
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    /**
     * Orders organizations before people. Organizations compare by display name, ignoring case.
     * People compare by last name, then by first name, and each name is used only when both
     * parties have a non-empty value.
     */
    private class MessagingPartyComparator implements Comparator<MessagingParty> {
        @Override
        public int compare(MessagingParty messagingParty1, MessagingParty messagingParty2) {
            int result = -1;
            if (messagingParty1 == null) {
                result = -1;
            } else if (messagingParty2 == null) {
                result = 1;
            } else if (messagingParty1 == messagingParty2 || (messagingParty1.equals(messagingParty2))) {
                result = 0;
            } else {
                if (messagingParty1.getPartyType() == MessagingParty.PartyType.ORGANIZATION ||
                        messagingParty2.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {
                    if (messagingParty1.getPartyType() == MessagingParty.PartyType.ORGANIZATION &&
                            messagingParty2.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {
                        result = messagingParty1.getDisplayName().compareToIgnoreCase(messagingParty2.getDisplayName());
                    } else if (messagingParty1.getPartyType() == MessagingParty.PartyType.ORGANIZATION) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                } else {
                    // For "Ann Lee" against "Bob Lee", the last names tie, so the first names
                    // decide and "Ann" sorts first.
                    if (!TextUtils.isEmpty(messagingParty1.getLastName()) && !TextUtils.isEmpty(messagingParty2.getLastName())) {
                        result = messagingParty1.getLastName().compareToIgnoreCase(messagingParty2.getLastName());
                        if (result != 0) return result;
                    }
                    if (!TextUtils.isEmpty(messagingParty1.getFirstName()) && !TextUtils.isEmpty(messagingParty2.getFirstName())) {
                        result = messagingParty1.getFirstName().compareToIgnoreCase(messagingParty2.getFirstName());
                        if (result != 0) return result;
                    }
                    // When the names tie, or are missing on one side, the two people count as
                    // equal.
                    result = 0;
                }
            }
            return result;
        }
    }

    private static class ActionbarSpacer {
    }
}
