/*
 * Builds Rx observables that send write requests to the server through Core.session() and, when
 * the request succeeds, bring the matching cached data in Core.data() into line with it. Most
 * methods follow the same path: build a binding model, call the session endpoint, and attach a
 * doOnNext. That doOnNext checks for HTTP 200, builds a new model object from the last cached
 * value, changes it and pushes it back with injectData, or asks the cache to refresh. Several
 * methods first read the cached User once with take(1) to choose between patient and non-patient
 * endpoints. Cache updates happen only as the returned observable emits, so a caller must
 * subscribe for either the request or the local update to take effect. The time card action chains
 * into appointment creation and a schedule refresh before emitting its response.
 */
package co.dorsania.patientio.provider.data;

import android.net.Uri;
import android.text.TextUtils;

import co.dorsania.patientio.notifications.NotificationManager;
import co.dorsania.patientio.sdk.model.Appointment;
import co.dorsania.patientio.sdk.model.PatientSettings;
import co.dorsania.patientio.sdk.model.PendingSharedCareInvitation;
import co.dorsania.patientio.sdk.model.Photo;
import co.dorsania.patientio.sdk.model.Schedule;
import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.SharedCarePatient;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.TimeCard;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.model.UserSettings;
import co.dorsania.patientio.sdk.server.model.AppointmentCreateBindingModel;
import co.dorsania.patientio.sdk.server.model.AppointmentUpdateBindingModel;
import co.dorsania.patientio.sdk.server.model.ChangePasswordBindingModel;
import co.dorsania.patientio.sdk.server.model.CurrentTimeCardActionBindingModel;
import co.dorsania.patientio.sdk.server.model.IntervalType;
import co.dorsania.patientio.sdk.server.model.MeasurementBindingModel;
import co.dorsania.patientio.sdk.server.model.PatientServerSettings;
import co.dorsania.patientio.sdk.server.model.PatientUpdateBindingModel;
import co.dorsania.patientio.sdk.server.model.SimpleImageReadModel;
import co.dorsania.patientio.sdk.server.model.TimeCardUpdateResponse;
import co.dorsania.patientio.sdk.server.model.TimeZoneBindingModel;
import co.dorsania.patientio.sdk.server.model.UserServerSettings;
import co.dorsania.patientio.sdk.server.model.UserUpdateBindingModel;
import co.dorsania.patientio.util.StringUtils;
import co.dorsania.patientio.util.TaskUiUtils;

import com.annimon.stream.Stream;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * Holds no state of its own; each method reads and writes the shared Core.session(), Core.data()
 * and Core.settings() singletons.
 */
public class ApiWriter {
    public Observable<Response<ResponseBody>> generateAppointmentCreateObservable(final Appointment appointment, final String patientIdOrUsername, final String patientSponsorId) {
        AppointmentCreateBindingModel appointmentCreateBindingModel = new AppointmentCreateBindingModel(appointment, patientSponsorId);
        // On a 200 response the new appointment is appended to the cached user's list, and today's
        // appointment tasks are marked complete in the cached schedule; any other status leaves
        // the cache untouched.
        return Core.session().createPatientAppointment(patientIdOrUsername, appointmentCreateBindingModel).doOnNext(response -> {
            if (response.code() == 200) {
                // we have a successful response so lets update the local user data
                if (Core.data().getUser(patientIdOrUsername).getLastValue().isPresent()) {
                    // A fresh list is filled from the cached one, so the cached user's list is not
                    // changed in place; a null appointment list is treated as empty.
                    User user = new User(Core.data().getUser(patientIdOrUsername).getLastValue().get());
                    List<Appointment> appointmentList = new ArrayList<Appointment>();
                    if (user.getAppointments() != null) {
                        appointmentList.addAll(user.getAppointments());
                    }
                    appointmentList.add(appointment);
                    user.setAppointments(appointmentList);
                    Core.data().getUser(patientIdOrUsername).injectData(user);
                }
                if (Core.data().getSchedule(patientIdOrUsername).getLastValue().isPresent()) {
                    // The schedule day is looked up for LocalDate.now(), not for the appointment's
                    // own date, so an appointment booked for next week still marks today's
                    // APPOINTMENT tasks complete.
                    Schedule schedule = new Schedule(Core.data().getSchedule(patientIdOrUsername).getLastValue().get());
                    ScheduleDay scheduleDay = schedule.getScheduleDay(LocalDate.now());
                    // The schedule is re-injected only when today exists in it and has at least
                    // one task; otherwise the cached schedule is left as it was.
                    if (scheduleDay != null && scheduleDay.getTasks() != null
                            && scheduleDay.getTasks().size() > 0) {
                        Stream.of(scheduleDay.getTasks())
                                .filter(t -> t.getMeasurementType() == Task.MeasurementType.APPOINTMENT)
                                .forEach(t -> t.setState(Task.State.COMPLETE));
                        Core.data().getSchedule(patientIdOrUsername).injectData(schedule);
                    }
                }
            }
        });
    }

