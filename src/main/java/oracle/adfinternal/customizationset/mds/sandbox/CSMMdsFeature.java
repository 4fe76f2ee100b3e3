/*
 * Gathers the sandbox changes from each repository that SandboxSupport returns for a sandbox into
 * one change set. getChanges keeps the non-null change sets and wraps them in CombinedChangeSet,
 * whose summary joins the parts' summaries and whose iterator chains their iterators through
 * CombinedIterators.
 */
package oracle.adfinternal.customizationset.mds.sandbox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import oracle.adf.share.sandbox.ChangeSet;
import oracle.adf.share.sandbox.MergeConflictsException;
import oracle.adf.share.sandbox.ObjectDiffs;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedFeature;
import oracle.adf.share.sandbox.SandboxedRepository;

public class CSMMdsFeature extends SandboxedFeature {
  public CSMMdsFeature() {
    super(MdsCommonRepository.class.getName(), new String[0]);
  }

  public ChangeSet getChanges(Sandbox sandbox) {
    List<SandboxedRepository> list = SandboxSupport.getInstance().getRepositories(sandbox);
    List<ChangeSet> changeList = new ArrayList<ChangeSet>(list.size()); 
    for (SandboxedRepository repos: list) {
      ChangeSet c = repos.getChanges(sandbox);
      // A repository returning null is skipped, so with no changes at all the result has an empty
      // summary and no diffs.
      if (c != null) {
        changeList.add(c);
      }
    }
    return new CombinedChangeSet(changeList);
  }

  private static class CombinedChangeSet extends ChangeSet {
    private final List<ChangeSet> changeSets;
    private final String summary;

    CombinedChangeSet(List<ChangeSet> changeSets) {
      this.changeSets = changeSets;
      StringBuilder b = new StringBuilder();
      for (ChangeSet cs: changeSets) {
        String s = cs.getSummary();
        if (s != null) {
          // Each summary is followed by a space, so parts "a" and "b" give "a b " with a trailing
          // space.
          b.append(s).append(' ');
        } 
      }
      summary = b.toString();
    }

    @Override
    public String getSummary() {
      return summary;
    }

    @Override
    public Iterator<ObjectDiffs> iterator() {
      // Fresh iterators are taken from every part on each call, so separate walks over the set do
      // not share position.
      List<Iterator<ObjectDiffs>> list = 
        new ArrayList<Iterator<ObjectDiffs>>(changeSets.size()); 
      for (ChangeSet cs: changeSets) {
        list.add(cs.iterator());
      }
      if (list.isEmpty()) {
        return new Iterator<ObjectDiffs>() {
          public boolean hasNext() {
            return false;
          }

          public ObjectDiffs next() {
            throw new NoSuchElementException();
          }

          public void remove() {
            throw new UnsupportedOperationException();
          }};
      } else {
        return new CombinedIterators<ObjectDiffs>(list);
      }
    }

  }

  private static class CombinedIterators<E> implements Iterator<E> {
    private final List<Iterator<E>> iterators;
    /**
     * Moves forward only in next, and only once the current iterator throws
     * NoSuchElementException.
     */
    private int currentIndex = 0;

    CombinedIterators(List<Iterator<E>> iterators) {
      this.iterators = iterators;
    }

    public boolean hasNext() {
      // Scans ahead from the current index without moving it, so empty or spent parts do not hide
      // later elements.
      for (int i = currentIndex; i < iterators.size(); i++) {
        if (iterators.get(i).hasNext()) {
         return true;
        }
      }
      return false;
    }

    public E next() {
      // With parts [x] and [y], the second call gets an exception from part 0, moves to index 1
      // and returns y.
      while (currentIndex < iterators.size()) {
        try {
          return iterators.get(currentIndex).next();
        } catch (NoSuchElementException e) {
          //go to the next one
          currentIndex++;
        } 
      }
      throw new NoSuchElementException();
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  public ChangeSet getConflicts(Sandbox sandbox, MergeConflictsException e) {
    // Conflicts are returned exactly as the merge exception reports them.
    return e.getConflicts();
  }
}
