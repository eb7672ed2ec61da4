/*
 * Converts the direct-messaging setting to and from "ByNone" and "ByInOrganization" for Gson,
 * treating BY_NONE as the default whenever a value is not recognised on either side.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.UserSettings;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DirectMessagingAllowedAdapter extends TypeAdapter<UserSettings.DirectMessagingAllowed> {

	@Override
	public UserSettings.DirectMessagingAllowed read(JsonReader in) throws IOException {
		UserSettings.DirectMessagingAllowed directMessagingAllowed = null;

		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			String directMessagingAllowedType = in.nextString();
			// Matching is exact. Only "ByInOrganization" gives BY_IN_ORGANIZATION; every other
			// string, including "byinorganization" or "", gives BY_NONE.
			if (directMessagingAllowedType.equals("ByNone"))
				directMessagingAllowed = UserSettings.DirectMessagingAllowed.BY_NONE;
			else if (directMessagingAllowedType.equals("ByInOrganization"))
				directMessagingAllowed = UserSettings.DirectMessagingAllowed.BY_IN_ORGANIZATION;
			else
				directMessagingAllowed = UserSettings.DirectMessagingAllowed.BY_NONE;
		}
		return directMessagingAllowed;
	}

	@Override
	public synchronized void write(JsonWriter out, UserSettings.DirectMessagingAllowed value) throws IOException {

		if (value == null) {
			out.nullValue();
		} else {
			String s = null;
			if (value == UserSettings.DirectMessagingAllowed.BY_NONE) {
				s = "ByNone";
			} else if (value == UserSettings.DirectMessagingAllowed.BY_IN_ORGANIZATION) {
				s = "ByInOrganization";
			} else {
				// Any other constant is written as "ByNone" rather than raising an error, so
				// writing never fails for a non-null value.
				s = "ByNone";
			}

			out.value(s);
		}
	}
}
