/*
 * Shows the owner and address of the shared Common.permit and lets the user open the detail,
 * custom-form and custom-table screens. On Next it submits the permit as a new record in stages
 * that report back through the ITask callback onTaskComplete. createRecrod posts the record, and
 * the create reply supplies the record id. updateCustomForms and updateCustomTables then send
 * their payloads for that id. Two pending flags track the two updates, and the pay-fees screen
 * opens only from the update callback that clears the last flag with a successful first result;
 * the progress dialog shown on Next is shared by all these stages.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityWorkLocation extends Activity implements ITask {

	private Button buttonNext;
	private RelativeLayout relativeLayoutDetailInformation,relativeLayoutASI,relaitiveLayoutASIT;
	private TextView textViewParcelNumber,textViewOwnerName,textViewAddress,textViewCity,textViewState,textViewZip,textViewCountry,textViewEmail;
	
	
	/**
	 * Taken from Common.permit in onCreate and re-read after the custom-forms screen returns; the
	 * record id from the create reply is stored on it.
	 */
	private Permit permit;
	/**
	 * Created only by the Next click handler; createRecrod's error path and onTaskComplete call
	 * dismiss on it, so both depend on Next having run first.
	 */
	private ProgressDialog progressDialog;
	/**
	 * True while the custom-forms update awaits its callback; it is set together with
	 * customTablesSubmitting once the record id is known, and each flag is cleared only by its own
	 * callback.
	 */
	private boolean customFormsSubmitting = false;
	private boolean customTablesSubmitting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_location);
		
		getActionBar().setTitle(getString(R.string.txt_title_app));
		getActionBar().setDisplayHomeAsUpEnabled(true);
				
		initialization();
		
		// Clearing the custom-form settings, custom-table settings and table rows means that,
		// unless the custom screens set them again, the later updates send "[]" for forms and
		// "[{}]" for tables.
		permit = Common.permit;
		permit.setCustomFormSettings(null);
		permit.setCustomTableSettings(null);
		permit.setArraylistOfCustomTable(null);
		displayOwnerDetails();
	}
	
	private void initialization()
	{
		buttonNext = (Button) findViewById(R.id.buttonNext);
		textViewParcelNumber=(TextView)findViewById(R.id.textViewParcelNumber);
		textViewOwnerName=(TextView)findViewById(R.id.textViewOwnerName);
		textViewAddress = (TextView)findViewById(R.id.textViewAddress);
		textViewCity=(TextView)findViewById(R.id.textViewCity);
		textViewState=(TextView)findViewById(R.id.textViewState);
		textViewZip=(TextView)findViewById(R.id.textViewZip);
		textViewCountry=(TextView)findViewById(R.id.textViewCountry);
		textViewEmail  = (TextView)findViewById(R.id.textViewEmail);
		
		
		relativeLayoutDetailInformation = (RelativeLayout) findViewById(R.id.relativeLayoutDetailInformation);
		relativeLayoutASI = (RelativeLayout) findViewById(R.id.relativeLayoutASI);
		relaitiveLayoutASIT = (RelativeLayout) findViewById(R.id.relativeLayoutASIT);
		
		relativeLayoutDetailInformation.setOnClickListener(clickListener);
		relativeLayoutASI.setOnClickListener(clickListener);
		relaitiveLayoutASIT.setOnClickListener(clickListener);
		buttonNext.setOnClickListener(clickListener);
		
	}
	
	private void displayOwnerDetails()
	{
		// A null address leaves address, city, state and zip at their layout text, while parcel,
		// owner and email are still filled.
		if(permit!=null)
		{
			Address adr = permit.getPermitAddress();
			textViewParcelNumber.setText(permit.getParcelNumber());
			textViewOwnerName.setText(permit.getOwnerFullName());
			if(adr!=null)
			{
				textViewAddress.setText(adr.getComleteAddress());
				textViewCity.setText(adr.getCity());
				textViewState.setText(adr.getState());
				textViewZip.setText(adr.getZip());
			}
			
			textViewEmail.setText(permit.getOwnerEmail());
		}
	}
	
	
	/**
	 * Builds a body shaped like
	 * {"status":{"id":"Open","display":"Open"},"type":{"module":"Building","value":...,"id":...},"addresses":[...],"parcels":[{...}]}
	 * and hands it to AccelaApis with this activity as both context and ITask, so the reply
	 * arrives in onTaskComplete under TASK_CREATE_PERMIT.
	 */
	public void createRecrod() {
		try {
			JSONObject payloadjson = new JSONObject();

			// Status
			JSONObject statusjson = new JSONObject();
			statusjson.put("id", "Open");
			statusjson.put("display", "Open");
			payloadjson.put("status", statusjson);

			// Type
			JSONObject typejson = new JSONObject();
			typejson.put("module", "Building");
			typejson.put("value", permit.getType());
			typejson.put("id", permit.getTypeId());
			payloadjson.put("type", typejson);
			
			// Permit address
			if (permit.getAddress() != null) {
				JSONObject addressjson = new JSONObject();
				addressjson.put("isPrimary", "Y");
				addressjson.put("city", permit.getPermitAddress().getCity());
				addressjson.put("postalCode", permit.getPermitAddress().getZip());
				
				addressjson.put("addressLine1", permit.getPermitAddress().getComleteAddress());

				// State
				JSONObject stateJSON = new JSONObject();
				// The state object carries the same string as both value and text.
				stateJSON.put("value", permit.getPermitAddress().getState());
				stateJSON.put("text", permit.getPermitAddress().getState());
				addressjson.put("state", stateJSON);

				addressjson.put("streetStart", permit.getPermitAddress().getStreetNumber());
				addressjson.put("streetName", permit.getPermitAddress().getStreetName());
				
				JSONArray addresses = new JSONArray();
				addresses.put(addressjson);

				payloadjson.put("addresses", addresses);
			}

			// Parcels
			JSONArray parcelsjson = new JSONArray();
			// getParcelJSON() must hold a JSON object string; otherwise the constructor throws,
			// no request is sent and the catch below says so.
			parcelsjson.put(new JSONObject(permit.getParcelJSON()));
			payloadjson.put("parcels", parcelsjson);
			

			String payload = payloadjson.toString();
			AccelaApis api = new AccelaApis();
			api.createRecordV4(this,this, Constants.TASK_CREATE_PERMIT, payload);

		} catch (Exception e) {
			// Any failure while building the body or starting the call ends here; progressDialog
			// must already exist, which the Next handler ensures by showing it before calling this
			// method.
			String message =  "Unable to request a permit. Please try again later.";
			displayAlert(message);
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Sends the form answers as a one-element array holding the user-selected JSON object, or "[]"
	 * when no form settings are set, for the record identified by permit.getId(); the reply comes
	 * back under TASK_UPDATE_RECORD_CUSTOM_FORMS_V4.
	 */
	private void updateCustomForms() {
		try {

			JSONArray payload = new JSONArray();
			if (permit.getCustomFormSettings() != null) {
				JSONObject fields = new JSONObject(permit.getCustomFormSettings().getUserSelectedJSONString());
				
				payload.put(fields);
			}
			
			AccelaApis api = new AccelaApis();
			api.updateRecordCustomFormsV4(this,this, Constants.TASK_UPDATE_RECORD_CUSTOM_FORMS_V4,payload.toString(),permit.getId());
			

		} catch (Exception e) {
		}
	}
	
	private void updateCustomTables() {
		try {

			ArrayList<CustomTable> arrayList = permit.getArraylistOfCustomTable();
			
			JSONObject payload = new JSONObject();
			

			if(arrayList!=null)
			{
				if (arrayList.size() > 0) {
					JSONArray payloadArray = new JSONArray();
					// Each table becomes a row whose id is its 1-based position, e.g. two tables
					// give rows with ids 1 and 2, each marked "update" and carrying its
					// user-selected fields; the rows go under the custom-table settings id.
					for (int i = 0; i < arrayList.size(); i++) {
						CustomTable table = arrayList.get(i);
						JSONObject tableJSON = new JSONObject();
						tableJSON.put("id", (i + 1));
						tableJSON.put("fields", new JSONObject(table.getUserSelectedJSONString()));
						tableJSON.put("action", "update");
						payloadArray.put(tableJSON);
					}
					payload.put("rows", payloadArray);

					payload.put("id", permit.getCustomTableSettings().getId());
				}
			}
			
			// The object is wrapped in a one-element array either way, so a null or empty table
			// list sends "[{}]".
			JSONArray payloadJSONArray = new JSONArray();
			payloadJSONArray.put(payload);

			AccelaApis api = new AccelaApis();
			api.updateRecordCustomTablesV4(this,this, Constants.TASK_UPDATE_RECORD_CUSTOM_TABLES_V4, payloadJSONArray.toString(), permit.getId());
			

		} catch (Exception e) {
		}
	}
	
	private void displayAlert(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		
		builder.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                	
            		dialog.dismiss();
            }
        });
		builder.setCancelable(true);
		builder.show();
	}
	
	/**
	 * Routes taps by view id; the custom-form and custom-table screens are started for a result so
	 * onActivityResult sees their request codes, while the detail screen is started plainly.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.relativeLayoutDetailInformation){
				Intent intent = new Intent(ActivityWorkLocation.this, ActivityPermitDetailInformation.class);
				startActivity(intent);
			}
			else if(v.getId()==R.id.relativeLayoutASI){
				Intent intent = new Intent(ActivityWorkLocation.this,ActivityPermitCustomForm.class);
				startActivityForResult(intent, Constants.ACTIVITY_CUSTOM_FORMS);
			}
			else if(v.getId()==R.id.relativeLayoutASIT){
				Intent intent = new Intent(ActivityWorkLocation.this,ActivityPermitCustomTableList.class);
				startActivityForResult(intent, Constants.ACTIVITY_CUSTOM_TABLE);
			}
			else if(v.getId() == R.id.buttonNext)
			{
				//show dialog
				progressDialog = ProgressDialog.show(ActivityWorkLocation.this, "Submitting","Requesting permit please wait.",false, false);
				// The dialog is shown before this call because createRecrod's catch dismisses it;
				// it is non-cancelable, so only the dismiss calls remove it.
				createRecrod();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the custom-forms result refreshes the field from Common.permit; a custom-table
		// result leaves it pointing at the object read earlier.
		if(requestCode == Constants.ACTIVITY_CUSTOM_FORMS){
			permit = Common.permit;
		}
	}
	
	
	@Override
	public void onTaskComplete(int task, String result, ErrorReport error) {

		// The dialog is dismissed as soon as the create reply arrives, before it is parsed; a
		// reply such as {"result":{"id":"..."}} stores the id on the permit and starts both
		// updates.
		if (task == Constants.TASK_CREATE_PERMIT) 
		{
			
			progressDialog.dismiss();
			// An empty reply, a reply whose result has no id, or one that fails to parse each
			// shows the same alert and starts no update.
			if (!result.equals(""))
			{
				try 
				{
					JSONObject jsonObject = new JSONObject(result);
					
					JSONObject json = jsonObject.getJSONObject("result");
					
					if(json.has("id"))
					{
						permit.setId(json.getString("id"));
						
						// Both updates are started; whichever callback comes last opens pay fees.
						customFormsSubmitting = true;
						customTablesSubmitting = true;
						
						updateCustomForms();
						updateCustomTables();
					}
					else
					{	
						String message =  "Unable to request a permit. Please try again later.";
						displayAlert(message);
						progressDialog.dismiss();
					}
				} catch (Exception e) 
				{
					String message =  "Unable to request a permit. Please try again later.";
					displayAlert(message);
				}
			}
			else
			{
				
				String message =  "Unable to request a permit. Please try again later.";
				displayAlert(message);
				progressDialog.dismiss();
			}
			
		}
		else if (task == Constants.TASK_UPDATE_RECORD_CUSTOM_FORMS_V4)
		{
			// Cleared before parsing, so even an empty or failed reply counts this update as
			// finished.
			customFormsSubmitting = false;
			if (!result.equals(""))
			{
				try {
					JSONObject json = new JSONObject(result);
					
					JSONArray resultArray = json.getJSONArray("result");
					if(resultArray!=null && resultArray.length()>0)
					{
						JSONObject firstResult = resultArray.getJSONObject(0);
						if(firstResult.getBoolean("isSuccess")){
							// Example: if the forms reply comes first, customTablesSubmitting is
							// still true and nothing opens; when the tables reply then has
							// isSuccess true, both flags are false and pay fees starts. Only the
							// last callback's own first result decides whether the screen opens.
							if(!customFormsSubmitting && !customTablesSubmitting)
							{
								progressDialog.dismiss();
								Intent intent = new Intent(ActivityWorkLocation.this,ActivityPermitPayFees.class);
								startActivity(intent);
							}
						}
					}
					
				} catch (Exception e) {
				}
			}
			
			// Whatever the outcome, the callback that clears the last flag dismisses the dialog; a
			// failed final update leaves the user on this screen with no alert.
			if(!customFormsSubmitting && !customTablesSubmitting)
			{
				progressDialog.dismiss();
			}
		}
		else if (task == Constants.TASK_UPDATE_RECORD_CUSTOM_TABLES_V4)
		{
			// Clears the table flag first, as the forms branch does, so the same last-callback
			// rule applies whichever reply arrives second.
			customTablesSubmitting = false;
			if (!result.equals(""))
			{
				try {
					JSONObject json = new JSONObject(result);
					
					JSONArray resultArray = json.getJSONArray("result");
					if(resultArray!=null && resultArray.length()>0)
					{
						JSONObject firstResult = resultArray.getJSONObject(0);
						if(firstResult.getBoolean("isSuccess")){
							if(!customFormsSubmitting && !customTablesSubmitting)
							{
								progressDialog.dismiss();
								Intent intent = new Intent(ActivityWorkLocation.this,ActivityPermitPayFees.class);
								startActivity(intent);
							}
						}
					}
					
				} catch (Exception e) {
				}
			}
			if(!customFormsSubmitting && !customTablesSubmitting)
			{
				progressDialog.dismiss();
			}
		}
	}
}
