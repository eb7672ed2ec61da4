/*
 * Holds one user's profile, roles, care-plan links, appointments and shared-care data, and
 * converts it to and from JSON through toJSONObject and fromJSONObject, which share the JSON_* key
 * constants. The role set drives every permission check, from hasRole up to
 * hasWritePermissionForPatient. Getters for category and care plan ids create empty lists on
 * demand, while most other list fields may stay null. Appointments are kept sorted by date when
 * added one at a time. Shared-care lists are edited through copies so that removal during
 * iteration stays valid.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.dorsania.patientio.sdk.json.JSONUtils;
import co.dorsania.patientio.sdk.server.model.PatientPermissions;
import co.dorsania.patientio.sdk.utils.LangUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends Data {

    /**
     * The JSON key names are shared by toJSONObject and fromJSONObject, so renaming one changes
     * the wire format in both directions at once.
     */
    private static final String JSON_USER_ID = "userId";
    private static final String JSON_SPONSOR_USER_ID = "sponsorUserId";
    private static final String JSON_FIRST_NAME = "firstName";
    private static final String JSON_LAST_NAME = "lastName";
    private static final String JSON_EMAIL_ADDRESS = "emailAddress";
    private static final String JSON_PHONE_NUMBER = "phoneNumber";
    private static final String JSON_SEX = "sex";
    private static final String JSON_BIRTH_DATE = "birthDate";
    private static final String JSON_TIME_ZONE_ID = "timeZoneId";
    private static final String JSON_SPONSOR_IDS = "sponsorIds";
    private static final String JSON_ADDRESS = "address";
    private static final String JSON_PHOTO = "photo";
    private static final String JSON_APPOINTMENTS = "appointments";
    private static final String JSON_NOTIFICATION_SETTINGS = "notificationSettings";
    private static final String JSON_USER_ORGANIZATION_IDS = "userOrganizationIds";
    private static final String JSON_USER_SETTINGS = "userSettings";
    private static final String JSON_ORGANIZATION_ID = "organizationId";
    private static final String JSON_ORGANIZATION_NAME = "organizationName";
    private static final String JSON_CATEGORY_IDS = "categoryIds";
    private static final String JSON_CARE_PLAN_IDS = "carePlanIds";
    private static final String JSON_CARE_PLAN_IS_PERSONAL = "carePlanIsPersonal";
    private static final String JSON_ROLE_SET = "roleSet";
    /**
     * "familyOf" carries the incoming shared-care list and "familyMembers" the outgoing one.
     */
    private static final String JSON_FAMILY_OF = "familyOf";
    private static final String JSON_FAMILY_MEMBERS = "familyMembers";
    private static final String JSON_SENT_INVITATIONS = "sentInvitations";
    private static final String JSON_RECEIVED_INVITATIONS = "receivedInvitations";

    private String mUserId;
    private String mSponsorUserId;
    private String mFirstName;
    private String mLastName;
    private String mEmailAddress;
    private String mPhoneNumber;
    private Sex mSex;
    private LocalDate mBirthDate;
    private String mTimeZoneId;
    private List<String> mSponsorIds;
    private Location mAddress;
    private Photo mPhoto;
    private PatientSettings mPatientSettings;
    private UserSettings mUserSettings;
    private List<String> mUserOrganizationIds;
    private List<Appointment> mAppointments;
    private String mOrganizationId, mOrganizationName;
    private List<String> mCategoryIds;
    private List<String> mCarePlanIds;
    private boolean mCarePlanIsPersonal;
    /**
     * toJSONObject never writes this flag and fromJSONObject never reads it, so parsing leaves
     * whatever value the instance already held.
     */
    private boolean mIsDeactivated = false;
    /**
     * hasRole dereferences this set, so it must be non-null before any permission check. The
     * default constructor and the SharedCarePatient constructor create it, and setRolesFromNames
     * creates it when it is missing.
     */
    private Set<SessionToken.Role> mRoleSet;

    /**
     * hasWritePermissionForPatient reads the incoming list, and removeFamilyMemberByPatientId
     * edits the outgoing one.
     */
    private List<SharedCarePatient> mOutgoingSharedCare, mIncomingSharedCare;
    private List<PendingSharedCareInvitation> mSentSharedCareInvitations, mReceivedShareCareInvitations;
    /**
     * This field is neither serialised nor parsed, so it survives only through its setter.
     */
    private List<PatientCarePlanAssociation> mCarePlanAssociations;

    /**
     * Creation from a parcel goes through the private Parcel constructor, which hands the parcel
     * to the Data superclass.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Starting with an empty role set lets hasRole and hasRoles answer false instead of failing
     * before any role is added.
     */
    public User() {
        mRoleSet = new HashSet<SessionToken.Role>();
    }

    private User(Parcel in) {
        super(in);

    }

    /**
     * Builds a minimal user from a shared-care entry with only id, first and last name, and the
     * single PATIENT role. Other fields stay null, although getCategoryIds and getCarePlanIds
     * still return empty lists.
     */
    public User(final SharedCarePatient sharedCarePatient) {
        this.mUserId = sharedCarePatient.getPatientId();
        this.mFirstName = sharedCarePatient.getFirstName();
        this.mLastName = sharedCarePatient.getLastName();
        this.mRoleSet = new HashSet<>();
        this.mRoleSet.add(SessionToken.Role.PATIENT);
    }

    public User(final User user) {
        JSONUtils.jsonableCopy(user, this);
    }

    public boolean hasRole(SessionToken.Role role) {
        return mRoleSet.contains(role);
    }

    /**
     * Any one of the four staff roles is enough. For example, a user with only NURSE gets true
     * here but false from canEditPatientCarePlan.
     */
    public boolean hasAccessToOtherPatients() {
        return hasRole(SessionToken.Role.CARE_COORDINATOR) || hasRole(SessionToken.Role.CARE_PLAN_MANAGER) || hasRole(SessionToken.Role.NURSE) || hasRole(SessionToken.Role.SPONSOR_ADMINISTRATOR);
    }

    public boolean canEditPatientNotificationSettings() {
        return hasRole(SessionToken.Role.CARE_PLAN_MANAGER)  || hasRole(SessionToken.Role.SPONSOR_ADMINISTRATOR);
    }

    public boolean canInviteNewPatients() {
        return hasRole(SessionToken.Role.CARE_PLAN_MANAGER) || hasRole(SessionToken.Role.SPONSOR_ADMINISTRATOR);
    }

    public boolean canEditPatientCarePlan() {
        return hasRole(SessionToken.Role.CARE_COORDINATOR) || hasRole(SessionToken.Role.CARE_PLAN_MANAGER) || hasRole(SessionToken.Role.SPONSOR_ADMINISTRATOR);
    }

    public boolean hasPatientLikeRole() {
        return hasRole(SessionToken.Role.PATIENT) || hasRole(SessionToken.Role.RELATION);
    }

    public boolean canViewPendingInvitations() {
        return hasRole(SessionToken.Role.SPONSOR_ADMINISTRATOR) || hasRole(SessionToken.Role.CARE_PLAN_MANAGER);
    }

    /**
     * Only PATIENT or RELATION users can pass, so staff roles always get false here. The check
     * scans a copy of the incoming shared-care list for an entry whose patient id equals the
     * argument and whose permission is ReadWrite. For example, an entry ("p1", ReadWrite) gives
     * true for "p1", and an entry ("p1", Read) gives false.
     */
    public boolean hasWritePermissionForPatient(String patientUserId) {
        if(hasPatientLikeRole() && getIncomingSharedCare() != null) {
            List<SharedCarePatient> sharedCarePatientList = new ArrayList<>(getIncomingSharedCare());
            for(final SharedCarePatient patient : sharedCarePatientList) {
                if(patient != null && patient.getPatientId().equals(patientUserId) && patient.getPermission() != null && patient.getPermission() == PatientPermissions.ReadWrite) return true;
            }
        }
        return false;
    }

    public void addRole(SessionToken.Role role) {
        mRoleSet.add(role);
    }

    public boolean hasRoles() {
        return !mRoleSet.isEmpty();
    }

    /**
     * The returned set is a copy, so changing it does not change this user's roles. Use addRole or
     * addRoles for that.
     */
    public Set<SessionToken.Role> getRoles() {
        return new HashSet<SessionToken.Role>(mRoleSet);
    }

    /**
     * Roles are merged into the set, and a role that is already present is not added twice.
     */
    public void addRoles(Set<SessionToken.Role> roles) {
        mRoleSet.addAll(roles);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getSponsorUserId() {
        return mSponsorUserId;
    }

    public void setSponsorUserId(String sponsorUserId) {
        mSponsorUserId = sponsorUserId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public LocalDate getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(LocalDate birthDate) {
        mBirthDate = birthDate;
    }

    /**
     * Counts whole years from the birth date to today's local date, or returns -1 when no birth
     * date is set. For example, a birth date one day short of thirty years ago gives 29.
     */
    public int getAge() {
        return mBirthDate == null ? -1 : Years.yearsBetween(mBirthDate, new LocalDate()).getYears();
    }

    public String getTimeZoneId() {
        return mTimeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        mTimeZoneId = timeZoneId;
    }

    public boolean isDeactivated() {
        return mIsDeactivated;
    }

    public void setIsDeactivated(boolean isDeactivated) { mIsDeactivated = isDeactivated; }

    /**
     * Never returns null, because an unset sex reads as Sex.UNKNOWN. toJSONObject writes the raw
     * field, though, so an unset value is not written as UNKNOWN.
     */
    public Sex getSex() {
        return mSex == null ? Sex.UNKNOWN : mSex;
    }

    public void setSex(Sex sex) {
        this.mSex = sex;
    }

    public Location getAddress() {
        return mAddress;
    }

    public void setAddress(Location address) {
        this.mAddress = address;
    }

    public Photo getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Photo photo) {
        mPhoto = photo;
    }

    public List<String> getSponsorIds() {
        return mSponsorIds;
    }

    public void setSponsorIds(List<String> sponsorIds) {
        mSponsorIds = sponsorIds;
    }

    /**
     * LangUtils.formatName builds the combined name from the first and last name.
     */
    public String getFullName() {
        return LangUtils.formatName(getFirstName(), getLastName());
    }

    public List<String> getUserOrganizationIds() {
        return mUserOrganizationIds;
    }

    public void setUserOrganizationIds(List<String> userOrganizationIds) {
        mUserOrganizationIds = userOrganizationIds;
    }

    public PatientSettings getPatientSettings() {
        return mPatientSettings;
    }

    public void setPatientSettings(final PatientSettings settings) {
        mPatientSettings = settings;
    }

    public UserSettings getUserSettings() {
        return mUserSettings;
    }

    public void setUserSettings(final UserSettings userSettings) {
        mUserSettings = userSettings;
    }

    /**
     * Creates the list on first use, appends the appointment, then sorts the whole list by
     * getDateTime in ascending order. Each add therefore leaves the list in chronological order,
     * but a list passed to setAppointments is kept unsorted until the next add.
     */
    public void addAppointment(final Appointment appointment) {
        if(mAppointments == null) mAppointments = new ArrayList<>();
        mAppointments.add(appointment);
        Collections.sort(mAppointments, new Comparator<Appointment>() {
            @Override
            public int compare(Appointment lhs, Appointment rhs) {
                return lhs.getDateTime().compareTo(rhs.getDateTime());
            }
        });
    }

    /**
     * Removes the first element that equals the argument. With no list, nothing happens.
     */
    public void removeAppointment(final Appointment appointment) {
        if(mAppointments != null) mAppointments.remove(appointment);
    }

    public String getOrganizationId() {
        return mOrganizationId;
    }

    public void setOrganizationId(String organizationId) {
        mOrganizationId = organizationId;
    }

    public String getOrganizationName() {
        return mOrganizationName;
    }

    public void setOrganizationName(String organizationName) {
        mOrganizationName = organizationName;
    }

    /**
     * Never returns null, because a missing list is replaced by a stored empty one. hasCategoryIds
     * and getFirstCategoryId build on this: ["c1","c2"] gives "c1", and an empty list gives null.
     */
    public List<String> getCategoryIds() {
        if(mCategoryIds == null) mCategoryIds = new ArrayList<>();
        return mCategoryIds;
    }

    public boolean hasCategoryIds() {
        return getCategoryIds().size() > 0;
    }

    public String getFirstCategoryId() {
        return hasCategoryIds() ? getCategoryIds().get(0) : null;
    }

    /**
     * A null argument is stored as an empty list, so the never-null rule of getCategoryIds holds
     * after this call.
     */
    public void setCategoryIds(List<String> categoryIds) {
        if(categoryIds != null) {
            mCategoryIds = categoryIds;
        } else {
            mCategoryIds = new ArrayList<>();
        }
    }

    /**
     * Works like getCategoryIds: the list is created empty on first access, and getFirstCarePlanId
     * returns null when it has no elements.
     */
    public List<String> getCarePlanIds() {
        if(mCarePlanIds == null) mCarePlanIds = new ArrayList<>();
        return mCarePlanIds;
    }

    public boolean hasCarePlanIds() {
        return getCarePlanIds().size() > 0;
    }

    public List<PatientCarePlanAssociation> getCarePlanAssociations() {
        return mCarePlanAssociations;
    }

    public void setCarePlanAssociations(List<PatientCarePlanAssociation> carePlanAssociations) {
        this.mCarePlanAssociations = carePlanAssociations;
    }

    public String getFirstCarePlanId() {
        return hasCarePlanIds() ? getCarePlanIds().get(0) : null;
    }

    /**
     * A null argument becomes an empty list, which keeps getCarePlanIds from returning null.
     */
    public void setCarePlanIds(List<String> carePlanIds) {
        if(carePlanIds != null) {
            mCarePlanIds = carePlanIds;
        } else {
            mCarePlanIds = new ArrayList<>();
        }
    }

    /**
     * Returns the same flag as isCarePlanPersonal.
     */
    public boolean isCarePlanIsPersonal() {
        return mCarePlanIsPersonal;
    }

    public List<Appointment> getAppointments() {
        return mAppointments;
    }

    public void setAppointments(List<Appointment> appointments) {
        mAppointments = appointments;
    }

    public boolean isCarePlanPersonal() {
        return mCarePlanIsPersonal;
    }

    public void setCarePlanIsPersonal(boolean carePlanIsPersonal) {
        mCarePlanIsPersonal = carePlanIsPersonal;
    }

    public List<SharedCarePatient> getIncomingSharedCare() {
        return mIncomingSharedCare;
    }

    public void setIncomingSharedCare(List<SharedCarePatient> incomingSharedCare) {
        mIncomingSharedCare = incomingSharedCare;
    }

    public List<SharedCarePatient> getOutgoingSharedCare() {
        return mOutgoingSharedCare;
    }

    public void setOutgoingSharedCare(List<SharedCarePatient> outgoingSharedCare) {
        mOutgoingSharedCare = outgoingSharedCare;
    }

    /**
     * Iterates over a copy, so removing from the live outgoing list does not break the loop. Every
     * entry whose patient id matches is removed, not just the first, and entries with a null or
     * empty id are skipped.
     */
    public void removeFamilyMemberByPatientId(String patientId) {
        if (getOutgoingSharedCare() == null) return;
        List<SharedCarePatient> sharedCarePatientList = new ArrayList<>(getOutgoingSharedCare());
        for(SharedCarePatient patient : sharedCarePatientList) {
            if (patient == null || TextUtils.isEmpty(patient.getPatientId()) || !patient.getPatientId().equals(patientId) || getOutgoingSharedCare() == null)
                continue;
            getOutgoingSharedCare().remove(patient);
        }
    }

    public List<PendingSharedCareInvitation> getSentSharedCareInvitations() {
        return mSentSharedCareInvitations;
    }

    public void setSentSharedCareInvitations(List<PendingSharedCareInvitation> sentSharedCareInvitations) {
        mSentSharedCareInvitations = sentSharedCareInvitations;
    }

    /**
     * Unlike removeFamilyMemberByPatientId, this removes only the first invitation with a matching
     * code and then returns. A null or empty code on an invitation never matches.
     */
    public void removeFamilyInvitationByInvitationCode(String invitationCode) {
        if (getSentSharedCareInvitations() == null) return;
        List<PendingSharedCareInvitation> pendingSharedCareInvitations = new ArrayList<>(getSentSharedCareInvitations());
        for(PendingSharedCareInvitation invitation : pendingSharedCareInvitations) {
            if(invitation != null && !TextUtils.isEmpty(invitation.getInvitationCode()) && invitation.getInvitationCode().equals(invitationCode)) {
                if(getSentSharedCareInvitations() != null) getSentSharedCareInvitations().remove(invitation);
                return;
            }
        }
    }

    public List<PendingSharedCareInvitation> getReceivedShareCareInvitations() {
        return mReceivedShareCareInvitations;
    }

    public void setReceivedShareCareInvitations(List<PendingSharedCareInvitation> receivedShareCareInvitations) {
        mReceivedShareCareInvitations = receivedShareCareInvitations;
    }

    /**
     * Converts roles to their enum names for JSON. Because the set is a HashSet, the order of the
     * names is not fixed.
     */
    private ArrayList<String> getRoleNames() {
        ArrayList<String> roles = new ArrayList<>();
        for (SessionToken.Role role : mRoleSet) {
            roles.add(role.name());
        }
        return roles;
    }

    /**
     * Clears before adding, so the parsed names replace the current roles instead of adding to
     * them. A null list leaves the set empty. A null name makes valueOf throw as well, and the
     * catch skips it too.
     */
    private void setRolesFromNames(List<String> roleNames) {
        if(mRoleSet == null) mRoleSet = new HashSet<>();
        mRoleSet.clear();
        if(roleNames != null) {
            for (String roleStr : roleNames) {
                try {
                    mRoleSet.add(SessionToken.Role.valueOf(roleStr));
                } catch (Exception ex) {
                    // unknown role names are skipped
                }
            }
        }
    }

    /**
     * putOpt leaves out keys whose value is null, so unset string fields are missing from the
     * output rather than written as JSON null. A JSONException is rethrown unchecked, so callers
     * have no checked exception to handle.
     */
    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();

            obj.putOpt(JSON_USER_ID, mUserId);
            obj.putOpt(JSON_SPONSOR_USER_ID, mSponsorUserId);
            obj.putOpt(JSON_FIRST_NAME, mFirstName);
            obj.putOpt(JSON_LAST_NAME, mLastName);
            obj.putOpt(JSON_EMAIL_ADDRESS, mEmailAddress);
            obj.putOpt(JSON_PHONE_NUMBER, mPhoneNumber);
            // LocalDate.toString gives the ISO year-month-day form, which LocalDate.parse in
            // fromJSONObject reads back.
            if(mBirthDate != null) obj.putOpt(JSON_BIRTH_DATE, mBirthDate.toString());
            obj.putOpt(JSON_TIME_ZONE_ID, mTimeZoneId);
            JSONUtils.putEnum(obj, JSON_SEX, mSex);
            JSONUtils.putJSONableObject(obj, JSON_ADDRESS, mAddress);
            JSONUtils.putJSONableObject(obj, JSON_PHOTO, mPhoto);
            JSONUtils.putStringList(obj, JSON_SPONSOR_IDS, mSponsorIds);
            JSONUtils.putStringList(obj, JSON_USER_ORGANIZATION_IDS, mUserOrganizationIds);
            if(mPatientSettings != null) JSONUtils.putJSONableObject(obj, JSON_NOTIFICATION_SETTINGS, mPatientSettings);
            if(mUserSettings != null) JSONUtils.putJSONableObject(obj, JSON_USER_SETTINGS, mUserSettings);
            JSONUtils.putJSONableList(obj, JSON_APPOINTMENTS, mAppointments);
            obj.putOpt(JSON_ORGANIZATION_ID, mOrganizationId);
            obj.putOpt(JSON_ORGANIZATION_NAME, mOrganizationName);
            JSONUtils.putStringList(obj, JSON_CATEGORY_IDS, mCategoryIds);
            JSONUtils.putStringList(obj, JSON_CARE_PLAN_IDS, mCarePlanIds);
            // Uses put rather than putOpt, so this key is always written, even when the flag is
            // false.
            obj.put(JSON_CARE_PLAN_IS_PERSONAL, mCarePlanIsPersonal);
            JSONUtils.putStringList(obj, JSON_ROLE_SET, getRoleNames());
            JSONUtils.putJSONableList(obj, JSON_FAMILY_OF, getIncomingSharedCare());
            JSONUtils.putJSONableList(obj, JSON_FAMILY_MEMBERS, getOutgoingSharedCare());
            JSONUtils.putJSONableList(obj, JSON_SENT_INVITATIONS, getSentSharedCareInvitations());
            JSONUtils.putJSONableList(obj, JSON_RECEIVED_INVITATIONS, getReceivedShareCareInvitations());

            return obj;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Every field listed in the keys is overwritten, and optString turns a missing string key into
     * an empty string rather than null. The birth date is parsed only when its key is present. At
     * the end, PATIENT is added only when the parsed roles are empty, the roleSet key is absent
     * and the care-plan flag key exists. For example, {"carePlanIsPersonal":false} yields PATIENT,
     * but {"roleSet":["X"],"carePlanIsPersonal":true} with an unknown role yields no roles.
     */
    @Override
    public void fromJSONObject(JSONObject obj) {
        mUserId = obj.optString(JSON_USER_ID);
        mSponsorUserId = obj.optString(JSON_SPONSOR_USER_ID);
        mFirstName = obj.optString(JSON_FIRST_NAME);
        mLastName = obj.optString(JSON_LAST_NAME);
        mEmailAddress = obj.optString(JSON_EMAIL_ADDRESS);
        mPhoneNumber = obj.optString(JSON_PHONE_NUMBER);
        // A birth date present in a form LocalDate.parse cannot read throws from here, which stops
        // the rest of the parse.
        mBirthDate = obj.has(JSON_BIRTH_DATE) ? LocalDate.parse(obj.optString(JSON_BIRTH_DATE)) : null;
        mTimeZoneId = obj.optString(JSON_TIME_ZONE_ID);
        mSex = JSONUtils.getEnum(obj, JSON_SEX, Sex.class);
        mAddress = JSONUtils.getJSONableObject(obj, JSON_ADDRESS, Location.class);
        mPhoto = JSONUtils.getJSONableObject(obj, JSON_PHOTO, Photo.class);
        mSponsorIds = JSONUtils.getStringList(obj, JSON_SPONSOR_IDS);
        mUserOrganizationIds = JSONUtils.getStringList(obj, JSON_USER_ORGANIZATION_IDS);
        mPatientSettings = JSONUtils.getJSONableObject(obj, JSON_NOTIFICATION_SETTINGS, PatientSettings.class);
        mUserSettings = JSONUtils.getJSONableObject(obj, JSON_USER_SETTINGS, UserSettings.class);
        mAppointments = JSONUtils.getJSONableList(obj, JSON_APPOINTMENTS, Appointment.class);
        mOrganizationId = obj.optString(JSON_ORGANIZATION_ID);
        mOrganizationName = obj.optString(JSON_ORGANIZATION_NAME);
        mCategoryIds = JSONUtils.getStringList(obj, JSON_CATEGORY_IDS);
        mCarePlanIds = JSONUtils.getStringList(obj, JSON_CARE_PLAN_IDS);
        // A missing or non-boolean value reads as false.
        mCarePlanIsPersonal = obj.optBoolean(JSON_CARE_PLAN_IS_PERSONAL, false);
        // This replaces the entire role set, so roles added earlier through addRole are lost.
        setRolesFromNames(JSONUtils.getStringList(obj, JSON_ROLE_SET));
        mIncomingSharedCare = JSONUtils.getJSONableList(obj, JSON_FAMILY_OF, SharedCarePatient.class);
        mOutgoingSharedCare = JSONUtils.getJSONableList(obj, JSON_FAMILY_MEMBERS, SharedCarePatient.class);
        mSentSharedCareInvitations = JSONUtils.getJSONableList(obj, JSON_SENT_INVITATIONS, PendingSharedCareInvitation.class);
        mReceivedShareCareInvitations = JSONUtils.getJSONableList(obj, JSON_RECEIVED_INVITATIONS, PendingSharedCareInvitation.class);

        // without a role set, a care plan flag marks the user as a patient
        if(mRoleSet.isEmpty() && !obj.has(JSON_ROLE_SET) && obj.has(JSON_CARE_PLAN_IS_PERSONAL)) mRoleSet.add(SessionToken.Role.PATIENT);
    }
}
