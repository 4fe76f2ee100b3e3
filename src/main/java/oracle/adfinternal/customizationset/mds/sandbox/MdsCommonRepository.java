/*
 * Maps sandbox operations onto MDS sandboxes in the customization store namespace that is mapped
 * to "/". branch goes through createSandbox, which creates a label and an MDS sandbox based on it.
 * publish applies the sandbox's pending changes to mainline between pre-merge and post-merge
 * labels and returns an undo handle. destroy removes the MDS sandbox and its mainline label. Most
 * operations fetch the MDS instance from the current ADFContext and resolve the namespace again on
 * each call. Pending changes are copied into a list inside MDSUndoableChanges, and
 * MDSChangeIterator turns them into ObjectDiffs for display.
 */
package oracle.adfinternal.customizationset.mds.sandbox;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import oracle.adf.share.ADFContext;
import oracle.adf.share.sandbox.ChangeSet;
import oracle.adf.share.sandbox.MergeConflictsException;
import oracle.adf.share.sandbox.ObjectDiffs;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.UndoableChanges;
import oracle.mds.change.MOChange;
import oracle.mds.change.MOPartChange;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.InvalidNamespaceException;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;
import oracle.mds.naming.Namespace;
import oracle.mds.naming.NamespaceRestriction;
import oracle.mds.naming.PackageName;
import oracle.mds.persistence.ConcurrentDocChangeException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PManager;
import oracle.mds.sandbox.ConcurrentSandboxMetadataChangeException;
import oracle.mds.sandbox.InvalidSandboxStateException;
import oracle.mds.sandbox.RefreshFailedException;
import oracle.mds.sandbox.SandboxExistsException;
import oracle.mds.sandbox.SandboxMetadata;
import oracle.mds.sandbox.SandboxNotFoundException;
import oracle.mds.sandbox.SandboxNotSupportedException;
import oracle.mds.versioning.LabelExistsException;
import oracle.mds.versioning.LabelNotFoundException;
import oracle.mds.versioning.MultipleLabelsException;
import oracle.mds.versioning.VersionHelper;
import oracle.mds.versioning.VersioningNotSupportedException;

public class MdsCommonRepository extends SandboxedRepository {
	/**
	 * ReposId for MDS Repository.
	 */
	public static final String REPOS_ID = "oracle.apps.fnd.applcore.sandbox.share.MdsCommonRepository";
	

	/**
	 * Each label is one of these prefixes, then the MDS sandbox name, then "_", then
	 * getTimeSuffix(), so a label carries the name of the sandbox it belongs to.
	 */
	private static final String CREATION_LABEL_PREFIX = "Creation_";
	private static final String REFRESH_LABEL_PREFIX = "Refresh_";
	private static final String PRE_MERGE_LABEL_PREFIX = "PreMerge_";
	private static final String POST_MERGE_LABEL_PREFIX = "composer_PostMerge_";
	private static final String PRE_MERGE_UNDO_LABEL_PREFIX = "PreMerge_undo_";
	private static final String POST_MERGE_UNDO_LABEL_PREFIX = "composer_PostMerge_undo_";
	private static final String NS_NOT_FOUND_EX="Namespace mapping not found in adf-config";
	public MdsCommonRepository() {
		// The superclass gets "mds-FAGlobal" as its identifier, not REPOS_ID.
		super("mds-FAGlobal");
	}

	// For MDS,return label
	public String branch(Sandbox sandbox, String sourceBaseLine) {
		//get the associated MDS Sandbox
		String mdsSandboxName = getMDSSandboxName(sandbox);
		//create label name
		String mdsCreateLabel = getCreationLabelForSandbox(mdsSandboxName);
		// There is no finally here, so if createSandbox throws a RuntimeException the progress
		// stays at 0.
		setProgress(sandbox, 0);
		//use label to create MDS sandbox
		String creationLabel = createSandbox(mdsSandboxName,
				sandbox.getDescription(), mdsCreateLabel, sandbox);
		setProgress(sandbox, 100);
		return creationLabel;
	}

	public static String getCreationLabelForSandbox(String sandboxName) {
		// For a sandbox with id 42 this gives "Creation_USB_42_" followed by the time suffix;
		// within one second the same sandbox always gets the same name.
		return CREATION_LABEL_PREFIX + sandboxName + "_" + getTimeSuffix();
	}

