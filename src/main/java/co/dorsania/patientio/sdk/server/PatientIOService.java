/*
 * Declares the HTTP endpoints of a patient-care web service for Retrofit, which builds an
 * implementation at runtime that turns each method's annotations into a request: @Path arguments
 * fill the braces in the route, @Query arguments become the query string, and @Body, @Field or
 * @Part supply the payload. Every method returns an RxJava 1 Observable, which sends its request
 * only when subscribed and sends it again on each new subscription. Methods typed
 * Observable<Response<ResponseBody>> emit the raw status and body, so an error status arrives as a
 * value. Methods typed with a model emit the converted body and signal an error for a non-2xx
 * status. Every route starts with a slash, so it resolves against the base URL's host and replaces
 * any path the base URL carries.
 */
package co.dorsania.patientio.sdk.server;

import co.dorsania.patientio.sdk.server.model.ActivatePatientDobSponsorPatientIdBindingModel;
import co.dorsania.patientio.sdk.server.model.AlertedPatientViewModel;
import co.dorsania.patientio.sdk.server.model.AppointmentCreateBindingModel;
import co.dorsania.patientio.sdk.server.model.AppointmentUpdateBindingModel;
import co.dorsania.patientio.sdk.server.model.CareCenterContentItemReadModel;
import co.dorsania.patientio.sdk.server.model.CarePlanViewModel;
import co.dorsania.patientio.sdk.server.model.CareTeamMemberViewModel;
import co.dorsania.patientio.sdk.server.model.ChangePasswordBindingModel;
import co.dorsania.patientio.sdk.server.model.ConversationListViewModel;
import co.dorsania.patientio.sdk.server.model.ConversationMetaData;
import co.dorsania.patientio.sdk.server.model.ConversationUpdateBindingModel;
import co.dorsania.patientio.sdk.server.model.ConversationViewModel;
import co.dorsania.patientio.sdk.server.model.CurrentTimeCardActionBindingModel;
import co.dorsania.patientio.sdk.server.model.InvitationCodeViewModel;
import co.dorsania.patientio.sdk.server.model.MeasurementBindingModel;
import co.dorsania.patientio.sdk.server.model.MessageSentViewModel;
import co.dorsania.patientio.sdk.server.model.MessagingPartyListViewModel;
import co.dorsania.patientio.sdk.server.model.PasswordResetViewModel;
import co.dorsania.patientio.sdk.server.model.PatientAppointmentDateViewModel;
import co.dorsania.patientio.sdk.server.model.PatientCoreViewModel;
import co.dorsania.patientio.sdk.server.model.PatientCreateBindingModel;
import co.dorsania.patientio.sdk.server.model.PatientCreateViewModel;
import co.dorsania.patientio.sdk.server.model.PatientCreatedDateViewModel;
import co.dorsania.patientio.sdk.server.model.PatientInvitationCreateBindingModel;
import co.dorsania.patientio.sdk.server.model.PatientInvitationViewModel;
import co.dorsania.patientio.sdk.server.model.PatientMostRecentTaskResultViewModel;
import co.dorsania.patientio.sdk.server.model.PatientProfileModel;
import co.dorsania.patientio.sdk.server.model.PatientServerSettings;
import co.dorsania.patientio.sdk.server.model.PatientTimeCardViewModel;
import co.dorsania.patientio.sdk.server.model.PatientUpdateBindingModel;
import co.dorsania.patientio.sdk.server.model.PatientViewModel;
import co.dorsania.patientio.sdk.server.model.RecordBeaconBindingModel;
import co.dorsania.patientio.sdk.server.model.ScheduleViewModel;
import co.dorsania.patientio.sdk.server.model.SharedCareInvitationCodeViewModel;
import co.dorsania.patientio.sdk.server.model.SharedCareInvitationCreateBindingModel;
import co.dorsania.patientio.sdk.server.model.SharedCareInvitationViewModel;
import co.dorsania.patientio.sdk.server.model.SharedCarePatientViewModel;
import co.dorsania.patientio.sdk.server.model.SimpleImageReadModel;
import co.dorsania.patientio.sdk.server.model.SponsorViewModel;
import co.dorsania.patientio.sdk.server.model.TaskOutcomesOverTimeModel;
import co.dorsania.patientio.sdk.server.model.TaskScheduleBindingModel;
import co.dorsania.patientio.sdk.server.model.TaskScheduleViewModel;
import co.dorsania.patientio.sdk.server.model.TaskViewModel;
import co.dorsania.patientio.sdk.server.model.TimeCardRecordViewModel;
import co.dorsania.patientio.sdk.server.model.TimeCardUpdateResponse;
import co.dorsania.patientio.sdk.server.model.TimeZoneBindingModel;
import co.dorsania.patientio.sdk.server.model.Token;
import co.dorsania.patientio.sdk.server.model.UserPatientTimeCardViewModel;
import co.dorsania.patientio.sdk.server.model.UserServerSettings;
import co.dorsania.patientio.sdk.server.model.UserUpdateBindingModel;
import co.dorsania.patientio.sdk.server.model.UserViewModel;
import co.dorsania.patientio.sdk.server.model.VideoCallBindingModel;
import co.dorsania.patientio.sdk.server.model.VideoCallEndBindingModel;
import co.dorsania.patientio.sdk.server.model.VideoCallModel;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.joda.time.LocalDate;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Defines the API interface between this SDK client and a PatientIO Web Service.
 */
