package co.dorsania.patientio.server;

import android.content.Context;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.server.model.ErrorModel;
import co.dorsania.patientio.sdk.server.model.RetrofitException;
import co.dorsania.patientio.util.ProtocolUtils;

import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

public class ServerUtils {
    /**
     * java.util.Observable only delivers to observers after setChanged(), so this override sets
     * the flag on every notify; without it every notification call would be silently dropped.
     */
    private static Observable sEndpointChangeObservable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    };

    /**
     * Same always-changed override as the endpoint observable, kept separate so distributor
     * listeners are not woken by endpoint changes.
     */
    private static Observable sDistributorChangeObservable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    };

    /**
     * Any throwable maps to a ServiceError; only RetrofitException gets its error body parsed,
     * other causes are just wrapped with no code or description.
     */
    public static ServiceError serviceErrorForThrowable(Throwable throwable) {
        ServiceError serviceError;
        if (throwable instanceof RetrofitException) {
            serviceError = serviceErrorForRetrofitException((RetrofitException) throwable);
        } else {
            serviceError = new ServiceError();
            serviceError.setCause(throwable);
        }

        return serviceError;
    }

    /**
     * Builds a service error from a Retrofit exception, reading the JSON error body if there is one.
     *
     * @param retrofitException The Exception you'd like to turn into a Service Error object
     * @return A populated service error object if possible
     */
    private static ServiceError serviceErrorForRetrofitException(
            RetrofitException retrofitException) {

        ErrorModel retrofitErrorModel = null;

        // A network failure carries no response, so parsing is skipped; an unparsable body is
        // logged and the error keeps only its cause.
        if (retrofitException.getResponse() != null) {
            try {
                retrofitErrorModel = retrofitException.getErrorBodyAs(ErrorModel.class);
            } catch (Exception e) {
                Timber.w(e, "Unable to parse error.");
            }
        }

        ServiceError serviceError = new ServiceError();
        serviceError.setCause(retrofitException);

        if (retrofitErrorModel != null) {

            // "error" wins over "exceptionCode" when both are set; if neither is non-empty the
            // code stays null.
            if (!TextUtils.isEmpty(retrofitErrorModel.getError())) {
                serviceError.setErrorCode(retrofitErrorModel.getError());

            } else if (!TextUtils.isEmpty(retrofitErrorModel.getExceptionCode())) {
                serviceError.setErrorCode(retrofitErrorModel.getExceptionCode());
            }

            serviceError.setErrorDescription(retrofitErrorModel.getErrorDescription());

            // The description falls back to the model's message only when the error description is
            // null or empty.
            if (TextUtils.isEmpty(serviceError.getErrorDescription())) {
                serviceError.setErrorDescription(retrofitErrorModel.getMessage());
            }

        }

        return serviceError;
    }

    public static boolean currentEndpointUrlIsProduction(Context context) {
        String productionServerUrl = ProtocolUtils.ensureProtocol(context.getString(R.string.S_Prod_Server), "https://");
        return productionServerUrl.equals(getEndpointUrl(context));
    }

    /***
     * Gets the the endpoint url for api requests.  If no url is found, defaults to the current production url
     * defined in string.xml and saves the default in the preferences.
     * @param context
     * @return
     */
    public static String getEndpointUrl(Context context) {
        // Reading the URL has a side effect: the first call persists the production server as the
        // saved API URL.
        if(!Core.settings().getApiUrl().isPresent()) {
            Core.settings().setApiUrl(context.getString(R.string.S_Prod_Server));
        }

        String savedEndpoint = Core.settings().getApiUrl().get();
        return ProtocolUtils.ensureProtocol(savedEndpoint, "https://");
    }

    /***
     * Gets the the endpoint url for content system requests.  If no url is found, defaults to the current production url
     * defined in string.xml and saves the default in the preferences.
     * @param context
     * @return
     */
    public static String getContentSystemEndpointUrl(Context context) {
        if(!Core.settings().getContentSystemUrl().isPresent()) {
            Core.settings().setContentSystemUrl(context.getString(R.string.S_Content_System));
        }

        String savedEndpoint = Core.settings().getContentSystemUrl().get();
        return ProtocolUtils.ensureProtocol(savedEndpoint, "https://");
    }

    /***
     * Checks the urls listed in @string/servers array as the known good endpoints for the app.
     * Checks the saved endpoint Preference and confirms that it exists within this list.
     * @param context
     * @return
     */
    public static boolean endpointIsValid(Context context) {
        // The protocol is stripped before comparing because the entries in R.array.servers are
        // matched without a scheme, case-insensitively.
        String endpoint = ProtocolUtils.stripProtocol(getEndpointUrl(context));
        if (!TextUtils.isEmpty(endpoint)) {
            String[] urls = context.getResources().getStringArray(R.array.servers);
            for (int i=0; i<urls.length; i++) {
                if (urls[i].equalsIgnoreCase(endpoint)) {
                    return true;
                }
            }
        }

        return false;
    }

    /***
     * Sets the api url & content url to the current production urls
     * defined in string.xml and saves the default in the preferences.
     * @param context
     */
    public static void resetEndpointUrl(Context context) {
        // Both URLs are reset together so the API and content system point at the same environment
        // before observers are told.
        Core.settings().setApiUrl(context.getString(R.string.S_Prod_Server));
        Core.settings().setContentSystemUrl(context.getString(R.string.S_Content_System));
        notifyObserversOfEndpointChange();
    }

    /***
     * Notifies any visible Observers that the endpoint has been changed.
     */
    public static void notifyObserversOfEndpointChange() {
        sEndpointChangeObservable.notifyObservers(new Object());
    }

    public static void registerEndpointChangeObserver(Observer observer) {
        sEndpointChangeObservable.addObserver(observer);
    }

    public static void unregisterEndpointChangeObserver(Observer observer) {
        sEndpointChangeObservable.deleteObserver(observer);
    }

    /**
     * As with the endpoint, the first read saves the default distributor, so later calls always
     * find a value.
     */
    public static String getDistributor(Context context) {
        if (!Core.settings().getDistributorId().isPresent()) {
            Core.settings().setDistributorId(context.getString(R.string.S_Default_Distributor));
        }

        return Core.settings().getDistributorId().get();
    }

    /**
     * Valid only when the saved distributor case-insensitively matches an entry in
     * R.array.distributors; an empty value is never valid.
     */
    public static boolean distributorIsValid(Context context) {
        String distributor = getDistributor(context);
        if (!TextUtils.isEmpty(distributor)) {
            String[] distributors = context.getResources().getStringArray(R.array.distributors);
            for (int i=0; i<distributors.length; i++) {
                if (distributors[i].equalsIgnoreCase(distributor)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void resetDistributor(Context context) {
        Core.settings().setDistributorId(context.getString(R.string.S_Default_Distributor));
        notifyObserversOfDistributorChange();
    }

    public static void notifyObserversOfDistributorChange() {
        sDistributorChangeObservable.notifyObservers(new Object());
    }

    public static void registerDistributorChangeObserver(Observer observer) {
        sDistributorChangeObservable.addObserver(observer);
    }
}
