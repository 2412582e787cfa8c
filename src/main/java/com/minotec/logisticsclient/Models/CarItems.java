/*
 * A read-only record for one car type, holding its fare range, probable and collectable fares,
 * availability and ETA range.
 */
package com.minotec.logisticsclient.Models;

/** A car type of the GetCarDetails reply; fields are named as its keys. */
public class CarItems {
    private String cartype;
    /**
     * Fares, availability and ETAs are all kept as strings, so a caller that compares or sums them
     * must parse them first.
     */
    private String minfare;
    private String maxfare;
    private String probablefare;
    private String collectableFare;
    private String isAvailable;
    /**
     * minEta and maxEta give the lower and upper bound of the arrival estimate.
     */
    private String minEta;
    private String maxEta;

    public String getCartype() {
        return cartype;
    }

    public String getMinfare() {
        return minfare;
    }

    public String getMaxfare() {
        return maxfare;
    }

    public String getProbablefare() {
        return probablefare;
    }

    public String getCollectableFare() {
        return collectableFare;
    }

    public String getIsAvailable() {
        return isAvailable;
    }

    public String getMinEta() {
        return minEta;
    }

    public String getMaxEta() {
        return maxEta;
    }
}
