/*
 * Static helpers that write typed values under a key in an org.json object and read them back. The
 * supported values are string, integer and double lists, nested JSONable objects and lists, enums,
 * enum sets and string maps. Equality, copying and Parcel transfer are built on the same JSONable
 * round trip. Object values always leave through toJSONObject and come back through
 * fromJSONObject, so a type's JSON form is also its copy, comparison and parcel form. Most put
 * methods do nothing when the target, key or value is missing. Most get methods return null when
 * the key is absent.
 */
package co.dorsania.patientio.sdk.json;

import android.os.Parcel;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class JSONUtils {

    /**
     * Writes the strings as a JSON array. An empty collection still writes [], which reads back as
     * an empty list; skipping the call leaves the key absent, and getStringList then returns null.
     */
    public static void putStringList(JSONObject obj, String key, Collection<String> stringList) throws JSONException {
        if (obj != null && !TextUtils.isEmpty(key) && stringList != null) {
            JSONArray arr = new JSONArray();
            for (String str : stringList) {
                arr.put(str);
            }
            obj.putOpt(key, arr);
        }
    }

    /**
     * Returns null only when obj is null or lacks the key. Elements are read with optString, so
     * non-string values come back as text and missing ones as empty strings.
     */
    public static List<String> getStringList(JSONObject obj, String key) {
        List<String> stringList = null;
        if (obj != null && obj.has(key)) {
            JSONArray arr = obj.optJSONArray(key);
            stringList = new ArrayList<>();
            int len = arr.length();
            for (int i = 0; i < len; ++i) {
                stringList.add(arr.optString(i));
            }
        }
        return stringList;
    }

    public static void putIntegerList(JSONObject obj, String key, Collection<Integer> integerList) throws JSONException {
        if (obj != null && !TextUtils.isEmpty(key) && integerList != null) {
            JSONArray arr = new JSONArray();
            for (Integer intg : integerList) {
                arr.put(intg);
            }
            obj.putOpt(key, arr);
        }
    }

    public static List<Integer> getIntegerList(JSONObject obj, String key) {
        List<Integer> integerList = null;
        if (obj != null && obj.has(key)) {
            JSONArray arr = obj.optJSONArray(key);
            integerList = new ArrayList<>();
            int len = arr.length();
            for (int i = 0; i < len; ++i) {
                // optInt coerces each element, so a numeric string such as "7" yields 7 and a
                // non-numeric element yields 0.
                integerList.add(arr.optInt(i));
            }
        }
        return integerList;
    }

    public static void putDoubleList(JSONObject obj, String key, Collection<Double> doubleList) throws JSONException {
        if (obj != null && !TextUtils.isEmpty(key) && doubleList != null) {
            JSONArray arr = new JSONArray();
            for (Double dbl : doubleList) {
                arr.put(dbl);
            }
            obj.putOpt(key, arr);
        }
    }

    public static List<Double> getDoubleList(JSONObject obj, String key) {
        List<Double> doubleList = null;
        if (obj != null && obj.has(key)) {
            JSONArray arr = obj.optJSONArray(key);
            doubleList = new ArrayList<>();
            int len = arr.length();
            for (int i = 0; i < len; ++i) {
                // optDouble yields NaN for elements that cannot be read as numbers, so callers see
                // NaN rather than an exception.
                doubleList.add(arr.optDouble(i));
            }
        }
        return doubleList;
    }

    /**
     * Stores the nested object built by toJSONObject; putOpt also skips the key if that result is
     * null.
     */
    public static void putJSONableObject(JSONObject obj, String key, JSONable jsonable) throws JSONException {
        if (obj != null && !TextUtils.isEmpty(key) && jsonable != null) {
            obj.putOpt(key, jsonable.toJSONObject());
        }
    }

    /**
     * A present key whose value is not a JSON object gives null, because optJSONObject returns
     * null and the converter returns null for it.
     */
    public static <T extends JSONable> T getJSONableObject(JSONObject obj, String key, Class<T> c) {
        T object = null;
        if (obj != null && !TextUtils.isEmpty(key) && obj.has(key)) {
            JSONObject jsonObject = obj.optJSONObject(key);
            object = convertJSONObjectToJSONableObject(jsonObject, c);
        }
        return object;
    }

    public static void putJSONableList(JSONObject obj, String key, Collection<? extends JSONable> jsonableList) throws JSONException {
        if (obj != null && !TextUtils.isEmpty(key) && jsonableList != null) {
            JSONArray arr = new JSONArray();
            for (JSONable jsonable : jsonableList) {
                // Elements are appended in iteration order, so getJSONableList returns them in the
                // same order.
                arr.put(jsonable.toJSONObject());
            }
            obj.putOpt(key, arr);
        }
    }

    public static <T extends JSONable> List<T> getJSONableList(JSONObject obj, String key, Class<T> c) {
        List<T> list = null;
        if (obj != null && obj.has(key)) {
            JSONArray arr = obj.optJSONArray(key);
            list = new ArrayList<>();
            int len = arr.length();
            for (int i = 0; i < len; ++i) {
                // Array elements that are not JSON objects become null entries, which keeps list
                // indices aligned with the array.
                JSONObject jsonObject = arr.optJSONObject(i);
                list.add(convertJSONObjectToJSONableObject(jsonObject, c));
            }
        }
        return list;
    }

    public static void putEnum(JSONObject obj, String key, Enum<?> val) throws JSONException {
        if (obj != null && !TextUtils.isEmpty(key) && val != null) {
            // Stored by constant name, so renaming an enum constant stops previously written
            // values from reading back.
            obj.put(key, val.name());
        }
    }

    public static <T extends Enum<T>> T getEnum(JSONObject obj, String key, Class<T> c) {
        T val = null;
        if (obj != null && !TextUtils.isEmpty(key) && obj.has(key)) {
            String name = obj.optString(key);
            try {
                // Enum.valueOf is case-sensitive and throws for unknown names, and the catch turns
                // that into null. For example, "LOGIN" gives BeaconType.LOGIN but "login" gives
                // null.
                val = Enum.valueOf(c, name);
            } catch (Exception ignored) {
                //do nothing. val is just null
            }
        }
        return val;
    }


    /**
     * Needs c to have an accessible no-argument constructor, because newInstance builds the
     * instance before fromJSONObject fills it. Any failure, including one inside fromJSONObject,
     * is rethrown as a RuntimeException to the get methods' callers.
     */
    private static <T extends JSONable> T convertJSONObjectToJSONableObject(JSONObject obj, Class<T> c) {
        T object = null;
        if (obj != null) {
            try {
                T jsonable = (T) c.newInstance();
                jsonable.fromJSONObject(obj);
                object = c.cast(jsonable);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return object;
    }

    public static JSONObject mapStringsToJson(Map<String, String> map) {
        return new JSONObject(map);
    }

    public static void putMapStrings(JSONObject obj, String key, Map<String, String> map) throws JSONException {
        if (obj != null && !TextUtils.isEmpty(key) && map != null) {
            JSONObject object = new JSONObject(map);
            obj.put(key, object);
        }
    }

    /**
     * Never returns null: a null object gives an empty map. getString coerces non-string values to
     * text, and a key whose value cannot be read is printed and skipped rather than ending the
     * loop.
     */
    public static Map<String, String> getMapStrings(JSONObject object) {
        HashMap<String, String> retMap = new HashMap<>();
        if (object != null && object.keys() != null) {
            Iterator<String> keySet = object.keys();
            while (keySet.hasNext()) {
                try {
                    String objectKey = keySet.next().toString();
                    retMap.put(objectKey, object.getString(objectKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return retMap;
    }

    /**
     * Returns null when obj is null or key is empty. It returns an empty map when the key is
     * missing or not an object, because the one-argument overload treats a null object as empty.
     */
    public static Map<String, String> getMapStrings(JSONObject obj, String key){
        Map<String, String> mapStrings = null;
        if (obj != null && !TextUtils.isEmpty(key)) {
            JSONObject object = obj.optJSONObject(key);
            mapStrings = getMapStrings(object);
        }
        return mapStrings;
    }

    /**
     * Writes a nested object keyed by the map's keys. A null or empty map leaves obj untouched,
     * and null values are skipped by putJSONableObject. Errors are printed rather than thrown, so
     * a partial map can be written.
     */
    public static void putStringToJSONAbleMap(JSONObject obj,
                                              String key,
                                              Map<String, ? extends JSONable> map) {
        if (map == null || map.size() <= 0) {
            return;
        }
        JSONObject jsonMap = new JSONObject();
        for (String mapKey : map.keySet()) {
            try {
                putJSONableObject(jsonMap, mapKey, map.get(mapKey));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            obj.put(key, jsonMap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always returns a map, empty when the key is absent; obj must not be null. Each entry is
     * rebuilt through getJSONableObject, so a value that is not a JSON object maps to null.
     */
    public static <T extends JSONable> Map<String, T> getStringToJSONAbleMap(JSONObject obj,
                                                                             String key,
                                                                             Class<T> c) {

        Map<String, T> retMap = new HashMap<>();
        JSONObject jsonMap = obj.optJSONObject(key);
        if (jsonMap != null) {
            Iterator<String> jsonMapKeys = jsonMap.keys();
            while (jsonMapKeys.hasNext()) {
                String jsonKey = jsonMapKeys.next();
                retMap.put(jsonKey, getJSONableObject(jsonMap, jsonKey, c));
            }
        }
        return retMap;
    }

    /**
     * Writes the constant names as an array whenever set is non-null, with an empty set giving [].
     * obj and key are not checked here, so obj must be non-null.
     */
    public static void putEnumSet(JSONObject obj, String key, EnumSet<?> set) throws JSONException {
        if(set != null) {
            JSONArray array = new JSONArray();
            for(Enum value : set) {
                array.put(value.name());
            }
            obj.put(key, array);
        }
    }

    /**
     * Never returns null, and an absent key gives an empty set. Names that match no constant of
     * type are printed and skipped, so ["LOGIN","BOGUS"] yields just LOGIN.
     */
    public static <T extends Enum<T>> EnumSet<T> getEnumSet(JSONObject obj, String key, Class<T> type) {
        EnumSet<T> set = EnumSet.noneOf(type);

        JSONArray array = obj.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    set.add(Enum.valueOf(type, array.getString(i)));
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return set;
    }

    /**
     * Two nulls are equal, and a null against a non-null is not. Otherwise both values are
     * serialized and their JSON text is compared, so fields that toJSONObject leaves out never
     * affect equality.
     */
    public static boolean jsonableEquals(JSONable one, JSONable two) {
        boolean equal = false;
        if ((one == null) == (two == null)) {
            if (one == null || two == null) {
                equal = true;
            } else {
                JSONObject oneJson = one.toJSONObject();
                JSONObject twoJson = two.toJSONObject();
                // The same null rules apply to the two serialized objects.
                if ((oneJson == null) == (twoJson == null)) {
                    if (oneJson == null || twoJson == null) {
                        equal = true;
                    } else {
                        equal = oneJson.toString().equals(twoJson.toString());
                    }
                }
            }
        }
        return equal;
    }

    /**
     * Writes one string only when there is JSON to write. The result tells the caller whether
     * anything went into the parcel, which fromParcel cannot detect because it always reads one
     * string.
     */
    public static boolean toParcel(Parcel parcel, JSONable jsonable, int flags) {
        if (jsonable != null) {
            JSONObject object = jsonable.toJSONObject();
            if (object != null) {
                parcel.writeString(object.toString());
                return true;
            }
        }
        return false;
    }

    /**
     * Fills and returns the supplied instance rather than creating one. A null or empty string
     * gives null, and so does JSON that fails to parse or apply, with the failure logged.
     */
    public static JSONable fromParcel(Parcel in, JSONable instance) {
        String jsonString = in.readString();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject object = new JSONObject(jsonString);
                instance.fromJSONObject(object);
                return instance;
            } catch (Exception ex) {
                Timber.e(ex, "Exception parsing json in fromParcel");
            }
        }
        return null;
    }

    /**
     * Copies by serializing source and feeding the result to dest.fromJSONObject, so only fields
     * present in source's JSON reach dest. Returns false when either side is null or the copy
     * throws, and in that case dest may be partly filled.
     */
    public static boolean jsonableCopy(final JSONable source, JSONable dest) {
        boolean copied = true;
        if(source != null && dest != null) {
            try {
                dest.fromJSONObject(source.toJSONObject());
                return copied;
            } catch (Exception ex) {
                Timber.d("Exception in jsonableCopy", ex);
            }
        }
        return false;
    }
}
