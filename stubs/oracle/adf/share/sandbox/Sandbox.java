// Stand-in for ADF's unified Sandbox: a sandbox of the unified sandbox framework, which each sandboxed repository branches.
package oracle.adf.share.sandbox;

import oracle.adfinternal.customizationset.mds.sandbox.MdsCommonRepository;

public class Sandbox {
    private final String id;
    private final String description;

    Sandbox(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /** The branch of the sandbox in a repository: for the MDS repository, the MDS sandbox that it names. */
    public String getRepositoryBranchId(String repositoryId) {
        for (SandboxedRepository repository : SandboxSupport.getInstance().getRepositories(this)) {
            if (repository.getId().equals(repositoryId) && repository instanceof MdsCommonRepository) {
                return MdsCommonRepository.getMDSSandboxName(this);
            }
        }
        return null;
    }
}