    public Observable<Response<ResponseBody>> generateAppointmentUpdateObservable(final Appointment appointmentToUpdate, final Appointment newAppointment, final String patientIdOrUsername, final String patientSponsorId) {
        AppointmentUpdateBindingModel appointmentUpdateBindingModel = new AppointmentUpdateBindingModel(appointmentToUpdate, newAppointment, patientSponsorId);
        // On success only the cached user's appointment list changes; unlike creation, the
        // schedule is neither edited nor refreshed here.
        return Core.session().updatePatientAppointment(patientIdOrUsername, appointmentUpdateBindingModel).doOnNext(response -> {
            if (response.code() == 200) {
                // we have a successful response so lets update the local user data
                if (Core.data().getUser(patientIdOrUsername).getLastValue().isPresent()) {
                    User user = new User(Core.data().getUser(patientIdOrUsername).getLastValue().get());
                    List<Appointment> appointmentList = new ArrayList<>();
                    if (user.getAppointments() != null) {
                        appointmentList.addAll(user.getAppointments());
                    }
                    // Removal relies on Appointment equality; if no cached entry equals
                    // appointmentToUpdate, nothing is removed and the list grows by one.
                    appointmentList.remove(appointmentToUpdate);
                    // The replacement goes to the end of the list, so the updated appointment
                    // loses its original position.
                    appointmentList.add(newAppointment);
                    user.setAppointments(appointmentList);
                    Core.data().getUser(patientIdOrUsername).injectData(user);
                }
            }
        });
    }

    public Observable<Response<ResponseBody>> generateAppointmentDeleteObservable(final Appointment appointmentToDelete, final String patientIdOrUsername, final String patientSponsorId) {
        // The server identifies the appointment by patient, sponsor and this local date-time
        // string, which keeps whole seconds and drops milliseconds and any zone offset.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
        final String apptDate = dtf.print(appointmentToDelete.getDateTime());
        return Core.session().deletePatientAppointment(patientIdOrUsername, patientSponsorId, apptDate).doOnNext(response -> {
            // After removing the appointment from the cached user, a 200 also triggers a schedule
            // refresh, so appointment tasks are re-read from the server rather than edited
            // locally.
            if (response.code() == 200) {
                // we have a successful response so lets update the local user data
                if (Core.data().getUser(patientIdOrUsername).getLastValue().isPresent()) {
                    User user = new User(Core.data().getUser(patientIdOrUsername).getLastValue().get());
                    List<Appointment> appointmentList = new ArrayList<>();
                    if (user.getAppointments() != null) {
                        appointmentList.addAll(user.getAppointments());
                    }
                    // As with updates, removal depends on equality with the cached entry; a
                    // non-matching appointment leaves the list unchanged, but the user is still
                    // re-injected.
                    appointmentList.remove(appointmentToDelete);
                    user.setAppointments(appointmentList);
                    Core.data().getUser(patientIdOrUsername).injectData(user);
                }
                // Force a schedule refresh
                Core.data().getSchedule(patientIdOrUsername).refreshData(false);
            }
        });
    }

    public Observable<Response<ResponseBody>> generatePatientSettingsUpdateObservable(final String patientIdOrUsername, final PatientSettings patientSettings) {
        PatientServerSettings patientServerSettings = new PatientServerSettings(patientSettings);
        // The local PatientSettings object itself is stored on the new User, not the converted
        // server form, and only when a user is already cached under the same key.
        return Core.session().updatePatientSettings(patientIdOrUsername, patientServerSettings).doOnNext(response -> {
            if (response.code() == 200) {
                // update local settings
                if (Core.data().getUser(patientIdOrUsername).getLastValue().isPresent()) {
                    User user = new User(Core.data().getUser(patientIdOrUsername).getLastValue().get());
                    user.setPatientSettings(patientSettings);
                    Core.data().getUser(patientIdOrUsername).injectData(user);
                }
            }
        });
    }

