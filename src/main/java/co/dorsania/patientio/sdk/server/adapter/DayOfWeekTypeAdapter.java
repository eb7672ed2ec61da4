/*
 * Maps the weekday enum to and from English day names such as "Monday" for Gson, plus "None" for
 * NONE, with JSON null mapping to Java null in both directions. Read and write use the same
 * spellings, so a written value reads back as the same constant.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.WeeklyTaskScheduleItem;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DayOfWeekTypeAdapter extends TypeAdapter<WeeklyTaskScheduleItem.IsoDayOfWeek> {

	@Override
	public WeeklyTaskScheduleItem.IsoDayOfWeek read(JsonReader in) throws IOException {
		WeeklyTaskScheduleItem.IsoDayOfWeek dayOfWeek = null;

		// Consuming the null token keeps the reader positioned for the next value; the result
		// stays null.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			String dayOfWeekStr = in.nextString();
			// Comparisons are exact, so "monday" or "Mon" match no day. Such text becomes NONE, as
			// "None" does, so unknown text is read as NONE rather than failing.
			if (dayOfWeekStr.equals("Monday"))
				dayOfWeek = WeeklyTaskScheduleItem.IsoDayOfWeek.MONDAY;
			else if (dayOfWeekStr.equals("Tuesday"))
				dayOfWeek = WeeklyTaskScheduleItem.IsoDayOfWeek.TUESDAY;
			else if (dayOfWeekStr.equals("Wednesday"))
				dayOfWeek = WeeklyTaskScheduleItem.IsoDayOfWeek.WEDNESDAY;
			else if (dayOfWeekStr.equals("Thursday"))
				dayOfWeek = WeeklyTaskScheduleItem.IsoDayOfWeek.THURSDAY;
			else if (dayOfWeekStr.equals("Friday"))
				dayOfWeek = WeeklyTaskScheduleItem.IsoDayOfWeek.FRIDAY;
			else if (dayOfWeekStr.equals("Saturday"))
				dayOfWeek = WeeklyTaskScheduleItem.IsoDayOfWeek.SATURDAY;
			else if (dayOfWeekStr.equals("Sunday"))
				dayOfWeek = WeeklyTaskScheduleItem.IsoDayOfWeek.SUNDAY;
			else
				dayOfWeek = WeeklyTaskScheduleItem.IsoDayOfWeek.NONE;
		}
		return dayOfWeek;
	}

	@Override
	public synchronized void write(JsonWriter out, WeeklyTaskScheduleItem.IsoDayOfWeek value) throws IOException {

		if (value == null) {
			out.nullValue();
		} else {
			String s = null;
			if (value == WeeklyTaskScheduleItem.IsoDayOfWeek.MONDAY) {
				s = "Monday";
			} else if (value == WeeklyTaskScheduleItem.IsoDayOfWeek.TUESDAY) {
				s = "Tuesday";
			} else if (value == WeeklyTaskScheduleItem.IsoDayOfWeek.WEDNESDAY) {
				s = "Wednesday";
			} else if (value == WeeklyTaskScheduleItem.IsoDayOfWeek.THURSDAY) {
				s = "Thursday";
			} else if (value == WeeklyTaskScheduleItem.IsoDayOfWeek.FRIDAY) {
				s = "Friday";
			} else if (value == WeeklyTaskScheduleItem.IsoDayOfWeek.SATURDAY) {
				s = "Saturday";
			} else if (value == WeeklyTaskScheduleItem.IsoDayOfWeek.SUNDAY) {
				s = "Sunday";
			} else if (value == WeeklyTaskScheduleItem.IsoDayOfWeek.NONE) {
				// NONE has its own spelling, so it survives a round trip. Any constant outside
				// these eight raises IOException and aborts the write.
				s = "None";
			} else {
				throw new IOException("Invalid dayOfWeek: " + value.toString());
			}

			out.value(s);
		}
	}
}
