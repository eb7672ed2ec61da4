package co.dorsania.patientio.sdk.auth;

/**
 * Credentials that Session.login turns into a session token; the auth type names the grant.
 */
public interface AuthProvider {
    String getAuthType();
}
