// Stand-in for JRF's ServerPlatformSupport: the deployed application's name, from the system property csm.deploymentName.
package oracle.jrf;

public class ServerPlatformSupport {
    public ApplicationIdentifier getApplicationIdentifier() {
        return new ApplicationIdentifier();
    }

    public static class ApplicationIdentifier {
        public String getDeploymentName() {
            return System.getProperty("csm.deploymentName");
        }
    }
}