public interface PatientIOService {

    @FormUrlEncoded
    @POST("/Token")
    Observable<Token> login(@Field("username") String username, @Field("password") String password, @Field("grant_type") String grantType);

    /**
     * The route's placeholder is named userId but is filled from the patientId argument, as on the
     * other invitation routes below. The body is serialized by the configured converter and the
     * response is converted into the invitation-code model.
     */
    @POST("/api/patients/{userId}/sharedcare/outgoing/invitations")
    Observable<SharedCareInvitationCodeViewModel> createSharedCareOutgoingInvitation(@Path("userId") String patientId,
                                                                                     @Body SharedCareInvitationCreateBindingModel body);

    /**
     * A DELETE with no body. The two path values pick the share to remove. The caller must check
     * the emitted Response's status, because a refused delete does not end the Observable with an
     * error.
     */
    @DELETE("/api/patients/{patientId}/sharedcare/outgoing/{sharedCarePatientId}")
    Observable<Response<ResponseBody>> deleteSharedCareOutgoing(@Path("patientId") String patientId, @Path("sharedCarePatientId") String sharedCarePatientId);

    /**
     * Lists the invitations on this patient's incoming side. The result is an array, so several
     * pending invitations come back in one emission.
     */
    @GET("/api/patients/{userId}/sharedcare/incoming/invitations")
    Observable<SharedCareInvitationViewModel[]> fetchSharedCareIncomingInvitations(@Path("userId") String patientId);

    /**
     * Accept takes no body. The invitation code in the path, together with the patient, is the
     * whole request, and the emitted model describes the resulting share.
     */
    @PUT("/api/patients/{userId}/sharedcare/incoming/invitations/{invitationCode}/acceptance")
    Observable<SharedCarePatientViewModel> acceptSharedCareIncomingInvitation(@Path("userId") String patientId, @Path("invitationCode") String invitationCode);

    /**
     * Revoke works on the outgoing side with the same code-in-path shape as accept and decline. It
     * returns only the raw Response, so success is judged by its status code.
     */
    @PUT("/api/patients/{userId}/sharedcare/outgoing/invitations/{invitationCode}/revoke")
    Observable<Response<ResponseBody>> revokeSharedCareOutgoingInvitation(@Path("userId") String patientId, @Path("invitationCode") String invitationCode);

    /**
     * Decline, like accept, is a PUT with no body and emits a share model rather than a bare
     * status.
     */
    @PUT("/api/patients/{userId}/sharedcare/incoming/invitations/{invitationCode}/decline")
    Observable<SharedCarePatientViewModel> declineSharedCareIncomingInvitation(@Path("userId") String patientId, @Path("invitationCode") String invitationCode);

    /**
     * Has no patient segment, so the invitation code alone is enough to look the invitation up.
     */
    @GET("/api/sharedcare/invitations/{invitationCode}")
    Observable<SharedCareInvitationViewModel> fetchSharedCareInvitation(@Path("invitationCode") String invitationCode);

