/*
 * Robolectric tests that drive the inspection app from Home through the Search screen, the permit
 * list and the two history screens. They act only through views: they type into fields, send Enter
 * or click. After each action they take the intent the screen started from its shadow and build
 * the next activity from it. They wait with await and awaitNoProgress for background loads before
 * reading rows, which they get by calling each list's adapter directly. The tests also read or
 * overwrite static state shared with the app, namely Common.userDetail's token and
 * FragmentPermit.permitManager's permit list.
 */
package com.cytario.elpasoinspectionrequest;

import static com.cytario.elpasoinspectionrequest.AppTestSupport.await;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.awaitAlert;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.awaitNoProgress;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.shownAlert;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.weekday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.elpasoinspectionrequest.universalmessaging.AppSecret;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home's agency message, the searches from Home and the Search screen, the permit list and its histories. */
@RunWith(RobolectricTestRunner.class)
public class PermitSearchTest {

    /**
     * Record numbers of the first page the PLB-1001 quick search lists, newest first; there are
     * ten, so the load-more row sits at position 10. Tests append "load more" or the next page's
     * numbers to a copy of this list.
     */
    private static final List<String> PAGE_ONE = Arrays.asList("BP26-0113", "BP26-0112", "BP26-0111", "BP26-0110",
            "BP26-0109", "BP26-0108", "BP26-0107", "BP26-0106", "BP26-0105", "BP26-0104");

    /**
     * AppTestSupport.fresh() runs before every test, because the tests below depend on static app
     * state such as the session token and the permit manager's list.
     */
    @Before
    public void setUp() {
        AppTestSupport.fresh();
    }

    @Test
    public void agencyMessageShowsByItsRulesAndABlockingOneStopsSearch() throws Exception {
        // Home is built here without the home() helper, so the agency message it shows on load is
        // still up for awaitAlert to read.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        assertEquals("Inspection requests made after 7:30 AM are scheduled from the next working day on.", awaitAlert());
        // Passing null keeps Home's own message, which does not stop Search from opening.
        assertEquals("search", tapSearch(home, null));
        assertNull(shownAlert());

        // Dates come from day() as yyyy/MM/dd text. The cases move the message's start and end
        // around today: a window ending yesterday or starting tomorrow lets Search open, while one
        // covering today blocks it.
        String today = day(0), yesterday = day(-1), tomorrow = day(1);
        assertEquals("Closed", tapSearch(home, new AppSecret("Notice", "Closed", today, today, 0, true)));
        assertEquals("search", tapSearch(home, new AppSecret("Notice", "Closed", day(-9), yesterday, 0, true)));
        assertEquals("search", tapSearch(home, new AppSecret("Notice", "Closed", tomorrow, null, 0, true)));
        // A missing start date with an end of today still blocks, and so does an empty message
        // text's opposite: an empty text lets Search open even inside the window.
        assertEquals("Closed", tapSearch(home, new AppSecret("Notice", "Closed", null, today, 0, true)));
        assertEquals("search", tapSearch(home, new AppSecret("Notice", "", today, today, 0, true)));
        // A date that does not parse, as start or as end, leaves the message blocking.
        assertEquals("Closed", tapSearch(home, new AppSecret("Notice", "Closed", "soon", null, 0, true)));
        assertEquals("Closed", tapSearch(home, new AppSecret("Notice", "Closed", today, "soon", 0, true)));
        // The update message is built with 2.0 and false. It only blocks once
        // setBlockingCallVersionCheck(true) is set, and lowering the check value to 1.0 lets
        // Search open again.
        AppSecret update = new AppSecret("Update", "Please update", today, tomorrow, 2.0, false);
        update.setBlockingCallVersionCheck(true);
        assertEquals("Please update", tapSearch(home, update));
        update.setVersionCheck(1.0);
        assertEquals("search", tapSearch(home, update));

        // Enter on the authorization code is stopped by a blocking message too.
        update.setVersionCheck(2.0);
        ((EditText) home.findViewById(R.id.editTextLicenseNumber)).setText("PLB-1001");
        enter(home.findViewById(R.id.editTextAuthorizationCode), "WC1001");
        // No ProgressDialog is showing, so Enter did not start the verification request before the
        // alert appeared.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals("Please update", awaitAlert());
        // And so is Enter on the license number.
        enter(home.findViewById(R.id.editTextLicenseNumber), "PLB-1001");
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals("Please update", awaitAlert());
    }

