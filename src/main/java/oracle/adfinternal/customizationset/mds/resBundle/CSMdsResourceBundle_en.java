/*
 * Adds no rows and inherits getContents from the base class, so en yields the base English
 * strings.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

public class CSMdsResourceBundle_en extends CSMdsResourceBundle {
    
}
