/*
 * Binds the five form widgets of ShareMyCareNewFragment to their views by resource id, and clears
 * them again on unbind. bind looks up each view in the source through the ButterKnife finder and
 * casts it to the field's type. The quoted field name is passed along so that a failure message
 * names the field. unbind sets every field back to null, so the fragment keeps no view references
 * after its view is released.
 */
package co.dorsania.patientio.fragment.sharemycare;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

import com.rengwuxian.materialedittext.MaterialEditText;

public class ShareMyCareNewFragment$$ViewBinder<T extends co.dorsania.patientio.fragment.sharemycare.ShareMyCareNewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the inflated layout, so every id bound here
    // must exist there; castView then checks that the view has the field's type.
    view = finder.findRequiredView(source, R.id.first_name_edittext, "field 'mFirstNameEditText'");
    target.mFirstNameEditText = finder.<MaterialEditText>castView(view, R.id.first_name_edittext, "field 'mFirstNameEditText'");
    view = finder.findRequiredView(source, R.id.last_name_edittext, "field 'mLastNameEditText'");
    target.mLastNameEditText = finder.<MaterialEditText>castView(view, R.id.last_name_edittext, "field 'mLastNameEditText'");
    view = finder.findRequiredView(source, R.id.email_edittext, "field 'mEmailEditText'");
    target.mEmailEditText = finder.<MaterialEditText>castView(view, R.id.email_edittext, "field 'mEmailEditText'");
    view = finder.findRequiredView(source, R.id.relationship_spinner, "field 'mRelationshipSpinner'");
    target.mRelationshipSpinner = finder.<Spinner>castView(view, R.id.relationship_spinner, "field 'mRelationshipSpinner'");
    view = finder.findRequiredView(source, R.id.permission_spinner, "field 'mPermissionSpinner'");
    target.mPermissionSpinner = finder.<Spinner>castView(view, R.id.permission_spinner, "field 'mPermissionSpinner'");
  }

  @Override public void unbind(T target) {
    target.mFirstNameEditText = null;
    target.mLastNameEditText = null;
    target.mEmailEditText = null;
    target.mRelationshipSpinner = null;
    target.mPermissionSpinner = null;
  }
}
