/*
 * Bean for one payment on a record: the date as a Date and as a string stamp, the amount as a
 * double, and the method, status, receipt and transaction texts. ComparatorPaymentHistory sorts
 * these by date.
 */
package com.cytario.elpasoinspectionrequest;

import java.util.Date;

/**
 * One payment made on a record.
 */
public class PaymentHistory {

	/**
	 * Null until set; sorting with ComparatorPaymentHistory needs it set on every payment.
	 */
	private Date paymentDate;
	private String paymentDateTimeStamp = "";
	private double amount;
	private String paymentMethod = "";
	private String paymentStatus = "";
	private String receiptId = "";
	private String transactionCode = "";

	public Date getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(Date paymentDate) {
		this.paymentDate = paymentDate;
	}

	public void setPaymentDateTimeStamp(String paymentDateTimeStamp) {
		this.paymentDateTimeStamp = paymentDateTimeStamp;
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * Parses the text: "12.50" becomes 12.5. Null throws NullPointerException, and non-numeric
	 * text throws NumberFormatException.
	 */
	public void setAmount(String amount) {
		this.amount = Double.parseDouble(amount);
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public void setReceiptId(String receiptId) {
		this.receiptId = receiptId;
	}

	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}
}
