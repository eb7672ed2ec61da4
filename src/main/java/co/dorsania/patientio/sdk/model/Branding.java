/*
 * Branding settings made of an optional logo and a map from color keys to integer colors, where
 * NO_COLOR (-1) stands for a missing color. The logo is nested as BrandingLogo JSON under
 * "JSON_LOGO" and the colors as a JSON object under "JSON_COLORs". Those literal strings are the
 * wire keys, so renaming the constants changes the format. Copies go through a JSON round trip.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class Branding
        extends Data {

    private static final String JSON_LOGO = "JSON_LOGO";
    private static final String JSON_COLORs = "JSON_COLORs";

    public static final Parcelable.Creator<Branding> CREATOR = new Parcelable.Creator<Branding>() {

        @Override
        public Branding createFromParcel(Parcel in) {
            return new Branding(in);
        }

        @Override
        public Branding[] newArray(int size) {
            return new Branding[size];
        }
    };

    /**
     * Returned by getColor for unknown keys, and used as the fallback when a stored color is not
     * an integer.
     */
    public final static int NO_COLOR = -1;

    private Map<String, Integer> mBrandColors;
    private BrandingLogo mBrandLogo;

    public Branding() {
        super();
        mBrandLogo = null;
        mBrandColors = new HashMap<String, Integer>();
    }

    /**
     * Copies the given map so that later changes to the caller's map do not affect this branding;
     * a null map becomes empty.
     */
    public Branding(BrandingLogo logo, Map<String, Integer> initialColorMap) {
        if (initialColorMap != null) {
            mBrandColors = new HashMap<String, Integer>(initialColorMap);
        } else {
            mBrandColors = new HashMap<String, Integer>();
        }
        mBrandLogo = logo;
    }

    public Branding(Branding b) {
        super();
        JSONUtils.jsonableCopy(b, this);
    }

    /**
     * Looks the key up directly, so keys are case-sensitive; an unknown key gives NO_COLOR.
     */
    public int getColor(String colorKey) {
        return mBrandColors.containsKey(colorKey) ?
                mBrandColors.get(colorKey) : NO_COLOR;
    }

    /**
     * A color actually stored as -1 equals NO_COLOR and therefore reports false here.
     */
    public boolean hasColor(String colorKey) {
        return getColor(colorKey) != NO_COLOR;
    }

    public boolean hasBrandLogo() {
        return mBrandLogo != null;
    }

    public BrandingLogo getBrandLogo() {
        return mBrandLogo;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (mBrandColors != null && mBrandColors.size() > 0) {
            builder.append("*BRAND COLORS:");
            for (String key : mBrandColors.keySet()) {
                // Masks off the top byte and prints six hex digits, so 0xFF112233 becomes
                // "#112233".
                String strColor = String.format("#%06X",
                        (0xFFFFFF & mBrandColors.get(key).intValue()));
                builder.append("***" + key + " color:" + strColor);
            }
        }
        builder.append(" $$$ LOGO:");
        if (mBrandLogo != null) {
            // Follows BrandingLogo's own choice: the resource id is shown only when the logo's URL
            // is empty.
            if (mBrandLogo.shouldUseRes()) {
                builder.append("use resId:" + mBrandLogo.getLogoResId());
            } else {
                builder.append("use URL:" + mBrandLogo.getLogoUrl());
            }
        } else {
            builder.append("null");
        }
        return builder.toString();
    }


    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            // putJSONableObject skips a null logo, so a branding without a logo has no "JSON_LOGO"
            // key and reads back with a null logo.
            JSONUtils.putJSONableObject(obj, JSON_LOGO, mBrandLogo);
            JSONObject jsonColors = new JSONObject(mBrandColors);
            if (jsonColors != null) {
                obj.putOpt(JSON_COLORs, jsonColors);
            }
        } catch (Exception ex) {
            // Any failure is logged and the partly built object is returned rather than thrown.
            Timber.e(ex, "Exception in toJSONObject");

        }
        return obj;
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // Throws a RuntimeException if the nested logo cannot be constructed or filled.
        mBrandLogo = JSONUtils.getJSONableObject(obj, JSON_LOGO, BrandingLogo.class);
        JSONObject colorsObj = obj.optJSONObject(JSON_COLORs);
        if (colorsObj != null) {
            HashMap<String, Integer> colorMap = new HashMap<String, Integer>();
            Iterator<String> keys = colorsObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Non-integer values fall back to NO_COLOR, so getColor and hasColor treat them as
                // missing.
                colorMap.put(key, colorsObj.optInt(key, NO_COLOR));
            }
            mBrandColors = new HashMap<String, Integer>(colorMap);
        } else {
            // A missing colors object resets the map to empty, discarding any colors held before
            // this call.
            mBrandColors = new HashMap<String, Integer>();
        }
    }

    /////////////////////
    // parcelable methods
    /////////////////////

    private Branding(Parcel in) {
        super(in);
    }
}
