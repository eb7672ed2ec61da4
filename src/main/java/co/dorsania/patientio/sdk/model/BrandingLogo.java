/*
 * A logo that is either a remote image, given by an id and a URL, or a local resource id. Which
 * kind it is depends on whether the URL is empty. toJSONObject writes only the fields of that
 * kind, and fromJSONObject picks the kind by whether the URL key is present.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONObject;

import timber.log.Timber;

public final class BrandingLogo
        extends Data {

  private static final String JSON_LOGO_ID = "JSON_LOGO_ID";
  private static final String JSON_LOGO_URL = "JSON_LOGO_URL";
  private static final String JSON_LOGO_RES_ID = "JSON_LOGO_RES_ID";

  /**
   * Starting value of the resource id, meaning no local resource; a resource logo with this id is
   * not displayable.
   */
  public final static int INVALID_RES_ID = -1;

  public static final Parcelable.Creator<BrandingLogo> CREATOR = new Parcelable.Creator<BrandingLogo>() {

    @Override
    public BrandingLogo createFromParcel(Parcel in) {
      return new BrandingLogo(in);
    }

    @Override
    public BrandingLogo[] newArray(int size) {
      return new BrandingLogo[size];
    }
  };

  private String mLogoId;
  private String mLogoUrl;
  private int mLogoResId = INVALID_RES_ID;

  public BrandingLogo(){
      super();
  }

  public BrandingLogo(int logoResId) {

      super();
    mLogoId = null;
    mLogoUrl = null;
    mLogoResId = logoResId;
  }

  private BrandingLogo(Parcel in) {
      super(in);
  }

  public BrandingLogo(BrandingLogo other) {
      super();
      JSONUtils.jsonableCopy(other, this);
  }

  /**
   * Leaves the resource id at INVALID_RES_ID, so passing an empty url produces a resource logo
   * that is not displayable.
   */
  public BrandingLogo(String id, String url) {
    mLogoId = id;
    mLogoUrl = url;
  }

  public String getLogoId() {
    return mLogoId;
  }

  public String getLogoUrl() {
    return mLogoUrl;
  }

  public int getLogoResId() {
    return mLogoResId;
  }

  public boolean shouldUseRes() {
    return TextUtils.isEmpty(mLogoUrl);
  }

  /**
   * Any non-empty URL makes the logo displayable, whatever its resource id.
   */
  public boolean isDisplayable() {
    // A logo resource is only displayable if it has a valid resource id
    return !shouldUseRes() || (shouldUseRes() && mLogoResId != BrandingLogo.INVALID_RES_ID);
  }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            // A logo with an empty URL writes only the resource id, so its id is dropped from the
            // JSON and from copies.
            if (shouldUseRes()) {
                obj.put(JSON_LOGO_RES_ID, mLogoResId);

            } else {
                obj.put(JSON_LOGO_ID, mLogoId);
                obj.put(JSON_LOGO_URL, mLogoUrl);
            }
        } catch (Exception ex) {
            Timber.e(ex, "Exception in toJSONObject");
        }
        return obj;
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // The URL key alone decides the kind, and a missing id key yields an empty string. With
        // neither key present, the fields keep their earlier values.
        if (obj.has(JSON_LOGO_URL)) {
            mLogoId = obj.optString(JSON_LOGO_ID);
            mLogoUrl = obj.optString(JSON_LOGO_URL);
        } else if (obj.has(JSON_LOGO_RES_ID)) {
            mLogoResId = obj.optInt(JSON_LOGO_RES_ID);
        }
    }

}
