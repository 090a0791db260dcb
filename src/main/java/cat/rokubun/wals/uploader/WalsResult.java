package cat.rokubun.wals.uploader;

/** Defines the Result that are get from the upload file service
 * Currently only msg confirmation is implemented
 *
 */
public class WalsResult {
    /**
     * The service's reply message. getIds and setIds read and write this field.
     */
    String msg;

    public WalsResult(String msg) {
        this.msg = msg;
    }

    public String getIds() {
        return msg;
    }

    public void setIds(String msg) {
        this.msg = msg;
    }
}
