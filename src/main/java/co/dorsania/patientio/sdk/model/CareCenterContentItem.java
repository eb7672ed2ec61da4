/*
 * Holds one care-center content entry (ids, title, body, type, image link, sponsor, uri, category
 * and care-plan id lists, sort position) and converts it to and from a JSONObject. toJSONObject
 * and fromJSONObject use the same key constants, and the copy constructor passes the source first
 * and this second to JSONUtils.jsonableCopy. The private Parcel constructor, reached through
 * CREATOR, hands the whole parcel to Data.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CareCenterContentItem extends Data {
	/**
	 * createFromParcel builds each instance through the private Parcel constructor, while newArray
	 * only allocates an array of the given size whose slots are all null.
	 */
	public static final Parcelable.Creator<CareCenterContentItem> CREATOR = new Parcelable.Creator<CareCenterContentItem>() {
		@Override
		public CareCenterContentItem createFromParcel(Parcel in) {
			return new CareCenterContentItem(in);
		}

		@Override
		public CareCenterContentItem[] newArray(int size) {
			return new CareCenterContentItem[size];
		}
	};

	// Constants
	private final static String JSON_CONTENT_ID = "JSON_CONTENT_ID";
	/**
	 * Each key's text is the constant's own name, so changing a value renames that key in produced
	 * JSON, and JSON written with the former key is no longer read.
	 */
	private final static String JSON_TITLE = "JSON_TITLE";
	private final static String JSON_CONTENT = "JSON_CONTENT";
	private final static String JSON_CONTENT_TYPE = "JSON_CONTENT_TYPE";
	private final static String JSON_CATEGORY_IDS = "JSON_CATEGORY_IDS";
	private final static String JSON_CARE_PLAN_IDS = "JSON_CARE_PLAN_IDS";
	private final static String JSON_IMAGE_URL = "JSON_IMAGE_URL";
	private final static String JSON_SPONSOR_ID = "JSON_SPONSOR_ID";
	private final static String JSON_URI = "JSON_URI";
	private final static String JSON_SORT_ORDER = "JSON_SORT_ORDER";

	// Instance variables
	private String mContentId;
	private String mTitle;
	private String mContent;
	private String mContentType;
	private List<String> mCategoryIds;
	private List<String> mCarePlanIds;
	private String mImageUrl;
	private String mSponsorId;
	private String mUri;
	/**
	 * Being a primitive, the sort order is never absent: toJSONObject always writes it and a
	 * missing key reads back as 0.
	 */
	private int mSortOrder;

	public CareCenterContentItem() {
	}

	public CareCenterContentItem(CareCenterContentItem contentItem) {
		JSONUtils.jsonableCopy(contentItem, this);
	}

	public String getContentId() {
		return mContentId;
	}

	public void setContentId(String contentId) {
		mContentId = contentId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getContentType() {
		return mContentType;
	}

	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	public List<String> getCategoryIds() {
		return mCategoryIds;
	}

	public void setCategoryIds(List<String> categoryIds) {
		mCategoryIds = categoryIds;
	}

	public List<String> getCarePlanIds() {
		return mCarePlanIds;
	}

	public void setCarePlanIds(List<String> carePlanIds) {
		mCarePlanIds = carePlanIds;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public String getSponsorId() {
		return mSponsorId;
	}

	public void setSponsorId(String sponsorId) {
		mSponsorId = sponsorId;
	}

	public String getUri() {
		return mUri;
	}

	public void setUri(String uri) {
		mUri = uri;
	}

	public int getSortOrder() {
		return mSortOrder;
	}

	public void setSortOrder(int mSortOrder) {
		// The parameter has the field's name, so this. is what makes the assignment reach the
		// field.
		this.mSortOrder = mSortOrder;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			JSONObject obj = new JSONObject();

			// These strings are written only when neither null nor empty, so a title of "" and a
			// null title both omit JSON_TITLE, and fromJSONObject then reads it back as "" rather
			// than null.
			if (!TextUtils.isEmpty(mContentId)) {
				obj.putOpt(JSON_CONTENT_ID, mContentId);
			}
			if (!TextUtils.isEmpty(mTitle)) {
				obj.putOpt(JSON_TITLE, mTitle);
			}
			if (!TextUtils.isEmpty(mContent)) {
				obj.putOpt(JSON_CONTENT, mContent);
			}
			if (!TextUtils.isEmpty(mContentType)) {
				obj.putOpt(JSON_CONTENT_TYPE, mContentType);
			}

			// The two id lists are written by JSONUtils and read back by its getStringList in
			// fromJSONObject.
			JSONUtils.putStringList(obj, JSON_CATEGORY_IDS, mCategoryIds);
			JSONUtils.putStringList(obj, JSON_CARE_PLAN_IDS, mCarePlanIds);

			if (!TextUtils.isEmpty(mImageUrl)) {
				obj.putOpt(JSON_IMAGE_URL, mImageUrl);
			}
			if (!TextUtils.isEmpty(mSponsorId)) {
				obj.putOpt(JSON_SPONSOR_ID, mSponsorId);
			}
			// The uri skips the emptiness check: putOpt leaves out only a null value, so an empty
			// uri is written as "" while a null one omits the key.
			obj.putOpt(JSON_URI, mUri);
			obj.putOpt(JSON_SORT_ORDER, mSortOrder);

			return obj;
		} catch (JSONException e) {
			// JSONException is rethrown unchecked, so callers of toJSONObject need no checked
			// handling.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void fromJSONObject(JSONObject obj) {
		// optString yields "" for a missing key, so no string field is null after this method; for
		// example {"JSON_SORT_ORDER":5} leaves every string "" and the sort order 5.
		mContentId = obj.optString(JSON_CONTENT_ID);
		mTitle = obj.optString(JSON_TITLE);
		mContent = obj.optString(JSON_CONTENT);
		mContentType = obj.optString(JSON_CONTENT_TYPE);
		mCategoryIds = JSONUtils.getStringList(obj, JSON_CATEGORY_IDS);
		mCarePlanIds = JSONUtils.getStringList(obj, JSON_CARE_PLAN_IDS);
		mImageUrl = obj.optString(JSON_IMAGE_URL);
		mSponsorId = obj.optString(JSON_SPONSOR_ID);
		mUri = obj.optString(JSON_URI);
		// optInt gives 0 when the key is missing or its value cannot be read as a number.
		mSortOrder = obj.optInt(JSON_SORT_ORDER);
	}

	private CareCenterContentItem(Parcel in) {
		// Reads nothing itself; restoring state from the parcel is left entirely to Data's
		// constructor.
		super(in);
	}
}
