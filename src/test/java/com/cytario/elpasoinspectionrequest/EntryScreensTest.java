/*
 * Opens single screens directly with Robolectric and checks what they show and what they leave
 * behind. Each screen is built from a hand-made intent or from state put into Common beforehand.
 * The checks cover a job value kept in Common.permit, a single-pick option result, a PDF title
 * with its page count, the language stored in Common.lang, and an update dialog that cannot be
 * cancelled and opens the store. The tests share the static Common fields, so each one sets the
 * fields its screen reads before building it.
 */
package com.cytario.elpasoinspectionrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens that nothing in the app opens, started by their intent, and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    @Test
    public void additionalInformationKeepsNonEmptyJobValue() {
        // The screen fills its job value field from Common.permit, so a new permit holding a value
        // is put there before the screen is built.
        Common.permit = new Permit();
        Common.permit.setJobValue$("1500");
        ActivityPermitAdditionalInformation activity =
                Robolectric.buildActivity(ActivityPermitAdditionalInformation.class).setup().get();
        EditText jobValue = activity.findViewById(R.id.editTextjobValue);
        assertEquals("1500", jobValue.getText().toString());

        // An emptied field blocks Done with a toast and leaves the screen open. Only a non-empty
        // value is written back to Common.permit, and only then does the screen finish.
        jobValue.setText("");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals("Please provide the required information", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        jobValue.setText("2500");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals("2500", Common.permit.getJobValue$());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionSelectionReturnsOnePickAtMost() {
        // Gas is preselected through the extra, but later taps replace the pick. After rows 1 and
        // 2 are tapped, only Sewer comes back.
        Intent intent = new Intent().putExtra("arraylistoptiontypes", new ArrayList<>(Arrays.asList("Gas", "Water", "Sewer")))
                .putExtra("selecteditem", "Gas");
        ActivityPermitASIOptionSelectionList activity =
                Robolectric.buildActivity(ActivityPermitASIOptionSelectionList.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listViewTypes);
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Sewer", shadowOf(activity).getResultIntent().getStringExtra("selecteditem"));

        // Tapping the picked row again clears the pick. Done then returns an empty string as the
        // selected item, not a missing extra.
        shadowOf(list).performItemClick(2);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("selecteditem"));
    }

    @Test
    public void pdfScreenTitlesPageAndCount() throws Exception {
        File pdf = File.createTempFile("plan", ".pdf");
        // A minimal PDF written as text. Its page tree says Count 3 and three page objects follow,
        // so the screen should report three pages.
        Files.writeString(pdf.toPath(), "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Count 3 >> endobj\n"
                + "3 0 obj << /Type /Page >> endobj\n4 0 obj << /Type /Page >> endobj\n5 0 obj << /Type/Page >> endobj\n%%EOF\n");
        Intent intent = new Intent().putExtra("filepath", pdf.getAbsolutePath()).putExtra("titlePDF", "Plan")
                .putExtra("PageNumber", 1);
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        // The expected title joins the titlePDF extra, the PageNumber extra and the page count
        // read from the file.
        assertEquals("Plan 1 / 3", activity.getTitle().toString());
    }

    @Test
    public void languageChoiceIsSentAndKept() {
        // Cleared first, so the assertion below shows that the button set the value.
        Common.lang = "";
        ActivityLanguage activity = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        activity.findViewById(R.id.buttonSpanish).performClick();
        assertEquals("es_ES", Common.lang);
        assertTrue(activity.isFinishing());
        // Re-initialising the language URL keeps the chosen language instead of resetting it.
        Common.initializeLanguageURL();
        assertEquals("es_ES", Common.lang);

        activity = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        activity.findViewById(R.id.buttonEnglish).performClick();
        assertEquals("en_US", Common.lang);
    }

    @Test
    public void updateDialogOpensStoreAndStays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateDialog(activity);
        // Runs whatever is queued on the main looper, so the dialog is up before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        // The store link carries this app's package name, and the dialog is still showing after
        // the tap.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(dialog.isShowing());
    }
}
