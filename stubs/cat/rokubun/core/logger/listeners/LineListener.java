// Stand-in for the Rokubun core library, which no registry serves: only what this project calls.
package cat.rokubun.core.logger.listeners;

/**
 * Receives a listener's line format once, then one line per event.
 */
public interface LineListener {
    void onHeader(String header);

    void onNewLineReceived(String line);
}
