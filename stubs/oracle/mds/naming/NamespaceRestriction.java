// Stand-in for Oracle Metadata Services' NamespaceRestriction: which documents a namespace mapping is asked for.
package oracle.mds.naming;

public enum NamespaceRestriction {
    CUSTOMIZATIONS
}
