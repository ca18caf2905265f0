/*
 * Stores elements with directed dependency links and derives orderings and restructured graphs
 * from them. Each element gets an integer index from 1 upward. Parallel lists keep, per index, the
 * object, the head of a doubly linked list of Need links to what it requires, and the number of
 * links into it. getPartialOrder runs a topological sort on a saved copy of the counts and caches
 * the result until a link is added. removeCycles, clusterDependencies and linearize build a fresh
 * PartialOrder and adopt its tables when they find something to restructure, while getGroves and
 * the parent maps only read the graph.
 */
package com.ralnonor.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A set of elements with zero or more dependency relationships
    between the elements.
*/
public class PartialOrder {

    /** A group of partial order elements.
    */
    public interface Cluster {
        /**
         * For a cycle built by removeCycles, the members are the merged original elements, held in
         * a hash set.
         */
        Collection getMembers();
    }

    /** A cluster set of partial order elements whose dependencies
        form a cycle.
    */
    public interface Cycle extends Cluster {
    }

    /** Construct an empty partial order.
     */
    public PartialOrder() {
	// Slot 0 of counts is never an element. knuthAlgorithm uses it as the head of its queue, and 0
	// doubles as the queue's end marker, so real indices start at 1.
	counts.add(0); // NOLINT
	// needs and objects get a matching null at slot 0, so all three lists share one index space.
	needs = new ArrayList();
	needs.add(null);
	indices = new HashMap();
	objects = new ArrayList();
	objects.add(null);
	// A head of 0 means no cycle is open during decycle's traversal.
	head = 0;
    }

    /** Add a relationship between two objects such that the first
        directly depends on the second (i.e. first has a direct
        dependency on the second).
     */
    public void dependsOn(Object dependent, Object required) {
	final int dependentIndex, requiredIndex;
	// A self link is never stored: dependsOn(x, x) only registers x, which the rebuilding methods
	// use to carry over elements with no links. Repeating a pair stores a second link and raises
	// the count twice, and the sort undoes these link by link.
	if (!dependent.equals(required)) {
	    dependentIndex = getIndex(dependent);
	    requiredIndex = getIndex(required);
	    addTo(dependentIndex, new Need(requiredIndex));
	} else {
	    getIndex(dependent);
	}
    }

    /** Gets the objects in an order such that each object appears
        before each of the objects it depends on. The result is kept
        until a relationship is added.
     */
    public List getPartialOrder() {
	if (null == partialOrder) {
	    // knuthAlgorithm turns the counts into queue links and leaves them at zero, so a copy is
	    // restored even when a cycle makes the sort throw. In that case the cache stays null.
	    IntArrayList saved = new IntArrayList();
	    saved.addAll(counts);
	    try {
		partialOrder = knuthAlgorithm(); // uses counts as its queue
	    } finally {
		counts = saved; // restore the dependency counts
	    }
	}
	return partialOrder;
    }

    /** Removes all cycles from the partial order. This method
        replaces each cycle with a set in which the elements of each
        cycle are uniquely represented.
     */
    public void removeCycles() {
	PartialOrder order = decycle();
	// decycle returns null when no cycle was found, leaving the tables as they are. The cached
	// order was already cleared inside decycle.
	if (null != order) {
	    counts = order.counts;
	    needs = order.needs;
	    indices = order.indices;
	    objects = order.objects;
	}
    }

    /** Groups elements together with the dependencies that are only
        referenced from within their own dependency closure.
     */
    public void clusterDependencies() {
	PartialOrder order = cluster();
	// cluster returns null when no element formed a group, so the tables are only swapped after a
	// regrouping.
	if (null != order) {
	    counts = order.counts;
	    needs = order.needs;
	    indices = order.indices;
	    objects = order.objects;
	}
    }

    /** Maps each element of the given list to an ArrayList of the
        elements later in the list that it depends on, directly or
        transitively.
     */
    public Map computeOptimalParents(List list) {
	final Map map = new HashMap();
	// indexMap gives each element's position in the list. Positions, not table indices, are what
	// the bit sets below hold.
	final HashMap indexMap = new HashMap();
	{   int index = 0;
	    for (Object one : list) {
		indexMap.put(one, new Integer(index));
		index += 1;
	    }
	}
	final int size = list.size();
	if (size > 0) {
	    BitSet set = new BitSet();
	    for (int index = 0; index < size; index += 1) {
		Object one = list.get(index);
		set.clear();
		// Every element reachable from one must appear in list, since its position is unboxed
		// without a null check.
		setSuccessors(one, set, indexMap);
		ArrayList parents = new ArrayList();
		// The scan starts at index + 1, so only later positions count. For list [a, b, c] with
		// a→b→c, a gets [b, c], b gets [c] and c gets an empty list.
		for (int i = index; (i = set.nextSetBit(i + 1)) >= 0; ) {
		    parents.add(list.get(i));
		}
		parents.trimToSize();
		map.put(one, parents);
	    }
	}
	return map;
    }
    
