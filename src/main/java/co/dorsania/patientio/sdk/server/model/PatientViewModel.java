/*
 * Converts the server's patient record into the SDK User used by the app. createPatient copies the
 * identity and contact fields, then builds nested objects only where there is data: an address, a
 * photo, appointments, care plan associations, settings and shared-care links, each converted by
 * its own model's factory. The user always gets the PATIENT role. createSponsor converts the
 * nested sponsor view model separately.
 */
package co.dorsania.patientio.sdk.server.model;

import android.text.TextUtils;

import co.dorsania.patientio.sdk.model.Appointment;
import co.dorsania.patientio.sdk.model.Location;
import co.dorsania.patientio.sdk.model.PatientCarePlanAssociation;
import co.dorsania.patientio.sdk.model.PendingSharedCareInvitation;
import co.dorsania.patientio.sdk.model.SessionToken;
import co.dorsania.patientio.sdk.model.Sex;
import co.dorsania.patientio.sdk.model.SharedCarePatient;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class PatientViewModel {
    private String Id;
    private String EmailAddress;
    private String UserName;
    private String FirstName;
    private String LastName;
    private String MobilePhone;
    private LocalDate BirthDate;
    private Sex Sex;
    private String TimeZoneId;
    private String Address1; // Street Address Line 1
    private String Address2; // Street Address Line 2
    private String City;
    private String State;
    private String PostalCode;
    private List<LocalDateTime> Appointments;
    private String SponsorId;
    private String OrganizationName;
    private String OrganizationId;
    private String CategoryName;
    private String CarePlanName;
    private ImageReadModel PatientPhoto;
    private List<String> Categories;
    private List<String> CarePlans;
    private List<PatientCarePlanAssociationViewModel> CarePlanAssociations;
    private List<SentSharedCareInvitation> OutgoingSharedCareInvitations;
    private List<SharedCarePatientViewModel> OutgoingSharedCare;
    private List<SharedCarePatientViewModel> IncomingSharedCare;
    private boolean CarePlanIsPersonal;
    private boolean IsDeactivated;

    /**
     * Provides both the single sponsor ID placed on the user and the result of createSponsor.
     */
    private SponsorViewModel Sponsor;
    private String SponsorName;
    private String SponsorPatientId;
    private PatientServerSettings Settings;

    public User createPatient()
    {
        User result = new User();
        result.setUserId(Id);
        // The server's SponsorPatientId becomes the user's sponsor-side user ID, kept separate
        // from Id.
        result.setSponsorUserId(SponsorPatientId);
        result.setEmailAddress(EmailAddress);
        result.setFirstName(FirstName);
        result.setLastName(LastName);
        result.setPhoneNumber(MobilePhone);
        result.setBirthDate(BirthDate);
        result.setSex(Sex);
        result.setTimeZoneId(TimeZoneId);
        result.setCarePlanIsPersonal(CarePlanIsPersonal);
        result.setIsDeactivated(IsDeactivated);

        /* Address. burst out if any address fields are non-empty. */
        if (!TextUtils.isEmpty(Address1) || !TextUtils.isEmpty(Address2) || !TextUtils.isEmpty(City) ||
                !TextUtils.isEmpty(State) || !TextUtils.isEmpty(PostalCode)) {
            // The two street lines are merged into one value by
            // Location.streetAddressForComponents; when all five parts are empty, the user's
            // address is never set, rather than set to a blank Location.
            Location address = new Location();
            address.setStreetAddress(Location.streetAddressForComponents(Address1, Address2));
            address.setCity(City);
            address.setState(State);
            address.setPostalCode(PostalCode);
            result.setAddress(address);
        }

        /* Patient photo. */
        if (PatientPhoto != null) {
            // Left unset when the server sent no photo.
            result.setPhoto(PatientPhoto.createPhoto());
        }

        /* Appointments */
        if (Appointments != null && Appointments.size() > 0) {
            // Each timestamp becomes an Appointment that carries only its date and time; null or
            // empty Appointments leave the user's appointments unset.
            List<Appointment> apps = new ArrayList<>();
            for (LocalDateTime curAppt : Appointments) {
                Appointment curA = new Appointment();
                curA.setDateTime(curAppt);
                apps.add(curA);
            }

            result.setAppointments(apps);
        }

        /* SponsorId */
        List<String> sponsorIds = new ArrayList<>();
        // The sponsor ID list is always set and holds at most one entry: Sponsor's id, or nothing
        // when Sponsor is null.
        if (Sponsor != null) {
            sponsorIds.add(Sponsor.getId());
        }
        result.setSponsorIds(sponsorIds);

        result.setOrganizationId(OrganizationId);
        result.setOrganizationName(OrganizationName);
        // The category and care plan ID lists are passed on as received, including null.
        result.setCategoryIds(Categories);
        result.setCarePlanIds(CarePlans);

        // A null list leaves associations unset, while a list of only null entries yields an empty
        // list, since null entries are skipped.
        if (CarePlanAssociations != null) {
            ArrayList<PatientCarePlanAssociation> locs = new ArrayList<>();
            for (PatientCarePlanAssociationViewModel curA : CarePlanAssociations) {
                if (curA != null) {
                    locs.add(curA.generatePatientCarePlanAssociation());
                }
            }
            result.setCarePlanAssociations(locs);
        }

        if (Settings != null) {
            result.setPatientSettings(Settings.createPatientSettings());
        }

        result.addRole(SessionToken.Role.PATIENT);

        // Unlike care plan associations, both shared-care lists are always set, and are empty when
        // the server sent none; null entries are skipped in each.
        ArrayList<SharedCarePatient> familyOfList = new ArrayList<>();
        if (IncomingSharedCare != null) {
            for (SharedCarePatientViewModel cur : IncomingSharedCare) {
                if (cur != null) {
                    familyOfList.add(cur.createSharedCarePatient());
                }
            }
        }
        result.setIncomingSharedCare(familyOfList);
        ArrayList<SharedCarePatient> familyMembersList = new ArrayList<>();
        if (OutgoingSharedCare != null) {
            for (SharedCarePatientViewModel cur : OutgoingSharedCare) {
                if (cur != null) {
                    familyMembersList.add(cur.createSharedCarePatient());
                }
            }
        }
        result.setOutgoingSharedCare(familyMembersList);

        // Sent invitations follow the care plan rule: a null list leaves them unset, and null
        // entries are dropped.
        if (OutgoingSharedCareInvitations != null) {
            ArrayList<PendingSharedCareInvitation> invitations = new ArrayList<>();
            for (SentSharedCareInvitation cur : OutgoingSharedCareInvitations) {
                if (cur != null) {
                    invitations.add(cur.createPendingSharedCareInvitation());
                }
            }
            result.setSentSharedCareInvitations(invitations);
        }
        return result;
    }

    /**
     * Requires Sponsor to be set, because the call goes through it directly.
     */
    public Sponsor createSponsor() { return Sponsor.createSponsor();}
}
