/*
 * Copies the seven views of the care center about-us buttons row into the holder's public fields,
 * and clears them again. bind looks up each id in source and casts the view to the field's
 * declared type. unbind sets every field back to null so the holder drops its references to the
 * views.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowCareCenterAboutUsButtonsViewHolder$$ViewBinder<T extends RowCareCenterAboutUsButtonsViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing, so a layout
   * lacking any of these ids stops binding instead of leaving a null field. castView likewise
   * fails when a view has the wrong type, for example a call_card that is not a CardView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_care_team_tv, "field 'mContactTv'");
    target.mContactTv = finder.castView(view, R.id.contact_care_team_tv, "field 'mContactTv'");
    view = finder.findRequiredView(source, R.id.email_btn, "field 'mEmailTv'");
    target.mEmailTv = finder.castView(view, R.id.email_btn, "field 'mEmailTv'");
    view = finder.findRequiredView(source, R.id.message_btn, "field 'mMessageTv'");
    target.mMessageTv = finder.castView(view, R.id.message_btn, "field 'mMessageTv'");
    view = finder.findRequiredView(source, R.id.call_btn, "field 'mCallTv'");
    target.mCallTv = finder.castView(view, R.id.call_btn, "field 'mCallTv'");
    view = finder.findRequiredView(source, R.id.email_card, "field 'mEmailCard'");
    target.mEmailCard = finder.castView(view, R.id.email_card, "field 'mEmailCard'");
    view = finder.findRequiredView(source, R.id.message_card, "field 'mMessageCard'");
    target.mMessageCard = finder.castView(view, R.id.message_card, "field 'mMessageCard'");
    view = finder.findRequiredView(source, R.id.call_card, "field 'mCallCard'");
    target.mCallCard = finder.castView(view, R.id.call_card, "field 'mCallCard'");
  }

  /**
   * After this runs, all seven fields are null and must not be used until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mContactTv = null;
    target.mEmailTv = null;
    target.mMessageTv = null;
    target.mCallTv = null;
    target.mEmailCard = null;
    target.mMessageCard = null;
    target.mCallCard = null;
  }
}
