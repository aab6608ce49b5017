/*
 * Lets the user search permit records by one criterion: a street address, a license number paired
 * with an authorization code, or a permit number. A Building/Planning toggle chooses the module. A
 * tap on the search area validates the fields, records the criterion in Common.permitType, shows a
 * blocking progress dialog and starts an AccelaApis call. Each call reports back through
 * onTaskComplete with a task constant, and that branch starts the next step. When no user is
 * signed in, the agency login runs first and its completion replays the same dispatch.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * Implementing Task lets AccelaApis call onTaskComplete on this activity when each request
 * finishes.
 */
public class ActivitySearch extends Activity implements Task

{
    private EditText editTextStreetNo;
    private EditText editTextStreetName;
    private EditText editTextLicenseNumber;
    private EditText editTextAuthorizationCode;
    private EditText editTextPermitNumber;
    private Button buttonBuilding;
    private Button buttonPlanning;
    /**
     * Shown while a request chain runs. It is replaced at the authorization-code step and
     * dismissed on a validation error, failed login, empty result or before the inspection screen
     * opens.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the license number or permit number, with spaces removed when Common.isWhiteSpace
     * flags them; the address branch of validateSearchText does not assign it, and
     * validateAndLogin passes it on as ActivityHome.strValue.
     */
    private String strSearchText = "";
    private String strAuthorizationCode = "";
    private String strStreetNo = "";
    private String strStreetName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

       // The action bar can be absent depending on the window theme, so it is checked before
       // setting the title and up arrow.
       if (getActionBar() != null)
       {
           getActionBar().setTitle(getString(R.string.txt_title_app));
           getActionBar().setDisplayHomeAsUpEnabled(true);
       }

