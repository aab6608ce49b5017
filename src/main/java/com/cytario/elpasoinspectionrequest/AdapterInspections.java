/*
 * Shows scheduled inspections from an InspectionManager, each with reschedule and cancel image
 * buttons. getView only fetches the inflater and delegates to loadPermitView. That method inflates
 * a row, fills the id, type, permit record, address, inspector and date fields, and attaches the
 * caller's two listeners. Each button carries its row position as a tag, which is how one shared
 * listener can tell which inspection was tapped.
 */
package com.cytario.elpasoinspectionrequest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterInspections extends ArrayAdapter<Inspection>
{
	private View.OnClickListener clickListenerReschedule;
	private View.OnClickListener clickListenerCancel;
	private InspectionManager inspectionManager;
	
	/**
	 * The two listeners are shared by every row; rows are told apart only through the position
	 * tags set in loadPermitView.
	 */
	public AdapterInspections(Context context, int resource, InspectionManager inspectionManager, View.OnClickListener clickListenerReschedule, View.OnClickListener clickListenerCancel)
	{
		super(context, resource, inspectionManager.getInspectionList());
		this.inspectionManager = inspectionManager;
		this.clickListenerReschedule = clickListenerReschedule;
		this.clickListenerCancel = clickListenerCancel;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// If loadPermitView throws, the assignment never happens, the exception is dropped, and
		// the incoming convertView (possibly null) is returned.
		try
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = loadPermitView(convertView, inflater, position);
		}
		catch(Exception ex)
		{
			
		}
		return convertView;
	}
	
	/**
	 * Always inflates a new row and returns it to replace convertView in getView. The position
	 * indexes both the manager's list and the button tags, so the two must stay aligned with the
	 * adapter's list.
	 */
	private View loadPermitView(View convertView, LayoutInflater inflater, int position)
	{
		convertView = inflater.inflate(R.layout.row_inspection, null);
		Inspection inspection = inspectionManager.getInspectionAt(position);
		ImageView imageViewReschedule = (ImageView)convertView.findViewById(R.id.imageViewReschedule);
		ImageView imageViewCancel = (ImageView)convertView.findViewById(R.id.imageViewCancel);
		TextView textViewInspectionNo = (TextView)convertView.findViewById(R.id.textViewInspectionNo);
		TextView textViewInspection = (TextView)convertView.findViewById(R.id.textViewInspection);
		TextView textViewPermitRecordNo = (TextView)convertView.findViewById(R.id.textViewPermitRecordNo);
		TextView textViewPermitAddress = (TextView)convertView.findViewById(R.id.textViewPermitAddress);
		TextView textViewPermitInspectorName = (TextView)convertView.findViewById(R.id.textViewPermitInspectorName);
		TextView textViewDateNo = (TextView)convertView.findViewById(R.id.textViewDateNo);
		TextView textViewDateMonth = (TextView)convertView.findViewById(R.id.textViewDateMonth);
		TextView textViewDateYear = (TextView)convertView.findViewById(R.id.textViewDateYear);
		textViewInspectionNo.setText(inspection.getId());
		textViewInspection.setText(inspection.getTypeDisplay());
		textViewPermitRecordNo.setText(inspection.getCustomId());
		textViewPermitAddress.setText(inspection.getAddress());
		textViewPermitInspectorName.setText(inspection.getInspectordisplay());
		textViewDateNo.setText(inspection.getScheduleDateDay());
		textViewDateMonth.setText(inspection.getScheduleDateMonth());
		textViewDateYear.setText(inspection.getScheduleDateYear());
		imageViewReschedule.setOnClickListener(clickListenerReschedule);
		imageViewCancel.setOnClickListener(clickListenerCancel);
		// The tag is the position boxed as an Integer, so row 3's buttons both carry 3. A listener
		// can pass it back to getInspectionAt.
		imageViewReschedule.setTag(position);
		imageViewCancel.setTag(position);
		return convertView;
	}
}
