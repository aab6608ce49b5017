/*
 * Edits one custom table entry: a CustomTable arrives in the intent extras, its fields are shown
 * as list rows, and the user's answers are collected in a JSON object keyed by field text. Typing
 * goes through one shared TextWatcher, and Y/N rows toggle when tapped. Dropdown rows open
 * ActivityOptionSelectionList, and onActivityResult writes the pick back using the row position
 * saved in index. On Done, required fields are checked against the JSON; if they all have values,
 * the JSON string is stored on the table and the table goes back to the caller with the
 * createnewcustomtable flag.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPermitCustomTable extends Activity implements Task {

    private ListView listViewASI;
    private AdapterCustomTable adapterCustomTable;
    /**
     * The table being edited; it is read from the extras and is the same object returned in the
     * result on Done.
     */
    CustomTable customTable;
    /**
     * Passed back unchanged so the list screen knows whether to append the table or replace the
     * row it opened.
     */
    Boolean isCreateNewCustomTable;
    /**
     * Answers keyed by field text; the adapter is given this object when it is built and the row
     * handlers and result callback write into it.
     */
    private JSONObject userSelectedJSON;

    /**
     * Back closes without setting a result, so edits made here are not returned.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permit_customform);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The caller must supply extras; with none, getExtras() returns null and this line throws.
        customTable = (CustomTable) getIntent().getExtras().getSerializable("customtable");
        isCreateNewCustomTable = getIntent().getExtras().getBoolean("createnewcustomtable", false);
        initialization();
        displayDetail();
    }

    private void initialization() {
        listViewASI = (ListView) findViewById(R.id.listViewASI);
    }

    private void displayDetail() {
        try {
            // An empty saved string means nothing was answered yet, so editing starts from an
            // empty object; otherwise the saved answers are parsed so reopening a table restores
            // them.
            if (customTable.getUserSelectedJSONString().equals("")) {
                userSelectedJSON = new JSONObject();
            } else {
                userSelectedJSON = new JSONObject(customTable.getUserSelectedJSONString());
            }
            adapterCustomTable = new AdapterCustomTable(
                    this,
                    textWatcher,
                    R.layout.row_field,
                    customTable.getArrayListFields(),
                    userSelectedJSON);
            listViewASI.setAdapter(adapterCustomTable);
            listViewASI.setOnItemClickListener(itemClickListener);
        } catch (Exception e) {
        }
    }

    /**
     * Position of the row last tapped, read by onActivityResult to find the field a dropdown
     * choice belongs to; -1 until a row is tapped.
     */
    int index=-1;
    /**
     * One watcher serves every text row, and its callbacks do not say which EditText changed, so
     * afterTextChanged uses the focused view and reads its tag as the JSON key.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the focused EditText being typed in is stored; when the focus has moved off it
            // (for example a field's setText on losing it), nothing is stored.
            if (!(getCurrentFocus() instanceof EditText) || ((EditText) getCurrentFocus()).getText() != editable) return;
            EditText editText = (EditText) getCurrentFocus();
            String fieldText = (String) editText.getTag();
            try {
                userSelectedJSON.put(fieldText, editText.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            index = position;
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            TextView textViewFieldValue = (TextView) view.findViewById(R.id.textViewFieldValue);
            TextView textViewFieldDescription = (TextView) view.findViewById(R.id.textViewFieldDescription);
            final EditText editTextFieldValue = (EditText) view.findViewById(R.id.editTextFieldValue);
            // When the field loses focus its current text is set on it again.
            editTextFieldValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        editTextFieldValue.setText(editTextFieldValue.getText().toString());
                    }
                }
            });

            // Type names are compared ignoring case. A tap flips the checkbox and records "Y" when
            // it becomes checked, "N" when it becomes unchecked, for example an unchecked row
            // tapped once turns checked and stores "Y".
            if (customTable.getArrayListFields().get(position).getFieldType().equalsIgnoreCase("Radio(Y/N)")) {
                try {
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                        userSelectedJSON.put(customTable.getArrayListFields().get(position).getText(), "Y");
                    } else {
                        checkBox.setChecked(false);
                        userSelectedJSON.put(customTable.getArrayListFields().get(position).getText(), "N");
                    }
                } catch (Exception e) {
                }
                // The field's selected flag mirrors the checkbox after the toggle.
                customTable.getArrayListFields().get(position).setSelected(
                        checkBox.isChecked());
            } else if (customTable.getArrayListFields().get(position).getFieldType().equalsIgnoreCase("DropdownList")) {
                // Dropdown rows are not typed into; the choice comes from the option list screen,
                // with the current value passed so it can be preselected.
                editTextFieldValue.setVisibility(View.GONE);
                adapterCustomTable.notifyDataSetChanged();
                final ArrayList<String> arrayListOptions = customTable.getArrayListFields().get(position).getArrayListOptions();
                Intent intent = new Intent(ActivityPermitCustomTable.this, ActivityOptionSelectionList.class);
                intent.putExtra("arraylistoptiontypes", arrayListOptions);
                intent.putExtra("selecteditem", textViewFieldValue.getText().toString());
                intent.putExtra("title", customTable.getArrayListFields().get(position).getText());
                startActivityForResult(intent, Constants.ACTIVITY_PERMIT_CUSTOM_TABLEOPTION_SELECTION_LIST);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed pick from the option list is stored; a cancelled pick leaves the
        // answers as they were.
        if (requestCode == Constants.ACTIVITY_PERMIT_CUSTOM_TABLEOPTION_SELECTION_LIST &&
                resultCode == RESULT_OK) {
            try {
                String selectedItem = data.getExtras().getString("selecteditem");
                Field field = customTable.getArrayListFields().get(index);
                // The choice is stored under the text of the field at index, the row tapped before
                // the list was opened.
                userSelectedJSON.put(field.getText(), selectedItem);
                adapterCustomTable.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_with_done_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes without a result, discarding edits; an activity that never calls setResult
        // returns RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_done) {
            Boolean isFormValid = true;
            if (customTable != null && customTable.getArrayListFields() != null &&
                    customTable.getArrayListFields().size() != 0) {
                for (int i = 0; i < customTable.getArrayListFields().size(); i++) {
                    Field field = customTable.getArrayListFields().get(i);
                    // Only fields whose isRequired is "Y" in any case are checked. A missing key
                    // makes getString throw, which counts as invalid just like an empty value.
                    if (field.getIsRequired().equalsIgnoreCase("Y")) {
                        try {
                            if (userSelectedJSON.getString(field.getText()).equals("")) {
                                isFormValid = false;
                                break;
                            }
                        } catch (JSONException e) {
                            isFormValid = false;
                            e.printStackTrace();
                        }
                    }
                }
                if (isFormValid) {
                    // The answers are saved back onto the table as a string so the list screen
                    // keeps them and displayDetail can restore them later.
                    customTable.setUserSelectedJSONString(userSelectedJSON.toString());
                    // The incoming intent is reused as the result data, with its extras
                    // overwritten by the edited table and the flag.
                    setResult(RESULT_OK,
                            getIntent().putExtra("customtable", customTable).putExtra("createnewcustomtable",isCreateNewCustomTable));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please provide the required information", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A table with no fields has nothing to validate and closes without a result.
                finish();
            }
        }
        return true;
    }

    /**
     * Required by Task; no background task reports to this screen.
     */
    @Override
    public void onTaskComplete(int taskId) {

    }
}
