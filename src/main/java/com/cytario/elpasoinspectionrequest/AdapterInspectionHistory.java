/*
 * Renders an InspectionManager's inspections as history rows. Each row shows the type name,
 * inspector, status, optional comments, the scheduled date split into day, month and year, and a
 * striped background. Each row reads its Inspection through the manager at the row's position, and
 * that manager's list also backs the adapter's count.
 */
package com.cytario.elpasoinspectionrequest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdapterInspectionHistory extends ArrayAdapter<Inspection> 
{	
	private InspectionManager inspectionManager;
	
	public AdapterInspectionHistory(Context context, int resource, InspectionManager inspectionManager)
	{
		super(context, resource,inspectionManager.getInspectionList());
		this.inspectionManager = inspectionManager;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		// If any step throws, the exception is dropped and convertView is returned as it stood.
		// That is the incoming view if inflation failed; otherwise it is the new row, filled only
		// up to the failing step.
		try
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.row_inspection_history, null);
			
			Inspection inspection = inspectionManager.getInspectionAt(position);
			
			TextView typeInspection = (TextView)convertView.findViewById(R.id.textViewInspectionType);
			typeInspection.setText(inspection.getName());
			
			TextView textViewInspectorName = (TextView)convertView.findViewById(R.id.textViewInspectorName);
			textViewInspectorName.setText(inspection.getInspectordisplay());
			
			TextView textViewStatus = (TextView)convertView.findViewById(R.id.textViewStatus);
			textViewStatus.setText(inspection.getStatus());
			
			TextView textViewComments = (TextView)convertView.findViewById(R.id.textViewComments);
			
			TextView tvComments = (TextView)convertView.findViewById(R.id.tvComments);
			
			// The literal "N/A" marks an inspection without comments, and both the comment text
			// and its label are then hidden. Otherwise the label's layout text is upper-cased and
			// the comment shown. A null comment throws here, so the date fields and background
			// below are left unset.
			if(inspection.getComments().equals("N/A"))
			{
				textViewComments.setVisibility(View.GONE);				
				tvComments.setVisibility(View.GONE);
			}
			else
			{
				tvComments.setText(tvComments.getText().toString().toUpperCase());
				textViewComments.setText(inspection.getComments());
			}		
			
			TextView textViewDateNo = (TextView)convertView.findViewById(R.id.textViewDateNo);
			textViewDateNo.setText(inspection.getScheduleDateDay());
			
			TextView textViewDateMonth = (TextView)convertView.findViewById(R.id.textViewDateMonth);
			textViewDateMonth.setText(inspection.getScheduleDateMonth());
			
			TextView textViewDateYear = (TextView)convertView.findViewById(R.id.textViewDateYear);
			textViewDateYear.setText(inspection.getScheduleDateYear());
						
			// Here even positions get the first colour, the reverse of the category rows'
			// odd-position rule.
			if(position % 2 == 0)
			{
				final RelativeLayout compatView = (RelativeLayout)convertView.findViewById(R.id.relativelayoutBody);
				compatView.setBackgroundColor(Color.parseColor("#dfdfdf"));
				
			}
			else
			{
				final RelativeLayout compatView = (RelativeLayout)convertView.findViewById(R.id.relativelayoutBody);
				compatView.setBackgroundColor(Color.parseColor("#ffffff"));				
			}
		}
		catch(Exception ex)
		{
		}		
		return convertView;
	}	
}
