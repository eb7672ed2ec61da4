/*
 * Converts task measurement units to and from short unit strings such as "Kg", "mmHg" and "SpO2"
 * for Gson. Reading is lenient: comparison ignores case, and "lbs" is accepted as well as
 * "Pounds". Writing uses one fixed spelling per constant, so "LBS" is read as POUNDS and written
 * back as "Pounds". JSON null, empty text and unlisted strings all read as null.
 */
package co.dorsania.patientio.sdk.server.adapter;

import android.text.TextUtils;

import co.dorsania.patientio.sdk.model.Task;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MeasurementUnitAdapter extends TypeAdapter<Task.MeasurementUnit> {

	@Override
	public Task.MeasurementUnit read(JsonReader in) throws IOException {
		Task.MeasurementUnit s = null;
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			String measurementUnitStr = in.nextString();
			// TextUtils.isEmpty from the Android framework treats both null and "" as empty, so an
			// empty JSON string skips every comparison and yields null.
			if (!TextUtils.isEmpty(measurementUnitStr)) {
				// The first matching branch wins. Because matching ignores case, spellings must
				// differ by more than case to stay distinct; "Kg" and "km" differ in their second
				// letter, so "KG" reads as KILOGRAMS and "KM" as KILOMETERS.
				if (measurementUnitStr.equalsIgnoreCase("Pounds") || measurementUnitStr.equalsIgnoreCase("lbs"))
					s = Task.MeasurementUnit.POUNDS;
				else if (measurementUnitStr.equalsIgnoreCase("Kg"))
					s = Task.MeasurementUnit.KILOGRAMS;
				else if (measurementUnitStr.equalsIgnoreCase("steps"))
					s = Task.MeasurementUnit.STEPS;
				else if (measurementUnitStr.equalsIgnoreCase("mi"))
					s = Task.MeasurementUnit.MILES;
				else if (measurementUnitStr.equalsIgnoreCase("km"))
					s = Task.MeasurementUnit.KILOMETERS;
				else if (measurementUnitStr.equalsIgnoreCase("cm"))
					s = Task.MeasurementUnit.CENTIMETERS;
				else if (measurementUnitStr.equalsIgnoreCase("in"))
					s = Task.MeasurementUnit.INCHES;
				else if (measurementUnitStr.equalsIgnoreCase("ft"))
					s = Task.MeasurementUnit.FEET;
				else if (measurementUnitStr.equalsIgnoreCase("mmHg"))
					s = Task.MeasurementUnit.MILLIMETER_MERCURY;
				else if (measurementUnitStr.equalsIgnoreCase("WaterOunces"))
					s = Task.MeasurementUnit.WATER_OUNCES;
				else if (measurementUnitStr.equalsIgnoreCase("WaterMilliliters"))
					s = Task.MeasurementUnit.WATER_MILLILITERS;
				else if (measurementUnitStr.equalsIgnoreCase("bpm"))
					s = Task.MeasurementUnit.BEATS_PER_MINUTE;
				else if (measurementUnitStr.equalsIgnoreCase("mgdL"))
					s = Task.MeasurementUnit.MILLIGRAMS_PER_DECILITRE;
				else if (measurementUnitStr.equalsIgnoreCase("hrs"))
					s = Task.MeasurementUnit.HOURS;
				else if (measurementUnitStr.equalsIgnoreCase("celsius"))
					s = Task.MeasurementUnit.DEGREES_CELSIUS;
				else if (measurementUnitStr.equalsIgnoreCase("fahrenheit"))
					s = Task.MeasurementUnit.DEGREES_FAHRENHEIT;
				else if (measurementUnitStr.equalsIgnoreCase("SpO2"))
					s = Task.MeasurementUnit.OXYGEN_SATURATION;
				else if (measurementUnitStr.equalsIgnoreCase("painScale"))
					s = Task.MeasurementUnit.PAIN_SCALE;
				else if (measurementUnitStr.equalsIgnoreCase("decimal"))
					s = Task.MeasurementUnit.DECIMAL;
				else if (measurementUnitStr.equalsIgnoreCase("integer"))
					s = Task.MeasurementUnit.INTEGER;
				else if (measurementUnitStr.equalsIgnoreCase("Nps"))
					s = Task.MeasurementUnit.NET_PROMOTER_SCORE;
			}
		}
		// s is still null here for JSON null, empty text or a string matching no branch, so
		// callers see a missing unit rather than an exception.
		return s;
	}

	@Override
	public synchronized void write(JsonWriter out, Task.MeasurementUnit value) throws IOException {

		if (value == null) {
			out.nullValue();
		} else {
			String s = null;
			if (value == Task.MeasurementUnit.POUNDS) {
				// "Pounds" is the written form even though read also takes "lbs", so input given
				// as "lbs" is normalised on the next write.
				s = "Pounds";
			} else if (value == Task.MeasurementUnit.KILOGRAMS) {
				s = "Kg";
			} else if (value == Task.MeasurementUnit.STEPS) {
				s = "steps";
			} else if (value == Task.MeasurementUnit.MILES) {
				s = "mi";
			} else if (value == Task.MeasurementUnit.KILOMETERS) {
				s = "km";
			} else if (value == Task.MeasurementUnit.CENTIMETERS) {
				s = "cm";
			} else if (value == Task.MeasurementUnit.INCHES) {
				s = "in";
			} else if (value == Task.MeasurementUnit.FEET) {
				s = "ft";
			} else if (value == Task.MeasurementUnit.MILLIMETER_MERCURY) {
				s = "mmHg";
			} else if (value == Task.MeasurementUnit.WATER_OUNCES) {
				s = "WaterOunces";
			} else if (value == Task.MeasurementUnit.WATER_MILLILITERS) {
				s = "WaterMilliliters";
			} else if (value == Task.MeasurementUnit.BEATS_PER_MINUTE) {
				s = "bpm";
			} else if (value == Task.MeasurementUnit.MILLIGRAMS_PER_DECILITRE) {
				s = "mgdL";
			} else if (value == Task.MeasurementUnit.HOURS) {
				s = "hrs";
			} else if (value == Task.MeasurementUnit.DEGREES_CELSIUS) {
				s = "celsius";
			} else if (value == Task.MeasurementUnit.DEGREES_FAHRENHEIT) {
				s = "fahrenheit";
			} else if (value == Task.MeasurementUnit.OXYGEN_SATURATION) {
				s = "SpO2";
			} else if (value == Task.MeasurementUnit.PAIN_SCALE) {
				s = "painScale";
			} else if (value == Task.MeasurementUnit.DECIMAL) {
				s = "decimal";
			} else if (value == Task.MeasurementUnit.INTEGER) {
				s = "integer";
			} else if (value == Task.MeasurementUnit.NET_PROMOTER_SCORE) {
				s = "Nps";
			} else {
				// A constant with no branch above aborts the write with IOException, while read
				// would map its text to null. A new unit needs entries in both chains.
				throw new IOException("Invalid task measurement unit: " + value.toString());
			}

			out.value(s);
		}
	}
}
