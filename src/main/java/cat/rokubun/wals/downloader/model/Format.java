/*
 * Output formats a request can ask for; the request builder stores the chosen constant's name.
 */
package cat.rokubun.wals.downloader.model;

public enum Format {
GEOJSON,
CSV
}
