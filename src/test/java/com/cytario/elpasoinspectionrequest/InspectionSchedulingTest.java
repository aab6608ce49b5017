/*
 * Drives the inspection screens end to end under Robolectric against the agency server. The flow
 * runs from a permit search through license verification and the type and date picks to the
 * contact form. Outcomes are checked both on screen and through direct server calls made with the
 * agency token. The search helper starts the permits screen from the search screen's intent, and
 * next builds each following screen from the intent its caller started, so screens run in the same
 * order as on a device. State lives in static fields such as Common and
 * FragmentPermit.permitManager: setUp resets it through fresh, and settle waits after each test
 * until the HTTP client's threads and the main looper have stayed quiet.
 */
package com.cytario.elpasoinspectionrequest;

import static com.cytario.elpasoinspectionrequest.AppTestSupport.await;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.awaitAlert;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.awaitNoProgress;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.fresh;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.shownAlert;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.weekday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Verifying, scheduling, listing, cancelling and rescheduling inspections from a found permit. */
@RunWith(RobolectricTestRunner.class)
public class InspectionSchedulingTest {

    /**
     * Agency token for direct server calls. It is cleared before each test and fetched by call on
     * first use.
     */
    private String token;

    @Before
    public void setUp() {
        fresh();
        token = null;
    }

    /** Lets the app's answers still on their way come in before the next test resets its state. */
    @After
    public void settle() {
        // Counts quiet checks in a row. It is an array so the lambda can change it.
        int[] quiet = {0};
        await(() -> {
            boolean busy = ((ThreadPoolExecutor) AccelaApis.client.getThreadPool()).getActiveCount() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            // Any busy check starts the count over, so await returns only after eleven quiet
            // checks in a row. For example, quiet, quiet, busy, then eleven quiet checks.
            quiet[0] = busy ? 0 : quiet[0] + 1;
            return quiet[0] > 10;
        });
    }

    @Test
    public void permitFoundByNumberIsVerifiedThenGoesOnToScheduling() {
        // Searching by permit number alone means that tapping the permit leads first to the
        // license and authorization code check, before any scheduling.
        ActivityPermitInspection permits = search("", "", "BP26-0113");
        ListView list = permits.findViewById(R.id.listViewPermit);
        shadowOf(list).performItemClick(0);
        ActivityValidate validate = next(permits, ActivityValidate.class);

        // A license not on the permit is refused with one alert, and the right license with the
        // wrong code with another. Only the matching pair passes.
        enter(validate, "MEC-2002", "WC2002");
        assertEquals("This license number is not listed on the permit.", awaitAlert());
        enter(validate, "PLB-1001", "WC2002");
        assertEquals("The license number or authorization code is not valid.", awaitAlert());
        enter(validate, "PLB-1001", "WC1001");
        await(() -> shownAlert() != null);
        assertEquals("Verification successful.", shadowOf(shownAlert()).getMessage().toString());
        // Confirming the success alert closes the check screen.
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(validate.isFinishing());

        // Tapped again after verification, the same row now goes straight to the inspection type
        // screen.
        shadowOf(list).performItemClick(0);
        ActivityGroupCode types = next(permits, ActivityGroupCode.class);
        awaitNoProgress();
        assertEquals(List.of("101 Underground Plumbing", "102 Rough Plumbing", "103 Gas Line Test", "199 Plumbing Final"),
                texts(types.findViewById(R.id.listViewCategory), R.id.textViewInspection));
    }

