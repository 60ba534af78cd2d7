/*
 * Holds one trip as plain strings for the trip list. The seven values the constructor takes are
 * fixed from then on. Coordinates, rider details and flags are filled in afterwards through
 * setters, and stay null (or 0 for isRoundTrip) until a setter is called.
 */
package com.sysaren.driver.Adapter;

public class RideData {

    /**
     * Set only by the constructor and never by a setter, so a trip whose status changes needs a
     * new RideData.
     */
    private String id, status, startingPoint, endingPoint, price, distance, date;
    /**
     * Pickup and drop coordinates are kept as text and never parsed here; a value never set comes
     * back from its getter as null.
     */
    private String picLat, picLon, dropLat, dropLon;
    /**
     * Flags kept as strings and compared as text by their readers; TrackerActivity, for one, shows
     * the 12-hour label only when its isTwalve extra equals "yes".
     */
    private String riderName, riderNumber, userData, isTwelve, isVerified;
    /**
     * A primitive, so it reads 0 when setIsRoundTrip is never called; TrackerActivity treats the
     * value 1 in its isRoundTrip extra as a round trip.
     */
    private int isRoundTrip;

    public RideData(String id, String status, String startingPoint, String endingPoint, String price, String distance, String date) {
        this.id = id;
        this.status = status;
        this.startingPoint = startingPoint;
        this.endingPoint = endingPoint;
        this.price = price;
        this.distance = distance;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getStartingPoint() {
        return startingPoint;
    }

    public String getEndingPoint() {
        return endingPoint;
    }

    public String getPrice() {
        return price;
    }

    public String getDistance() {
        return distance;
    }

    public String getDate() {
        return date;
    }

    public String getPicLat() {
        return picLat;
    }

    public void setPicLat(String picLat) {
        this.picLat = picLat;
    }

    public String getPicLon() {
        return picLon;
    }

    public void setPicLon(String picLon) {
        this.picLon = picLon;
    }

    public String getDropLat() {
        return dropLat;
    }

    public void setDropLat(String dropLat) {
        this.dropLat = dropLat;
    }

    public String getDropLon() {
        return dropLon;
    }

    public void setDropLon(String dropLon) {
        this.dropLon = dropLon;
    }

    public String getRiderName() {
        return riderName;
    }

    public void setRiderName(String riderName) {
        this.riderName = riderName;
    }

    public String getRiderNumber() {
        return riderNumber;
    }

    public void setRiderNumber(String riderNumber) {
        this.riderNumber = riderNumber;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getIsTwelve() {
        return isTwelve;
    }

    public void setIsTwelve(String isTwelve) {
        this.isTwelve = isTwelve;
    }

    public String getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    public int getIsRoundTrip() {
        return isRoundTrip;
    }

    public void setIsRoundTrip(int isRoundTrip) {
        this.isRoundTrip = isRoundTrip;
    }
}
