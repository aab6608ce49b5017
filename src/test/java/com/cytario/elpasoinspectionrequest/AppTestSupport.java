package com.cytario.elpasoinspectionrequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.loopj.android.http.AsyncHttpClient;

import agencyserver.AgencyServer;

/** Starts each test from the server's seed data and the app's first state, and waits for answers. */
public class AppTestSupport {

    public static void fresh() {
        AgencyServer.startFresh();
        // The HTTP library shares one context among the app's concurrent requests, so now and then
        // one reads another's released connection and fails with "Connection has been shut down";
        // it is retried like a dropped connection instead of losing that answer.
        AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
        Common.userDetail = null;
        Common.lang = "";
        Common.buttonTypeText = "Building";
        Common.permitType = Common.PERMIT_TYPE.NONE;
        Common.PAGE_OFFSET = 0;
        Common.permit = new Permit();
        FragmentPermit.permitManager = null;
        FragmentPermit.hasMore = false;
        FragmentInspection.inspectionManagerDisplay = new InspectionManager();
        FragmentInspection.inspectionCounter = 0;
        ActivityPermitInspection.fragmentInspection = null;
        ActivityValidate.validationOn = false;
        ActivityValidate.isValidate = false;
        ActivitySubmitPermitInspection.rescheduled = false;
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
    }

    /** A token from the agency login, got as the app's login gets one. */
    public static String agencyToken() throws Exception {
        String form = "client_id=" + Constants.ACCELA_AGENCY_APPID + "&client_secret=" + Constants.ACCELA_AGENCY_APPSECRET
                + "&agency_name=" + Constants.ACCELA_AGENCY_NAME + "&environment=" + Constants.ACCELA_ENVIRONMENT
                + "&username=" + Constants.ACCELA_GRANT_USERNAME + "&password=" + Constants.ACCELA_GRANT_PASSWORD
                + "&grant_type=" + Constants.ACCELA_GRANT_TYPE + "&scope=" + URLEncoder.encode(Constants.ACCELA_SCOPE, "UTF-8");
        return callServer("POST", Constants.URL_LOGIN_AGENCY, form, null).getString("access_token");
    }

    /** Calls the agency server directly, to read or set up its state; the call must succeed. */
    public static JSONObject callServer(String method, String path, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.URL + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The day itself, or the Monday after when it falls on a weekend. */
    public static LocalDate weekday(LocalDate day) {
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        return day;
    }

    /** Waits until no progress dialog shows. */
    public static void awaitNoProgress() {
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The newest message dialog that is showing, progress dialogs aside; null when none. */
    public static AlertDialog shownAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Waits for a message dialog, dismisses it and answers its message. */
    public static String awaitAlert() {
        await(() -> shownAlert() != null);
        AlertDialog dialog = shownAlert();
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }
}
