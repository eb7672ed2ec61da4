/*
 * Looks up the six views of a DisclaimerFragment layout by resource id and stores each in the
 * matching field of the target. unbind later clears the same fields.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingTextView;

public class DisclaimerFragment$$ViewBinder<T extends co.dorsania.patientio.fragment.DisclaimerFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails when an id is absent from source, and its message carries the quoted
     * field name. castView then converts the found view to the declared type of that field.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.disclaimer_header_text, "field 'mDisclaimerHeaderText'");
        target.mDisclaimerHeaderText = finder.castView(view, R.id.disclaimer_header_text, "field 'mDisclaimerHeaderText'");
        view = finder.findRequiredView(source, R.id.disclaimer_body_text, "field 'mDisclaimerBodyText'");
        target.mDisclaimerBodyText = finder.castView(view, R.id.disclaimer_body_text, "field 'mDisclaimerBodyText'");
        view = finder.findRequiredView(source, R.id.terms_header_text, "field 'mTermsHeaderText'");
        target.mTermsHeaderText = finder.castView(view, R.id.terms_header_text, "field 'mTermsHeaderText'");
        view = finder.findRequiredView(source, R.id.terms_help_text, "field 'mTermsHelpText'");
        target.mTermsHelpText = finder.castView(view, R.id.terms_help_text, "field 'mTermsHelpText'");
        view = finder.findRequiredView(source, R.id.agree_button, "field 'mAgreeButton'");
        target.mAgreeButton = finder.castView(view, R.id.agree_button, "field 'mAgreeButton'");
        view = finder.findRequiredView(source, R.id.disagree_tv, "field 'mDisagreeTv'");
        target.mDisagreeTv = finder.castView(view, R.id.disagree_tv, "field 'mDisagreeTv'");
    }

    /**
     * Nulls every field that bind set, so the fragment holds no view references once it is
     * unbound.
     */
    @Override public void unbind(T target) {
        target.mDisclaimerHeaderText = null;
        target.mDisclaimerBodyText = null;
        target.mTermsHeaderText = null;
        target.mTermsHelpText = null;
        target.mAgreeButton = null;
        target.mDisagreeTv = null;
    }
}
