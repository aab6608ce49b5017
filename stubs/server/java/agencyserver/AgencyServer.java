/*
 * Stand-in for the agency's REST server, which cannot be had on this machine: a small working
 * replacement that serves the calls the app makes (shared/api.md), computing every answer from the
 * seed data in stubs/server/agency-data.json and from the requests it has received. State lives in
 * memory; startFresh() puts it back to the seed.
 */
package agencyserver;

import com.cytario.elpasoinspectionrequest.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgencyServer {

    private static final String DATA_FILE = "stubs/server/agency-data.json";

    private static HttpServer server;
    private static String basePath = "/";
    /** The live state: a fresh copy of the seed after each startFresh(), changed by the calls. */
    private static JSONObject data;
    private static final Set<String> tokens = new HashSet<>();
    private static int nextInspectionId;
    private static int nextRecordNumber;

    private record Reply(int status, JSONObject body) {
    }

    public static void main(String[] args) throws InterruptedException {
        startFresh();
        System.out.println("Agency server at " + Constants.URL);
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM and puts all its state back to the seed data. */
    public static synchronized void startFresh() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            tokens.clear();
            JSONArray inspections = data.getJSONArray("inspections");
            nextInspectionId = 1;
            for (int i = 0; i < inspections.length(); i++) {
                nextInspectionId = Math.max(nextInspectionId, inspections.getJSONObject(i).getInt("id") + 1);
            }
            nextRecordNumber = data.getJSONArray("records").length() + 1;
            if (server == null) {
                URI uri = new URI(Constants.URL);
                basePath = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
                if (!basePath.endsWith("/")) {
                    basePath = basePath + "/";
                }
                HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()),
                        uri.getPort() == -1 ? 80 : uri.getPort()), 0);
                created.createContext("/", AgencyServer::handle);
                created.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
                    Thread thread = new Thread(runnable, "agency-server");
                    thread.setDaemon(true);
                    return thread;
                }));
                // Started from a daemon thread, so the server's own dispatcher thread is a daemon too
                // and never keeps the JVM running after the tests.
                Thread starter = new Thread(created::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = created;
            }
        } catch (Exception e) {
            throw new IllegalStateException("The agency server could not start: " + e, e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            Reply reply;
            if (!path.startsWith(basePath)) {
                reply = error(404, "not_found", "No such path: " + path);
            } else {
                String target = path.substring(basePath.length()) + (query == null ? "" : "?" + query);
                synchronized (AgencyServer.class) {
                    reply = call(exchange.getRequestMethod(), target, body,
                            exchange.getRequestHeaders().getFirst("Authorization"));
                }
            }
            byte[] out = reply.body().toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply.status(), out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    /** One call, from HTTP or from a batch: target is the path below the server root, with its query. */
    private static Reply call(String method, String target, String body, String token) {
        try {
            String rawPath = target;
            String query = "";
            int mark = target.indexOf('?');
            if (mark >= 0) {
                rawPath = target.substring(0, mark);
                query = target.substring(mark + 1);
            }
            while (rawPath.startsWith("/")) {
                rawPath = rawPath.substring(1);
            }
            String path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
            Map<String, String> params = parseForm(query);
            String[] p = path.split("/", -1);
            String m = method.toUpperCase(Locale.ROOT);

            if (m.equals("POST") && path.equals("oauth2/token")) {
                return login(parseForm(body));
            }
            if (m.equals("GET") && p.length == 3 && path.startsWith("messaging/secrets/")) {
                return secrets(p[2]);
            }
            if (token == null || !tokens.contains(token)) {
                return error(401, "invalid_token", "The access token is missing, invalid or expired.");
            }
            if (m.equals("POST")) {
                switch (path) {
                    case "v4/batch":
                        return batch(new JSONArray(body), token);
                    case "v4/search/records":
                    case "v3/search/records":
                        return searchRecords(json(body), params);
                    case "v4/search/professionals":
                        return searchProfessionals(json(body), params);
                    case "v4/search/inspections":
                        return searchInspections(json(body));
                    case "v4/search/parcels":
                        return searchParcels(json(body));
                    case "v4/records":
                        return createRecord(json(body));
                    case "v4/inspections/schedule":
                        return schedule(json(body));
                    default:
                        break;
                }
            }
            if (m.equals("GET")) {
                switch (path) {
                    case "v4/professionals":
                        return professional(params.getOrDefault("licenseNumber", ""));
                    case "v4/settings/fees":
                        return feeSchedule(params.getOrDefault("schedule", ""));
                    case "v4/inspections/availableDates":
                        return availableDates(params);
                    default:
                        break;
                }
            }
            if (p.length == 4 && p[0].equals("v4") && p[1].equals("records")) {
                return recordCall(m, p[2], p[3], body);
            }
            if (m.equals("GET") && p.length == 4 && p[0].equals("v4") && p[1].equals("parcels") && p[3].equals("conditions")) {
                JSONObject parcel = find("parcels", "id", p[2]);
                return parcel == null ? error(404, "parcel_not_found", "No parcel " + p[2] + ".")
                        : ok(new JSONObject().put("result", conditions(parcel)));
            }
            if (m.equals("GET") && path.startsWith("v4/settings/records/types/") && (p.length == 5 || p.length == 6)) {
                return recordTypeCall(p[4], p.length == 6 ? p[5] : "");
            }
            if (p.length == 4 && p[0].equals("v4") && p[1].equals("inspections")) {
                if (m.equals("PUT") && p[3].equals("reschedule")) {
                    return reschedule(p[2], json(body));
                }
                if (m.equals("DELETE") && p[3].equals("cancel")) {
                    return cancel(p[2]);
                }
            }
            return error(404, "not_found", "No such call: " + m + " " + path);
        } catch (JSONException | IllegalArgumentException | DateTimeException e) {
            return error(400, "bad_request", "The request could not be read: " + e.getMessage());
        } catch (RuntimeException e) {
            return error(500, "server_error", String.valueOf(e));
        }
    }

    // ---- login, messaging, batch

    private static Reply login(Map<String, String> form) throws JSONException {
        JSONObject expected = data.getJSONObject("login");
        Iterator<String> keys = expected.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!expected.getString(key).equals(form.get(key))) {
                return error(401, "invalid_grant", "The agency login was refused: " + key + " does not match.");
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        // expires_in gives the token a lifetime of 86400 seconds, as OAuth 2.0 defines it, but
        // this stub never drops a token on its own: each stays valid until startFresh() clears the
        // set.
        return ok(new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 86400));
    }

    private static Reply secrets(String name) throws JSONException {
        JSONObject message = data.getJSONObject("messaging").optJSONObject(name);
        return message == null ? error(404, "not_found", "No message " + name + ".")
                : ok(new JSONObject(message.toString()));
    }

    private static Reply batch(JSONArray calls, String token) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < calls.length(); i++) {
            JSONObject sub = calls.getJSONObject(i);
            Object body = sub.opt("body");
            result.put(call(sub.optString("method", "GET"), sub.getString("relativeUrl"),
                    body == null ? "" : body.toString(), token).body());
        }
        return ok(new JSONObject().put("result", result));
    }

    // ---- records

    private static Reply searchRecords(JSONObject q, Map<String, String> params) throws JSONException {
        String module = q.optString("module");
        JSONObject professional = q.optJSONObject("professional");
        String license = professional == null ? "" : professional.optString("licenseNumber");
        String customId = q.optString("customId");
        JSONObject status = q.optJSONObject("status");
        String statusValue = status == null ? "" : status.optString("value");
        JSONObject address = q.optJSONObject("address");

        List<JSONObject> found = new ArrayList<>();
        JSONArray records = data.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (!module.isEmpty() && !module.equalsIgnoreCase(recordType(record).getString("module"))) {
                continue;
            }
            if (!license.isEmpty() && !containsIgnoreCase(record.getJSONArray("licenses"), license)) {
                continue;
            }
            if (!customId.isEmpty() && !customId.equalsIgnoreCase(record.getString("customId"))) {
                continue;
            }
            if (!statusValue.isEmpty() && !statusValue.equalsIgnoreCase(record.getString("status"))) {
                continue;
            }
            if (address != null && !atAddress(record, address.optString("houseNumberStart").trim(),
                    address.optString("streetName").trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            found.add(record);
        }
        // newest opened first; the id keeps the order stable between pages
        found.sort((a, b) -> {
            int byDate = b.optString("openedDate").compareTo(a.optString("openedDate"));
            return byDate != 0 ? byDate : b.optString("id").compareTo(a.optString("id"));
        });
        int offset = intParam(params, "offset", 0);
        int limit = intParam(params, "limit", 10);
        JSONArray result = new JSONArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            result.put(recordJson(found.get(i)));
        }
        return ok(new JSONObject().put("status", 200).put("result", result).put("page", page(offset, limit, found.size())));
    }

    private static boolean atAddress(JSONObject record, String number, String street) throws JSONException {
        JSONArray addresses = record.getJSONArray("addresses");
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject address = addresses.getJSONObject(i);
            if ((number.isEmpty() || number.equals(address.optString("streetStart").trim()))
                    && (street.isEmpty() || address.optString("streetName").toLowerCase(Locale.ROOT).contains(street))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject recordJson(JSONObject record) throws JSONException {
        JSONObject type = recordType(record);
        JSONObject json = new JSONObject();
        json.put("id", record.getString("id"));
        json.put("customId", record.getString("customId"));
        json.put("name", record.optString("name"));
        json.put("module", type.getString("module"));
        json.put("type", typeJson(type));
        json.put("status", valueText(record.getString("status")));
        json.put("openedDate", record.getString("openedDate"));
        json.put("balance", record.has("balance") ? record.getDouble("balance") : 0);
        JSONArray addresses = new JSONArray();
        JSONArray stored = record.getJSONArray("addresses");
        for (int i = 0; i < stored.length(); i++) {
            addresses.put(addressJson(stored.getJSONObject(i)));
        }
        json.put("addresses", addresses);
        JSONArray professionals = new JSONArray();
        JSONArray licenses = record.getJSONArray("licenses");
        for (int i = 0; i < licenses.length(); i++) {
            JSONObject professional = find("professionals", "licenseNumber", licenses.getString(i));
            if (professional != null) {
                professionals.put(new JSONObject().put("licenseNumber", professional.getString("licenseNumber"))
                        .put("licenseType", valueText(professional.getString("licenseType"))));
            }
        }
        json.put("professionals", professionals);
        JSONArray parcels = new JSONArray();
        JSONArray parcelIds = record.getJSONArray("parcelIds");
        for (int i = 0; i < parcelIds.length(); i++) {
            JSONObject parcel = find("parcels", "id", parcelIds.getString(i));
            if (parcel != null) {
                parcels.put(new JSONObject().put("id", parcel.getString("id")).put("parcelNumber", parcel.getString("parcelNumber")));
            }
        }
        json.put("parcels", parcels);
        return json;
    }

    private static Reply recordCall(String method, String id, String what, String body) throws JSONException {
        JSONObject record = find("records", "id", id);
        if (record == null) {
            return error(404, "record_not_found", "No record " + id + ".");
        }
        if (method.equals("PUT") && what.equals("customForms")) {
            return updateCustomForms(record, new JSONArray(body));
        }
        if (method.equals("PUT") && what.equals("customTables")) {
            return updateCustomTables(record, new JSONArray(body));
        }
        if (!method.equals("GET")) {
            return error(404, "not_found", "No such call: " + method + " v4/records/" + id + "/" + what);
        }
        switch (what) {
            case "addresses": {
                JSONArray addresses = new JSONArray();
                JSONArray stored = record.getJSONArray("addresses");
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject address = stored.getJSONObject(i);
                    addresses.put(new JSONObject()
                            .put("isPrimary", "Y".equalsIgnoreCase(address.optString("isPrimary")) ? "TRUE" : "FALSE")
                            .put("display", display(address)));
                }
                return ok(new JSONObject().put("addresses", addresses));
            }
            case "inspections":
                return inspectionHistory(record);
            case "payments":
                return ok(new JSONObject().put("result", record.getJSONArray("payments")));
            case "fees":
                return ok(new JSONObject().put("result", listOf(record, "fees")));
            case "conditions":
                return ok(new JSONObject().put("result", conditions(record)));
            case "inspectionTypes": {
                JSONObject type = recordType(record);
                JSONArray types = new JSONArray();
                JSONArray stored = type.getJSONArray("inspectionTypes");
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject inspectionType = stored.getJSONObject(i);
                    types.put(new JSONObject().put("id", inspectionType.get("id")).put("text", inspectionType.getString("text")));
                }
                return ok(new JSONObject().put("result", new JSONArray().put(new JSONObject().put("inspectionTypes", types))));
            }
            case "customForms":
            case "customTables":
                return ok(new JSONObject().put("result", listOf(record, what)));
            default:
                return error(404, "not_found", "No such call: GET v4/records/" + id + "/" + what);
        }
    }

    private static Reply createRecord(JSONObject q) throws JSONException {
        JSONObject typeRef = q.optJSONObject("type");
        JSONObject type = find("recordTypes", "id", typeRef == null ? "" : typeRef.optString("id"));
        if (type == null) {
            return error(400, "invalid_record_type", "Unknown record type.");
        }
        JSONObject status = q.optJSONObject("status");
        String statusValue = status == null ? "" : status.optString("value", status.optString("id"));
        int year = LocalDate.now().getYear() % 100;
        String prefix = type.getString("module").equals("Planning") ? "PZ" : "BP";
        String id;
        String customId;
        do {
            int number = nextRecordNumber++;
            id = String.format(Locale.US, "REC-%02d-%05d", year, number);
            customId = String.format(Locale.US, "%s%02d-%04d", prefix, year, number);
        } while (find("records", "id", id) != null || find("records", "customId", customId) != null);

        JSONArray parcelIds = new JSONArray();
        JSONArray parcels = q.optJSONArray("parcels");
        for (int i = 0; parcels != null && i < parcels.length(); i++) {
            JSONObject parcel = parcels.optJSONObject(i);
            if (parcel != null && !parcel.optString("id").isEmpty()) {
                parcelIds.put(parcel.optString("id"));
            }
        }
        JSONArray fees = new JSONArray();
        JSONObject schedule = find("feeSchedules", "schedule", type.getString("feeSchedule"));
        if (schedule != null) {
            JSONArray items = schedule.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                fees.put(new JSONObject()
                        .put("code", valueText(item.getString("code")))
                        .put("version", valueText(schedule.getString("version")))
                        .put("amount", item.getDouble("amount"))
                        .put("quantity", item.getInt("quantity"))
                        .put("displayOrder", i + 1));
            }
        }
        JSONObject record = new JSONObject()
                .put("id", id).put("customId", customId)
                .put("name", q.optString("name", type.getString("text")))
                .put("typeId", type.getString("id"))
                .put("status", statusValue.isEmpty() ? "Open" : statusValue)
                .put("openedDate", LocalDate.now() + " 00:00:00")
                .put("balance", 0)
                .put("addresses", q.optJSONArray("addresses") == null ? new JSONArray() : q.optJSONArray("addresses"))
                .put("licenses", new JSONArray())
                .put("parcelIds", parcelIds)
                .put("conditions", new JSONArray())
                .put("payments", new JSONArray())
                .put("fees", fees);
        data.getJSONArray("records").put(record);
        return ok(new JSONObject().put("result", new JSONObject().put("id", id).put("customId", customId)));
    }

    private static Reply updateCustomForms(JSONObject record, JSONArray forms) throws JSONException {
        JSONArray stored = listOf(record, "customForms");
        JSONArray result = new JSONArray();
        for (int i = 0; i < forms.length(); i++) {
            JSONObject form = forms.optJSONObject(i);
            if (form == null) {
                continue;
            }
            replaceById(stored, form);
            result.put(new JSONObject().put("id", form.optString("id")).put("isSuccess", true));
        }
        record.put("customForms", stored);
        return ok(new JSONObject().put("result", result));
    }

    private static Reply updateCustomTables(JSONObject record, JSONArray tables) throws JSONException {
        JSONArray stored = listOf(record, "customTables");
        JSONArray result = new JSONArray();
        for (int i = 0; i < tables.length(); i++) {
            JSONObject table = tables.optJSONObject(i);
            if (table == null) {
                continue;
            }
            String tableId = table.optString("id");
            if (!tableId.isEmpty()) {
                JSONObject kept = find(stored, "id", tableId);
                if (kept == null) {
                    kept = new JSONObject().put("id", tableId).put("rows", new JSONArray());
                    stored.put(kept);
                }
                JSONArray rows = table.optJSONArray("rows");
                for (int j = 0; rows != null && j < rows.length(); j++) {
                    JSONObject row = rows.getJSONObject(j);
                    JSONArray keptRows = kept.getJSONArray("rows");
                    for (int k = keptRows.length() - 1; k >= 0; k--) {
                        if (String.valueOf(keptRows.getJSONObject(k).opt("id")).equals(String.valueOf(row.opt("id")))) {
                            keptRows.remove(k);
                        }
                    }
                    if (!"delete".equalsIgnoreCase(row.optString("action"))) {
                        keptRows.put(new JSONObject().put("id", row.opt("id")).put("fields", row.optJSONObject("fields")));
                    }
                }
            }
            result.put(new JSONObject().put("id", tableId).put("isSuccess", true));
        }
        record.put("customTables", stored);
        return ok(new JSONObject().put("result", result));
    }

    // ---- settings

    private static Reply recordTypeCall(String typeId, String what) throws JSONException {
        JSONObject type = find("recordTypes", "id", typeId);
        if (type == null) {
            return error(404, "record_type_not_found", "No record type " + typeId + ".");
        }
        if (what.isEmpty()) {
            return ok(new JSONObject().put("recordType", new JSONObject().put("module", type.getString("module"))
                    .put("group", type.getString("group")).put("subGroup", type.getString("type"))
                    .put("inspectionGroups", new JSONArray().put(type.getString("inspectionGroup")))));
        }
        if (!what.equals("customForms") && !what.equals("customTables")) {
            return error(404, "not_found", "No such call: GET v4/settings/records/types/" + typeId + "/" + what);
        }
        JSONObject fields = data.getJSONObject("customFields").optJSONObject(type.getString("customFields"));
        JSONArray list = fields == null ? new JSONArray() : fields.getJSONArray(what.equals("customForms") ? "forms" : "tables");
        return ok(new JSONObject().put("result", list));
    }

    private static Reply feeSchedule(String name) throws JSONException {
        JSONObject schedule = find("feeSchedules", "schedule", name);
        if (schedule == null) {
            return error(404, "fee_schedule_not_found", "No fee schedule " + name + ".");
        }
        JSONArray result = new JSONArray();
        JSONArray items = schedule.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            result.put(new JSONObject().put("code", valueText(item.getString("code")))
                    .put("description", valueText(item.getString("description")))
                    .put("unit", valueText(item.getString("unit"))));
        }
        return ok(new JSONObject().put("result", result));
    }

    // ---- professionals

    private static Reply searchProfessionals(JSONObject q, Map<String, String> params) throws JSONException {
        String license = q.optString("licenseNumber");
        String code = q.optString("workerCompensationPolicyNumber");
        List<JSONObject> found = new ArrayList<>();
        JSONArray professionals = data.getJSONArray("professionals");
        for (int i = 0; i < professionals.length(); i++) {
            JSONObject professional = professionals.getJSONObject(i);
            if ((license.isEmpty() || license.equalsIgnoreCase(professional.getString("licenseNumber")))
                    && (code.isEmpty() || code.equalsIgnoreCase(professional.getString("workerCompensationPolicyNumber")))) {
                found.add(professional);
            }
        }
        if (found.isEmpty()) {
            return ok(new JSONObject().put("status", 200));
        }
        int offset = intParam(params, "offset", 0);
        int limit = intParam(params, "limit", 10);
        JSONArray result = new JSONArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            result.put(professionalJson(found.get(i)));
        }
        return ok(new JSONObject().put("result", result).put("page", page(offset, limit, found.size())));
    }

    private static Reply professional(String license) throws JSONException {
        JSONArray professionals = data.getJSONArray("professionals");
        for (int i = 0; i < professionals.length(); i++) {
            if (professionals.getJSONObject(i).getString("licenseNumber").equalsIgnoreCase(license.trim())) {
                return ok(new JSONObject().put("result", new JSONArray().put(professionalJson(professionals.getJSONObject(i)))));
            }
        }
        return error(404, "professional_not_found", "No professional with license " + license + ".");
    }

    private static JSONObject professionalJson(JSONObject professional) throws JSONException {
        return new JSONObject().put("licenseNumber", professional.getString("licenseNumber"))
                .put("licenseType", valueText(professional.getString("licenseType")))
                .put("workerCompensationPolicyNumber", professional.getString("workerCompensationPolicyNumber"))
                .put("licenseExpirationDate", professional.getString("licenseExpirationDate"));
    }

    // ---- parcels and conditions

    private static Reply searchParcels(JSONObject q) throws JSONException {
        JSONObject address = q.optJSONObject("address");
        String number = address == null ? "" : address.optString("streetStart").trim();
        String street = address == null ? "" : address.optString("streetName").trim();
        JSONArray result = new JSONArray();
        JSONArray parcels = data.getJSONArray("parcels");
        for (int i = 0; address != null && i < parcels.length(); i++) {
            JSONObject parcel = parcels.getJSONObject(i);
            JSONObject at = parcel.getJSONObject("address");
            if ((number.isEmpty() || number.equals(at.optString("streetStart")))
                    && (street.isEmpty() || street.equalsIgnoreCase(at.optString("streetName")))) {
                JSONObject json = addressJson(at);
                json.put("streetAddress", display(at).substring(0, display(at).indexOf(',')));
                result.put(new JSONObject().put("id", parcel.getString("id"))
                        .put("parcelNumber", parcel.getString("parcelNumber"))
                        .put("owners", parcel.getJSONArray("owners"))
                        .put("addresses", new JSONArray().put(json)));
            }
        }
        return ok(new JSONObject().put("result", result));
    }

    private static JSONArray conditions(JSONObject holder) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray stored = holder.getJSONArray("conditions");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject condition = stored.getJSONObject(i);
            result.put(new JSONObject().put("id", condition.getString("id"))
                    .put("name", condition.getString("name"))
                    .put("shortComments", condition.optString("shortComments"))
                    .put("status", valueText(condition.getString("status")))
                    .put("severity", valueText(condition.getString("severity")))
                    .put("activeStatus", valueText(condition.getString("activeStatus")))
                    .put("type", valueText(condition.getString("type")))
                    .put("group", valueText(condition.getString("group"))));
        }
        return result;
    }

    // ---- inspections

    private static Reply searchInspections(JSONObject q) throws JSONException {
        JSONObject recordRef = q.optJSONObject("recordId");
        String customId = recordRef == null ? "" : recordRef.optString("customId");
        JSONObject status = q.optJSONObject("status");
        String statusValue = status == null ? "" : status.optString("value");
        Set<String> typeIds = new HashSet<>();
        JSONArray types = q.optJSONArray("types");
        for (int i = 0; types != null && i < types.length(); i++) {
            typeIds.add(String.valueOf(types.getJSONObject(i).opt("id")).trim());
        }
        JSONArray result = new JSONArray();
        JSONArray inspections = data.getJSONArray("inspections");
        for (int i = 0; i < inspections.length(); i++) {
            JSONObject inspection = inspections.getJSONObject(i);
            JSONObject record = find("records", "id", inspection.getString("recordId"));
            if ((customId.isEmpty() || customId.equalsIgnoreCase(record.getString("customId")))
                    && (statusValue.isEmpty() || statusValue.equalsIgnoreCase(inspection.getString("status")))
                    && (typeIds.isEmpty() || typeIds.contains(String.valueOf(inspection.get("typeId"))))) {
                result.put(inspectionJson(inspection, record));
            }
        }
        return ok(new JSONObject().put("result", result));
    }

    private static JSONObject inspectionJson(JSONObject inspection, JSONObject record) throws JSONException {
        String typeText = inspectionTypeText(inspection.get("typeId"));
        JSONObject json = new JSONObject();
        json.put("id", inspection.get("id"));
        json.put("type", new JSONObject().put("id", inspection.get("typeId")).put("text", typeText).put("value", typeText));
        json.put("status", valueText(inspection.getString("status")));
        json.put("recordId", new JSONObject().put("id", record.getString("id")).put("value", record.getString("id"))
                .put("customId", record.getString("customId")));
        if (inspection.has("contact")) {
            json.put("contact", inspection.getJSONObject("contact"));
        }
        json.put("requestComment", inspection.optString("requestComment"));
        json.put("scheduleDate", inspection.getString("scheduleDate"));
        JSONArray addresses = record.getJSONArray("addresses");
        if (addresses.length() > 0) {
            JSONObject primary = addresses.getJSONObject(0);
            for (int i = 0; i < addresses.length(); i++) {
                if ("Y".equalsIgnoreCase(addresses.getJSONObject(i).optString("isPrimary"))) {
                    primary = addresses.getJSONObject(i);
                }
            }
            json.put("address", addressJson(primary));
        }
        if (inspection.has("inspector")) {
            json.put("inspectorFullName", inspection.getString("inspector"));
        }
        return json;
    }

    private static Reply inspectionHistory(JSONObject record) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray inspections = data.getJSONArray("inspections");
        for (int i = 0; i < inspections.length(); i++) {
            JSONObject inspection = inspections.getJSONObject(i);
            if (!inspection.getString("recordId").equals(record.getString("id"))) {
                continue;
            }
            String status = inspection.getString("status");
            JSONArray comments = new JSONArray();
            if (!inspection.optString("resultComment").isEmpty()) {
                comments.put(new JSONObject().put("content", inspection.getString("resultComment")));
            }
            result.put(new JSONObject()
                    .put("display", inspectionTypeText(inspection.get("typeId")))
                    .put("status", new JSONObject().put("id", status.toLowerCase(Locale.ROOT).replace(' ', '-')).put("display", status))
                    .put("inspector", inspection.has("inspector") ? new JSONObject().put("display", inspection.getString("inspector")) : null)
                    .put("comments", comments)
                    .put("scheduleDate", inspection.getString("scheduleDate")));
        }
        return ok(new JSONObject().put("inspections", result));
    }

    private static Reply availableDates(Map<String, String> params) throws JSONException {
        String recordId = params.getOrDefault("recordId", "");
        String typeId = params.getOrDefault("typeId", "");
        if (!recordId.isEmpty()) {
            JSONObject record = find("records", "id", recordId);
            if (record == null) {
                return error(404, "record_not_found", "No record " + recordId + ".");
            }
            if (!typeId.isEmpty() && inspectionTypeOf(record, typeId) == null) {
                return error(400, "invalid_inspection_type", "Inspection type " + typeId + " is not one of record " + recordId + ".");
            }
        }
        String start = params.getOrDefault("startDate", "");
        // the dates come after startDate, and never before the cut-off allows
        LocalDate day = (start.isEmpty() ? LocalDate.now() : LocalDate.parse(start)).plusDays(1);
        if (day.isBefore(earliestDay())) {
            day = earliestDay();
        }
        int limit = intParam(params, "limit", 30);
        JSONArray result = new JSONArray();
        while (result.length() < limit) {
            if (isWorkingDay(day)) {
                result.put(day + " 00:00:00");
            }
            day = day.plusDays(1);
        }
        return ok(new JSONObject().put("result", result));
    }

    private static Reply schedule(JSONObject q) throws JSONException {
        String recordId = q.getJSONObject("recordId").getString("id");
        JSONObject record = find("records", "id", recordId);
        if (record == null) {
            return error(404, "record_not_found", "No record " + recordId + ".");
        }
        String typeId = q.getJSONObject("type").getString("id");
        JSONObject type = inspectionTypeOf(record, typeId);
        if (type == null) {
            return error(400, "invalid_inspection_type", "Inspection type " + typeId + " is not available for record " + record.getString("customId") + ".");
        }
        LocalDate day = day(q.getString("scheduleDate"));
        if (!isAvailable(day)) {
            return error(400, "date_not_available", "The date " + day + " is not available for inspections.");
        }
        int id = nextInspectionId++;
        JSONObject inspection = new JSONObject().put("id", id).put("recordId", recordId).put("typeId", type.get("id"))
                .put("status", "Scheduled").put("scheduleDate", day + " 00:00:00")
                .put("requestComment", q.optString("requestComment"));
        if (q.optJSONObject("contact") != null) {
            inspection.put("contact", q.getJSONObject("contact"));
        }
        data.getJSONArray("inspections").put(inspection);
        return ok(new JSONObject().put("result", new JSONObject().put("id", id)));
    }

    private static Reply reschedule(String id, JSONObject q) throws JSONException {
        JSONObject inspection = find("inspections", "id", id.trim());
        if (inspection == null) {
            return error(404, "inspection_not_found", "No inspection " + id + ".");
        }
        if (!"Scheduled".equalsIgnoreCase(inspection.getString("status"))) {
            return error(400, "not_scheduled", "Inspection " + id + " is " + inspection.getString("status") + " and cannot be rescheduled.");
        }
        JSONObject record = find("records", "id", inspection.getString("recordId"));
        JSONObject typeRef = q.optJSONObject("type");
        JSONObject type = null;
        if (typeRef != null && typeRef.has("id")) {
            type = inspectionTypeOf(record, String.valueOf(typeRef.get("id")));
            if (type == null) {
                return error(400, "invalid_inspection_type", "Inspection type " + typeRef.get("id") + " is not available for record " + record.getString("customId") + ".");
            }
        }
        if (!q.has("scheduleDate")) {
            return error(400, "bad_request", "scheduleDate is required.");
        }
        LocalDate day = day(q.getString("scheduleDate"));
        if (!isAvailable(day)) {
            return error(400, "date_not_available", "The date " + day + " is not available for inspections.");
        }
        inspection.put("scheduleDate", day + " 00:00:00");
        if (type != null) {
            inspection.put("typeId", type.get("id"));
        }
        if (q.optJSONObject("contact") != null) {
            inspection.put("contact", q.getJSONObject("contact"));
        }
        if (q.has("requestComment")) {
            inspection.put("requestComment", q.getString("requestComment"));
        }
        return ok(new JSONObject().put("result", new JSONObject().put("id", inspection.get("id"))));
    }

    private static Reply cancel(String id) throws JSONException {
        JSONObject inspection = find("inspections", "id", id.trim());
        if (inspection == null) {
            return error(404, "inspection_not_found", "No inspection " + id + ".");
        }
        boolean scheduled = "Scheduled".equalsIgnoreCase(inspection.getString("status"));
        if (scheduled) {
            inspection.put("status", "Cancelled");
        }
        return ok(new JSONObject().put("result", new JSONArray().put(
                new JSONObject().put("id", inspection.get("id")).put("isSuccess", scheduled))));
    }

    /** First day inspections may be had: today until 7:30, the next day after it. */
    private static LocalDate earliestDay() {
        LocalTime now = LocalTime.now();
        boolean pastCutOff = now.getHour() > 7 || (now.getHour() == 7 && now.getMinute() > 30);
        return pastCutOff ? LocalDate.now().plusDays(1) : LocalDate.now();
    }

    /** The day of "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss". */
    private static LocalDate day(String text) {
        String trimmed = text.trim();
        return LocalDate.parse(trimmed.length() > 10 ? trimmed.substring(0, 10) : trimmed);
    }

    private static boolean isWorkingDay(LocalDate day) {
        return day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    private static boolean isAvailable(LocalDate day) {
        return isWorkingDay(day) && !day.isBefore(earliestDay());
    }

    private static JSONObject inspectionTypeOf(JSONObject record, String typeId) throws JSONException {
        return find(recordType(record).getJSONArray("inspectionTypes"), "id", typeId.trim());
    }

    private static String inspectionTypeText(Object typeId) throws JSONException {
        JSONArray types = data.getJSONArray("recordTypes");
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = find(types.getJSONObject(i).getJSONArray("inspectionTypes"), "id", String.valueOf(typeId));
            if (type != null) {
                return type.getString("text");
            }
        }
        return String.valueOf(typeId);
    }

    // ---- helpers

    private static JSONObject recordType(JSONObject record) throws JSONException {
        return find("recordTypes", "id", record.getString("typeId"));
    }

    private static JSONObject typeJson(JSONObject type) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "value", "text", "module", "group", "type", "subType", "category"}) {
            json.put(key, type.getString(key));
        }
        return json;
    }

    /** An address as the API answers it: suffix, state and direction as {value, text}. */
    private static JSONObject addressJson(JSONObject address) throws JSONException {
        JSONObject json = new JSONObject(address.toString());
        for (String key : new String[]{"streetSuffix", "state", "direction"}) {
            if (json.has(key)) {
                json.put(key, valueText(json.get(key)));
            }
        }
        return json;
    }

    /** "1200 Montana AVE, El Paso, TX 79902" */
    private static String display(JSONObject address) {
        StringBuilder street = new StringBuilder(address.optString("streetStart"));
        if (address.has("direction")) {
            street.append(' ').append(text(address.opt("direction")));
        }
        street.append(' ').append(address.optString("streetName"));
        if (address.has("streetSuffix")) {
            street.append(' ').append(text(address.opt("streetSuffix")));
        }
        return street.toString().trim() + ", " + address.optString("city") + ", " + text(address.opt("state")) + " "
                + address.optString("postalCode");
    }

    private static Object valueText(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return value;
        }
        return new JSONObject().put("value", String.valueOf(value)).put("text", String.valueOf(value));
    }

    private static String text(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).optString("text", ((JSONObject) value).optString("value"));
        }
        return String.valueOf(value);
    }

    private static JSONObject find(String list, String key, String value) throws JSONException {
        return find(data.getJSONArray(list), key, value);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (item.has(key) && String.valueOf(item.get(key)).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static void replaceById(JSONArray list, JSONObject item) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("id").equals(item.optString("id"))) {
                list.put(i, item);
                return;
            }
        }
        list.put(item);
    }

    private static JSONArray listOf(JSONObject holder, String key) {
        JSONArray list = holder.optJSONArray(key);
        return list == null ? new JSONArray() : list;
    }

    private static boolean containsIgnoreCase(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equalsIgnoreCase(value.trim())) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject page(int offset, int limit, int total) throws JSONException {
        return new JSONObject().put("offset", offset).put("limit", limit).put("hasmore", offset + limit < total);
    }

    private static int intParam(Map<String, String> params, String name, int fallback) {
        String value = params.getOrDefault(name, "").trim();
        return value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static JSONObject json(String body) throws JSONException {
        return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static Reply ok(JSONObject body) {
        return new Reply(200, body);
    }

    private static Reply error(int status, String code, String message) {
        try {
            return new Reply(status, new JSONObject().put("code", code).put("status", status).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
