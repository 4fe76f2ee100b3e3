// Stand-in for the CSM framework's CSMigratorUtil: logging, the customization set's record in the metadata store, the module hooks and the namespace lists of the modules.
package oracle.adf.share.customizationset.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import oracle.adf.share.customizationset.CSMigratorExtension;
import oracle.adf.share.customizationset.spi.CSMigratorService;
import oracle.adf.share.logging.ADFLogger;
import oracle.mds.core.MDSInstance;
import oracle.mds.persistence.PContext;

/**
 * The record of customization set N is the document /oracle/adf/share/customizationsets/N.xml: per
 * mode (Export, Import, ImportSandbox, Restore, Validate) the latest status, message and detail under
 * exportStatus, exportMessage, exportDetail, importStatus, ...; the MDS file id of the backup; the
 * sandbox it was imported to. An abort (ABORT_IN_PROGRESS, ABORTED) outlasts IN_PROGRESS updates, and
 * an error turns them into ERRORED_IN_PROGRESS, for the operation's next status check to see; the
 * framework marks a new operation SUBMITTED before it starts it.
 */
public class CSMigratorUtil {
    /** The criteria key under which the host hands the customization set's folder. */
    public static final String LOCATION_KEY = "customizationSetLoc";

    private static final ADFLogger LOGGER = new ADFLogger("oracle.adf.share.customizationset");

    public static void logInfo(String sourceClass, String sourceMethod, String msg) {
        LOGGER.info(sourceClass, sourceMethod, msg);
    }

    public static ADFLogger getADFLogger() {
        return LOGGER;
    }

    private static PContext store() {
        return new PContext(MDSInstance.getStore(), null);
    }

    private static String recordName(Number id) {
        return "/oracle/adf/share/customizationsets/" + id + ".xml";
    }

