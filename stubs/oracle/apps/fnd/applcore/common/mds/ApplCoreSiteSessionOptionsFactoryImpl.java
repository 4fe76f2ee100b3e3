// Stand-in for applcore's ApplCoreSiteSessionOptionsFactoryImpl: the session options factory of the Site customization layer; the store's sessions take nothing from it.
package oracle.apps.fnd.applcore.common.mds;

import oracle.adf.share.mds.SessionOptionsFactory;

public class ApplCoreSiteSessionOptionsFactoryImpl implements SessionOptionsFactory {
}
