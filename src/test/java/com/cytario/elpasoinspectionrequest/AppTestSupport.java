package com.cytario.elpasoinspectionrequest;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import java.io.InterruptedIOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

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
