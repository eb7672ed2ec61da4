/*
 * Maps the message channel enum to and from "Email" and "Push" for Gson, turning any unmatched
 * value into null on both read and write rather than raising an error.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.MessageType;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MessageTypeAdapter extends TypeAdapter<MessageType> {

	@Override
	public MessageType read(JsonReader in) throws IOException {
		MessageType messageType = null;

		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			String messageTypeStr = in.nextString();
			// Matching is exact and case-sensitive, so "email" or "Sms" leaves messageType null.
			if (messageTypeStr.equals("Email"))
				messageType = MessageType.EMAIL;
			else if (messageTypeStr.equals("Push"))
				messageType = MessageType.PUSH;
		}
		return messageType;
	}

	@Override
	public synchronized void write(JsonWriter out, MessageType value) throws IOException {

		if (value == null) {
			out.nullValue();
		} else {
			String s = null;
			if (value == MessageType.EMAIL) {
				s = "Email";
			} else if (value == MessageType.PUSH) {
				s = "Push";
			}

			// s stays null for any constant other than EMAIL and PUSH, and that case writes JSON
			// null so the output stays well-formed.
			if (s != null)
				out.value(s);
			else
				out.nullValue();
		}
	}
}