    /** Maps each element of the given list to the first later
        element in the list that the element, or any element that
        depends on it, depends on.
     */
    public Map computeUniqueParents(List list) {
	final Map map = new HashMap();
	final HashMap indexMap = new HashMap();
	{   int index = 0;
	    for (Object one : list) {
		indexMap.put(one, new Integer(index));
		index += 1;
	    }
	}
	final int size = list.size();
	if (size > 0) {
	    BitSet sets[] = new BitSet[size];
	    for (int index = 0; index < size; index += 1) {
		Object one = list.get(index);
		// When the previous element reaches this one, its set is shared rather than computed. That
		// set holds this element's successors by transitivity, but it may also hold this element
		// itself and positions only the previous element reaches.
		if ((index > 0) && sets[index - 1].get(index)) {
		    sets[index] = sets[index - 1];
		} else {
		    BitSet set = new BitSet();
		    setSuccessors(one, set, indexMap);
		    sets[index] = set;
		}
	    }
	    // Each element's set is the union of its own set and the sets of every element whose set
	    // contains it, that is, those reaching it.
	    for (int index = 0; index < size; index += 1) {
		Object one = list.get(index);
		BitSet set = new BitSet();
		for (int i = 0; i < sets.length; i += 1) {
		    if ((i == index) || sets[i].get(index)) {
			set.or(sets[i]);
		    }
		}
		// For [a, b, c] with a→b and a→c, all three share {1, 2}. a maps to b, b maps to c (next
		// bit after 1), and c gets no entry since no bit follows 2.
		int next = set.nextSetBit(index + 1);
		if (next >= 0) {
		    map.put(one, list.get(next));
		}
	    }
	}
	return map;
    }

    /**
     * Marks the list position of every element reachable from one, depth first, with no visited
     * set, so shared elements are walked again on each path.
     */
    private void setSuccessors(Object one, BitSet set, HashMap indexMap) {
	final Integer which = (Integer)indices.get(one);
	for (Need need = (Need)needs.get(which); null != need; need = need.next) {
	    Object two = objects.get(need.index);
	    set.set(((Integer)indexMap.get(two)).intValue());
	    setSuccessors(two, set, indexMap);
	}
    }

    /** A node of the dependency forest returned by asForest.
     */
    public static class Node {
	/**
	 * element must not be null, because equals and hashCode call through it.
	 */
	public Object element;
	public LinkedList dependsOn = new LinkedList();
	public Node(Object element) {
	    this.element = element;
	}
	/**
	 * Nodes compare and hash by element alone, so two Node objects for one element are
	 * interchangeable in collections.
	 */
	public boolean equals(Object object) {
	    if (object == this) {
		return true;
	    } else if (!(object instanceof Node)) {
		return false;
	    } else {
		final Node other = (Node)object;
		return element.equals(other.element);
	    }
	}
	public int hashCode() {
	    return element.hashCode();
	}
    }

    /** Convert the partial order to a forest of dependency trees
	whose roots are the elements that nothing depends on. Nodes
	depended upon from several places are shared.
     */
    public LinkedList asForest() {
	final LinkedList forest = new LinkedList();
	final HashMap map = new HashMap();
	// A count of zero means nothing links into the element. Elements reachable only from within a
	// cycle with no such root are left out of the forest.
	for (int i = 1; i < counts.size(); i += 1) {
	    if (counts.get(i) == 0) {
		Object one = objects.get(i);
		Node node = new Node(one);
		forest.add(node);
		map.put(one, node);
		// The root is put in map first, so a later path back to it reuses this node.
		collectForest(node, i, map);
	    }
	}
	return forest;
    }

    /**
     * Each kid is registered in map before recursing, so every element gets one Node shared by all
     * its dependents, and recursion stops at any element seen before.
     */
    private void collectForest(Node node, int index, Map map) {
	for (Need need = (Need)needs.get(index); need != null; need = need.next) {
	    Object two = objects.get(need.index);
	    Node kid = (Node)map.get(two);
	    if (null == kid) {
		kid = new Node(two);
		map.put(two, kid);
		collectForest(kid, need.index, map);
	    }
	    node.dependsOn.add(kid);
	}
    }

