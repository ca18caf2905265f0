/*
 * Tests PartialOrder, which records dependsOn(a, b) edges and lists elements so that each comes
 * before what it depends on. The cases cover plain ordering, refusal of cycles, removeCycles
 * folding each cycle into one Cycle element, clusterDependencies, optimal and unique parents,
 * linearize, and splitting into a forest of shared nodes and into groves of connected elements.
 * contents maps each Cluster to the set of its members, so results compare without regard to
 * order.
 */
package com.ralnonor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class PartialOrderTest {
  private static Set set(Object... members) {
    return new HashSet(Arrays.asList(members));
  }

  /** Each element of the order, a cluster or cycle as the set of its members. */
  private static Set contents(PartialOrder order) {
    Set result = new HashSet();
    for (Iterator i = order.getPartialOrder().iterator(); i.hasNext();) {
      Object one = i.next();
      result.add(one instanceof PartialOrder.Cluster
                 ? new HashSet(((PartialOrder.Cluster) one).getMembers()) : one);
    }
    return result;
  }

  @Test
  public void ordersEachElementBeforeItsDependencies() {
    PartialOrder order = new PartialOrder();
    order.dependsOn("app", "util");
    order.dependsOn("app", "config");
    order.dependsOn("config", "util");
    // A self-dependency neither throws nor duplicates alone: the list has exactly four elements.
    order.dependsOn("alone", "alone");
    List list = order.getPartialOrder();
    assertEquals(4, list.size());
    assertTrue(list.indexOf("app") < list.indexOf("config"));
    assertTrue(list.indexOf("config") < list.indexOf("util"));
    assertTrue(list.contains("alone"));
  }

  @Test
  public void refusesACycleAndKeepsTheCounts() {
    PartialOrder order = new PartialOrder();
    order.dependsOn("a", "b");
    order.dependsOn("b", "a");
    // Asking twice checks that the second attempt also throws, with the same message.
    for (int i = 0; i < 2; i++) {
      try {
        order.getPartialOrder();
        fail("a cycle has no partial order");
      } catch (IllegalStateException e) {
        assertEquals(Messages.partialOrderCycle, e.getMessage());
      }
    }
  }

  @Test
  public void replacesEachCycleWithOneElement() {
    PartialOrder order = new PartialOrder();
    order.dependsOn("a", "b");
    order.dependsOn("b", "a");
    order.dependsOn("c", "a");
    order.dependsOn("x", "y");
    order.dependsOn("y", "z");
    order.dependsOn("z", "x");
    // a and b become one Cycle and x, y, z another, leaving three elements. c depends on a, so it
    // must come before the a-b cycle.
    order.removeCycles();
    List list = order.getPartialOrder();
    assertEquals(3, list.size());
    int cycle = -1;
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i) instanceof PartialOrder.Cycle
          && ((PartialOrder.Cycle) list.get(i)).getMembers().contains("a")) {
        cycle = i;
      }
    }
    assertTrue(cycle > list.indexOf("c"));
    assertEquals(set("c", set("a", "b"), set("x", "y", "z")), contents(order));
  }

  @Test
  public void clustersOnlyDependenciesUsedByOneClosure() {
    PartialOrder order = new PartialOrder();
    order.dependsOn("A", "B");
    order.dependsOn("B", "C");
    order.dependsOn("D", "E");
    // Two separate chains each become one cluster: A, B, C and D, E.
    order.clusterDependencies();
    assertEquals(set(set("A", "B", "C"), set("D", "E")), contents(order));

    PartialOrder used = new PartialOrder();
    used.dependsOn("X", "D");
    used.dependsOn("Y", "D");
    used.dependsOn("D", "A");
    // D is used by both X and Y, so X and Y stay single while D and A form one cluster.
    used.clusterDependencies();
    assertEquals(set("X", "Y", set("A", "D")), contents(used));

    PartialOrder outside = new PartialOrder();
    outside.dependsOn("app", "lib");
    outside.dependsOn("app", "util");
    outside.dependsOn("lib", "util");
    outside.dependsOn("other", "lib");
    // lib is used by app and by other, so nothing is clustered and the original ordering
    // constraints still hold.
    outside.clusterDependencies();
    List kept = outside.getPartialOrder();
    assertEquals(set("app", "lib", "util", "other"), new HashSet(kept));
    assertTrue(kept.indexOf("other") < kept.indexOf("lib"));
    assertTrue(kept.indexOf("app") < kept.indexOf("lib"));
    assertTrue(kept.indexOf("lib") < kept.indexOf("util"));

    PartialOrder shared = new PartialOrder();
    shared.dependsOn("A", "C");
    shared.dependsOn("B", "C");
    // C is shared by A and B, so it stays single and comes last.
    shared.clusterDependencies();
    List list = shared.getPartialOrder();
    assertEquals(set("A", "B", "C"), new HashSet(list));
    assertEquals("C", list.get(2));
  }

  @Test
  public void computesParentsAndLinearizes() {
    PartialOrder order = new PartialOrder();
    order.dependsOn("a", "b");
    order.dependsOn("a", "c");
    order.dependsOn("b", "c");
    order.dependsOn("d", "c");
    List list = new ArrayList(Arrays.asList(new Object[] {"d", "a", "b", "c"}));
    // With the list d, a, b, c, each element's optimal parents are its dependencies in list order,
    // so a gets b and c.
    Map optimal = order.computeOptimalParents(list);
    assertEquals(Arrays.asList(new Object[] {"b", "c"}), optimal.get("a"));
    assertEquals(Arrays.asList(new Object[] {"c"}), optimal.get("d"));
    assertEquals(Arrays.asList(new Object[] {}), optimal.get("c"));
    // Here each unique parent is the first optimal parent. c has none and gets no entry, so the
    // map has three entries.
    Map unique = order.computeUniqueParents(list);
    assertEquals("b", unique.get("a"));
    assertEquals("c", unique.get("b"));
    assertEquals("c", unique.get("d"));
    assertEquals(3, unique.size());
    assertEquals(unique, order.getUniqueParents());

    // linearize keeps these parents and puts c last.
    order.linearize();
    List linear = order.getPartialOrder();
    assertTrue(linear.indexOf("a") < linear.indexOf("b"));
    assertEquals("c", linear.get(3));
    assertEquals(unique, order.getUniqueParents());

    PartialOrder pruned = new PartialOrder();
    pruned.dependsOn("A", "B");
    pruned.dependsOn("B", "C");
    pruned.dependsOn("A", "C");
    // An edge added after linearize still counts: D comes first, ahead of A, B, C.
    pruned.linearize();
    pruned.dependsOn("D", "A");
    assertEquals(Arrays.asList(new Object[] {"D", "A", "B", "C"}), pruned.getPartialOrder());
  }

  @Test
  public void linearizeChainsSharedDependencies() {
    PartialOrder order = new PartialOrder();
    order.dependsOn("a", "b");
    order.dependsOn("a", "c");
    // b and c were unordered, so linearize chains them one way or the other, giving two parent
    // entries.
    order.linearize();
    Map parents = order.getUniqueParents();
    assertEquals(2, parents.size());
    assertTrue(parents.get("a").equals("b") ? parents.get("b").equals("c")
               : parents.get("a").equals("c") && parents.get("c").equals("b"));

    PartialOrder root = new PartialOrder();
    root.dependsOn("r", "x");
    root.dependsOn("r", "y");
    root.dependsOn("x", "z");
    // The first root still has both its direct dependencies after linearize.
    root.linearize();
    assertEquals(2, ((PartialOrder.Node) root.asForest().getFirst()).dependsOn.size());

    PartialOrder kept = new PartialOrder();
    kept.dependsOn("a", "b");
    kept.dependsOn("a", "d");
    kept.dependsOn("b", "c");
    kept.linearize();
    // a's dependencies b and d are chained, and c, which only b needs, ends last.
    assertEquals(Arrays.asList(new Object[] {"a", "b", "d", "c"}), kept.getPartialOrder());

    PartialOrder chained = new PartialOrder();
    chained.dependsOn("app", "lib");
    chained.dependsOn("lib", "core");
    chained.dependsOn("app", "core");
    chained.dependsOn("app", "x");
    chained.dependsOn("x", "core");
    // core is reached from lib, x and app. Afterwards it is x's unique parent, among three
    // entries.
    chained.linearize();
    Map chain = chained.getUniqueParents();
    assertEquals(3, chain.size());
    assertEquals("core", chain.get("x"));
  }

  @Test
  public void buildsForestAndGroves() {
    PartialOrder order = new PartialOrder();
    order.dependsOn("a", "c");
    order.dependsOn("b", "c");
    order.dependsOn("x", "y");
    // a and b, both depending on c, come first. The identity check shows they share one node for c
    // rather than copies.
    List forest = order.asForest();
    assertEquals(3, forest.size());
    PartialOrder.Node a = (PartialOrder.Node) forest.get(0);
    PartialOrder.Node b = (PartialOrder.Node) forest.get(1);
    assertEquals("a", a.element);
    assertTrue(a.dependsOn.getFirst() == b.dependsOn.getFirst());

    // Groves split the elements into connected groups: a, b, c, joined through c, and x, y.
    List groves = order.getGroves();
    assertEquals(2, groves.size());
    Set members = new HashSet();
    for (Iterator i = groves.iterator(); i.hasNext();) {
      members.add(new HashSet(((PartialOrder) i.next()).getPartialOrder()));
    }
    assertTrue(members.contains(set("a", "b", "c")));
    assertTrue(members.contains(set("x", "y")));
  }
}
