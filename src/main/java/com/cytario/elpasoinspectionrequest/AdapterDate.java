/*
 * Shows the dates of a SelectDateManager as a striped list, each row with its date text and a
 * check image when that date is selected. The adapter is backed by manager.getDateList(), while
 * rows are filled through manager.getDateAt(position).
 */
package com.cytario.elpasoinspectionrequest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdapterDate extends ArrayAdapter<SelectDate> {

	private SelectDateManager dateManager;
	
	public AdapterDate(Context context, int resource, SelectDateManager manager) {
		super(context, resource, manager.getDateList());
		dateManager = manager;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.row_inspection_code_date, null);
			// Odd positions get the grey background and even ones white, e.g. position 0 white, 1
			// grey, 2 white.
			if(position % 2==1)
			{
				RelativeLayout relativeLayoutInspection = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutInspection);
				relativeLayoutInspection.setBackgroundColor(Color.parseColor("#dfdfdf")); 
			}
			else
			{
				RelativeLayout relativeLayoutInspection = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutInspection);
				relativeLayoutInspection.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			
			TextView textViewInspection = (TextView) convertView.findViewById(R.id.textViewInspection);
			textViewInspection.setText(dateManager.getDateAt(position).getDate());
			ImageView imageViewSelected = (ImageView) convertView.findViewById(R.id.imageViewSelect);
			// Selection is read each time a row is drawn, so a changed selected flag shows once
			// the list redraws.
			if(dateManager.getDateAt(position).isSelected())
			{
				imageViewSelected.setVisibility(View.VISIBLE);
			}
			else
			{
				imageViewSelected.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		return convertView;
	}
}
