/*
 * Sorts permits newest first by comparing their timestamp strings lexically in reverse; equal
 * stamps compare as 0.
 */
package com.cytario.elpasoinspectionrequest;

import java.util.Comparator;

public class PermitComparatorDate implements Comparator<Permit> {

	@Override
	public int compare(Permit first, Permit second) {
		int value = 0;
		// String order matches time order only for stamps that share the same fixed-width layout.
		int compare = first.getDateTimeStamp().compareTo(second.getDateTimeStamp());

		if (compare < 0) {
			value = 1;
		} else if (compare > 0) {
			value = -1;
		}

		return value;
	}

}
