/*
 * Keeps an ordered list of Permit objects with index-based access, a bulk append from another
 * manager and replacement of the whole backing list.
 */
package com.cytario.elpasoinspectionrequest;

import java.util.ArrayList;

public class PermitManager {

	private ArrayList<Permit> permitList;

	public PermitManager()
	{
		permitList = new ArrayList<Permit>();
	}
	
	/**
	 * Adopts the given list as the backing store, so later edits by either side show in both.
	 */
	public void setPermitList(ArrayList<Permit> permitList) {
		this.permitList = permitList;
	}
	
	public int getSize()
	{		
		return permitList.size();
	}
	
	public void addPermit(Permit newPermit)
	{		
		permitList.add(newPermit);
	}
		
	public Permit getPermitAt(int position)
	{
		return permitList.get(position);		
	}
	
	public void setPermitAt(int position, Permit newPermit)
	{
		permitList.set(position, newPermit);		
	}
	
	public void removePermitAt(int position)
	{
		permitList.remove(position);
	}
	
	public ArrayList<Permit> getPermitList()
	{
		return permitList;
	}
	
	public void Clear()
	{
		permitList.clear();
	}
	
	/**
	 * Appends the other manager's permits as shared references; passing this manager itself
	 * doubles the list.
	 */
	public void addCollection(PermitManager manager)
	{
		permitList.addAll(manager.getPermitList());
	}
	
}
