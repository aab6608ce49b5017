/*
 * Shows the custom tables of the permit held in Common.permit and lets the user open, add and
 * delete them. If the permit has no custom table settings yet, they are loaded through AccelaApis
 * under a progress dialog; otherwise the list is drawn at once. In normal mode a row tap opens
 * ActivityPermitCustomTable with that table, Add opens it with the settings template and
 * createnewcustomtable true, and onActivityResult appends or replaces the returned table. In edit
 * mode taps toggle row selection for Delete. The local permit is written back to Common.permit on
 * Up or Back.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.lang3.SerializationUtils;

public class ActivityPermitCustomTableList extends Activity implements Task {

    private ListView listView;
    private TextView textViewError;
    private ProgressDialog progressDialog;
    /**
     * Position of the row opened for editing; onActivityResult replaces the table at this
     * position. Stays -1 until a row is opened.
     */
    private int selectedIndex = -1;
    /**
     * Taken from Common.permit in onCreate, so it is the same object until onTaskComplete assigns
     * a clone to Common.permit.
     */
    private Permit permit;

    /**
     * Kept from onCreateOptionsMenu so menu item handlers can switch item visibility; null until
     * the menu is created.
     */
    private Menu menu;

    private AdapterCustomTableList adapterCustomTableList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permit_customtable_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        permit = Common.permit;
        initialization();
        loadPermitCustomTable();
    }

    private void initialization() {
        listView = (ListView) findViewById(R.id.listView);
        textViewError = (TextView) findViewById(R.id.textViewError);
    }

    private void loadPermitCustomTable() {
        // Null settings means the template has not been fetched. The table list is reset to empty
        // before the request, and the progress dialog cannot be cancelled. Passing this as the
        // Task means onTaskComplete is called with TASK_PERMIT_CUSTOMTABLE.
        if (permit.getCustomTableSettings() == null) {
            progressDialog = ProgressDialog.show(
                    this,
                    "Loading",
                    "Please wait...",
                    true,
                    false);
            permit.setArraylistOfCustomTable(new ArrayList<CustomTable>());
            new AccelaApis().loadPermitCustomTable(this, this, Constants.TASK_PERMIT_CUSTOMTABLE, progressDialog, permit);
        } else {
            displayCustomTableList();
        }
    }

    /**
     * Shows the list when it has entries, otherwise an empty-state message pointing at Add.
     */
    private void displayCustomTableList() {
        if (permit.getArraylistOfCustomTable() != null &&
                permit.getArraylistOfCustomTable().size() > 0) {
            adapterCustomTableList = new AdapterCustomTableList(this, R.layout.row_customtable_list,
                    permit.getArraylistOfCustomTable());
            // A new adapter is built on every call, so any redraw starts in normal mode.
            adapterCustomTableList.isEditMode = false;
            listView.setAdapter(adapterCustomTableList);
            listView.setOnItemClickListener(itemClickListener);
            listView.setVisibility(View.VISIBLE);
            textViewError.setVisibility(View.GONE);
        } else {
            textViewError.setText("Press \"Add\" to insert Custom Tables.");
            listView.setVisibility(View.GONE);
            textViewError.setVisibility(View.VISIBLE);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In edit mode a tap flips the row's selected flag for Delete instead of opening the
            // table.
            if (adapterCustomTableList.isEditMode) {
                if(permit.getArraylistOfCustomTable().get(position).isSelected()){
                    permit.getArraylistOfCustomTable().get(position).setSelected(false);
                }else{
                    permit.getArraylistOfCustomTable().get(position).setSelected(true);
                }
                adapterCustomTableList.notifyDataSetChanged();
            } else {
                Intent intent = new Intent(ActivityPermitCustomTableList.this, ActivityPermitCustomTable.class);
                selectedIndex = position;
                // Intent extras are serialized, so the editor receives a copy; changes only reach
                // the list through the result handled in onActivityResult.
                intent.putExtra("customtable", permit.getArraylistOfCustomTable().get(selectedIndex));
                startActivityForResult(intent, Constants.ACTIVITY_PERMIT_CUSTOM_TABLE);
            }
        }
    };

    @Override
    public void onTaskComplete(int taskId) {
        if (taskId == Constants.TASK_PERMIT_CUSTOMTABLE) {
            // Common.permit now holds a separate deep copy, so later changes to the local permit
            // reach it only when Up or Back assigns it again.
            Common.permit = SerializationUtils.clone(permit);
        } else if (taskId == Constants.TASK_LOGIN) {
            // The token had expired; after the fresh login the template is loaded again under the
            // dialog still shown.
            new AccelaApis().loadPermitCustomTable(this, this, Constants.TASK_PERMIT_CUSTOMTABLE, progressDialog, permit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.ACTIVITY_PERMIT_CUSTOM_TABLE && resultCode == RESULT_OK) {
            try {
                CustomTable customTable = (CustomTable) data.getExtras().getSerializable("customtable");
                Boolean  isCreateNewCustomTable = data.getExtras().getBoolean("createnewcustomtable",false);
                // A new table is appended. An edited one replaces its row in place, for example
                // editing row 2 of 4 removes index 2 and inserts the result at index 2, keeping
                // the order.
                if(isCreateNewCustomTable){
                    permit.getArraylistOfCustomTable().add(customTable);
                }else{
                    permit.getArraylistOfCustomTable().remove(selectedIndex);
                    permit.getArraylistOfCustomTable().add(selectedIndex, customTable);
                }
                displayCustomTableList();
            } catch (Exception e) {
            }
        }
        // Runs for every result, so onCreateOptionsMenu runs again and Edit visibility follows the
        // current list size.
        invalidateOptionsMenu();
        if (adapterCustomTableList != null) {
            adapterCustomTableList.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_for_customtable_list, menu);
        this.menu = menu;
        // Edit is hidden when there is nothing to edit.
        if (permit.getArraylistOfCustomTable() == null ||
                permit.getArraylistOfCustomTable().size() == 0) {
            menu.findItem(R.id.action_Edit).setVisible(false);
            displayCustomTableList();
        } else {
            menu.findItem(R.id.action_Edit).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Hands the edited permit back to Common before closing.
            Common.permit = permit;
            finish();
        } else if (item.getItemId() == R.id.action_Add) {
            // Add before the template is loaded starts the load instead of opening the editor.
            if (permit.getCustomTableSettings() == null) {
                loadPermitCustomTable();
            } else {
                Intent intent = new Intent(ActivityPermitCustomTableList.this, ActivityPermitCustomTable.class);
                intent.putExtra("createnewcustomtable",true);
                // The settings object serves as the blank template for the new table.
                intent.putExtra("customtable", permit.getCustomTableSettings());
                startActivityForResult(intent, Constants.ACTIVITY_PERMIT_CUSTOM_TABLE);
            }
        } else if (item.getItemId() == R.id.action_Edit) {
            // Entering edit mode shows Cancel and Delete and hides Add and Edit.
            menu.findItem(R.id.action_Cancel).setVisible(true);
            menu.findItem(R.id.action_Delete).setVisible(true);
            menu.findItem(R.id.action_Add).setVisible(false);
            adapterCustomTableList.isEditMode = true;
            menu.findItem(R.id.action_Edit).setVisible(false);
            adapterCustomTableList.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.action_Cancel) {
            menu.findItem(R.id.action_Cancel).setVisible(false);
            menu.findItem(R.id.action_Edit).setVisible(true);
            menu.findItem(R.id.action_Delete).setVisible(false);
            menu.findItem(R.id.action_Add).setVisible(true);
            adapterCustomTableList.isEditMode = false;
            // Cancel clears every selection so rows are unmarked the next time edit mode is
            // entered.
            for (int i = permit.getArraylistOfCustomTable().size() -1; i >= 0; i--) {
                if(permit.getArraylistOfCustomTable().get(i).isSelected()){
                    permit.getArraylistOfCustomTable().get(i).setSelected(false);
                }
            }
            adapterCustomTableList.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.action_Delete) {
            // Walks backwards so a removal does not shift rows not yet checked; with rows 1 and 2
            // of 3 selected, row 2 is removed first, then row 1.
            for (int i = permit.getArraylistOfCustomTable().size()-1; i >= 0; i--) {
                if(permit.getArraylistOfCustomTable().get(i).isSelected()){
                    permit.getArraylistOfCustomTable().remove(i);
                }
            }
            // Once every row is deleted, only Add is left visible.
            if(permit.getArraylistOfCustomTable() == null || permit.getArraylistOfCustomTable().size() == 0){
                menu.findItem(R.id.action_Edit).setVisible(false);
                menu.findItem(R.id.action_Delete).setVisible(false);
                menu.findItem(R.id.action_Cancel).setVisible(false);
                menu.findItem(R.id.action_Add).setVisible(true);
            }
            adapterCustomTableList.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back writes the permit back to Common before the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Common.permit = permit;
        }
        return super.onKeyDown(keyCode, event);
    }
}
