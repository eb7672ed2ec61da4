/*
 * Row holder for the care center about-us section: a contact label, three text buttons for email,
 * message and call, and three matching cards.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowCareCenterAboutUsButtonsViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.contact_care_team_tv)
    public TextView mContactTv;

    @Bind(R.id.email_btn)
    public TextView mEmailTv;

    @Bind(R.id.message_btn)
    public TextView mMessageTv;

    @Bind(R.id.call_btn)
    public TextView mCallTv;

    @Bind(R.id.email_card)
    public CardView mEmailCard;

    @Bind(R.id.message_card)
    public CardView mMessageCard;

    @Bind(R.id.call_card)
    public CardView mCallCard;

    public RowCareCenterAboutUsButtonsViewHolder(View itemView) {

        super(itemView);

        // Fills every @Bind field from itemView; the fields stay null until this returns, so
        // nothing may read them earlier in the constructor.
        ButterKnife.bind(this, itemView);

    }

}