    @Test
    public void homeQuickSearchVerifiesTheCodeAndListsTheLicensePermits() {
        ActivityHome home = home();
        EditText code = home.findViewById(R.id.editTextAuthorizationCode);
        // Both fields are empty here, since nothing has been typed into the license number yet.
        enter(code, "");
        assertEquals("License number and authorization code cannot be blank.", awaitAlert());

        ((EditText) home.findViewById(R.id.editTextLicenseNumber)).setText("PLB-1001");
        enter(code, "WC2002");
        assertEquals("The license number or authorization code is not valid.", awaitAlert());
        // The test waits for the request's progress to end first, so the check that no screen
        // started is not made while the request is still running.
        awaitNoProgress();
        assertNull(shadowOf(home).getNextStartedActivity());

        // The code with a space in it is accepted and lists the same permits as WC1001, followed
        // by the load-more row.
        enter(code, "WC 1001");
        List<String> expected = new ArrayList<>(PAGE_ONE);
        expected.add("load more");
        assertEquals(expected, recordNumbers(permitList(openList(home))));

        // a renewed license has two records, the newer one last
        ActivityHome renewed = home();
        ((EditText) renewed.findViewById(R.id.editTextLicenseNumber)).setText("GEN-4004");
        enter(renewed.findViewById(R.id.editTextAuthorizationCode), "WC4004");
        assertEquals(Arrays.asList("BP26-0141"), recordNumbers(permitList(openList(renewed))));
    }

