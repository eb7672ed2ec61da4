/*
 * Read-only holder for a website URL, email address and Twitter handle received from the server,
 * each exposed by a getter.
 */
package co.dorsania.patientio.sdk.server.model;

public class DigitalContactInformation {
    private String WebsiteUrl;
    private String EmailAddress;
    private String Twitter;

    public String getWebsiteUrl() { return WebsiteUrl; }

    public String getEmailAddress() { return EmailAddress; }

    public String getTwitter() { return Twitter; }
}
