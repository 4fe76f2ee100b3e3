// Stand-in for applcore's ApplCoreIndustrySessionOptionsFactoryImpl: the session options factory of the Industry customization layer; the store's sessions take nothing from it.
package oracle.apps.fnd.applcore.common.mds;

import oracle.adf.share.mds.SessionOptionsFactory;

public class ApplCoreIndustrySessionOptionsFactoryImpl implements SessionOptionsFactory {
}
