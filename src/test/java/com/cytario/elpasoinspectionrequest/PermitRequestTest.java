/*
 * Walks the permit request flow one screen at a time under Robolectric. The flow covers login, the
 * contractor license check, permit type, work-location search, detail and custom form entry,
 * custom table rows, the submit that creates the record, the fee schedule and the payment page.
 * Each test builds the screen it needs and feeds it state through Common.permit and
 * Common.userDetail, or through the intent a previous screen started. It then checks alerts,
 * toasts, started screens and what the app wrote back. Intents and results pass through parceled,
 * so screens get copies as on a device, and server reads what the submit stored using the token
 * the app holds.
 */
package com.cytario.elpasoinspectionrequest;

import static com.cytario.elpasoinspectionrequest.AppTestSupport.await;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.awaitAlert;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.awaitNoProgress;
import static com.cytario.elpasoinspectionrequest.AppTestSupport.shownAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Request a permit: login, license check, type, work location, details, forms, tables, submit, fees, payment. */
@RunWith(RobolectricTestRunner.class)
public class PermitRequestTest {

    /**
     * Toast text that the detail, form and table screens show when Done is pressed with a required
     * value missing.
     */
    private static final String REQUIRED = "Please provide the required information";

    @Before
    public void setUp() {
        // These validation fields are static on the license screen and keep their values between
        // tests, so they are reset along with the shared state.
        AppTestSupport.fresh();
        ActivityPermitLisenceValidate.licenseNumber = "";
        ActivityPermitLisenceValidate.isValidate = false;
        ActivityPermitLisenceValidate.validationOn = false;
    }

    @Test
    public void loginNeedsBothFieldsThenLogsInAndOpensLicenseCheck() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        EditText user = login.findViewById(R.id.editTextUserName);
        EditText password = login.findViewById(R.id.editTextPassword);
        View button = login.findViewById(R.id.relativeLayoutLogin);

        // Each missing field gets its own alert, and nothing starts until both fields are filled.
        button.performClick();
        assertEquals("Please provide both username and password.", awaitAlert());
        user.setText("contractor");
        button.performClick();
        assertEquals("Please provide password.", awaitAlert());
        user.setText("");
        password.setText("secret");
        button.performClick();
        assertEquals("Please provide username.", awaitAlert());
        assertNull(shadowOf(login).peekNextStartedActivity());

