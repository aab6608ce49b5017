/*
 * Edits the custom-form answers of a permit on a copy of Common.permit. If the form settings
 * haven't been loaded, it requests them and waits for onTaskComplete before building the list.
 * Answers are kept in a JSONObject keyed by field text. Radio rows toggle "Y"/"N" in place, and
 * dropdown rows open ActivityOptionSelectionList, with the result stored in onActivityResult using
 * the remembered row index. Done checks required fields, saves the answers as a string in the form
 * settings and writes the copy back to Common.permit.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.commons.lang3.SerializationUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPermitCustomForm extends Activity implements Task
{
    private ListView listViewASI;
    private AdapterCustomForm adapterCustomForm;
    private ProgressDialog progressDialog;
    private Permit permit;

    private JSONObject userSelectedJSON;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permit_customform);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A deep copy made through serialization, so edits don't reach Common.permit until one of
        // the write-backs below; Permit must be Serializable.
        permit = SerializationUtils.clone(Common.permit);
        initialization();
        loadPermitASI();
    }

    private void initialization()
    {
        listViewASI = (ListView) findViewById(R.id.listViewASI);
    }

    private void loadPermitASI()
    {
        if (permit.getCustomFormSettings() == null)
        {
            progressDialog = ProgressDialog.show(this, "Loading", "Please wait...", true, false);
            // An empty CustomForm is attached before the request, so later code never sees null
            // settings on this permit.
            permit.setCustomFormSettings(new CustomForm());
            new AccelaApis().loadPermitCustomForms(this, this, Constants.TASK_PERMIT_CUSTOMFORM, permit);
        }
        else
        {
            displayDetails();
        }
    }

    private void displayDetails()
    {
        try
        {
            // Restores answers saved by an earlier Done; a null or empty string starts an empty
            // answer object.
            if (permit.getCustomFormSettings().getUserSelectedJSONString() != null && !permit.getCustomFormSettings().getUserSelectedJSONString().equals(""))
            {
                userSelectedJSON = new JSONObject(permit.getCustomFormSettings().getUserSelectedJSONString());
            }
            else
            {
                userSelectedJSON = new JSONObject();
            }

            adapterCustomForm = new AdapterCustomForm(this, textWatcher, R.layout.row_field, permit.getCustomFormSettings().getArrayListFields(), userSelectedJSON);

            listViewASI.setAdapter(adapterCustomForm);
            listViewASI.setOnItemClickListener(itemClickListener);
        }
        catch (Exception ex)
        {

        }

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
            // Remembered because onActivityResult receives only the chosen text and needs this
            // position to know which field it belongs to.
            index = pos;
            final CheckBox checkBoxRadioSelection = ((CheckBox) view.findViewById(R.id.checkBox));
            TextView textViewFieldValue = (TextView) view.findViewById(R.id.textViewFieldValue);
            TextView textViewFieldDescription = (TextView) view.findViewById(R.id.textViewFieldDescription);
            Field field = permit.getCustomFormSettings().getArrayListFields().get(pos);
            // Field types are matched case-insensitively; taps on Text, TextArea and Number rows
            // do nothing here.
            if (field.getFieldType().equalsIgnoreCase("Radio(Y/N)"))
            {
                // An unchecked box becomes checked with answer "Y", and a checked box becomes
                // unchecked with "N". The Field's selected flag is then set to match the box.
                if (!checkBoxRadioSelection.isChecked())
                {
                    checkBoxRadioSelection.setChecked(true);
                    try
                    {
                        userSelectedJSON.put(field.getText(), "Y");
                    }
                    catch (Exception ex)
                    {

                    }
                }
                else
                {
                    checkBoxRadioSelection.setChecked(false);
                    try
                    {
                        userSelectedJSON.put(field.getText(), "N");
                    }
                    catch (Exception ex)
                    {

                    }
                }
                permit.getCustomFormSettings().getArrayListFields().get(pos).setSelected(checkBoxRadioSelection.isChecked());
            }
            else if (field.getFieldType().equalsIgnoreCase("DropdownList"))
            {
                adapterCustomForm.notifyDataSetChanged();
                ArrayList<String> arrayListOptions = permit.getCustomFormSettings().getArrayListFields().get(pos).getArrayListOptions();
                Intent intent = new Intent(ActivityPermitCustomForm.this, ActivityOptionSelectionList.class);
                intent.putExtra("arraylistoptiontypes", arrayListOptions);
                // The row's current text is passed as the preselected item so the picker opens
                // with it marked.
                intent.putExtra("selecteditem", textViewFieldValue.getText().toString());
                intent.putExtra("title", field.getText());
                startActivityForResult(intent, Constants.ACTIVITY_OPTION_SELECTION_LIST);
            }
            else if (field.getFieldType().equalsIgnoreCase("Text") || field.getFieldType().equalsIgnoreCase("TextArea"))
            {

            }
            else if (field.getFieldType().equalsIgnoreCase("Number"))
            {

            }
        }
    };
    int index = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.ACTIVITY_OPTION_SELECTION_LIST)
        {
            // Only RESULT_OK stores the choice; a cancelled picker leaves the previous answer in
            // place.
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    String selectedItem = data.getExtras().getString("selecteditem");
                    Field field = permit.getCustomFormSettings().getArrayListFields().get(index);
                    userSelectedJSON.put(field.getText(), selectedItem);
                    adapterCustomForm.notifyDataSetChanged();
                }
                catch (Exception ex)
                {

                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Writes the working copy back on Back without validation. Answers stay only in
            // userSelectedJSON, because the saved JSON string is updated only on Done.
            Common.permit = permit;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTaskComplete(int taskid)
    {
        if (taskid == Constants.TASK_PERMIT_CUSTOMFORM)
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            // A clone of the loaded permit is stored, so the fetched form settings are kept even
            // if the user leaves without pressing Done.
            Common.permit = SerializationUtils.clone(permit);
            displayDetails();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_with_done_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            Common.permit = permit;
            finish();
        }
        else if (item.getItemId() == R.id.action_done)
        {
            Boolean isValid = true;
            // With no settings or no fields, Done just closes the screen and Common.permit is not
            // updated.
            if (permit.getCustomFormSettings() != null && permit.getCustomFormSettings().getArrayListFields() != null && permit.getCustomFormSettings().getArrayListFields().size() != 0)
            {
                for (int i = 0; i < permit.getCustomFormSettings().getArrayListFields().size(); i++)
                {
                    Field field = permit.getCustomFormSettings().getArrayListFields().get(i);
                    // A required field needs a non-empty answer. A required field the user never
                    // touched has no key, so getString throws JSONException, which also marks the
                    // form invalid.
                    if (field.getIsRequired().equalsIgnoreCase("Y"))
                    {
                        try
                        {
                            if (userSelectedJSON.getString(field.getText()).equals(""))
                            {
                                isValid = false;
                                break;
                            }
                        }
                        catch (JSONException e)
                        {
                            isValid = false;
                            e.printStackTrace();
                        }
                    }
                }
                if (isValid)
                {
                    try
                    {
                        // The form settings id is added under "id", so the saved answer string
                        // carries the id of the form it belongs to.
                        userSelectedJSON.put("id", permit.getCustomFormSettings().getId());
                    }
                    catch (Exception ex)
                    {
                    }
                    permit.getCustomFormSettings().setUserSelectedJSONString(userSelectedJSON.toString());
                    Common.permit = permit;
                    finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Please provide the required information", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                finish();
            }
        }
        return true;
    }

    /**
     * Passed to AdapterCustomForm; afterTextChanged stores the focused EditText's text under its
     * tag, the field text.
     */
    TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Only the edit box being typed in is stored; a redraw's setText on another row is not.
            if (!(getCurrentFocus() instanceof EditText) || ((EditText) getCurrentFocus()).getText() != s) return;
            EditText editText = (EditText) getCurrentFocus();
            try
            {
                userSelectedJSON.put((String) editText.getTag(), editText.getText().toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    };
}
