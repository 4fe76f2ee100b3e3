// Stand-in for JRF's PortabilityLayerException: the server platform could not be reached.
package oracle.jrf;

public class PortabilityLayerException extends Exception {
    public PortabilityLayerException(String message) {
        super(message);
    }
}
