/*
 * Lists PaymentHistory entries with amount, status, method, receipt id, payment time and date, and
 * striped backgrounds. Instead of a manager, the adapter keeps the caller's ArrayList and reads
 * rows from it by position. The list the ArrayAdapter counts and the one getView reads are
 * therefore the same object.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AdapterPaymentHistory extends ArrayAdapter<PaymentHistory>
{
	private ArrayList<PaymentHistory> paymentHistoryList;
	
	public AdapterPaymentHistory(Context context, int resource, ArrayList<PaymentHistory> paymentHistoryList)
	{
		super(context, resource, paymentHistoryList);
		this.paymentHistoryList = paymentHistoryList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// If any step throws, the exception is dropped and convertView is returned as it stood at
		// that point.
		try
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(R.layout.row_payment_history, null);
			
			PaymentHistory paymentHistory = paymentHistoryList.get(position);
			
			TextView textViewAmount = (TextView)convertView.findViewById(R.id.textViewAmount);
			// Formats the amount with a dollar prefix and two decimals, so 12.5 shows as $12.50.
			// No locale is passed, so the default locale picks the decimal separator.
			textViewAmount.setText(String.format("$%.2f", paymentHistory.getAmount()));
			
			TextView textViewStatus = (TextView)convertView.findViewById(R.id.textViewStatus);
			textViewStatus.setText(paymentHistory.getPaymentStatus());
			
			TextView textViewMethod = (TextView)convertView.findViewById(R.id.textViewMethod);
			textViewMethod.setText(paymentHistory.getPaymentMethod());
			
			TextView textViewReciept = (TextView)convertView.findViewById(R.id.textViewReciept);
			textViewReciept.setText(paymentHistory.getReceiptId());
			
			TextView textViewTime = (TextView)convertView.findViewById(R.id.textViewTime);
			TextView textViewDateNo = (TextView)convertView.findViewById(R.id.textViewDateNo);
			TextView textViewDateMonth = (TextView)convertView.findViewById(R.id.textViewDateMonth);
			TextView textViewDateYear = (TextView)convertView.findViewById(R.id.textViewDateYear);
			
			// Without a payment date, the four time and date fields keep their layout text.
			// Otherwise each field is formatted in the default time zone: HH:mm:ss gives a 24-hour
			// time with seconds, MMM a short month name, dd a two-digit day and yyyy a four-digit
			// year.
			if(paymentHistory.getPaymentDate() != null)
			{
				textViewTime.setText(new SimpleDateFormat("HH:mm:ss").format(paymentHistory.getPaymentDate()));
				textViewDateMonth.setText(new SimpleDateFormat("MMM").format(paymentHistory.getPaymentDate()));
				textViewDateNo.setText(new SimpleDateFormat("dd").format(paymentHistory.getPaymentDate()));
				textViewDateYear.setText(new SimpleDateFormat("yyyy").format(paymentHistory.getPaymentDate()));				
			}
			
			// Even positions get the first colour and odd ones the second.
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
