/*
 * Fills the shared task row fields: four required views (outer row, overlay, task icon, progress
 * bar) and two optional icons. Required lookups fail with an exception when the id is absent.
 * Optional ones pass null through castView, so the field ends up null. The goal-row binder extends
 * this one and calls this bind before adding its own field.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import co.dorsania.patientio.R;

public class RowTaskBaseViewHolder$$ViewBinder<T extends co.dorsania.patientio.adapters.viewholders.RowTaskBaseViewHolder> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.row, "field 'mOuterContainer'");
    target.mOuterContainer = finder.castView(view, R.id.row, "field 'mOuterContainer'");
    view = finder.findRequiredView(source, R.id.overlay, "field 'mOverlayContainer'");
    target.mOverlayContainer = finder.castView(view, R.id.overlay, "field 'mOverlayContainer'");
    view = finder.findRequiredView(source, R.id.task_icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.task_icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    // The optional lookup passes no description, so a missing attachment icon yields null instead
    // of an error. The holder marks the field @Nullable to match; the alerted icon below works the
    // same way.
    view = finder.findOptionalView(source, R.id.attachment_icon, null);
    target.mAttachmentIcon = finder.castView(view, R.id.attachment_icon, "field 'mAttachmentIcon'");
    view = finder.findOptionalView(source, R.id.alerted_icon, null);
    target.mAlertedIcon = finder.castView(view, R.id.alerted_icon, "field 'mAlertedIcon'");
  }

  @Override
  public void unbind(T target) {
    target.mOuterContainer = null;
    target.mOverlayContainer = null;
    target.mIcon = null;
    target.mProgressBar = null;
    target.mAttachmentIcon = null;
    target.mAlertedIcon = null;
  }
}
