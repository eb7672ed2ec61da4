/*
 * Builds the main PatientIOService. One Gson instance carrying every custom type adapter handles
 * request and response bodies. An OkHttp client with basic logging plus
 * PatientIORequestInterceptor supplies the distributor id, session token and headers. A failure
 * while building the client stops creation with an exception. getGsonWithAllTypeAdapters is
 * public, so other code can reuse the same JSON mapping.
 */
package co.dorsania.patientio.sdk.server;

import android.content.Context;

import co.dorsania.patientio.sdk.model.MessageType;
import co.dorsania.patientio.sdk.model.PatientCarePlanAssociation;
import co.dorsania.patientio.sdk.model.Sex;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.TaskSchedule;
import co.dorsania.patientio.sdk.model.UntilCompleteTaskRepetition;
import co.dorsania.patientio.sdk.model.UserSettings;
import co.dorsania.patientio.sdk.model.VideoCallEndReason;
import co.dorsania.patientio.sdk.model.WeeklyTaskScheduleItem;
import co.dorsania.patientio.sdk.server.adapter.CarePlanManagementTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.DayOfWeekTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.DirectMessagingAllowedAdapter;
import co.dorsania.patientio.sdk.server.adapter.InstantTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.LocalDateTimeTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.LocalDateTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.MeasurementTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.MeasurementUnitAdapter;
import co.dorsania.patientio.sdk.server.adapter.MessageTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.ModelStateAdapter;
import co.dorsania.patientio.sdk.server.adapter.PatientPermissionTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.PeriodAdapter;
import co.dorsania.patientio.sdk.server.adapter.RelationshipTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.ScheduleStartTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.ScheduleStopTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.SexTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.TaskClassTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.TaskSchedulePeriodAdapter;
import co.dorsania.patientio.sdk.server.adapter.TaskStateTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.TimeCardActionTypeAdapter;
import co.dorsania.patientio.sdk.server.adapter.VideoCallEndReasonTypeAdapter;
import co.dorsania.patientio.sdk.server.model.ModelState;
import co.dorsania.patientio.sdk.server.model.PatientPermissions;
import co.dorsania.patientio.sdk.server.model.Relationship;
import co.dorsania.patientio.sdk.server.model.TimeCardAction;
import co.dorsania.patientio.sdk.server.model.UntilCompleteTaskScheduleItemBindingModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.Instant;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class PatientIOServiceFactory {

    public static PatientIOService newService(
            Context context,
            String apiEndpointUrl,
            String distributorId,
            String sessionToken,
            Long readTimeoutSeconds) {

        // This Gson is handed to the converter, so the registered adapters govern every body the
        // service reads or writes.
        Gson gson = getGsonWithAllTypeAdapters();

        // Retrofit's baseUrl throws IllegalArgumentException unless the URL path ends in a slash,
        // and this happens before any client is built.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(apiEndpointUrl)
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson));

        // A null readTimeoutSeconds fails when it is unboxed inside this try, and that failure
        // surfaces as the IllegalStateException below.
        try {

            // Logging interceptor
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

            // BASIC logs only the request and response lines with timing and size, without headers
            // or bodies, so the bearer token is not printed.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // The logger is added first and so runs outermost. It logs the URL before
            // PatientIORequestInterceptor replaces the distributor placeholder, so logged paths
            // can still show the placeholder text.
            OkHttpClient client = (new OkHttpClient.Builder())
                    .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .addInterceptor(new PatientIORequestInterceptor(context, distributorId, sessionToken))
                    .build();

            builder.client(client);

        } catch (Exception e) {
            // The failure is logged and then rethrown with its original cause, so callers get no
            // service object.
            Timber.e(e,"Exception setting up encrypted cache.");

            // Do not fall back to a client without the request interceptor.
            throw new IllegalStateException("Unable to build HTTP client.", e);
        }

        Retrofit retrofit = builder.build();

        // create returns a dynamic proxy that turns each PatientIOService method into an HTTP call
        // built through the client and converter above.
        return retrofit.create(PatientIOService.class);
    }

    /**
     * Creates a fresh Gson on every call. registerTypeAdapter binds each adapter to that exact
     * class, not to its subclasses. Any type left off this list falls back to Gson's default
     * handling, which for enums means their constant names.
     */
    public static Gson getGsonWithAllTypeAdapters() {

        // A model type that needs custom JSON must be added here. Otherwise newService and any
        // other user of this Gson fall back to default mapping for it.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Sex.class, new SexTypeAdapter())
                .registerTypeAdapter(Task.State.class, new TaskStateTypeAdapter())
                .registerTypeAdapter(Task.MeasurementType.class, new MeasurementTypeAdapter())
                .registerTypeAdapter(Task.MeasurementUnit.class, new MeasurementUnitAdapter())
                .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeTypeAdapter())
                .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter())
                .registerTypeAdapter(Relationship.class, new RelationshipTypeAdapter())
                .registerTypeAdapter(PatientPermissions.class, new PatientPermissionTypeAdapter())
                .registerTypeAdapter(Instant.class, new InstantTypeAdapter())
                .registerTypeAdapter(ModelState.class, new ModelStateAdapter())
                .registerTypeAdapter(UserSettings.DirectMessagingAllowed.class, new DirectMessagingAllowedAdapter())
                .registerTypeAdapter(MessageType.class, new MessageTypeAdapter())
                .registerTypeAdapter(TimeCardAction.class, new TimeCardActionTypeAdapter())
                .registerTypeAdapter(WeeklyTaskScheduleItem.IsoDayOfWeek.class, new DayOfWeekTypeAdapter())
                .registerTypeAdapter(WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType.class, new ScheduleStartTypeAdapter())
                .registerTypeAdapter(WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType.class, new ScheduleStopTypeAdapter())
                .registerTypeAdapter(TaskSchedule.TaskClass.class, new TaskClassTypeAdapter())
                .registerTypeAdapter(PatientCarePlanAssociation.CarePlanManagementType.class, new CarePlanManagementTypeAdapter())
                .registerTypeAdapter(UntilCompleteTaskRepetition.TaskSchedulePeriod.class, new TaskSchedulePeriodAdapter())
                .registerTypeAdapter(UntilCompleteTaskScheduleItemBindingModel.PeriodUnits.class, new PeriodAdapter())
                .registerTypeAdapter(VideoCallEndReason.class, new VideoCallEndReasonTypeAdapter())
                .create();

        return gson;
    }
}
