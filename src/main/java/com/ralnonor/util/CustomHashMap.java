/*
 * A chained hash map with a fixed table of 13 buckets, whose hashing and key equality come from
 * the Equator given to the constructor. put, get and containsKey share one lookup: they make the
 * hash non-negative, pick bucket hash % 13, then walk the chain comparing the stored hash before
 * calling equal. The table never grows, so chains lengthen as size rises. The three iterators
 * share one bucket-by-bucket walk and differ only in returning the entry, its key or its value.
 */
package com.ralnonor.util;

import java.util.Iterator;

public class CustomHashMap {
  private Entry fHead[] = new Entry[13];/// should be prime number
  private int size = 0;
  private Equator fEq;

  private static class Entry {
    public Entry(Object key, Object value, int hash, Entry next) {
      this.key = key;
      this.value = value;
      this.hash = hash;
      this.next = next;
    }

    Object key;
    Object value;
    int hash;
    Entry next;
  }

  public CustomHashMap(Equator eq) {
    fEq = eq;
  }

  public int size() {
    return size;
  }

  public void put(Object key, Object value) {
    int hash = fEq.hash(key);
    // Folds negative hashes into range: -7 becomes 7, and Integer.MIN_VALUE, whose negation stays
    // negative, becomes 0 after the mask.
    if (hash < 0)
      hash = -hash & 0x7fffffff;
    int index = hash % fHead.length;
    Entry entry = fHead[index];
    while (entry != null) {
      if (hash == entry.hash && fEq.equal(entry.key, key)) {
        entry.value = value;
        return;
      }
      entry = entry.next;
    }
    // New keys go to the head of their bucket's chain, so iteration within a bucket runs newest
    // first.
    entry = new Entry(key, value, hash, fHead[index]);
    fHead[index] = entry;
    size++;
  }

  public Object get(Object key) {
    int hash = fEq.hash(key);
    if (hash < 0)
      hash = -hash & 0x7fffffff;
    int index = hash % fHead.length;
    Entry entry = fHead[index];
    while (entry != null) {
      if (hash == entry.hash && fEq.equal(entry.key, key)) {
        return entry.value;
      }
      entry = entry.next;
    }
    return null;
  }

  public boolean containsKey(Object key) {
    int hash = fEq.hash(key);
    if (hash < 0)
      hash = -hash & 0x7fffffff;
    int index = hash % fHead.length;
    Entry entry = fHead[index];
    while (entry != null) {
      if (hash == entry.hash && fEq.equal(entry.key, key)) {
        return true;
      }
      entry = entry.next;
    }
    return false;
  }

  public Iterator entryIterator() {
    return new EntryIterator();
  }

  public Iterator keyIterator() {
    return new KeyIterator();
  }

  public Iterator valueIterator() {
    return new ValueIterator();
  }

  private class EntryIterator implements Iterator {
    int index;
    Entry next = null;

    public EntryIterator() {
      index = 0;
      while (index < fHead.length) {
        next = fHead[index];
        if (next != null)
          return;
        index++;
      }
    }

    public boolean hasNext() {
      if (next != null) {
        return true;
      } else {
        return false;
      }
    }

    public Object next() {
      if (next == null) {
        throw new IllegalStateException("next() called when hasNext() false");
      }
      Entry ret = next;
      next = next.next;
      // After a chain is used up, scans forward for the next non-empty bucket; if none remains,
      // next stays null and hasNext turns false.
      if (next == null && index < fHead.length) {
        index++;
        while (index < fHead.length) {
          next = fHead[index];
          if (next != null)
            return ret;
          index++;
        }
      }
      return ret;
    }

    public void remove() {
      throw new IllegalArgumentException("remove() not supported");
    }
  }

  private class KeyIterator extends EntryIterator {
    public Object next() {
      Entry entry = (Entry) super.next();
      return entry.key;
    }
  }

  private class ValueIterator extends EntryIterator {
    public Object next() {
      Entry entry = (Entry) super.next();
      return entry.value;
    }
  }
}
