/*
 * Rewrites each outgoing API request. It refuses to send while offline, swaps a distributor
 * placeholder path segment for the configured id, and attaches the standard headers, including the
 * bearer token. The token and id are fixed at construction, so a different session needs a new
 * interceptor.
 */
package co.dorsania.patientio.sdk.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class PatientIORequestInterceptor implements Interceptor {

    private Context mApplicationContext;
    private String mDistributorId;
    private String mAccessToken;
    private final String mDistributorPathParam = "{distributorId}";

    public PatientIORequestInterceptor(final Context context, String distributorId, String accessToken) {
        // Keeping the application context rather than the given one means this interceptor does
        // not hold an Activity alive.
        mApplicationContext = context.getApplicationContext();
        mDistributorId = distributorId;
        mAccessToken = accessToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final ConnectivityManager connectivityManager = (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // This is checked on every call, so requests made after the network drops fail at once
        // with UnknownHostException.
        if(networkInfo == null || !networkInfo.isConnectedOrConnecting()){
            throw new UnknownHostException();
        }

        final Request originalRequest = chain.request();
        final HttpUrl.Builder urlBuilder = originalRequest.url().newBuilder();
        final List<String> pathSegments = originalRequest.url().pathSegments();

        // Replace any path segment with the distributor id passed into the constructor if the
        // path segment is the mDistributorPathParam value.
        for (int i = 0; i < pathSegments.size(); i++) {
            String segment = pathSegments.get(i);
            // Segments are compared decoded and ignoring case, and every match is replaced. For
            // api/{distributorId}/tasks, index 1 becomes the distributor id. The segment count
            // never changes, so index i stays valid for urlBuilder.
            if (mDistributorPathParam.equalsIgnoreCase(segment)) {
                urlBuilder.setPathSegment(i, mDistributorId);
            }
        }

        // Finally, replace the request url without it having the mDistributorPathParam value in the path if it did
        // in the url.
        Request request = originalRequest.newBuilder().url(urlBuilder.build()).build();

        // Add the default headers
        request = addHeaders(request);


        return chain.proceed(request);
    }

    /**
     * Add default headers to request.
     */
    private Request addHeaders(Request request) {
        // addHeader appends, so any header of the same name already on the request is kept
        // alongside these. A null token becomes the text Bearer null.
        return request.newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + mAccessToken)
                .addHeader("X-FILAMENT-OS-TYPE", "Android")
                .addHeader("X-FILAMENT-OS-VERSION", Build.VERSION.RELEASE)
                // TODO: Fix hard-coding
                .addHeader("X-FILAMENT-APP-VERSION", "3.1")
                .addHeader("X-FILAMENT-APPLICATION-STATE", "Unknown")
                .addHeader("X-FILAMENT-APPLICATION-IDENTIFIER", mApplicationContext.getPackageName())
                .build();
    }
}
