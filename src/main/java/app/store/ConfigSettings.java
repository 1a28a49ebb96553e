/*
 * Holds mutable connection and payload settings, and setEndpoint assigns the port and host
 * together in one call.
 */
package app.store;

public class ConfigSettings {
    public byte[] payload = null;
    public String host = "";
    public int port = 200;
    public int retryCount = 0;
    public String label = "";

    public void setEndpoint(int portValue, String hostValue) {
        port = portValue;
        host = hostValue;
    }
}
