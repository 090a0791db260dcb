/*
 * Holds the parameters of a request in final fields, filled only through WalsRequestBuilder. The
 * builder's constructor requires the email, and every other setter is optional and returns the
 * builder for chaining. Enum arguments are converted to their names, so format and provider are
 * held as strings. build copies the builder's fields into a new request and passes it to
 * validateUserObject before returning it.
 */
package cat.rokubun.wals.downloader.model;

import java.util.List;

public class WalsRequest {

    private final String format;
    private final int nSamples;
    /**
     * Holds the same list the builder was given, so later changes to that list show through
     * getNodesIds.
     */
    private final List<String> nodesIds;
    private final String provider;
    private final String bbox;
    private final double latitude;
    private final double longitude;
    private final int radius;
    private final String email;

    /**
     * Private, so instances come only from the builder. Fields the builder never set keep Java
     * defaults: 0 for nSamples, latitude, longitude and radius, and null for the strings and the
     * list.
     */
    private WalsRequest(WalsRequestBuilder walsRequestBuilder){
        this.format = walsRequestBuilder.format;
        this.nSamples = walsRequestBuilder.nSamples;
        this.nodesIds = walsRequestBuilder.nodesIds;
        this.provider = walsRequestBuilder.provider;
        this.bbox = walsRequestBuilder.bbox;
        this.latitude = walsRequestBuilder.latitude;
        this.longitude = walsRequestBuilder.longitude;
        this.radius = walsRequestBuilder.radius;
        this.email = walsRequestBuilder.email;
    }

    public String getFormat() {
        return format;
    }

    public int getNSamples() {
        return nSamples;
    }

    public List<String> getNodesIds() {
        return nodesIds;
    }

    public String getProvider() {
        return provider;
    }

    public String getBbox() {
        return bbox;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public String getEmail() {
        return email;
    }

    /**
     * A builder can be reused, and each build call makes a new request from the builder's fields
     * at that moment.
     */
    public static class WalsRequestBuilder{
        private String format;
        private int nSamples;
        private List<String> nodesIds;
        private String provider;
        private String bbox;
        private double latitude;
        private double longitude;
        private int radius;
        private final String email;

        public WalsRequestBuilder(String email) {
            this.email = email;
        }

        public WalsRequestBuilder format(Format format){
            // Stores the constant's name, so Format.CSV becomes "CSV". A null argument throws
            // NullPointerException here.
            this.format = format.name();
            return this;
        }

        public WalsRequestBuilder nSamples(int nSamples){
            this.nSamples = nSamples;
            return this;
        }

        /**
         * The method is singular (nodesId) but sets the whole nodesIds list.
         */
        public WalsRequestBuilder nodesId(List<String> nodesIds){
            this.nodesIds = nodesIds;
            return this;
        }

        public WalsRequestBuilder provider(WAPS_Provider provider){
            // Stores the constant's name, so WAPS_Provider.SURVEY becomes "SURVEY". A null
            // argument throws NullPointerException.
            this.provider = provider.name();
            return this;
        }

        public WalsRequestBuilder bbox(String bbox){
            this.bbox = bbox;
            return this;
        }

        public WalsRequestBuilder latitude(double latitude){
            this.latitude = latitude;
            return this;
        }

        public WalsRequestBuilder longitude(double longitude){
            this.longitude = longitude;
            return this;
        }

        public WalsRequestBuilder radius(int radius){
            this.radius = radius;
            return this;
        }

        public WalsRequest build(){
            WalsRequest walsRequest = new WalsRequest(this);
            validateUserObject(walsRequest);
            return walsRequest;
        }

        private void validateUserObject(WalsRequest request) {
        }
    }
}
