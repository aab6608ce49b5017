/*
 * Single-choice picker. It receives a list of strings and the current choice through the
 * "arraylistoptiontypes" and "selecteditem" extras and shows them with
 * `AdapterPermitASIOptionSelection`. Tapping a row toggles the choice. Done returns the choice as
 * "selecteditem" with `RESULT_OK`, while Home closes without setting a result.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ActivityOptionSelectionList extends Activity {

    private ListView listViewTypes;

    private ArrayList<String> arrayListPartTypes;

    private AdapterPermitASIOptionSelection adapterTypeSelection;
    private int listIndex = -1;

    /**
     * An empty string means nothing is chosen; it becomes null if the intent carries extras but no
     * "selecteditem" string.
     */
    private String selectedItem = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_selection_list);

        getActionBar().setTitle(getString(R.string.txt_title_app));

        if (getIntent().getExtras() != null) {
            arrayListPartTypes = (ArrayList<String>) getIntent().getExtras().getSerializable("arraylistoptiontypes");

            selectedItem = getIntent().getExtras().getString("selecteditem");
        }

        initialization();

        displayList();
    }

    private void initialization() {
        listViewTypes = findViewById(R.id.listViewTypes);
        listViewTypes.setOnItemClickListener(itemClickListener);
    }

    private void displayList() {
        // With no extras or an empty list no adapter is set, so the list is empty and no row click
        // can occur.
        if (arrayListPartTypes != null && arrayListPartTypes.size() > 0) {
            adapterTypeSelection = new AdapterPermitASIOptionSelection(ActivityOptionSelectionList.this, R.layout.row_option_selection, arrayListPartTypes, selectedItem);
            listViewTypes.setAdapter(adapterTypeSelection);
            adapterTypeSelection.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {

            listIndex = position;

            // Tapping the chosen row clears the choice; tapping any other row replaces it. For
            // example with "A" chosen, tapping "A" gives "" and tapping "B" gives "B".
            if (arrayListPartTypes.get(listIndex).equals(selectedItem)) {
                selectedItem = "";
                // The adapter keeps its own copy of the choice, so it is updated here too before
                // the redraw.
                adapterTypeSelection.selectedType = "";
            } else {
                selectedItem = arrayListPartTypes.get(listIndex);
                adapterTypeSelection.selectedType = arrayListPartTypes.get(listIndex);
            }
            adapterTypeSelection.notifyDataSetChanged();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_done_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_done) {
            // The incoming intent is reused as the result, so its original extras are returned
            // with "selecteditem" overwritten.
            setResult(Activity.RESULT_OK, getIntent().putExtra("selecteditem", selectedItem));
            finish();
        }
        // Returns true for every item, marking it handled even when it is neither home nor done.
        return true;
    }
}
