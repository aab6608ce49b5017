/*
 * Lists the user's custom-table rows, summarizing each as multi-line text built from selected
 * fields and their saved values. In edit mode each row is also marked selected or unselected with
 * an image. Each summary comes from parsing that table's user-selected JSON string and walking its
 * field list.
 */
package com.cytario.elpasoinspectionrequest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterCustomTableList extends ArrayAdapter<CustomTable> 
{
	private ArrayList<CustomTable> customTableArrayList;
	/**
	 * When true, the arrow is hidden and the edit image shows selection; when false, both images
	 * keep their layout state.
	 */
	public boolean isEditMode = true;
	
	private Context context;

	public AdapterCustomTableList(Context context, int resource,
			ArrayList<CustomTable> objects) {
		super(context, resource, objects);

		customTableArrayList = objects;
		this.context=context;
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
		
		convertView=inflater.inflate(R.layout.row_customtable_list, null);
		try {
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			ImageView imageViewEdit = (ImageView) convertView.findViewById(R.id.imageViewEdit);
			ImageView imageViewArrow = (ImageView) convertView.findViewById(R.id.imageViewArrow);
			
			CustomTable customTable = customTableArrayList.get(position);
			// Parsed again for every row drawn; an invalid string throws into the catch below and
			// leaves the row with no title text.
			JSONObject userSelectedFieldJson = new JSONObject(customTable.getUserSelectedJSONString());
			ArrayList<Field> arrayListFields = customTable.getArrayListFields();
			
			if(isEditMode)
			{
				imageViewArrow.setVisibility(View.GONE);
				imageViewEdit.setVisibility(View.VISIBLE);
				if(customTable.isSelected())
				{
					imageViewEdit.setImageResource(R.drawable.img_selected);
				}
				else
				{
					imageViewEdit.setImageResource(R.drawable.img_unselected);
				}
				
			}
			
			String description = "";
			
			// Only the four named fields, matched case-insensitively, enter the summary, in
			// field-list order; e.g. "Equipment type" = "Boiler" and "Notes" = "none" give
			// "Equipment type : Boiler\nNotes : none\n", with each label spelled as the field's
			// own text.
			for(int i = 0 ; i < arrayListFields.size() ; i++)
			{
				Field field = arrayListFields.get(i);
				
				if(field.getText().equalsIgnoreCase("Equipment type")){
					// getString throws when the answers lack this key, and since setText comes
					// after the loop, the whole summary is then dropped for that row.
					description+=field.getText()+" : "+userSelectedFieldJson.getString(field.getText()) + "\n";
				}
				
				if(field.getText().equalsIgnoreCase("Fixture type")){
					description+=field.getText()+" : "+userSelectedFieldJson.getString(field.getText()) + "\n";
				}
				
				if(field.getText().equalsIgnoreCase("Notes")){
					description+=field.getText()+" : "+userSelectedFieldJson.getString(field.getText()) + "\n";
				}
				
				if(field.getText().equalsIgnoreCase("NAICS Category")){
					description+=field.getText()+" : "+userSelectedFieldJson.getString(field.getText()) + "\n";
				}
			}
			textViewTitle.setText(description);
			
		} catch (Exception e) {
		}
		return convertView;
	}
}
