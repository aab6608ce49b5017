/*
 * Sorts payments by payment date, newest first.
 */
package com.cytario.elpasoinspectionrequest;

import java.util.Comparator;

/**
 * Orders payments newest first.
 */
public class ComparatorPaymentHistory implements Comparator<PaymentHistory> {

	@Override
	public int compare(PaymentHistory first, PaymentHistory second) {
		// The arguments are swapped to get descending order. A null payment date throws
		// NullPointerException.
		return second.getPaymentDate().compareTo(first.getPaymentDate());
	}
}