    /**
     * Mirrors deleteSharedCareOutgoing on the incoming side. The same two-identifier path shape is
     * used, and the status is read from the raw Response.
     */
    @DELETE("/api/patients/{patientId}/sharedcare/incoming/{sharedCarePatientId}")
    Observable<Response<ResponseBody>> deleteSharedCareIncoming(@Path("patientId") String patientId, @Path("sharedCarePatientId") String sharedCarePatientId);

    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/userlastmeasurement")
    Observable<PatientCoreViewModel[]> GetPatientsByUserLastMeasurement(@Path("sponsorId") String sponsorId,
                                                                        @Query("startDate") String startDate,
                                                                        @Query("includeShareCare") boolean includeShareCare);

    /**
     * A GET whose answer is carried by the status code of the raw Response. It pairs with the PUT
     * on the same path below, which sends the sponsor patient id and date of birth in a body
     * instead of the query.
     */
    @GET("/api/patients/activate")
    Observable<Response<ResponseBody>> patientIsActivatable(@Query("sponsorPatientId") String patientId, @Query("dateOfBirth") String dateOfBirth);

    /**
     * Same path as the check above, but a PUT with a JSON body. Its outcome is again read from the
     * status of the raw Response.
     */
    @PUT("/api/patients/activate")
    Observable<Response<ResponseBody>> activateWithSponsorPatientIdAndDob(@Body ActivatePatientDobSponsorPatientIdBindingModel patient);

    /**
     * Filters a sponsor's patients by the external sponsorPatientId. The result is an array, so no
     * match and several matches both come back as one emission whose length tells them apart.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients")
    Observable<PatientCoreViewModel[]> getPatientsWithSponsorPatientId(@Path("sponsorId") String sponsorId,
                                                                       @Query("sponsorPatientId") String sponsorPatientId);

    /**
     * Searches by last name through the name index. A null lastName drops the parameter from the
     * query rather than sending an empty value.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/name")
    Observable<PatientCoreViewModel[]> getPatientsByNameForSponsor(@Path("sponsorId") String sponsorId,
                                                                   @Query("lastName") String lastName,
                                                                   @Query("includeShareCare") boolean includeShareCare);

    /**
     * Both ends of the window are free-form strings passed through unchanged. Either one may be
     * null, which omits that bound from the request.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/lastmeasurement")
    Observable<PatientMostRecentTaskResultViewModel[]> getRecentActivityPatientsForSponsor(@Path("sponsorId") String sponsorId,
                                                                                           @Query("startDate") String startDate,
                                                                                           @Query("endDate") String endDate,
                                                                                           @Query("includeShareCare") boolean includeShareCare);

    /**
     * Same window and share-care flag as the recent-activity index, read from the created-date
     * index. The result is converted into created-date models.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/createddate")
    Observable<PatientCreatedDateViewModel[]> getNewPatientsForSponsor(@Path("sponsorId") String sponsorId,
                                                                       @Query("startDate") String startDate,
                                                                       @Query("endDate") String endDate,
                                                                       @Query("includeShareCare") boolean includeShareCare);

    /**
     * Appointment-date index with the same startDate, endDate and includeShareCare parameters as
     * the two calls above.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/appointment")
    Observable<PatientAppointmentDateViewModel[]> getPatientsByAppointmentDate(@Path("sponsorId") String sponsorId,
                                                                               @Query("startDate") String startDate,
                                                                               @Query("endDate") String endDate,
                                                                               @Query("includeShareCare") boolean includeShareCare);

    /**
     * The alerted index takes no date window, only the share-care flag, which is always sent.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/alerted")
    Observable<AlertedPatientViewModel[]> getAlertedPatientsForSponsor(@Path("sponsorId") String sponsorId,
                                                                       @Query("includeShareCare") boolean includeShareCare);

    /**
     * Removes the patient's photo. There is no body, and the raw Response carries the outcome.
     */
    @DELETE("/api/patients/{patientId}/photo")
    Observable<Response<ResponseBody>> deletePatientPhoto(@Path("patientId") String patientId);

    @Multipart
    @POST("/api/patients/{patientId}/photo")
    Observable<SimpleImageReadModel> setPatientPhoto(@Path("patientId") String patientId, @Part MultipartBody.Part photo);

    /**
     * First of two deleteUserPhoto overloads: this one addresses the user directly under the
     * distributor, while the later one adds a sponsor segment. Java picks between them by argument
     * count.
     */
    @DELETE("/api/distributors/{distributorId}/users/{userId}/photo")
    Observable<Response<ResponseBody>> deleteUserPhoto(@Path("userId") String userId);