    public Observable<Response<ResponseBody>> generateUserSettingsUpdateObservable(final String sponsorId, final String userId, final UserSettings userSettings) {
        final UserServerSettings userServerSettings = new UserServerSettings(userSettings);
        // sponsorId is used only for the request; the cache is keyed by userId alone.
        return Core.session().updateUserSettings(sponsorId, userId, userServerSettings).doOnNext(response -> {
            if (response.code() == 200) {
                // update local settings
                if (Core.data().getUser(userId).getLastValue().isPresent()) {
                    User user = new User(Core.data().getUser(userId).getLastValue().get());
                    user.setUserSettings(userSettings);
                    Core.data().getUser(userId).injectData(user);
                }
            }
        });
    }

    public Observable<Response<ResponseBody>> generateChangeUserTimeZoneObservable(final User user, final String timeZoneId) {
        final TimeZoneBindingModel timeZoneBindingModel = new TimeZoneBindingModel(timeZoneId);
        Observable<Response<ResponseBody>> observable;
        // Patient-like roles and other users have separate time zone endpoints; both take the
        // first sponsor id, so the user needs at least one.
        if (user.hasPatientLikeRole()) {
            observable = Core.session().updatePatientTimeZone(user.getSponsorIds().get(0), user.getUserId(), timeZoneBindingModel);
        } else {
            observable = Core.session().updateUserTimeZone(user.getSponsorIds().get(0), user.getUserId(), timeZoneBindingModel);
        }
        return observable.doOnNext(response -> {
            if (response.code() == 200) {
                // we have a successful response so lets update the local user data
                User newUser = new User(user);
                newUser.setTimeZoneId(timeZoneId);
                Core.data().getUser(user.getUserId()).injectData(newUser);
            }
        });
    }

    public Observable<Response<ResponseBody>> generateTaskUpdateObservable(final String patientIdOrUsername, final LocalDate date, final Task fromTask, final Task toTask) {
        // The copy is taken before the request, so the task that is later swapped out in the
        // schedule is the one the caller passed at this moment.
        final Task fromTaskCopy = new Task(fromTask);
        // The task schedule id comes from fromTask, while the measurement body is built from
        // toTask and the date.
        return Core.session().updateTaskResult(patientIdOrUsername, date, fromTask.getTaskScheduleId(), new MeasurementBindingModel(toTask, date)).doOnNext(response -> {
            // If the call was successful
            if (!TextUtils.isEmpty(fromTaskCopy.getTaskId()) && response.code() == 200) {
                //update task local notification
                try {
                    // A failure while updating the task's alert notification is logged and
                    // swallowed, so the schedule update and graph refresh below still run.
                    NotificationManager.NotificationHandler handler = new NotificationManager.NotificationHandler();
                    handler.updateTaskAlertNotification(Core.context(), patientIdOrUsername, toTask);
                } catch (Exception ex) {
                    Timber.e(ex, "Exception trying to update task notification");
                }

                // update local data
                Schedule schedule = Core.data().getSchedule(patientIdOrUsername).getLastValue().orNull();
                // Only an already-cached schedule that contains the task's date is edited; if
                // either is missing, no local schedule change is made.
                if (schedule != null) {
                    Schedule scheduleCopy = new Schedule(schedule);
                    ScheduleDay scheduleDay = scheduleCopy.getScheduleDay(date);
                    if (scheduleDay != null) {
                        // TaskUiUtils replaces fromTaskCopy with toTask in the day, and
                        // upsertScheduleDay writes that day back into the schedule copy before it
                        // is injected.
                        ScheduleDay updatedScheduleDay = TaskUiUtils.updateScheduleDayTask(
                                scheduleDay, fromTaskCopy, toTask);
                        scheduleCopy.upsertScheduleDay(updatedScheduleDay);
                        Core.data().getSchedule(patientIdOrUsername).injectData(scheduleCopy);
                    }
                }
                if (toTask.shouldShowGraph()) {
                    // Refreshes the last year of outcomes, at each interval the chart reads, once
                    // the result is saved (a fetch begun before then is stale), so the history
                    // graph shows the new value.
                    for (IntervalType intervalType : IntervalType.values()) {
                        // One refresh is started per IntervalType value, each over the same
                        // one-year window ending today.
                        Core.data().getTaskOutcomesForTask(patientIdOrUsername, toTask.getTaskId(), LocalDate.now().minusYears(1), LocalDate.now(), intervalType.name()).refreshData(true);
                    }
                }
            }
        });
    }