    @Test
    public void buildingOrPlanningIsSentAsTheSearchModule() {
        ActivityHome home = home();
        // Planning is picked before the search, and the result is a PZ record instead of the BP
        // records the same license and code list under Building.
        home.findViewById(R.id.buttonPlanning).performClick();
        ((EditText) home.findViewById(R.id.editTextLicenseNumber)).setText("PLB-1001");
        enter(home.findViewById(R.id.editTextAuthorizationCode), "WC1001");
        assertEquals(Arrays.asList("PZ26-0014"), recordNumbers(permitList(openList(home))));

        home.findViewById(R.id.relativeLayoutSearch).performClick();
        // The Search screen opens with Planning still chosen, which shows as the white text colour
        // on its Planning button.
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, next(home)).setup().get();
        assertEquals(search.getColor(R.color.buttonWhite),
                ((TextView) search.findViewById(R.id.buttonPlanning)).getCurrentTextColor());
        ((EditText) search.findViewById(R.id.editTextPermitNumber)).setText("BP26-0113");
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        // A building permit number searched under Planning finds nothing. After switching to
        // Building the same number is found.
        assertEquals("No records found.", awaitAlert());
        search.findViewById(R.id.buttonBuilding).performClick();
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        assertEquals(Arrays.asList("BP26-0113"), recordNumbers(permitList(openList(search))));
    }

    @Test
    public void searchScreenFindsByAddressLicenseOrPermitNumberAndRefusesMixedOrBlank() {
        ActivityHome home = home();
        home.findViewById(R.id.relativeLayoutSearch).performClick();
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, next(home)).setup().get();
        assertEquals("Search criteria cannot be blank.", search(search, "", "", "", "", ""));
        // An address mixed with a permit number is refused, and so is a license with code mixed
        // with a permit number.
        assertEquals("Please use only one kind of search criteria.", search(search, "", "Montana", "", "", "BP26-0113"));
        assertEquals("Please use only one kind of search criteria.", search(search, "", "", "PLB-1001", "WC1001", "BP26-0113"));
        // A code that is a single space counts as blank.
        assertEquals("License number and authorization code cannot be blank.", search(search, "", "", "PLB-1001", " ", ""));

        search(search, "", "Montana", "", "", "");
        ListView list = permitList(openList(search));
        List<String> found = recordNumbers(list);
        // The row is found by its record number because the order of the address results is not
        // asserted. The list is only sorted after indexOf has used it.
        assertEquals("HOLD", text(row(list, found.indexOf("BP26-0121")), R.id.textViewCondition));
        Collections.sort(found);
        assertEquals(Arrays.asList("BP26-0103", "BP26-0113", "BP26-0121"), found);
        // Adding the street number narrows the Montana results from three records to one.
        search(search, "1200", "Montana", "", "", "");
        assertEquals(Arrays.asList("BP26-0113"), recordNumbers(permitList(openList(search))));
        search(search, "", "", "", "", "BP26-0121");
        assertEquals(Arrays.asList("BP26-0121"), recordNumbers(permitList(openList(search))));
        search(search, "", "", "MEC-2002", "WC2002", "");
        // A license search lists both of that license's records, in this order.
        assertEquals(Arrays.asList("BP26-0121", "BP26-0122"), recordNumbers(permitList(openList(search))));
    }

    @Test
    public void permitRowsShowTheirDetailsAndLoadMorePagesOn() {
        ListView list = permitList(quickSearch());
        // rowText joins the row's fields in this order: date, name, status, record number, type,
        // balance, address.
        assertEquals("2026-12-01|Water heater replacement|Issued|BP26-0113|Plumbing Permit|$0.00|"
                + "1200 Montana AVE, El Paso, TX 79902", rowText(row(list, 0)));
        assertEquals("$150.00", text(row(list, 3), R.id.textViewPermitBalance));
        // Row 4 shows its HOLD condition while row 7 has no condition view. Likewise the schedule
        // button shows on row 0 but is gone on row 5.
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.textViewCondition).getVisibility());
        assertEquals("HOLD", text(row(list, 4), R.id.textViewCondition));
        assertEquals(View.GONE, row(list, 7).findViewById(R.id.textViewCondition).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.buttonScheduleInspection).getVisibility());
        assertEquals(View.GONE, row(list, 5).findViewById(R.id.buttonScheduleInspection).getVisibility());

        // Clicking the load-more row at position 10 fetches the next page. The list then holds 13
        // entries, 10 old and 3 new, with no load-more row at the end.
        row(list, 10).findViewById(R.id.imageViewLoadMore).performClick();
        await(() -> list.getAdapter().getCount() == 13);
        List<String> expected = new ArrayList<>(PAGE_ONE);
        expected.addAll(Arrays.asList("BP26-0103", "BP26-0102", "BP25-0451"));
        assertEquals(expected, recordNumbers(list));
    }

    @Test
    public void turnedPermitListKeepsOneLoadMoreRow() {
        ActivityHome home = home();
        ((EditText) home.findViewById(R.id.editTextLicenseNumber)).setText("PLB-1001");
        enter(home.findViewById(R.id.editTextAuthorizationCode), "WC1001");
        // The activity is built directly rather than through openList so that its controller is
        // kept for recreate().
        ActivityController<ActivityPermitInspection> screen = Robolectric.buildActivity(ActivityPermitInspection.class, next(home)).setup();
        awaitNoProgress();
        // Recreating the screen, as on a configuration change, must still leave exactly one
        // load-more row after the ten permits.
        screen.recreate();
        awaitNoProgress();
        List<String> expected = new ArrayList<>(PAGE_ONE);
        expected.add("load more");
        assertEquals(expected, recordNumbers(permitList(screen.get())));
    }

    @Test
    public void inspectionAndPaymentHistoryOfAPermit() {
        ActivityPermitInspection screen = quickSearch();
        ListView list = permitList(screen);
        // Row 5 is BP26-0108 in PAGE_ONE's order, and its inspections are listed newest first.
        ListView history = history(screen, row(list, 5), R.id.buttonInspectionHistory, ActivityInspectionHistory.class);
        assertEquals("BP26-0108", text(history.getRootView(), R.id.textViewPermitRecordNo));
        assertEquals(Arrays.asList("199 Plumbing Final|Approved|Luis Ortega|01 Oct 2026",
                "102 Rough Plumbing|Approved|Karen Whitfield|22 Sep 2026",
                "102 Rough Plumbing|Disapproved|Karen Whitfield|15 Sep 2026",
                "101 Underground Plumbing|Approved|Karen Whitfield|08 Sep 2026"), inspectionRows(history));
        // Position 2 is the disapproved Rough Plumbing inspection. Its comment text is trimmed
        // before comparing.
        assertEquals("Vent stack not secured; reinspection required.",
                text(history.getAdapter().getView(2, null, history), R.id.textViewComments).trim());
        history = history(screen, row(list, 1), R.id.buttonInspectionHistory, ActivityInspectionHistory.class);
        assertEquals(Arrays.asList("101 Underground Plumbing|Approved|Luis Ortega|02 Dec 2026"), inspectionRows(history));

        // Row 1 is BP26-0112. It has a zero balance and two payments, the newer one first.
        ListView payments = history(screen, row(list, 1), R.id.buttonPaymentHistory, ActivityPaymentHistory.class);
        assertEquals("$0.00", text(payments.getRootView(), R.id.textViewPermitBalance));
        assertEquals(Arrays.asList("$34.00|Paid|Credit Card|R-260112B|14:40:00|24 Nov 2026",
                "$45.00|Paid|Check|R-260112A|09:02:00|20 Nov 2026"), paymentRows(payments));
        // Row 2 has no payments, so the screen is built directly and the test waits for its alert
        // rather than for a filled list as history() does.
        row(list, 2).findViewById(R.id.buttonPaymentHistory).performClick();
        Robolectric.buildActivity(ActivityPaymentHistory.class, next(screen)).setup();
        assertEquals("No payments history found for the permit.", awaitAlert());
    }

    @Test
    public void expiredTokenLeadsToAFreshLoginAndTheHistoryLoads() {
        ActivityPermitInspection screen = quickSearch();
        ListView list = permitList(screen);
        // The session token is replaced with a value the server does not accept. The history still
        // loads, and the token afterwards differs from it, so the screen logged in again and
        // retried.
        Common.userDetail.setToken("stale");
        ListView payments = history(screen, row(list, 0), R.id.buttonPaymentHistory, ActivityPaymentHistory.class);
        assertEquals(Arrays.asList("$79.00|Paid|Credit Card|R-260113|10:15:00|01 Dec 2026"), paymentRows(payments));
        assertNotEquals("stale", Common.userDetail.getToken());
        // Progress must be gone before the token is spoiled a second time for the inspection
        // history.
        awaitNoProgress();

        Common.userDetail.setToken("stale");
        ListView history = history(screen, row(list, 1), R.id.buttonInspectionHistory, ActivityInspectionHistory.class);
        assertEquals(Arrays.asList("101 Underground Plumbing|Approved|Luis Ortega|02 Dec 2026"), inspectionRows(history));
        assertNotEquals("stale", Common.userDetail.getToken());
        awaitNoProgress();
    }

    @Test
    public void historyListsAnInspectionThatHasNoInspector() throws Exception {
        ActivityPermitInspection screen = quickSearch();
        // An inspection is scheduled and then cancelled straight through the server API for record
        // REC-26-00012. That is the record the list shows as row 1, BP26-0112.
        String token = AppTestSupport.agencyToken();
        LocalDate day = weekday(LocalDate.now().plusDays(7));
        Object id = AppTestSupport.callServer("POST", "v4/inspections/schedule", "{\"recordId\":{\"id\":\"REC-26-00012\"},"
                + "\"type\":{\"id\":\"1103\"},\"scheduleDate\":\"" + day + " 00:00:00\"}", token).getJSONObject("result").get("id");
        AppTestSupport.callServer("DELETE", "v4/inspections/" + id + "/cancel", null, token);
        ListView history = history(screen, row(permitList(screen), 1), R.id.buttonInspectionHistory, ActivityInspectionHistory.class);
        // The date is formatted as day, short month and year in US English, to match the three
        // date fields that inspectionRows joins with spaces. The cancelled inspection has no
        // inspector and shows N/A.
        assertEquals(Arrays.asList("103 Gas Line Test|Cancelled|N/A|" + day.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)),
                "101 Underground Plumbing|Approved|Luis Ortega|02 Dec 2026"), inspectionRows(history));
    }

    // ---- helpers

    /** Home after its load, the agency message it shows dismissed. */
    private static ActivityHome home() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        awaitNoProgress();
        // Home shows its agency message on load, so it is dismissed to leave later awaitAlert
        // calls free to read new alerts.
        if (shownAlert() != null) {
            shownAlert().dismiss();
        }
        return home;
    }

    /**
     * Runs the standard PLB-1001 / WC1001 quick search from a fresh Home and returns the permit
     * list screen it opens.
     */
    private static ActivityPermitInspection quickSearch() {
        ActivityHome home = home();
        ((EditText) home.findViewById(R.id.editTextLicenseNumber)).setText("PLB-1001");
        enter(home.findViewById(R.id.editTextAuthorizationCode), "WC1001");
        return openList(home);
    }

    /** Gives Home this message (or keeps its own with null) and taps Search: "search" when it opens, else the alert shown. */
    private static String tapSearch(ActivityHome home, AppSecret secret) throws Exception {
        if (secret != null) {
            // Reflection writes Home's private appSecret field, so the click sees the given
            // message in place of the one Home loaded.
            Field field = ActivityHome.class.getDeclaredField("appSecret");
            field.setAccessible(true);
            field.set(home, secret);
        }
        home.findViewById(R.id.relativeLayoutSearch).performClick();
        // getNextStartedActivity takes the intent off the shadow. If there is none, the click
        // showed an alert instead and its text is returned.
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null) {
            assertEquals(ActivitySearch.class.getName(), next.getComponent().getClassName());
            return "search";
        }
        return awaitAlert();
    }

    private static String day(int plus) {
        // For example, day(-1) gives yesterday as yyyy/MM/dd, the text form the AppSecret dates
        // are given in.
        return LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    private static void enter(View field, String text) {
        ((EditText) field).setText(text);
        // Only a key-down Enter is sent, and the screens react to that alone in these tests.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Fills the Search screen and taps Search; answers the refusal shown, or null when the search runs. */
    private static String search(ActivitySearch search, String number, String street, String license, String code, String permit) {
        ((EditText) search.findViewById(R.id.editTextStreetNo)).setText(number);
        ((EditText) search.findViewById(R.id.editTextStreetName)).setText(street);
        ((EditText) search.findViewById(R.id.editTextLicNumber)).setText(license);
        ((EditText) search.findViewById(R.id.editTextAuthorizationCode)).setText(code);
        ((EditText) search.findViewById(R.id.editTextPermitNumber)).setText(permit);
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        // The alert is checked right after the click. No alert at that moment counts as the search
        // running, and callers then use openList.
        return shownAlert() == null ? null : awaitAlert();
    }

    private static Intent next(Activity activity) {
        // peek waits without consuming the intent, then get takes it, so each started screen is
        // read once.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The permits and inspections screen the search opened, once its permits' conditions are in. */
    private static ActivityPermitInspection openList(Activity from) {
        Intent intent = next(from);
        assertEquals(ActivityPermitInspection.class.getName(), intent.getComponent().getClassName());
        ActivityPermitInspection screen = Robolectric.buildActivity(ActivityPermitInspection.class, intent).setup().get();
        // Every permit except the loadMore placeholder must have its conditions received before
        // rows are read, since rows show the HOLD condition from them.
        await(() -> FragmentPermit.permitManager.getPermitList().stream()
                .allMatch(p -> p.getName().equalsIgnoreCase("loadMore") || p.isConditionsReceived()));
        awaitNoProgress();
        return screen;
    }

    private static ListView permitList(ActivityPermitInspection screen) {
        return screen.findViewById(R.id.listViewPermit);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so it shows current data and its
        // buttons can be clicked.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> recordNumbers(ListView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // A row holding imageViewLoadMore is the load-more row. Every other row gives its
            // record number.
            numbers.add(row.findViewById(R.id.imageViewLoadMore) != null ? "load more" : text(row, R.id.textViewPermitRecordNo));
        }
        return numbers;
    }

    private static String rowText(View row) {
        return String.join("|", text(row, R.id.textViewPermitInspectionDate), text(row, R.id.textViewPermitName),
                text(row, R.id.textViewPermitInspection), text(row, R.id.textViewPermitRecordNo),
                text(row, R.id.textViewPermitType), text(row, R.id.textViewPermitBalance), text(row, R.id.textViewPermitAddress));
    }

    /** Taps a row's history button and answers the history screen's list once it is filled. */
    private static ListView history(Activity screen, View row, int button, Class<? extends Activity> kind) {
        // The wait below ends as soon as the screen sets an adapter, whatever its count.
        row.findViewById(button).performClick();
        Intent intent = next(screen);
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(kind, intent).setup().get().findViewById(R.id.listViewInspectionHistory);
        await(() -> list.getAdapter() != null);
        return list;
    }

    private static List<String> inspectionRows(ListView list) {
        // Each entry reads type|status|inspector|day month year, for example "101 Underground
        // Plumbing|Approved|Luis Ortega|02 Dec 2026".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add(String.join("|", text(row, R.id.textViewInspectionType), text(row, R.id.textViewStatus),
                    text(row, R.id.textViewInspectorName), text(row, R.id.textViewDateNo) + " "
                            + text(row, R.id.textViewDateMonth) + " " + text(row, R.id.textViewDateYear)));
        }
        return rows;
    }

    private static List<String> paymentRows(ListView list) {
        // Each entry reads amount|status|method|receipt|time|day month year, for example
        // "$79.00|Paid|Credit Card|R-260113|10:15:00|01 Dec 2026".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add(String.join("|", text(row, R.id.textViewAmount), text(row, R.id.textViewStatus),
                    text(row, R.id.textViewMethod), text(row, R.id.textViewReciept), text(row, R.id.textViewTime),
                    text(row, R.id.textViewDateNo) + " " + text(row, R.id.textViewDateMonth) + " "
                            + text(row, R.id.textViewDateYear)));
        }
        return rows;
    }
}