    /** Returns a map of each element to its direct dependency when
        no element has more than one direct dependency. Otherwise the
        map is computed with computeUniqueParents over the partial
        order.
     */
    public Map getUniqueParents() {
	Map map = new HashMap();
	boolean multipleParents = false;
	// Walks direct links, mapping each element to the first link in its list. At the first element
	// with two links the partial map is discarded, and the sorted order is used instead, which
	// throws on a cycle.
	for (int index = 1; index < needs.size(); index += 1) {
	    Need need = (Need)needs.get(index);
	    if (null != need) {
		map.put(objects.get(index), objects.get(need.index));
		if (null != need.next) {
		    multipleParents = true;
		    break;
		}
	    }
	}
	if (multipleParents) {
	    map = computeUniqueParents(getPartialOrder());
	}
	return map;
    }

    /** Rebuilds the partial order with redundant transitive
        dependencies removed and shared dependencies chained into a
        sequence.
     */
    public void linearize() {
	// doLinearize starts from getPartialOrder, so a cycle makes it throw before anything is
	// changed.
	PartialOrder order = doLinearize();
	if (null != order) {
	    counts = order.counts;
	    needs = order.needs;
	    indices = order.indices;
	    objects = order.objects;
	}
    }

    private PartialOrder doLinearize() {
	PartialOrder order = null;
	// Holds transitive closures by index, filled lazily and dropped at the end because the links
	// change.
	transitiveDependencies = new BitSet[counts.size()];
	// list[i] will hold the targets of element i's direct links after pruning.
	ArrayList list = new ArrayList();
	for (int i = 0; i < counts.size(); i += 1) {
	    list.add(null);
	}
	// Elements are handled dependents first, as the sort returns them.
	Iterator iterator = getPartialOrder().iterator();
	while (iterator.hasNext()) { 
	    Object one = iterator.next();
	    int which = ((Integer)indices.get(one)).intValue();
	    BitSet set = new BitSet();
	    ArrayList needs = new ArrayList();
	    for (Need need = (Need)this.needs.get(which);
		 need != null; need = need.next)
	    {
		needs.add(need);
	    }
	    int length = needs.size();
	    // A link is redundant when another link of the same element reaches its target. If a links
	    // to b and c and b reaches c, a→c is removed. Equal targets count as reaching, so a
	    // repeated link to one element is dropped.
	    if (length > 1) {
		for (int i = 0; i < needs.size(); i += 1) {
		    Need need = (Need)needs.get(i);
		    if (need != null) {
			for (int j = 0; j < needs.size(); j += 1) {
			    if (j != i) {
				Need kid = (Need)needs.get(j);
				if (kid != null) {
				    if (dependsTransitively(need.index,
							    kid.index))
				    {
					// Links are removed from this order in place, with their counts, so the pruning
					// stays even when no groups are found and null is returned.
					kid.delink();
					decrement(counts, kid.index);
					needs.set(j, null);
					length -= 1;
				    }
				}
			    }
			}
		    }
		}
	    }
	    for (Need need = (Need)this.needs.get(which);
		 need != null; need = need.next)
	    {
		set.set(need.index);
	    }
	    list.set(which, set);
	}
	ArrayList groups = new ArrayList();
	ArrayList roots = new ArrayList();
	// Only elements left with two or more direct links start a group. Its members are everything
	// that element reaches, and any existing group sharing a member is merged in along with its
	// roots, so the kept groups never overlap.
	for (int i = 1; i < list.size(); i += 1) {
	    BitSet set = (BitSet)list.get(i);
	    if ((set != null) && (set.cardinality() > 1)) {
		// A copy is widened, so the stored direct links stay as they are.
		set = (BitSet)set.clone();
		set.or(transitiveDependencies(i));
		BitSet next = new BitSet();
		next.set(i);
		Iterator groupIterator = groups.iterator();
		Iterator rootIterator = roots.iterator();
		while (groupIterator.hasNext()) {
		    BitSet group = (BitSet)groupIterator.next();
		    BitSet root = (BitSet)rootIterator.next();
		    BitSet scratch = new BitSet();
		    scratch.or(set);
		    scratch.and(group);
		    if (scratch.cardinality() > 0) {
			set.or(group);
			next.or(root);
			groupIterator.remove();
			rootIterator.remove();
		    }
		}
		groups.add(set);
		roots.add(next);
	    }
	}
	if (groups.size() > 0) {
	    // The tables are about to be replaced, so the cached order no longer applies.
	    partialOrder = null;
	    order = new PartialOrder();
	    // remaining tracks elements not yet placed in the new order, starting from every index
	    // except the sentinel.
	    BitSet remaining = new BitSet();
	    remaining.set(1, counts.size());
	    Iterator groupIterator = groups.iterator();
	    Iterator rootIterator = roots.iterator();
	    while (groupIterator.hasNext()) {
		BitSet group = (BitSet)groupIterator.next();
		BitSet root = (BitSet)rootIterator.next();
		remaining.andNot(group);
		final Need _needs[];
		{   _needs = new Need[group.cardinality()];
		    int i = group.nextSetBit(0);
		    {   int j = 0;
			while (i >= 0) {
			    _needs[j] = new Need(i);
			    i = group.nextSetBit(i + 1);
			    j += 1;
			}
		    }
		}
		// A member that reaches another transitively sorts before it. Unrelated members with higher
		// counts sort first, and equal counts are ordered by more remaining direct links first.
		Arrays.sort(_needs, new Comparator() {
			public int compare(Object object, Object other) {
			    Need one = (Need)object;
			    Need two = (Need)other;
			    if (dependsTransitively(one.index, two.index)) {
				return -1;
			    } else if (dependsTransitively(two.index, one.index)) {
				return 1;
			    } else {
				int onecount = counts.get(one.index);
				int twocount = counts.get(two.index);
				if (onecount == twocount) {
				    onecount = ((BitSet)list.get(
						    one.index)).cardinality();
				    twocount = ((BitSet)list.get(
						    two.index)).cardinality();
				}
				return twocount - onecount;
			    }
			}
		    });
		// Sorted members are chained one after another, making the group a single sequence.
		for (int i = 1; i < _needs.length; i += 1) {
		    order.dependsOn(objects.get(_needs[i - 1].index),
				    objects.get(_needs[i].index));
		}
		// A root not already placed as a group member links to each chain member it had a direct
		// link to.
		int i = root.nextSetBit(0);
		while (i >= 0) {
		    if (remaining.get(i)) {
			remaining.clear(i);
			BitSet deps = (BitSet)list.get(i);
			for (int j = 0; j < _needs.length; j += 1) {
			    if (deps.get(_needs[j].index)) {
				order.dependsOn(objects.get(i),
						objects.get(_needs[j].index));
			    }
			}
		    }
		    i = root.nextSetBit(i + 1);
		}
	    }
	    {   int i = remaining.nextSetBit(0);
		while (i >= 0) {
		    int next = ((BitSet)list.get(i)).nextSetBit(0);
		    if (next >= 0) {
			order.dependsOn(objects.get(i), objects.get(next));
		    } else {
			order.dependsOn(objects.get(i), objects.get(i));
		    }
		    i = remaining.nextSetBit(i + 1);
		}
	    }
	}
	transitiveDependencies = null;
	return order;
    }

