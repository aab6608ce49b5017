/*
 * Lists option strings and marks the one equal to selectedType with a check image. The row text is
 * set from the option itself. Because selectedType is public, a caller can change the selection;
 * the mark moves as each row is next built by getView.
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

public class AdapterPermitASIOptionSelection extends ArrayAdapter<String>
{
	private ArrayList<String> arrayListTypes;
	private Context context;
	/**
	 * Matched with equals against each option. A null value throws inside loadView, which leaves
	 * that row without its text.
	 */
	public String selectedType = "";
	
	public AdapterPermitASIOptionSelection(Context context, int resource, ArrayList<String> arrayListTypes, String selectedType)
	{
		super(context, resource, arrayListTypes);
		this.context = context;
		this.arrayListTypes = arrayListTypes;
		this.selectedType = selectedType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = loadView(convertView, inflater, position);
			
			// The row itself is tagged with its position as an Integer.
			convertView.setTag(position);			
		}
		catch(Exception ex)
		{
			
		}
		return convertView;
	}
	
	
	private View loadView(View convertView, LayoutInflater inflater, int position)
	{
		// Errors after inflation are caught here, so the inflated row is still returned, even if
		// it is only partly filled.
		convertView = inflater.inflate(R.layout.row_option_selection, null);
		
		try
		{
			String type = arrayListTypes.get(position);
			
			TextView textViewCost = (TextView)convertView.findViewById(R.id.textViewCost);
			ImageView imageViewSelection = (ImageView)convertView.findViewById(R.id.imageViewSelection);
			if(selectedType.equals(type))
			{
				imageViewSelection.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE keeps the image's space in the layout, unlike GONE.
				imageViewSelection.setVisibility(View.INVISIBLE);
			}
			textViewCost.setText(type);
		}
		catch(Exception ex)
		{
			
		}
		
		return convertView;
	}
}
