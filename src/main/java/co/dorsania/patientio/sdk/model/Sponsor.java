package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Sponsor extends Data {

    private static final String JSON_SPONSOR_ID = "sponsorId";
    private static final String JSON_NAME = "name";
    private static final String JSON_ORGANIZATIONS = "organizations";
    private static final String JSON_CARE_PLANS = "carePlans";
    private static final String JSON_CATEGORIES = "categories";
    private static final String JSON_SCHEDULED_TASK_TIME_PERIODS = "JSON_SCHEDULED_TASK_TIME_PERIODS";
    private static final String JSON_SPONSOR_SETTINGS = "JSON_SPONSOR_SETTINGS";
    private static final String JSON_SPONSOR_BRANDING = "JSON_SPONSOR_BRANDING";
    private static final String JSON_PATIENT_PROFILE_DEFINITION_IDS = "JSON_PATIENT_PROFILE_DEFINITION_IDS";

    private String mSponsorId;
    private String mName;
    private List<Organization> mOrganizations;
    private List<CarePlan> mCarePlans;
    private List<Category> mCategories;
    private List<String> mScheduledTaskTimePeriods;
    private SponsorSettings mSponsorSettings;
    private Branding mBranding;
    private List<String> mPatientProfileDefinitionIds;

    public Sponsor() {
    }

    public Sponsor(Sponsor src) {
        JSONUtils.jsonableCopy(src, this);
    }

    public Organization getOrganization(String organizationId) {
        Organization organization = null;
        if (mOrganizations != null) {
            for (Organization tmp : mOrganizations) {
                if (tmp.getOrganizationId().equals(organizationId)) {
                    organization = tmp;
                    break;
                }
            }
        }

        return organization;
    }

    public CarePlan getCarePlan(String carePlanId) {
        CarePlan carePlan = null;
        if (mCarePlans != null) {
            for (CarePlan tmp : mCarePlans) {
                if (tmp.getCarePlanId().equals(carePlanId)) {
                    carePlan = tmp;
                    break;
                }
            }
        }

        return carePlan;
    }

    public Category getCategory(String categoryId) {
        Category category = null;
        if (mCategories != null) {
            for (Category tmp : mCategories) {
                if (tmp.getCategoryId().equals(categoryId)) {
                    category = tmp;
                    break;
                }
            }
        }

        return category;
    }

    public Set<CarePlan> getCarePlansWithCategoryId(String categoryId) {
        Set<CarePlan> carePlans = new HashSet<>();
        if (mCarePlans != null) {
            for (CarePlan tmp : mCarePlans) {
                if (tmp.getCategories() != null) {
                    for (Category category : tmp.getCategories()) {
                        if (category.getCategoryId().equals(categoryId)) {
                            carePlans.add(tmp);
                            break;
                        }
                    }
                }
            }
        }

        return carePlans;
    }

    public String getSponsorId() {
        return mSponsorId;
    }

    public void setSponsorId(String sponsorId) {
        mSponsorId = sponsorId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public List<Organization> getOrganizations() {
        return mOrganizations;
    }

    public void setOrganizations(List<Organization> organizations) {
        mOrganizations = organizations;
    }

    public List<CarePlan> getCarePlans() {
        return mCarePlans;
    }

    public void setCarePlans(List<CarePlan> carePlans) {
        mCarePlans = carePlans;
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    public void setCategories(List<Category> categories) {
        mCategories = categories;
    }

    public List<String> getScheduledTaskTimePeriods() {
        return (mScheduledTaskTimePeriods == null) ? new ArrayList<>() : mScheduledTaskTimePeriods;
    }

    public void setScheduledTaskTimePeriods(List<String> scheduledTaskTimePeriods) {
        if (scheduledTaskTimePeriods != null) {
            mScheduledTaskTimePeriods = scheduledTaskTimePeriods;
        } else {
            mScheduledTaskTimePeriods = new ArrayList<>();
        }
    }

    public SponsorSettings getSponsorSettings() {
        return mSponsorSettings;
    }

    public void setSponsorSettings(SponsorSettings sponsorSettings) {
        mSponsorSettings = sponsorSettings;
    }

    public Branding getSponsorBranding() {
        return mBranding;
    }

    public void setSponsorBranding(Branding branding) {
        mBranding = branding;
    }

    public List<String> getPatientProfileDefinitionIds() {
        return mPatientProfileDefinitionIds;
    }

    public void setPatientProfileDefinitionIds(List<String> patientProfileDefinitionIds) {
        mPatientProfileDefinitionIds = patientProfileDefinitionIds;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt(JSON_SPONSOR_ID, mSponsorId);
            obj.putOpt(JSON_NAME, mName);
            JSONUtils.putJSONableList(obj, JSON_ORGANIZATIONS, mOrganizations);
            JSONUtils.putJSONableList(obj, JSON_CARE_PLANS, mCarePlans);
            JSONUtils.putJSONableList(obj, JSON_CATEGORIES, mCategories);

            if (mScheduledTaskTimePeriods != null) {
                JSONUtils.putStringList(obj, JSON_SCHEDULED_TASK_TIME_PERIODS, getScheduledTaskTimePeriods());
            }
            JSONUtils.putJSONableObject(obj, JSON_SPONSOR_SETTINGS, mSponsorSettings);
            JSONUtils.putJSONableObject(obj, JSON_SPONSOR_BRANDING, mBranding);
            JSONUtils.putStringList(obj, JSON_PATIENT_PROFILE_DEFINITION_IDS, mPatientProfileDefinitionIds);
            return obj;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        mSponsorId = obj.optString(JSON_SPONSOR_ID);
        mName = obj.optString(JSON_NAME);
        mOrganizations = JSONUtils.getJSONableList(obj, JSON_ORGANIZATIONS, Organization.class);
        mCarePlans = JSONUtils.getJSONableList(obj, JSON_CARE_PLANS, CarePlan.class);
        mCategories = JSONUtils.getJSONableList(obj, JSON_CATEGORIES, Category.class);

        mScheduledTaskTimePeriods = obj.has(JSON_SCHEDULED_TASK_TIME_PERIODS) ? JSONUtils.getStringList(obj, JSON_SCHEDULED_TASK_TIME_PERIODS) : new ArrayList<>();

        mSponsorSettings = JSONUtils.getJSONableObject(obj, JSON_SPONSOR_SETTINGS, SponsorSettings.class);

        mBranding = JSONUtils.getJSONableObject(obj, JSON_SPONSOR_BRANDING, Branding.class);

        mPatientProfileDefinitionIds = JSONUtils.getStringList(obj, JSON_PATIENT_PROFILE_DEFINITION_IDS);
    }

    public static final Parcelable.Creator<Sponsor> CREATOR = new Parcelable.Creator<Sponsor>() {
        @Override
        public Sponsor createFromParcel(Parcel in) {
            return new Sponsor(in);
        }

        @Override
        public Sponsor[] newArray(int size) {
            return new Sponsor[size];
        }
    };

    private Sponsor(Parcel in) {
        super(in);
    }
}