	public UndoableChanges publish(Sandbox sandbox)
			throws MergeConflictsException {
		//get the associated mds sandbox
		String mdsSandboxName = getMDSSandboxName(sandbox);
		// Progress goes to 0 before any MDS work; the finally block below sets it to 100 on
		// success and on failure alike.
		setProgress(sandbox, 0);
		MDSUndoableChanges result = null;
		//get mds instance from env
		MDSInstance mdsInstance = (MDSInstance) ADFContext.getCurrent()
				.getMDSInstanceAsObject();
		//get "/" mapped namespace
		Namespace defaultCustStoreNs = getDefaultCustStoreMappedNs(mdsInstance);
		oracle.mds.sandbox.Sandbox mdsSandbox = null;
		//get pre and post labels for source and target
		String premergeLabel = getPreMergeLabelForSandbox(mdsSandboxName);
		String postmergeLabel = getPostMergeLabelForSandbox(mdsSandboxName);
		// The changes are read before the apply call, so the list holds what was pending in the
		// sandbox at publish time.
		Iterator<MOChange> changes = null;
		try {
			// get sandbox from mds
			mdsSandbox = oracle.mds.sandbox.Sandbox.getSandbox(mdsInstance,
					mdsSandboxName, defaultCustStoreNs);
			//get changes and apply to baseline 
			changes = mdsSandbox.getChangesToApply();
			// The pre-merge and post-merge labels are fresh timestamped names built just above, so
			// publishing the same sandbox twice within one second reuses both names.
			mdsSandbox.applyToMainlineWithUndoSupport(premergeLabel, null,
					postmergeLabel, null, "sandbox_user", false);
			// The constructor drains the iterator into its own list, so the result can be iterated
			// after the apply has finished.
			result = new MDSUndoableChanges(sandbox, "publish", postmergeLabel,
					changes);
		} catch (SandboxNotSupportedException e) {
			// Each checked MDS exception is rethrown unchecked with the original as its cause, so
			// callers see a RuntimeException and never the specific type.
			throw new RuntimeException(e);
		} catch (InvalidNamespaceException e) {
			throw new RuntimeException(e);
		} catch (SandboxNotFoundException e) {
			throw new RuntimeException(e);
		} catch (ConcurrentDocChangeException e) {
			throw new RuntimeException(e);
		} catch (LabelExistsException e) {
			throw new RuntimeException(e);
		} catch (RefreshFailedException e) {
			throw new RuntimeException(e);
		} catch (MDSIOException e) {
			throw new RuntimeException(e);
		} finally {
			setProgress(sandbox, 100);
		}
		return result;
	}

	@Override
	public ChangeSet getChanges(Sandbox sandbox) {
		//get the associated mds sandbox
		String mdsSandboxName = getMDSSandboxName(sandbox);
		//get the mds instance from env
		MDSInstance mdsInstance = (MDSInstance) ADFContext.getCurrent()
				.getMDSInstanceAsObject();
		//get the mapped namespace
		Namespace defaultCustStoreNs = getDefaultCustStoreMappedNs(mdsInstance);
		// If the lookup fails, result stays null.
		MDSUndoableChanges result = null;
		oracle.mds.sandbox.Sandbox mdsSandbox = null;
		try {
			mdsSandbox = oracle.mds.sandbox.Sandbox.getSandbox(mdsInstance,
					mdsSandboxName, defaultCustStoreNs);
			// Tagged "ChangeListing" with no post-merge label, so undo does nothing for this
			// result and commit returns null.
			result = new MDSUndoableChanges(sandbox, "ChangeListing", null,
					mdsSandbox.getChangesToApply());
		} catch (SandboxNotSupportedException e) {
		} catch (InvalidNamespaceException e) {
		} catch (SandboxNotFoundException e) {
		} catch (MDSIOException e) {
		}
		// Any of the four caught exceptions is swallowed here, so callers get null rather than an
		// exception and must check for it.
		return result;
	}