    public Observable<Response<ResponseBody>> generateChangeUserPasswordObservable(final String userId, final String password, final String newPassword) {
        // take(1) reads the cached user once, so exactly one request is made even if the user is
        // emitted again later; if nothing is ever emitted, no request is sent.
        return Core.data().getUser(userId).asObservable().take(1).flatMap(new Func1<User, Observable<Response<ResponseBody>>>() {
            @Override
            public Observable<Response<ResponseBody>> call(User user) {
                final ChangePasswordBindingModel changePasswordBindingModel = new ChangePasswordBindingModel(password, newPassword);
                Observable<Response<ResponseBody>> observable;
                // The cached user's role picks the patient or non-patient password endpoint.
                if (user.hasPatientLikeRole()) {
                    observable = Core.session().updatePatientPassword(userId, changePasswordBindingModel);
                } else {
                    observable = Core.session().updateUserPassword(userId, changePasswordBindingModel);
                }
                return observable.doOnNext(response -> {
                    if (response.code() == 200) {
                        // if the password was changed for the logged in user,
                        // log in again with the new password
                        String loggedInUserId = Core.settings().getLoggedInUserId().orNull();
                        // Only a change to the currently logged-in user's own password triggers a
                        // new login, using the cached email address and the new password.
                        if (loggedInUserId != null && loggedInUserId.equals(userId)) {
                            Core.loginstate().login(user.getEmailAddress(), newPassword);
                        }
                    }
                });
            }
        });
    }

    public Observable<SimpleImageReadModel> generateUploadUserPhotoObservable(final String userId, final File file) {
        return Core.data().getUser(userId).asObservable().take(1).flatMap(new Func1<User, Observable<SimpleImageReadModel>>() {
            @Override
            public Observable<SimpleImageReadModel> call(final User user) {
                // create RequestBody instance from file
                RequestBody requestFile = RequestBody.create(MediaType.parse(StringUtils.getMimeType(Uri.fromFile(file).toString())), file);
                // MultipartBody.Part is used to send also the actual file name
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                Observable<SimpleImageReadModel> photoUpdateObservable;
                // Endpoint choice runs in order: patient-like role first, then the non-patient
                // endpoint scoped to the first sponsor id, and finally the endpoint that takes
                // only the user id when there are no sponsor ids.
                if (user.hasPatientLikeRole()) {
                    photoUpdateObservable = Core.session().setPatientPhoto(userId, body);
                } else if (user.getSponsorIds() != null && user.getSponsorIds().size() >= 1) {
                    photoUpdateObservable = Core.session().setUserPhoto(user.getSponsorIds().get(0), userId, body);
                } else {
                    photoUpdateObservable = Core.session().setUserPhoto(userId, body);
                }
                // This endpoint emits a parsed model rather than a raw response, so there is no
                // status check; every emitted model is written back as the user's photo URL.
                return photoUpdateObservable.doOnNext(simpleImageReadModel -> {
                    // update local data
                    User usr = Core.data().getUser(userId).getLastValue().orNull();
                    // The cached user is changed in place here rather than through a new User, and
                    // nothing happens if no user is cached.
                    if (usr != null) {
                        Photo photo = new Photo();
                        photo.setURL(simpleImageReadModel.getImageUrl());
                        usr.setPhoto(photo);
                        Core.data().getUser(userId).injectData(usr);
                    }
                });
            }
        });
    }

