/*
 * Sorts categories by display name, ignoring case, so "electrical" and "Electrical" compare equal.
 */
package com.cytario.elpasoinspectionrequest;

import java.util.Comparator;

/**
 * Orders categories by display name.
 */
public class ComparatorCategory implements Comparator<Category> {

	@Override
	public int compare(Category first, Category second) {
		return first.getDisplayName().compareToIgnoreCase(second.getDisplayName());
	}
}
