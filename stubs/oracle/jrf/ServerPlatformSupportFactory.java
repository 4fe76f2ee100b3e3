// Stand-in for JRF's ServerPlatformSupportFactory: the server platform the application is deployed on.
package oracle.jrf;

public class ServerPlatformSupportFactory {
    public static ServerPlatformSupport getInstance() throws PortabilityLayerException {
        return new ServerPlatformSupport();
    }
}
