/*
 * Displays the fee rows of the shared Common.permit, lets the user edit quantities and sends the
 * computed total on to payment. onCreate draws any fees already present, shows a progress dialog
 * and requests the fees, and onTaskComplete closes the dialog and redraws when TASK_GET_RECORD_FEE
 * completes. Quantity edits are written back into the permit's fee list through one shared text
 * watcher. updateFees runs on Enter and on Next, and rebuilds every row and the total from that
 * list. Next passes the rounded total and the typed transaction ID to ActivityPayment.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class ActivityPermitPayFees extends Activity implements Task {
	private TextView textViewTotalFees;
	private LinearLayout linearLayoutTotal;
	private Button buttonNext;
	private ProgressDialog progressDialog;
	private Permit permit;
	private EditText editTextTransactionID;
	/**
	 * Sum of quantity times amount over rows with a non-empty amount, rounded to cents at the end
	 * of each updateFees; it keeps its last value when the fee list is empty.
	 */
	double total = 0;

	private TextWatcher textWatcherFees = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// One watcher serves every quantity field, so the row is found from the focused view's
			// tag rather than from the Editable passed in.
			EditText view = (EditText) getCurrentFocus();
			if (view != null) {
				String quantity = view.getText().toString();
				// Blank quantities are not stored, so clearing a field leaves the previous
				// quantity in the permit; only the quantity fields carry a row index tag.
				if (!quantity.trim().equals("") && view.getTag() != null) {
					int position = (Integer) view.getTag();
					permit.getPermitFeeList().get(position)
							.setQuantity(quantity);
				}

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permit_payfees);
		getActionBar().setTitle(getString(R.string.txt_title_app));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initialization();
		// Must be assigned before updateFees, which reads it; initialization only binds views, so
		// it can run first.
		permit = Common.permit;

		updateFees();
		// Not cancelable, so the dialog stays until onTaskComplete dismisses it after the fee
		// load.
		progressDialog = ProgressDialog.show(
				ActivityPermitPayFees.this, "Getting Fee",
				"Please wait.", false, false);
		new AccelaApis().loadPermitFee(this, ActivityPermitPayFees.this,
				Constants.TASK_GET_RECORD_FEE, progressDialog, permit);

	}

	private void initialization() {
		textViewTotalFees = (TextView) findViewById(R.id.textViewTotalFees);
		linearLayoutTotal = (LinearLayout) findViewById(R.id.linearLayoutTotal);
		buttonNext = (Button) findViewById(R.id.buttonNext);
		buttonNext.setOnClickListener(clickListener);
		editTextTransactionID = (EditText) findViewById(R.id.editTextTransactionID);
	}

	private void displayAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.txt_msg_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(true);
		builder.show();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.buttonNext) {
				Intent intent = new Intent(ActivityPermitPayFees.this,
						ActivityPayment.class);
				// Totals the quantities as typed, even without Enter; the total is rounded to cents.
				updateFees();
				intent.putExtra("amount", total);
				intent.putExtra("transactionID", editTextTransactionID.getText()
						.toString());
				startActivity(intent);
			}

		}
	};

	View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
				updateFees();
			}
			// Returns false so the Enter key still reaches the field after the fees are
			// recomputed.
			return false;
		}
	};

	public void updateFees() {
		// A null or empty fee list hides the total and the Next button, so payment cannot start
		// without fees.
		if (permit.getPermitFeeList() != null && permit.getPermitFeeList().size() > 0) {
			LinearLayout linearLayoutFeeSchedule = (LinearLayout) findViewById(R.id.linearLayoutFeeSchedule);
			// Rows are rebuilt from scratch on every call, so edits survive only through the
			// quantities the watcher saved into the permit.
			linearLayoutFeeSchedule.removeAllViewsInLayout();
			total = 0;
			int i = 0;
			for (PermitFee permitFee : permit.getPermitFeeList()) {

				View view = getLayoutInflater()
						.inflate(R.layout.row_fee, null);

				TextView textViewFeesTitle = (TextView) view
						.findViewById(R.id.textViewFeesTitle);
				EditText edittextFeesQuantity = (EditText) view
						.findViewById(R.id.editTextFeesQuantity);
				TextView textViewFeesAmount = (TextView) view
						.findViewById(R.id.textViewFeesAmount);
				// The tag is the row's index in the fee list, which the watcher uses to store the
				// quantity back.
				edittextFeesQuantity.setTag(i);
				edittextFeesQuantity.addTextChangedListener(textWatcherFees);
				edittextFeesQuantity.setOnKeyListener(keyListener);
				textViewFeesTitle.setText(permitFee.getTitle());
				// Setting the text also fires the watcher, which writes only when the focused view
				// is a tagged quantity field.
				edittextFeesQuantity.setText(permitFee.getQuantity());
				textViewFeesAmount.setText(permitFee.getAmount());
				// A blank quantity or amount counts as 0. The amount is read from the row before
				// being replaced by the line total, so quantity "3" and amount "12.5" give 37.5,
				// shown as "$37.50".
				double quantity = (!edittextFeesQuantity.getText().toString()
						.trim().equals("")) ? Double
						.parseDouble(edittextFeesQuantity.getText().toString())
						: 0d;
				double amount = (!textViewFeesAmount.getText().toString()
						.trim().equals("")) ? Double
						.parseDouble(textViewFeesAmount.getText().toString())
						: 0d;

				double fees = quantity * amount;
				// Rows with an empty amount keep their empty amount text and add nothing to the
				// total.
				if (!permitFee.getAmount().equals("")) {
					textViewFeesAmount.setText("$"
							+ String.format("%.2f", fees));
				}
				linearLayoutFeeSchedule.addView(view);
				if (!permitFee.getAmount().equals("")) {
					total += fees;
				}
				i++;
			}
			// The displayed total uses the default locale, while the stored value is rounded
			// separately below.
			textViewTotalFees.setText("$" + String.format("%.2f", total));
			// Round to cents; a fixed locale keeps the decimal point parseable
			total = Double.parseDouble(String.format(Locale.US, "%.2f", total));
			linearLayoutTotal.setVisibility(View.VISIBLE);
			buttonNext.setVisibility(View.VISIBLE);
		} else {
			linearLayoutTotal.setVisibility(View.GONE);
			buttonNext.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTaskComplete(int taskId) {
		if (taskId == Constants.TASK_GET_RECORD_FEE) {
			progressDialog.dismiss();
			// Redraws the rows from the permit's fee list as it stands after the load.
			updateFees();
		} else if (taskId == Constants.TASK_LOGIN) {
			// The token had expired; after the fresh login the fees are loaded again.
			new AccelaApis().loadPermitFee(this, ActivityPermitPayFees.this,
					Constants.TASK_GET_RECORD_FEE, progressDialog, permit);
		}
	}
}
