/*
 * Row holder for an education card: two nested containers, an image and a title text.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowCareCenterEducationViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.card_view)
    public ViewGroup mOuterContainer;

    @Bind(R.id.content_container)
    public ViewGroup mContentContainer;

    @Bind(R.id.education_content_image)
    public ImageView mEducationImage;

    @Bind(R.id.education_content_title)
    public TextView mEducationContentTitle;

    public RowCareCenterEducationViewHolder(View itemView) {

        super(itemView);

        // Fills the four @Bind fields from itemView; they stay null until this call returns.
        ButterKnife.bind(this, itemView);
    }

}
