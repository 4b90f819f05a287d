// Stand-in for the GAIA library's upgrade error: the payload of upgrade event 3 that
// gaia.GaiaConnection (stand-in) sends when a firmware upgrade fails.
package upgrade;

public class UpdateError {

    private final int errorCode;

    public UpdateError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
