/*
 * Wraps an ArrayList of Inspection objects behind index-based add, get, set, remove and clear
 * calls, plus a bulk append from another manager.
 */
package com.cytario.elpasoinspectionrequest;

import java.util.ArrayList;

public class InspectionManager {

    private ArrayList<Inspection> inspectionList;

    public InspectionManager()
    {
        inspectionList = new ArrayList<Inspection>();
    }

    public int getSize()
    {
        return inspectionList.size();
    }

    public void addInspection(Inspection newInspection)
    {
        inspectionList.add(newInspection);
    }

    /**
     * Positions are zero-based; get, set and remove throw IndexOutOfBoundsException for any
     * position outside 0 to getSize()-1.
     */
    public Inspection getInspectionAt(int position)
    {
        return inspectionList.get(position);
    }

    public void setInspectionAt(int position, Inspection newInspection)
    {
        inspectionList.set(position, newInspection);
    }

    public void removeInspectionAt(int position)
    {
        inspectionList.remove(position);
    }

    /**
     * Returns the backing list itself, not a copy, so edits made through it change this manager.
     */
    public ArrayList<Inspection> getInspectionList()
    {
        return inspectionList;
    }

    public void Clear()
    {
        inspectionList.clear();
    }

    public void addCollection(InspectionManager manager)
    {
        inspectionList.addAll(manager.getInspectionList());
    }
}
