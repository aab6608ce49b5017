/*
 * Edits the project name, detailed description and job value of the permit held in Common.permit.
 * The name and description fields are filled from the permit when the screen opens. The done
 * action writes all three back and closes the screen, but only when the job value is not empty;
 * otherwise a toast asks for the required information.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityPermitDetailInformation extends Activity {

    private EditText editTextNameOfProject, editTextDetailedDescription, editTextjobValue;
    /**
     * Same object as Common.permit, so the setters below change the shared permit directly.
     */
    private Permit permit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permit_detail_information);
        getActionBar().setTitle(getString(R.string.txt_title_app));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        permit = Common.permit;
        initialization();
        displayInformation();
    }

    private void initialization() {
        editTextNameOfProject = (EditText) findViewById(R.id.editTextNameOfTheProject);
        editTextDetailedDescription = (EditText) findViewById(R.id.editTextDetailedDescription);
        editTextjobValue = (EditText) findViewById(R.id.editTextjobValue);
    }

    private void displayInformation() {
        editTextNameOfProject.setText(permit.getNameOfProject());
        editTextDetailedDescription.setText(permit.getDetailInformation());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_done_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than Up acts as Done. Job value is the only required field: an empty
        // value shows the toast and keeps the screen open, while the name and description may be
        // empty.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (editTextjobValue.getText().toString().length() > 0) {
            permit.setJobValue$(editTextjobValue.getText().toString());
            permit.setNameOfProject(editTextNameOfProject.getText().toString());
            permit.setDetailInformation(editTextDetailedDescription.getText().toString());
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please provide the required information", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
