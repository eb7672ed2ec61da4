// Stand-in for the app's backend server, which cannot be had here: a small working replacement on
// the JDK's HTTP server, listening on loopback, with its state in memory, seeded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        static Reply ok(JsonElement body) {
            return new Reply(200, body);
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
        route("GET", "/api/patients/{patientId}/conversations", request -> {
            JsonObject list = new JsonObject();
            list.addProperty("CountOfTotalConversations", 0);
            list.addProperty("CountOfUnreadConversations", 0);
            list.addProperty("CountOfPreviousConversations", 0);
            list.addProperty("CountOfNextConversations", 0);
            list.add("Parties", new JsonArray());
            list.add("Conversations", new JsonArray());
            return Reply.ok(list);
        });
        route("GET", "/api/patients/{patientId}/sharedcare/incoming/invitations", request -> Reply.ok(new JsonArray()));
        route("GET", "/api/distributors/{distributorId}/sponsors/{sponsorId}/conversations/metadata", request -> {
            JsonObject metaData = new JsonObject();
            metaData.addProperty("UnreadConversationsCount", 0);
            metaData.addProperty("OrganizationsWithUnreadConversationsCount", 0);
            JsonObject counts = new JsonObject();
            for (JsonElement organization : find("Sponsors", request.path.get("sponsorId")).getAsJsonArray("Organizations")) {
                counts.addProperty(id(organization.getAsJsonObject()), 0);
            }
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

    /** When the user last recorded a result for the patient on or after the date, or null. */
    /** The patient's numeric results of one task, summed up per day or per month of the range. */
    private JsonObject outcomesOverTime(String patientId, String taskId, String startDate, String endDate, String intervalType) {
        boolean byMonth = "MONTH".equalsIgnoreCase(intervalType);
        java.util.Map<String, java.util.List<Double>> values = new java.util.LinkedHashMap<>();
        java.time.LocalDate end = java.time.LocalDate.parse(endDate.substring(0, 10));
        for (java.time.LocalDate date = java.time.LocalDate.parse(startDate.substring(0, 10)); !date.isAfter(end); date = date.plusDays(1)) {
            values.putIfAbsent(byMonth ? date.toString().substring(0, 7) : date.toString(), new java.util.ArrayList<>());
        }
        for (JsonElement element : records("Results")) {
            JsonObject result = element.getAsJsonObject();
            JsonObject outcome = result.getAsJsonObject("Outcome");
            String day = text(result, "Day");
            java.util.List<Double> bucket = values.get(byMonth ? day.substring(0, 7) : day);
            if (patientId.equals(text(result, "PatientId")) && taskId.equals(text(outcome, "TaskId")) && bucket != null) {
                try {
                    bucket.add(Double.parseDouble(text(outcome, "MeasurementData")));
                } catch (NumberFormatException notANumber) {
                    bucket.add(1.0);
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
        JsonObject task = find("Tasks", taskId);
        series.addProperty("SeriesName", task == null ? taskId : text(task, "Name"));
        JsonObject datasets = new JsonObject();
        datasets.add(taskId, series);
        JsonObject overTime = new JsonObject();
        overTime.addProperty("DomainType", byMonth ? "month" : "day");
        overTime.add("Domain", domain);
        overTime.add("Datasets", datasets);
        return overTime;
    }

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
        if (body.has("CarePlanId")) {
            carePlans.add(body.get("CarePlanId"));
        }
        patient.add("CarePlans", carePlans);
        JsonArray categories = new JsonArray();
        if (body.has("CategoryId")) {
            categories.add(body.get("CategoryId"));
        }
        patient.add("Categories", categories);
        patient.addProperty("IsDeactivated", false);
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
        byte[] bytes = reply.body == null ? new byte[0] : mGson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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
            request.body = read(exchange.getRequestBody());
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

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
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
