/*
 * Lets the user pick at most one string from a list passed in the launching intent and returns
 * that choice on Done. The options arrive as "arraylistoptiontypes" and the current choice as
 * "selecteditem". The choice goes back under "selecteditem" and is an empty string when nothing is
 * selected.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ActivityPermitASIOptionSelectionList extends Activity {

    private ListView listViewTypes;
    private ArrayList<String> arrayListPartTypes;
    private AdapterPermitASIOptionSelection adapterTypeSelection;
    /**
     * Position of the row tapped last; -1 before any tap.
     */
    private int listIndex = -1;
    private String selectedItem = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permit_asi_selection_list);
        getActionBar().setTitle(getString(R.string.txt_title_app));
        if (getIntent().getExtras() != null) {
            // Without extras the list stays null and displayList shows nothing.
            arrayListPartTypes = (ArrayList<String>) getIntent().getExtras().getSerializable("arraylistoptiontypes");
            selectedItem = getIntent().getExtras().getString("selecteditem");

        }
        initialization();
        displayList();
    }

    private void initialization() {
        listViewTypes = (ListView) findViewById(R.id.listViewTypes);
        listViewTypes.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listIndex = position;
            // Tapping the selected row clears the choice, and tapping any other row replaces it.
            // The adapter's selectedType is kept equal to selectedItem so the rows redraw their
            // check state.
            if (arrayListPartTypes.get(listIndex).equals(selectedItem)) {
                selectedItem = "";
                adapterTypeSelection.selectedType = "";
            } else {
                selectedItem = arrayListPartTypes.get(listIndex);
                adapterTypeSelection.selectedType = arrayListPartTypes.get(listIndex);
            }
            adapterTypeSelection.notifyDataSetChanged();
        }
    };

    private void displayList() {
        if (arrayListPartTypes != null && arrayListPartTypes.size() > 0) {
            adapterTypeSelection = new AdapterPermitASIOptionSelection(this, R.layout.row_permit_asi_option_selection, arrayListPartTypes, selectedItem);
            listViewTypes.setAdapter(adapterTypeSelection);
            adapterTypeSelection.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_with_done_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_done) {
            // Sends back the launching intent itself, so its other extras return with it. Leaving
            // through Home sets no result, which Android reports to the caller as RESULT_CANCELED.
            setResult(Activity.RESULT_OK, getIntent().putExtra("selecteditem", selectedItem));
            finish();
        }
        return true;
    }
}
