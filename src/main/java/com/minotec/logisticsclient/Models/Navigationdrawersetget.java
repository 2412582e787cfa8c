/*
 * A pair of label text and icon id for one row of the navigation drawer.
 */
package com.minotec.logisticsclient.Models;

/** A drawer entry: its text and its icon. */
public class Navigationdrawersetget {
    private String imgName;
    private int imgId;

    /**
     * Leaves imgName null and imgId 0.
     */
    public Navigationdrawersetget() {
    }

    public Navigationdrawersetget(String imgName, int imgId) {
        this.imgName = imgName;
        this.imgId = imgId;
    }

    public String getImgName() {
        return imgName;
    }

    public int getImgId() {
        return imgId;
    }
}
