/*
 * Sorts dates into labeled groups for list headers, keyed by a localized label: future, today,
 * yesterday, this month, a month name within this year, or a year number.
 */
package co.dorsania.patientio.util;

import android.content.Context;

import co.dorsania.patientio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

public class DateUtils {

    /**
     * Each date lands in the first bucket that matches. For example, if today is the 15th of
     * March, the 14th goes to Yesterday, the 2nd to This Month, a January date to "January", and a
     * date from a past year to that year's number. If today is the 1st, the previous day is
     * labeled Yesterday rather than by its month.
     */
    public static HashMap<String, List<LocalDate>> groupDates(Context context, List<LocalDate> dates) {
        HashMap<String, List<LocalDate>> hm = new HashMap<>();

        LocalDate today = LocalDate.now();
        LocalDate yesterDay = LocalDate.now().minusDays(1);
        LocalDate thisMonthStart = LocalDate.now().withDayOfMonth(1);
        LocalDate thisYearStart = LocalDate.now().withDayOfYear(1);

        for (LocalDate date : dates) {
            if (date.isAfter(today)) {
                addToListHashMap(hm, context.getString(R.string.S_Date), date);
            } else if (date.equals(today)) {
                addToListHashMap(hm, context.getString(R.string.S_Today), date);
            } else if (date.equals(yesterDay)) {
                addToListHashMap(hm, context.getString(R.string.S_Yesterday), date);
            } else if (date.equals(thisMonthStart) || date.isAfter(thisMonthStart)) {
                addToListHashMap(hm, context.getString(R.string.S_This_Month), date);
            } else if (date.equals(thisYearStart) || date.isAfter(thisYearStart)) {
                addToListHashMap(hm, date.toString("MMMM"), date);
            } else {
                addToListHashMap(hm, "" + date.getYear(), date);
            }
        }

        return hm;
    }

    /**
     * Creates the list on the first use of a label and skips a date already in it, so a duplicate
     * input date appears once. Label order is not kept by the HashMap.
     */
    private static void addToListHashMap(HashMap<String, List<LocalDate>> hm, String label, LocalDate date) {
        if (!hm.containsKey(label)) {
            hm.put(label, new ArrayList<LocalDate>());
        }

        if (!hm.get(label).contains(date)) {
            hm.get(label).add(date);
        }
    }
}
