/*
 * Login screen. It checks that both fields are filled and shows an alert naming whatever is
 * missing. Otherwise it shows a progress dialog and starts the agency login through `AccelaApis`,
 * passing this activity as the `Task` callback. When that reports `TASK_LOGIN`, it dismisses the
 * dialog and opens the permit validation screen.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class ActivityLogin extends Activity implements Task {

    private EditText editTextUsername, editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getActionBar().setTitle(getString(R.string.txt_title_app));

        initialization();
    }

    private void initialization() {
        editTextUsername = findViewById(R.id.editTextUserName);
        editTextPassword = findViewById(R.id.editTextPassword);

        // The whole layout acts as the login button, so the click listener compares against this
        // layout's id.
        RelativeLayout relativeLayoutLogin = findViewById(R.id.relativeLayoutLogin);
        relativeLayoutLogin.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.relativeLayoutLogin) {
                String userName = editTextUsername.getText().toString();
                String password = editTextPassword.getText().toString();

                // Checked first so that two empty fields give one combined message instead of only
                // the username message.
                if (userName.equals("") && password.equals("")) {
                    displayAlert("Please provide both username and password.");
                    return;
                }

                if (userName.equals("")) {
                    displayAlert("Please provide username.");
                    return;
                }

                if (password.equals("")) {
                    displayAlert("Please provide password.");
                    return;
                }

                // Cancelable, unlike the history screen's dialog, so the user can back out while
                // login runs.
                progressDialog = ProgressDialog.show(ActivityLogin.this, "Logging in", "Please wait...", true, true);
                AccelaApis accelaApis = new AccelaApis();
                accelaApis.loadAgencyLogin(ActivityLogin.this, ActivityLogin.this, Constants.TASK_LOGIN);
            }

        }
    };

    /**
     * A plain dismissible alert with a single Ok button that only closes it.
     */
    private void displayAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityLogin.this);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setCancelable(true);

        // Create Alert Window
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Popup the alert
        alertDialog.show();
    }

    /**
     * Assigned only when a login is started from the click listener; `onTaskComplete` dismisses
     * it, so completion is expected only after that click.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onTaskComplete(int taskId) {
        if (taskId == Constants.TASK_LOGIN) {
            progressDialog.dismiss();

            Intent intent = new Intent(ActivityLogin.this, ActivityPermitLisenceValidate.class);
            // Tells the validation screen it was opened right after login.
            intent.putExtra("isfromlogin", true);
            startActivity(intent);
        }
    }
}
