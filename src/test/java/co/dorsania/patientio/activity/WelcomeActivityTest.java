/*
 * Walks the first-run path. Each welcome button leads to the disclaimer, and its agree button then
 * leads to login or sign-up depending on which welcome button started the path. A further test
 * follows the terms link in the disclaimer's help text into a web view. It then fetches that page
 * and the attributions page over the network and checks each page's title.
 */
package co.dorsania.patientio.activity;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import co.dorsania.patientio.AppTestSupport;
import co.dorsania.patientio.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestSupport {

    /** From the welcome screen's button through the accepted terms to the screen they lead to. */
    private String afterTerms(int welcomeButton) throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The click must start the disclaimer, not the next screen; the assertion below checks
        // this before the terms are accepted.
        welcome.findViewById(welcomeButton).performClick();
        Intent terms = nextStarted(welcome);
        assertEquals(DisclaimerActivity.class.getName(), terms.getComponent().getClassName());
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, terms).setup().get();
        disclaimer.findViewById(R.id.agree_button).performClick();
        // Returns the class name of whatever the agree button starts, so each test can compare it
        // with the screen its button should reach.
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

    @Test
    public void theTermsLinkAndTheAttributionsLoadTheirPages() throws Exception {
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        // The first ClickableSpan in this help text is invoked directly on the next line, and the
        // test relies on it being the terms link.
        TextView help = (TextView) disclaimer.findViewById(R.id.terms_help_text);
        ((Spanned) help.getText()).getSpans(0, help.length(), ClickableSpan.class)[0].onClick(help);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, nextStarted(disclaimer)).setup().get();
        // The address comes from the web view's shadow: the last URL it was told to load.
        String url = shadowOf(findView(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // The fetched page's title must equal the app's terms string, so a change to either fails
        // here.
        assertTrue(fetch(url).contains("<title>" + disclaimer.getString(R.string.S_Terms_and_Conditions) + "</title>"));
        assertTrue(fetch(disclaimer.getString(R.string.attributionsURL)).contains("<title>Attributions</title>"));
    }

    /** The page at the address, read as the web view would; a status other than 200 fails. */
    private static String fetch(String url) throws Exception {
        // Any status other than 200 fails before the body is read, and the body is decoded as
        // UTF-8.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
