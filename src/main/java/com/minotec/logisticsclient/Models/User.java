/*
 * A mutable record of one ride passed from screen to screen: pickup and destination, the assigned
 * driver and car, and the fare and trip figures. Only the pickup and destination fields have
 * setters here; every other field has a getter only.
 */
package com.minotec.logisticsclient.Models;

/** The ride as the screens hand it on: its ends, its fares, and the driver once one accepts. */
public class User {
    private String userId;
    private String rideId;
    /**
     * Coordinates are boxed Doubles, so an unset end reads as null, and unboxing it into a double
     * throws a NullPointerException.
     */
    private Double fromLatitude;
    private Double fromLongitude;
    private String fromLocationStr;
    /**
     * The misspelled name is used as it stands by its getter and setter, and by callers such as
     * WhereToLocationFragment.
     */
    private Double toLatitiude;
    private Double toLongitude;
    private String toLocationStr;
    private String driverId;
    private String driverName;
    private String driverPhoneNo;
    private String driverCarType;
    private String driverCarRegNo;
    private String driverRating;
    private Double driverLatitude;
    private Double driverLongitude;
    /**
     * Fares are strings as well: probable, collectable, old and actual fares have no numeric form
     * here.
     */
    private String probableFare;
    private String collectableFare;
    private String oldFare;
    private String actualFare;
    /**
     * The actual distance and duration are only ever read, as strings, through their getters.
     */
    private String actualDistance;
    private String actualTripDuration;
    private String rideDistance;

    public String getUserId() {
        return userId;
    }

    public String getRideId() {
        return rideId;
    }

    public Double getFromLatitude() {
        return fromLatitude;
    }

    public void setFromLatitude(Double fromLatitude) {
        this.fromLatitude = fromLatitude;
    }

    public Double getFromLongitude() {
        return fromLongitude;
    }

    public void setFromLongitude(Double fromLongitude) {
        this.fromLongitude = fromLongitude;
    }

    public String getFromLocationStr() {
        return fromLocationStr;
    }

    public void setFromLocationStr(String fromLocationStr) {
        this.fromLocationStr = fromLocationStr;
    }

    public Double getToLatitiude() {
        return toLatitiude;
    }

    public Double getToLongitude() {
        return toLongitude;
    }

    public String getToLocationStr() {
        return toLocationStr;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhoneNo() {
        return driverPhoneNo;
    }

    public String getDriverCarType() {
        return driverCarType;
    }

    public String getDriverCarRegNo() {
        return driverCarRegNo;
    }

    public String getDriverRating() {
        return driverRating;
    }

    public Double getDriverLatitude() {
        return driverLatitude;
    }

    public Double getDriverLongitude() {
        return driverLongitude;
    }

    public String getProbableFare() {
        return probableFare;
    }

    public String getCollectableFare() {
        return collectableFare;
    }

    public String getOldFare() {
        return oldFare;
    }

    public String getActualFare() {
        return actualFare;
    }

    public String getActualDistance() {
        return actualDistance;
    }

    public String getActualTripDuration() {
        return actualTripDuration;
    }

    public String getRideDistance() {
        return rideDistance;
    }

    public void setToLatitiude(Double toLatitiude) {
        this.toLatitiude = toLatitiude;
    }

    public void setToLongitude(Double toLongitude) {
        this.toLongitude = toLongitude;
    }

    public void setToLocationStr(String toLocationStr) {
        this.toLocationStr = toLocationStr;
    }
}