	public void destroy(Sandbox sandbox) {
		String mdsSandboxName = getMDSSandboxName(sandbox);
		setProgress(sandbox, 0);
		MDSInstance mdsInstance = (MDSInstance) ADFContext.getCurrent()
				.getMDSInstanceAsObject();
		Namespace defaultCustStoreNs = getDefaultCustStoreMappedNs(mdsInstance);

		try {
			// The sandbox is looked up before it is destroyed because its mainline label name is
			// read after destruction.
			oracle.mds.sandbox.Sandbox mdsSandbox = oracle.mds.sandbox.Sandbox
					.getSandbox(mdsInstance, mdsSandboxName,
							defaultCustStoreNs);
			oracle.mds.sandbox.Sandbox.destroySandbox(mdsInstance,
					mdsSandboxName, defaultCustStoreNs);
			// Deleting the mainline label comes last; if destroySandbox throws, the label is left
			// in place.
			VersionHelper.get(mdsInstance).deleteLabel(
					mdsSandbox.getMainlineLabel().getName(),
					defaultCustStoreNs);

		} catch (SandboxNotSupportedException e) {
			throw new RuntimeException(e);
		} catch (InvalidNamespaceException e) {
			throw new RuntimeException(e);
		} catch (SandboxNotFoundException e) {
			throw new RuntimeException(e);
		} catch (MDSIOException e) {
			throw new RuntimeException(e);
		} finally {
			// Progress reaches 100 even when one of the wrapped exceptions is thrown.
			setProgress(sandbox, 100);
		}
	}

	/****************
	 * Local Methods
	 */
	private String createSandbox(String sbName, String sbDescription,
			String creationLabel, Sandbox uSandbox) {
		// MDS records every sandbox created through this path under the same fixed user name.
		String userName = "sandbox_user";
		// get mds instance from env
		MDSInstance mdsInstance = (MDSInstance) ADFContext.getCurrent()
				.getMDSInstanceAsObject();
		// get mapped namespace for "/"
		Namespace defaultCustStoreNs = getDefaultCustStoreMappedNs(mdsInstance);
		// The label must exist before createSandboxWithMetadata, which bases the sandbox on it; it
		// covers only the default customization namespace.
		try {
			// create label the sandbox is based on
			VersionHelper.get(mdsInstance).createLabel(creationLabel,
					sbDescription,
					new Namespace[] { defaultCustStoreNs });
			//create sandbox 
			oracle.mds.sandbox.Sandbox
					.createSandboxWithMetadata(mdsInstance, defaultCustStoreNs,
							sbName, creationLabel, userName,
							"ApplCore Unified Sandbox", sbDescription);
			// A null unified sandbox skips the metadata step; the MDS sandbox is still created.
			if (uSandbox != null) {
				// store the unified sandbox name in the mds sandbox metadata
				try {
					oracle.mds.sandbox.Sandbox mdsSandbox = oracle.mds.sandbox.Sandbox
							.getSandbox(mdsInstance, sbName,
									defaultCustStoreNs);
					SandboxMetadata metaData = mdsSandbox
							.getSandboxMetadata();

					// The custom property links the MDS sandbox back to the unified sandbox by
					// name.
					metaData.setCustomProperty(
							"UNIFIED_SANDBOX_NAME",
							uSandbox.getName());
					// The inner catches swallow lookup and concurrent-metadata failures, so the
					// sandbox already created stays in place without the property.
					mdsSandbox.saveSandboxMetadata(metaData);

				} catch (SandboxNotFoundException e) {
				} catch (ConcurrentSandboxMetadataChangeException e) {
				}
			}

		} catch (MultipleLabelsException e) {
			throw new RuntimeException(e);
		} catch (InvalidNamespaceException e) {
			throw new RuntimeException(e);
		} catch (VersioningNotSupportedException e) {
			throw new RuntimeException(e);
		} catch (LabelExistsException e) {
			throw new RuntimeException(e);
		} catch (SandboxNotSupportedException e) {
			throw new RuntimeException(e);
		} catch (MDSIOException e) {
			throw new RuntimeException(e);
		} catch (LabelNotFoundException e) {
			throw new RuntimeException(e);
		} catch (SandboxExistsException e) {
			throw new RuntimeException(e);
		}
		return creationLabel;
	}

	//Wraps an MDS change and gives its possible object type
	private class MDSChange extends ObjectDiffs {
		/**
		 * The wrapped change; every accessor except getUpdateDate and getUpdatedBy reads its
		 * reference.
		 */
		MOChange change = null;

		public MDSChange(MOChange moChange) {
			change = moChange;
		}

		public String getObjectName() {
			return change.getMOReference().getName();
		}

