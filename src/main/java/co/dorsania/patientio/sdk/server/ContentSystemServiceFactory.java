/*
 * Builds a ContentSystemService whose bodies use Gson's default mapping. It also installs the Rx
 * error-handling call adapter, full body logging, and a check that fails each call at once when
 * the device has no active network.
 */
package co.dorsania.patientio.sdk.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class ContentSystemServiceFactory {

    public static ContentSystemService newService(Context context, String apiEndpointUrl, Long readTimeoutSeconds) {

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The service path starts with a slash, so Retrofit resolves it against the host root and
        // drops any path in apiEndpointUrl. For example, a base ending in /api/ still requests
        // /contentsystem/mobile-versions.json.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(apiEndpointUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create());

        try {

            // Logging interceptor
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);


            // readTimeoutSeconds is unboxed here. Interceptors run in the order they are added, so
            // the logger sees each request before the connectivity check does.
            OkHttpClient client = (new OkHttpClient.Builder())
                    .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .addInterceptor(new Interceptor() {

                        @Override
                        public Response intercept(Chain chain) throws IOException {

                            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                            // If there is no active network, or the network is neither connected
                            // nor connecting, the call ends with UnknownHostException before the
                            // request goes further down the chain.
                            if(networkInfo == null || !networkInfo.isConnectedOrConnecting()){
                                throw new UnknownHostException();
                            }

                            return chain.proceed(chain.request());
                        }
                    })
                    .build();

            builder.client(client);

        } catch (Exception e) {
            Timber.e(e,"Exception setting up encrypted cache.");

            // TODO: Handle this
        }

        Retrofit retrofit = builder.build();

        return retrofit.create(ContentSystemService.class);
    }
}