    /**
     * Upload counterpart of the one-argument delete. The same rules apply to the caller-built
     * photo part as in setPatientPhoto.
     */
    @Multipart
    @POST("/api/distributors/{distributorId}/users/{userId}/photo")
    Observable<SimpleImageReadModel> setUserPhoto(@Path("userId") String userId, @Part MultipartBody.Part photo);

    /**
     * Sponsor-scoped variant of deleteUserPhoto. Passing the sponsor as well as the user selects
     * this route instead of the distributor-level one.
     */
    @DELETE("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/photo")
    Observable<Response<ResponseBody>> deleteUserPhoto(@Path("sponsorId") String sponsorId, @Path("userId") String userId);

    /**
     * Sponsor-scoped variant of setUserPhoto, chosen by passing three arguments.
     */
    @Multipart
    @POST("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/photo")
    Observable<SimpleImageReadModel> setUserPhoto(@Path("sponsorId") String sponsorId, @Path("userId") String userId, @Part MultipartBody.Part photo);

    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}")
    Observable<SponsorViewModel> getSponsor(@Path("sponsorId") String sponsorId);

    /**
     * Unlike most sponsor routes here, this path has no distributor prefix and starts at
     * /api/sponsors.
     */
    @GET("/api/sponsors/{sponsorId}/users/{userId}")
    Observable<UserViewModel> getUser(@Path("sponsorId") String sponsorId, @Path("userId") String userId);

    /**
     * Full patient update sent as a JSON body. It emits only the raw Response, so the caller sees
     * no updated model.
     */
    @PUT("/api/patients/{patientId}")
    Observable<Response<ResponseBody>> updatePatient(@Path("patientId") String patientId, @Body PatientUpdateBindingModel patient);

    /**
     * Password change for a patient. The body model carries the password values, and the status of
     * the raw Response reports whether the server accepted them.
     */
    @PUT("/api/patients/{patientId}/password")
    Observable<Response<ResponseBody>> updatePatientPassword(@Path("patientId") String patientId, @Body ChangePasswordBindingModel changePasswordModel);

    /**
     * Reads the patient-wide time card under a sponsor.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/timecards")
    Observable<PatientTimeCardViewModel> getPatientTimeCard(@Path("sponsorId") String sponsorId, @Path("patientId") String patientId);

    /**
     * Here patientId is a query parameter, not a path segment, so a null patientId drops the
     * filter from the request instead of failing.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/timecards")
    Observable<UserPatientTimeCardViewModel> getUserPatientTimeCard(@Path("sponsorId") String sponsorId, @Path("userId") String userId, @Query("patientId") String patientId);

    /**
     * Returns the current time-card record for the user. patientId is optional in the same way as
     * in the call above.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/timecards/records/current")
    Observable<TimeCardRecordViewModel> getCurrentTimeCard(@Path("sponsorId") String sponsorId, @Path("userId") String userId, @Query("patientId") String patientId);

    /**
     * Updates the same current-record path with a PUT. The action model says what to do to the
     * record, and the response is converted into a model rather than read as a raw status.
     */
    @PUT("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/timecards/records/current")
    Observable<TimeCardUpdateResponse> updateCurrentTimeCard(@Path("sponsorId") String sponsorId, @Path("userId") String userId, @Body CurrentTimeCardActionBindingModel action);

    /**
     * The schedule window is given as two strings. Either may be null to omit it.
     */
    @GET("/api/patients/{patientId}/schedule")
    Observable<ScheduleViewModel> getPatientSchedule(@Path("patientId") String patientId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    /**
     * POST creates and the PUT below updates on the same appointments path. Only the body type
     * tells the server which operation applies.
     */
    @POST("/api/patients/{patientId}/schedule/appointments")
    Observable<Response<ResponseBody>> createPatientAppointment(@Path("patientId") String patientId, @Body AppointmentCreateBindingModel appointment);

    /**
     * Update uses the same route as create. The appointment to change must therefore be identified
     * inside the body, since the path holds only the patient.
     */
    @PUT("/api/patients/{patientId}/schedule/appointments")
    Observable<Response<ResponseBody>> updatePatientAppointment(@Path("patientId") String patientId, @Body AppointmentUpdateBindingModel appointment);

    /**
     * Unlike create and update, delete adds a sponsor segment and identifies the appointment by
     * its date-time in the query, not by an id.
     */
    @DELETE("/api/patients/{patientId}/sponsors/{sponsorId}/schedule/appointments")
    Observable<Response<ResponseBody>> deletePatientAppointment(@Path("patientId") String patientId,
                                                                @Path("sponsorId") String sponsorId,
                                                                @Query("appointmentDateTime") String appointmentDateTime);

    /**
     * dayOfCare is a Joda LocalDate in the path. Retrofit turns it into text through a registered
     * string converter, or otherwise through toString, which for LocalDate gives ISO yyyy-MM-dd.
     * The value is then URL-encoded into the segment.
     */
    @POST("/api/patients/{patientId}/schedule/days/{dayOfCare}/scheduledtasks/{scheduledTaskId}")
    Observable<Response<ResponseBody>> updateTaskResult(@Path("patientId") String patientId, @Path("dayOfCare") LocalDate dayOfCare, @Path("scheduledTaskId") String scheduledTaskId, @Body MeasurementBindingModel measurement);

    /**
     * Takes a list body, so several task schedules go to one care plan in a single request. The
     * response comes back as an array of schedule view models.
     */
    @POST("/api/distributors/{distributorId}/sponsors/{sponsorId}/careplans/{carePlanId}/taskschedules")
    Observable<TaskScheduleViewModel[]> createTaskSchedule(@Path("sponsorId") String sponsorId, @Path("carePlanId") String carePlanId, @Body List<TaskScheduleBindingModel> taskSchedulesModel);

    /**
     * Removes one task schedule, addressed by sponsor, care plan and schedule id.
     */
    @DELETE("/api/distributors/{distributorId}/sponsors/{sponsorId}/careplans/{carePlanId}/taskschedules/{taskScheduleId}")
    Observable<Response<ResponseBody>> deleteTaskSchedule(@Path("sponsorId") String sponsorId, @Path("carePlanId") String carePlanId, @Path("taskScheduleId") String taskScheduleId);

    /**
     * Reads one care plan by id under its sponsor.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/careplans/{carePlanId}")
    Observable<CarePlanViewModel> getCarePlan(@Path("sponsorId") String sponsorId, @Path("carePlanId") String carePlanId);

    /**
     * Lists every care plan returned for the patient under the sponsor, as one array.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/careplans")
    Observable<CarePlanViewModel[]> getPatientCarePlans(@Path("sponsorId") String sponsorId, @Path("patientId") String patientId);

    /**
     * A POST with no body: the sponsor and patient in the path are the whole request. The server's
     * new care plan is returned as a model.
     */
    @POST("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/careplans/patient")
    Observable<CarePlanViewModel> createPatientCarePlan(@Path("sponsorId") String sponsorId, @Path("patientId") String patientId);

    /**
     * The care team is keyed by organizationId under the sponsor's care center.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/carecenter/careteams/{organizationId}")
    Observable<CareTeamMemberViewModel[]> getCareCenterCareTeam(@Path("sponsorId") String sponsorId, @Path("organizationId") String organizationId);

    /**
     * Content is fetched per patient, with no sponsor in the path.
     */
    @GET("/api/patients/{patientId}/carecenter/content")
    Observable<CareCenterContentItemReadModel[]> getCareCenterContent(@Path("patientId") String patientId);

    /**
     * The path is the plain tasks collection. Whatever filtering the result reflects happens on
     * the server, as no parameters are sent beyond the patient.
     */
    @GET("/api/patients/{patientId}/tasks")
    Observable<TaskViewModel[]> getPatientCompletedTasks(@Path("patientId") String patientId);

    /**
     * Sponsor-scoped list of tasks, returned as the same TaskViewModel array type as the
     * completed-tasks call.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/schedulable")
    Observable<TaskViewModel[]> getPatientSchedulableTasks(@Path("sponsorId") String sponsorId, @Path("patientId") String patientId);

    /**
     * startDate, endDate and intervalType are plain strings passed through unchanged. Any of them
     * may be null to omit it from the query.
     */
    @GET("/api/patients/{patientId}/tasks/{taskId}")
    Observable<TaskOutcomesOverTimeModel> getTaskOutcomesForTask(@Path("patientId") String patientId, @Path("taskId") String taskId, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("intervalType") String intervalType);

    /**
     * The text goes in a part named message, and the attachment goes in as a caller-built part.
     * Retrofit skips a null part, so passing null for attachment sends a text-only message.
     */
    @Multipart
    @POST("/api/patients/{patientId}/conversations/distributors/{distributorId}/sponsors/{sponsorId}/organizations/{organizationId}")
    Observable<MessageSentViewModel> sendPatientMessageToOrganization(@Path("patientId") String patientId, @Path("sponsorId") String sponsorId, @Path("organizationId") String organizationId, @Part("message") RequestBody message, @Part() MultipartBody.Part attachment);

    /**
     * Same multipart shape as the organization variant, but it is addressed to a single user under
     * the sponsor.
     */
    @Multipart
    @POST("/api/patients/{patientId}/conversations/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}")
    Observable<MessageSentViewModel> sendPatientMessageToUser(@Path("patientId") String patientId, @Path("sponsorId") String sponsorId, @Path("userId") String userId, @Part("message") RequestBody message, @Part() MultipartBody.Part attachment);

    /**
     * Reverse direction: an organization writes to a patient. The message and optional attachment
     * parts follow the same rules as the patient-side sends.
     */
    @Multipart
    @POST("/api/distributors/{distributorId}/sponsors/{sponsorId}/organizations/{organizationId}/conversations/patients/{patientId}")
    Observable<MessageSentViewModel> sendOrganizationMessageToPatient(@Path("sponsorId") String sponsorId, @Path("organizationId") String organizationId, @Path("patientId") String patientId, @Part("message") RequestBody message, @Part() MultipartBody.Part attachment);

    /**
     * A user writes to a patient. Only the route differs from the organization-to-patient send.
     */
    @Multipart
    @POST("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/conversations/patients/{patientId}")
    Observable<MessageSentViewModel> sendUserMessageToPatient(@Path("sponsorId") String sponsorId, @Path("userId") String userId, @Path("patientId") String patientId, @Part("message") RequestBody message, @Part() MultipartBody.Part attachment);

    /**
     * Lists who the organization may message. The response is converted into one list model.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/organizations/{organizationId}/conversations/messageable")
    Observable<MessagingPartyListViewModel> getOrganizationMessagingParties(@Path("sponsorId") String sponsorId, @Path("organizationId") String organizationId);

    /**
     * User-side counterpart of the messageable list.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/conversations/messageable")
    Observable<MessagingPartyListViewModel> getUserMessagingParties(@Path("sponsorId") String sponsorId, @Path("userId") String userId);

    /**
     * Patient-side messageable list, which needs no sponsor because the route starts at the
     * patient.
     */
    @GET("/api/patients/{patientId}/conversations/messageable")
    Observable<MessagingPartyListViewModel> getPatientMessagingParties(@Path("patientId") String patientId);

    /**
     * tags, fromDateTime and toDateTime are optional strings. A null value leaves that filter out
     * of the query.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/organizations/{organizationId}/conversations")
    Observable<ConversationListViewModel> getOrganizationConversations(@Path("sponsorId") String sponsorId, @Path("organizationId") String organizationId, @Query("tags") String tags, @Query("fromDateTime") String fromDateTime, @Query("toDateTime") String toDateTime);

    /**
     * Same filters as the organization list, scoped to one user.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/conversations")
    Observable<ConversationListViewModel> getUserConversations(@Path("sponsorId") String sponsorId, @Path("userId") String userId, @Query("tags") String tags, @Query("fromDateTime") String fromDateTime, @Query("toDateTime") String toDateTime);

    /**
     * Patient-side conversation list with the same three optional filters.
     */
    @GET("/api/patients/{patientId}/conversations")
    Observable<ConversationListViewModel> getPatientConversations(@Path("patientId") String patientId, @Query("tags") String tags, @Query("fromDateTime") String fromDateTime, @Query("toDateTime") String toDateTime);

    /**
     * Reads a single thread between an organization and a patient. The Java parameters fromDate
     * and toDate map to the fromDateTime and toDateTime query names.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/organizations/{organizationId}/conversations/patients/{patientId}")
    Observable<ConversationViewModel> getOrganizationPatientConversation(@Path("sponsorId") String sponsorId, @Path("organizationId") String organizationId, @Path("patientId") String patientId, @Query("fromDateTime") String fromDate, @Query("toDateTime") String toDate);

    /**
     * User-to-patient thread with the same optional time bounds.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/conversations/patients/{patientId}")
    Observable<ConversationViewModel> getUserPatientConversation(@Path("sponsorId") String sponsorId, @Path("userId") String userId, @Path("patientId") String patientId, @Query("fromDateTime") String fromDate, @Query("toDateTime") String toDate);

    /**
     * The same kind of thread seen from the patient's route, with the patient first in the path.
     */
    @GET("/api/patients/{patientId}/conversations/distributors/{distributorId}/sponsors/{sponsorId}/organizations/{organizationId}")
    Observable<ConversationViewModel> getPatientOrganizationConversation(@Path("patientId") String patientId, @Path("sponsorId") String sponsorId, @Path("organizationId") String organizationId, @Query("fromDateTime") String fromDate, @Query("toDateTime") String toDate);

    /**
     * Patient-to-user thread, mirroring getUserPatientConversation from the other side.
     */
    @GET("/api/patients/{patientId}/conversations/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}")
    Observable<ConversationViewModel> getPatientUserConversation(@Path("patientId") String patientId, @Path("sponsorId") String sponsorId, @Path("userId") String userId, @Query("fromDateTime") String fromDate, @Query("toDateTime") String toDate);

    /**
     * The four update routes reuse the paths of the matching single-conversation reads but use
     * PUT. The body describes the new state, and only a raw status comes back.
     */
    @PUT("/api/distributors/{distributorId}/sponsors/{sponsorId}/organizations/{organizationId}/conversations/patients/{patientId}")
    Observable<Response<ResponseBody>> updateOrganizationToPatientConversationState(@Path("sponsorId") String sponsorId, @Path("organizationId") String organizationId, @Path("patientId") String patientId, @Body ConversationUpdateBindingModel update);

    /**
     * User-side state update on the user-to-patient thread.
     */
    @PUT("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/conversations/patients/{patientId}")
    Observable<Response<ResponseBody>> updateUserToPatientConversationState(@Path("sponsorId") String sponsorId, @Path("userId") String userId, @Path("patientId") String patientId, @Body ConversationUpdateBindingModel update);

    /**
     * Patient-side state update on the thread with an organization.
     */
    @PUT("/api/patients/{patientId}/conversations/distributors/{distributorId}/sponsors/{sponsorId}/organizations/{organizationId}")
    Observable<Response<ResponseBody>> updatePatientToOrganizationConversationState(@Path("patientId") String patientId, @Path("sponsorId") String sponsorId, @Path("organizationId") String organizationId, @Body ConversationUpdateBindingModel update);

    /**
     * Patient-side state update on the thread with a single user.
     */
    @PUT("/api/patients/{patientId}/conversations/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}")
    Observable<Response<ResponseBody>> updatePatientToUserConversationState(@Path("patientId") String patientId, @Path("sponsorId") String sponsorId, @Path("userId") String userId, @Body ConversationUpdateBindingModel update);

    /**
     * Sponsor-wide conversation metadata, with no user or patient in the path.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/conversations/metadata")
    Observable<ConversationMetaData> getSponsorConversationMetadata(@Path("sponsorId") String sponsorId);

    /**
     * Replaces the user's settings under a sponsor. The outcome is judged by the status of the raw
     * Response.
     */
    @PUT("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/settings")
    Observable<Response<ResponseBody>> updateUserSettings(@Path("sponsorId") String sponsorId, @Path("userId") String userId, @Body UserServerSettings settings);

    /**
     * Profile update for a user. The settings and time-zone calls use their own sub-paths.
     */
    @PUT("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}")
    Observable<Response<ResponseBody>> updateUser(@Path("sponsorId") String sponsorId, @Path("userId") String userId, @Body UserUpdateBindingModel user);

    /**
     * Patient settings use the patient-rooted route, with no sponsor.
     */
    @PUT("/api/patients/{patientId}/settings")
    Observable<Response<ResponseBody>> updatePatientSettings(@Path("patientId") String patientId, @Body PatientServerSettings settings);

    /**
     * A POST with no body. The path alone names the sponsor and patient whose schedule update is
     * pushed.
     */
    @POST("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/pushscheduleupdate")
    Observable<Response<ResponseBody>> updatePatientSchedule(@Path("sponsorId") String sponsorId, @Path("patientId") String patientId);

    /**
     * Records a beacon through a top-level route that has no user, patient or sponsor in the path,
     * so everything needed travels in the body.
     */
    @POST("/api/beacons")
    Observable<Response<ResponseBody>> recordBeaconType(@Body RecordBeaconBindingModel beacon);

    /**
     * Password reset has no id in the path. The account is identified only through the body.
     */
    @POST("/api/accounts/passwordreset")
    Observable<Response<ResponseBody>> resetPassword(@Body PasswordResetViewModel reset);

    /**
     * User password change through the top-level users route, not the sponsor-scoped one.
     */
    @PUT("/api/users/{userId}/password")
    Observable<Response<ResponseBody>> updateUserPassword(@Path("userId") String userId, @Body ChangePasswordBindingModel changePasswordModel);

    /**
     * Creates a patient from the body. The emitted creation model comes back as a converted
     * response, so a refused creation ends the Observable with an error.
     */
    @POST("/api/patients")
    Observable<PatientCreateViewModel> createPatient(@Body PatientCreateBindingModel patient);

    /**
     * Sets a user's time zone from the body model under the sponsor.
     */
    @PUT("/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/timezone")
    Observable<Response<ResponseBody>> updateUserTimeZone(@Path("sponsorId") String sponsorId, @Path("userId") String userId, @Body TimeZoneBindingModel model);

    /**
     * Patient counterpart of the time-zone update, with the same body type.
     */
    @PUT("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/timezone")
    Observable<Response<ResponseBody>> updatePatientTimeZone(@Path("sponsorId") String sponsorId, @Path("patientId") String patientId, @Body TimeZoneBindingModel model);

    /**
     * accepted is a String, not a boolean, so the caller chooses its text. A null value omits it
     * from the query.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/invitations")
    Observable<PatientInvitationViewModel[]> getPatientInvitationsForSponsor(@Path("sponsorId") String sponsor,
                                                                             @Query("accepted") String accepted);

    /**
     * Creates an invitation under the sponsor and emits an invitation-code model built from the
     * response.
     */
    @POST("/api/distributors/{distributorId}/sponsors/{sponsorId}/invitations")
    Observable<InvitationCodeViewModel> invitePatient(@Path("sponsorId") String sponsor,
                                                      @Body PatientInvitationCreateBindingModel invitation);

    /**
     * Looks up a sponsor by authorization code alone. The sponsors segment has no sponsor id here.
     */
    @GET("/api/distributors/{distributorId}/sponsors/authorizationcodes/{authorizationCode}")
    Observable<SponsorViewModel> getSponsorWithAuthorizationCode(@Path("authorizationCode") String authorizationCode);

    /**
     * Reads a patient by id through the patient-rooted route.
     */
    @GET("/api/patients/{patientId}")
    Observable<PatientViewModel> getPatient(@Path("patientId") String patientId);

    /**
     * The profile read is sponsor-scoped, unlike getPatient.
     */
    @GET("/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/profiles")
    Observable<PatientProfileModel> getPatientProfile(@Path("sponsorId") String sponsorId, @Path("patientId") String patientId);

    /**
     * Starts a video call under the sponsor from the body model. The emitted VideoCallModel comes
     * back as a converted response.
     */
    @POST("/api/distributors/{distributorId}/sponsors/{sponsorId}/videocall")
    Observable<VideoCallModel> createVideoCall(@Path("sponsorId") String sponsorId, @Body VideoCallBindingModel videoCallBindingModel);

    /**
     * The path has a roomId placeholder, and the roomId argument fills it.
     */
    @POST("/api/distributors/{distributorId}/sponsors/{sponsorId}/videocall/{roomId}/accept")
    Observable<VideoCallModel> acceptVideoCall(@Path("sponsorId") String sponsorId, @Path("roomId") String roomId);

    /**
     * Ending a call takes a body as well as the room, unlike acceptance. It emits only the raw
     * Response.
     */
    @POST("/api/distributors/{distributorId}/sponsors/{sponsorId}/videocall/{roomId}/end")
    Observable<Response<ResponseBody>> endVideoCall(@Path("sponsorId") String sponsorId, @Path("roomId") String roomId, @Body VideoCallEndBindingModel videoCallEndBindingModel);
}