    private boolean dependsTransitively(int parent, int child) {
	boolean result = false;
	// An element counts as reaching itself. This is what lets the pruning step drop duplicate
	// links.
	if (parent == child) {
	    result = true;
	} else {
	    BitSet deps = transitiveDependencies(parent);
	    result = deps.get(child);
	}
	return result;
    }
    
    private BitSet[] transitiveDependencies;

    private BitSet transitiveDependencies(int index) {
	BitSet deps = transitiveDependencies[index];
	if (null == deps) {
	    deps = computeTransitiveDependencies(index);
	}
	return deps;
    }
    
    /**
     * The set is stored before links are followed, so a link back into an element still being
     * built reads its partial set instead of recursing forever.
     */
    private BitSet computeTransitiveDependencies(int index) {
	if (transitiveDependencies[index] != null) {
	    return transitiveDependencies[index];
	} else {
	    BitSet deps = new BitSet();
	    transitiveDependencies[index] = deps;
	    for (Need need = (Need)needs.get(index);
		 need != null; need = need.next)
	    {
		deps.set(need.index);
		deps.or(computeTransitiveDependencies(need.index));
	    }
	    return deps;
	}
    }

    /**
     * Cached sort result, null whenever links have changed since it was computed.
     */
    private List partialOrder;
		
