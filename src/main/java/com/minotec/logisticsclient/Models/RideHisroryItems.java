/*
 * A read-only record of one past ride: its ends, state, times, fare breakdown, payment type, car
 * type and driver name.
 */
package com.minotec.logisticsclient.Models;

/** A ride of the history list; fields are named as the rideDetailsLazyLoad reply's keys. */
public class RideHisroryItems {
    private String toLocation;
    private String fromLocation;
    private String state;
    /**
     * Every amount, including collectedFare, amount, baseFare, tax and onlineMarkUp, is a string,
     * so it must be parsed before any arithmetic.
     */
    private String collectedFare;
    private String amount;
    private String paymentType;
    /**
     * The three times are kept exactly as received; nothing here parses or formats them.
     */
    private String requestedTime;
    private String startTime;
    private String endTime;
    private String baseFare;
    private String tax;
    private String onlineMarkUp;
    private String carType;
    private String driverName;

    public String getToLocation() {
        return toLocation;
    }

    public String getFromLocation() {
        return fromLocation;
    }

    public String getState() {
        return state;
    }

    public String getCollectedFare() {
        return collectedFare;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getRequestedTime() {
        return requestedTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public String getTax() {
        return tax;
    }

    public String getOnlineMarkUp() {
        return onlineMarkUp;
    }

    public String getCarType() {
        return carType;
    }

    public String getDriverName() {
        return driverName;
    }
}
