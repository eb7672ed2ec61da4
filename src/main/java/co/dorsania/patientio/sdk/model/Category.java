/*
 * Models a named category, the element type CarePlan keeps in its categories list, with a
 * JSONObject form holding only its id and name and a Parcel constructor that defers to Data.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Category extends Data {
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
	/**
	 * Unlike the other models shown, these keys are plain names rather than the constant's own
	 * name.
	 */
	private final static String JSON_CATEGORY_ID = "categoryId";
	private final static String JSON_NAME = "name";
	private String mCategoryId;
	private String mName;

	public Category() {
	}

	public Category(Category c) {
		JSONUtils.jsonableCopy(c, this);
	}

	public String getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(String categoryId) {
		mCategoryId = categoryId;
	}

	public String getName() {
		// The placeholder is stored back, so after getName a null name serializes as "Unnamed
		// Group"; a name read from JSON is never null, because optString yields "".
		mName = mName != null ? mName : "Unnamed Group";
		return mName;
	}

	public void setName(String name) {
		// Null is kept as is here, unlike CarePlan.setName, so getName's placeholder can still
		// apply.
		mName = name;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			JSONObject obj = new JSONObject();
			obj.putOpt(JSON_CATEGORY_ID, mCategoryId);
			obj.putOpt(JSON_NAME, mName);
			return obj;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void fromJSONObject(JSONObject obj) {
		mCategoryId = obj.optString(JSON_CATEGORY_ID);
		mName = obj.optString(JSON_NAME);
	}

	private Category(Parcel in) {
		super(in);
	}
}