    /**
     * Number of links into each element. Slot 0 is the sort's queue head, and clustering marks
     * absorbed elements with -1.
     */
    private IntArrayList counts = new IntArrayList();
    /**
     * Per index, the first Need of that element's direct links, or null.
     */
    private ArrayList needs;
    /**
     * Maps each element object to its Integer index.
     */
    private HashMap indices;
    /**
     * Maps each index back to its object. Cycle and cluster slots hold CycleSet objects.
     */
    private ArrayList objects;
    /**
     * Maps each index to the slot that now represents it. It starts as the identity and is
     * redirected when an element joins a cycle or cluster.
     */
    private IntArrayList indirection;
    /**
     * Indices already handled by an earlier traversal, which later starts skip.
     */
    private BitSet traversed;
    /**
     * Index where the innermost open cycle closed, or 0 when none is open.
     */
    private int head;
    /**
     * Saves outer heads while an inner cycle is open.
     */
    private IntArrayList headStack;
    /**
     * Elements finished during the current traverse call, added to traversed when it ends.
     */
    private BitSet marked;
    
    /**
     * One direct link, kept in the doubly linked list of element parent and pointing at the
     * required element index.
     */
    private class Need {
	Need(int index) {
	    this.index = index;
	}
	int index;
	Need next;
	Need prev;
	int parent;
	/**
	 * When this node is first in its list, the list head in needs moves to next. The node's own
	 * next and prev are left as they were.
	 */
	void delink() {
	    if (next != null) {
		next.prev = prev;
	    }
	    if (prev != null) {
		prev.next = next;
	    } else {
		needs.set(parent, next);
	    }
	}
    }

    private static void decrement(IntArrayList array, int index) {
	array.set(index, array.get(index) - 1); // NOLINT
    }
    
    private static void increment(IntArrayList array, int index) {
	array.set(index, array.get(index) + 1); // NOLINT
    }
    
    private int getIndex(Object object) {
	Integer integer = (Integer)indices.get(object);
	if (null == integer) {
	    // The new index is the current size, so the first element added gets 1.
	    integer = new Integer(objects.size());
	    counts.add(0); // NOLINT
	    needs.add(null);
	    objects.add(object);
	    indices.put(object, integer);
	}
	return integer.intValue();
    }

    private void addTo(int which, Need need) {
	// Links are pushed at the front, so lists are walked newest first.
	need.next = (Need)needs.get(which);
	if (need.next != null) {
	    need.next.prev = need;
	}
	need.parent = which;
	needs.set(which, need);
	// Raising the target's count and clearing the cache keeps the sort consistent with the new
	// link.
	increment(counts, need.index);
	partialOrder = null;
    }

    private List knuthAlgorithm() {
	ArrayList order = new ArrayList();
	int curr = 0;
	int lastIndex = counts.size();
	// Every element with no links into it is queued. The queue is a stack threaded through counts:
	// with 2 and 5 at zero, counts[2] becomes 0 and counts[5] becomes 2 while counts[0] ends at 5,
	// so 5 is taken before 2.
	for (int i = 1; i < lastIndex; i += 1) {
	    if (counts.get(i) == 0) {
		addToQueue(i);
	    }
	}
	int j = 0;
	// counts[0] holds the next index, and the loop ends when it reaches the end marker 0.
	while ((curr = counts.get(0)) > 0) { // NOLINT
	    order.add(objects.get(curr));
	    counts.set(0, counts.get(curr)); // NOLINT
	    j += 1;
	    for (Need need = (Need)needs.get(curr);
		 need != null; need = need.next) {
		// Each required element loses one pending dependent and is queued once none are left.
		int index = counts.get(need.index) - 1; // NOLINT
		counts.set(need.index, index); // NOLINT
		if (index == 0) {
		    addToQueue(need.index);
		}
	    }
	}
	// objects includes the sentinel slot, so fewer than size - 1 outputs means some element never
	// reached zero, which only a cycle causes.
	if (j + 1 < objects.size()) {
	    throw new IllegalStateException(Messages.partialOrderCycle);
	}
	return order;
    }

    private void addToQueue(int index) {
	// The queued element's count slot, already zero, now stores the previous head.
	counts.set(index, counts.get(0)); // NOLINT
	counts.set(0, index); // NOLINT
    }

    /**
     * Index form used by CycleSet.addDependencies to fill a new slot in this table before it is
     * copied.
     */
    private void dependsOn(int dependent, int required) {
	Need need = new Need(required);
	addTo(dependent, need);
    }

