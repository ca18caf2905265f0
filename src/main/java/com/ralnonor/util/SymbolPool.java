/*
 * Contract for a pool that records symbol spans inside a stack of pushed entity buffers.
 */
package com.ralnonor.util;

import java.util.Iterator;

public interface SymbolPool {
  void pushEntity(Location parent, char[] charBuf);
  void popEntity();
  /**
   * The returned index is what the getter methods take back.
   */
  int addSymbol(int symbolOffset, int symbolLength);
  int getSize();
  String getSymbol(int symbolIndex);
  Location getLocation(int symbolIndex);
  Location getParentLocation(int symbolIndex);
  int getOffset(int symbolIndex);
  int getLength(int symbolIndex);
  Iterator getEntities();
  void pack();
}
