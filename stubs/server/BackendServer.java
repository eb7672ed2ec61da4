// Stand-in for the app's backend server, which cannot be had here: a small working replacement on
// the JDK's HTTP server, listening on loopback, with its state in memory, seeded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    public static final int DEFAULT_PORT = 8089;
    private static final long TOKEN_LIFETIME_SECONDS = 24 * 60 * 60;

    /** What a handler answers: an HTTP status and a JSON body (null for none). */
    static class Reply {
        final int status;
        final JsonElement body;
        byte[] raw;
        String type;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        static Reply ok(JsonElement body) {
            return new Reply(200, body);
        }

        static Reply file(byte[] data, String type) {
            Reply reply = new Reply(200, null);
            reply.raw = data;
            reply.type = type;
            return reply;
        }

        static Reply error(int status, String code, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("ExceptionCode", code);
            body.addProperty("Message", message);
            return new Reply(status, body);
        }
    }

    /** One request: path parameters by name, query and form fields, the body and the caller. */
    static class Request {
        final Map<String, String> path = new HashMap<>();
        Map<String, String> query;
        String body;
        byte[] raw;
        String contentType;
        JsonObject caller;

        JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        Map<String, String> form() {
            return parseForm(body);
        }
    }

    interface Handler {
        Reply handle(Request request);
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean open;
        final Handler handler;

        Route(String method, String template, boolean open, Handler handler) {
            this.method = method;
            this.open = open;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(template);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
        }
    }

    private final Gson mGson = new Gson();
    private final JsonObject mState;
    private final Map<String, String> mTokens = new HashMap<>();
    private final List<Route> mRoutes = new ArrayList<>();
    private HttpServer mServer;

    public BackendServer() {
        InputStream seed = BackendServer.class.getResourceAsStream("/server/seed.json");
        mState = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        routes();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in server listening on " + server.getUrl());
    }

    /**
     * Starts listening on the loopback address over HTTPS, the only protocol the app speaks; port 0
     * takes any free port. The key is the one the build makes (the standin.keystore property).
     */
    public void start(int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::serve);
        server.start();
        mServer = server;
    }

    private static SSLContext sslContext() throws IOException {
        char[] password = "standin".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException ex) {
            throw new IOException(ex);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The base URL the app's endpoint setting takes to reach this server. */
    public String getUrl() {
        return "https://" + mServer.getAddress().getHostString() + ":" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The seeded and stored records of one kind ("Patients", "Users", ...). */
    public synchronized JsonArray records(String kind) {
        if (!mState.has(kind)) {
            mState.add(kind, new JsonArray());
        }
        return mState.getAsJsonArray(kind);
    }

    private void route(String method, String template, Handler handler) {
        mRoutes.add(new Route(method, template, false, handler));
    }

    private void openRoute(String method, String template, Handler handler) {
        mRoutes.add(new Route(method, template, true, handler));
    }

    private void routes() {
        openRoute("POST", "/Token", this::token);
        route("POST", "/api/beacons", request -> {
            JsonObject beacon = request.json();
            beacon.addProperty("UserId", id(request.caller));
            records("Beacons").add(beacon);
            return Reply.ok(null);
        });
        route("GET", "/api/patients/{patientId}", request -> {
            JsonObject patient = find("Patients", request.path.get("patientId"));
            if (patient == null) {
                return Reply.error(404, "NOT_FOUND", "No such patient.");
            }
            JsonObject view = publicView(patient);
            view.add("Sponsor", publicView(find("Sponsors", patient.get("SponsorId").getAsString())));
            JsonArray sent = new JsonArray();
            JsonArray outgoing = new JsonArray();
            JsonArray incoming = new JsonArray();
            for (JsonElement element : records("SharedCareInvitations")) {
                JsonObject invitation = element.getAsJsonObject();
                String state = text(invitation, "State");
                if (id(patient).equals(text(invitation, "PatientId")) && "Pending".equals(state)) {
                    JsonObject pending = invitationView(invitation);
                    pending.add("Permission", invitation.get("Permission"));
                    sent.add(pending);
                } else if (id(patient).equals(text(invitation, "PatientId")) && "Accepted".equals(state)) {
                    outgoing.add(sharedCarePatient(text(invitation, "ReceivingPatientId"), invitation));
                } else if (id(patient).equals(text(invitation, "ReceivingPatientId")) && "Accepted".equals(state)) {
                    incoming.add(sharedCarePatient(text(invitation, "PatientId"), invitation));
                }
            }
            view.add("OutgoingSharedCareInvitations", sent);
            view.add("OutgoingSharedCare", outgoing);
            view.add("IncomingSharedCare", incoming);
            return Reply.ok(view);
        });
        route("GET", "/api/sponsors/{sponsorId}/users/{userId}", request -> {
            JsonObject user = find("Users", request.path.get("userId"));
            return user == null ? Reply.error(404, "NOT_FOUND", "No such user.") : Reply.ok(publicView(user));
        });
        openRoute("POST", "/api/accounts/passwordreset", request -> {
            String email = request.json().get("Email").getAsString();
            if (accountByUserName("Patients", email) == null && accountByUserName("Users", email) == null) {
                return Reply.error(400, "INVALID_EMAIL", "No account has that email address.");
            }
            JsonObject reset = new JsonObject();
            reset.addProperty("Email", email);
            records("PasswordResets").add(reset);
            return Reply.ok(null);
        });
        openRoute("GET", "/api/distributors/{distributorId}/sponsors/authorizationcodes/{code}", request -> {
            for (JsonElement element : records("Sponsors")) {
                JsonObject sponsor = element.getAsJsonObject();
                for (JsonElement code : sponsor.getAsJsonArray("AuthorizationCodes")) {
                    if (code.getAsString().equalsIgnoreCase(request.path.get("code"))) {
                        return Reply.ok(publicView(sponsor));
                    }
                }
            }
            return Reply.error(400, "INVALID_AUTHORIZATION_CODE", "The access code is not valid.");
        });
        openRoute("POST", "/api/patients", this::createPatient);
        openRoute("GET", "/contentsystem/mobile-versions.json", request -> Reply.ok(mState.get("MobileVersions")));
        route("GET", "/api/patients/{patientId}/schedule", request ->
                Reply.ok(schedule(request.path.get("patientId"), request.query.get("startDate"), request.query.get("endDate"))));
        route("POST", "/api/patients/{patientId}/schedule/days/{day}/scheduledtasks/{scheduledTaskId}", request -> {
            JsonObject measurement = request.json();
            String patientId = request.path.get("patientId");
            String key = patientId + "/" + request.path.get("scheduledTaskId");
            JsonObject outcome = new JsonObject();
            outcome.addProperty("Id", key);
            for (String field : new String[]{"TaskId", "MeasurementDateTime", "MeasurementData", "Source", "Notes", "State"}) {
                if (measurement.has(field)) {
                    outcome.add(field, measurement.get(field));
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("Id", key);
            result.addProperty("PatientId", patientId);
            result.addProperty("ScheduledTaskId", request.path.get("scheduledTaskId"));
            result.addProperty("Day", request.path.get("day"));
            result.addProperty("RecordedBy", id(request.caller));
            result.addProperty("RecordedAt", text(measurement, "MeasurementDateTime"));
            result.add("Outcome", outcome);
            JsonObject earlier = find("Results", key);
            if (earlier != null) {
                records("Results").remove(earlier);
            }
            records("Results").add(result);
            return Reply.ok(null);
        });
        route("POST", "/api/patients/{patientId}/schedule/appointments", request -> {
            JsonArray appointments = appointments(request.path.get("patientId"));
            JsonElement at = request.json().get("AppointmentDateTime");
            if (appointments.contains(at)) {
                return Reply.error(400, "APPOINTMENT_ALREADY_EXISTS", "An appointment at that time already exists.");
            }
            appointments.add(at);
            return Reply.ok(null);
        });
        route("PUT", "/api/patients/{patientId}/schedule/appointments", request -> {
            JsonArray appointments = appointments(request.path.get("patientId"));
            JsonElement at = request.json().get("NewAppointmentDateTime");
            if (appointments.contains(at)) {
                return Reply.error(400, "NEW_APPOINTMENT_ALREADY_EXISTS", "An appointment at that time already exists.");
            }
            if (!appointments.remove(request.json().get("OldAppointmentDateTime"))) {
                return Reply.error(404, "NOT_FOUND", "No appointment at that time.");
            }
            appointments.add(at);
            return Reply.ok(null);
        });
        route("DELETE", "/api/patients/{patientId}/sponsors/{sponsorId}/schedule/appointments", request ->
                appointments(request.path.get("patientId")).remove(new JsonPrimitive(request.query.get("appointmentDateTime")))
                        ? Reply.ok(null) : Reply.error(404, "NOT_FOUND", "No appointment at that time."));
        route("PUT", "/api/patients/{patientId}", request -> {
            JsonObject patient = find("Patients", request.path.get("patientId"));
            JsonObject update = request.json();
            for (String field : new String[]{"FirstName", "LastName", "MobilePhone", "BirthDate", "Sex", "TimeZoneId"}) {
                if (update.has(field) && !update.get(field).isJsonNull()) {
                    patient.add(field, update.get(field));
                }
            }
            String newUserName = text(update, "NewUserName");
            if (!newUserName.isEmpty() && !newUserName.equalsIgnoreCase(text(patient, "UserName"))) {
                if (accountByUserName("Patients", newUserName) != null || accountByUserName("Users", newUserName) != null) {
                    return Reply.error(400, "CANNOT_CREATE_PATIENT_EMAIL_TAKEN", "That user name is taken.");
                }
                patient.addProperty("UserName", newUserName);
                patient.addProperty("EmailAddress", newUserName);
            }
            return Reply.ok(null);
        });
        route("POST", "/api/patients/{patientId}/photo", request -> {
            JsonObject patient = find("Patients", request.path.get("patientId"));
            JsonArray attachments = storeAttachments(request);
            if (attachments.size() == 0) {
                return Reply.error(400, "NO_PHOTO", "The request holds no photo.");
            }
            String url = text(attachments.get(0).getAsJsonObject(), "Uri");
            JsonObject photo = new JsonObject();
            photo.addProperty("Id", id(patient) + "-photo");
            photo.addProperty("MobileImageUrl", url);
            photo.addProperty("ThumbNailUrl", url);
            patient.add("PatientPhoto", photo);
            JsonObject image = new JsonObject();
            image.addProperty("imageUrl", url);
            return Reply.ok(image);
        });
        route("DELETE", "/api/patients/{patientId}/photo", request -> {
            find("Patients", request.path.get("patientId")).remove("PatientPhoto");
            return Reply.ok(null);
        });
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/carecenter/careteams/{organizationId}", request -> {
            // the organisation's care team: the sponsor's users who belong to it
            JsonArray members = new JsonArray();
            for (JsonElement element : records("Users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.getAsJsonArray("Organizations").contains(new JsonPrimitive(request.path.get("organizationId")))) {
                    JsonObject member = new JsonObject();
                    for (String field : new String[]{"Id", "FirstName", "LastName", "Biography", "HomePhone"}) {
                        member.add(field, user.get(field));
                    }
                    members.add(member);
                }
            }
            return Reply.ok(members);
        });
        route("PUT", "/api/patients/{patientId}/settings", request -> {
            find("Patients", request.path.get("patientId")).add("Settings", request.json());
            return Reply.ok(null);
        });
        route("PUT", "/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/settings", request -> {
            find("Users", request.path.get("userId")).add("Settings", request.json());
            return Reply.ok(null);
        });
        route("PUT", "/api/patients/{patientId}/password", request -> {
            JsonObject patient = find("Patients", request.path.get("patientId"));
            JsonObject change = request.json();
            if (!text(patient, "Password").equals(text(change, "CurrentPassword"))) {
                // the app reads a server error on this call as a wrong current password
                return Reply.error(500, "INVALID_CURRENT_PASSWORD", "The current password is not correct.");
            }
            patient.add("Password", change.get("NewPassword"));
            return Reply.ok(null);
        });
        route("GET", "/api/patients/{patientId}/tasks", request -> {
            // the tasks the patient has recorded results for, each once
            List<String> taskIds = new ArrayList<>();
            JsonArray tasks = new JsonArray();
            for (JsonElement result : records("Results")) {
                String taskId = text(result.getAsJsonObject().getAsJsonObject("Outcome"), "TaskId");
                if (request.path.get("patientId").equals(text(result.getAsJsonObject(), "PatientId")) && !taskIds.contains(taskId)) {
                    taskIds.add(taskId);
                    tasks.add(taskView(find("Tasks", taskId)));
                }
            }
            return Reply.ok(tasks);
        });
        route("GET", "/api/patients/{patientId}/tasks/{taskId}", request ->
                Reply.ok(outcomesOverTime(request.path.get("patientId"), request.path.get("taskId"),
                        request.query.get("startDate"), request.query.get("endDate"), request.query.get("intervalType"))));
        route("GET", "/api/patients/{patientId}/carecenter/content", request -> {
            JsonObject patient = find("Patients", request.path.get("patientId"));
            JsonArray items = new JsonArray();
            for (JsonElement item : records("ContentItems")) {
                if (patient != null && item.getAsJsonObject().get("SponsorId").getAsString().equals(patient.get("SponsorId").getAsString())) {
                    items.add(item);
                }
            }
            return Reply.ok(items);
        });
        // conversations between a patient and an organization or user, seen from either side
        route("GET", "/api/patients/{patientId}/conversations", request -> Reply.ok(conversations(request.path.get("patientId"), request)));
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/organizations/{other}/conversations", request ->
                Reply.ok(conversations(request.path.get("other"), request)));
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{other}/conversations", request ->
                Reply.ok(conversations(request.path.get("other"), request)));
        for (String kind : new String[]{"organizations", "users"}) {
            String patientSide = "/api/patients/{patientId}/conversations/distributors/{distributorId}/sponsors/{sponsorId}/" + kind + "/{other}";
            String otherSide = "/api/distributors/{distributorId}/sponsors/{sponsorId}/" + kind + "/{other}/conversations/patients/{patientId}";
            for (String path : new String[]{patientSide, otherSide}) {
                boolean byPatient = path.equals(patientSide);
                route("GET", path, request -> Reply.ok(conversationView(request, byPatient)));
                route("POST", path, request -> sendMessage(request, byPatient));
                route("PUT", path, request -> updateConversation(request, byPatient));
            }
        }
        route("GET", "/api/patients/{patientId}/conversations/messageable", request ->
                Reply.ok(parties(messageableBy(request.path.get("patientId")))));
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/organizations/{other}/conversations/messageable", request ->
                Reply.ok(parties(messageableBy(request.path.get("other")))));
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{other}/conversations/messageable", request ->
                Reply.ok(parties(messageableBy(request.path.get("other")))));
        // video calls: the server only keeps each room's state; the media itself is not carried here
        route("POST", "/api/distributors/{distributorId}/sponsors/{sponsorId}/videocall", request -> {
            JsonObject call = new JsonObject();
            call.addProperty("Id", UUID.randomUUID().toString());
            call.addProperty("RoomId", text(call, "Id"));
            call.addProperty("Token", UUID.randomUUID().toString());
            call.addProperty("CallerId", id(request.caller));
            call.add("RecipientId", request.json().get("RecipientId"));
            call.addProperty("State", "Calling");
            records("VideoCalls").add(call);
            return Reply.ok(call);
        });
        route("POST", "/api/distributors/{distributorId}/sponsors/{sponsorId}/videocall/{room}/accept", request -> {
            JsonObject call = find("VideoCalls", request.path.get("room"));
            if (call == null) {
                return Reply.error(404, "NOT_FOUND", "No such call.");
            }
            call.addProperty("State", "Accepted");
            return Reply.ok(call);
        });
        route("POST", "/api/distributors/{distributorId}/sponsors/{sponsorId}/videocall/{room}/end", request -> {
            JsonObject call = find("VideoCalls", request.path.get("room"));
            if (call == null) {
                return Reply.error(404, "NOT_FOUND", "No such call.");
            }
            call.addProperty("State", "Ended");
            call.add("EndReason", request.json().get("VideoCallEndReason"));
            return Reply.ok(null);
        });
        openRoute("GET", "/content/{page}", request -> {
            for (JsonElement element : records("ContentItems")) {
                JsonObject item = element.getAsJsonObject();
                if (text(item, "Uri").endsWith("/content/" + request.path.get("page"))) {
                    String page = "<html><head><title>" + text(item, "Title") + "</title><meta name=\"description\" content=\""
                            + text(item, "Content") + "\"></head><body><p>" + text(item, "Content") + "</p></body></html>";
                    return Reply.file(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                }
            }
            return Reply.error(404, "NOT_FOUND", "No such page.");
        });
        // the legal pages the app links to: terms and privacy under its endpoint, attributions and analytics opt-out
        openRoute("GET", "/legal/{page}", request -> {
            JsonObject page = find("LegalPages", request.path.get("page"));
            return page == null ? Reply.error(404, "NOT_FOUND", "No such page.") : Reply.file(("<html><head><title>" + text(page, "Title")
                    + "</title></head><body><h1>" + text(page, "Title") + "</h1><p>" + text(page, "Text") + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        openRoute("GET", "/attachments/{id}", request -> {
            JsonObject attachment = find("Attachments", request.path.get("id"));
            return attachment == null ? Reply.error(404, "NOT_FOUND", "No such attachment.")
                    : Reply.file(java.util.Base64.getDecoder().decode(text(attachment, "Data")), text(attachment, "MimeType"));
        });
        // share my care: invitations by code, from a patient to an email address, and the shares they become
        route("POST", "/api/patients/{patientId}/sharedcare/outgoing/invitations", request -> {
            JsonObject invitation = request.json();
            String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
            invitation.addProperty("Id", code);
            invitation.addProperty("InvitationCode", code);
            invitation.addProperty("PatientId", request.path.get("patientId"));
            invitation.addProperty("SentTime", java.time.LocalDateTime.now().withNano(0).toString());
            invitation.addProperty("State", "Pending");
            records("SharedCareInvitations").add(invitation);
            JsonObject created = new JsonObject();
            created.addProperty("InvitationCode", code);
            created.add("EmailAddress", invitation.get("EmailAddress"));
            created.add("PatientId", invitation.get("PatientId"));
            return Reply.ok(created);
        });
        route("GET", "/api/patients/{patientId}/sharedcare/incoming/invitations", request -> {
            String email = text(find("Patients", request.path.get("patientId")), "EmailAddress");
            JsonArray pending = new JsonArray();
            for (JsonElement invitation : records("SharedCareInvitations")) {
                if (email.equalsIgnoreCase(text(invitation.getAsJsonObject(), "EmailAddress")) && "Pending".equals(text(invitation.getAsJsonObject(), "State"))) {
                    pending.add(invitationView(invitation.getAsJsonObject()));
                }
            }
            return Reply.ok(pending);
        });
        route("GET", "/api/sharedcare/invitations/{code}", request -> {
            JsonObject invitation = find("SharedCareInvitations", request.path.get("code"));
            return invitation == null ? Reply.error(404, "INVITATION_NO_LONGER_VALID", "No such invitation.") : Reply.ok(invitationView(invitation));
        });
        route("PUT", "/api/patients/{patientId}/sharedcare/incoming/invitations/{code}/acceptance", request ->
                answerInvitation(request, "Accepted"));
        route("PUT", "/api/patients/{patientId}/sharedcare/incoming/invitations/{code}/decline", request ->
                answerInvitation(request, "Declined"));
        route("PUT", "/api/patients/{patientId}/sharedcare/outgoing/invitations/{code}/revoke", request -> {
            JsonObject invitation = find("SharedCareInvitations", request.path.get("code"));
            if (invitation == null || !"Pending".equals(text(invitation, "State")) || !request.path.get("patientId").equals(text(invitation, "PatientId"))) {
                return Reply.error(400, "INVITATION_NO_LONGER_VALID", "The invitation is no longer valid.");
            }
            invitation.addProperty("State", "Revoked");
            return Reply.ok(null);
        });
        route("DELETE", "/api/patients/{patientId}/sharedcare/outgoing/{other}", request ->
                endShare(request.path.get("patientId"), request.path.get("other")));
        route("DELETE", "/api/patients/{patientId}/sharedcare/incoming/{other}", request ->
                endShare(request.path.get("other"), request.path.get("patientId")));
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/conversations/metadata", request -> {
            JsonObject metaData = new JsonObject();
            JsonObject counts = new JsonObject();
            int unread = 0;
            int organizationsWithUnread = 0;
            for (JsonElement organization : find("Sponsors", request.path.get("sponsorId")).getAsJsonArray("Organizations")) {
                String organizationId = id(organization.getAsJsonObject());
                int count = 0;
                for (JsonElement conversation : records("Conversations")) {
                    if (isUnread(conversation.getAsJsonObject(), organizationId)) {
                        count++;
                    }
                }
                counts.addProperty(organizationId, count);
                unread += count;
                organizationsWithUnread += count > 0 ? 1 : 0;
            }
            metaData.addProperty("UnreadConversationsCount", unread);
            metaData.addProperty("OrganizationsWithUnreadConversationsCount", organizationsWithUnread);
            metaData.add("OrganizationUnreadCounts", counts);
            return Reply.ok(metaData);
        });
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients", request ->
                Reply.ok(sponsorPatients(request.path.get("sponsorId"),
                        patient -> request.query.get("sponsorPatientId").equalsIgnoreCase(text(patient, "SponsorPatientId")))));
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/name", request ->
                Reply.ok(sponsorPatients(request.path.get("sponsorId"),
                        patient -> text(patient, "LastName").toLowerCase().startsWith(request.query.get("lastName").toLowerCase()))));
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/userlastmeasurement", request -> {
            String since = request.query.get("startDate");
            String userId = id(request.caller);
            JsonArray patients = sponsorPatients(request.path.get("sponsorId"), patient -> lastResultBy(patient, userId, since) != null);
            List<JsonElement> sorted = new ArrayList<>();
            patients.forEach(sorted::add);
            sorted.sort((a, b) -> lastResultBy(b.getAsJsonObject(), userId, since).compareTo(lastResultBy(a.getAsJsonObject(), userId, since)));
            JsonArray result = new JsonArray();
            sorted.forEach(result::add);
            return Reply.ok(result);
        });
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/lastmeasurement", request -> {
            // the sponsor's patients with a result in the range, the most recent result first
            JsonArray patients = new JsonArray();
            List<JsonObject> results = new ArrayList<>();
            for (JsonElement element : records("Results")) {
                String day = text(element.getAsJsonObject(), "Day");
                if (day.compareTo(request.query.get("startDate").substring(0, 10)) >= 0 && day.compareTo(request.query.get("endDate").substring(0, 10)) <= 0) {
                    results.add(element.getAsJsonObject());
                }
            }
            results.sort((a, b) -> text(b, "RecordedAt").compareTo(text(a, "RecordedAt")));
            List<String> listed = new ArrayList<>();
            for (JsonObject result : results) {
                String patientId = text(result, "PatientId");
                JsonArray match = sponsorPatients(request.path.get("sponsorId"), patient -> id(patient).equals(patientId));
                if (!listed.contains(patientId) && match.size() > 0) {
                    listed.add(patientId);
                    JsonObject patient = match.get(0).getAsJsonObject();
                    JsonObject outcome = result.getAsJsonObject("Outcome");
                    patient.add("TaskId", outcome.get("TaskId"));
                    patient.addProperty("TaskName", text(find("Tasks", text(outcome, "TaskId")), "Name"));
                    patient.add("ScheduledTaskId", result.get("ScheduledTaskId"));
                    patient.add("TaskState", outcome.get("State"));
                    patient.add("MeasurementData", outcome.get("MeasurementData"));
                    patient.add("MeasurementDateTime", outcome.get("MeasurementDateTime"));
                    patients.add(patient);
                }
            }
            return Reply.ok(patients);
        });
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/createddate", request -> {
            String start = request.query.get("startDate").substring(0, 10);
            String end = request.query.get("endDate").substring(0, 10);
            JsonArray patients = sponsorPatients(request.path.get("sponsorId"),
                    patient -> text(patient, "CreatedDate").compareTo(start) >= 0 && text(patient, "CreatedDate").compareTo(end) <= 0);
            patients.forEach(patient -> patient.getAsJsonObject().add("CreatedDate", find("Patients", id(patient.getAsJsonObject())).get("CreatedDate")));
            return Reply.ok(patients);
        });
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/appointment", request -> {
            // one entry per appointment in the range, soonest first
            String start = request.query.get("startDate").substring(0, 10);
            String end = request.query.get("endDate").substring(0, 10);
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement element : sponsorPatients(request.path.get("sponsorId"), patient -> true)) {
                for (JsonElement at : appointments(id(element.getAsJsonObject()))) {
                    String day = at.getAsString().substring(0, 10);
                    if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                        JsonObject entry = element.getAsJsonObject().deepCopy();
                        entry.addProperty("AppointmentDate", day);
                        entries.add(entry);
                    }
                }
            }
            entries.sort((a, b) -> text(a, "AppointmentDate").compareTo(text(b, "AppointmentDate")));
            JsonArray patients = new JsonArray();
            entries.forEach(patients::add);
            return Reply.ok(patients);
        });
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/index/alerted", request -> {
            // a result completed unsuccessfully alerts the care team; most recently alerted first
            List<JsonObject> alerted = new ArrayList<>();
            for (JsonElement element : sponsorPatients(request.path.get("sponsorId"), patient -> true)) {
                JsonObject patient = element.getAsJsonObject();
                int count = 0;
                String last = "";
                for (JsonElement result : records("Results")) {
                    JsonObject outcome = result.getAsJsonObject().getAsJsonObject("Outcome");
                    if (id(patient).equals(text(result.getAsJsonObject(), "PatientId")) && "CompletedUnsuccessfully".equals(text(outcome, "State"))) {
                        count++;
                        last = text(result.getAsJsonObject(), "RecordedAt").compareTo(last) > 0 ? text(result.getAsJsonObject(), "RecordedAt") : last;
                    }
                }
                if (count > 0) {
                    patient.addProperty("AlertCount", count);
                    patient.addProperty("AlertedTime", last.endsWith("Z") ? last : last + "Z");
                    alerted.add(patient);
                }
            }
            alerted.sort((a, b) -> text(b, "AlertedTime").compareTo(text(a, "AlertedTime")));
            JsonArray patients = new JsonArray();
            alerted.forEach(patients::add);
            return Reply.ok(patients);
        });
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/invitations", request -> {
            JsonArray invitations = new JsonArray();
            for (JsonElement invitation : records("PatientInvitations")) {
                if (request.path.get("sponsorId").equals(text(invitation.getAsJsonObject(), "SponsorId"))
                        && (request.query.get("accepted") == null || request.query.get("accepted").equalsIgnoreCase(text(invitation.getAsJsonObject(), "Accepted")))) {
                    invitations.add(invitation);
                }
            }
            return Reply.ok(invitations);
        });
        route("POST", "/api/distributors/{distributorId}/sponsors/{sponsorId}/invitations", request -> {
            JsonObject invitation = request.json();
            String email = text(invitation, "EmailAddress");
            if (accountByUserName("Patients", email) != null || accountByUserName("Users", email) != null) {
                return Reply.error(400, "CANNOT_CREATE_PATIENT_EMAIL_TAKEN", "That email address already has an account.");
            }
            String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
            invitation.addProperty("Id", code);
            invitation.addProperty("InvitationCode", code);
            invitation.addProperty("SponsorId", request.path.get("sponsorId"));
            invitation.addProperty("Accepted", false);
            invitation.addProperty("Sent", true);
            invitation.addProperty("SentTime", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
            invitation.addProperty("CreatedByUserId", id(request.caller));
            records("PatientInvitations").add(invitation);
            JsonObject created = new JsonObject();
            created.addProperty("InvitationCode", code);
            created.addProperty("EmailAddress", email);
            created.addProperty("SponsorId", request.path.get("sponsorId"));
            return Reply.ok(created);
        });
        // care plans: the task schedules each plan holds, which the schedule endpoint computes days from
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/careplans", request -> {
            JsonArray plans = new JsonArray();
            for (JsonElement carePlanId : find("Patients", request.path.get("patientId")).getAsJsonArray("CarePlans")) {
                plans.add(carePlanView(find("CarePlans", carePlanId.getAsString())));
            }
            return Reply.ok(plans);
        });
        route("POST", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/careplans/patient", request -> {
            JsonObject patient = find("Patients", request.path.get("patientId"));
            JsonObject plan = new JsonObject();
            plan.addProperty("Id", "careplan-" + id(patient) + "-personal");
            plan.addProperty("SponsorId", request.path.get("sponsorId"));
            plan.addProperty("Name", "Patient Care Plan");
            plan.add("Schedules", new JsonArray());
            records("CarePlans").add(plan);
            patient.getAsJsonArray("CarePlans").add(id(plan));
            return Reply.ok(carePlanView(plan));
        });
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/careplans/{carePlanId}", request -> {
            JsonObject plan = find("CarePlans", request.path.get("carePlanId"));
            return plan == null ? Reply.error(404, "NOT_FOUND", "No such care plan.") : Reply.ok(carePlanView(plan));
        });
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/schedulable", request -> {
            JsonArray tasks = new JsonArray();
            for (JsonElement task : records("Tasks")) {
                if (task.getAsJsonObject().has("PatientAssignable") && task.getAsJsonObject().get("PatientAssignable").getAsBoolean()) {
                    tasks.add(taskView(task.getAsJsonObject()));
                }
            }
            return Reply.ok(tasks);
        });
        route("POST", "/api/distributors/{distributorId}/sponsors/{sponsorId}/careplans/{carePlanId}/taskschedules", request -> {
            JsonObject plan = find("CarePlans", request.path.get("carePlanId"));
            JsonArray created = new JsonArray();
            for (JsonElement element : JsonParser.parseString(request.body).getAsJsonArray()) {
                JsonObject schedule = element.getAsJsonObject();
                for (JsonElement existing : plan.getAsJsonArray("Schedules")) {
                    if (text(existing.getAsJsonObject(), "TaskId").equals(text(schedule, "TaskId"))) {
                        return Reply.error(400, "TASK_ALREADY_SCHEDULED", "That task is already on the care plan.");
                    }
                }
                schedule.addProperty("Id", UUID.randomUUID().toString());
                plan.getAsJsonArray("Schedules").add(schedule);
                created.add(taskScheduleView(schedule));
            }
            return Reply.ok(created);
        });
        route("DELETE", "/api/distributors/{distributorId}/sponsors/{sponsorId}/careplans/{carePlanId}/taskschedules/{taskScheduleId}", request -> {
            JsonArray schedules = find("CarePlans", request.path.get("carePlanId")).getAsJsonArray("Schedules");
            for (JsonElement schedule : schedules) {
                if (request.path.get("taskScheduleId").equals(id(schedule.getAsJsonObject()))) {
                    schedules.remove(schedule);
                    return Reply.ok(null);
                }
            }
            return Reply.error(404, "NOT_FOUND", "No such task schedule.");
        });
        route("POST", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/pushscheduleupdate", request -> Reply.ok(null));
        // time cards: each user's punches in and out at a patient; "current" is the open one
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/timecards/records/current", request -> {
            JsonObject open = openTimeCard(request.path.get("userId"), request.query.get("patientId"));
            return Reply.ok(open == null ? com.google.gson.JsonNull.INSTANCE : open);
        });
        route("PUT", "/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{userId}/timecards/records/current", request -> {
            JsonObject action = request.json();
            String userId = request.path.get("userId");
            String patientId = text(action, "PatientId");
            JsonObject open = openTimeCard(userId, patientId);
            JsonObject punch = new JsonObject();
            punch.addProperty("ActionTime", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
            punch.add("Note", action.get("Note"));
            punch.add("Latitude", action.get("Latitude"));
            punch.add("Longitude", action.get("Longitude"));
            punch.add("LocationAccuracyMeters", action.get("LocationAccuracyMeters"));
            punch.add("SignatureUri", action.get("SignatureImageDataUri"));
            if ("Checkin".equals(text(action, "ActionType"))) {
                if (open != null) {
                    return Reply.error(400, "ALREADY_CHECKED_IN", "The user is already timed in for this patient.");
                }
                open = new JsonObject();
                open.addProperty("Id", UUID.randomUUID().toString());
                open.addProperty("UserId", userId);
                open.addProperty("PatientId", patientId);
                open.add("TimeIn", punch);
                records("TimeCards").add(open);
            } else if ("Checkout".equals(text(action, "ActionType"))) {
                if (open == null) {
                    return Reply.error(400, "NOT_CHECKED_IN", "The user is not timed in for this patient.");
                }
                open.add("TimeOut", punch);
            }
            JsonObject response = new JsonObject();
            response.add("Id", open == null ? null : open.get("Id"));
            response.add("ActionType", action.get("ActionType"));
            return Reply.ok(response);
        });
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{patientId}/profiles", request -> {
            JsonObject profile = new JsonObject();
            JsonObject patient = find("Patients", request.path.get("patientId"));
            profile.add("ProfileDefinitionInstances", patient.has("ServiceProfile") ? patient.get("ServiceProfile") : new JsonObject());
            return Reply.ok(profile);
        });
        route("PUT", "/api/distributors/{distributorId}/sponsors/{sponsorId}/patients/{id}/timezone", this::setTimeZone);
        route("PUT", "/api/distributors/{distributorId}/sponsors/{sponsorId}/users/{id}/timezone", this::setTimeZone);
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}", request -> {
            JsonObject sponsor = find("Sponsors", request.path.get("sponsorId"));
            return sponsor == null ? Reply.error(404, "NOT_FOUND", "No such sponsor.") : Reply.ok(sponsor);
        });
    }

    /** The password grant: a patient or a user signs in with user name or email and password. */
    private Reply token(Request request) {
        Map<String, String> form = request.form();
        if (!"password".equals(form.get("grant_type"))) {
            return grantError("unsupported_grant_type", "Only the password grant is supported.");
        }
        String userName = form.get("username");
        JsonObject account = accountByUserName("Patients", userName);
        String role = "Patient";
        if (account == null) {
            account = accountByUserName("Users", userName);
            role = null;
        }
        if (account == null || !account.get("Password").getAsString().equals(form.get("password"))) {
            return grantError("invalid_grant", "The user name or password is incorrect.");
        }
        if (account.has("IsDeactivated") && account.get("IsDeactivated").getAsBoolean()) {
            return grantError("user_inactive", "The user is deactivated.");
        }
        String accessToken = UUID.randomUUID().toString();
        synchronized (this) {
            mTokens.put(accessToken, id(account));
        }
        JsonObject token = new JsonObject();
        token.addProperty("id", id(account));
        token.addProperty("userName", userName);
        token.addProperty("access_token", accessToken);
        token.addProperty("token_type", "bearer");
        token.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        List<String> sponsors = new ArrayList<>();
        if (role != null) {
            sponsors.add(account.get("SponsorId").getAsString());
        } else {
            for (JsonElement sponsor : account.getAsJsonArray("Sponsors")) {
                sponsors.add(sponsor.getAsString());
            }
        }
        token.addProperty("sponsors", String.join(",", sponsors));
        token.addProperty("distributors", find("Sponsors", sponsors.get(0)).get("DistributorId").getAsString());
        token.addProperty("roles", role != null ? role : joined(account.getAsJsonArray("Roles")));
        return Reply.ok(token);
    }

    /**
     * The patient's days of care from start to end date (yyyy-MM-dd, both included): every task
     * scheduled by the patient's care plans, with the result stored for it that day.
     */
    private JsonObject schedule(String patientId, String startDate, String endDate) {
        JsonObject patient = find("Patients", patientId);
        JsonArray days = new JsonArray();
        java.time.LocalDate end = java.time.LocalDate.parse(endDate.substring(0, 10));
        for (java.time.LocalDate date = java.time.LocalDate.parse(startDate.substring(0, 10)); !date.isAfter(end); date = date.plusDays(1)) {
            JsonArray tasks = new JsonArray();
            for (JsonElement carePlanId : patient.getAsJsonArray("CarePlans")) {
                JsonObject carePlan = find("CarePlans", carePlanId.getAsString());
                for (JsonElement element : carePlan == null ? new JsonArray() : carePlan.getAsJsonArray("Schedules")) {
                    JsonObject taskSchedule = element.getAsJsonObject();
                    if (!fallsOn(taskSchedule, date)) {
                        continue;
                    }
                    JsonObject task = find("Tasks", taskSchedule.get("TaskId").getAsString());
                    JsonObject scheduled = new JsonObject();
                    String id = taskSchedule.get("Id").getAsString() + "-" + date;
                    scheduled.addProperty("Id", id);
                    scheduled.addProperty("TaskId", task.get("Id").getAsString());
                    scheduled.addProperty("TaskName", task.get("Name").getAsString());
                    scheduled.addProperty("SponsorId", patient.get("SponsorId").getAsString());
                    scheduled.addProperty("CarePlanId", carePlan.get("Id").getAsString());
                    for (String field : new String[]{"TypeOfMeasurement", "MeasurementUnits", "GoalNumber", "TaskContentUri"}) {
                        if (task.has(field)) {
                            scheduled.add(field, task.get(field));
                        }
                    }
                    scheduled.add("TaskTags", task.get("Tags"));
                    scheduled.add("MeasurementDomain", task.has("MeasurementDomain") ? task.get("MeasurementDomain") : new JsonArray());
                    scheduled.add("ScheduledTimePeriod", taskSchedule.get("ScheduledTimePeriod"));
                    JsonObject outcome = find("Results", patientId + "/" + id);
                    if (outcome != null) {
                        scheduled.add("Outcome", outcome.get("Outcome"));
                    } else if ("Appointment".equals(text(task, "TypeOfMeasurement")) && hasAppointmentFrom(patientId, date)) {
                        // an appointment task is done once the patient has booked a visit from that day on
                        JsonObject booked = new JsonObject();
                        booked.addProperty("State", "CompletedSuccessfully");
                        scheduled.add("Outcome", booked);
                    }
                    tasks.add(scheduled);
                }
            }
            JsonObject day = new JsonObject();
            day.addProperty("Date", date.toString());
            day.add("ScheduledTasks", tasks);
            day.add("Surveys", new JsonObject());
            days.add(day);
        }
        JsonObject schedule = new JsonObject();
        schedule.add("Days", days);
        return schedule;
    }

    /** The conversation between a patient and an organization or user, started when first used. */
    private JsonObject conversation(String patientId, String otherId) {
        String key = patientId + "/" + otherId;
        JsonObject conversation = find("Conversations", key);
        if (conversation == null) {
            conversation = new JsonObject();
            conversation.addProperty("Id", key);
            conversation.addProperty("PatientId", patientId);
            conversation.addProperty("OtherId", otherId);
            conversation.add("Messages", new JsonArray());
            conversation.add("Unread", new JsonObject());
            conversation.add("Tags", new JsonObject());
            conversation.add("ReadAt", new JsonObject());
            records("Conversations").add(conversation);
        }
        return conversation;
    }

    private static boolean involves(JsonObject conversation, String partyId) {
        return partyId.equalsIgnoreCase(text(conversation, "PatientId")) || partyId.equalsIgnoreCase(text(conversation, "OtherId"));
    }

    private static String otherParty(JsonObject conversation, String partyId) {
        return partyId.equalsIgnoreCase(text(conversation, "PatientId")) ? text(conversation, "OtherId") : text(conversation, "PatientId");
    }

    private static boolean isUnread(JsonObject conversation, String partyId) {
        JsonObject unread = conversation.getAsJsonObject("Unread");
        return involves(conversation, partyId) && unread.has(partyId) && unread.get(partyId).getAsBoolean();
    }

    private static JsonArray tags(JsonObject conversation, String partyId) {
        JsonObject tags = conversation.getAsJsonObject("Tags");
        if (!tags.has(partyId)) {
            JsonArray inbox = new JsonArray();
            inbox.add("Inbox");
            tags.add(partyId, inbox);
        }
        return tags.getAsJsonArray(partyId);
    }

    /** A patient, user or organization as a messaging party. */
    private JsonObject party(String partyId) {
        JsonObject party = new JsonObject();
        party.addProperty("Id", partyId);
        JsonObject account = find("Patients", partyId);
        if (account == null) {
            account = find("Users", partyId);
        }
        if (account != null) {
            party.addProperty("ActorType", find("Patients", partyId) != null ? "Patient" : "User");
            party.add("FirstName", account.get("FirstName"));
            party.add("LastName", account.get("LastName"));
            return party;
        }
        party.addProperty("ActorType", "Organization");
        for (JsonElement sponsor : records("Sponsors")) {
            for (JsonElement organization : sponsor.getAsJsonObject().getAsJsonArray("Organizations")) {
                if (partyId.equalsIgnoreCase(id(organization.getAsJsonObject()))) {
                    party.add("OrganizationName", organization.getAsJsonObject().get("Name"));
                }
            }
        }
        return party;
    }

    private JsonObject parties(List<String> partyIds) {
        JsonArray parties = new JsonArray();
        partyIds.forEach(partyId -> parties.add(party(partyId)));
        JsonObject list = new JsonObject();
        list.add("Parties", parties);
        return list;
    }

    /** A patient may message their organization; an organization or user, the patients of their organizations. */
    private List<String> messageableBy(String partyId) {
        List<String> ids = new ArrayList<>();
        JsonObject patient = find("Patients", partyId);
        if (patient != null) {
            ids.add(text(patient, "OrganizationId"));
            return ids;
        }
        JsonObject user = find("Users", partyId);
        for (JsonElement element : records("Patients")) {
            String organizationId = text(element.getAsJsonObject(), "OrganizationId");
            boolean ofUser = false;
            for (JsonElement organization : user == null ? new JsonArray() : user.getAsJsonArray("Organizations")) {
                ofUser |= organization.getAsString().equalsIgnoreCase(organizationId);
            }
            if (ofUser || organizationId.equalsIgnoreCase(partyId)) {
                ids.add(id(element.getAsJsonObject()));
            }
        }
        return ids;
    }

    /** The viewer's conversations whose last message is before toDateTime (if given), newest first. */
    private JsonObject conversations(String viewerId, Request request) {
        String before = request.query.get("toDateTime");
        String tag = request.query.get("tags");
        List<JsonObject> shown = new ArrayList<>();
        for (JsonElement element : records("Conversations")) {
            JsonObject conversation = element.getAsJsonObject();
            JsonArray messages = conversation.getAsJsonArray("Messages");
            if (involves(conversation, viewerId) && messages.size() > 0
                    && (before == null || lastMessage(conversation).get("SentDateTime").getAsString().compareTo(before) < 0)
                    && (tag == null || tags(conversation, viewerId).contains(new JsonPrimitive(tag)))) {
                shown.add(conversation);
            }
        }
        shown.sort((a, b) -> lastMessage(b).get("SentDateTime").getAsString().compareTo(lastMessage(a).get("SentDateTime").getAsString()));
        JsonArray summaries = new JsonArray();
        JsonArray parties = new JsonArray();
        parties.add(party(viewerId));
        int unread = 0;
        for (JsonObject conversation : shown) {
            JsonObject summary = new JsonObject();
            summary.addProperty("CountOfMessages", conversation.getAsJsonArray("Messages").size());
            summary.addProperty("OtherPartyId", otherParty(conversation, viewerId));
            summary.add("Tags", tags(conversation, viewerId));
            summary.addProperty("Unread", isUnread(conversation, viewerId));
            summary.add("LastMessage", lastMessage(conversation));
            summaries.add(summary);
            parties.add(party(otherParty(conversation, viewerId)));
            unread += isUnread(conversation, viewerId) ? 1 : 0;
        }
        JsonObject list = new JsonObject();
        list.addProperty("CountOfTotalConversations", shown.size());
        list.addProperty("CountOfUnreadConversations", unread);
        list.addProperty("CountOfPreviousConversations", 0);
        list.addProperty("CountOfNextConversations", 0);
        list.add("Parties", parties);
        list.add("Conversations", summaries);
        return list;
    }

    private static JsonObject lastMessage(JsonObject conversation) {
        JsonArray messages = conversation.getAsJsonArray("Messages");
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    /** The messages sent from fromDateTime (if given) up to before toDateTime (if given), as the viewer sees them. */
    private JsonObject conversationView(Request request, boolean byPatient) {
        String patientId = request.path.get("patientId");
        String otherId = request.path.get("other");
        String viewerId = byPatient ? patientId : otherId;
        JsonObject conversation = conversation(patientId, otherId);
        String from = request.query.get("fromDateTime");
        String to = request.query.get("toDateTime");
        JsonArray messages = new JsonArray();
        int previous = 0;
        for (JsonElement message : conversation.getAsJsonArray("Messages")) {
            String sent = message.getAsJsonObject().get("SentDateTime").getAsString();
            if (to != null && sent.compareTo(to) >= 0) {
                continue;
            }
            if (from != null && sent.compareTo(from) < 0) {
                previous++;
            } else {
                messages.add(message);
            }
        }
        String recipientId = byPatient ? otherId : patientId;
        JsonObject readAt = conversation.getAsJsonObject("ReadAt");
        JsonObject view = new JsonObject();
        view.addProperty("Id", text(conversation, "Id"));
        view.addProperty("Unread", isUnread(conversation, viewerId));
        view.addProperty("MessageParticipantId", viewerId);
        view.addProperty("OtherPartyId", recipientId);
        view.add("Tags", tags(conversation, viewerId));
        view.add("Messages", messages);
        JsonArray parties = new JsonArray();
        parties.add(party(viewerId));
        parties.add(party(recipientId));
        view.add("Parties", parties);
        view.addProperty("CountOfPreviousMessages", previous);
        view.addProperty("CountOfNextMessages", 0);
        view.addProperty("CountOfMessages", conversation.getAsJsonArray("Messages").size());
        if (readAt.has(recipientId)) {
            view.add("RecipientLastReadDateTime", readAt.get(recipientId));
        }
        view.addProperty("RecipientHasRead", !isUnread(conversation, recipientId));
        return view;
    }

    /** A multipart message (a "message" text part and an optional file part), stored and unread for the recipient. */
    private Reply sendMessage(Request request, boolean byPatient) {
        String patientId = request.path.get("patientId");
        String otherId = request.path.get("other");
        JsonObject message = new JsonObject();
        String text = multipartText(request, "message");
        if (text != null) {
            message.addProperty("Message", text);
        }
        JsonArray attachments = storeAttachments(request);
        if (text(message, "Message").isEmpty() && attachments.size() == 0) {
            return Reply.error(400, "EMPTY_MESSAGE", "A message needs text or an attachment.");
        }
        JsonObject conversation = conversation(patientId, otherId);
        String senderId = byPatient ? patientId : otherId;
        message.addProperty("MessageId", UUID.randomUUID().toString());
        message.addProperty("SentDateTime", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        message.add("Attachments", attachments);
        message.addProperty("SenderId", senderId);
        message.addProperty("SenderAgentId", id(request.caller));
        conversation.getAsJsonArray("Messages").add(message);
        conversation.getAsJsonObject("Unread").addProperty(byPatient ? otherId : patientId, true);
        conversation.getAsJsonObject("Unread").addProperty(senderId, false);
        JsonObject sent = new JsonObject();
        sent.add("MessageId", message.get("MessageId"));
        sent.add("SentDateTime", message.get("SentDateTime"));
        sent.add("Attachments", attachments);
        return Reply.ok(sent);
    }

    /** The parts of a multipart body, each as its headers and its content (bytes kept as ISO-8859-1 characters). */
    private static List<String[]> multipartParts(Request request) {
        String boundary = "--" + request.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String raw = new String(request.raw, StandardCharsets.ISO_8859_1);
        List<String[]> parts = new ArrayList<>();
        for (String part : raw.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                parts.add(new String[]{part.substring(0, split), part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())});
            }
        }
        return parts;
    }

    /** The text of the named part, or null. */
    private static String multipartText(Request request, String name) {
        for (String[] part : multipartParts(request)) {
            if (!part[0].contains("filename=") && part[0].contains("name=\"" + name + "\"")) {
                return new String(part[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Stores each file part, answering them as attachments with the address they are served at. */
    private JsonArray storeAttachments(Request request) {
        JsonArray attachments = new JsonArray();
        for (String[] part : multipartParts(request)) {
            if (part[0].contains("filename=")) {
                JsonObject attachment = new JsonObject();
                attachment.addProperty("Id", UUID.randomUUID().toString());
                attachment.addProperty("MimeType", part[0].replaceAll("(?s).*Content-Type: *([^\r\n]+).*", "$1").trim());
                attachment.addProperty("Data", java.util.Base64.getEncoder().encodeToString(part[1].getBytes(StandardCharsets.ISO_8859_1)));
                records("Attachments").add(attachment);
                JsonObject reference = new JsonObject();
                reference.add("MimeType", attachment.get("MimeType"));
                reference.addProperty("Uri", getUrl() + "attachments/" + text(attachment, "Id"));
                attachments.add(reference);
            }
        }
        return attachments;
    }

    /** Sets the caller's side of a conversation: its tags (inbox or archive) and read state. */
    private Reply updateConversation(Request request, boolean byPatient) {
        JsonObject conversation = conversation(request.path.get("patientId"), request.path.get("other"));
        String viewerId = byPatient ? request.path.get("patientId") : request.path.get("other");
        JsonObject update = request.json();
        JsonArray messages = conversation.getAsJsonArray("Messages");
        if (update.has("UpdateIfLastMessageId") && !update.get("UpdateIfLastMessageId").isJsonNull()
                && (messages.size() == 0 || !text(lastMessage(conversation), "MessageId").equals(update.get("UpdateIfLastMessageId").getAsString()))) {
            return Reply.ok(null);
        }
        if (update.has("Tags") && !update.get("Tags").isJsonNull()) {
            conversation.getAsJsonObject("Tags").add(viewerId, update.get("Tags"));
        }
        if (update.has("Unread") && !update.get("Unread").isJsonNull()) {
            conversation.getAsJsonObject("Unread").add(viewerId, update.get("Unread"));
            if (!update.get("Unread").getAsBoolean()) {
                conversation.getAsJsonObject("ReadAt").addProperty(viewerId, java.time.Instant.now().toString());
            }
        }
        return Reply.ok(null);
    }

    private JsonObject openTimeCard(String userId, String patientId) {
        for (JsonElement element : records("TimeCards")) {
            JsonObject card = element.getAsJsonObject();
            if (userId.equals(text(card, "UserId")) && String.valueOf(patientId).equals(text(card, "PatientId")) && !card.has("TimeOut")) {
                return card;
            }
        }
        return null;
    }

    private JsonObject carePlanView(JsonObject plan) {
        JsonObject view = new JsonObject();
        view.add("Id", plan.get("Id"));
        view.add("SponsorCarePlanId", plan.get("SponsorCarePlanId"));
        view.add("Name", plan.get("Name"));
        view.add("Categories", new JsonArray());
        JsonArray schedules = new JsonArray();
        plan.getAsJsonArray("Schedules").forEach(schedule -> schedules.add(taskScheduleView(schedule.getAsJsonObject())));
        view.add("Schedules", schedules);
        return view;
    }

    /** A stored task schedule as the server reads it back: its task, and its weekly days under their read names. */
    private JsonObject taskScheduleView(JsonObject schedule) {
        JsonObject view = new JsonObject();
        view.add("Id", schedule.get("Id"));
        view.add("AssignedTask", taskView(find("Tasks", text(schedule, "TaskId"))));
        view.addProperty("AssignedTaskClass", "Standard");
        view.add("Note", schedule.get("Note"));
        view.add("Target", schedule.get("Target"));
        JsonArray weekly = schedule.has("WeeklyTaskScheduleItems") ? schedule.getAsJsonArray("WeeklyTaskScheduleItems").deepCopy() : new JsonArray();
        view.add("WeeklyScheduleItems", weekly);
        view.addProperty("HasHadWeeklyTaskScheduleItems", weekly.size() > 0);
        view.add("UntilCompleteTaskScheduleItems", new JsonArray());
        view.add("TreatmentScheduleItems", new JsonArray());
        return view;
    }

    private static JsonObject taskView(JsonObject task) {
        JsonObject view = task.deepCopy();
        view.add("MeasurementType", task.get("TypeOfMeasurement"));
        return view;
    }

    /** An invitation as its receiver sees it, with the inviting patient. */
    private JsonObject invitationView(JsonObject invitation) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"EmailAddress", "FirstName", "LastName", "InvitationCode", "ReceivingPatientId", "Relationship", "SentTime"}) {
            view.add(field, invitation.get(field));
        }
        view.addProperty("Accepted", "Accepted".equals(text(invitation, "State")));
        view.add("InvitingPatient", sharedCarePatient(text(invitation, "PatientId"), invitation));
        return view;
    }

    /** A patient on the other end of a share, with the share's relationship and permission. */
    private JsonObject sharedCarePatient(String patientId, JsonObject invitation) {
        JsonObject patient = find("Patients", patientId);
        JsonObject shared = new JsonObject();
        shared.addProperty("Id", patientId);
        shared.add("FirstName", patient.get("FirstName"));
        shared.add("LastName", patient.get("LastName"));
        shared.add("Relationship", invitation.get("Relationship"));
        shared.add("Permission", invitation.get("Permission"));
        return shared;
    }

    /** The receiver accepts or declines a pending invitation sent to their email address. */
    private Reply answerInvitation(Request request, String state) {
        JsonObject invitation = find("SharedCareInvitations", request.path.get("code"));
        JsonObject receiver = find("Patients", request.path.get("patientId"));
        if (invitation == null || !"Pending".equals(text(invitation, "State"))
                || !text(receiver, "EmailAddress").equalsIgnoreCase(text(invitation, "EmailAddress"))) {
            return Reply.error(400, "INVITATION_NO_LONGER_VALID", "The invitation is no longer valid.");
        }
        invitation.addProperty("State", state);
        invitation.addProperty("ReceivingPatientId", id(receiver));
        return Reply.ok(sharedCarePatient(text(invitation, "PatientId"), invitation));
    }

    /** Ends the accepted share from one patient to another. */
    private Reply endShare(String fromPatientId, String toPatientId) {
        for (JsonElement element : records("SharedCareInvitations")) {
            JsonObject invitation = element.getAsJsonObject();
            if (fromPatientId.equals(text(invitation, "PatientId")) && toPatientId.equals(text(invitation, "ReceivingPatientId"))
                    && "Accepted".equals(text(invitation, "State"))) {
                invitation.addProperty("State", "Ended");
                return Reply.ok(null);
            }
        }
        return Reply.error(404, "NOT_FOUND", "No such share.");
    }

    /** The patient's appointment date-times ("yyyy-MM-ddTHH:mm:ss"), as stored on their record. */
    private synchronized JsonArray appointments(String patientId) {
        JsonObject patient = find("Patients", patientId);
        if (!patient.has("Appointments")) {
            patient.add("Appointments", new JsonArray());
        }
        return patient.getAsJsonArray("Appointments");
    }

    private boolean hasAppointmentFrom(String patientId, java.time.LocalDate date) {
        for (JsonElement at : appointments(patientId)) {
            if (!java.time.LocalDate.parse(at.getAsString().substring(0, 10)).isBefore(date)) {
                return true;
            }
        }
        return false;
    }

    /** A task schedule with weekly items falls on their days of the week; one without, on every day. */
    private static boolean fallsOn(JsonObject taskSchedule, java.time.LocalDate date) {
        JsonArray weekly = taskSchedule.has("WeeklyTaskScheduleItems") ? taskSchedule.getAsJsonArray("WeeklyTaskScheduleItems") : new JsonArray();
        for (JsonElement item : weekly) {
            if (date.getDayOfWeek().name().equalsIgnoreCase(text(item.getAsJsonObject(), "DayOfWeek"))) {
                return true;
            }
        }
        return weekly.size() == 0;
    }

    /** The sponsor's patients that pass the test, as the server's patient core model, by name. */
    private JsonArray sponsorPatients(String sponsorId, java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : records("Patients")) {
            JsonObject patient = element.getAsJsonObject();
            if (sponsorId.equals(text(patient, "SponsorId")) && test.test(patient)) {
                found.add(patient);
            }
        }
        found.sort((a, b) -> (text(a, "LastName") + " " + text(a, "FirstName")).compareToIgnoreCase(text(b, "LastName") + " " + text(b, "FirstName")));
        JsonArray result = new JsonArray();
        for (JsonObject patient : found) {
            JsonObject core = publicView(patient);
            core.add("CarePlanIds", patient.get("CarePlans"));
            core.addProperty("DistributorId", find("Sponsors", sponsorId).get("DistributorId").getAsString());
            result.add(core);
        }
        return result;
    }

    /** The patient's numeric results of one task, summed up per day or per month of the range. */
    private JsonObject outcomesOverTime(String patientId, String taskId, String startDate, String endDate, String intervalType) {
        boolean byMonth = "MONTH".equalsIgnoreCase(intervalType);
        java.util.Map<String, java.util.List<Double>> values = new java.util.LinkedHashMap<>();
        java.time.LocalDate end = java.time.LocalDate.parse(endDate.substring(0, 10));
        for (java.time.LocalDate date = java.time.LocalDate.parse(startDate.substring(0, 10)); !date.isAfter(end); date = date.plusDays(1)) {
            values.putIfAbsent(byMonth ? date.toString().substring(0, 7) : date.toString(), new java.util.ArrayList<>());
        }
        JsonObject task = find("Tasks", taskId);
        boolean numeric = task != null && text(task, "TypeOfMeasurement").startsWith("Numeric");
        for (JsonElement element : records("Results")) {
            JsonObject result = element.getAsJsonObject();
            JsonObject outcome = result.getAsJsonObject("Outcome");
            String day = text(result, "Day");
            String data = text(outcome, "MeasurementData");
            java.util.List<Double> bucket = values.get(byMonth ? day.substring(0, 7) : day);
            if (patientId.equals(text(result, "PatientId")) && taskId.equals(text(outcome, "TaskId")) && bucket != null) {
                try {
                    bucket.add(Double.parseDouble(data));
                } catch (NumberFormatException notANumber) {
                    if (!numeric && !data.isEmpty()) { // a choice or other value counts once; a skip or a numeric task's text, not at all
                        bucket.add(1.0);
                    }
                }
            }
        }
        JsonArray domain = new JsonArray();
        JsonObject series = new JsonObject();
        for (String measure : new String[]{"Min", "Max", "Mean", "Sum", "RecordCount"}) {
            series.add(measure, new JsonArray());
        }
        for (java.util.Map.Entry<String, java.util.List<Double>> entry : values.entrySet()) {
            domain.add(entry.getKey());
            java.util.DoubleSummaryStatistics statistics = entry.getValue().stream().mapToDouble(Double::doubleValue).summaryStatistics();
            boolean any = statistics.getCount() > 0;
            series.getAsJsonArray("Min").add(any ? statistics.getMin() : 0);
            series.getAsJsonArray("Max").add(any ? statistics.getMax() : 0);
            series.getAsJsonArray("Mean").add(statistics.getAverage());
            series.getAsJsonArray("Sum").add(statistics.getSum());
            series.getAsJsonArray("RecordCount").add(statistics.getCount());
        }
        series.addProperty("SeriesName", task == null ? taskId : text(task, "Name"));
        JsonObject datasets = new JsonObject();
        datasets.add(taskId, series);
        JsonObject overTime = new JsonObject();
        overTime.addProperty("DomainType", byMonth ? "month" : "day");
        overTime.add("Domain", domain);
        overTime.add("Datasets", datasets);
        return overTime;
    }

    /** When the user last recorded a result for the patient on or after the date, or null. */
    private String lastResultBy(JsonObject patient, String userId, String since) {
        String last = null;
        for (JsonElement element : records("Results")) {
            JsonObject result = element.getAsJsonObject();
            String at = text(result, "RecordedAt");
            if (id(patient).equals(text(result, "PatientId")) && userId.equals(text(result, "RecordedBy"))
                    && (since == null || at.compareTo(since) >= 0) && (last == null || at.compareTo(last) > 0)) {
                last = at;
            }
        }
        return last;
    }

    private static String text(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsString() : "";
    }

    private Reply setTimeZone(Request request) {
        JsonObject account = find("Patients", request.path.get("id"));
        if (account == null) {
            account = find("Users", request.path.get("id"));
        }
        if (account == null) {
            return Reply.error(404, "NOT_FOUND", "No such patient or user.");
        }
        account.add("TimeZoneId", request.json().get("TimeZoneId"));
        return Reply.ok(null);
    }

    /** A new patient of the sponsor whose authorization code the request gives. */
    private Reply createPatient(Request request) {
        JsonObject body = request.json();
        String userName = body.get("UserName").getAsString();
        if (accountByUserName("Patients", userName) != null || accountByUserName("Users", userName) != null) {
            return Reply.error(400, "CANNOT_CREATE_PATIENT_EMAIL_TAKEN", "That user name is taken.");
        }
        JsonObject sponsor = find("Sponsors", body.get("SponsorId").getAsString());
        if (sponsor == null || !joined(sponsor.getAsJsonArray("AuthorizationCodes")).toLowerCase()
                .contains(body.has("AuthCode") ? body.get("AuthCode").getAsString().toLowerCase() : "\u0000")) {
            return Reply.error(400, "CANNOT_CREATE_PATIENT", "The patient cannot be created.");
        }
        JsonObject patient = new JsonObject();
        patient.addProperty("Id", "patient-" + UUID.randomUUID());
        patient.addProperty("UserName", userName);
        patient.addProperty("EmailAddress", userName);
        for (String field : new String[]{"Password", "FirstName", "LastName", "MobilePhone", "BirthDate", "Sex",
                "TimeZoneId", "OrganizationId", "SponsorId"}) {
            if (body.has(field)) {
                patient.add(field, body.get(field));
            }
        }
        patient.addProperty("SponsorName", sponsor.get("Name").getAsString());
        JsonArray carePlans = new JsonArray();
        for (JsonElement sponsorPlan : sponsor.getAsJsonArray("CarePlans")) {
            if (body.has("CarePlanId") && body.get("CarePlanId").equals(sponsorPlan.getAsJsonObject().get("Id"))) {
                // the patient's own plan, scheduled as the sponsor's plan that they chose
                JsonObject plan = new JsonObject();
                plan.addProperty("Id", "careplan-" + id(patient));
                plan.add("SponsorCarePlanId", sponsorPlan.getAsJsonObject().get("Id"));
                plan.add("SponsorId", sponsor.get("Id"));
                plan.add("Name", sponsorPlan.getAsJsonObject().get("Name"));
                plan.add("Schedules", sponsorPlan.getAsJsonObject().getAsJsonArray("Schedules").deepCopy());
                records("CarePlans").add(plan);
                carePlans.add(id(plan));
            }
        }
        patient.add("CarePlans", carePlans);
        JsonArray categories = new JsonArray();
        if (body.has("CategoryId")) {
            categories.add(body.get("CategoryId"));
        }
        patient.add("Categories", categories);
        patient.addProperty("IsDeactivated", false);
        patient.addProperty("CreatedDate", java.time.LocalDate.now().toString());
        records("Patients").add(patient);
        JsonObject created = new JsonObject();
        created.add("Id", patient.get("Id"));
        created.addProperty("UserName", userName);
        return Reply.ok(created);
    }

    private static Reply grantError(String code, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        body.addProperty("error_description", description);
        return new Reply(400, body);
    }

    private synchronized JsonObject accountByUserName(String kind, String userName) {
        for (JsonElement element : records(kind)) {
            JsonObject account = element.getAsJsonObject();
            for (String field : new String[]{"UserName", "EmailAddress"}) {
                if (account.has(field) && account.get(field).getAsString().equalsIgnoreCase(userName)) {
                    return account;
                }
            }
        }
        return null;
    }

    /** The record of that kind with that Id, or null. */
    public synchronized JsonObject find(String kind, String id) {
        for (JsonElement element : records(kind)) {
            if (id.equalsIgnoreCase(id(element.getAsJsonObject()))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String id(JsonObject record) {
        return record.get("Id").getAsString();
    }

    private static String joined(JsonArray array) {
        List<String> parts = new ArrayList<>();
        for (JsonElement element : array) {
            parts.add(element.getAsString());
        }
        return String.join(",", parts);
    }

    /** A copy of an account without what the server never sends. */
    private static JsonObject publicView(JsonObject account) {
        JsonObject view = account.deepCopy();
        view.remove("Password");
        view.remove("Roles");
        view.remove("AuthorizationCodes");
        return view;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            reply = Reply.error(500, "SERVER_ERROR", String.valueOf(ex));
        }
        byte[] bytes = reply.raw != null ? reply.raw : reply.body == null ? new byte[0] : mGson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type != null ? reply.type : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (Route route : mRoutes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !m.matches()) {
                continue;
            }
            Request request = new Request();
            for (int i = 0; i < route.names.size(); i++) {
                request.path.put(route.names.get(i), m.group(i + 1));
            }
            request.query = parseForm(exchange.getRequestURI().getRawQuery());
            request.raw = read(exchange.getRequestBody());
            request.body = new String(request.raw, StandardCharsets.UTF_8);
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!route.open) {
                request.caller = caller(exchange.getRequestHeaders().getFirst("Authorization"));
                if (request.caller == null) {
                    return Reply.error(401, "UNAUTHORIZED", "Authorization has been denied for this request.");
                }
            }
            synchronized (this) {
                return route.handler.handle(request);
            }
        }
        System.err.println("Stand-in server: no endpoint " + exchange.getRequestMethod() + " " + path);
        return Reply.error(404, "NOT_FOUND", "No endpoint " + exchange.getRequestMethod() + " " + path);
    }

    /** The patient or user that a bearer token was issued to, or null. */
    private synchronized JsonObject caller(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String id = mTokens.get(authorization.substring("Bearer ".length()));
        if (id == null) {
            return null;
        }
        JsonObject patient = find("Patients", id);
        return patient != null ? patient : find("Users", id);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
        return fields;
    }
}