    private PartialOrder cluster() {
	int indexLimit = counts.size();
	indirection = new IntArrayList();
	for (int i = 0; i < counts.size(); i += 1) {
	    indirection.add(i);
	}
	traversed = new BitSet();
	// Elements are tried dependents first, and any element already absorbed into a cluster is
	// skipped.
	Iterator iterator = getPartialOrder().iterator();
	while (iterator.hasNext()) {
	    Object object = iterator.next();
	    int index = ((Integer)indices.get(object)).intValue();
	    if (!traversed.get(index)) {
		cluster(index);
	    }
	}
	// No cluster slot was appended, so nothing was grouped.
	if (indexLimit == counts.size()) {
	    return null;
	}
	partialOrder = null;
	PartialOrder order = new PartialOrder();
	int oldLimit = counts.size();
	// oldLimit includes the appended cluster slots. Each slot that still represents itself gets
	// its links redirected and deduplicated, then copied into the new order.
	for (int i = 1; i < oldLimit; i += 1) {
	    if (indirection.get(i) == i) {
		HashSet seen = new HashSet();
		updateDependencies(i, seen);
		addToOrder(order, i);
	    }
	}
	return order;
    }

    /**
     * Copies every link of index into order, or registers it alone when it has none.
     */
    private void addToOrder(PartialOrder order, int index) {
	Object object = objects.get(index);
	Need need = (Need)needs.get(index);
	if (null == need) {
	    order.dependsOn(object, object);
	} else {
	    while (null != need) {
		order.dependsOn(object, objects.get(need.index));
		need = need.next;
	    }
	}
    }

    /**
     * sawCounts[i] counts the links into i that come from index and the members of its closure
     * that can join it. When it equals counts[i] for an element of that closure, every dependent
     * of i lies in the cluster.
     */
    private void cluster(int index) {
	traversed.set(index);
	CycleSet set = null;
	int cycleIndex = -1;
	BitSet seen = new BitSet();
	System.out.println(objects.get(index).toString());
	IntArrayList sawCounts = new IntArrayList();
	// One counter per current slot, all starting at zero.
	for (int i = 0; i < counts.size(); i += 1) {
	    sawCounts.add(0); // NOLINT
	}
	visitDependencies(index, sawCounts, seen);
	// A member with a dependent outside the closure stays outside, so its own links are not
	// counted either, until no more members drop out.
	BitSet outside = new BitSet();
	for (boolean changed = true; changed; ) {
	    changed = false;
	    for (int i = seen.nextSetBit(1); i >= 0; i = seen.nextSetBit(i + 1)) {
		if (i != index && !outside.get(i) && counts.get(i) != sawCounts.get(i)) {
		    outside.set(i);
		    changed = true;
		    for (Need need = (Need)needs.get(i); null != need; need = need.next) {
			decrement(sawCounts, need.index);
		    }
		}
	    }
	}
	// The first closure member whose dependents all lie inside makes index the seed of a new
	// cluster.
	for (int i = 1; i < sawCounts.size(); i += 1) {
	    if (!seen.get(i) || counts.get(i) != sawCounts.get(i)) {
		continue;
	    }
	    // The cluster takes the next free index, and indirection gets a matching entry so the slot
	    // maps to itself.
	    cycleIndex = counts.size();
	    indirection.set(index, cycleIndex);
	    indirection.add(cycleIndex);
	    seen.clear();
	    set = new CycleSet();
	    set.index = cycleIndex;
	    set.add(objects.get(index));
	    // The cluster inherits the links into index, and index is marked -1 as absorbed.
	    counts.add(counts.get(index)); // NOLINT
	    counts.set(index, -1);         // NOLINT
	    objects.add(set);
	    needs.add(null);
	    break;
	}
	if (set == null) {
	    return;
	}
	moveDependencies(index, set, cycleIndex, seen, sawCounts);
    }

    private void moveDependencies(int index,
				  CycleSet set,
				  int cycleIndex,
				  BitSet seen,
				  IntArrayList sawCounts) {
	// The next node is saved first, because addTo rewrites need.next when a link is moved.
	for (Need need = (Need)needs.get(index), kid = null; null != need; need = kid) {
	    kid = need.next;
	    // A target whose dependents all lie within the closure joins the cluster. Any other target
	    // becomes a link of the cluster slot.
	    if (counts.get(need.index) == sawCounts.get(need.index)) {
		cluster(need.index, set, cycleIndex, seen, sawCounts);
	    } else {
		if (null != set) {
		    copyDependency(cycleIndex, need, seen);
		}
	    }
	}
    }

    private void copyDependency(int target, Need need, BitSet seen) {
	// The link leaves the absorbed element, so its count drops. addTo raises it again when the
	// link moves, so a target already linked from the cluster ends up one lower.
	decrement(counts, need.index);
	if (!seen.get(need.index)) {
	    System.out.println(" depends on " + objects.get(need.index).toString());
	    addTo(target, need);
	}
	seen.set(need.index);
    }

