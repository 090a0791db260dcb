/*
 * Position providers a request can filter by; the builder stores the constant's name.
 */
package cat.rokubun.wals.downloader.model;

public enum WAPS_Provider {
    WAPE,
    SURVEY,
    GNSSPROC
}
