// Stand-in for the GAIA library's "GAIA supported" event: message 2 of gaia.GaiaConnection
// (stand-in), sent when a link to a device comes up or fails because the device has no GAIA.
package gaia;

public class GaiaPayload {

    public final Info info;

    public GaiaPayload(boolean gaiaSupported) {
        info = new Info(gaiaSupported);
    }

    public static class Info {
        private final boolean gaiaSupported;

        Info(boolean gaiaSupported) {
            this.gaiaSupported = gaiaSupported;
        }

        public boolean isGaiaSupported() {
            return gaiaSupported;
        }
    }
}
