package co.dorsania.patientio.sdk.auth;

import co.dorsania.patientio.sdk.model.SessionToken;

/**
 * A saved session token, used as it is until it runs out; the user name and password then get a
 * new one.
 */
public class TokenAuthProvider extends PasswordAuthProvider {

    private final SessionToken mSessionToken;

    public TokenAuthProvider(SessionToken sessionToken, String username, String password) {
        super(username, password);
        mSessionToken = sessionToken;
    }

    public SessionToken getSessionToken() {
        return mSessionToken;
    }
}
