package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestSupport {

    /** From the welcome screen's button through the accepted terms to the screen they lead to. */
    private String afterTerms(int welcomeButton) throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(welcomeButton).performClick();
        Intent terms = nextStarted(welcome);
        assertEquals(DisclaimerActivity.class.getName(), terms.getComponent().getClassName());
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, terms).setup().get();
        disclaimer.findViewById(R.id.agree_button).performClick();
        return nextStarted(disclaimer).getComponent().getClassName();
    }

    @Test
    public void acceptedTermsLeadToLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), afterTerms(R.id.login_button));
    }

    @Test
    public void acceptedTermsOfANewUserLeadToSignUp() throws Exception {
        assertEquals(SignupActivity.class.getName(), afterTerms(R.id.create_account_tv));
    }
}
