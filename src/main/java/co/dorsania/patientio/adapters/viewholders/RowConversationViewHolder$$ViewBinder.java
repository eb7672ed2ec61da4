/*
 * Binds the two layers of a conversation row into the holder's fields, the content on top and the
 * content behind it, and nulls both on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowConversationViewHolder$$ViewBinder<T extends RowConversationViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mBehindContent is package-private in the holder. This binder can still set it because both
    // classes sit in the same package.
    view = finder.findRequiredView(source, R.id.row_behind_content, "field 'mBehindContent'");
    target.mBehindContent = finder.castView(view, R.id.row_behind_content, "field 'mBehindContent'");
    // If either id is missing from the row layout, binding throws an exception that names the
    // field.
    view = finder.findRequiredView(source, R.id.row_content_include, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.row_content_include, "field 'mContent'");
  }

  @Override public void unbind(T target) {
    target.mBehindContent = null;
    target.mContent = null;
  }
}
