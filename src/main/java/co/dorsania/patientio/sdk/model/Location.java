package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Postal address of a user or an organization; the street address is kept as its lines.
 */
public class Location extends Data {

    private static final String JSON_STREET_ADDRESS = "streetAddress";
    private static final String JSON_CITY = "city";
    private static final String JSON_STATE = "state";
    private static final String JSON_POSTAL_CODE = "postalCode";
    private static final String JSON_COUNTRY = "country";

    private List<String> mStreetAddress;
    private String mCity;
    private String mState;
    private String mPostalCode;
    private String mCountry;

    public Location() {
    }

    /**
     * The non-empty street lines, in order.
     */
    public static List<String> streetAddressForComponents(String... lines) {
        List<String> streetAddress = new ArrayList<>();
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                streetAddress.add(line);
            }
        }
        return streetAddress;
    }

    public List<String> getStreetAddress() {
        return mStreetAddress;
    }

    public void setStreetAddress(List<String> streetAddress) {
        this.mStreetAddress = streetAddress;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        this.mPostalCode = postalCode;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            JSONUtils.putStringList(obj, JSON_STREET_ADDRESS, mStreetAddress);
            obj.putOpt(JSON_CITY, mCity);
            obj.putOpt(JSON_STATE, mState);
            obj.putOpt(JSON_POSTAL_CODE, mPostalCode);
            obj.putOpt(JSON_COUNTRY, mCountry);
            return obj;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        mStreetAddress = JSONUtils.getStringList(obj, JSON_STREET_ADDRESS);
        mCity = obj.optString(JSON_CITY);
        mState = obj.optString(JSON_STATE);
        mPostalCode = obj.optString(JSON_POSTAL_CODE);
        mCountry = obj.optString(JSON_COUNTRY);
    }

    private Location(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Location> CREATOR
            = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
