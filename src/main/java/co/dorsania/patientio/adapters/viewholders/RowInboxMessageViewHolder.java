/*
 * Holds an inbox message row. ButterKnife binds views for both a plain text layout and a media
 * layout, and a nested two-line text holder wraps the same item view. buildRichMessageViewHolder
 * switches a bound row into its media form by toggling visibilities and resizing the card.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingProgressBar;
import co.dorsania.patientio.widget.CircleImageViewLoader;

public class RowInboxMessageViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.card_view)
    public CardView mCardView;

    @Bind(R.id.text_container)
    public ViewGroup mTextContainerView;

    @Bind(android.R.id.icon)
    public CircleImageViewLoader mIcon;

    @Bind(R.id.sender_info_text)
    public TextView mSenderInfoTv;

    @Bind(R.id.read_receipt_text)
    public TextView mReadReceiptTv;

    @Bind(R.id.media_container)
    public ViewGroup mMediaContainerView;

    @Bind(R.id.image_view)
    public ImageView mImageView;

    @Bind(R.id.progress_bar)
    public BrandingProgressBar mProgressBar;

    @Bind(R.id.media_info_wrap)
    public ViewGroup mMediaInfoWrapper;

    @Bind(R.id.media_title)
    public TextView mMediaTitleTv;

    @Bind(R.id.media_url)
    public TextView mMediaURLTv;

    public RowTextTwoLineViewHolder mTextVh;
    /**
     * Refers to the same object as itemView, kept as a separate public field.
     */
    public View mView;

    public RowInboxMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mView = itemView;
        // Created after ButterKnife.bind, yet it wraps the whole itemView, so it does not depend
        // on any bound field.
        mTextVh = new RowTextTwoLineViewHolder(itemView);
    }

    /**
     * Hides the text container and shows the media container with only its progress bar visible.
     * The image, info wrapper, title and URL stay hidden until other code changes them.
     */
    public void buildRichMessageViewHolder() {
        mTextContainerView.setVisibility(View.GONE);
        mMediaContainerView.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mMediaInfoWrapper.setVisibility(View.GONE);
        mMediaTitleTv.setVisibility(View.GONE);
        mMediaURLTv.setVisibility(View.GONE);

        // Replaces the card's layout params with new full-width, content-height LinearLayout
        // params. Any margins or gravity the card had from its XML params are dropped.
        mCardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
