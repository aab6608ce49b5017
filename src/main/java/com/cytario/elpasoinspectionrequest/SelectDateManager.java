/*
 * Keeps an ordered list of SelectDate entries; indexes are zero-based, and get, set and remove
 * throw IndexOutOfBoundsException outside the current size.
 */
package com.cytario.elpasoinspectionrequest;

import java.util.ArrayList;

public class SelectDateManager {

	private ArrayList<SelectDate> dateList;

	public SelectDateManager()
	{
		dateList = new ArrayList<SelectDate>();
	}
	
	public int getSize()
	{		
		return dateList.size();
	}
	
	public void addDate(SelectDate newDate)
	{		
		dateList.add(newDate);
	}
		
	public SelectDate getDateAt(int position)
	{
		return dateList.get(position);		
	}
	
	public void setDateAt(int position, SelectDate newDate)
	{
		dateList.set(position, newDate);		
	}
	
	public void removeDateAt(int position)
	{
		dateList.remove(position);
	}
	
	/**
	 * Returns the live list, not a copy, so edits made through it change this manager.
	 */
	public ArrayList<SelectDate> getDateList()
	{
		return dateList;
	}
	
	public void Clear()
	{
		dateList.clear();
	}
	
	public void addCollection(SelectDateManager manager)
	{
		dateList.addAll(manager.getDateList());
	}
	
}
