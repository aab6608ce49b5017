/*
 * Builds one row per category held by a CategoryManager, showing its display name, a check image
 * when the category is selected, and striped backgrounds. The adapter is built on the manager's
 * own list, so the rows it counts are the ones getView reads back by position.
 */
package com.cytario.elpasoinspectionrequest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterGroupCode extends ArrayAdapter<Category>
{	
	private CategoryManager categoryManager;
	
	public AdapterGroupCode(Context context, int resource, CategoryManager categoryManager)
	{
		// The manager hands over its live list, so categories later added or removed through the
		// manager change this adapter's count.
		super(context, resource, categoryManager.getCategoryList());
		this.categoryManager = categoryManager;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		// Each call inflates a new row instead of refilling the passed-in one. If any step throws,
		// the exception is dropped and whatever convertView holds at that point is returned.
		try
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.row_inspection_code_date, null);
			
			// Odd positions (1, 3, ...) get the first colour and even positions the second, which
			// stripes the list.
			if(position % 2 == 1)
			{
				final View compatView = (View)convertView.findViewById(R.id.relativeLayoutInspection);
				compatView.setBackgroundColor(Color.parseColor("#dfdfdf"));
			}
			else
			{
				final View compatView = (View)convertView.findViewById(R.id.relativeLayoutInspection);
				compatView.setBackgroundColor(Color.parseColor("#ffffff"));
			}			
			
			TextView inspectionType = (TextView)convertView.findViewById(R.id.textViewInspection);
			inspectionType.setText(categoryManager.getCategoryAt(position).getDisplayName());
			
			ImageView imageViewSelected = (ImageView)convertView.findViewById(R.id.imageViewSelect);
			
			if(categoryManager.getCategoryAt(position).isSelected())
			{		
				imageViewSelected.setVisibility(View.VISIBLE);
			}
			else
			{
				// GONE takes the check image out of the layout for unselected categories.
				imageViewSelected.setVisibility(View.GONE);
			}			
		}
		catch(Exception ex)
		{
			
		}
		
		return convertView;		
	}	
}
