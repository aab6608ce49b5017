/*
 * Collects a work-location address for the shared permit in Common.permit, lets the user pick a
 * street direction and type from fixed lists, and starts an owner lookup for that address. A
 * search tap requires a street number and name, builds an Address from every field, stores it on
 * the permit and calls AccelaApis with TASK_PARCEL while a progress dialog blocks the screen. When
 * onTaskComplete receives TASK_PARCEL, the form is refilled from the permit's address and
 * ActivityWorkLocation opens.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Task lets AccelaApis report completion through onTaskComplete.
 */
public class ActivitySearchWorkLocation extends Activity implements Task
{

    private TextView textViewStreetDirection;
    private TextView textViewStreetType;
    private EditText editTextStreetNo;
    private EditText editTextStreetName;
    private EditText editTextCity;
    private EditText editTextState;
    private EditText editTextZip;
    private RelativeLayout relativeLayoutSearch;
    /**
     * Static, so it is not tied to one instance; loadOwnerDetails shows it and the TASK_PARCEL
     * completion dismisses it.
     */
    public static ProgressDialog progressDialog;
    /**
     * Choices for the direction picker, filled in initialization.
     */
    private String[] streetDirectionList;
    /**
     * Same object as Common.permit, so address changes made here are visible through Common as
     * well.
     */
    private Permit permit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_work_location);

        getActionBar().setTitle(getString(R.string.txt_title_app));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        permit = Common.permit;

        initialization();
    }

    private void initialization()
    {
        editTextStreetNo = (EditText)findViewById(R.id.editTextStreetNumber);

        textViewStreetDirection = (TextView)findViewById(R.id.textViewStreetDirection);
        textViewStreetDirection.setOnClickListener(clickListener);

        editTextStreetName = (EditText)findViewById(R.id.editTextStreetName);

        textViewStreetType = (TextView)findViewById(R.id.textViewStreetType);
        textViewStreetType.setOnClickListener(clickListener);

        editTextCity = (EditText)findViewById(R.id.editTextCity);
        editTextState = (EditText)findViewById(R.id.editTextState);
        editTextZip = (EditText)findViewById(R.id.editTextZipCode);

        relativeLayoutSearch = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);
        relativeLayoutSearch.setOnClickListener(clickListener);

        // Eight fixed compass directions in the order the picker lists them; getIndexByName maps
        // the current label back to one of these positions.
        streetDirectionList = new String[8];
        streetDirectionList[0] = "E";
        streetDirectionList[1] = "N";
        streetDirectionList[2] = "NE";
        streetDirectionList[3] = "NW";
        streetDirectionList[4] = "S";
        streetDirectionList[5] = "SE";
        streetDirectionList[6] = "SW";
        streetDirectionList[7] = "W";

        // Indices 0 to 80 of the shared Common.streetTypeList are rewritten in alphabetical order
        // each time this screen is created, so that array needs at least 81 slots; the picker and
        // getIndexByName read it as it stands.
        Common.streetTypeList[0] = "ACRE";
        Common.streetTypeList[1] = "AVE";
        Common.streetTypeList[2] = "BAY";
        Common.streetTypeList[3] = "BCH";
        Common.streetTypeList[4] = "BLF";
        Common.streetTypeList[5] = "BLVD";
        Common.streetTypeList[6] = "BND";
        Common.streetTypeList[7] = "BYU";
        Common.streetTypeList[8] = "CIR";
        Common.streetTypeList[9] = "CITY";
        Common.streetTypeList[10] = "CPE";
        Common.streetTypeList[11] = "CRES";
        Common.streetTypeList[12] = "CRK";
        Common.streetTypeList[13] = "CT";
        Common.streetTypeList[14] = "CTR";
        Common.streetTypeList[15] = "CV";
        Common.streetTypeList[16] = "CYN";
        Common.streetTypeList[17] = "DR";
        Common.streetTypeList[18] = "DY";
        Common.streetTypeList[19] = "EST";
        Common.streetTypeList[20] = "ESTS";
        Common.streetTypeList[21] = "FRK";
        Common.streetTypeList[22] = "FWY";
        Common.streetTypeList[23] = "GDN";
        Common.streetTypeList[24] = "GLN";
        Common.streetTypeList[25] = "GRV";
        Common.streetTypeList[26] = "HL";
        Common.streetTypeList[27] = "HLS";
        Common.streetTypeList[28] = "HOLW";
        Common.streetTypeList[29] = "HTS";
        Common.streetTypeList[30] = "HVN";
        Common.streetTypeList[31] = "HWY";
        Common.streetTypeList[32] = "ISLE";
        Common.streetTypeList[33] = "KNL";
        Common.streetTypeList[34] = "KNLS";
        Common.streetTypeList[35] = "LAND";
        Common.streetTypeList[36] = "LN";
        Common.streetTypeList[37] = "LNDG";
        Common.streetTypeList[38] = "LNL";
        Common.streetTypeList[39] = "LOOP";
        Common.streetTypeList[40] = "LOT";
        Common.streetTypeList[41] = "MALL";
        Common.streetTypeList[42] = "MDWS";
        Common.streetTypeList[43] = "MEWS";
        Common.streetTypeList[44] = "OAKS";
        Common.streetTypeList[45] = "PARK";
        Common.streetTypeList[46] = "PASS";
        Common.streetTypeList[47] = "PATH";
        Common.streetTypeList[48] = "PKWY";
        Common.streetTypeList[49] = "PL";
        Common.streetTypeList[51] = "PSGE";
        Common.streetTypeList[50] = "PLZ";
        Common.streetTypeList[52] = "PT";
        Common.streetTypeList[53] = "PWY";
        Common.streetTypeList[54] = "RD";
        Common.streetTypeList[55] = "RDG";
        Common.streetTypeList[56] = "RNCH";
        Common.streetTypeList[57] = "ROW";
        Common.streetTypeList[58] = "RTE";
        Common.streetTypeList[59] = "RUN";
        Common.streetTypeList[60] = "SMT";
        Common.streetTypeList[61] = "SPG";
        Common.streetTypeList[62] = "SPGS";
        Common.streetTypeList[63] = "SPUR";
        Common.streetTypeList[64] = "SQ";
        Common.streetTypeList[65] = "ST";
        Common.streetTypeList[66] = "STA";
        Common.streetTypeList[67] = "STS";
        Common.streetTypeList[68] = "SUR";
        Common.streetTypeList[69] = "TER";
        Common.streetTypeList[70] = "TEST";
        Common.streetTypeList[71] = "TKTR";
        Common.streetTypeList[72] = "TRAK";
        Common.streetTypeList[73] = "TRL";
        Common.streetTypeList[74] = "TRLS";
        Common.streetTypeList[75] = "VIS";
        Common.streetTypeList[76] = "VW";
        Common.streetTypeList[77] = "WALK";
        Common.streetTypeList[78] = "WASH";
        Common.streetTypeList[79] = "WAY";
        Common.streetTypeList[80] = "XING";
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.relativeLayoutSearch)
            {
                // Both required fields are tested after trimming, so blanks alone are rejected;
                // city, state and zip may stay empty.
                if (editTextStreetNo.getText().toString().trim().equals("") || editTextStreetName.getText().toString().trim().equals(""))
                {
                    displayAlert("Please enter Street Number and Street Name.");
                }
                else
                {
                    // Each field is copied untrimmed. Direction and type come from the label text,
                    // so after Clear they carry the word "Select".
                    Address address = new Address();
                    address.setStreetNumber(editTextStreetNo.getText().toString());
                    address.setStreetName(editTextStreetName.getText().toString());
                    address.setState(editTextState.getText().toString());
                    address.setDirection(textViewStreetDirection.getText().toString());
                    address.setStreetType(textViewStreetType.getText().toString());
                    address.setCity(editTextCity.getText().toString());
                    address.setZip(editTextZip.getText().toString());

                    // Replaces the permit's address before the lookup, which receives the permit
                    // itself.
                    permit.setPermitAddress(address);

                    loadOwnerDetails();
                }
            }
            else if (view.getId() == R.id.textViewStreetDirection)
            {
                // Pre-checks the entry matching the current label; a label not in the list, such
                // as "Select", gives -1, which leaves nothing checked.
                AlertDialog alertDialog = new AlertDialog.Builder(ActivitySearchWorkLocation.this)
                        .setTitle("Select:")
                        .setSingleChoiceItems(streetDirectionList, getIndexByName(streetDirectionList,textViewStreetDirection.getText().toString()), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which)
                            {
                                // Picking writes straight into the permit's address and the label
                                // is then set from it; tapping an item closes the dialog with no
                                // confirm step.
                                permit.getPermitAddress().setDirection(streetDirectionList[which]);
                                textViewStreetDirection.setText(permit.getPermitAddress().getDirection());
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Clear", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Clear only resets the label; a direction already written to the
                                // permit stays until the next search rebuilds the address from the
                                // labels.
                                textViewStreetDirection.setText("Select");
                            }
                        })
                        .create();
                alertDialog.show();
            }
            else if (view.getId() == R.id.textViewStreetType)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(ActivitySearchWorkLocation.this)
                        .setTitle("Select:")
                        .setSingleChoiceItems(Common.streetTypeList, getIndexByName(Common.streetTypeList,textViewStreetType.getText().toString()), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which)
                            {
                                // Same flow as the direction picker, against the shared street
                                // type list.
                                permit.getPermitAddress().setStreetType(Common.streetTypeList[which]);
                                textViewStreetType.setText(permit.getPermitAddress().getStreetType());
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Clear", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Like the direction Clear, this leaves any type already stored on
                                // the permit in place.
                                textViewStreetType.setText("Select");
                            }
                        })
                        .create();
                alertDialog.show();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();
        // The home item finishes the screen, and every item is then passed to the framework
        // default.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Blocks the screen with a non-cancelable indeterminate dialog while the owner search runs;
     * completion arrives as TASK_PARCEL.
     */
    private void loadOwnerDetails()
    {
        progressDialog = ProgressDialog.show(this,"Fetching Owner information","Please wait...",true,false);

        AccelaApis accelaApis = new AccelaApis();
        accelaApis.searchOwnerDetailFromAddress(permit,this,this,Constants.TASK_PARCEL);
    }

    @Override
    public void onTaskComplete(int task)
    {
        // Only the owner lookup is handled; other task values are ignored.
        if (task == Constants.TASK_PARCEL)
        {
            progressDialog.dismiss();
            displayOwnerDetails();
        }
    }

    /**
     * Copies the permit's address back into the form after the lookup, then opens
     * ActivityWorkLocation; this screen is not finished, so back returns to it.
     */
    private void displayOwnerDetails()
    {
        editTextStreetNo.setText(permit.getPermitAddress().getStreetNumber());
        textViewStreetDirection.setText(permit.getPermitAddress().getDirection());
        editTextStreetName.setText(permit.getPermitAddress().getStreetName());
        textViewStreetType.setText(permit.getPermitAddress().getStreetType());
        editTextCity.setText(permit.getPermitAddress().getCity());
        editTextState.setText(permit.getPermitAddress().getState());
        editTextZip.setText(permit.getPermitAddress().getZip());
        startActivity(new Intent(ActivitySearchWorkLocation.this, ActivityWorkLocation.class));
    }

    /**
     * Linear, case-sensitive exact match returning the first matching index, or -1 for no match or
     * a null or empty array. For example, "NE" in the direction list gives 2 and "ne" gives -1.
     */
    private int getIndexByName(String[] stringList, String selectedString)
    {
        int selectedIndex = -1;

        if (stringList != null)
        {
            if (stringList.length > 0)
            {
                for (int index = 0; index < stringList.length; index++)
                {
                    if (stringList[index].equals(selectedString))
                    {
                        selectedIndex = index;
                        break;
                    }
                }
            }
        }
        return selectedIndex;
    }

    /**
     * Modal message with an OK button that dismisses it; back also closes it because it is
     * cancelable.
     */
    private void displayAlert(String strMessage)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strMessage);
        builder.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }
}
