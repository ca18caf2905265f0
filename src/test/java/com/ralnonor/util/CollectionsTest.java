/*
 * Tests the package's collections: insertion-ordered maps, sets and multisets, maps with
 * case-insensitive or custom key equality, an int list, array helpers, a list that hands out
 * snapshots, a stack, an immutable collection, and a symbol pool that maps symbols to offsets
 * inside nested entities. list drains an iterator so contents compare as lists. numbers builds
 * keys in descending order, so a match shows insertion order rather than sorted order.
 */
package com.ralnonor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CollectionsTest {
  private static List list(Iterator i) {
    List result = new ArrayList();
    while (i.hasNext()) {
      result.add(i.next());
    }
    return result;
  }

  /**
   * numbers(3) gives [k3, k2, k1].
   */
  private static List numbers(int n) {
    List result = new ArrayList();
    for (int i = 0; i < n; i++) {
      result.add("k" + (n - i));
    }
    return result;
  }

  @Test
  public void keepsInsertionOrderAcrossGrowth() {
    EntryOrderedHashMap map = new EntryOrderedHashMap();
    List keys = numbers(20);
    for (int i = 0; i < keys.size(); i++) {
      // put returns true only for a new key. Re-putting k20 below replaces its value but returns
      // false and keeps k20 in its first position, so its value "again" leads the values.
      assertTrue(map.put(keys.get(i), Integer.valueOf(i)));
    }
    assertFalse(map.put("k20", "again"));
    // putNoReplace leaves k19's value at 1.
    assertFalse(map.putNoReplace("k19", "ignored"));
    assertEquals(keys, list(map.keys()));
    assertEquals("again", map.get("k20"));
    assertEquals(Integer.valueOf(1), map.get("k19"));
    assertEquals("again", list(map.values()).get(0));
    assertTrue(map.contains("k7"));
    assertNull(map.get("k21"));
    assertEquals(20, map.size());

    EntryOrderedSet set = new EntryOrderedSet();
    set.addAll(keys);
    assertFalse(set.add("k3"));
    assertEquals(keys, list(set.iterator()));
    assertEquals(keys, Arrays.asList(set.toArray(new String[0])));
    // EntryOrderedSet rejects removal.
    try {
      set.remove("k3");
      fail("no removal");
    } catch (UnsupportedOperationException expected) {
    }

    EntryOrderedMultiSet multi = new EntryOrderedMultiSet();
    multi.addAll(keys);
    // The multiset keeps the duplicate: 20 keys plus a second k3 give size 21, with k3 last at
    // index 20. Adding all 21 to the set afterwards adds nothing.
    multi.add("k3");
    assertEquals(21, multi.size());
    assertEquals("k3", list(multi.iterator()).get(20));
    assertTrue(multi.contains("k20"));
    set.addAll(multi);
    assertEquals(20, set.size());
  }

  @Test
  public void keyedCollectionsUseTheirOwnEquality() {
    CaselessMap map = new CaselessMap();
    map.put("Key", "first");
    // Keys match ignoring case. Putting under KEY returns the stored value first, and later reads
    // and the removal still see first.
    assertEquals("first", map.put("KEY", "second"));
    assertEquals("first", map.get("kEy"));
    assertTrue(map.containsKey("KEY"));
    assertTrue(map.keySet().contains("key"));
    assertEquals("first", map.remove("KeY"));
    assertFalse(map.containsKey("key"));
    assertTrue(new CaselessMap(true).keySet().isEmpty());

    // Hash and equality both fold case, which keeps equal keys in one bucket. NAME7 therefore
    // replaces Name7 instead of adding a 31st entry.
    CustomHashMap custom = new CustomHashMap(new Equator() {
      public int hash(Object obj) { return ((String) obj).toLowerCase().hashCode(); }
      public boolean equal(Object one, Object two) { return ((String) one).equalsIgnoreCase((String) two); }
    });
    for (int i = 0; i < 30; i++) {
      custom.put("Name" + i, Integer.valueOf(i));
    }
    custom.put("NAME7", "seven");
    assertEquals(30, custom.size());
    assertEquals("seven", custom.get("name7"));
    assertTrue(custom.containsKey("nAmE29"));
    assertNull(custom.get("name30"));
    assertEquals(30, list(custom.keyIterator()).size());
    assertTrue(list(custom.valueIterator()).contains("seven"));
    assertEquals(30, list(custom.entryIterator()).size());
  }

  @Test
  public void listsAndStacks() {
    IntArrayList ints = new IntArrayList(0);
    for (int i = 0; i < 12; i++) {
      ints.add(i);
    }
    ints.addFirst(-1);
    // With -1 put in front, the list is -1, 0, 1, ..., 11, so index 6 holds 5.
    assertEquals(5, ints.remove(6));
    IntArrayList more = new IntArrayList();
    more.add(99);
    ints.addAll(more);
    assertEquals(99, ints.removeLast());
    assertArrayEquals(new int[] {-1, 0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11}, ints.toArray());
    try {
      // removeLast on an empty list throws rather than returning a marker value.
      new IntArrayList().removeLast();
      fail("empty");
    } catch (ArrayIndexOutOfBoundsException expected) {
    }

    Object[] values = ManagedArray.append(new Object[0], 0, "a", false);
    values = ManagedArray.append(values, 1, "b", false);
    values = ManagedArray.append(values, 2, "c", true);
    assertEquals(3, values.length);
    // From a, b, c, remove drops b and removeLast drops c.
    assertArrayEquals(new Object[] {"a", "c"}, ManagedArray.remove(values, 3, 1, 2, true));
    assertArrayEquals(new Object[] {"a", "b"}, ManagedArray.removeLast(values, 3, true));

    SafeList safe = new SafeList();
    String one = "one";
    assertTrue(safe.add(one));
    // A second add of the same object is refused.
    assertFalse(safe.add(one));
    assertTrue(safe.add("two"));
    Object[] before = safe.getArray();
    assertTrue(safe.remove(one));
    assertFalse(safe.remove(one));
    // The array taken before the removal still holds two elements, so removal builds a new array.
    assertEquals(2, before.length);
    assertArrayEquals(new Object[] {"two"}, safe.getArray());

    Stack stack = new Stack();
    // pop on an empty stack returns null.
    assertNull(stack.pop());
    stack.push("a");
    stack.push("b");
    stack.push("c");
    assertEquals("c", stack.top());
    assertTrue(stack.contains("a"));
    // pop(b) removes c and b from the top down, leaving a. pop(z) finds no z, returns false and
    // empties the stack.
    assertTrue(stack.pop("b"));
    assertEquals(1, stack.size());
    assertFalse(stack.pop("z"));
    assertEquals(0, stack.size());

    ImmutableCollection copy = new ImmutableCollection(Arrays.asList(new Object[] {"x", "y"}));
    // ImmutableCollection equals a list of the same elements but throws on add.
    assertEquals(Arrays.asList(new Object[] {"x", "y"}), copy);
    try {
      copy.add("z");
      fail("immutable");
    } catch (UnimplementedException expected) {
    }
    assertFalse(ImmutableCollection.EMPTY_ITERATOR.hasNext());
  }

  @Test
  public void symbolPoolMapsSymbolsToNestedLocations() {
    SymbolPoolImpl pool = new SymbolPoolImpl();
    char[] outer = "int foo; #include bar".toCharArray();
    Location file = new Location("main.c", 0, outer.length, null);
    pool.pushEntity(file, outer);
    // Offsets are relative to the entity on top: foo covers 4 to 7 of main.c's text.
    int foo = pool.addSymbol(4, 3);
    char[] inner = "xyz bar".toCharArray();
    pool.pushEntity(new Location("bar.h", 0, inner.length, file), inner);
    int bar = pool.addSymbol(4, 3);
    try {
      // bar.h's text has 7 chars, so offset 5 with length 3 would end at 8, past its end.
      pool.addSymbol(5, 3);
      fail("outside the entity");
    } catch (IllegalArgumentException expected) {
    }
    pool.popEntity();
    // After popEntity, main.c is on top again, and offset 18 is the bar after #include.
    int include = pool.addSymbol(18, 3);
    assertEquals(3, pool.getSize());
    assertEquals("foo", pool.getSymbol(foo));
    assertEquals("bar", pool.getSymbol(include));
    assertEquals(18, pool.getOffset(include));
    assertEquals(3, pool.getLength(bar));
    assertEquals("bar.h", pool.getParentLocation(bar).getName());
    assertEquals(file, pool.getParentLocation(include));
    // getLocation is named after the symbol itself, while getTopName gives the outermost entity,
    // main.c.
    Location location = pool.getLocation(bar);
    assertEquals("bar", location.getName());
    assertEquals("main.c", location.getTopName());

    Iterator entities = pool.getEntities();
    assertTrue(entities instanceof ImmutableIterator);
    // Both pushed entities are listed, through an iterator whose remove throws.
    assertEquals(2, list(entities).size());
    try {
      pool.getEntities().remove();
      fail("immutable");
    } catch (UnimplementedException expected) {
    }
    pool.pack();
    assertEquals("foo", pool.getSymbol(foo));
    try {
      new SymbolPoolImpl().addSymbol(0, 1);
      fail("no entity");
    } catch (IllegalStateException expected) {
    }

    // A pool packed while empty still accepts entities and symbols afterwards.
    SymbolPoolImpl packed = new SymbolPoolImpl();
    packed.pack();
    packed.pushEntity(file, outer);
    assertEquals("foo", packed.getSymbol(packed.addSymbol(4, 3)));
  }
}