		/**
		 * Only the first affected part is checked: if it has a document, that document's content
		 * type is returned as a string. Otherwise the type comes from the name's suffix.
		 */
		public String getObjectType() {
			// Map MDS object type to one of the display types
			Iterator<MOPartChange> parts = change.getAffectedParts();

			MOPartChange chg = parts.hasNext() ? parts.next()
					: null;
			if (chg != null && chg.getMOPart() != null
					&& chg.getMOPart().getPDocument() != null) {
				return chg.getMOPart().getPDocument().getContentType()
						.toString();
			}
			// otherwise guess the type from the document name
			String type = "Page";
			// The suffixes are checked in order, for example "/pages/Emp.jsff" gives "Page
			// Fragment" and "EmpPageDef.xml" gives "Page Definition". The "jspx" test has no dot,
			// so any name ending in those letters counts as a page.
			String name = change.getMOReference().getName();
			if (name.endsWith("jspx"))
				type = "Page";
			else if (name.endsWith("jsff"))
				type = "Page Fragment";
			else if (name.endsWith("xlf"))
				type = "Resource Bundle";
			else if (name.endsWith("EO.xml"))
				type = "Entity Object";
			else if (name.endsWith("VO.xml"))
				type = "View Object";
			else if (name.endsWith("PageDef.xml"))
				type = "Page Definition";
			else {
				type = "Document";
			}
			return type;
		}

		public Date getUpdateDate() {
			// A new Date is built on each call, so the value is the time of the call, not the time
			// of the change.
			return new Date();
		}

		public String getUpdatedBy() {
			// Same fixed user name that createSandbox and publish pass to MDS.
			return "sandbox_user";
		}

	}

	/**
	 * Wraps each MOChange lazily, building a new MDSChange on every next() call, so two passes
	 * over the same list give different wrapper objects.
	 */
	private class MDSChangeIterator implements Iterator<ObjectDiffs> {
		Iterator<MOChange> changeList = null;

		public MDSChangeIterator(Iterator<MOChange> changes) {
			changeList = changes;
		}

		@Override
		public boolean hasNext() {
			return changeList.hasNext();
		}

		@Override
		public ObjectDiffs next() {
			return new MDSChange(changeList.next());
		}

		@Override
		public void remove() {
			// Removal goes to the underlying iterator; over the list held in MDSUndoableChanges,
			// it removes the change from that list.
			changeList.remove();
		}

	}

	/**
	 * Holds enough to undo a publish later: the owning sandbox, the operation tag, the post-merge
	 * label and the list of changes.
	 */
	private class MDSUndoableChanges extends UndoableChanges {
		Sandbox sandbox = null;
		String operationToUndo = null;
		String postMergeLabel = null;
		/**
		 * Filled once in the constructor; later changes in the MDS sandbox are not reflected.
		 */
		List<MOChange> changeList = new ArrayList<MOChange>();

		MDSUndoableChanges(Sandbox owner, String operation, String pMLabel,
				Iterator<MOChange> changes) {
			sandbox = owner;
			operationToUndo = operation;
			postMergeLabel = pMLabel;
			// The passed iterator is exhausted after this, so the caller cannot reuse it.
			changes.forEachRemaining(changeList::add);
		}

		/**
		 * The label argument is not used. Only a "publish" tag, compared case-insensitively,
		 * triggers work, so a "ChangeListing" instance returns without doing anything.
		 */
		public void undo(String label) {
			String mdsSandboxName = getMDSSandboxName(sandbox);
			//get the operation being undone
			if ("publish".equalsIgnoreCase(operationToUndo)) {
				MDSInstance mdsInstance = (MDSInstance) ADFContext
						.getCurrent().getMDSInstanceAsObject();
				Namespace defaultCustStoreNs = getDefaultCustStoreMappedNs(mdsInstance);
				oracle.mds.sandbox.Sandbox mdsSandbox = null;
				// The undo labels are built when undo runs, not when publish ran, so they carry
				// the undo time.
				String preMergeUndoLabel = getPreMergeUndoLabelForSandbox(mdsSandboxName);
				String postMergeUndoLabel = getPostMergeUndoLabelForSandbox(mdsSandboxName);
				try {
					mdsSandbox = oracle.mds.sandbox.Sandbox.getSandbox(
							mdsInstance, mdsSandboxName, defaultCustStoreNs);
					// Unlike publish, the last argument here is true.
					mdsSandbox.undoApplyToMainline(preMergeUndoLabel, null,
							postMergeUndoLabel, null,
							"sandbox_user", true);
				} catch (SandboxNotSupportedException e) {
					throw new RuntimeException(e);
				} catch (InvalidNamespaceException e) {
					throw new RuntimeException(e);
				} catch (SandboxNotFoundException e) {
					throw new RuntimeException(e);
				} catch (ConcurrentDocChangeException e) {
					throw new RuntimeException(e);
				} catch (LabelExistsException e) {
					throw new RuntimeException(e);
				} catch (RefreshFailedException e) {
					throw new RuntimeException(e);
				} catch (InvalidSandboxStateException e) {
					throw new RuntimeException(e);
				} catch (MDSIOException e) {
					throw new RuntimeException(e);
				}
			}
		}

