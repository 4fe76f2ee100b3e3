/*
 * Gathers the fixed values for copying MDS customization documents between a source and a
 * destination instance: instance keys, an error code, module labels, path patterns of documents to
 * leave out of an export, release strings, customization layer names and namespace patterns. The
 * class has only public static final fields and no methods, so callers read each value by name. In
 * the exclusion list % stands in for any run of characters, as the comment above it maps
 * <application_code> to %; so /oracle/apps/%/flex/% covers /oracle/apps/abc/flex/x.xml for any
 * application code abc, and %/connections.xml% covers that file name anywhere in a path.
 */
package oracle.adfinternal.customizationset.mds;

import java.util.Arrays;
import java.util.List;

public class CSMdsConstants {
    /**
     * Paired keys naming the source and destination MDS instance; the two values differ only in
     * their SRC_ and DEST_ prefix.
     */
    public static final String SourceMDSInstance = "SRC_CS_MDS_INSTANCE";
    public static final String DestMDSInstance = "DEST_CS_MDS_INSTANCE";

    /**
     * MDS message code held as a literal string, named for the case where no zip file is found.
     */
    public static final String NO_ZIP_FILE_EXCEPTION_CODE = "MDS-00590";

    /**
     * Module and sub-module labels, ADF and MDS, kept as two separate strings.
     */
    public static final String MODULE_INFO = "ADF";
    public static final String SUB_MODULE_INFO = "MDS";

    /*
     * Currently we are excluding the following documents from exporting.
     *
     * /oracle/adf/share/customizationsets/%
     * /oracle/apps/<application_code>/flex/%
     * /oracle/apps/<application_code>/publicFlex/%
     * /persdef/oracle/apps/<application_code>/flex/%
     * /persdef/oracle/apps/<application_code>/publicFlex/%
     * /oracle/apps/flex/%
     * /oracle/apps/<application_code >/pubFlex/%
     * /dummybindings/%
     * /pageDefs/%
     * /vxregistries/%
     * /udapageservicetemplates/%
     * /oracle/adf/META-INF/adf-domain-config.xml
     * %/connections.xml%
     * /oracle/rules/oracle/apps/<application_code>/userData.rules
     * 
     * and few more ahead.
     */
    public static final String[] EXCLUDE_DOC_LIST ={ "/oracle/adf/share/customizationsets/%",
                                                     "/oracle/apps/%/flex/%",
                                                     "/oracle/apps/%/publicFlex/%",
                                                     "/persdef/oracle/apps/%/flex/%",
                                                     "/persdef/oracle/apps/%/publicFlex/%",
                                                     "/oracle/apps/flex/%",
                                                     "/oracle/apps/%/pubFlex/%",
                                                     "/dummybindings/%",
                                                     "/pageDefs/%",
                                                     "/vxregistries/%",
                                                     "/udapageservicetemplates/%",
                                                     "/oracle/adf/META-INF/adf-domain-config.xml",
                                                     "%/connections.xml%",
                                                     "/oracle/rules/oracle/apps/%/userData.rules",
                                                     "/persdef/oracle/apps/scm/productModel/items/itemSearch/protectedUiModel/applicationModule/ItemSearchAM.xml",
                                                     "/persdef/query/savedSearches/%/User/%", //SCM Key
                                                     "/persdef/oracle/apps/scm/productHub/itemImport/batches/protectedUiModel/applicationModule/ItemInterfaceSearchAM.xml",//SCM Key
                                                     "/persdef/oracle/apps/scm/productCatalogManagement/advancedItems/publicModel/applicationModule/ItemEffAM.xml",//SCM Key
                                                     "/persdef/oracle/apps/scm/productModel/items/protectedUiModel/applicationModule/ItemAM.xml",//SCM Key
                                                     "/persdef/oracle/apps/hcm/assignment/publicModel/analytics/applicationModule/AssignmentEFFAM.xml",
                                                     "/persdef/oracle/apps/hcm/employment/core/protectedUiModel/applicationModule/EmploymentAM.xml",
                                                     "/persdef/oracle/apps/hcm/job/publicModel/analytics/applicationModule/JobEFFAM.xml",
                                                     "/persdef/oracle/apps/hcm/location/publicModel/analytics/applicationModule/LocationEFFAM.xml",
                                                     "/persdef/oracle/apps/hcm/locations/uiModel/applicationModule/LocationAM.xml",
                                                     "/persdef/oracle/apps/hcm/organization/publicModel/analytics/applicationModule/OrganizationEFFAM.xml",
                                                     "/persdef/oracle/apps/hcm/organizations/uiModel/applicationModule/OrganizationAM.xml",
                                                     "/persdef/oracle/apps/hcm/payrollInterfaces/inbound/setup/protectedModel/applicationModule/InboundRecordAM.xml",
                                                     "/persdef/oracle/apps/hcm/payrollInterfaces/inbound/setup/publicModel/analytics/applicationModule/HcmPayInboundRecordAM.xml",
                                                     "/persdef/oracle/apps/hcm/payrolls/elements/setup/protectedUiModel/applicationModule/ElementDefinitionsAM.xml",
                                                     "/persdef/oracle/apps/hcm/people/core/uiModel/applicationModule/ManagePersonUIAM.xml",
                                                     "/persdef/oracle/apps/hcm/person/publicModel/analytics/applicationModule/PersonEFFAM.xml",
                                                     "/persdef/oracle/apps/hcm/position/publicModel/analytics/applicationModule/PositionEFFAM.xml",
                                                     "/persdef/oracle/apps/hcm/workStructures/jobs/uiModel/applicationModule/JobAM.xml",
                                                     "/persdef/oracle/apps/hcm/workStructures/positions/uiModel/applicationModule/PositionAM.xml",
                                                     "/persdef/oracle/apps/scm/doo/processOrder/model/applicationModule/ProcessOrderFlexAM.xml",
                                                     "/persdef/oracle/apps/scm/doo/taskLayer/activity/model/applicationModule/ActivityFlexAM.xml",
                                                     "/persdef/oracle/apps/scm/productCatalogManagement/changeManagement/changeObjects/protectedUiModel/applicationModule/ChangeObjectUIAM.xml",
                                                     "/persdef/oracle/apps/scm/productCatalogManagement/changeManagement/changeObjects/publicModel/analytics/applicationModule/ChangeObjectAM.xml",
                                                     "/persdef/oracle/apps/scm/productModel/items/publicModel/analytics/applicationModule/EgpItemsPublicModelAM.xml"
    };