    @Test
    public void scheduleChecksThePermitTypesAndContactThenSchedulesEachPickedType() throws Exception {
        ActivityPermitInspection permits = search("PLB-1001", "WC1001", "");
        ListView list = permits.findViewById(R.id.listViewPermit);
        // Waits until every permit has its conditions. The loadMore row is left out of this check.
        await(() -> FragmentPermit.permitManager.getPermitList().stream().allMatch(
                p -> p.getName().equals("loadMore") || p.isConditionsReceived()));
        // Each of these three permits is stopped by a different rule with its own alert.
        shadowOf(list).performItemClick(row("BP26-0108"));
        assertEquals("Inspections can be scheduled only when the permit status is Inspection, Issued or Issued TCO.", awaitAlert());
        shadowOf(list).performItemClick(row("BP26-0110"));
        assertEquals("Inspections can be scheduled only when the outstanding balance is $0.00.", awaitAlert());
        shadowOf(list).performItemClick(row("BP26-0109"));
        assertEquals("Inspections cannot be scheduled. Please contact development center.", awaitAlert());
        // None of the three refused taps started a screen.
        assertNull(shadowOf(permits).peekNextStartedActivity());

        shadowOf(list).performItemClick(row("BP26-0112"));
        ActivityGroupCode types = next(permits, ActivityGroupCode.class);
        awaitNoProgress();
        ListView typeList = types.findViewById(R.id.listViewCategory);
        assertEquals(List.of("101 Underground Plumbing", "102 Rough Plumbing", "103 Gas Line Test", "199 Plumbing Final"),
                texts(typeList, R.id.textViewInspection));
        View nextButton = types.findViewById(R.id.relativeLayoutNext);
        nextButton.performClick();
        assertEquals("Please select an inspection type.", awaitAlert());
        // Row 1 is already scheduled on this permit, so Next refuses it.
        shadowOf(typeList).performItemClick(1);
        nextButton.performClick();
        assertEquals("An inspection of the selected type is already scheduled.", awaitAlert());
        // Tapping row 1 again clears its pick. Rows 0 and 2 are then picked together and go
        // through.
        shadowOf(typeList).performItemClick(1);
        shadowOf(typeList).performItemClick(0);
        shadowOf(typeList).performItemClick(2);
        nextButton.performClick();

        ActivityAvailableInspectionDate dates = next(types, ActivityAvailableInspectionDate.class);
        awaitNoProgress();
        shadowOf((ListView) dates.findViewById(R.id.listViewCategory)).performItemClick(0);
        // The first ten characters of the picked date are the yyyy-MM-dd day the server should
        // hold for both new inspections.
        String day = Common.scheduledDate.substring(0, 10);
        ActivitySubmitPermitInspection submit = next(dates, ActivitySubmitPermitInspection.class);
        View send = submit.findViewById(R.id.relativeLayoutSearch);
        // The contact form checks the name, then whether a phone is given, then the phone's form,
        // one alert at a time. The six-character phone is refused and the full one passes.
        send.performClick();
        assertEquals("Please enter the contact name.", awaitAlert());
        ((EditText) submit.findViewById(R.id.editTextContactName)).setText("Ana Torres");
        send.performClick();
        assertEquals("Please enter the phone number.", awaitAlert());
        ((EditText) submit.findViewById(R.id.editTextPhoneNumber)).setText("555-01");
        send.performClick();
        assertEquals("Please enter a valid phone number.", awaitAlert());
        ((EditText) submit.findViewById(R.id.editTextPhoneNumber)).setText("915-555-0101");
        send.performClick();
        assertEquals("Inspection scheduled.", awaitAlert());

        List<String> scheduled = new ArrayList<>();
        for (JSONObject inspection : scheduled("BP26-0112")) {
            scheduled.add(inspection.getJSONObject("type").get("id") + " " + inspection.getString("scheduleDate").substring(0, 10));
        }
        // Type ids 1101 and 1103 match picked rows 0 and 2 and fall on the picked day. They sit
        // next to the 1102 inspection that was scheduled before the test.
        assertEquals(List.of("1102 2027-01-05", "1101 " + day, "1103 " + day), scheduled);
    }