    public Observable<Response<ResponseBody>> generateDeleteUserPhotoObservable(final String userId) {

        return Core.data().getUser(userId).asObservable().take(1).flatMap(new Func1<User, Observable<Response<ResponseBody>>>() {
            @Override
            public Observable<Response<ResponseBody>> call(User user) {
                Observable<Response<ResponseBody>> deletePhotoObservable;
                // Uses the same three-way endpoint choice as the photo upload.
                if (user.hasPatientLikeRole()) {
                    deletePhotoObservable = Core.session().deletePatientPhoto(userId);
                } else if (user.getSponsorIds() != null && user.getSponsorIds().size() >= 1) {
                    deletePhotoObservable = Core.session().deleteUserPhoto(user.getSponsorIds().get(0), userId);
                } else {
                    deletePhotoObservable = Core.session().deleteUserPhoto(userId);
                }
                return deletePhotoObservable.doOnNext(new Action1<Response<ResponseBody>>() {
                    @Override
                    public void call(Response<ResponseBody> response) {
                        // delete the local data
                        if (response.code() == 200 && Core.data().getUser(userId).getLastValue().isPresent()) {
                            // On a 200 the photo is cleared on a new User built from the cached
                            // one; if no user is cached there is nothing to clear.
                            User user = new User(Core.data().getUser(userId).getLastValue().get());
                            user.setPhoto(null);
                            Core.data().getUser(userId).injectData(user);
                        }
                    }
                });
            }
        });
    }

    public Observable<Response<ResponseBody>> generateUpdateUserObservable(final User oldUser, final User newUser) {
        Observable<Response<ResponseBody>> userUpdateObservable;
        // Patients are updated without a sponsor id; other users need one, and the first sponsor
        // id is used.
        if (oldUser.hasPatientLikeRole()) {
            PatientUpdateBindingModel bindingModel = new PatientUpdateBindingModel(oldUser, newUser);
            userUpdateObservable = Core.session().updatePatient(oldUser.getUserId(), bindingModel);
        } else {
            UserUpdateBindingModel bindingModel = new UserUpdateBindingModel(oldUser, newUser);
            if (oldUser.getSponsorIds() != null && oldUser.getSponsorIds().size() > 0) {
                userUpdateObservable = Core.session().updateUser(oldUser.getSponsorIds().get(0), oldUser.getUserId(), bindingModel);
            } else {
                // Without sponsor ids the subscriber receives onError and the doOnNext below never
                // runs, so no request is made and the cache stays unchanged.
                userUpdateObservable = Observable.error(new Throwable("This user has no associated sponsorIds"));
            }
        }
        return userUpdateObservable.doOnNext(response -> {
            if (response.code() == 200) {
                // newUser is injected as given, so the caller must pass a complete user, not only
                // the changed fields.
                Core.data().getUser(oldUser.getUserId()).injectData(newUser);
            }
        });
    }

    public Observable<SharedCarePatient> generateSharedCareInvitationResponseObservable(boolean accept, String patientId, String invitationCode) {
        Observable<SharedCarePatient> observable;
        if (accept) {
            observable = Core.session().acceptSharedCareIncomingInvitation(patientId, invitationCode);
        } else {
            observable = Core.session().declineSharedCareIncomingInvitation(patientId, invitationCode);
        }
        // Accept and decline share this handling: the invitation is dropped from both the cached
        // user and the pending invitations list; only accept also adds the returned patient.
        return observable.doOnNext(patient -> {
            // update the local user
            User loggedInUser = Core.data().getUser(patientId).getLastValue().orNull();
            if (loggedInUser != null) {
                User userCopy = new User(loggedInUser);
                // remove the invitation
                if (userCopy.getReceivedShareCareInvitations() != null &&
                        userCopy.getReceivedShareCareInvitations().size() > 0) {
                    // Only the first invitation whose code matches is removed; the break stops the
                    // loop, so any duplicate with the same code stays.
                    for (int i = 0; i < userCopy.getReceivedShareCareInvitations().size(); i++) {
                        PendingSharedCareInvitation invitation = userCopy.getReceivedShareCareInvitations().get(i);
                        if (invitation.getInvitationCode().equals(invitationCode)) {
                            userCopy.getReceivedShareCareInvitations().remove(i);
                            break;
                        }
                    }
                }
                // if the accept response was given then add the patient to incoming care
                if (accept) {
                    // If the cached user has no incoming shared care list, the accepted patient is
                    // not added anywhere.
                    if (userCopy.getIncomingSharedCare() != null) {
                        userCopy.getIncomingSharedCare().add(patient);
                    }
                }
                // The user is re-injected only when the copy no longer equals the cached user,
                // which avoids a needless emission when nothing changed.
                if (!userCopy.equals(loggedInUser)) {
                    Core.data().getUser(patientId).injectData(userCopy);
                }
            }
            // update the pending invitations observable
            List<PendingSharedCareInvitation> pendingInvitations =
                    Core.data().getIncomingSharedCareInvitations(patientId).getLastValue().orNull();
            if (pendingInvitations != null) {
                // The pending list is copied before removal and always re-injected, even when no
                // invitation matched the code.
                List<PendingSharedCareInvitation> invitationsCopy =
                        new ArrayList<>(pendingInvitations);
                for (int i = 0; i < invitationsCopy.size(); i++) {
                    PendingSharedCareInvitation invitation = invitationsCopy.get(i);
                    if (invitation.getInvitationCode().equals(invitationCode)) {
                        invitationsCopy.remove(i);
                        break;
                    }
                }
                Core.data().getIncomingSharedCareInvitations(patientId).injectData(invitationsCopy);
            }
        });
    }

