/*
 * Offers the permit types allowed for the contractor type stored in Common.permit and records the
 * one the user picks. loadTypes maps that type to a fixed list of categories, each with an id,
 * display name and schedule. displayGroupCode then shows that list, or an error text when it is
 * empty. Tapping a row marks it as the single selection and remembers its position. Next copies
 * the chosen category's id, display name and schedule into Common.permit, clears its custom form
 * settings and opens ActivitySearchWorkLocation.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityPermitPreDefinedTypes extends Activity implements Task {
	private ListView listViewCategory;
	private CategoryManager categoryManager;
	private AdapterGroupCode adapterCategory;
	private RelativeLayout relativeLayoutNext;
	TextView textViewError;
	private ProgressBar progressBar;
	private boolean isSelected = false;
	/**
	 * -1 means nothing has been chosen yet; Next does nothing until a row is tapped.
	 */
	private int selectedPermitTypeIndex = -1;
	private Permit permit;
	public static String selectedID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.txt_title_app));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_permit_predefine_types);
		// The permit must already carry a contractor type, since loadTypes compares it against
		// fixed strings.
		permit = Common.permit;
		initialization();
		// Categories are built before displayGroupCode, which reads categoryManager to choose
		// between the list and the error text.
		loadTypes();
		displayGroupCode();
	}

	private void initialization() {

		listViewCategory = (ListView) findViewById(R.id.listViewCategory);
		listViewCategory.setOnItemClickListener(itemClickListener);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		textViewError = (TextView) findViewById(R.id.textViewError);
		relativeLayoutNext = (RelativeLayout) findViewById(R.id.relativeLayoutNext);
		relativeLayoutNext.setOnClickListener(clickListener);
	}

	private void loadTypes() {

		categoryManager = new CategoryManager();

		// Matches are exact and case-sensitive; any other contractor type leaves the manager
		// empty, so the error text is shown instead of a list.
		if (permit.getContractorType().equals("Contractor Mechanical")) {
			Category category = new Category();
			category.setDisplayName("Mechanical Permit");
			category.setId("Building-Mechanical-NA-NA");
			category.setSchedule("BLDGMECH");
			categoryManager.addCategory(category);
		} else if (permit.getContractorType().equals("Contractor Irrigation")) {
			Category category = new Category();
			category.setDisplayName("Irrigation Permit");
			category.setId("Building-Irrigation-NA-NA");
			category.setSchedule("BLDGIRR");
			categoryManager.addCategory(category);
		} else if (permit.getContractorType().equals("Contractor Plumbing")) {
			// "Contractor Plumbing" gets two entries, irrigation at position 0 and plumbing at
			// position 1; each other matched type gets one.
			Category category = new Category();
			category.setDisplayName("Irrigation Permit");
			category.setId("Building-Irrigation-NA-NA");
			category.setSchedule("BLDGIRR");
			categoryManager.addCategory(category);

			category = new Category();
			category.setDisplayName("Plumbing Permit");
			category.setId("Building-Plumbing-NA-NA");
			category.setSchedule("BLDGPLUMB");
			categoryManager.addCategory(category);
		} else if (permit.getContractorType().equals("Contractor General")) {
			Category category = new Category();
			category.setDisplayName("Roofing Permit");
			category.setId("Building-Reroof-NA-NA");
			category.setSchedule("BLDGROOF");
			categoryManager.addCategory(category);
		} else if (permit.getContractorType().equals("Contractor Electrical")) {
			Category category = new Category();
			category.setDisplayName("Electrical Permit");
			category.setId("Building-Electrical-NA-NA");
			category.setSchedule("BLDGELEC");
			categoryManager.addCategory(category);

		}

	}

	private void displayGroupCode() {
		// loadTypes always creates the manager before this runs, so an unmatched contractor type
		// reaches the error branch through a size of 0.
		if (categoryManager != null && categoryManager.getSize() > 0) {
			adapterCategory = new AdapterGroupCode(this,
					R.layout.row_inspection_code_date, categoryManager);
			listViewCategory.setAdapter(adapterCategory);
			adapterCategory.notifyDataSetChanged();
			listViewCategory.setVisibility(View.VISIBLE);
			textViewError.setVisibility(View.GONE);
		} else {
			listViewCategory.setVisibility(View.GONE);
			textViewError.setVisibility(View.VISIBLE);
			textViewError
					.setText(getString(R.string.txt_error_nogroupfound));
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.relativeLayoutNext:
				if (categoryManager == null)
					return;

				if (selectedPermitTypeIndex == -1)
					return;
				// Custom form settings are reset to null before the new type is stored; the three
				// values set next all come from the same selected category.
				Common.permit
						.setCustomFormSettings(null);
				// With a plumbing contractor and position 1 chosen, the permit gets
				// "Building-Plumbing-NA-NA", "Plumbing Permit" and "BLDGPLUMB".
				Common.permit.setTypeId(categoryManager
						.getCategoryAt(selectedPermitTypeIndex).getId());
				Common.permit.setTypeDisplay(categoryManager
						.getCategoryAt(selectedPermitTypeIndex).getDisplayName());
				Common.permit.setSchedule(categoryManager
						.getCategoryAt(selectedPermitTypeIndex).getSchedule());

				Intent intent = new Intent(
						ActivityPermitPreDefinedTypes.this,
						ActivitySearchWorkLocation.class);
				startActivity(intent);
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list position is used directly as the index into categoryManager when Next is
			// pressed.
			selectedPermitTypeIndex = position;
			// Every selection flag is cleared first, so at most one category is marked when the
			// adapter redraws.
			for (Category category : categoryManager.getCategoryList()) {
				if (category.isSelected())
					category.setSelected(false);
			}
			categoryManager.getCategoryAt(position).setSelected(true);
			adapterCategory.notifyDataSetChanged();
		}
	};

	private void displayAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.txt_msg_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(true);
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return false;
	}

	@Override
	public void onTaskComplete(int taskId) {
		// A completed login triggers no action on this screen.
		if (taskId == Constants.TASK_LOGIN) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
