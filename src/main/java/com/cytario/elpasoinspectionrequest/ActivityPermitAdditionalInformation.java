/*
 * Edits the job value of the shared permit and saves it only when Done is pressed with non-empty
 * text.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityPermitAdditionalInformation extends Activity {

    private EditText editTextjobValue;
    private Permit permit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permit_additionalinformation);
        getActionBar().setTitle(getString(R.string.txt_title_app));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The same object as Common.permit, not a copy, so the value set on Done is visible to
        // every screen that reads Common.permit.
        permit = Common.permit;
        initialization();
        displayInformation();
    }

    private void initialization() {
        editTextjobValue = (EditText) findViewById(R.id.editTextjobValue);
    }

    private void displayInformation() {
        editTextjobValue.setText(permit.getJobValue$());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_with_done_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without writing, leaving the job value unchanged.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_done) {
            // Any non-empty text is accepted with no numeric check; empty input shows a toast and
            // keeps the screen open.
            if (editTextjobValue.getText().toString().length() > 0) {
                permit.setJobValue$(editTextjobValue.getText().toString());
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Please provide the required information", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }
}