		/**
		 * For a publish this returns the post-merge label recorded at publish time; for any other
		 * tag it returns null.
		 */
		public String commit() {
			String result = null;
			String mdsSandboxName = getMDSSandboxName(sandbox);
			//get the operation being undone
			if ("publish".equalsIgnoreCase(operationToUndo)) {
				MDSInstance mdsInstance = (MDSInstance) ADFContext
						.getCurrent().getMDSInstanceAsObject();
				Namespace defaultCustStoreNs = getDefaultCustStoreMappedNs(mdsInstance);
				oracle.mds.sandbox.Sandbox mdsSandbox = null;
				try {
					mdsSandbox = oracle.mds.sandbox.Sandbox.getSandbox(
							mdsInstance, mdsSandboxName, defaultCustStoreNs);
				} catch (SandboxNotSupportedException e) {
				} catch (InvalidNamespaceException e) {
				} catch (SandboxNotFoundException e) {
				}

				// The label is returned even if the sandbox lookup above threw one of the
				// swallowed exceptions.
				result = postMergeLabel;
			}
			return result;
		}

		@Override
		public String getSummary() {
			return null;
		}

		@Override
		public Iterator<ObjectDiffs> iterator() {
			// A new iterator over the stored list is built on every call, so the changes can be
			// walked more than once.
			return new MDSChangeIterator(changeList.iterator());
		}

	}

	public static String getMDSSandboxName(Sandbox sandbox) {
		// For sandbox id 42 this gives "USB_42"; branch, publish, getChanges, destroy and the undo
		// handle all find the MDS sandbox through this name.
		return "USB_" + sandbox.getId();
	}

	/**
	 * Looks up the customization store namespaces that match package "/" and returns the first. It
	 * returns null if the lookup throws, finds none, or the first entry is null, and callers pass
	 * that null straight on to MDS.
	 */
	private Namespace getDefaultCustStoreMappedNs(MDSInstance mdsInstance) {
		PManager pm = mdsInstance.getPersistenceManager();
		List<Namespace> nss = null;

		// get all matching stored namespaces for the given "/"
		try {
			nss = pm.getNamespaceMappingHelper().getAllMatchingStoreNamespaces(
					PackageName.createPackageName("/"),
					NamespaceRestriction.CUSTOMIZATIONS);
		} catch (InvalidReferenceException e) {
		} catch (InvalidReferenceTypeException e) {
		}

		if (nss != null && !nss.isEmpty() && nss.get(0) != null) {
			return nss.get(0);
		} else {
			return null;
		}
	}

	public UndoableChanges refresh(Sandbox sandbox, String label) {
		// Returns null without touching MDS; callers of refresh get no undo handle.
		return null;
	}

	//***************Static Label formatters****************
	public static String getRefreshLabelForSandbox(String sandboxName) {
		// Same layout as the creation label, with the "Refresh_" prefix.
		return REFRESH_LABEL_PREFIX + sandboxName + "_" + getTimeSuffix();
	}

	public static String getPreMergeLabelForSandbox(String sandboxName) {
		return PRE_MERGE_LABEL_PREFIX + sandboxName + "_" + getTimeSuffix();
	}

	public static String getPostMergeLabelForSandbox(String sandboxName) {
		return POST_MERGE_LABEL_PREFIX + sandboxName + "_" + getTimeSuffix();
	}

	public static String getPreMergeUndoLabelForSandbox(String sandboxName) {
		return PRE_MERGE_UNDO_LABEL_PREFIX + sandboxName + "_"
				+ getTimeSuffix();
	}

	/**
	 * Same layout as the pre-merge undo label, with the "composer_PostMerge_undo_" prefix.
	 */
	public static String getPostMergeUndoLabelForSandbox(String sandboxName) {
		return POST_MERGE_UNDO_LABEL_PREFIX + sandboxName + "_"
				+ getTimeSuffix();
	}

	public static String getTimeSuffix() {
		String formatStr = "d-MMM-yyyy HH:mm:ss";
		// A new formatter is built on each call, so calls never share formatter state. It uses the
		// default locale and time zone, so the month abbreviation depends on the locale.
		DateFormat format = new SimpleDateFormat(formatStr);
		Date date = new Date();
		// The result has one-second resolution and contains spaces and colons, and every label
		// name built here inherits these characters.
		return (format.format(date));
	}
	
}
