/*
 * Shows care center content items as RecyclerView rows, with optional word filtering of their
 * titles. The setters store the items or filter and rebuild mRowSet, the filtered list of rows
 * that getItemCount, getItemViewType and onBindViewHolder read by position. A filter keeps only
 * the items where every filter word is the case-insensitive prefix of some title word, and binding
 * bolds the matching text in each title. Changing the filter updates rows with per-row remove,
 * insert and change notifications, while other changes replace the whole row set. Tapping a row
 * hands its link to IntentUtils, or shows a toast when there is no usable link.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.viewholders.RowCareCenterEducationViewHolder;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.CareCenterContentItem;
import co.dorsania.patientio.util.IntentUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CareCenterEducationListAdapter extends BrandableAdapter {
    private Context mContext;
    private String mFilterStr;
    private String mOrgId;
    private List<CareCenterContentItem> mContentItems;
    /**
     * Rows currently displayed, in display order, and RecyclerView positions index directly into
     * it. It starts empty, so the list shows nothing until setContentItems is called.
     */
    private ArrayList<Object> mRowSet;


    /**
     * View type for items with a non-empty image URL. ROW_TYPE_EDUCATION is used when the URL is
     * empty, and both bind the same way.
     */
    private static final int ROW_TYPE_EDUCATION_WITH_IMAGE = 0;
    private static final int ROW_TYPE_EDUCATION = 1;

    public CareCenterEducationListAdapter(Context ctx, String userListSponsorId) {
        super(ctx, userListSponsorId);
        mRowSet = new ArrayList<Object>();
        mContext = ctx;
    }

    /**
     * Replaces the source items and rebuilds with a full refresh, applying the current filter
     * again. A null list produces no rows.
     */
    public void setContentItems(List<CareCenterContentItem> contentItems) {
        mContentItems = contentItems;
        buildRowSet(false);
    }

    /**
     * Stores the org id and rebuilds with a full refresh, although buildRowSet does not read
     * mOrgId, so the rows come only from the items and the filter.
     */
    public void setOrgId(String orgId) {
        mOrgId = orgId;
        buildRowSet(false);
    }

    /**
     * A null filter, or one that is empty after trimming, shows every item. The rebuild uses the
     * incremental path so rows animate in and out as the user types.
     */
    public void setFilter(String filterString) {
        if (filterString != null) {
            mFilterStr = filterString.trim();
        } else {
            mFilterStr = null;
        }
        buildRowSet(true);
    }

    public String getFilter() {
        return mFilterStr;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int rowType) {
        // Both row types share one layout, and onBindViewHolder shows or hides the image per item.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_care_center_education_with_image, viewGroup, false);
        return new RowCareCenterEducationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int rowType = getItemViewType(position);
        switch (rowType) {
            case ROW_TYPE_EDUCATION:
            case ROW_TYPE_EDUCATION_WITH_IMAGE:
                final CareCenterContentItem data = (CareCenterContentItem) mRowSet.get(position);
                RowCareCenterEducationViewHolder eduViewHolder = (RowCareCenterEducationViewHolder)viewHolder;
                // The filter is trimmed and non-empty here, so splitting on whitespace never
                // yields an empty word.
                if (!TextUtils.isEmpty(mFilterStr)) {
                    String[] filterWords = mFilterStr.split("\\s+");
                    SpannableString titleText = new SpannableString(data.getTitle());
                    for (String filterWord : filterWords) {
                        // The first match may fall anywhere in the title, but later matches are
                        // only looked for after a space. For example, "Heart Health Tips" with
                        // filter "he" bolds 0–2, then finds " he" at 5, moves to 6 and bolds 6–8,
                        // and the next search returns -1, which ends the loop.
                        int i = data.getTitle().toLowerCase().indexOf(filterWord.toLowerCase());
                        while (i > -1) {
                            int ii = i + filterWord.length();
                            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                            titleText.setSpan(boldSpan, i, ii, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            i = data.getTitle().toLowerCase().indexOf(" " + filterWord.toLowerCase(), ii);
                            // indexOf returns -1 when nothing is found, which ends the loop. A hit
                            // is always at or after ii, which is at least 1, so one is added to
                            // skip the space.
                            if (i > 0) {
                                i += 1; //starting AFTER the space
                            }
                        }
                    }
                    eduViewHolder.mEducationContentTitle.setText(titleText);
                } else {
                    eduViewHolder.mEducationContentTitle.setText(data.getTitle());
                }
                // For "Url" or "Converted" content types (any case), the item's content is the
                // link. Otherwise the click falls back to getUri.
                boolean isUrl = (data.getContentType() != null && (data.getContentType().equalsIgnoreCase("Url")
                        || data.getContentType().equalsIgnoreCase("Converted")));

                if (!TextUtils.isEmpty(data.getImageUrl())) {
                    eduViewHolder.mEducationImage.setVisibility(View.VISIBLE);
                    // The tag remembers the URL last requested for this recycled ImageView, so
                    // rebinding the same URL does not reload the image.
                    String tag = null;
                    if (eduViewHolder.mEducationImage.getTag() != null && eduViewHolder.mEducationImage.getTag() instanceof String) {
                        tag = (String)eduViewHolder.mEducationImage.getTag();
                    }
                    if (TextUtils.isEmpty(tag) || !tag.equals(data.getImageUrl())) {
                        // Cancels any pending load for the view's previous item, so an older image
                        // cannot land on the row after the new one is requested.
                        Picasso.with(mContext).cancelRequest(eduViewHolder.mEducationImage);
                        eduViewHolder.mEducationImage.setTag(data.getImageUrl());
                        Picasso.with(mContext).load(data.getImageUrl()).into(eduViewHolder.mEducationImage);
                    }
                } else {
                    eduViewHolder.mEducationImage.setVisibility(View.GONE);
                }

                // The listener captures this position's item. A link is passed on only when
                // IntentUtils.intentIsOk accepts it, and otherwise a toast is shown.
                eduViewHolder.itemView.setOnClickListener(view -> {
                    if (isUrl) {
                        IntentUtils.createWebIntent(data.getContent());
                        if (IntentUtils.intentIsOk(mContext, IntentUtils.createWebIntent(data.getContent()))) {
                            IntentUtils.createWebIntent(mContext, data.getContent());
                        } else {
                            IntentUtils.showInvalidIntentToast(mContext);
                        }
                    } else if (!TextUtils.isEmpty(data.getUri())) {
                        if (IntentUtils.intentIsOk(mContext, IntentUtils.createWebIntent(data.getUri()))) {
                            IntentUtils.createWebIntent(mContext, data.getUri());
                        } else {
                            IntentUtils.showInvalidIntentToast(mContext);
                        }
                    } else {
                        IntentUtils.showInvalidIntentToast(mContext);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row must be a CareCenterContentItem, and any other object throws.
        Object rowData = mRowSet.get(position);
        if (rowData instanceof CareCenterContentItem) {
            CareCenterContentItem item = (CareCenterContentItem) rowData;
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                return ROW_TYPE_EDUCATION_WITH_IMAGE;
            } else {
                return ROW_TYPE_EDUCATION;
            }
        } else {
            throw new RuntimeException("Invalid row type");
        }
    }

    @Override
    public int getItemCount() {
        return mRowSet.size();
    }

    /**
     * forFilter selects incremental notifications (true) or a full replace and refresh (false).
     * Both paths first build tmpRowSet from mContentItems and mFilterStr.
     */
    private void buildRowSet(boolean forFilter) {
        ArrayList<Object> tmpRowSet = new ArrayList<Object>();

        if (mContentItems != null) {
            if (TextUtils.isEmpty(mFilterStr)) {
                tmpRowSet.addAll(mContentItems);
            } else {
                // For example, filter "hea ti" keeps "Heart Health Tips", because "hea" starts
                // "Heart" and "ti" starts "Tips". The filter "eart" keeps nothing, because it
                // starts no title word.
                String[] filterWords = mFilterStr.split("\\s+");
                for (CareCenterContentItem icon : mContentItems) {
                    // Items with an empty title are dropped whenever a filter is active.
                    if (!TextUtils.isEmpty(icon.getTitle())) {
                        boolean hasAllFilterWords = true;
                        String[] titleWords = icon.getTitle().split("\\s+");
                        for (String filterWord : filterWords) {
                            boolean filterWordFound = false;
                            for (String titleWord : titleWords) {
                                if (filterWord.length() <= titleWord.length() && titleWord.toLowerCase().startsWith(filterWord.toLowerCase())) {
                                    filterWordFound = true;
                                    break;
                                }
                            }

                            if (!filterWordFound) {
                                hasAllFilterWords = false;
                                break;
                            }
                        }

                        if (hasAllFilterWords) {
                            tmpRowSet.add(icon);
                        }

                    }
                }
            }
        }

        // Rows are matched between the old and new lists with contains, which uses the items'
        // equals.
        if (forFilter && mRowSet != null) {
            List<Integer> indexesToInsert = new ArrayList<Integer>();
            List<Integer> indexesToDelete = new ArrayList<Integer>();
            // Deletion indexes are collected from highest to lowest, so each removal leaves the
            // lower indexes still to be removed unchanged.
            for (int i = mRowSet.size() - 1; i >= 0; --i) {
                Object k = mRowSet.get(i);
                if (!tmpRowSet.contains(k)) {
                    indexesToDelete.add(i);
                }
            }
            // Insert indexes are positions in the new list. They are applied in ascending order
            // after the deletions, so each insert lands at its final position.
            for (int i = 0; i < tmpRowSet.size(); i++) {
                Object k = tmpRowSet.get(i);
                if (!mRowSet.contains(k)) {
                    indexesToInsert.add(i);
                }
            }
            for (int delInd : indexesToDelete) {
                mRowSet.remove(delInd);
                notifyItemRemoved(delInd);
            }
            for (int insInd : indexesToInsert) {
                mRowSet.add(insInd, tmpRowSet.get(insInd));
                notifyItemInserted(insInd);
            }
            // Rows that were not inserted are rebound, so their title highlighting follows the new
            // filter.
            for (int i = 0; i < mRowSet.size(); i++) {
                if (!indexesToInsert.contains(i)) {
                    notifyItemChanged(i);
                }
            }
        } else {
            mRowSet = tmpRowSet;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBranding(Branding branding) {
        // Rebinds every row after a branding change.
        notifyDataSetChanged();
    }
}
