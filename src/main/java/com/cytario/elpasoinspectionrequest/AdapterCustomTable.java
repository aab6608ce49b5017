/*
 * Builds the editing rows for one custom-table row's fields. Each Field appears as a dropdown
 * value, a text box wired to the caller's TextWatcher, or a Y/N checkbox, chosen by its type and
 * prefilled from the given answers JSON keyed by the field text. Every getView call inflates a new
 * row_field view, so recycled views never carry old listeners.
 */
package com.cytario.elpasoinspectionrequest;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Works like AdapterCustomForm.
 */
public class AdapterCustomTable extends ArrayAdapter<Field> {
	private ArrayList<Field> arrayListFields;
	/**
	 * Public flag checked while filling each row; false hides only the dropdown arrow, while text
	 * boxes and checkboxes stay as they are.
	 */
	public boolean isEditMode = true;
	private TextWatcher textWatcher;
	/**
	 * Replaced by the constructor's json argument. If that argument is null, the has calls throw
	 * inside the try, so rows keep their title and visibility but show no saved value; a stored
	 * JSON null reads back as "null" and is skipped.
	 */
	private JSONObject userSelectedJSON = new JSONObject();
	
	
	private Context context;
	public AdapterCustomTable(Context context,TextWatcher textWatcher, int resource, ArrayList<Field> arrayListFields, JSONObject json) {
		super(context, resource, arrayListFields);
		this.context = context;
		this.arrayListFields= arrayListFields;
		userSelectedJSON = json;
		this.textWatcher = textWatcher;
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = loadView(convertView,inflater, position);
		
			convertView.setTag(position);
		} catch (Exception e) {
		}
		return convertView;
	}
	
	private View loadView(View convertView, LayoutInflater inflater,int position){
		
		convertView=inflater.inflate(R.layout.row_field, null);
		try {
			
			TextView textviewIsRequired = (TextView) convertView.findViewById(R.id.textViewisRequired);
			TextView textViewFieldTitle = (TextView) convertView.findViewById(R.id.textViewFieldTitle);
			TextView textViewFieldValue = (TextView) convertView.findViewById(R.id.textViewFieldValue);
			EditText editTextFieldValue = (EditText) convertView.findViewById(R.id.editTextFieldValue);
			TextView textViewFieldDescription = (TextView) convertView.findViewById(R.id.textViewFieldDescription);
			ImageView imageViewArrow = (ImageView) convertView.findViewById(R.id.imageViewArrow);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			
			Field field = arrayListFields.get(position);
			// Starts from the field's own selected flag; a saved Y/N value overrides it only for
			// Radio(Y/N) fields.
			checkBox.setChecked(field.isSelected());
			
			// The required marker shows only for a case-insensitive "Y".
			if(field.getIsRequired().equalsIgnoreCase("Y"))
			{
				textviewIsRequired.setVisibility(View.VISIBLE);
			}
			else
			{
				textviewIsRequired.setVisibility(View.GONE);
			}
			
			textViewFieldTitle.setText(field.getText());
			
			if(field.getFieldType().equalsIgnoreCase("DropdownList"))
			{
				imageViewArrow.setVisibility(View.VISIBLE);
				textViewFieldValue.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.GONE);
				textViewFieldDescription.setVisibility(View.GONE);
				editTextFieldValue.setVisibility(View.GONE);
				
				if(userSelectedJSON.has(field.getText()))
				{
					if(!userSelectedJSON.getString(field.getText()).equals("null"))
						textViewFieldValue.setText(userSelectedJSON.getString(field.getText()));
				}
			}
			else if(field.getFieldType().equalsIgnoreCase("Text") || (field.getFieldType().equalsIgnoreCase("TextArea") || (field.getFieldType().equalsIgnoreCase("Number"))))
			{
				imageViewArrow.setVisibility(View.GONE);
				textViewFieldValue.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
				textViewFieldDescription.setVisibility(View.GONE);
				editTextFieldValue.setVisibility(View.VISIBLE);
				// Tagging with the field text ties the box to its key in the answers JSON; the
				// watcher is added before the saved value is set, so the restore itself fires the
				// watcher's callbacks.
				editTextFieldValue.setTag(field.getText());
				editTextFieldValue.addTextChangedListener(textWatcher);
				
				if(userSelectedJSON.has(field.getText()))
				{
					if(!userSelectedJSON.getString(field.getText()).equals("null"))
						editTextFieldValue.setText(userSelectedJSON.getString(field.getText()));
				}
			}
			else if(field.getFieldType().equalsIgnoreCase("Radio(Y/N)"))
			{
				imageViewArrow.setVisibility(View.GONE);
				textViewFieldValue.setVisibility(View.GONE);
				checkBox.setVisibility(View.VISIBLE);
				textViewFieldDescription.setVisibility(View.GONE);
				editTextFieldValue.setVisibility(View.GONE);
				
				if(userSelectedJSON.has(field.getText()))
				{
					if(!userSelectedJSON.getString(field.getText()).equals("null"))
					{
						// E.g. a saved "y" checks the box, while a saved "N" or "no" clears it.
						if(userSelectedJSON.getString(field.getText()).equalsIgnoreCase("Y"))
						{
							checkBox.setChecked(true);
						}
						else
						{
							checkBox.setChecked(false);
						}
					}
				}
			}
			
			// Runs after the type branches, so it also hides the arrow a DropdownList row has just
			// shown.
			if(!isEditMode)
			{
				imageViewArrow.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
		}
		return convertView;
	}
}
