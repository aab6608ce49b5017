package com.cytario.elpasoinspectionrequest;

import java.util.Comparator;

/**
 * Orders inspections by their "yyyy-MM-dd" schedule date, oldest first; callers reverse the list
 * for newest first.
 */
public class ComparatorInspections implements Comparator<Inspection> {

	@Override
	public int compare(Inspection first, Inspection second) {
		return first.getScheduleDate().compareTo(second.getScheduleDate());
	}
}