    @Test
    public void recordTypeTheServerDoesNotKnowIsReportedAsNoRecords() {
        ActivityPermitInspection permits = search("PLB-1001", "WC1001", "");
        await(() -> FragmentPermit.permitManager.getPermitList().stream().allMatch(
                p -> p.getName().equals("loadMore") || p.isConditionsReceived()));
        shadowOf((ListView) permits.findViewById(R.id.listViewPermit)).performItemClick(row("BP26-0112"));
        // getNextStartedActivity consumes the started intent, so the later peek sees only a screen
        // started after this point.
        await(() -> shadowOf(permits).getNextStartedActivity() != null);

        // The agency login the permit list asked for comes back, and the type lookup answers 404.
        FragmentPermit.permitManager.getPermitAt(row("BP26-0112")).setTypeId("Building-Retired-NA-NA");
        ((FragmentPermit) permits.getFragmentManager().findFragmentByTag("FragmentPermit")).onTaskComplete(Constants.TASK_LOGIN);
        // The failed lookup shows up as this toast, and no type screen follows.
        await(() -> "No records found.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(permits).peekNextStartedActivity());
    }

    @Test
    public void inspectionsTabListsSoonestFirstAndRefreshReloads() throws Exception {
        ActivityPermitInspection permits = search("PLB-1001", "WC1001", "");
        ListView list = inspectionsTab(permits);
        // Inspections are listed by date, soonest first, before any change.
        assertEquals(List.of("50001", "50007"), texts(list, R.id.textViewInspectionNo));

        String later = weekday(LocalDate.now().plusDays(40)).toString();
        // Schedules a further inspection on record REC-26-00013 straight on the server, on the day
        // weekday gives for 40 days out. It should sort after both existing ones.
        String id = call("POST", "v4/inspections/schedule", "{\"recordId\":{\"id\":\"REC-26-00013\"},\"type\":{\"id\":\"1199\"},"
                + "\"scheduleDate\":\"" + later + " 00:00:00\"}").getJSONObject("result").get("id").toString();
        // Refresh reloads from the server. The new inspection is read only after every permit has
        // finished downloading.
        shadowOf(permits).clickMenuItem(R.id.menuRefresh);
        await(() -> FragmentPermit.permitManager.getPermitList().stream().noneMatch(Permit::isDownloading));
        assertEquals(List.of("50001", "50007", id), texts(list, R.id.textViewInspectionNo));
    }

    @Test
    public void cancelAfterConfirmRemovesTheInspection() throws Exception {
        ActivityPermitInspection permits = search("PLB-1001", "WC1001", "");
        ListView list = inspectionsTab(permits);
        // Builds row 0's view from the adapter and taps its cancel icon, which asks for
        // confirmation first.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewCancel).performClick();
        AlertDialog confirm = shownAlert();
        assertEquals("Do you want to cancel this inspection?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNoProgress();
        await(() -> FragmentPermit.permitManager.getPermitList().stream().noneMatch(Permit::isDownloading));

        // Only 50001 was removed, and the server no longer lists any scheduled inspection for
        // BP26-0112.
        assertEquals(List.of("50007"), texts(list, R.id.textViewInspectionNo));
        assertEquals(0, scheduled("BP26-0112").size());
    }

    @Test
    public void rescheduleMarksTheCurrentDatePrefillsTheFormAndMovesTheInspection() throws Exception {
        LocalDate current = weekday(LocalDate.now().plusDays(7));
        // Moves 50001 to a known weekday a week ahead, so the date screen has a single current
        // date to mark.
        call("PUT", "v4/inspections/50001/reschedule", "{\"scheduleDate\":\"" + current + "\"}");
        ActivityPermitInspection permits = search("PLB-1001", "WC1001", "");
        ListView list = inspectionsTab(permits);
        // Taken before the screen opens and compared again after the pick, so the check still
        // holds if the clock passes the cut-off in between.
        LocalDate firstBefore = firstOffered();
        int row = texts(list, R.id.textViewInspectionNo).indexOf("50001");
        list.getAdapter().getView(row, null, list).findViewById(R.id.imageViewReschedule).performClick();

        ActivityAvailableInspectionDate dates = next(permits, ActivityAvailableInspectionDate.class);
        awaitNoProgress();
        ListView dateList = dates.findViewById(R.id.listViewCategory);
        List<String> marked = new ArrayList<>();
        // Collects the rows whose select mark is visible. Only the inspection's current date
        // should be marked, in the screen's EEEE, MM-dd-yyyy format.
        for (int i = 0; i < dateList.getAdapter().getCount(); i++) {
            if (dateList.getAdapter().getView(i, null, dateList).findViewById(R.id.imageViewSelect).getVisibility() == View.VISIBLE) {
                marked.add(((TextView) dateList.getAdapter().getView(i, null, dateList).findViewById(R.id.textViewInspection)).getText().toString());
            }
        }
        assertEquals(List.of(DateTimeFormatter.ofPattern("EEEE, MM-dd-yyyy", Locale.US).format(current)), marked);
        // Same-day cut-off: today is offered only until 7:30.
        shadowOf(dateList).performItemClick(0);
        String first = Common.scheduledDate.substring(0, 10);
        // Either value passes, because the first offered day moves from today to the next working
        // day if 7:30 passes during the test.
        assertTrue(first.equals(firstBefore.toString()) || first.equals(firstOffered().toString()));

        ActivitySubmitPermitInspection submit = next(dates, ActivitySubmitPermitInspection.class);
        EditText phone = submit.findViewById(R.id.editTextPhoneNumber);
        // The form is filled in from the contact and comments already on inspection 50001.
        assertEquals("Juan Perez", ((EditText) submit.findViewById(R.id.editTextContactName)).getText().toString());
        assertEquals("9155550141", phone.getText().toString());
        assertEquals("Gate code 4471.", ((EditText) submit.findViewById(R.id.editTextComments)).getText().toString());
        // A phone with brackets and a space passes the check and reaches the server exactly as
        // typed.
        phone.setText("(915) 555-0101");
        submit.findViewById(R.id.relativeLayoutSearch).performClick();
        assertEquals("Inspection rescheduled.", awaitAlert());

        JSONObject moved = scheduled("BP26-0112").get(0);
        // The server holds the day picked on the date screen, at midnight.
        assertEquals(first + " 00:00:00", moved.getString("scheduleDate"));
        assertEquals("(915) 555-0101", moved.getJSONObject("contact").getString("phone1"));
    }

    @Test
    public void sameDayRequestsAreRefusedAfterTheirCutOff() {
        // Today picked on the date screen: a new inspection until 7:30, a reschedule until 8:30.
        Common.scheduledDate = LocalDate.now() + " 00:00:00";
        // Sets the static inputs the date screen would leave, so the submit screen can be built on
        // its own.
        Common.recordTypeId = new ArrayList<>(List.of("1101"));
        ActivityAvailableInspectionDate.recordId = "REC-26-00012";
        ActivityAvailableInspectionDate.inspectionId = "50001";
        LocalTime now = LocalTime.now();
        // Each kind is submitted once for today. PERMIT uses the 7:30 cut-off and any other kind
        // uses 8:30.
        for (Common.INSP_TYPE_DATE kind : Common.INSP_TYPE_DATE.values()) {
            ActivityAvailableInspectionDate.inspType = kind;
            ActivitySubmitPermitInspection submit = Robolectric.buildActivity(ActivitySubmitPermitInspection.class).setup().get();
            ((EditText) submit.findViewById(R.id.editTextContactName)).setText("Ana Torres");
            ((EditText) submit.findViewById(R.id.editTextPhoneNumber)).setText("915-555-0101");
            submit.findViewById(R.id.relativeLayoutSearch).performClick();
            // cutOff is one minute past the stated time, and the minute before it is not asserted.
            // At 7:30:40 a PERMIT request is neither before 7:30 nor at or after 7:31, so neither
            // branch runs.
            LocalTime cutOff = kind == Common.INSP_TYPE_DATE.PERMIT ? LocalTime.of(7, 31) : LocalTime.of(8, 31);
            if (now.isBefore(cutOff.minusMinutes(1))) {
                // Before the cut-off the request goes ahead, which shows as an open progress
                // dialog.
                assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            } else if (!now.isBefore(cutOff)) {
                assertEquals("The time for same-day requests has passed. Please choose another date.", awaitAlert());
            }
        }
    }

    @Test
    public void typesAndDatesLoadAfterAFreshLoginWhenTheTokenHasExpired() {
        Common.recordId = "REC-26-00012";
        Common.userDetail = new UserDetails();
        // With the stale token, the screen has to log in again before its four types can load.
        Common.userDetail.setToken("stale");
        ActivityGroupCode types = Robolectric.buildActivity(ActivityGroupCode.class).setup().get();
        awaitNoProgress();
        assertEquals(List.of("101 Underground Plumbing", "102 Rough Plumbing", "103 Gas Line Test", "199 Plumbing Final"),
                texts(types.findViewById(R.id.listViewCategory), R.id.textViewInspection));

        ActivityAvailableInspectionDate.recordId = "REC-26-00012";
        ActivityAvailableInspectionDate.inspectionTypeId = "1101";
        ActivityAvailableInspectionDate.inspType = Common.INSP_TYPE_DATE.PERMIT;
        // Set stale again, because the type screen's fresh login may have replaced it.
        Common.userDetail.setToken("stale");
        ActivityAvailableInspectionDate dates = Robolectric.buildActivity(ActivityAvailableInspectionDate.class).setup().get();
        awaitNoProgress();
        // The date screen lists 30 days after its own fresh login.
        assertEquals(30, ((ListView) dates.findViewById(R.id.listViewCategory)).getAdapter().getCount());
    }

    @Test
    public void offlineRequestsCloseTheirProgressAndSaySo() {
        String offline = "No internet connection. Please check your connection and try again.";
        ActivityPermitInspection permits = search("PLB-1001", "WC1001", "");
        ListView list = inspectionsTab(permits);
        // The type screen is built directly and reads the record id from Common.
        Common.recordId = "REC-26-00012";
        ActivityGroupCode types = Robolectric.buildActivity(ActivityGroupCode.class).setup().get();
        awaitNoProgress();
        // The connection is switched off only after the types have loaded, so the failure comes
        // from the Next request.
        goOffline(types);
        shadowOf((ListView) types.findViewById(R.id.listViewCategory)).performItemClick(0);
        types.findViewById(R.id.relativeLayoutNext).performClick();
        awaitNoProgress();
        assertEquals(offline, ShadowToast.getTextOfLatestToast());

        // A cancel confirmed while offline reports through an alert, not a toast.
        goOffline(permits);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewCancel).performClick();
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(offline, awaitAlert());
        awaitNoProgress();

        // Tomorrow, so the same-day cut-off tested above cannot be what refuses the request.
        Common.scheduledDate = LocalDate.now().plusDays(1) + " 00:00:00";
        for (Common.INSP_TYPE_DATE kind : Common.INSP_TYPE_DATE.values()) {
            ActivityAvailableInspectionDate.inspType = kind;
            ActivitySubmitPermitInspection submit = Robolectric.buildActivity(ActivitySubmitPermitInspection.class).setup().get();
            goOffline(submit);
            ((EditText) submit.findViewById(R.id.editTextContactName)).setText("Ana Torres");
            ((EditText) submit.findViewById(R.id.editTextPhoneNumber)).setText("915-555-0101");
            submit.findViewById(R.id.relativeLayoutSearch).performClick();
            // For both kinds the offline answer comes as an alert, and the progress closes
            // afterwards.
            assertEquals(offline, awaitAlert());
            awaitNoProgress();
        }
    }

    private static void goOffline(Context context) {
        // With no active network info, the app finds no connection at all.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Searches on the search screen and opens the permits screen it starts, its lists loaded. */
    private ActivityPermitInspection search(String license, String code, String permitNumber) {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        ((EditText) search.findViewById(R.id.editTextLicNumber)).setText(license);
        ((EditText) search.findViewById(R.id.editTextAuthorizationCode)).setText(code);
        ((EditText) search.findViewById(R.id.editTextPermitNumber)).setText(permitNumber);
        // The search answer starts the permits screen.
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        // One message at a time, so the permits screen is up before the inspections come back, as
        // on a device where the answers take longer than starting a screen.
        long end = System.currentTimeMillis() + 20000;
        // Stops at the first started screen or after 20 seconds, whichever comes first.
        while (shadowOf(search).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The permits screen is built from the intent the search screen started. Its lists load
        // after setup, hence the waits that follow.
        ActivityPermitInspection permits = Robolectric.buildActivity(ActivityPermitInspection.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        awaitNoProgress();
        await(() -> FragmentPermit.permitManager.getPermitList().stream().noneMatch(Permit::isDownloading));
        return permits;
    }

    private ListView inspectionsTab(ActivityPermitInspection permits) {
        // Tab 1 holds the inspections list. Its adapter may be set later, so the helper waits for
        // it.
        permits.getActionBar().selectTab(permits.getActionBar().getTabAt(1));
        ListView list = permits.findViewById(R.id.listViewInspections);
        await(() -> list.getAdapter() != null);
        return list;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Waits for the intent and consumes it, so the next lookup on the same screen sees only
        // newer ones.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static void enter(ActivityValidate validate, String license, String code) {
        ((EditText) validate.findViewById(R.id.editTextLicenseNumber)).setText(license);
        EditText codeField = validate.findViewById(R.id.editTextAuthorizationCode);
        codeField.setText(code);
        // Enter on the code field sends the check. Only the key-down event is dispatched.
        codeField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter, so the result does not depend on
            // which rows the ListView has laid out.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static int row(String customId) {
        // Position of the permit in the manager's list, or -1 if it is not there.
        return FragmentPermit.permitManager.getPermitList().stream().map(Permit::getCustomId).toList().indexOf(customId);
    }

    /** The first day the date screen should offer: today until 7:30, else the next working day. */
    private static LocalDate firstOffered() {
        LocalTime now = LocalTime.now();
        // Only whole minutes count. At 7:30:59 today is still offered, while from 7:31 the result
        // is the day after, as weekday adjusts it.
        boolean past = now.getHour() > 7 || (now.getHour() == 7 && now.getMinute() > 30);
        return weekday(past ? LocalDate.now().plusDays(1) : LocalDate.now());
    }

    private List<JSONObject> scheduled(String customId) throws Exception {
        // Returns only the permit's inspections with status Scheduled, in the server's order.
        JSONArray result = call("POST", "v4/search/inspections", "{\"recordId\":{\"customId\":\"" + customId
                + "\"},\"status\":{\"value\":\"Scheduled\"}}").getJSONArray("result");
        List<JSONObject> inspections = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            inspections.add(result.getJSONObject(i));
        }
        return inspections;
    }

    /** Calls the agency server as the app's agency login. */
    private JSONObject call(String method, String path, String body) throws Exception {
        // Fetched once per test, on the first server call.
        if (token == null) {
            token = AppTestSupport.agencyToken();
        }
        return AppTestSupport.callServer(method, path, body, token);
    }
}
