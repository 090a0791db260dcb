package cat.rokubun.wals.downloader.model;

/**
 * The kind of node in the "node_type" key. Gson matches the constant's name, so an unknown kind
 * reads as null.
 */
public enum AccessPointNodeType {
    WIFI
}
