/*
 * Inspects Throwables raised by Retrofit calls and creates a network-error throwable on demand.
 * The checks cast to RetrofitException and read its kind or response. getModelStateErrorString
 * parses the JSON error body and joins the messages found under its ModelState object.
 */
package co.dorsania.patientio.sdk.utils;

import co.dorsania.patientio.sdk.server.model.RetrofitException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThrowableUtils {
    private static final String FAKE_URL = "http://fake/fake";

    /**
     * Checks if an throwable/exception is an error with the given HTTP code.
     *
     * @param throwable The throwable/exception in question.
     * @return True if the throwable is an error with the given HTTP code, False otherwise.
     */
    public static boolean throwableIsHttpCode(Throwable throwable, int code) {
        // A throwable that is not a RetrofitException, or one with a null response, makes the cast
        // or the chained calls throw, and the catch turns that into false.
        try {
            return throwable != null && ((RetrofitException) throwable).getResponse().raw().code() == code;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean throwableIsNetworkError(Throwable throwable) {
        // A throwable of any other type is not a network error and gives false.
        return throwable instanceof RetrofitException && ((RetrofitException) throwable).getKind() == RetrofitException.Kind.NETWORK;
    }

    public static String getModelStateErrorString(Throwable throwable) {
        if (throwable instanceof RetrofitException) {
            RetrofitException retrofitException = ((RetrofitException) throwable);

            // Without a response or an error body there is nothing to parse, and the method falls
            // through to null.
            if (retrofitException.getResponse() != null && retrofitException.getResponse().errorBody() != null) {

                try {
                    // The body is read from the error body stream, which can only be consumed
                    // once.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(retrofitException.getResponse().errorBody().byteStream()));

                    StringBuilder out = new StringBuilder();
                    String newLine = System.getProperty("line.separator");
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                        out.append(newLine);
                    }

                    // A body that is not a JSON object, or one lacking a ModelState object, throws
                    // here or just below; the exception is printed and null is returned.
                    JSONObject object = new JSONObject(out.toString());

                    StringBuilder modelStateBuilder = new StringBuilder();

                    JSONObject modelState = object.getJSONObject("ModelState");
                    if (modelState != null && modelState.keys() != null) {
                        Iterator<String> keysIterator = modelState.keys();
                        while (keysIterator.hasNext()) {
                            String key = keysIterator.next();
                            Object item = modelState.get(key);

                            // Only array values are used, and their entries are appended with
                            // nothing between them, so ["A.", "B."] gives "A.B." and the messages
                            // from all keys run together.
                            if (item instanceof JSONArray) {
                                // format the error
                                for (int i = 0; i < ((JSONArray) item).length(); i++) {
                                    modelStateBuilder.append(((JSONArray) item).get(i));
                                }
                            }
                        }
                    }

                    // An empty result, as when ModelState holds no arrays, gives null rather than
                    // an empty string.
                    if (modelStateBuilder.length() > 0) {
                        return modelStateBuilder.toString();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Throwable generateFakeNetworkThrowable() {
        // Wraps an IOException whose message names this method, so the result is the
        // RetrofitException built by networkError.
        RetrofitException error = RetrofitException.networkError(new IOException("ThrowableUtils.generateFakeNetworkThrowable()"));
        return error;
    }

    public static Throwable generateFakeHttpThrowable(int errorCode) {
        return new Throwable();
    }
}
