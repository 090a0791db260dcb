/*
 * Holds the properties object of one access point record, which Gson fills by the SerializedName
 * keys. Several JSON keys map to fields with other names: node_id fills bssid, name fills ssid and
 * last_seen fills epoch. The constructor and setters let code build or change a record directly.
 */
package cat.rokubun.wals.downloader.model;

import com.google.gson.annotations.SerializedName;

public class AccessPointProperties {

    @SerializedName("id")
    String id;

    /**
     * Position error of the access point, read and written as a double.
     */
    @SerializedName("error")
    double error;

    @SerializedName("node_id")
    String bssid;

    @SerializedName("name")
    String ssid;

    /**
     * Kept as the raw string from last_seen; no parsing into a time happens here.
     */
    @SerializedName("last_seen")
    String epoch;

    @SerializedName("position_provider")
    String provider;

    @SerializedName("hw_bias")
    double hw_bias;

    @SerializedName("hw_bias_error")
    double hw_bias_error;

    /**
     * The constructor does not set this field, so it stays null unless the JSON has node_type or
     * setNodeType is called.
     */
    @SerializedName("node_type")
    AccessPointNodeType nodeType;

    public AccessPointProperties(String id, double error, String bssid, String ssid, String epoch, String provider, double hw_bias, double hw_bias_error) {
        this.id = id;
        this.error = error;
        this.bssid = bssid;
        this.ssid = ssid;
        this.epoch = epoch;
        this.provider = provider;
        this.hw_bias = hw_bias;
        this.hw_bias_error = hw_bias_error;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getError() {
        return error;
    }

    /**
     * The int argument widens to double on assignment, and a call with a double argument resolves
     * to setError(double) further down.
     */
    public void setError(int error) {
        this.error = error;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getEpoch() {
        return epoch;
    }

    public void setEpoch(String epoch) {
        this.epoch = epoch;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public double getHw_bias() {
        return hw_bias;
    }

    public void setHw_bias(double hw_bias) {
        this.hw_bias = hw_bias;
    }

    public void setError(double error) {
        this.error = error;
    }

    public double getHw_bias_error() {
        return hw_bias_error;
    }

    public void setHw_bias_error(double hw_bias_error) {
        this.hw_bias_error = hw_bias_error;
    }

    public AccessPointNodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(AccessPointNodeType nodeType) {
        this.nodeType = nodeType;
    }
}
