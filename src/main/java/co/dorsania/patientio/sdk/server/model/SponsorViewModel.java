/*
 * Builds the SDK's Sponsor from a sponsor view model by converting each nested list and object in
 * turn. Categories, care plans and organizations are converted element by element through their
 * own create methods. Settings go through SponsorSettings.createSettings and branding through
 * createBranding. Parts that are null, and lists that are empty, mostly leave the matching Sponsor
 * setter uncalled.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.CarePlan;
import co.dorsania.patientio.sdk.model.Category;
import co.dorsania.patientio.sdk.model.Organization;
import co.dorsania.patientio.sdk.model.Sponsor;

import java.util.ArrayList;
import java.util.List;

public class SponsorViewModel {
    private String Id;
    private String Name;
    private List<String> ScheduledTaskTimePeriods;
    private SponsorSettings Settings;
    private List<SponsorCarePlanViewModel> CarePlans;
    private List<CategoryViewModel> Categories;
    private List<OrganizationViewModel> Organizations;
    private List<String> PatientProfileDefinitionIds;
    /**
     * The field has the same name as its type; in createSponsor, Java resolves
     * Branding.createBranding() to this field, because a variable takes precedence over a type
     * name.
     */
    private Branding Branding;
    
    /**
     * Conversion order does not matter here, since each block only sets one Sponsor property from
     * one field. A null element inside any list would throw at its create call.
     */
    public Sponsor createSponsor() {
        Sponsor sponsor = new Sponsor();
        sponsor.setSponsorId(Id);
        sponsor.setName(Name);

        // Null or empty lists leave the setter uncalled, so the Sponsor keeps its default for
        // categories, care plans or organizations.
        if (Categories != null && Categories.size() > 0) {
            List<Category> categories = new ArrayList<>();
            for (CategoryViewModel cvm : Categories)
                categories.add(cvm.createCategory());

            sponsor.setCategories(categories);
        }

        if (CarePlans != null && CarePlans.size() > 0) {
            List<CarePlan> carePlans = new ArrayList<>();
            for (SponsorCarePlanViewModel scpvm : CarePlans) {
                carePlans.add(scpvm.createCarePlan());
            }
            sponsor.setCarePlans(carePlans);
        }

        if (Organizations != null && Organizations.size() > 0) {
            List<Organization> organizations = new ArrayList<>();
            for (OrganizationViewModel ovm : Organizations) {
                organizations.add(ovm.createOrganization());
            }
            sponsor.setOrganizations(organizations);
        }

        // Unlike the other fields, this list is passed with no null check, so a null value reaches
        // setScheduledTaskTimePeriods.
        sponsor.setScheduledTaskTimePeriods(ScheduledTaskTimePeriods);

        if (Settings != null) {
            sponsor.setSponsorSettings(Settings.createSettings());
        }

        if (Branding != null) {
            sponsor.setSponsorBranding(Branding.createBranding());
        }

        // Only null is skipped here; an empty list is still passed on.
        if(PatientProfileDefinitionIds != null) {
            sponsor.setPatientProfileDefinitionIds(PatientProfileDefinitionIds);
        }

        return sponsor;
    }

    public List<SponsorCarePlanViewModel> getCarePlans() {
        return CarePlans;
    }

    public List<CategoryViewModel> getCategories() {
        return Categories;
    }

    public List<OrganizationViewModel> getOrganizations() {
        return Organizations;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public List<String> getScheduledTaskTimePeriods() {
        return ScheduledTaskTimePeriods;
    }

    public SponsorSettings getSettings() {
        return Settings;
    }
}
