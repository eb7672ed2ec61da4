/*
 * Binds the time-in and time-out text views of a RowTimeInTimeOutViewHolder row by id and nulls
 * both fields on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowTimeInTimeOutViewHolder$$ViewBinder<T extends RowTimeInTimeOutViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timeInTimeTv, "field 'mTimeInTv'");
    target.mTimeInTv = finder.castView(view, R.id.timeInTimeTv, "field 'mTimeInTv'");
    view = finder.findRequiredView(source, R.id.timeOutTimeTv, "field 'mTimeOutTv'");
    target.mTimeOutTv = finder.castView(view, R.id.timeOutTimeTv, "field 'mTimeOutTv'");
  }

  @Override public void unbind(T target) {
    target.mTimeInTv = null;
    target.mTimeOutTv = null;
  }
}
