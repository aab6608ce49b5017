/*
 * Shows permits from a PermitManager and can end with a "load more" row for paging. getView
 * chooses the row kind: only the last position whose permit is named "LoadMore" gets the load-more
 * layout, and every other position gets a full permit row. A permit row has inspection history,
 * schedule and payment history buttons, each tagged with its position. Some checks read the static
 * FragmentPermit.permitManager and FragmentPermit.loadMoreCalled rather than this adapter's field.
 * Rows are consistent only while that static manager holds the same permits in the same order.
 */
package com.cytario.elpasoinspectionrequest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdapterPermits extends ArrayAdapter<Permit>
{
	private View.OnClickListener clickListenerLoadMore;
	private View.OnClickListener clickListenerInspectionHistory;
	private View.OnClickListener clickListenerScheduleInspection;
	private View.OnClickListener clickListenerPaymentHistory;
	private PermitManager permitManager;
	
	/**
	 * All four listeners are shared across rows; the three permit buttons are told apart by their
	 * position tags.
	 */
	public AdapterPermits(Context context, int resource, PermitManager permitManager, View.OnClickListener clickListenerLoadMore, View.OnClickListener clickListenerInspectionHistory, View.OnClickListener clickListenerScheduleInspection, View.OnClickListener clickListenerPaymentHistory)
	{
		super(context, resource, permitManager.getPermitList());
		this.permitManager = permitManager;
		this.clickListenerLoadMore = clickListenerLoadMore;
		this.clickListenerInspectionHistory = clickListenerInspectionHistory;
		this.clickListenerScheduleInspection = clickListenerScheduleInspection;
		this.clickListenerPaymentHistory = clickListenerPaymentHistory;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		try
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// The name test is case-insensitive, so "loadmore" also selects the load-more view. A
			// real permit in the last slot gets a normal row.
			if(position == permitManager.getSize() - 1)
			{
               if(permitManager.getPermitAt(position).getName().equalsIgnoreCase("LoadMore"))
               {
                       convertView = loadMoreView(convertView, inflater, position);
               }
               else
               {
                     convertView = loadPermitView(convertView, inflater, position);
               }                                                
			}
			else
			{				
				convertView = loadPermitView(convertView, inflater, position);
			}
		}
		catch(Exception ex)
		{
			// The failure is printed and convertView is returned as it stood when the exception
			// occurred.
			ex.printStackTrace();
		}
		return convertView;
	}
	
	
	private View loadPermitView(View convertView, LayoutInflater inflater, int position)
	{
		// Always inflates a new permit row; the incoming view is not reused.
		convertView = inflater.inflate(R.layout.row_permit, null);
		
		final Permit thisPermit = permitManager.getPermitAt(position);
		
		TextView textViewPermitInspectionDate = (TextView)convertView.findViewById(R.id.textViewPermitInspectionDate);
		TextView textViewPermitName = (TextView)convertView.findViewById(R.id.textViewPermitName);
		TextView textViewPermitInspection = (TextView)convertView.findViewById(R.id.textViewPermitInspection);
		TextView textViewPermitRecordNo = (TextView)convertView.findViewById(R.id.textViewPermitRecordNo);
		TextView textViewPermitType = (TextView)convertView.findViewById(R.id.textViewPermitType);
		TextView textViewPermitBalance = (TextView)convertView.findViewById(R.id.textViewPermitBalance);
		TextView textViewPermitAddress = (TextView)convertView.findViewById(R.id.textViewPermitAddress);
		TextView textViewCondition = (TextView)convertView.findViewById(R.id.textViewCondition);		
		Button buttonInspectionHistory = (Button)convertView.findViewById(R.id.buttonInspectionHistory);
		buttonInspectionHistory.setOnClickListener(clickListenerInspectionHistory);
		
		Button buttonScheduleInspection = (Button)convertView.findViewById(R.id.buttonScheduleInspection);
		buttonScheduleInspection.setOnClickListener(clickListenerScheduleInspection);
		
		Button buttonPaymentHistory = (Button)convertView.findViewById(R.id.buttonPaymentHistory);
		buttonPaymentHistory.setOnClickListener(clickListenerPaymentHistory);
		buttonPaymentHistory.setTag(position);
		
		buttonInspectionHistory.setTag(position);
		buttonScheduleInspection.setTag(position);
		
		textViewPermitInspectionDate.setText(thisPermit.getOpenedDate());
		textViewPermitName.setText(thisPermit.getName());			
		textViewPermitInspection.setText(thisPermit.getStatus());
		textViewPermitRecordNo.setText(thisPermit.getCustomId());
		textViewPermitType.setText(thisPermit.getTypeDisplay());			
		// The balance string is parsed with Double.valueOf, so "125.5" shows as $125.50. A
		// non-numeric balance throws NumberFormatException here, which leaves the address, the
		// date bar, the schedule button rule and the hold label unapplied.
		textViewPermitBalance.setText(String.format("$%.2f", Double.valueOf(thisPermit.getBalance())));			
		textViewPermitAddress.setText(thisPermit.getAddress());

		// Position 0 has no row above it and keeps the bar's layout default. For later rows the
		// bar is shown only when the opened date differs from the previous permit's, which groups
		// permits by day. If either date fails to parse, isDateEqual returns false and the bar
		// shows.
		if(position != 0)
		{
			boolean isCurrentDateEqualToPreviousDate = isDateEqual(permitManager.getPermitAt(position).getOpenedDate(), permitManager.getPermitAt(position-1).getOpenedDate());
			
			if(isCurrentDateEqualToPreviousDate)
			{
				convertView.findViewById(R.id.relativeLayoutBar).setVisibility(View.GONE);
			}
			else
			{
				convertView.findViewById(R.id.relativeLayoutBar).setVisibility(View.VISIBLE);
			}
		}
		
		// Reads the static FragmentPermit manager rather than this adapter's permitManager.
		// Scheduling is hidden whenever Common.validatePermitStatus returns false for the status.
		if(Common.validatePermitStatus(FragmentPermit.permitManager.getPermitAt(position).getStatus()) == false)
		{
			buttonScheduleInspection.setVisibility(View.GONE);
		}
		else
		{
			buttonScheduleInspection.setVisibility(View.VISIBLE);
		}
		
		// The HOLD label appears only when holdConditionExists is true for the permit in the
		// static manager.
		if(FragmentPermit.permitManager.getPermitAt(position).holdConditionExists())
		{
			textViewCondition.setVisibility(View.VISIBLE);
			textViewCondition.setText("HOLD");
		}
		else
		{
			textViewCondition.setVisibility(View.GONE);
		}		
		
		return convertView;
	}
	
	/**
	 * The row's image and spinner both follow FragmentPermit.loadMoreCalled. While the flag is
	 * set, the image is GONE and cannot be tapped again until the flag clears and the row is
	 * rebuilt.
	 */
	private View loadMoreView(View convertView, LayoutInflater inflater, int position)
	{
		convertView = inflater.inflate(R.layout.row_load_more, null);
		ImageView imageViewLoadMore = (ImageView)convertView.findViewById(R.id.imageViewLoadMore);
		ProgressBar progressBarLoadMore = (ProgressBar)convertView.findViewById(R.id.progressBarLoadMore);
		
		imageViewLoadMore.setOnClickListener(clickListenerLoadMore);
		
		if(FragmentPermit.loadMoreCalled)
		{
			imageViewLoadMore.setVisibility(View.GONE);
			progressBarLoadMore.setVisibility(View.VISIBLE);
		}
		else
		{
			imageViewLoadMore.setVisibility(View.VISIBLE);
			progressBarLoadMore.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	

	
	/**
	 * Parses both strings with the pattern yyyy-MM-dd and compares their millisecond values.
	 * DateFormat.parse reads from the start of the string and ignores trailing text, so two stamps
	 * with different times on the same day compare equal. On a ParseException it prints the error
	 * and returns false.
	 */
	private boolean isDateEqual(String currentDate, String prevDate)
	{
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date currentParseDate, prevParseDate;
		long currentTimeStamp;
		long prevTimeStamp;
		try 
		{
			currentParseDate =  format.parse(currentDate);
			prevParseDate = format.parse(prevDate);			
			currentTimeStamp = currentParseDate.getTime();
			prevTimeStamp = prevParseDate.getTime();
			
		} 
		
		catch (ParseException e) 
		{			
			e.printStackTrace();
			return false;
		}
		
		return currentTimeStamp == prevTimeStamp;
	}
}
