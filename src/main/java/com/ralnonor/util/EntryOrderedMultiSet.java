/*
 * A hash multiset that keeps every added object, duplicates included, on a singly linked list in
 * addition order; its hash chains serve only contains. add first grows the table, doubling it when
 * the count reaches its length and relinking all old entries through remap. It then appends the
 * new entry to the order list and links it into its chain. The iterator walks the order list and
 * returns the objects themselves.
 */
package com.ralnonor.util;

import java.util.Collection;
import java.util.Iterator;

/**
* A multiple Object "set" with an iterator that returns values in the same
* order they were added.
*/
public class EntryOrderedMultiSet {
  private Entry[] fHeaders;
  private Entry fFirst;
  private Entry fLast;
  private int fSize;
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
  public void add(Object symbol) {
    if (fHeaders == null) {
      fHeaders = new Entry[1];
    } else if (fSize == fHeaders.length) {
      fHeaders = new Entry[fHeaders.length * 2];
      // Growth happens before the new entry joins the order list, so remap relinks only old
      // entries. Example: with 1 slot holding 1 entry, the second add doubles the table to 2
      // slots, remap resets fSize and counts back to 1, and linking the new entry makes 2.
      remap();
    }
    Entry entry = new Entry(symbol, symbol.hashCode());
    if (fFirst == null) {
      fLast = entry;
      fFirst = entry;
    } else {
      fLast.nextByOrder = entry;
      fLast = entry;
    }
    addEntry(entry);
  }
  public void addAll(EntryOrderedMultiSet set) {
    for (Iterator it = set.iterator(); it.hasNext();) {
      Object obj = it.next();
      add(obj);
    }
  }
  public void addAll(Collection c) {
    for (Iterator i = c.iterator(); i.hasNext();) {
      add(i.next());
    }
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
    fSize = 0;
    Entry entry = fFirst;
    while (entry != null) {
      addEntry(entry);
      entry = entry.nextByOrder;
    }
  }
  private void addEntry(Entry entry) {
    int slotIndex = Math.abs(entry.hashCode) % fHeaders.length;
    entry.nextByHash = fHeaders[slotIndex];
    fHeaders[slotIndex] = entry;
    ++fSize;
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
