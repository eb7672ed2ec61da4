/*
 * Shows the terms screen. It binds its views, makes two phrases inside the help text tappable and
 * underlined, and wires up the agree and disagree controls. Agree opens sign-up when the
 * ARG_NEW_USER argument is true and opens login otherwise; disagree finishes the host activity.
 * The link taps cast mContext, so the host must be a DisclaimerActivity.
 */
package co.dorsania.patientio.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.DisclaimerActivity;
import co.dorsania.patientio.activity.LoginActivity;
import co.dorsania.patientio.activity.SignupActivity;
import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.branding.ui.BrandingTextView;

public class DisclaimerFragment extends Fragment {

    //region Views
    @Bind(R.id.disclaimer_header_text)
    BrandingTextView mDisclaimerHeaderText;
    @Bind(R.id.disclaimer_body_text)
    BrandingTextView mDisclaimerBodyText;
    @Bind(R.id.terms_header_text)
    BrandingTextView mTermsHeaderText;
    @Bind(R.id.terms_help_text)
    BrandingTextView mTermsHelpText;
    @Bind(R.id.agree_button)
    BrandingTextView mAgreeButton;
    @Bind(R.id.disagree_tv)
    BrandingTextView mDisagreeTv;

    /**
     * Read from the arguments near the end of onCreateView. It stays false when no arguments
     * exist, so agree then opens login.
     */
    private boolean mIsNewUser;

    //endregion

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View layout = inflater.inflate(R.layout.fragment_disclaimer, container, false);
        // Must run before any view field below is used, because it fills those fields from the
        // inflated layout.
        ButterKnife.bind(this, layout);
        mContext = getContext();
        if (getResources().getBoolean(R.bool.disableWelcomeScreenBranding)) {
            BrandingManager.reset();
        }
        // The listener reads mIsNewUser at click time, so the value assigned later in this method
        // still takes effect.
        mAgreeButton.setOnClickListener(v -> {
            if (mIsNewUser) {
                showSignupActivity(v);
            } else {
                showLoginActivity(v);
            }
        });

        mDisagreeTv.setOnClickListener(v -> getActivity().finish());

        SpannableString spannableDisclaimerBody = new SpannableString(getString(R.string.S_Terms_and_Conditions_HELP_TEXT));

        // Both spans cast mContext when tapped, so a host that is not a DisclaimerActivity makes
        // the tap throw ClassCastException.
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                ((DisclaimerActivity) mContext).openTermsLink();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Adds an underline on top of the default link styling applied by super.
                ds.setUnderlineText(true);
            }
        };

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                ((DisclaimerActivity) mContext).openPrivacyLink();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };

        // Both phrases must occur in the help text, because indexOf returns -1 otherwise and
        // setSpan rejects a negative start. Only the first occurrence of each phrase gets a span.
        // Example: for the help text "Read Terms" and the phrase "Terms", the index is 5 and the
        // span covers 5 to 10.
        int indexOfTerms = getString(R.string.S_Terms_and_Conditions_HELP_TEXT).indexOf(getString(R.string.S_Terms_and_Conditions));
        int indexOfPrivacy = getString(R.string.S_Terms_and_Conditions_HELP_TEXT).indexOf(getString(R.string.S_Privacy_Policy));
        spannableDisclaimerBody.setSpan(termsClickableSpan, indexOfTerms,
                indexOfTerms + getString(R.string.S_Terms_and_Conditions).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableDisclaimerBody.setSpan(privacyClickableSpan, indexOfPrivacy,
                indexOfPrivacy + getString(R.string.S_Privacy_Policy).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Applies one color across the full text length, including both link ranges.
        spannableDisclaimerBody.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.secondary_text_light)), 0, getString(R.string.S_Terms_and_Conditions_HELP_TEXT).length(), 0);
        mTermsHelpText.setText(spannableDisclaimerBody);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        mTermsHelpText.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the highlight that is otherwise drawn behind a link while it is pressed.
        mTermsHelpText.setHighlightColor(Color.TRANSPARENT);

        // Arguments are null when the fragment was created without a Bundle; mIsNewUser then keeps
        // its current value.
        if (getArguments() != null) {
            mIsNewUser = getArguments().getBoolean("ARG_NEW_USER");
        }
        return layout;
    }

    private void showLoginActivity(View v) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Passes true to generateIntent whenever the signUpType resource differs from the activation
     * type string, and false when the two match.
     */
    private void showSignupActivity(View v) {
        String signUpType = getResources().getString(R.string.signUpType);
        Intent intent = SignupActivity.generateIntent(mContext,
                !signUpType.equals(getString(R.string.S_Sign_Up_Type_Activation)));
        startActivity(intent);
    }
}
