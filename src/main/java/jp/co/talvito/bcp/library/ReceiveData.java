/*
 * Holds the received responses in one list and lets them be emptied in place or deep-copied as a
 * whole.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

/**
 * The list of received responses, oldest first.
 */
class ReceiveData implements Cloneable {
    private ArrayList<RecObject> receiveDataList;

    public ReceiveData(ArrayList<RecObject> receiveDataList) {
        this.receiveDataList = receiveDataList;
    }

    public ArrayList<RecObject> getReceiveDataList() {
        return receiveDataList;
    }

    /**
     * Empties the list it was built with, so any caller still holding that list sees it empty too.
     */
    public void ClearData() {
        receiveDataList.clear();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ReceiveData copy = (ReceiveData) super.clone();
        // The copy gets its own list of cloned entries, so clearing or changing one side leaves
        // the other alone.
        copy.receiveDataList = new ArrayList<RecObject>();
        for (RecObject rec : receiveDataList) {
            copy.receiveDataList.add(rec.clone());
        }
        return copy;
    }
}