        user.setText("contractor");
        button.performClick();
        // A good login opens the license check marked as coming from login and leaves a token in
        // Common.userDetail.
        Intent next = awaitStarted(login, ActivityPermitLisenceValidate.class);
        assertTrue(next.getBooleanExtra("isfromlogin", false));
        assertNotNull(Common.userDetail.getToken());
    }

    @Test
    public void licenseCheckGivesContractorTypeOrSaysNoRecord() {
        Intent fromLogin = new Intent().putExtra("isfromlogin", true);
        ActivityPermitLisenceValidate check =
                Robolectric.buildActivity(ActivityPermitLisenceValidate.class, fromLogin).setup().get();
        EditText license = check.findViewById(R.id.editTextLicenseNumber);

        license.setText("XYZ-0000");
        pressEnter(license);
        await(() -> shownAlert() != null);
        AlertDialog alert = shownAlert();
        // This alert shows its text in a TextView set as its view, not as a dialog message, so the
        // text is read from that view.
        assertEquals("No record found for this license number.", ((TextView) shadowOf(alert).getView()).getText().toString());
        alert.dismiss();
        assertNull(shadowOf(check).peekNextStartedActivity());

        // The trailing space is trimmed from the field. The found license then sets the contractor
        // type, opens the permit types and closes this screen.
        license.setText("PLB-1001 ");
        pressEnter(license);
        assertEquals("PLB-1001", license.getText().toString());
        awaitStarted(check, ActivityPermitPreDefinedTypes.class);
        assertEquals("Contractor Plumbing", Common.permit.getContractorType());
        assertTrue(check.isFinishing());

        // Opened without extras, a found license still closes the wait and stays on the screen.
        check = Robolectric.buildActivity(ActivityPermitLisenceValidate.class).setup().get();
        license = check.findViewById(R.id.editTextLicenseNumber);
        license.setText("MEC-2002");
        pressEnter(license);
        // Waits for the lookup's progress to close. Without the isfromlogin extra, the screen
        // stays open after a license is found.
        awaitNoProgress();
        assertEquals("Contractor Mechanical", Common.permit.getContractorType());
        assertFalse(check.isFinishing());
    }

    @Test
    public void permitTypesFollowContractorTypeAndNextNeedsPick() {
        // The contractor type decides which permit types are listed: two for plumbing.
        Common.permit.setContractorType("Contractor Plumbing");
        ActivityPermitPreDefinedTypes types = Robolectric.buildActivity(ActivityPermitPreDefinedTypes.class).setup().get();
        ListView list = types.findViewById(R.id.listViewCategory);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Irrigation Permit", ((Category) list.getAdapter().getItem(0)).getDisplayName());
        assertEquals("Plumbing Permit", ((Category) list.getAdapter().getItem(1)).getDisplayName());

        View next = types.findViewById(R.id.relativeLayoutNext);
        // Next with nothing picked starts nothing.
        next.performClick();
        assertNull(shadowOf(types).peekNextStartedActivity());

        // Lays out the row views so the click has a row to land on.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        next.performClick();
        awaitStarted(types, ActivitySearchWorkLocation.class);
        // The picked type fills both the type id and the fee schedule code on Common.permit.
        assertEquals("Building-Plumbing-NA-NA", Common.permit.getTypeId());
        assertEquals("BLDGPLUMB", Common.permit.getSchedule());
    }

    @Test
    public void workLocationNeedsNumberAndNameAndShowsParcelOwner() {
        // The address search calls the server, so it needs a token.
        loggedIn();
        ActivitySearchWorkLocation search = Robolectric.buildActivity(ActivitySearchWorkLocation.class).setup().get();
        View searchButton = search.findViewById(R.id.relativeLayoutSearch);
        searchButton.performClick();
        assertEquals("Please enter Street Number and Street Name.", awaitAlert());
        ((EditText) search.findViewById(R.id.editTextStreetNumber)).setText("5300");
        // A number without a name is still refused.
        searchButton.performClick();
        assertEquals("Please enter Street Number and Street Name.", awaitAlert());

        ((EditText) search.findViewById(R.id.editTextStreetName)).setText("Mesa");
        TextView direction = search.findViewById(R.id.textViewStreetDirection);
        TextView streetType = search.findViewById(R.id.textViewStreetType);
        // Index 1 of the direction picker is N and index 65 of the street type picker is ST, as
        // the assertions below confirm.
        pick(direction, 1);
        pick(streetType, 65);
        assertEquals("N", direction.getText().toString());
        assertEquals("ST", streetType.getText().toString());

        // The location screen shows the parcel and owner found for the address. It also shows the
        // address built from number, direction, name and type, and the zip code.
        ActivityWorkLocation location = searchAddress(search);
        assertEquals("El Paso", ((EditText) search.findViewById(R.id.editTextCity)).getText().toString());
        assertEquals("M33699900101200", text(location, R.id.textViewParcelNumber));
        assertEquals("Maria Hernandez", text(location, R.id.textViewOwnerName));
        assertEquals("5300 N Mesa ST", text(location, R.id.textViewAddress));
        assertEquals("79912", text(location, R.id.textViewZip));
    }

    @Test
    public void detailInformationNeedsJobValueAndKeepsAll() {
        ActivityWorkLocation location = Robolectric.buildActivity(ActivityWorkLocation.class).setup().get();
        // Detail information opens through an intent from the location screen, and the screen is
        // built here from that intent.
        location.findViewById(R.id.relativeLayoutDetailInformation).performClick();
        Intent open = awaitStarted(location, ActivityPermitDetailInformation.class);
        ActivityPermitDetailInformation detail = Robolectric.buildActivity(ActivityPermitDetailInformation.class, open).setup().get();
        ((EditText) detail.findViewById(R.id.editTextNameOfTheProject)).setText("Kitchen remodel");
        ((EditText) detail.findViewById(R.id.editTextDetailedDescription)).setText("New sink and water heater");
        // A name and description without a job value are refused with the toast, and the screen
        // stays open.
        shadowOf(detail).clickMenuItem(R.id.action_done);
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        ((EditText) detail.findViewById(R.id.editTextjobValue)).setText("12000");
        shadowOf(detail).clickMenuItem(R.id.action_done);
        assertTrue(detail.isFinishing());
        assertEquals("12000", Common.permit.getJobValue$());
        assertEquals("Kitchen remodel", Common.permit.getNameOfProject());
        assertEquals("New sink and water heater", Common.permit.getDetailInformation());

        // Built without an intent, the screen fills its fields again from Common.permit.
        detail = Robolectric.buildActivity(ActivityPermitDetailInformation.class).setup().get();
        assertEquals("Kitchen remodel", text(detail, R.id.editTextNameOfTheProject));
        assertEquals("New sink and water heater", text(detail, R.id.editTextDetailedDescription));
    }

    @Test
    public void customFormChecksRequiredFieldsAndKeepsAnswers() throws Exception {
        loggedIn();
        // The form's fields come from the server for this type id.
        Common.permit.setTypeId("Building-Plumbing-NA-NA");
        ActivityWorkLocation location = Robolectric.buildActivity(ActivityWorkLocation.class).setup().get();
        location.findViewById(R.id.relativeLayoutASI).performClick();
        Intent open = awaitStarted(location, ActivityPermitCustomForm.class);
        ActivityPermitCustomForm form = Robolectric.buildActivity(ActivityPermitCustomForm.class, open).setup().get();
        ListView list = form.findViewById(R.id.listViewASI);
        // The adapter is set only once the fields arrive.
        await(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Work Description", "Contractor Job Number", "Number of Stories", "Occupied Building",
                "Property Use"), fieldTexts(list));

        shadowOf(list).populateItems();
        type(form, list, 0, "Replace water heater");
        type(form, list, 1, "J-77");
        type(form, list, 2, "2");
        // Tapping row 3 turns Occupied Building on, and it is saved as Y.
        shadowOf(list).performItemClick(3);
        // Property Use is still empty, so Done is refused.
        shadowOf(form).clickMenuItem(R.id.action_done);
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        choose(form, list, 4, "Commercial");
        shadowOf(form).clickMenuItem(R.id.action_done);
        assertTrue(form.isFinishing());
        // The answers are kept as one JSON string on Common.permit, keyed by field label, with the
        // form id under id.
        JSONObject answers = new JSONObject(Common.permit.getCustomFormSettings().getUserSelectedJSONString());
        assertEquals("BLDG-GENERAL", answers.getString("id"));
        assertEquals("Replace water heater", answers.getString("Work Description"));
        assertEquals("J-77", answers.getString("Contractor Job Number"));
        assertEquals("2", answers.getString("Number of Stories"));
        assertEquals("Y", answers.getString("Occupied Building"));
        assertEquals("Commercial", answers.getString("Property Use"));
    }

    @Test
    public void customTablesAddEditSelectAndDeleteRows() {
        loggedIn();
        Common.permit.setTypeId("Building-Plumbing-NA-NA");
        ActivityPermitCustomTableList tables = Robolectric.buildActivity(ActivityPermitCustomTableList.class).setup().get();
        awaitNoProgress();
        // With no rows yet, the list shows this hint.
        assertEquals("Press \"Add\" to insert Custom Tables.", text(tables, R.id.textViewError));
        ListView rows = tables.findViewById(R.id.listView);

        // Each addFixture fills a row in the editor and hands it back, as the list screen would
        // receive it.
        addFixture(tables, "Shower", "2", "Bath 1", "Tile pan");
        addFixture(tables, "Lavatory", "1", "Hall", "Pedestal");
        // A row's title shows only Fixture Type and Notes, each on its own line.
        assertEquals(Arrays.asList("Fixture Type : Shower\nNotes : Tile pan\n", "Fixture Type : Lavatory\nNotes : Pedestal\n"),
                rowTexts(rows));

        // Tapping a row outside edit mode opens it in the editor, already filled in.
        shadowOf(rows).performItemClick(0);
        ActivityPermitCustomTable editor = openEditor(tables);
        ListView fields = editor.findViewById(R.id.listViewASI);
        assertEquals(Arrays.asList("Fixture Type", "Quantity", "Location", "Notes", "Backflow Preventer"), fieldTexts(fields));
        assertEquals("Bath 1", text(fields.getChildAt(2), R.id.editTextFieldValue));
        // The Backflow Preventer checkbox is still checked from when the row was added.
        assertTrue(((CheckBox) fields.getChildAt(4).findViewById(R.id.checkBox)).isChecked());
        // Focus moves into the Quantity field and out again with no typing. Once Notes is filled
        // back, Done still succeeds.
        shadowOf(fields).performItemClick(1);
        EditText quantity = fields.getChildAt(1).findViewById(R.id.editTextFieldValue);
        quantity.requestFocus();
        shadowOf(editor).setCurrentFocus(fields);
        quantity.clearFocus();
        // Emptied Notes makes Done refuse with the toast.
        type(editor, fields, 3, "");
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
        type(editor, fields, 3, "Glass door");
        closeEditor(tables, editor);
        assertEquals("Fixture Type : Shower\nNotes : Glass door\n", rowTexts(rows).get(0));

        // In edit mode, a tapped row is selected and Delete removes it.
        shadowOf(tables).clickMenuItem(R.id.action_Edit);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        shadowOf(tables).clickMenuItem(R.id.action_Delete);
        assertEquals(Arrays.asList("Fixture Type : Lavatory\nNotes : Pedestal\n"), rowTexts(rows));
        // After Home, Common.permit holds the one remaining row.
        shadowOf(tables).clickMenuItem(android.R.id.home);
        assertEquals(1, Common.permit.getArraylistOfCustomTable().size());
    }

    @Test
    public void submitCreatesRecordAndSendsFormsAndTablesThenOpensFees() throws Exception {
        loggedIn();
        Common.permit.setTypeId("Building-Plumbing-NA-NA");
        Common.permit.setSchedule("BLDGPLUMB");
        // This address has a parcel, which the submit needs.
        ActivityWorkLocation location = searchAddress("5300", "Mesa");

        location.findViewById(R.id.relativeLayoutASI).performClick();
        Intent open = awaitStarted(location, ActivityPermitCustomForm.class);
        ActivityPermitCustomForm form = Robolectric.buildActivity(ActivityPermitCustomForm.class, open).setup().get();
        ListView list = form.findViewById(R.id.listViewASI);
        await(() -> list.getAdapter() != null);
        type(form, list, 1, "J-88");
        choose(form, list, 4, "Residential");
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(3);
        shadowOf(form).clickMenuItem(R.id.action_done);
        // The location screen gets a cancelled result with no data, so the answers reach the
        // submit through shared state, not through the result.
        shadowOf(location).receiveResult(open, Activity.RESULT_CANCELED, null);

        location.findViewById(R.id.relativeLayoutASIT).performClick();
        open = awaitStarted(location, ActivityPermitCustomTableList.class);
        ActivityPermitCustomTableList tables = Robolectric.buildActivity(ActivityPermitCustomTableList.class, open).setup().get();
        awaitNoProgress();
        addFixture(tables, "Shower", "2", "Bath 1", "Tile");
        shadowOf(tables).clickMenuItem(android.R.id.home);
        shadowOf(location).receiveResult(open, Activity.RESULT_CANCELED, null);

        // Next creates the record on the server and opens the fees screen. The new record's id is
        // then on Common.permit.
        location.findViewById(R.id.buttonNext).performClick();
        awaitStarted(location, ActivityPermitPayFees.class);
        String id = Common.permit.getId();

        // Reads back what the submit stored, finding the record by the same address.
        JSONObject record = server("POST", "v4/search/records", "{\"address\":{\"houseNumberStart\":\"5300\",\"streetName\":\"Mesa\"}}")
                .getJSONArray("result").getJSONObject(0);
        assertEquals(id, record.getString("id"));
        assertEquals("Open", record.getJSONObject("status").getString("value"));
        assertEquals("P-5300MESA", record.getJSONArray("parcels").getJSONObject(0).getString("id"));
        JSONObject address = record.getJSONArray("addresses").getJSONObject(0);
        assertEquals("Mesa", address.getString("streetName"));
        assertEquals("79912", address.getString("postalCode"));
        JSONObject forms = server("GET", "v4/records/" + id + "/customForms", null).getJSONArray("result").getJSONObject(0);
        assertEquals("BLDG-GENERAL", forms.getString("id"));
        assertEquals("J-88", forms.getString("Contractor Job Number"));
        assertEquals("Residential", forms.getString("Property Use"));
        assertEquals("Y", forms.getString("Occupied Building"));
        JSONObject table = server("GET", "v4/records/" + id + "/customTables", null).getJSONArray("result").getJSONObject(0);
        assertEquals("BLDG-FIXTURES", table.getString("id"));
        JSONObject fixture = table.getJSONArray("rows").getJSONObject(0).getJSONObject("fields");
        assertEquals("Shower", fixture.getString("Fixture Type"));
        assertEquals("Bath 1", fixture.getString("Location"));
        assertEquals("Y", fixture.getString("Backflow Preventer"));
    }

    @Test
    public void submitForAnAddressWithoutParcelSaysItCannotRequest() {
        loggedIn();
        Common.permit.setTypeId("Building-Plumbing-NA-NA");
        // This address has no parcel, and Next is refused with the alert.
        ActivityWorkLocation location = searchAddress("1", "Nowhere");
        location.findViewById(R.id.buttonNext).performClick();
        assertEquals("Unable to request a permit. Please try again later.", awaitAlert());
        // The progress opened by Next closes after the failure.
        awaitNoProgress();
    }

    @Test
    public void feesShowScheduleTitlesTotalAndRecalculateOnEnter() throws Exception {
        loggedIn();
        // A new record on the server gives the fees screen an id to load fees for.
        Common.permit.setId(server("POST", "v4/records", "{\"type\":{\"id\":\"Building-Plumbing-NA-NA\"}}")
                .getJSONObject("result").getString("id"));
        Common.permit.setSchedule("BLDGPLUMB");
        ActivityPermitPayFees fees = Robolectric.buildActivity(ActivityPermitPayFees.class).setup().get();
        awaitNoProgress();
        LinearLayout rows = fees.findViewById(R.id.linearLayoutFeeSchedule);
        assertEquals(2, rows.getChildCount());
        assertEquals("Plumbing Permit Base Fee", text(rows.getChildAt(0), R.id.textViewFeesTitle));
        assertEquals("$45.00", text(rows.getChildAt(0), R.id.textViewFeesAmount));
        assertEquals("Plumbing Fixture Fee", text(rows.getChildAt(1), R.id.textViewFeesTitle));
        assertEquals("4", text(rows.getChildAt(1), R.id.editTextFeesQuantity));
        assertEquals("$34.00", text(rows.getChildAt(1), R.id.textViewFeesAmount));
        // The fixture fee is $34.00 for 4, which is $8.50 each. Adding the $45.00 base fee gives a
        // total of $79.00.
        assertEquals("$79.00", text(fees, R.id.textViewTotalFees));

        EditText quantity = rows.getChildAt(1).findViewById(R.id.editTextFeesQuantity);
        // Changing the quantity alone leaves the amounts as they were.
        focusAndType(fees, quantity, "6");
        assertEquals("$79.00", text(fees, R.id.textViewTotalFees));
        // Enter recalculates: 6 × 8.50 = $51.00, and 45 + 51 = $96.00.
        pressEnter(quantity);
        assertEquals("$51.00", text(rows.getChildAt(1), R.id.textViewFeesAmount));
        assertEquals("$96.00", text(fees, R.id.textViewTotalFees));

        ((EditText) fees.findViewById(R.id.editTextTransactionID)).setText("TX-1001");
        fees.findViewById(R.id.buttonNext).performClick();
        Intent payment = awaitStarted(fees, ActivityPayment.class);
        // The total goes to the payment screen as a double, together with the transaction id.
        assertEquals(96.0, payment.getDoubleExtra("amount", 0), 0.001);
        assertEquals("TX-1001", payment.getStringExtra("transactionID"));

        // Quantity 2 counts without Enter once focus has moved on to the transaction field and
        // Next is pressed: 2 × 8.50 = 17, plus 45 gives 62.
        focusAndType(fees, rows.getChildAt(1).findViewById(R.id.editTextFeesQuantity), "2");
        focusAndType(fees, fees.findViewById(R.id.editTextTransactionID), "TX-1002");
        fees.findViewById(R.id.buttonNext).performClick();
        assertEquals(62.0, awaitStarted(fees, ActivityPayment.class).getDoubleExtra("amount", 0), 0.001);
    }

    @Test
    public void customTablesAndFeesLoadAfterAFreshLoginWhenTheTokenExpired() throws Exception {
        loggedIn();
        Common.permit.setId(server("POST", "v4/records", "{\"type\":{\"id\":\"Building-Plumbing-NA-NA\"}}")
                .getJSONObject("result").getString("id"));
        Common.permit.setTypeId("Building-Plumbing-NA-NA");
        Common.permit.setSchedule("BLDGPLUMB");
        // With the stale token, the table screen has to log in again before it can load the table
        // settings.
        Common.userDetail.setToken("stale");
        Robolectric.buildActivity(ActivityPermitCustomTableList.class).setup();
        awaitNoProgress();
        assertEquals("BLDG-FIXTURES", Common.permit.getCustomTableSettings().getId());

        // Set stale again, because the table screen's fresh login may have replaced it.
        Common.userDetail.setToken("stale");
        ActivityPermitPayFees fees = Robolectric.buildActivity(ActivityPermitPayFees.class).setup().get();
        awaitNoProgress();
        assertEquals("$79.00", text(fees, R.id.textViewTotalFees));
    }

    @Test
    public void paymentPageLoadsCheckoutAndShowsRedirectMessage() {
        // The same extras the fees screen sends.
        Intent intent = new Intent().putExtra("amount", 96.0).putExtra("transactionID", "TX-1001");
        ActivityPayment payment = Robolectric.buildActivity(ActivityPayment.class, intent).setup().get();
        WebView webView = payment.findViewById(R.id.webView);
        // The checkout page is loaded with the transaction id and the amount in its query.
        String checkout = shadowOf(webView).getLastLoadedUrl();
        assertTrue(checkout, checkout.contains("checkout.aspx?"));
        assertTrue(checkout, checkout.contains("TransactionID=TX-1001&PaymentAmount=96.0&"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Called by hand because no page really loads here. It closes the progress.
        client.onPageFinished(webView, checkout);
        awaitNoProgress();
        // A tel: link is taken over and leaves no progress open.
        client.shouldOverrideUrlLoading(webView, "tel:9155550100");
        awaitNoProgress();
        // A redirect without a UserMessage shows an empty alert.
        client.shouldOverrideUrlLoading(webView, "https://permits.example/CitizenAccessTestvm/payment/paymentredirect.aspx?Result=0");
        assertEquals("", awaitAlert());
        // The UserMessage value is decoded before it is shown.
        client.shouldOverrideUrlLoading(webView, "https://permits.example/CitizenAccessTestvm/payment/paymentredirect.aspx?UserMessage="
                + URLEncoder.encode("Payment declined, try again", StandardCharsets.UTF_8));
        AlertDialog alert = shownAlert();
        assertEquals("Payment declined, try again", shadowOf(alert).getMessage().toString());
        // OK on the message closes the payment screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(payment::isFinishing);
    }

    // ---- helpers

    private static Intent awaitStarted(Activity from, Class<? extends Activity> screen) {
        // Waits for a started intent, takes it and checks it targets the expected screen. It
        // returns a parcel copy, as a device would deliver it.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return parceled(next);
    }

    /** Intents cross to another screen as parcels, so a screen gets copies of what is put in them. */
    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is rewound before the copy is
        // read back.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool once the copy is made.
        parcel.recycle();
        return copy;
    }

    /** Searches the work-location screen for a street number and name. */
    private static ActivityWorkLocation searchAddress(String number, String name) {
        ActivitySearchWorkLocation search = Robolectric.buildActivity(ActivitySearchWorkLocation.class).setup().get();
        ((EditText) search.findViewById(R.id.editTextStreetNumber)).setText(number);
        ((EditText) search.findViewById(R.id.editTextStreetName)).setText(name);
        return searchAddress(search);
    }

    private static ActivityWorkLocation searchAddress(ActivitySearchWorkLocation search) {
        // Search starts the location screen, which is built from the parceled intent.
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        Intent next = awaitStarted(search, ActivityWorkLocation.class);
        return Robolectric.buildActivity(ActivityWorkLocation.class, next).setup().get();
    }

    private static void pick(TextView picker, int index) {
        // The picker opens an alert list, and the item at index is clicked.
        picker.performClick();
        shadowOf(shownAlert()).clickOnItem(index);
    }

    private static void pressEnter(View view) {
        // Only a key-down event is sent.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ArrayList<String> fieldTexts(ListView list) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The list items are Field objects, and their text is the field name checked by the
            // tests.
            texts.add(((Field) list.getAdapter().getItem(i)).getText());
        }
        return texts;
    }

    private static ArrayList<String> rowTexts(ListView list) {
        // Only laid-out rows are read, so the rows are laid out first.
        shadowOf(list).populateItems();
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), R.id.textViewTitle));
        }
        return texts;
    }

    /** Types into a field row. */
    private static void type(Activity screen, ListView list, int row, String value) {
        shadowOf(list).populateItems();
        // Lays out the rows so the row's value field can be reached with getChildAt.
        focusAndType(screen, list.getChildAt(row).findViewById(R.id.editTextFieldValue), value);
    }

    /** As the keyboard does: the field has the focus while its text changes. */
    private static void focusAndType(Activity screen, EditText field, String value) {
        field.requestFocus();
        // The shadow's current focus is set as well, so the screen's getCurrentFocus reports this
        // field while its text changes.
        shadowOf(screen).setCurrentFocus(field);
        field.setText(value);
    }

    /** Taps a drop-down row, picks the option in the option list and hands the pick back. */
    private static void choose(Activity screen, ListView list, int row, String option) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        Intent open = awaitStarted(screen, ActivityOptionSelectionList.class);
        ActivityOptionSelectionList options = Robolectric.buildActivity(ActivityOptionSelectionList.class, open).setup().get();
        ListView optionList = options.findViewById(R.id.listViewTypes);
        shadowOf(optionList).populateItems();
        // The option's position in the list the options screen was given, or -1 if it is not
        // there.
        shadowOf(optionList).performItemClick(((ArrayList<?>) open.getSerializableExtra("arraylistoptiontypes")).indexOf(option));
        shadowOf(options).clickMenuItem(R.id.action_done);
        // The pick goes back to the calling screen as a parceled copy, matched to the intent that
        // opened the options.
        shadowOf(screen).receiveResult(open, shadowOf(options).getResultCode(), parceled(shadowOf(options).getResultIntent()));
    }

    /** Add, then the row filled in the table editor and handed back to the list. */
    private static void addFixture(ActivityPermitCustomTableList tables, String fixture, String quantity, String location, String notes) {
        shadowOf(tables).clickMenuItem(R.id.action_Add);
        ActivityPermitCustomTable editor = openEditor(tables);
        ListView fields = editor.findViewById(R.id.listViewASI);
        // Row 0 is the Fixture Type drop-down, rows 1 to 3 are typed into, and row 4 toggles the
        // Backflow Preventer checkbox.
        choose(editor, fields, 0, fixture);
        type(editor, fields, 1, quantity);
        type(editor, fields, 2, location);
        type(editor, fields, 3, notes);
        shadowOf(fields).performItemClick(4);
        closeEditor(tables, editor);
    }

    private static ActivityPermitCustomTable openEditor(ActivityPermitCustomTableList tables) {
        Intent open = awaitStarted(tables, ActivityPermitCustomTable.class);
        ActivityPermitCustomTable editor = Robolectric.buildActivity(ActivityPermitCustomTable.class, open).setup().get();
        // Lays out the field rows so the helpers can reach them with getChildAt.
        shadowOf((ListView) editor.findViewById(R.id.listViewASI)).populateItems();
        return editor;
    }

    private static void closeEditor(ActivityPermitCustomTableList tables, ActivityPermitCustomTable editor) {
        shadowOf(editor).clickMenuItem(R.id.action_done);
        // Done must finish the editor before its result is handed back.
        assertTrue(editor.isFinishing());
        // The editor's own intent stands for the request it was started with.
        shadowOf(tables).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), parceled(shadowOf(editor).getResultIntent()));
    }

    /** The token the login screen leaves behind. */
    private static void loggedIn() {
        Common.userDetail = new UserDetails();
        // An agency token fetched straight from the server.
        Common.userDetail.setToken(token());
    }

    private static String token() {
        try {
            return AppTestSupport.agencyToken();
        } catch (Exception e) {
            // Wraps the checked exception so that tests and helpers without a throws clause can
            // call this.
            throw new AssertionError(e);
        }
    }

    private static JSONObject server(String method, String path, String body) throws Exception {
        // Uses the token currently in Common.userDetail, so the test reads the server with the
        // app's own login. loggedIn must have run first.
        return AppTestSupport.callServer(method, path, body, Common.userDetail.getToken());
    }
}
