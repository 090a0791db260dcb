// Stand-in for the Rokubun core library, which no registry serves: only what this project calls.
package cat.rokubun.core.data.gnss.android;

/**
 * A further receiver of GnssManager's events. This project passes none, so it has no members.
 */
public interface AndroidBatchListener {
}
