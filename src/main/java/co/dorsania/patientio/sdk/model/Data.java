/*
 * Base class for the model types: parcelling is handed to JSONUtils together with the object
 * itself, and the object is a JSONable whose toJSONObject and fromJSONObject each subclass
 * supplies. Equality compares JSON content against any JSONable through JSONUtils.jsonableEquals,
 * with the reference check coming first.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;
import co.dorsania.patientio.sdk.json.JSONable;

public abstract class Data implements JSONable, Parcelable {

    protected Data() {
    }

    protected Data(Parcel in) {
        JSONUtils.fromParcel(in, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JSONUtils.toParcel(dest, this, flags);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if(o != null) {
            if(o == this) {
                return true;
            }
            else if(o instanceof JSONable) {
                // Any JSONable is compared by content, not only another Data, so the classes of
                // the two objects do not have to match.
                return JSONUtils.jsonableEquals(this, (JSONable) o);
            }
        }
        return false;
    }

    /**
     * Constant so that objects that are equal under jsonableEquals always share a hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