    private static Properties readRecord(Number id) {
        Properties record = new Properties();
        byte[] data = store().read(recordName(id));
        try {
            if (data != null) {
                record.loadFromXML(new ByteArrayInputStream(data));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return record;
    }

    private static void writeRecord(Number id, Properties record) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            record.storeToXML(out, "Customization set " + id);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        store().write(recordName(id), out.toByteArray());
    }

    /** The prefix of a mode's keys in the record: Export gives export, ImportSandbox importSandbox. */
    private static String prefix(String mode) {
        return Character.toLowerCase(mode.charAt(0)) + mode.substring(1);
    }

    public static synchronized void updateCustomizationSetStatus(Number id, String module, String status, String msg,
                                                                 String detail, String mode, boolean notify,
                                                                 long startTime, long endTime) {
        Properties record = readRecord(id);
        String old = record.getProperty(prefix(mode) + "Status");
        if ("IN_PROGRESS".equals(status) && ("ABORT_IN_PROGRESS".equals(old) || "ABORTED".equals(old))) {
            return;
        } else if ("IN_PROGRESS".equals(status) && ("ERRORED".equals(old) || "ERRORED_IN_PROGRESS".equals(old))) {
            status = "ERRORED_IN_PROGRESS";
        }
        record.setProperty(prefix(mode) + "Status", status);
        record.setProperty(prefix(mode) + "Message", String.valueOf(msg));
        record.setProperty(prefix(mode) + "Detail", String.valueOf(detail));
        writeRecord(id, record);
    }

    public static void updateCustomizationSetStatus(Number id, String module, String status, String msg, String detail,
                                                    String mode, boolean notify, long startTime, long endTime,
                                                    Map criteriaMap) {
        updateCustomizationSetStatus(id, module, status, msg, detail, mode, notify, startTime, endTime);
    }

    public static void updateValidationStatus(Number id, String module, String status, String msg, String detail,
                                              String mode, boolean notify, long startTime, long endTime,
                                              Map criteriaMap) {
        updateCustomizationSetStatus(id, module, status, msg, detail, mode, notify, startTime, endTime);
    }

    /** The record of the customization set; empty where there is none. */
    public static synchronized Map<String, String> getCustomizationSetStatus(Number id, int offset) {
        Map<String, String> status = new HashMap<String, String>();
        Properties record = readRecord(id);
        for (String key : record.stringPropertyNames()) {
            status.put(key, record.getProperty(key));
        }
        return status;
    }

    /** The offset that the host hands in the criteria (key "offset"), 0 where none. */
    public static int getOffsetFromCriteriaMap(Map<String, Object[]> criteriaMap) {
        Object[] offset = criteriaMap == null ? null : criteriaMap.get("offset");
        return offset == null || offset.length == 0 ? 0 : Integer.parseInt(String.valueOf(offset[0]));
    }

    /** For Import, makes and records a new MDS file id; for Restore, returns the recorded one. */
    public static synchronized Number getMDSFileId(Number id, int offset, String mode) {
        Properties record = readRecord(id);
        if ("Import".equals(mode)) {
            long fileId = Math.max(System.currentTimeMillis(), Long.parseLong(record.getProperty("mdsFileId", "0")) + 1);
            record.setProperty("mdsFileId", String.valueOf(fileId));
            writeRecord(id, record);
            return fileId;
        }
        String fileId = record.getProperty("mdsFileId");
        return fileId == null ? null : Long.valueOf(fileId);
    }

    /** Records the sandbox that the customization set was imported to. */
    public static synchronized void generateSandboxMO(Number id, String mode, Map<String, Object[]> criteriaMap) {
        Object[] sandbox = criteriaMap.get("unifiedSandboxId");
        if (sandbox != null && sandbox.length > 0) {
            Properties record = readRecord(id);
            record.setProperty("sandbox", String.valueOf(sandbox[0]));
            writeRecord(id, record);
        }
    }

    public static void checkAndCallPreModule(String module, String mode, Number id, Map<String, Object[]> criteriaMap) {
        callModuleHooks(true, module, mode, id, criteriaMap);
    }

    public static void checkAndCallPostModule(String module, String mode, Number id, Map<String, Object[]> criteriaMap) {
        callModuleHooks(false, module, mode, id, criteriaMap);
    }

    private static void callModuleHooks(boolean pre, String module, String mode, Number id,
                                        Map<String, Object[]> criteriaMap) {
        Object[] location = criteriaMap == null ? null : criteriaMap.get(LOCATION_KEY);
        String loc = location == null || location.length == 0 ? null : String.valueOf(location[0]);
        for (CSMigratorService service : ServiceLoader.load(CSMigratorService.class)) {
            logInfo(CSMigratorUtil.class.getName(), "callModuleHooks",
                    (pre ? "pre" : "post") + " hook of " + service.getModuleName() + " for module " + module);
            if (pre) {
                service.preModuleHook(id, loc, criteriaMap, mode, module);
            } else {
                service.postModuleHook(id, loc, criteriaMap, mode, module);
            }
        }
    }

    /** The namespaces that the modules' extensions name for vertical and horizontal transfers. */
    public static List<String> getIncludeList(String mode, Map<String, Object[]> criteriaMap) {
        List<String> include = new ArrayList<String>();
        for (CSMigratorExtension extension : ServiceLoader.load(CSMigratorExtension.class)) {
            addAll(include, extension.getListOfMDSVerticalNameSpaces(criteriaMap));
            addAll(include, extension.getListOfMDSHorizontalNameSpaces(criteriaMap));
        }
        return include;
    }

    /** The namespaces that the modules' extensions exclude, where they name any (getListOfMDS...ExcludeNameSpaces). */
    public static List<String> getExcludeList(String mode, Map<String, Object[]> criteriaMap) throws Exception {
        List<String> exclude = new ArrayList<String>();
        for (CSMigratorExtension extension : ServiceLoader.load(CSMigratorExtension.class)) {
            for (Method method : extension.getClass().getMethods()) {
                if (method.getName().matches("getListOfMDS(Vertical|Horizontal)ExcludeNameSpaces")) {
                    addAll(exclude, (List<String>)method.invoke(extension, criteriaMap));
                }
            }
        }
        return exclude;
    }

    private static void addAll(List<String> list, List<String> more) {
        if (more != null) {
            list.addAll(more);
        }
    }

    /** For VERTICAL, the extension that the store holds under /oracle/extension/; empty where there is none. */
    public static Map<String, String> getExtensionDetailsFromMDS(String extensionMode) {
        Map<String, String> details = new HashMap<String, String>();
        String namespace = "/oracle/extension/";
        if ("VERTICAL".equalsIgnoreCase(extensionMode)) {
            for (String name : store().getDocuments().keySet()) {
                if (name.startsWith(namespace) && name.indexOf('/', namespace.length()) > 0) {
                    details.put("ORA_FND_APP_DEV_MODE", "VERTICAL");
                    details.put("ORA_FND_APP_DEV_SHORT_NAME",
                                name.substring(namespace.length(), name.indexOf('/', namespace.length())));
                    break;
                }
            }
        }
        return details;
    }
}
