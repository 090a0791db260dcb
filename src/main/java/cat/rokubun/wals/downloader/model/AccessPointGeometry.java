package cat.rokubun.wals.downloader.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Gson model of the GeoJSON geometry of one access point. The coordinates come in GeoJSON's
 * order: longitude, latitude, height.
 */
public class AccessPointGeometry {
    @SerializedName("type")
    private String type;
    @SerializedName("coordinates")
    private double[] coordinates;

    public String getType() {
        return type;
    }

    public double getLongitude() {
        return coordinates[0];
    }

    public double getLatitude() {
        return coordinates[1];
    }

    public double getHeight() {
        return coordinates[2];
    }

    @Override
    public String toString() {
        return "AccessPointGeometry{" +
                "type='" + type + '\'' +
                ", coordinates=" + Arrays.toString(coordinates) +
                '}';
    }
}
