/*
 * Sorts inspections ascending by their dateTimeStamp strings.
 */
package com.cytario.elpasoinspectionrequest;

import java.util.Comparator;

public class InspectionComparatorDate implements Comparator<Inspection> {
	@Override
	public int compare(Inspection inspection1, Inspection inspection2) {
		String d1 = inspection1.getDateTimeStamp();
		String d2 = inspection2.getDateTimeStamp();
		// Swapped operands and swapped signs cancel, giving ascending order; a null stamp throws.
		int diff = d2.compareTo(d1);
		if (diff < 0) {
			return 1;
		} else if (diff > 0) {
			return -1;
		} else {
			return 0;
		}
	}
}