    private void cluster(int index, CycleSet set, int cycleIndex, BitSet seen, IntArrayList sawCounts) {
	// Setting count -1 and traversed keeps the outer loop from starting a new cluster here. The
	// seen check stops a second visit.
	counts.set(index, -1);
	traversed.set(index);
	if (!seen.get(index)) {
	    seen.set(index);
	    set.add(objects.get(index));
	    indirection.set(index, cycleIndex);   // NOLINT
	    System.out.println(" uniquely refs " + objects.get(index).toString());
	    moveDependencies(index, set, cycleIndex, seen, sawCounts);
	}
    }
	    
    private void visitDependencies(int index, IntArrayList sawCounts, BitSet seen) {
	// Each link is counted once per visit of its source, and each source is visited once through
	// seen. index enters seen only when a link leads back to it.
	for (Need need = (Need)needs.get(index); null != need; need = need.next) {
	    increment(sawCounts, need.index);
	    if (!seen.get(need.index)) {
		seen.set(need.index);
		visitDependencies(need.index, sawCounts, seen);
	    }
	}
    }

    private PartialOrder decycle() {
	indirection = new IntArrayList();
	for (int i = 0; i < counts.size(); i += 1) {
	    indirection.add(i); // NOLINT
	}
	int indexLimit = counts.size();
	traversed = new BitSet();
	head = 0;
	headStack = new IntArrayList();
	// traversed makes each element part of at most one finished traversal.
	for (int i = 1; i < counts.size(); i += 1) {
	    traverse(i);
	}
	// Only a found cycle appends a slot, through getIndex.
	if (indexLimit == counts.size()) {
	    return null;
	}
	partialOrder = null;
	PartialOrder order = new PartialOrder();
	int oldLimit = counts.size();
	// Original elements get their links redirected to representatives, while cycle slots gather
	// the outside links of their members.
	for (int i = 1; i < oldLimit; i += 1) {
	    if (indirection.get(i) == i) {
		HashSet seen = new HashSet();
		if (i < indexLimit) {
		    updateDependencies(i, seen);
		    copyDependencies(i, order);
		} else {
		    CycleSet set = (CycleSet)objects.get(i);
		    set.addDependencies();
		    copyDependencies(i, order);
		}
	    }
	}
	return order;
    }

    private void copyDependencies(int index, PartialOrder order) {
	Object object = objects.get(index);
	// An element with no links is still registered in the new order.
	if (needs.get(index) == null) {
	    order.getIndex(object);
	}
	for (Need need = (Need)needs.get(index); need != null; need = need.next) {
	    Object other = objects.get(need.index);
	    order.dependsOn(object, other);
	}
    }

    private class CycleSet implements Cycle {
	CycleSet() {
	}
	HashSet set = new HashSet();
	public void add(int index) {
	    // Goes through indirection, so an element already in another cycle brings that whole cycle
	    // along.
	    index = indirection.get(index);
	    Object object = objects.get(index);
	    add(object);
	}
	public void add(Object object) {
	    if (object == this) {
		// skip
	    } else if (object instanceof CycleSet) {
		final CycleSet other = (CycleSet)object;
		// The absorbed cycle's slot is redirected here, and each of its members is moved over.
		indirection.set(other.index, index);
		Iterator iter = other.set.iterator();
		while (iter.hasNext()) {
		    internalAdd(iter.next());
		}
	    } else {
		internalAdd(object);
	    }
	}
	private void internalAdd(Object object) {
	    Integer integer = (Integer)indices.get(object);
	    indirection.set(integer.intValue(), index); // NOLINT
	    set.add(object);
	}
	public Collection getMembers() { return set; }
	int index;
	public void addDependencies() {
	    HashSet seen = new HashSet();
	    // The set itself is marked seen, so links between members are dropped and each outside
	    // target is linked once.
	    seen.add(this);
	    Iterator iter = set.iterator();
	    while (iter.hasNext()) {
		Object object = iter.next();
		int kidIndex = ((Integer)indices.get(object)).intValue();
		for (Need need = (Need)needs.get(kidIndex);
		     need != null; need = need.next)
		{
		    int indirectedIndex = indirection.get(need.index);
		    final Object target = objects.get(indirectedIndex);
		    if (!seen.contains(target)) {
			dependsOn(index, indirectedIndex);
			seen.add(target);
		    }
		}
	    }
	}
    }

