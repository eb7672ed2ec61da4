package co.dorsania.patientio.sdk.auth;

/**
 * User name and password, sent to the token endpoint with the "password" grant.
 */
public class PasswordAuthProvider implements AuthProvider {

    private final String mUsername;
    private final String mPassword;

    public PasswordAuthProvider(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    @Override
    public String getAuthType() {
        return "password";
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }
}
