/*
 * Holds twelve boxed Boolean sponsor flags behind getters, and createSettings copies each one,
 * unchanged, into the SDK's model class of the same simple name. Since nothing converts null to
 * false, an unset flag reaches the SDK object as null.
 */
package co.dorsania.patientio.sdk.server.model;

public class SponsorSettings {
    /**
     * Each flag may be null when unset; no default is applied anywhere in this class.
     */
    private Boolean MaskSponsorPatientId;
    private Boolean HideCareTeam;
    private Boolean SendTaskCountEmailReminders;
    private Boolean SendTaskCountPushReminders;
    private Boolean DisableAppointmentsUI;
    private Boolean MessagingEnabled;
    private Boolean UserTimeCardEnabled;
    private Boolean UserTimeCardRequiresPatientSignature;
    private Boolean PatientCarePlansUIEnabled;
    private Boolean CareGiverReadReceiptsEnabled;
    private Boolean PatientCanViewReadReceiptsEnabled;
    private Boolean VideoCallingEnabled;


    public Boolean getMaskSponsorPatientId() {
        return MaskSponsorPatientId;
    }

    public Boolean getHideCareTeam() {
        return HideCareTeam;
    }

    public Boolean getSendTaskCountEmailReminders() {
        return SendTaskCountEmailReminders;
    }

    public Boolean getSendTaskCountPushReminders() {
        return SendTaskCountPushReminders;
    }

    public Boolean getDisableAppointmentsUI() { return DisableAppointmentsUI; }

    public Boolean getMessagingEnabled() { return MessagingEnabled; }

    public Boolean getUserTimeCardEnabled() {
        return UserTimeCardEnabled;
    }

    public Boolean getUserTimeCardRequiresPatientSignature() {
        return UserTimeCardRequiresPatientSignature;
    }

    public Boolean getPatientCarePlansUIEnabled() {return PatientCarePlansUIEnabled; }

    public Boolean getCareGiverReadReceiptsEnabled() { return CareGiverReadReceiptsEnabled; }

    public Boolean getPatientCanViewReadReceiptsEnabled() { return PatientCanViewReadReceiptsEnabled; }

    public Boolean getVideoCallingEnabled() { return VideoCallingEnabled; }


    /**
     * Fully qualified because this class and the SDK model share the simple name SponsorSettings,
     * so importing the SDK class would clash. The getters return the fields directly, so going
     * through them gives the same values as reading the fields.
     */
    public co.dorsania.patientio.sdk.model.SponsorSettings createSettings() {
        co.dorsania.patientio.sdk.model.SponsorSettings settings = new co.dorsania.patientio.sdk.model.SponsorSettings();
        settings.setMaskSponsorPatientId(getMaskSponsorPatientId());
        settings.setHideCareTeam(getHideCareTeam());
        settings.setSendTaskCountEmailReminders(getSendTaskCountEmailReminders());
        settings.setSendTaskCountPushReminders(getSendTaskCountPushReminders());
        settings.setDisableAppointmentsUI(getDisableAppointmentsUI());
        settings.setMessagingEnabled(getMessagingEnabled());
        settings.setUserTimeCardEnabled(getUserTimeCardEnabled());
        // The only flag whose target setter name differs: UserTimeCardRequiresPatientSignature
        // goes into setTimeCardRequiresSignature.
        settings.setTimeCardRequiresSignature(getUserTimeCardRequiresPatientSignature());
        settings.setPatientCarePlansUIEnabled(getPatientCarePlansUIEnabled());
        settings.setCareGiverReadReceiptsEnabled(getCareGiverReadReceiptsEnabled());
        settings.setPatientCanViewReadReceiptsEnabled(getPatientCanViewReadReceiptsEnabled());
        settings.setVideoCallingEnabled(getVideoCallingEnabled());

        return settings;
    }
}