    /**
     * Two release strings, each written in the same dotted five-part form.
     */
    public static final String[] NON_LCM_RELEASE_LIST = new String[]{"11.1.7.0.0","11.1.8.0.0"};

    public static final String[] ROOT_NS = {"/**"};

    /**
     * One customization layer name, Industry, kept in a one-element array like the site and user
     * layer arrays below.
     */
    public static final String[] VERTICAL_CUST_LAYER = {"Industry"};

    /**
     * Both Site and site are listed so that an exact, case-sensitive comparison accepts either
     * spelling of the layer name.
     */
    public static final String[] SITE_CUST_LAYER = {"Site","site"};

    /**
     * User and user appear for the same reason as the site pair: either capitalisation matches
     * without case folding.
     */
    public static final String[] USER_CUST_LAYER = {"User","user"};

    /**
     * Namespace prefix ending in a slash, so it marks a folder rather than part of a name; e.g.
     * /oracle/extension/a.xml starts with it but /oracle/extensionX/a.xml does not.
     */
    public static final String NS_VERTICAL = "/oracle/extension/";

    /**
     * The same extension folder placed under /sessiondef, again with a trailing slash.
     */
    public static final String NS_VERTICAL_SESSION_DEF = "/sessiondef/oracle/extension/";

    /**
     * Pattern with ** on both sides of __extension__, reaching that folder at any depth and
     * anything beneath it.
     */
    public static final String NS_VERTICAL_JEDI = "/**/__extension__/**";

    public static final List<String> NS_PERSDEF_BASE_DOC = Arrays.asList("/**/persdef/**", "/persdef/**");

    /**
     * Repository id written as a fully qualified class name string.
     */
    public static final String SB_MDS_REPOS_ID = "oracle.adf.unifiedsandbox.repository.MdsCommonRepository";
}
