/*
 * Runs a screen where the user enters a license number and an authorization code, checks them and
 * then asks the backend to verify the code. Pressing Enter in either field checks the inputs,
 * shows a progress dialog and starts verification, logging in first when no user detail exists.
 * Results come back through onTaskComplete, keyed by task id. A successful professional search
 * reorders the shared inspection list, sets static flags read elsewhere and shows a success dialog
 * that closes the screen. The record search and the record type fetch report their errors through
 * ErrorReport flags; the type fetch posts its result handling back through a Handler.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityValidate extends Activity implements Task {
	/**
	 * The initial instance is replaced in initialization by the shared Common.PASSING_PERMIT.
	 */
	private Permit passingPermit = new Permit();
	/**
	 * These fields are static, so they outlive this activity and other classes can read them.
	 * validateSearchText fills strAuthorizationCode and strValue, and customId is only read here,
	 * in the search POST body.
	 */
	public static String customId = "", strAuthorizationCode = "", strValue = "";
	private EditText editTextLicenseNumber;
	private EditText editTextAuthorizationCode;
	/**
	 * validationOn is set true after a successful verification and false once record loading ends
	 * or fails. isValidate is set true once records load.
	 */
	public static boolean validationOn = false, isValidate = false;
	private PermitType permitType;
	/**
	 * Shown when Enter is pressed; dismissed by onTaskComplete or by the runnable in
	 * loadPermitTypeById.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle(getString(R.string.txt_title_app));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_validate);
		// Must follow setContentView, because initialization looks up views by id.
		initialization();
	}

	private void initialization() {
		passingPermit = Common.PASSING_PERMIT;
		editTextLicenseNumber = (EditText) findViewById(R.id.editTextLicenseNumber);
		// Returning false on every key, Enter included, leaves the event unconsumed, so the field
		// still gets its normal key handling.
		editTextLicenseNumber.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					boolean noSpec = validateSearchText();
					if (noSpec) {
						// Indeterminate and not cancelable, so only code can close this dialog.
						progressDialog = ProgressDialog
								.show(ActivityValidate.this,
										getString(R.string.txt_loading),
										getString(R.string.txt_pleasewait),
										true, false);
						validateAuthorizationCodeAndLogin();
					}
				}
				return false;
			}
		});

		editTextAuthorizationCode = (EditText) findViewById(R.id.editTextAuthorizationCode);
		editTextAuthorizationCode.setOnKeyListener(new View.OnKeyListener() {
			// Unlike the license field, this listener consumes Enter key-down by returning true;
			// other keys pass through.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					boolean noSpec = validateSearchText();
					if (noSpec) {
						progressDialog = ProgressDialog
								.show(ActivityValidate.this,
										getString(R.string.txt_loading),
										getString(R.string.txt_pleasewait),
										true, false);
						validateAuthorizationCodeAndLogin();
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Returns true only when both fields are non-blank and the license matches a professional of
	 * the passing permit. As a side effect it stores both values in the static strings, with
	 * spaces removed when Common.isWhiteSpace reports true. For example, "AB 12" becomes "AB12"
	 * and is written back into the field.
	 */
	private boolean validateSearchText() {

		// trim is used only for the blank test; the stored values are not trimmed.
		if (editTextLicenseNumber.getText().toString().trim().length() == 0
				|| editTextAuthorizationCode.getText().toString().trim()
						.length() == 0) {
			displayAlert2(getString(R.string.txt_msg_licenseandauthorizationcannotbeblank));
			return false;
		} else {
			strAuthorizationCode = editTextAuthorizationCode.getText()
					.toString();
			if (Common.isWhiteSpace(strAuthorizationCode)) {
				strAuthorizationCode = strAuthorizationCode.replace(" ", "");
				editTextAuthorizationCode.setText(strAuthorizationCode);
			}
			strValue = editTextLicenseNumber.getText().toString();
			if (Common.isWhiteSpace(strValue)) {
				strValue = strValue.replace(" ", "");
				editTextLicenseNumber.setText(strValue);
			}

			// When the permit lists no professionals, this check is skipped and any license number
			// passes. The match uses the field text after rewriting and a case-sensitive equals.
			if (passingPermit.getProfessionalsArrayList().size() > 0) {
				boolean licenseFound = false;
				for (int i = 0; i < passingPermit
						.getProfessionalsArrayList().size(); i++) {
					if (editTextLicenseNumber
							.getText()
							.toString()
							.equals(passingPermit
									.getProfessionalsArrayList().get(i)
									.getLicenseNumber())) {
						licenseFound = true;
						break;
					}
				}
				if (licenseFound == false) {
					displayAlert2(getString(R.string.invalid_licence_no));
					return false;
				}
			}
			return true;
		}

	}

	/**
	 * With a user detail present, this resets the page offset and requests verification under
	 * TASK_SEARCH_PROFESSIONAL. Otherwise it requests login under TASK_LOGIN; onTaskComplete's
	 * TASK_LOGIN branch then calls this method again.
	 */
	private void validateAuthorizationCodeAndLogin() {
		if (Common.userDetail != null) {
			Common.PAGE_OFFSET = 0;
			AccelaApis client = new AccelaApis();
			client.verifyAuthorizationCode(this, this,
					Constants.TASK_SEARCH_PROFESSIONAL, strAuthorizationCode,
					strValue);
		} else {
			AccelaApis client = new AccelaApis();
			client.loadAgencyLogin(ActivityValidate.this,
					ActivityValidate.this, Constants.TASK_LOGIN);
		}

	}

	private void validateAndLogin() {
		if (Common.userDetail != null)
		{
			// The inspections are copied into a new manager before Clear, so they survive in the
			// manager that becomes the new display manager.
			InspectionManager inspectionManager = new InspectionManager();
			for (int i = 0; i < FragmentInspection.inspectionManagerDisplay.getInspectionList()
					.size(); i++)
				inspectionManager.addInspection(FragmentInspection.inspectionManagerDisplay
						.getInspectionList().get(i));
			FragmentInspection.inspectionManagerDisplay.Clear();
			FragmentInspection.inspectionManagerDisplay = new InspectionManager();
			FragmentInspection.inspectionManagerDisplay
					.addCollection(inspectionManager);
			// Sorting with ComparatorInspections and then reversing leaves the copy's list in the
			// comparator's descending order.
			Collections.sort(inspectionManager.getInspectionList(),
					new ComparatorInspections());
			Collections.reverse(inspectionManager.getInspectionList());
			
			// These settings hand the verified license number on as a license-number search
			// starting at offset 0.
			validationOn = true;
			Common.permitType = Common.PERMIT_TYPE.LICENSE_NUMBER;
			Common.PAGE_OFFSET = 0;
			ActivityHome.strValue = strValue;

			AlertDialog.Builder builder = new AlertDialog.Builder(
					ActivityValidate.this);
			builder.setMessage(getResources().getString(
					R.string.verification_successful));
			builder.setPositiveButton(getString(R.string.txt_msg_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Pressing OK also finishes the screen. Because the dialog is
							// cancelable, dismissing it with back closes only the dialog.
							finish();
						}
					});
			builder.setCancelable(true);
			builder.show();

		} else {
			AccelaApis client = new AccelaApis();
			client.loadAgencyLogin(ActivityValidate.this,
					ActivityValidate.this, Constants.TASK_LOGIN);
		}
	}

	/**
	 * Posts a search for records with status "Inspection" matching the module, customId and
	 * license number, ten per page from Common.PAGE_OFFSET. JSONObject.quote escapes each value;
	 * for example AB12 becomes "licenseNumber": "AB12".
	 */
	public void loadPermitRecordsFromBackend(final Activity activity,
			final Task task, final int taskID, final String agencyName,
			String value, final String substitute, final String asi,
			final String moduleNAme,
			final ProgressDialog addressProgressDialog) {
		final ErrorReport er = new ErrorReport();
		if (Common.isInternetConnectionAvailable(activity)) {
			// Posting Server URL
			String url = Constants.URL
					+ Constants.URL_LICENSE_NUMBER_V4
					+ "offset="
					+ Common.PAGE_OFFSET
					+ "&limit=10&expand=addresses";

			String postData = "{\"module\": " + JSONObject.quote(moduleNAme)
					+ ", \"status\": { \"value\": \"Inspection\"},\"customId\": "
					+ JSONObject.quote(customId)
					+ ",\"professional\":{\"licenseNumber\": "
					+ JSONObject.quote(value) + "}}";
			StringEntity postEntity = new StringEntity(postData, "UTF-8");

			AccelaApis.client.post(this, url, postEntity, AccelaApis.contentType,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							// The presence of "result" alone decides success. recordsFound is true
							// only for a non-empty array, and both cases go on to mark isValidate.
							if (response.has("result")) {

								JSONArray array = null;
								try {
									array = response
											.getJSONArray("result");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (array != null && array.length() > 0)
									er.recordsFound = true;
								else
									er.recordsFound = false;
								isValidate = true;
								validationOn = false;
								// Requires the launching intent to carry extras. When
								// "isfromlogin" is true, the caller's task is told taskID;
								// otherwise the record type is fetched.
								if (getIntent().getExtras().getBoolean(
										"isfromlogin")) {
									if (addressProgressDialog != null)
										addressProgressDialog.dismiss();
									task.onTaskComplete(taskID);
								} else {
									loadPermitTypeById();
								}

							} else {
								er.recordsFound = false;
								Common.permitType = Common.PERMIT_TYPE.NONE;
								validationOn = false;
								if (addressProgressDialog != null)
									addressProgressDialog.dismiss();
								displayAlert2(getString(R.string.txt_error_msg_licensenumber_code));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// The status is read from the error body: 401 sets tokenExpired and
							// 500 sets unAuthorized. A null body or a missing status is caught and
							// printed, and the reset below still runs.
							try {
								if (errorResponse.getInt("status") == 401)
									er.tokenExpired = true;
								else if (errorResponse
										.getInt("status") == 500)
									er.unAuthorized = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
							Common.permitType = Common.PERMIT_TYPE.NONE;
							validationOn = false;
							if (addressProgressDialog != null)
								addressProgressDialog.dismiss();
							displayAlert2(getString(R.string.txt_error_msg_licensenumber_code));
						}
					});
		} else {
			// When offline, only the flag is set; no dialog is dismissed and no callback fires.
			er.internetWorking = false;
		}
	}

	/**
	 * A background thread makes a blocking GET for the type of Common.PASSING_PERMIT, fills
	 * permitType and the ErrorReport, then posts the runnable. The Handler is built on the calling
	 * thread, so the runnable runs there.
	 */
	private void loadPermitTypeById() {
		final Handler handler = new Handler();
		final ErrorReport er = new ErrorReport();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Error flags are tested in order and the first match wins. With no flag set, the
				// runnable only dismisses the dialog.
				if (progressDialog != null)
					progressDialog.dismiss();
				if (!er.internetWorking) { // No Internet Connection
					Common.permitType = Common.PERMIT_TYPE.NONE;
					Toast.makeText(ActivityValidate.this,
							getString(R.string.txt_error_internet),
							Toast.LENGTH_LONG).show();
				} else if (er.parsingError) { // Parsing Error
					Common.permitType = Common.PERMIT_TYPE.NONE;
					Toast.makeText(ActivityValidate.this,
							getString(R.string.txt_msg_norecordsfound),
							Toast.LENGTH_LONG).show();
				} else if (er.timeout) { // Connection Timeout
					Common.permitType = Common.PERMIT_TYPE.NONE;
					Toast.makeText(ActivityValidate.this,
							getString(R.string.txt_error_timeout),
							Toast.LENGTH_LONG).show();
				} else if (er.tokenExpired) {
					Common.permitType = Common.PERMIT_TYPE.NONE;
					progressDialog = ProgressDialog.show(
							ActivityValidate.this,
							getString(R.string.txt_loading),
							getString(R.string.txt_pleasewait), true, false);
					AccelaApis client = new AccelaApis();
					client.loadAgencyLogin(ActivityValidate.this,
							ActivityValidate.this, Constants.TASK_LOGIN);
				} else if (er.unAuthorized) {
					Common.permitType = Common.PERMIT_TYPE.NONE;
					Toast.makeText(ActivityValidate.this,
							getString(R.string.txt_msg_norecordsfound),
							Toast.LENGTH_LONG).show();
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(ActivityValidate.this)) {
					try {
						final String urlString = Constants.URL
								+ Constants.URL_PERMIT_TYPE_ID
								+ Common.PASSING_PERMIT.getTypeId()
								+ "?lang=" + Common.lang;
						// Only spaces are encoded: "a b" becomes "a%20b".
						final String encodedUrl = urlString.replaceAll(" ",
								"%20");
						URL url = new URL(encodedUrl);
						URLConnection con = url.openConnection();
						con.setRequestProperty("x-accela-appid",
								Constants.ACCELA_AGENCY_APPID);
						con.setRequestProperty("Authorization",
								Common.userDetail.getToken());
						con.setRequestProperty("Content-Type", "application/json");
						con.setRequestProperty("Accept", "application/json");
						HttpURLConnection httpConnection = (HttpURLConnection) con;
						// Reads the body from the stream returned by Common.validateHeaderFields.
						InputStream in = Common
								.validateHeaderFields(httpConnection);
						BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
						int current = 0;
						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						// Copies the body one byte at a time into a buffer that starts at 400
						// bytes and grows; the bytes are decoded with the platform default
						// charset.
						while ((current = bufferedInputStream.read()) != -1) {
							baf.append((byte) current);
						}
						bufferedInputStream.close();
						httpConnection.disconnect();
						String response = new String(baf.toByteArray());

						try {
							JSONObject responseObject = new JSONObject(response);
							// A "code" key marks an error body. Status 401 maps to tokenExpired
							// and 500 to unAuthorized; any other status sets no flag.
							if (responseObject.has("code")) {
								if (responseObject.getInt("status") == 401)
									er.tokenExpired = true;
								else if (responseObject.getInt("status") == 500)
									er.unAuthorized = true;
							} else {
								// recordType
								JSONObject recordType = responseObject
										.getJSONObject("recordType");
								permitType = new PermitType();
								permitType
										.setPermitTypeModule(recordType
												.getString("module"));
								permitType.setPermitTypeGroup(recordType
										.getString("group"));
								permitType.setPermitTypeSubGroup(recordType
										.getString("subGroup"));

								// Inspection Groups
								JSONArray inspectionGroups = recordType
										.getJSONArray("inspectionGroups");
								// Only the first inspection group is kept.
								if (inspectionGroups.length() > 0) {
									permitType
											.setPermitTypeInspectionGroups(inspectionGroups
													.getString(0));
								}

							}
						} catch (Exception e) {
							er.parsingError = true;
						}

					} catch (SocketTimeoutException connTimeoutException) {
						er.timeout = true;

					} catch (Exception e) {
						er.parsingError = true;
					}
				} else {
					er.internetWorking = false;
				}
				{
					// The runnable is posted only when this activity's toString contains
					// "ActivityValidate".
					if (ActivityValidate.this != null
							&& ActivityValidate.this.toString().contains(
									"ActivityValidate")) {
						handler.post(runnable);
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Shows the message as plain dialog text with a single OK button.
	 */
	private void displayAlert2(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ActivityValidate.this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.txt_msg_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Shows the message in a horizontally centered TextView used as the dialog's view.
	 */
	private void displayAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ActivityValidate.this);

		TextView textView = new TextView(this);
		textView.setText(message);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);

		builder.setPositiveButton(getString(R.string.txt_msg_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setView(textView);
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Up navigation closes the screen; the method returns false in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void onTaskComplete(int taskId) {
		// This is a separate if, so after TASK_LOGIN the chain below is still checked. Login
		// completion restarts verification.
		if (taskId == Constants.TASK_LOGIN) {
			validateAuthorizationCodeAndLogin();
		}
		if (taskId == Constants.TASK_SEARCH_PROFESSIONAL) {
			if (progressDialog != null)
				progressDialog.dismiss();
			validateAndLogin();
		} else if (taskId == Constants.TASK_PERMIT_RECORD) {
			// A loaded record list marks the entry as validated and then fetches its record type.
			isValidate = true;
			validationOn = false;
			loadPermitTypeById();
		} else if (taskId == Constants.TASK_ADDRESS_RECORDID) {

		} else if (taskId == Constants.TASK_ERROR_VALIDATE) {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
}
