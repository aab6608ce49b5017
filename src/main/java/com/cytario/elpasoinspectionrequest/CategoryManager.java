/*
 * Wraps one ArrayList of Category objects with index-based add, read, replace and remove
 * operations. getCategoryList returns that list itself, so an adapter built on it sees every later
 * change made through this manager.
 */
package com.cytario.elpasoinspectionrequest;

import java.util.ArrayList;

public class CategoryManager 
{
	private ArrayList<Category> categoryList = new ArrayList<Category>();
	
	public int getSize()
	{
		return categoryList.size();
	}
	
	public void addCategory(Category category)
	{
		categoryList.add(category);
	}
	
	public Category getCategoryAt(int position)
	{
		return categoryList.get(position);
	}
	
	public void setCategoryAt(int position, Category category)
	{
		categoryList.set(position, category);
	}	
	
	/**
	 * The int argument selects remove by index, and later entries shift down by one.
	 */
	public void removeCategoryAt(int position)
	{
		categoryList.remove(position);
	}
	
	public ArrayList<Category> getCategoryList()
	{
		return this.categoryList;
	}
	
	public void Clear()
	{
		categoryList.clear();
	}
	
	/**
	 * Appends the other manager's entries in order, keeping any duplicates.
	 */
	public void addCollection(CategoryManager categoryManager)
	{
		categoryList.addAll(categoryManager.getCategoryList());
	}
}