    public Observable<TimeCardUpdateResponse> generateTimeCardActionObservable(final String userSponsorId, final String userId, final TimeCard timeCard, final CurrentTimeCardActionBindingModel actionBindingModel) {
        // The emitted response first updates the cached current time card for the patient named in
        // the binding model, then decides whether an appointment must also be created.
        return Core.session().updateCurrentTimeCard(userSponsorId, userId, actionBindingModel)
                .doOnNext(response -> {
                    if (response != null) {
                        TimeCard timeCardCopy = new TimeCard(timeCard);
                        // The server-assigned id replaces the id on a copy of the passed time
                        // card; all other fields keep the caller's values.
                        timeCardCopy.setId(response.Id);
                        Core.data().getCurrentPatientTimeCard(actionBindingModel.getPatientId()).injectData(timeCardCopy);
                    }
                }).flatMap(timeCardUpdateResponse -> {
                    // for a patient time card that is punched in but not yet punched out, create an
                    // appointment when the sponsor has settings
                    if (actionBindingModel != null && !TextUtils.isEmpty(actionBindingModel.getPatientId()) &&
                            timeCard.getPunchIn().isPresent() && !timeCard.getPunchOut().isPresent()) {
                        // getSponsor(...).asObservable() is limited with take(1), so only the
                        // first sponsor emission can create an appointment.
                        return Core.data().getSponsor(userSponsorId).asObservable().take(1).flatMap(new Func1<Sponsor, Observable<TimeCardUpdateResponse>>() {
                            @Override
                            public Observable<TimeCardUpdateResponse> call(Sponsor sponsor) {
                                // Only the presence of sponsor settings is checked, not their
                                // contents; with no sponsor or no settings the time card response
                                // passes through unchanged.
                                if (sponsor != null && sponsor.getSponsorSettings() != null) {
                                    Appointment appointment = new Appointment();
                                    // The appointment gets the punch-in time as its date-time, and
                                    // every other field keeps its default value.
                                    appointment.setDateTime(timeCard.getPunchIn().get().getPunchTime());
                                    // Reusing the create method means a 200 also appends this
                                    // appointment to the patient's cached user and marks today's
                                    // appointment tasks complete.
                                    return generateAppointmentCreateObservable(appointment,
                                            actionBindingModel.getPatientId(),
                                            userSponsorId).flatMap(new Func1<Response, Observable<TimeCardUpdateResponse>>() {
                                        @Override
                                        public Observable<TimeCardUpdateResponse> call(Response response) {
                                            if (response != null && response.code() == 200) {
                                                // the appointment was successfully created so we need
                                                // to refresh the schedule
                                                return Core.data().getSchedule(actionBindingModel.getPatientId()).proxyRefresh().flatMap(new Func1<Schedule, Observable<TimeCardUpdateResponse>>() {
                                                    @Override
                                                    public Observable<TimeCardUpdateResponse> call(Schedule schedule) {
                                                        return Observable.just(timeCardUpdateResponse);
                                                    }
                                                });
                                            }
                                            // When appointment creation does not return 200, the
                                            // time card response is still emitted, and the time
                                            // card action counts as successful.
                                            return Observable.just(timeCardUpdateResponse);
                                        }
                                    });
                                } else {
                                    return Observable.just(timeCardUpdateResponse);
                                }
                            }
                        });
                    }
                    // Any action other than a patient card that is punched in but not yet punched
                    // out emits the server response without creating an appointment.
                    return Observable.just(timeCardUpdateResponse);
                });
    }
}
