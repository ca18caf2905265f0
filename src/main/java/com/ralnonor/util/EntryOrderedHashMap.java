/*
 * A hash map that also threads its entries on a singly linked list in the order keys were first
 * added, and the key and value iterators follow that list. Lookups hash with key.hashCode() and
 * match with equals. The bucket table starts at one slot and doubles in grow when the entry count
 * reaches its length, after which remap relinks every entry from the order list. put replaces the
 * value of an existing key in place, keeping its original position, while putNoReplace leaves it
 * alone; both return true only when a new entry was added.
 */
package com.ralnonor.util;

import java.util.Iterator;

/**
* An Object HashMap with an iterator that returns hash map entries in the
* order they were added.  Simultaneous iteration and modification gives
* no constraints.
*/
public class EntryOrderedHashMap {
  private Entry[] fHeaders;
  private Entry fFirst;
  private Entry fLast;
  private int fSize = 0;
  public static class Entry {
    private Object key;
    private Object value;
    private Entry nextByHash;
    private Entry nextByOrder;
    private int hashCode;
    private Entry(Object key, Object value) {
      this(key, value, key.hashCode());
    }
    private Entry(Object key, Object value, int hashCode) {
      this.key = key;
      this.value = value;
      this.hashCode = hashCode;
    }
    public Object getKey() {
      return key;
    }
    public Object getValue() {
      return value;
    }
    public Entry getNext() {
      return nextByOrder;
    }
  }
  public Object get(Object key) {
    if (fHeaders == null) {
      return null;
    }
    // The bucket is the absolute hash modulo the table length, e.g. hash -7 with 4 slots gives
    // slot 3.
    Entry slot = fHeaders[Math.abs(key.hashCode()) % fHeaders.length];
    while (slot != null) {
      if (slot.getKey().equals(key)) {
        return slot.getValue();
      }
      slot = slot.nextByHash;
    }
    return null;
  }
  public boolean put(Object key, Object value) {
    if (fHeaders == null) {
      fHeaders = new Entry[1];
    }
    int hash = key.hashCode();
    int slotIndex = Math.abs(hash) % fHeaders.length;
    Entry slot = fHeaders[slotIndex];
    while (slot != null) {
      if (slot.getKey().equals(key)) {
        // allow replace, unlike EntryOrderedSet,
        // since we are using the HashMap contract
        slot.key = key;
        slot.value = value;
        return false;
      }
      slot = slot.nextByHash;
    }
    return addEntry(key, value, hash, slotIndex);
  }
  public boolean putNoReplace(Object key, Object value) {
    if (fHeaders == null) {
      fHeaders = new Entry[1];
    }
    int hash = key.hashCode();
    int slotIndex = Math.abs(key.hashCode()) % fHeaders.length;
    Entry slot = fHeaders[slotIndex];
    while (slot != null) {
      if (slot.getKey().equals(key)) {
        return false;
      }
      slot = slot.nextByHash;
    }
    return addEntry(key, value, hash, slotIndex);
  }
  private boolean addEntry(Object key, Object value, int hash, int slotIndex) {
    // The caller's slotIndex was taken for the old table length, so it is recomputed after
    // growing. Example: with 2 slots and 2 entries, a key with hash 6 picks slot 0, grow doubles
    // the table to 4 slots, and the index becomes 2.
    grow();
    // the table may have been resized
    slotIndex = Math.abs(hash) % fHeaders.length;
    Entry entry = makeEntry(key, value, hash);
    entry.nextByHash = fHeaders[slotIndex];
    fHeaders[slotIndex] = entry;
    ++fSize;
    return true;
  }
  private Entry[] getHeaders() {
    if (fHeaders == null) {
      fHeaders = new Entry[1];
    }
    return fHeaders;
  }
  private void grow() {
    if (fHeaders == null) {
      fHeaders = new Entry[1];
    } else if (fSize == fHeaders.length) {
      // The new array is empty, so remap must rebuild every chain before any lookup; growing when
      // fSize equals the length keeps the average chain length at or below one.
      fHeaders = new Entry[fHeaders.length * 2];
      remap();
    }
  }
  /**
   * Keeps fFirst as the oldest entry and fLast as the newest; iterators start at fFirst and follow
   * nextByOrder.
   */
  private Entry makeEntry(Object key, Object value, int hashcode) {
    Entry entry = new Entry(key, value, hashcode);
    if (fFirst == null) {
      fLast = entry;
      fFirst = entry;
    } else {
      fLast.nextByOrder = entry;
      fLast = entry;
    }
    return entry;
  }
  public boolean contains(Object element) {
    if (fHeaders == null) {
      return false;
    }
    int slotIndex = Math.abs(element.hashCode()) % fHeaders.length;
    Entry slot = fHeaders[slotIndex];
    while (slot != null) {
      if (slot.key.equals(element)) {
        return true;
      }
      slot = slot.nextByHash;
    }
    return false;
  }
  public int size() {
    return fSize;
  }
  public Iterator keys() {
    return new KeyIterator(fFirst);
  }
  public Iterator values() {
    return new ValueIterator(fFirst);
  }
  // rebuild fHeaders with fFirst forward
  private void remap() {
    Entry entry = fFirst;
    // Each entry is pushed onto the head of its new chain and its old nextByHash is overwritten,
    // so the old chains are dropped; within a chain, later-added entries end up first.
    while (entry != null) {
      int slotIndex = Math.abs(entry.hashCode) % fHeaders.length;
      entry.nextByHash = fHeaders[slotIndex];
      fHeaders[slotIndex] = entry;
      entry = entry.nextByOrder;
    }
  }
  /**
   * Iterators read the live nextByOrder links, so entries appended while an iterator still has
   * entries left are returned too.
   */
  private static class EntryIterator implements Iterator {
    private Entry fEntry;
    public EntryIterator(Entry first) {
      fEntry = first;
    }
    public void remove() {
      throw new UnimplementedException();
    }
    public boolean hasNext() {
      while (fEntry != null && fEntry.key == null) {
        fEntry = fEntry.nextByOrder;// skip null entries
      }
      return fEntry != null; 
    }
    public Object next() {
      Entry next = fEntry;
      fEntry = fEntry.nextByOrder;
      return next;
    }
  }
  private static class KeyIterator extends EntryIterator {
    public KeyIterator(Entry first) {
      super(first);
    }
    public Object next() {
      Entry entry = (Entry)super.next();
      return entry.getKey();
    }
  }
  private static class ValueIterator extends EntryIterator {
    public ValueIterator(Entry first) {
      super(first);
    }
    public Object next() {
      Entry entry = (Entry)super.next();
      return entry.getValue();
    }
  }
}
