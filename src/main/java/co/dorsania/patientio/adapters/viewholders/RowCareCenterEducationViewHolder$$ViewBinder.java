/*
 * Copies the four views of a care center education row, the outer and content containers, the
 * image and the title, into the holder's fields, and nulls them on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowCareCenterEducationViewHolder$$ViewBinder<T extends RowCareCenterEducationViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id is required: a missing view, or one that cannot be cast to the field type, makes
   * binding fail with the quoted field name. Both containers only need to be some ViewGroup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_view, "field 'mOuterContainer'");
    target.mOuterContainer = finder.castView(view, R.id.card_view, "field 'mOuterContainer'");
    view = finder.findRequiredView(source, R.id.content_container, "field 'mContentContainer'");
    target.mContentContainer = finder.castView(view, R.id.content_container, "field 'mContentContainer'");
    view = finder.findRequiredView(source, R.id.education_content_image, "field 'mEducationImage'");
    target.mEducationImage = finder.castView(view, R.id.education_content_image, "field 'mEducationImage'");
    view = finder.findRequiredView(source, R.id.education_content_title, "field 'mEducationContentTitle'");
    target.mEducationContentTitle = finder.castView(view, R.id.education_content_title, "field 'mEducationContentTitle'");
  }

  /**
   * Clears all four references; the holder must be bound again before these fields are read.
   */
  @Override public void unbind(T target) {
    target.mOuterContainer = null;
    target.mContentContainer = null;
    target.mEducationImage = null;
    target.mEducationContentTitle = null;
  }
}
