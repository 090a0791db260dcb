/*
 * Models one feature of an access point response: a type string, a geometry and a properties
 * object. Gson binds each of these to the JSON key of the same name.
 */
package cat.rokubun.wals.downloader.model;

import com.google.gson.annotations.SerializedName;

public class AccessPointResults {
    @SerializedName("type")
    private String type;
    @SerializedName("geometry")
    private AccessPointGeometry geometry;
    @SerializedName("properties")
    private AccessPointProperties properties;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AccessPointGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(AccessPointGeometry geometry) {
        this.geometry = geometry;
    }

    public AccessPointProperties getProperties() {
        return properties;
    }

    public void setProperties(AccessPointProperties properties) {
        this.properties = properties;
    }

    /**
     * Geometry and properties print through their own toString, and an absent part prints as null.
     */
    @Override
    public String toString() {
        return "AccessPointResults{" +
                "type='" + type + '\'' +
                ", geometry=" + geometry +
                ", properties=" + properties +
                '}';
    }
}
