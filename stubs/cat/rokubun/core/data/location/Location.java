// Stand-in for the Rokubun core library, which no registry serves: only what this project calls.
package cat.rokubun.core.data.location;

/**
 * A position: latitude and longitude in degrees, height in metres.
 */
public class Location {
    private final double latitude;
    private final double longitude;
    private final double height;

    public Location(double latitude, double longitude, double height) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.height = height;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getHeight() {
        return height;
    }
}
