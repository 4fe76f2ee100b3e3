// Stand-in for ADF's CSMigratorInternalMDSUtil: the deployed application's MDS instance and its adf-config.xml (the resource META-INF/adf-config.xml of the class path).
package oracle.adfinternal.share.customizationset;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.mds.core.MDSInstance;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CSMigratorInternalMDSUtil {
    public static MDSInstance getRootMDSInstance(String instanceName, String applicationName) {
        return MDSInstance.getInstance(instanceName);
    }

    /** The application's adf-config.xml, or null where the application has none. */
    public static String getCurrentADFConfigXML(String applicationName) throws Exception {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("META-INF/adf-config.xml")) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The first metadata-store element of an adf-config.xml, or null. */
    public static Element getMetadataStoreElement(String adfConfigXml) throws Exception {
        NodeList stores = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(adfConfigXml.getBytes(StandardCharsets.UTF_8)))
            .getElementsByTagName("metadata-store");
        return stores.getLength() == 0 ? null : (Element)stores.item(0);
    }
}
