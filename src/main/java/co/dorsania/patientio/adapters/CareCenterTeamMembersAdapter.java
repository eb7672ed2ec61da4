/*
 * Lists care team members in a RecyclerView, with one row per member in the order given. Each row
 * uses a one-line layout showing the name, or a two-line layout adding the biography when the
 * member has one. The avatar is loaded with Picasso at a fixed row height, or the default profile
 * photo is used when the member has no thumbnail. Tapping a row hands the member's URI to
 * IntentUtils, or shows a toast when the URI is empty or rejected. A comparator orders members by
 * last name, then first name, then id.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.viewholders.RowCircleIconOneLineViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowCircleIconTwoLineViewHolder;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.CareTeamMember;
import co.dorsania.patientio.util.IntentUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CareCenterTeamMembersAdapter extends BrandableAdapter {
    /**
     * Never null, because the constructor and setCareTeamMembers always assign a list. Positions
     * index directly into it.
     */
    private List<CareTeamMember> mCareTeamMembers;
    private String mOrganizationId;
    private String mSponsorId;
    private Context mContext;

    /**
     * getItemViewType picks the one-line type when the biography is empty, and the type with bio
     * otherwise.
     */
    private static final int ROW_TYPE_CARE_TEAM_MEMBER = 0;
    private static final int ROW_TYPE_CARE_TEAM_MEMBER_WITH_BIO = 1;

    public CareCenterTeamMembersAdapter(Context context, String sponsorId, String organizationId) {
        super(context);
        mCareTeamMembers = new ArrayList<>();
        mContext = context;
        mSponsorId = sponsorId;
        mOrganizationId = organizationId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int rowType) {
        View v;
        RecyclerView.ViewHolder vh;
        // rowType comes from getItemViewType, which only returns the two constants handled here.
        switch (rowType) {
            case ROW_TYPE_CARE_TEAM_MEMBER:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_composite_circle_avatar_one_line, viewGroup, false);
                vh = new RowCircleIconOneLineViewHolder(v);
                break;
            case ROW_TYPE_CARE_TEAM_MEMBER_WITH_BIO:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_view_row_text_two_line_with_profile_image, viewGroup, false);
                vh = new RowCircleIconTwoLineViewHolder(v);
                break;
            default:
                vh = null;
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int rowType = getItemViewType(position);
        RowCircleIconOneLineViewHolder image_vh;
        RowCircleIconTwoLineViewHolder image_double_row_vh;
        // The member is read once and captured by the click listener built below.
        final CareTeamMember user = mCareTeamMembers.get(position);
        switch (rowType) {
            case ROW_TYPE_CARE_TEAM_MEMBER:
                image_vh = (RowCircleIconOneLineViewHolder) viewHolder;
                setIconImage(image_vh.mIcon, user);
                image_vh.mTextVh.mTextOne.setText(user.getFullName());
                image_vh.itemView.setOnClickListener(view -> {
                    // An empty URI is checked first, so intentIsOk only sees a non-empty link.
                    // Either failure shows the invalid-link toast.
                    if (!TextUtils.isEmpty(user.getUri()) && IntentUtils.intentIsOk(mContext, IntentUtils.createWebIntent(user.getUri()))) {
                        IntentUtils.createWebIntent(mContext, user.getUri());
                    } else {
                        IntentUtils.showInvalidIntentToast(mContext);
                    }
                });
                break;

            case ROW_TYPE_CARE_TEAM_MEMBER_WITH_BIO:
                image_double_row_vh = (RowCircleIconTwoLineViewHolder) viewHolder;
                setIconImage(image_double_row_vh.mIcon, user);
                image_double_row_vh.mTextVh.mTextOne.setText(user.getFullName());
                image_double_row_vh.mTextVh.mTextTwo.setText(user.getBiography());
                image_double_row_vh.itemView.setOnClickListener(view -> {
                    if (!TextUtils.isEmpty(user.getUri()) && IntentUtils.intentIsOk(mContext, IntentUtils.createWebIntent(user.getUri()))) {
                        IntentUtils.createWebIntent(mContext, user.getUri());
                    } else {
                        IntentUtils.showInvalidIntentToast(mContext);
                    }
                });
                break;
        }
    }

    private void setIconImage(ImageView iv, CareTeamMember member) {
        // Cancels any pending load for this recycled view, so an earlier member's photo cannot
        // overwrite this one.
        Picasso.with(mContext).cancelRequest(iv);
        // Height is fixed to the row image size, and a width of 0 lets Picasso keep the image's
        // aspect ratio.
        int rowImageSize = mContext.getResources().getDimensionPixelSize(R.dimen.row_image_size);
        // A missing photo, or one without a thumbnail URL, falls back to the bundled default photo
        // at the same size.
        if (member.getPhoto() != null && !TextUtils.isEmpty(member.getPhoto().getBestThumbnailURL())) {
            Picasso.with(mContext).load(member.getPhoto().getBestThumbnailURL())
                    .placeholder(R.drawable.default_profile_photo)
                    .resize(0, rowImageSize)
                    .into(iv);
        } else {
            Picasso.with(mContext).load(R.drawable.default_profile_photo)
                    .resize(0, rowImageSize)
                    .into(iv);
        }
    }

    @Override
    public int getItemViewType(int position) {
        CareTeamMember careTeamMember = mCareTeamMembers.get(position);
        return (TextUtils.isEmpty(careTeamMember.getBiography()) ? ROW_TYPE_CARE_TEAM_MEMBER : ROW_TYPE_CARE_TEAM_MEMBER_WITH_BIO);
    }

    @Override
    public int getItemCount() {
        return mCareTeamMembers.size();
    }

    @Override
    public void onBranding(Branding branding) {
        notifyDataSetChanged();
    }

    public void setCareTeamMembers(List<CareTeamMember> careTeamMembers) {
        // Copies the list so later changes to the caller's list do not reach the adapter. A null
        // argument clears the rows.
        mCareTeamMembers = (careTeamMembers == null ? new ArrayList<CareTeamMember>() : new ArrayList<>(careTeamMembers));
        buildRowSet();
    }

    /**
     * Only triggers a full refresh, with no filtering or sorting.
     */
    private void buildRowSet() {
        notifyDataSetChanged();
    }

    /**
     * Each step assigns retVal inside its condition and stops at the first non-zero result. For
     * example, "Smith" and "smith" tie on last name, so the first names decide. When either member
     * lacks a value, that step is skipped, and members with no deciding field compare as 0.
     */
    private class CareTeamMemberSort implements Comparator<CareTeamMember> {

        @Override
        public int compare(CareTeamMember usr1, CareTeamMember usr2) {
            int retVal = 0;
            // A null first argument sorts before everything, and a null second argument sorts
            // after a non-null first.
            if (usr1 == null) {
                retVal = -1;
            } else if (usr2 == null) {
                retVal = 1;
            } else if (usr1 == usr2 || usr1.equals(usr2)) {
                retVal = 0;
            } else if (!TextUtils.isEmpty(usr1.getLastName()) && !TextUtils.isEmpty(usr2.getLastName())
                    && 0 != (retVal = usr1.getLastName().compareToIgnoreCase(usr2.getLastName()))) {
                //retVal is already set
            } else if (!TextUtils.isEmpty(usr1.getFirstName()) && !TextUtils.isEmpty(usr2.getFirstName())
                    && 0 != (retVal = usr1.getFirstName().compareToIgnoreCase(usr2.getFirstName()))) {
                //retVal is already set
            } else if (!TextUtils.isEmpty(usr1.getId()) && !TextUtils.isEmpty(usr2.getId())
                    && 0 != (retVal = usr1.getId().compareToIgnoreCase(usr2.getId()))) {
                //retVal is already set
            } else {
                retVal = 0;
            }

            return retVal;
        }
    }
}
