/*
 * Converts the PeriodUnits enum to and from JSON strings, one fixed spelling per constant, with
 * read and write as mirror-image if/else chains. Both methods pass JSON null through as Java null.
 * Reading is lenient: any string that matches no listed spelling becomes ALL_UNITS instead of
 * failing. A constant added or renamed therefore needs a matching edit in both chains.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.server.model.UntilCompleteTaskScheduleItemBindingModel.PeriodUnits;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PeriodAdapter extends TypeAdapter<PeriodUnits> {

    @Override
    public PeriodUnits read(JsonReader in) throws IOException {
        // Starts as null so the JSON-null branch can return it without assigning.
        PeriodUnits periodUnits = null;
        if (in.peek() == JsonToken.NULL) {
            // The null token has to be consumed even though nothing is built from it. A
            // TypeAdapter must advance past exactly one value, or the enclosing object's read
            // meets the leftover token.
            in.nextNull();
        } else {
            // nextString also accepts a JSON number and returns its text, so 3 would be compared
            // as "3". An object or array here throws IllegalStateException from the reader.
            String valueStr = in.nextString();
            // Matching uses case-sensitive String.equals, so "years" does not equal "Years" and
            // falls to the final else.
            if (valueStr.equals("None")) {
                periodUnits = PeriodUnits.NONE;
            } else if (valueStr.equals("Years")) {
                periodUnits = PeriodUnits.YEARS;
            } else if (valueStr.equals("Months")) {
                periodUnits = PeriodUnits.MONTHS;
            } else if (valueStr.equals("Weeks")) {
                periodUnits = PeriodUnits.WEEKS;
            } else if (valueStr.equals("Days")) {
                periodUnits = PeriodUnits.DAYS;
            } else if (valueStr.equals("AllDateUnits")) {
                periodUnits = PeriodUnits.ALL_DATE_UNITS;
            } else if (valueStr.equals("YearMonthDay")) {
                periodUnits = PeriodUnits.YEAR_MONTH_DAY;
            } else if (valueStr.equals("Hours")) {
                periodUnits = PeriodUnits.HOURS;
            } else if (valueStr.equals("Minutes")) {
                periodUnits = PeriodUnits.MINUTES;
            } else if (valueStr.equals("Seconds")) {
                periodUnits = PeriodUnits.SECONDS;
            } else if (valueStr.equals("Milliseconds")) {
                periodUnits = PeriodUnits.MILLISECONDS;
            } else if (valueStr.equals("Ticks")) {
                periodUnits = PeriodUnits.TICKS;
            } else if (valueStr.equals("HourMinuteSecond")) {
                periodUnits = PeriodUnits.HOUR_MINUTE_SECOND;
            } else if (valueStr.equals("AllTimeUnits")) {
                periodUnits = PeriodUnits.ALL_TIME_UNITS;
            } else if (valueStr.equals("DateAndTime")) {
                periodUnits = PeriodUnits.DATE_AND_TIME;
            } else {
                // This is the catch-all. "AllUnits" has no branch of its own and lands here, as do
                // unknown or misspelled strings; for example, "Fortnight" reads as ALL_UNITS.
                periodUnits = PeriodUnits.ALL_UNITS;
            }
        }
        return periodUnits;
    }

    @Override
    public synchronized void write(JsonWriter out, PeriodUnits value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String valueStr;
            if (value == PeriodUnits.NONE) {
                valueStr = "None";
            } else if (value == PeriodUnits.YEARS) {
                valueStr = "Years";
            } else if (value == PeriodUnits.MONTHS) {
                valueStr = "Months";
            } else if (value == PeriodUnits.WEEKS) {
                valueStr = "Weeks";
            } else if (value == PeriodUnits.DAYS) {
                valueStr = "Days";
            } else if (value == PeriodUnits.ALL_DATE_UNITS) {
                valueStr = "AllDateUnits";
            } else if (value == PeriodUnits.YEAR_MONTH_DAY) {
                valueStr = "YearMonthDay";
            } else if (value == PeriodUnits.HOURS) {
                valueStr = "Hours";
            } else if (value == PeriodUnits.MINUTES) {
                valueStr = "Minutes";
            } else if (value == PeriodUnits.SECONDS) {
                valueStr = "Seconds";
            } else if (value == PeriodUnits.MILLISECONDS) {
                valueStr = "Milliseconds";
            } else if (value == PeriodUnits.TICKS) {
                valueStr = "Ticks";
            } else if (value == PeriodUnits.HOUR_MINUTE_SECOND) {
                valueStr = "HourMinuteSecond";
            } else if (value == PeriodUnits.ALL_TIME_UNITS) {
                valueStr = "AllTimeUnits";
            } else if (value == PeriodUnits.DATE_AND_TIME) {
                valueStr = "DateAndTime";
            } else if (value == PeriodUnits.ALL_UNITS) {
                valueStr = "AllUnits";
            } else {
                // Reached only by a constant missing from the chain above; the IOException aborts
                // serialization of the enclosing JSON.
                throw new IOException("Invalid taskSchedulePeriod: " + value.toString());
            }
            out.value(valueStr);
        }
    }
}
