/*
 * Plain holder of one access point estimate: its location, bssid, position error, and hardware
 * bias with the bias error. AccessPointFileWriter turns one instance into one CSV row.
 */
package cat.rokubun.wals.downloader.writer;

import cat.rokubun.core.data.location.Location;

public class AccessPoint {
    /**
     * AccessPointFileWriter reads longitude, latitude and height from this Location, so it must be
     * non-null before a row is appended.
     */
    private Location coordinates;
    private String bssid;
    /**
     * Written to the position_error_m column; hwBias and hwBiasError fill bias_m and bias_error_m.
     */
    private double error;
    private double hwBias;
    private double hwBiasError;

    public AccessPoint(Location coordinates, String bssid, double error, double hwBias, double hwBiasError) {
        this.coordinates = coordinates;
        this.bssid = bssid;
        this.error = error;
        this.hwBias = hwBias;
        this.hwBiasError = hwBiasError;
    }

    public Location getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Location coordinates) {
        this.coordinates = coordinates;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public double getError() {
        return error;
    }

    public void setError(double error) {
        this.error = error;
    }

    public double getHwBias() {
        return hwBias;
    }

    public void setHwBias(double hwBias) {
        this.hwBias = hwBias;
    }

    public double getHwBiasError() {
        return hwBiasError;
    }

    public void setHwBiasError(double hwBiasError) {
        this.hwBiasError = hwBiasError;
    }
}
