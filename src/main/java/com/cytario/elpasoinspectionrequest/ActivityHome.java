/*
 * Home screen that takes a license number and an authorization code and starts a chain of
 * asynchronous requests that ends on the permit inspection screen. On creation it clears saved
 * user details, wires the views, checks Google Play for an immediate update in PROD, and fetches
 * the message record held in appSecret behind a progress dialog. Enter in either text field and a
 * tap on the search area each call shouldDisplayPopUp first, and a blocking message replaces the
 * action. Otherwise each request reports back through onTaskComplete: login if needed, verify the
 * code, load permits, load addresses, then inspections. The shared progressDialog field is
 * replaced at each step.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.elpasoinspectionrequest.universalmessaging.AppSecret;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.File;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

	/**
	 * The activity passes itself as the Task callback for its own requests, so every step of the
	 * search chain returns to onTaskComplete and is told apart by its task code.
	 */
	public class ActivityHome extends Activity implements Task {
		private EditText editTextAuthorizationCode,editTextLicenseNumber;
		private TextView textViewDesc;
		/**
		 * Holds the authorization code with spaces stripped; validateSearchText sets it and
		 * validateAuthorizationCodeAndLogin sends it.
		 */
		private String strAuhtorizationCode="";
		private Button buttonBuilding,buttonPlanning;
		/**
		 * Shared by every step of the chain; each new step dismisses and nulls the old dialog
		 * before it shows a new one, so only one dialog is on screen.
		 */
		private ProgressDialog progressDialog;
		private RelativeLayout relativeLayoutRequestAPermit,relativeLayoutSearch;
		/**
		 * Filled by getSecrets in onCreate and read each time shouldDisplayPopUp runs.
		 */
		private AppSecret appSecret;
		/**
		 * License number with spaces stripped, sent both to code verification and to the permit
		 * record load.
		 */
		public static String strValue = "";
		/**
		 * Start empty and are passed unchanged to loadPermitRecordsV4 by this class.
		 */
		public static String strStreetNo = "";
		public static String strStreetName = "";

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.getActionBar().setTitle(getString(R.string.txt_title_app));
			Common.initializeLanguageURL();
			setContentView(R.layout.activity_home);
			Common.initialize(this);
			// The saved details file is deleted before deSerializeUserDetails runs, so that call
			// cannot load details an earlier session wrote to it.
			File file = new File(Common.filePathUserDetails);
			if (file.exists())file.delete();
			Common.deSerializeUserDetails();
			initialization();

			// The update check runs only in the PROD environment, and the listener fires later, so
			// the rest of onCreate does not wait for it.
			if (Constants.ACCELA_ENVIRONMENT.equals("PROD")) {
				AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
				appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
					if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
						if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
							new UpdateDialog(this);
						}
					}
				});
			}

			appSecret = new AppSecret();
			AccelaApis apis = new AccelaApis();
			// Indeterminate and not cancelable (the last argument is false); only the secrets
			// callback dismisses it.
			progressDialog = ProgressDialog.show(this, getString(R.string.txt_loading),
					getString(R.string.txt_pleasewait), true, false);
			// This separate callback keeps the secrets result out of the activity's own
			// onTaskComplete chain; it dismisses the dialog for any task ID.
			apis.getSecrets(this, appSecret, new Task() {
				@Override
				public void onTaskComplete(int taskID) {
					progressDialog.dismiss();
					if(taskID == Constants.TASK_UNIVERSAL_MESSAGING) {
						// With false, a non-blocking version message is shown inside
						// shouldDisplayPopUp, and a true result is shown here, so the message
						// appears at most once at startup.
						if (shouldDisplayPopUp(false))
							displayAlert(appSecret.getTitle(),appSecret.getMessage());
					}
				}
			});
		}

		/**
		 * Returns true when the caller should show the message popup and block the action. With
		 * showAlert false, a non-blocking version-check message is shown here and false is
		 * returned; with true, nothing is shown here. A missing or unreadable start or end date skips
		 * its bound, and an empty title or message never shows a popup.
		 */
		private boolean shouldDisplayPopUp(Boolean showAlert)  {
			PackageInfo pInfo = null;
			try {
				// pInfo is read only for versionName in the version check below.
				pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Today is formatted and parsed again to drop the time of day, so an afternoon becomes
			// midnight and can equal a start or end date parsed from the same day.
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			Date dateStart = null;
			Date dateEnd = null;
			Date today = null;
			try {
				// The ParsePosition form of parse returns null on bad text instead of throwing, so
				// only the parse of today can reach the catch.
				dateStart = appSecret.hasValidDate(appSecret.getStartDate()) ? format.parse(appSecret.getStartDate(), new ParsePosition(0)) : null;
				dateEnd = appSecret.hasValidDate(appSecret.getEndDate()) ? format.parse(appSecret.getEndDate(), new ParsePosition(0)) : null;
				today = format.parse(format.format(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			/// Invalid entries.
			if (appSecret.getTitle().equals("") || appSecret.getMessage().equals(""))
				return false;

			/// Only start date is provided.
			if (dateStart != null && dateEnd == null) {
				// With only a start date, the message applies from that day on; an earlier day
				// returns false.
				if (today.equals(dateStart) || today.after(dateStart)) { } else return false;
			}

			/// Only end date is provided.
			if (dateEnd != null && dateStart == null) {
				// With only an end date, the message applies up to and including that day.
				if (today.before(dateEnd) || today.equals(dateEnd)) { } else return false;
			}

			/// Both Start and end date is provided
			if (dateStart != null && dateEnd != null) {
				// Both bounds are inclusive, so a window whose start and end fall on the same day
				// still matches through equals.
				if (today.equals(dateStart) || today.equals(dateEnd) ||
						(today.after(dateStart) && today.before(dateEnd))) { } else return false;
			}

			// A blocking message returns true before any version field is read.
			if (appSecret.isBlockingCall()) return true;

			// A version check of 0 means no version rule. Example: check 2.5 against versionName
			// "2.4": 2.5 > 2.4, so a blocking version message returns true; otherwise it is shown
			// here when showAlert is false and false lets the action go on. Version 2.5 or higher
			// returns false.
			if (appSecret.getVersionCheck() != 0) {
				if (appSecret.getVersionCheck() <= Double.parseDouble(pInfo.versionName)) return false;
				else if (appSecret.isBlockingCallVersionCheck()) return true;
				else { if (!showAlert) displayAlert(appSecret.getTitle(),appSecret.getMessage()); return false; }
			}

			// Inside the date window, not blocking and without a version rule, the caller shows
			// the message and skips its action.
			return true;
		}

		private void initialization()  {
			// The search area, both type buttons and the request-permit area share clickListener,
			// which tells them apart by view ID.
			relativeLayoutSearch = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);
			relativeLayoutSearch.setOnClickListener(clickListener);

			textViewDesc = (TextView) findViewById(R.id.textViewdTwo);
			buttonBuilding = (Button) findViewById(R.id.buttonBuilding);
			buttonBuilding.setOnClickListener(clickListener);
			buttonPlanning = (Button) findViewById(R.id.buttonPlanning);
			buttonPlanning.setOnClickListener(clickListener);
			relativeLayoutRequestAPermit = (RelativeLayout) findViewById(R.id.relativeLayoutRequestPermit);
			relativeLayoutRequestAPermit.setOnClickListener(clickListener);
			editTextLicenseNumber = (EditText) findViewById(R.id.editTextLicenseNumber);
			// Only ACTION_DOWN of Enter submits, so one key press sends one request; returning
			// false leaves the key to default handling.
			editTextLicenseNumber.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (shouldDisplayPopUp(true))
								displayAlert(appSecret.getTitle(),appSecret.getMessage());
							else if (validateSearchText()) {
								if(progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								progressDialog = ProgressDialog.show(ActivityHome.this, getString(R.string.txt_loading),
										getString(R.string.txt_pleasewait), true, false);
								// Starts the chain; the dialog shown just before stays up until a
								// later task completion dismisses it.
								validateAuthorizationCodeAndLogin();
							}
						}
					}
					return false;
				}
			});
			editTextAuthorizationCode = (EditText) findViewById(R.id.editTextAuthorizationCode);
			// Same submit flow as the license field, so Enter in either field sends the search.
			editTextAuthorizationCode.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (shouldDisplayPopUp(true))
								displayAlert(appSecret.getTitle(),appSecret.getMessage());
							else if (validateSearchText()) {
								if(progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								progressDialog = ProgressDialog.show(ActivityHome.this, getString(R.string.txt_loading),
										getString(R.string.txt_pleasewait), true, false);
								validateAuthorizationCodeAndLogin();
							}

						}
					}
					return false;
				}
			});
			// Redraws the Building/Planning toggle from the selection kept in
			// Common.buttonTypeText.
			loadModuleTypeView();

		}

		private boolean validateSearchText()  {
			// Both fields must be non-empty after trimming; otherwise an alert is shown and
			// nothing is sent.
			if (this.editTextLicenseNumber.getText().toString().trim().length() == 0|| editTextAuthorizationCode.getText().toString().trim().length() == 0) {
				displayAlert(getString(R.string.txt_msg_licenseandauthorizationcannotbeblank));
				return false;
			}  else {
				strAuhtorizationCode = this.editTextAuthorizationCode.getText().toString();

				// Each space is removed and the field rewritten, so "AB 12" becomes "AB12" both on
				// screen and in the value sent.
				if (Common.isWhiteSpace(strAuhtorizationCode)) {
					strAuhtorizationCode = strAuhtorizationCode.replace(" ", "");
					this.editTextAuthorizationCode.setText(strAuhtorizationCode);
				}
				strValue = this.editTextLicenseNumber.getText().toString();

				if (Common.isWhiteSpace(strValue)) {
					strValue = strValue.replace(" ", "");
					this.editTextLicenseNumber.setText(strValue);
				}

				return true;
			}
		}

		private void validateAuthorizationCodeAndLogin()  {
			AccelaApis apis = new AccelaApis();
			// Without user details, the agency login runs first; its TASK_LOGIN completion calls
			// this method again, and the code is then verified.
			if (Common.userDetail != null) {
				Common.PAGE_OFFSET = 0;
				apis.verifyAuthorizationCode(this, this,Constants.TASK_SEARCH_PROFESSIONAL,strAuhtorizationCode,strValue);
			} else {

				apis.loadAgencyLogin(this,this,Constants.TASK_LOGIN);
			}
		}

		private void loadModuleTypeView()  {

			// Any value other than "Building" draws Planning as the selected side.
			if (Common.buttonTypeText.equals("Building")) {
				this.buttonBuilding.setBackgroundResource(R.drawable.buttonselectedleft);
				this.buttonBuilding.setTextColor(getResources().getColor(R.color.buttonWhite));
				this.buttonPlanning.setBackgroundResource(R.drawable.buttonnormalright);
				this.buttonPlanning.setTextColor(getResources().getColor(R.color.buttonBlack));
			} else {
				this.buttonBuilding.setBackgroundResource(R.drawable.buttonnormalleft);
				this.buttonBuilding.setTextColor(getResources().getColor(R.color.buttonBlack));
				this.buttonPlanning.setBackgroundResource(R.drawable.buttonselectedright);
				this.buttonPlanning.setTextColor(getResources().getColor(R.color.buttonWhite));
			}
		}

		private void validateAndLogin()  {
			AccelaApis apis = new AccelaApis();
			if (Common.userDetail != null) {
				// New managers and zeroed counters keep results from an earlier search out of this
				// load.
				FragmentPermit.permitManager = new PermitManager();
				FragmentInspection.inspectionManagerDisplay = new InspectionManager();
				Common.permitType = Common.PERMIT_TYPE.LICENSE_NUMBER;
				Common.PAGE_OFFSET = 0;
				FragmentInspection.inspectionCounter = 0;
				apis.loadPermitRecordsV4(this, this,Constants.TASK_PERMIT_RECORD, strValue, strStreetNo, strStreetName, Common.buttonTypeText);
			} else {
				apis.loadAgencyLogin(this, this,Constants.TASK_LOGIN);
			}
		}

		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen is gated by the message popup; the request-permit action
				// further down is not.
				if (v.getId()==R.id.relativeLayoutSearch) {
					if (shouldDisplayPopUp(true))
						displayAlert(appSecret.getTitle(),appSecret.getMessage());
					else
						startActivityForResult(new Intent(ActivityHome.this, ActivitySearch.class),Constants.ACTIVITY_SEARCH);
				}
				else if (v.getId()==R.id.buttonBuilding)  {
					buttonBuilding.setBackgroundResource(R.drawable.buttonselectedleft);
					buttonBuilding.setTextColor(getResources().getColor(R.color.buttonWhite));
					buttonPlanning.setBackgroundResource(R.drawable.buttonnormalright);
					buttonPlanning.setTextColor(getResources().getColor(R.color.buttonBlack));
					// The stored selection is later sent as the module type to
					// loadPermitRecordsV4.
					Common.buttonTypeText = "Building";
				} else if (v.getId()==R.id.buttonPlanning) {
					buttonBuilding.setBackgroundResource(R.drawable.buttonnormalleft);
					buttonBuilding.setTextColor(getResources().getColor(R.color.buttonBlack));
					buttonPlanning.setBackgroundResource(R.drawable.buttonselectedright);
					buttonPlanning.setTextColor(getResources().getColor(R.color.buttonWhite));
					Common.buttonTypeText = "Planning";
				} else if (v.getId()==R.id.relativeLayoutRequestPermit) {
					// A new Permit is set up before the login screen opens.
					Common.permit = new Permit();
					startActivityForResult(new Intent(ActivityHome.this, ActivityLogin.class),Constants.ACTIVITY_LOGIN);
				}
			}
		};
		/**
		 * Untitled alert used for input and no-records messages.
		 */
		private void displayAlert(String msg)  {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(true);
			builder.show();
		}

		/**
		 * Order of the chain: TASK_LOGIN, then TASK_SEARCH_PROFESSIONAL, then TASK_PERMIT_RECORD,
		 * then TASK_ADDRESS_RECORDID, then a TASK_INSPECTION for each inspection load.
		 * TASK_ERROR_VALIDATE only dismisses the dialog.
		 */
		@Override
		public void onTaskComplete(int taskCode) {
			if (taskCode == Constants.TASK_ERROR_VALIDATE) {
				if(progressDialog != null)	progressDialog.dismiss();
			}
			if (taskCode==Constants.TASK_LOGIN) {
				validateAuthorizationCodeAndLogin();
			}
			if (taskCode == Constants.TASK_SEARCH_PROFESSIONAL) {
				if(progressDialog != null)	{
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = ProgressDialog.show(ActivityHome.this, getString(R.string.txt_loading),
						getString(R.string.txt_pleasewait), true, false);
				validateAndLogin();
			} else if (taskCode == Constants.TASK_PERMIT_RECORD) {
				// With no permits, the chain stops here with an alert and the dialog closes.
				if(FragmentPermit.permitManager.getSize()>0) {
					Common.getRecordsAndLoadAddressFromBackend(ActivityHome.this, ActivityHome.this);
				}
				else {
					displayAlert(getString(R.string.txt_msg_norecordsfound));
					progressDialog.dismiss();
				}
			} else if (taskCode == Constants.TASK_ADDRESS_RECORDID) {
				// The counter is reset so the TASK_INSPECTION completions that follow index
				// permits from 0.
				FragmentInspection.inspectionCounter = 0;
				Common.loadInspectionsFromRecordId(ActivityHome.this, this, 0);
				Common.loadConditionsFromRecordId(ActivityHome.this, this,0);
				FragmentPermit.permitManager.getPermitAt(0).getCustomId();
				Log.e("permitManager","onTaskComplete: " + FragmentPermit.permitManager.getPermitAt(0).getCustomId());
				progressDialog.dismiss();
				startActivity(new Intent(ActivityHome.this, ActivityPermitInspection.class));
			} else if (taskCode == Constants.TASK_INSPECTION) {
				// Completions are matched to permits by arrival: the first marks permit 0 done,
				// the second permit 1, and so on.
				FragmentPermit.permitManager.getPermitAt(FragmentInspection.inspectionCounter).setDownloading(false);
				FragmentInspection.inspectionCounter++;
				// When the inspection screen has no fragment yet, the counter still advances but
				// no one is told.
				if (ActivityPermitInspection.fragmentInspection != null)
					ActivityPermitInspection.fragmentInspection.onTaskComplete(Constants.TASK_INSPECTION_DOWNLOADED);
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			// The result code is ignored; on any return from the search screen the toggle is
			// redrawn from the shared selection.
			if (requestCode == Constants.ACTIVITY_SEARCH) {
				loadModuleTypeView();
			}
		}

		/**
		 * Titled alert used for the message record from appSecret; it can be closed with Back or
		 * by tapping outside it.
		 */
		private void displayAlert(String title, String message)  {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(true);
			builder.show();
		}

		DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> dialog.dismiss();

	}