    /**
     * Rewrites each link to its target's representative and unlinks any whose representative is
     * already linked. When the first node is dropped, the list head in needs moves.
     */
    private void updateDependencies(int index, HashSet seen) {
	Need last = null;
	for (Need need = (Need)needs.get(index); need != null; need = need.next) {
	    int indirected = indirection.get(need.index);
	    Object object = objects.get(indirected);
	    if (!seen.contains(object)) {
		need.index = indirected;
		seen.add(object);
		last = need;
	    } else {
		if (null == last) {
		    needs.set(index, need.next);
		} else {
		    last.next = need.next;
		}
	    }
	}
    }
    
    private void traverse(int index) {
	// seen holds the current path only, while marked collects every element finished from this
	// start.
	BitSet seen = new BitSet();
	marked = new BitSet();
	traverse(index, seen);
	traversed.or(marked);
	marked = null;
    }
    
    private CycleSet traverse(int index, BitSet seen) {
	CycleSet set = null;
	// Three cases: already finished earlier, on the current path (a cycle closes here), or new.
	if (traversed.get(index)) {
	    // ignore previously visited element
	} else if (seen.get(index)) {
	    // already marked
	    set = new CycleSet();
	    // The cycle gets its own slot through getIndex and an identity entry in indirection.
	    set.index = getIndex(set); // NOLINT
	    indirection.add(set.index);
	    // The element where the cycle closed becomes head, so the cycle stops growing when the
	    // unwinding returns there.
	    pushHead(index); // NOLINT
	} else {
	    seen.set(index);
	    // no mark yet
	    for (Need need = (Need)needs.get(index); null != need; need = need.next) {
		int kidIndex = need.index;
		CycleSet subset = traverse(kidIndex, seen);
		if (null != subset) {
		    // A cycle found on a later link absorbs one found earlier, merging overlapping cycles
		    // into one set.
		    if (set != null) {
			subset.add(set);
		    }
		    set = subset;
		}
		if (null != set) {
		    set.add(index);
		}
		// Back at the head, the cycle is complete. Unless an outer cycle is still open, it is not
		// passed further up.
		if (index == head) {
		    popHead();
		    if (head == 0) {
			set = null;
		    }
		}
	    }
	    seen.clear(index);
	    marked.set(index);
	}
	return set;
    }


    private void pushHead(int index) {
	headStack.add(head);
	head = index;
    }

    private void popHead() {
	head = headStack.removeLast();
    }

    /**  Divide the partial order into separate partial orders
	 with members such that each element in each of the returned
	 partial orders is not depended upon by any element in any
	 other partial order.
     */
    public List getGroves() {
	Set groves = new HashSet();
	// Each element's grove is itself plus everything it reaches.
	for (int i = 1; i < counts.size(); i += 1) {
	    BitSet grove = new BitSet();
	    traverseGrove(i, grove);
	    // Groves sharing any element are merged, so the final groves are disjoint.
	    addToSet(groves, grove);
	}
	final List list = new ArrayList();
	Iterator iterator = groves.iterator();
	while (iterator.hasNext()) {
	    // Each grove becomes its own order. Their order in the list follows hash set iteration.
	    PartialOrder order = new PartialOrder();
	    addToPartialOrder(order, (BitSet)iterator.next());
	    list.add(order);
	}
	return list;
    }

    private void addToPartialOrder(PartialOrder order, BitSet set) {
	for (int i = set.nextSetBit(0); i >= 0; i = set.nextSetBit(i + 1)) {
	    Object object = objects.get(i);
	    Need need = (Need)needs.get(i);
	    if (null == need) {
		// An element with no links is still registered.
		order.dependsOn(object, object);
	    }
	    for (; need != null; need = need.next) {
		order.dependsOn(object, objects.get(need.index));
	    }
	}
    }

    private void addToSet(Set groves, BitSet in) {
	Iterator iterator = groves.iterator();
	while (iterator.hasNext()) {
	    BitSet old = (BitSet)iterator.next();
	    BitSet scratch = new BitSet();
	    scratch.or(in);
	    scratch.and(old);
	    // Any old grove sharing a bit is folded into in and removed. In is not yet in the set when
	    // it changes, so its changing hash does no harm.
	    if (!scratch.isEmpty()) {
		in.or(old);
		iterator.remove();
	    }
	}
	groves.add(in);
    }

    /**
     * Sets in for index and everything it reaches, walking shared elements again with no visited
     * check.
     */
    private void traverseGrove(int index, BitSet in) {
	in.set(index);
	for (Need need = (Need)needs.get(index); need != null; need = need.next) {
	    traverseGrove(need.index, in);
	}
    }
}
