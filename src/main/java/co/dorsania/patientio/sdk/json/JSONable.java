/*
 * Contract for objects that serialize to a JSONObject and rebuild themselves from one.
 */
package co.dorsania.patientio.sdk.json;

import org.json.JSONObject;

public interface JSONable {
    JSONObject toJSONObject();
    void fromJSONObject(final JSONObject jsonObject);
}
