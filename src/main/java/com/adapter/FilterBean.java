/*
 * Holds one filter tile's image resource id and its selected flag. FilterAdapter reads both when
 * binding and rewrites the flag when the selection moves.
 */
package com.adapter;

public class FilterBean {
    private boolean isSelect;
    private int imgeId;

    public FilterBean( int imgeId,boolean isSelect) {
        this.isSelect = isSelect;
        this.imgeId = imgeId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getImgeId() {
        return imgeId;
    }

    public void setImgeId(int imgeId) {
        this.imgeId = imgeId;
    }
}
