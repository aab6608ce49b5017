package com.cytario.elpasoinspectionrequest;

import java.util.Comparator;

/**
 * Orders inspections by timestamp text, newest first. Example: "3" sorts before "2". A null
 * timestamp throws a NullPointerException.
 */
public class InspectionComparatorDate implements Comparator<Inspection> {
	@Override
	public int compare(Inspection inspection1, Inspection inspection2) {
		String d1 = inspection1.getDateTimeStamp();
		String d2 = inspection2.getDateTimeStamp();
		// Compares the first against the second and then flips the sign, which gives descending
		// order.
		int diff = d1.compareTo(d2);
		if (diff < 0) {
			return 1;
		} else if (diff > 0) {
			return -1;
		} else {
			return 0;
		}
	}
}
