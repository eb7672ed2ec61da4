/*
 * Turns a sign-in token reply into a SessionToken. It copies the user details and access token,
 * computes an absolute expiry, and splits comma-separated sponsor, distributor and role strings
 * into lists and a role set.
 */
package co.dorsania.patientio.sdk.server.model;

import android.text.TextUtils;

import co.dorsania.patientio.sdk.model.SessionToken;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.joda.time.Instant;

public class Token {
    @SuppressWarnings("unused")
    private String id;
    @SuppressWarnings("unused")
    private String userName;
    @SuppressWarnings("unused")
    private long expires_in;
    @SuppressWarnings("unused")
    private String sponsors;
    @SuppressWarnings("unused")
    private String distributors;
    @SuppressWarnings("unused")
    private String roles;
    @SuppressWarnings("unused")
    private String access_token;

    public SessionToken createSession(){
        SessionToken s = new SessionToken();
        s.setUserID(this.id);
        s.setUserName(this.userName);
        s.setAccessToken(this.access_token);
        // expires_in is in seconds and is scaled to milliseconds, then added once to the current
        // time. A value of 3600 gives an expiry one hour after this method runs, not one hour
        // after the server issued the token.
        s.setExpirationDate(Instant.now().withDurationAdded(expires_in * 1000, 1));

        if(!TextUtils.isEmpty(this.sponsors))
            s.setSponsorIds(Arrays.asList(this.sponsors.split(",")));

        if(!TextUtils.isEmpty(this.distributors))
            s.setDistributorIds(Arrays.asList(this.distributors.split(",")));

        // Role names must match exactly and are case-sensitive. Unrecognised names are ignored,
        // and repeats collapse in the EnumSet.
        if(!TextUtils.isEmpty(this.roles)){
            List<String> roleList = Arrays.asList(this.roles.split(","));
            EnumSet<SessionToken.Role> roleSet = EnumSet.noneOf(SessionToken.Role.class);
            if(roleList.contains("Patient"))
                roleSet.add(SessionToken.Role.PATIENT);
            if(roleList.contains("Nurse"))
                roleSet.add(SessionToken.Role.NURSE);
            if(roleList.contains("CarePlanManager"))
                roleSet.add(SessionToken.Role.CARE_PLAN_MANAGER);
            if(roleList.contains("CareCoordinator"))
                roleSet.add(SessionToken.Role.CARE_COORDINATOR);
            if(roleList.contains("Relation"))
                roleSet.add(SessionToken.Role.RELATION);
            if(roleList.contains("SponsorAdministrator"))
                roleSet.add(SessionToken.Role.SPONSOR_ADMINISTRATOR);
            // If no listed name is recognised, roles stay unset instead of being set to an empty
            // set.
            if(roleSet.size() > 0)
                s.setRoles(roleSet);
        }
        return s;
    }

}