        initialization();
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // All three clickable views share this listener and are told apart by view id.
            if (view.getId() == R.id.relativeLayoutSearch)
            {
                if (validateSearchText())
                {
                    // Indeterminate and not cancelable, so the user waits until a later
                    // onTaskComplete branch dismisses it.
                    progressDialog = ProgressDialog.show(ActivitySearch.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait),true,false);

                    // validateSearchText has just set permitType; address and permit-number
                    // searches load records directly, while license searches need their
                    // authorization code verified first.
                    if (Common.permitType == Common.PERMIT_TYPE.ADDRESS || Common.permitType == Common.PERMIT_TYPE.PERMIT_NUMBER)
                        validateAndLogin();
                    else
                        validateAuthorizationCodeAndLogin();
                }
            }
            else if (view.getId() == R.id.buttonBuilding)
            {
                // Highlights Building and resets Planning; the choice is kept in
                // Common.buttonTypeText, which outlives this screen and is sent with the record
                // query.
                buttonBuilding.setBackgroundResource(R.drawable.buttonselectedleft);
                buttonBuilding.setTextColor(ContextCompat.getColor(ActivitySearch.this,R.color.buttonWhite));
                buttonPlanning.setBackgroundResource(R.drawable.buttonnormalright);
                buttonPlanning.setTextColor(ContextCompat.getColor(ActivitySearch.this,R.color.buttonBlack));
                Common.buttonTypeText = "Building";
            }
            else if (view.getId() == R.id.buttonPlanning)
            {
                buttonBuilding.setBackgroundResource(R.drawable.buttonnormalleft);
                buttonBuilding.setTextColor(ContextCompat.getColor(ActivitySearch.this,R.color.buttonBlack));
                buttonPlanning.setBackgroundResource(R.drawable.buttonselectedright);
                buttonPlanning.setTextColor(ContextCompat.getColor(ActivitySearch.this,R.color.buttonWhite));
                Common.buttonTypeText = "Planning";
            }
        }
    };

    private void initialization()
    {
        editTextStreetNo = findViewById(R.id.editTextStreetNo);
        editTextStreetName = findViewById(R.id.editTextStreetName);
        editTextLicenseNumber = findViewById(R.id.editTextLicNumber);
        editTextPermitNumber = findViewById(R.id.editTextPermitNumber);
        editTextAuthorizationCode = findViewById(R.id.editTextAuthorizationCode);
        RelativeLayout relativeLayoutSearch = findViewById(R.id.relativeLayoutSearch);
        relativeLayoutSearch.setOnClickListener(clickListener);

        buttonBuilding = findViewById(R.id.buttonBuilding);
        buttonBuilding.setOnClickListener(clickListener);
        buttonPlanning = findViewById(R.id.buttonPlanning);
        buttonPlanning.setOnClickListener(clickListener);

        // Restores the toggle from Common.buttonTypeText so an earlier choice is shown again.
        loadModuleTypeView();
    }
    private void  loadModuleTypeView()
    {
        // Any value other than "Building" shows Planning as selected.
        if (Common.buttonTypeText.equals("Building"))
        {
            buttonBuilding.setBackgroundResource(R.drawable.buttonselectedleft);
            buttonBuilding.setTextColor(ContextCompat.getColor(ActivitySearch.this,R.color.buttonWhite));
            buttonPlanning.setBackgroundResource(R.drawable.buttonnormalright);
            buttonPlanning.setTextColor(ContextCompat.getColor(ActivitySearch.this,R.color.buttonBlack));
        }
        else
        {
            buttonBuilding.setBackgroundResource(R.drawable.buttonnormalleft);
            buttonBuilding.setTextColor(ContextCompat.getColor(ActivitySearch.this,R.color.buttonBlack));
            buttonPlanning.setBackgroundResource(R.drawable.buttonselectedright);
            buttonPlanning.setTextColor(ContextCompat.getColor(ActivitySearch.this,R.color.buttonWhite));
        }
    }

    /**
     * Returns true only when a single criterion group is filled, and on success sets
     * Common.permitType plus the matching fields; each rejection shows an alert first. Lengths are
     * tested untrimmed, so a field holding only spaces counts as filled; only the license pair is
     * also tested after trimming.
     */
    private boolean validateSearchText()
    {
        boolean result = true;

        // Address case: either street field is enough, for example number 100 with a blank name.
        if (editTextStreetNo.getText().toString().length() > 0 || editTextStreetName.getText().toString().length() > 0)
        {
            // Any other criterion filled alongside the address rejects the search.
            if (editTextLicenseNumber.getText().toString().length() > 0 || editTextAuthorizationCode.getText().toString().length() > 0 ||
                    editTextLicenseNumber.getText().toString().length() > 0 || editTextPermitNumber.getText().toString().length() > 0)
            {
                displayAlert(getString(R.string.txt_msg_specifyonesearchcriteria));
                result = false;
            }
            else
            {
                Common.permitType = Common.PERMIT_TYPE.ADDRESS;
                strStreetNo = editTextStreetNo.getText().toString();
                strStreetName = editTextStreetName.getText().toString();
            }
        }
        else if (editTextLicenseNumber.getText().toString().length() > 0 || editTextAuthorizationCode.getText().toString().length() > 0)
        {
            if (editTextStreetName.getText().toString().length() > 0 || editTextPermitNumber.getText().toString().length() > 0)
            {
                displayAlert(getString(R.string.txt_msg_specifyonesearchcriteria));
                result = false;
            }
            else
            {
                // Trimmed test: a license of "  " with a code of "X1" passes the branch test above
                // yet is rejected here.
                if (editTextLicenseNumber.getText().toString().trim().length() == 0 || editTextAuthorizationCode.getText().toString().trim().length() == 0)
                {
                    displayAlert(getString(R.string.txt_msg_licenseandauthorizationcannotbeblank));
                    result = false;
                }
                else
                {
                    Common.permitType = Common.PERMIT_TYPE.LICENSE_NUMBER;
                    strSearchText = editTextLicenseNumber.getText().toString();
                    // Every space is removed and written back into the field, e.g. "AB 12 3"
                    // becomes "AB123", so the field shows exactly what is sent.
                    if (Common.isWhiteSpace(strSearchText))
                    {
                        strSearchText = strSearchText.replace(" ","");
                        editTextLicenseNumber.setText(strSearchText);
                    }
                    strAuthorizationCode = editTextAuthorizationCode.getText().toString();
                    if (Common.isWhiteSpace(strAuthorizationCode))
                    {
                        strAuthorizationCode = strAuthorizationCode.replace(" ","");
                        editTextAuthorizationCode.setText(strAuthorizationCode);
                    }
                }
            }
        }
        else if (editTextPermitNumber.getText().toString().length() > 0)
        {
            if (editTextStreetName.getText().toString().length() > 0 || editTextLicenseNumber.getText().toString().length() > 0 || editTextAuthorizationCode.getText().toString().length() > 0)
            {
                displayAlert(getString(R.string.txt_msg_specifyonesearchcriteria));
                result = false;
            }
            else
            {
                Common.permitType = Common.PERMIT_TYPE.PERMIT_NUMBER;
                strSearchText = editTextPermitNumber.getText().toString();
                if (Common.isWhiteSpace(strSearchText))
                {
                    strSearchText = strSearchText.replace(" ","");
                    editTextPermitNumber.setText(strSearchText);
                }
            }
        }
        else
        {
            // Nothing was entered in any criterion field.
            displayAlert(getString(R.string.txt_msg_searchcannotbeblank));
            result = false;
        }

        return result;
    }

    /**
     * Verifies the license number against the authorization code, and success arrives as
     * TASK_SEARCH_PROFESSIONAL, which then loads records. Without a signed-in user it logs in
     * first and onTaskComplete repeats this choice.
     */
    private void validateAuthorizationCodeAndLogin ()
    {
        AccelaApis accelaApis = new AccelaApis();
        if (Common.userDetail != null)
        {
            // Paging restarts from the first page for each new search.
            Common.PAGE_OFFSET = 0;
            accelaApis.verifyAuthorizationCode(ActivitySearch.this,ActivitySearch.this,Constants.TASK_SEARCH_PROFESSIONAL,strAuthorizationCode,strSearchText);
        }
        else
        {
            accelaApis.loadAgencyLogin(ActivitySearch.this, ActivitySearch.this, Constants.TASK_LOGIN);
        }
    }

    private void validateAndLogin ()
    {
        AccelaApis accelaApis = new AccelaApis();
        if (Common.userDetail != null)
        {
            // Fresh managers and a zeroed inspection counter keep results of an earlier search out
            // of this one; the search values are then copied into ActivityHome statics, which the
            // query call reads.
            FragmentPermit.permitManager = new PermitManager();
            FragmentInspection.inspectionManagerDisplay = new InspectionManager();
            Common.PAGE_OFFSET = 0;
            FragmentInspection.inspectionCounter = 0;
            ActivityHome.strValue = strSearchText;
            ActivityHome.strStreetNo = strStreetNo;
            ActivityHome.strStreetName = strStreetName;
            ActivityValidate.validationOn = false;

            // Completion arrives as TASK_PERMIT_RECORD.
            accelaApis.loadPermitRecordsV4(ActivitySearch.this, ActivitySearch.this, Constants.TASK_PERMIT_RECORD, ActivityHome.strValue, ActivityHome.strStreetNo, ActivityHome.strStreetName,Common.buttonTypeText);
        }
        else
        {
            accelaApis.loadAgencyLogin(ActivitySearch.this, ActivitySearch.this, Constants.TASK_LOGIN);
        }
    }

    /**
     * Modal message whose OK button only dismisses it; back also closes it because it is
     * cancelable.
     */
    private void displayAlert(String strMessage)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strMessage);
        builder.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
        });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();

        // Returns false even after finishing, so the item is not reported as handled.
        return false;
    }

    /**
     * Drives the request chain: each AccelaApis call names the task constant it reports here, and
     * the branch for that constant starts the next call or ends the chain. The error and login
     * checks are separate ifs; the remaining tasks form one else-if chain.
     */
    @Override
    public void onTaskComplete(int task)
    {
        if (task == Constants.TASK_ERROR_VALIDATE)
        {
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        if (task == Constants.TASK_LOGIN)
        {
            // Login succeeded, so the dispatch from the search click is repeated using the
            // permitType saved by validateSearchText.
            if (Common.userDetail != null)
            {
                if (Common.permitType == Common.PERMIT_TYPE.ADDRESS || Common.permitType == Common.PERMIT_TYPE.PERMIT_NUMBER)
                    validateAndLogin();
                else
                    validateAuthorizationCodeAndLogin();
            }
            else
            {
                // No user after the login attempt is reported to the user as an internet error.
                progressDialog.dismiss();
                Toast.makeText(this, getString(R.string.txt_error_internet), Toast.LENGTH_SHORT).show();
            }
        }

        if (task == Constants.TASK_SEARCH_PROFESSIONAL)
        {
            if (progressDialog != null)
                progressDialog.dismiss();
            // A new blocking dialog covers the record loading that follows a successful
            // verification.
            progressDialog = ProgressDialog.show(this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait),true,false);

            // The license number held in strSearchText becomes the record query value.
            validateAndLogin();
        }
        else if (task == Constants.TASK_PERMIT_RECORD)
        {
            // The query fills FragmentPermit.permitManager; with at least one permit, addresses
            // and the conditions of the first permit are loaded next.
            if (FragmentPermit.permitManager.getSize() > 0)
            {
                Common.getRecordsAndLoadAddressFromBackend(this,this);
                Common.loadConditionsFromRecordId(this,this,0);
            }
            else
            {
                displayAlert(getString(R.string.txt_msg_norecordsfound));
                progressDialog.dismiss();
            }
        }
        else if(task == Constants.TASK_ADDRESS_RECORDID)
        {
            // Inspections are fetched one permit at a time from index 0, and each TASK_INSPECTION
            // below advances inspectionCounter; the inspection screen opens without waiting for
            // them.
            FragmentInspection.inspectionCounter = 0;
            Common.loadInspectionsFromRecordId(this,this,0);
            Common.loadConditionsFromRecordId(this,this,0);
            progressDialog.dismiss();
            startActivity(new Intent(this,ActivityPermitInspection.class));
        }
        else if (task == Constants.TASK_INSPECTION)
        {
            // Marks the permit just processed as no longer downloading, moves the counter to the
            // next permit and tells the inspection fragment, when it exists, that a download
            // finished.
            FragmentPermit.permitManager.getPermitAt(FragmentInspection.inspectionCounter).setDownloading(false);
            FragmentInspection.inspectionCounter++;
            if (ActivityPermitInspection.fragmentInspection != null)
                ActivityPermitInspection.fragmentInspection.onTaskComplete(Constants.TASK_INSPECTION_DOWNLOADED);
        }
        else if (task == Constants.TASK_PERMIT_CONDITIONS)
        {
        }
    }
}
