/*
 * Keeps an ordered list of PermitType entries with index-based get, set and remove, clearing, and
 * a bulk append from another manager's list.
 */
package com.cytario.elpasoinspectionrequest;

import java.util.ArrayList;

public class PermitTypeManager {

	private ArrayList<PermitType> permitList;

	public PermitTypeManager()
	{
		permitList = new ArrayList<PermitType>();
	}
	
	public int getSize()
	{		
		return permitList.size();
	}
	
	public void addPermit(PermitType newPermit)
	{		
		permitList.add(newPermit);
	}
		
	public PermitType getPermitAt(int position)
	{
		return permitList.get(position);		
	}
	
	public void setPermitAt(int position, PermitType newPermit)
	{
		permitList.set(position, newPermit);		
	}
	
	public void removePermitAt(int position)
	{
		permitList.remove(position);
	}
	
	/**
	 * Returns the backing list itself; addCollection relies on this to append another manager's
	 * entries.
	 */
	public ArrayList<PermitType> getPermitList()
	{
		return permitList;
	}
	
	public void Clear()
	{
		permitList.clear();
	}
	
	public void addCollection(PermitTypeManager manager)
	{
		permitList.addAll(manager.getPermitList());
	}
	
}
