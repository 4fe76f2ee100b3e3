// Stand-in for ADF's SessionOptionsFactory: a factory of MDS session options that a host sets on an ADF context.
package oracle.adf.share.mds;

public interface SessionOptionsFactory {
}
