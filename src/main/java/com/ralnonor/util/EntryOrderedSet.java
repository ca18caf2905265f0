/*
 * A Set that rejects any element equal to one already present and keeps the rest on a singly
 * linked list in addition order; the iterator and both toArray methods follow that list. Buckets
 * are chosen as the absolute hashCode modulo the table length. The table is created with one slot
 * on the first add and doubles when the count reaches its length, with remap relinking every entry
 * from the order list. Removal operations throw, so elements leave only through clear.
 */
package com.ralnonor.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
* A "set" with an iterator that returns values in the same
* order they were added.  Simultaneous iteration and modification give
* no constraints.  Synchronization is not provided.
*/
public class EntryOrderedSet implements Set {
  private Entry[] fHeaders;
  private Entry fFirst;
  private Entry fLast;
  private int fSize;
  private int fInitialCapacity;
  private static final int DEFAULT_INITIAL_CAPACITY = 10;
  public EntryOrderedSet() {
    this(DEFAULT_INITIAL_CAPACITY);
  }
  public EntryOrderedSet(int initialCapacity) {
    // Values below 1 are raised to 1, so 0 or -5 is stored as 1.
    fInitialCapacity = initialCapacity < 1 ? 1 : initialCapacity;
  }
  public static class Entry {
    private Object object;
    private Entry nextByHash;
    private Entry nextByOrder;
    private int hashCode;
    private Entry(Object object, int hashCode) {
      this.object = object;
      this.hashCode = hashCode;
    }
    public Object getObject() {
      return object;
    }
    public Entry getNext() {
      return nextByOrder;
    }
  }
  public boolean add(Object symbol) {
    if (fHeaders == null) {
      fHeaders = new Entry[1];
    } else if (fSize == fHeaders.length) {
      fHeaders = new Entry[fHeaders.length * 2];
      remap();
    }
    int slotIndex = Math.abs(symbol.hashCode()) % fHeaders.length;
    Entry slot = fHeaders[slotIndex];
    while (slot != null) {
      if (slot.object.equals(symbol)) {
        return false;
      }
      slot = slot.nextByHash;
    }
    Entry entry = new Entry(symbol, symbol.hashCode());
    if (fFirst == null) {
      fLast = entry;
      fFirst = entry;
    } else {
      fLast.nextByOrder = entry;
      fLast = entry;
    }
    // Reuses the slot found during the duplicate check; the entry is already on the order list at
    // this point.
    addEntry(slotIndex, entry);
    return true;
  }
  public void addAll(EntryOrderedMultiSet set) {
    for (Iterator it = set.iterator(); it.hasNext();) {
      Object obj = it.next();
      add(obj);
    }
  }
  public boolean addAll(Collection c) {
    boolean modified = false;
    for (Iterator i = c.iterator(); i.hasNext();) {
      // Example: adding [a, a] to an empty set adds a once; the second add returns false, but
      // modified stays true.
      modified |= add(i.next());
    }
    return modified;
  }
  public boolean contains(Object element) {
    if (fHeaders == null) {
      return false;
    }
    int slotIndex = Math.abs(element.hashCode()) % fHeaders.length;
    Entry slot = fHeaders[slotIndex];
    while (slot != null) {
      if (slot.object.equals(element)) {
        return true;
      }
      slot = slot.nextByHash;
    }
    return false;
  }
  public int size() {
    return fSize;
  }
  public Iterator iterator() {
    return new EntryIterator(fFirst);
  }
  private void remap() {
    // fSize is reset because addEntry counts each entry it relinks, which brings the count back to
    // the length of the order list.
    fSize = 0;
    Entry entry = fFirst;
    while (entry != null) {
      addEntry(entry);
      entry = entry.nextByOrder;
    }
  }
  private void addEntry(Entry entry) {
    addEntry(Math.abs(entry.hashCode) % fHeaders.length, entry);
  }
  private void addEntry(int slotIndex, Entry entry) {
    entry.nextByHash = fHeaders[slotIndex];
    fHeaders[slotIndex] = entry;
    fSize++;
  }
  public void clear() {
    // Dropping the table makes the next add create a fresh one-slot table, as on first use.
    fHeaders = null;
    fFirst = null;
    fLast = null;
    fSize = 0;
  }
  public boolean isEmpty() {
    if (fSize == 0)
      return true;
    else
      return false;
  }
  public Object[] toArray() {
    Object[] a = new Object[fSize];
    int i = 0;
    Entry entry = fFirst;
    while (entry != null) {
      a[i++] = entry.object; 
      entry = entry.nextByOrder;    
    }
    return a;
  }
  public Object[] toArray(Object a[]) {
    // An array that is too small is replaced by a new one of the same component type sized to
    // fSize; in a larger array, slots past the last element are left as they were.
    if (a.length < fSize)
      a = (Object[])Array.newInstance(
          a.getClass().getComponentType(), fSize);
    int i = 0;
    Entry entry = fFirst;
    while (entry != null) {
      a[i++] = entry.object;
      entry = entry.nextByOrder;
    }
    return a;
  }
  public boolean remove(Object element) {
    throw new UnsupportedOperationException();
  }
  public boolean containsAll(Collection c) {
    Iterator e = c.iterator();
    // Stops at the first element not contained; an empty collection yields true.
    while (e.hasNext())
      if (!contains(e.next()))
        return false;
    return true;
  }
  public boolean removeAll(Collection c) {
    throw new UnsupportedOperationException();
  }
  public boolean retainAll(Collection c) {
    throw new UnsupportedOperationException();
  }
  private static class EntryIterator implements Iterator {
    private Entry fEntry;
    public EntryIterator(Entry first) {
      fEntry = first;
    }
    public void remove() {
      throw new UnimplementedException();
    }
    public boolean hasNext() {
      return fEntry != null;
    }
    public Object next() {
      Object obj = fEntry.object;
      fEntry = fEntry.nextByOrder;
      return obj;
    }
  }
}
