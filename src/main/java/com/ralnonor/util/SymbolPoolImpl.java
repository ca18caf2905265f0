package com.ralnonor.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Symbol text is copied into one char buffer and described by variable-length records in a byte
 * buffer; a symbol's handle is the byte offset of its record.
 */
public class SymbolPoolImpl implements SymbolPool {
  //
  // Data
  //

  /** The stack of entities. */
  private LinkedList fStack = new LinkedList();

  /** BufferedLocations in this Symbol Pool. */
  private HashMap fBufferedLocations = new HashMap();
  
  /** The buffer of symbol strings. */
  private char[] fStrings = new char[1 << 4];

  /** The size of the string buffer. */
  private int fStringSize = 0;
  
  private int fSize = 0;

  /** The buffer of symbol data. */
  private byte[] fData = new byte[1 << 4];

  /** The size of the data buffer. */
  private int fDataSize = 0;

  // segments

  /** Index into the data buffer where new segment starts. */
  private int[] fSegmentIndices = new int[1 << 4];

  /** Segment locations. */
  private Location[] fSegmentLocations = new Location[1 << 4];

  /** Segment count. */
  private int fSegmentSize = 0;

  /** Current segment. */
  private BufferedLocation fCurrentSegment;

  // Methods

  /** Stores an int. */
  private void store(int anInt) {

    // Writes seven bits per byte, low bits first, with the high bit marking that more bytes
    // follow; 300 becomes 0xAC then 0x02.
    growData();

    int value = anInt;

    while (value > 0x7F) {
      fData[fDataSize++] = (byte)(0x80 | (value & 0x7F));
      value >>= 7;
    }
    fData[fDataSize++] = (byte)value;

  } // store(int)

  /** Loads an int. */
  private int load(int startIndex, int[] outInt) {

    int index = startIndex;
    int value = 0;

    int b, offset = 0;
    // A set high bit makes the signed byte negative, so this loops over continuation bytes and
    // stops on the last one.
    while ((b = fData[index]) < 0) {
      value |= (b & 0x7F) << offset;
      offset += 7;
      ++index;
    }
    value |= (b & 0x7F) << offset;

    outInt[0] = value;

    return index + 1;

  } // load(int):int

  /** Grows the data buffer. */
  private void growData() {

    // double buffer size, if needed
    if (fDataSize + 4 >= fData.length) {
      // Grows whenever fewer than five bytes remain, the most one stored int takes, so a single
      // store never overruns.
      byte[] data = new byte[Math.max(fData.length * 2, fDataSize + 5)];
      System.arraycopy(fData, 0, data, 0, fData.length);
      fData = data;
    }

  } // growData()

  /** Adds an entity. */
  public void pushEntity(Location parent, char[] buf) {
    BufferedLocation bufLocation = new BufferedLocation(parent,buf);
    BufferedLocation cachedBufLocation = (BufferedLocation)
                                          fBufferedLocations.get(bufLocation);
    // An equal location with the same buffer array shares one instance; arrays compare by
    // identity, so equal contents in another array do not match.
    if (cachedBufLocation == null) {
      cachedBufLocation = bufLocation;
      fBufferedLocations.put(cachedBufLocation,cachedBufLocation);
    }
    pushEntity(cachedBufLocation);
  }

  /** Adds an entity. */
  public void pushEntity(BufferedLocation loc) {
    if (loc == null)
      throw new IllegalArgumentException("entity may not be null");
    addSegment (loc);
    fStack.addLast(loc);
  }

  /** Pops an entity. */
  public void popEntity() {
    // remove buffer from stack
    fStack.removeLast();
    if (fStack.size() > 0) {
      // The enclosing entity resumes in a new segment at the current data position, so later
      // symbols map back to it.
      addSegment((BufferedLocation)fStack.getLast());
    }
  } // popEntity()

  /** Adds a symbol. */
  public int addSymbol(int symbolOffset, int symbolLength) {
    if (fCurrentSegment == null)
      //not sure what's best to do here
      throw new IllegalStateException("No current entity");
    int entityOffset = fCurrentSegment.getLocation().getOffset();
    int entityLength = fCurrentSegment.getLocation().getLength();
    // Offsets are absolute in the entity's buffer, and the symbol must lie wholly inside the
    // entity's span.
    if (symbolOffset < entityOffset)
      throw new IllegalArgumentException(
                                        new StringBuffer("Offset (")
                                        .append(symbolOffset).append(") < ")
                                        .append(entityOffset).toString());
    if (symbolLength < 0)
      throw new IllegalArgumentException(
                                        new StringBuffer("Length (")
                                        .append(symbolLength).append(") < 0")
                                        .toString());                       //maybe cut off at the end
    if (symbolOffset + symbolLength > entityOffset + entityLength)
      throw new IllegalArgumentException(
                                        new StringBuffer("Offset + length (")
                                        .append(symbolOffset + symbolLength)
                                        .append(") > ")
                                        .append(entityOffset + entityLength)
                                        .toString());
    int stringIndex = append(
                            new String(fCurrentSegment.getBuf(),
                              symbolOffset,symbolLength));
    // Each record is string index, length, then source offset; a first symbol of length 3 at
    // offset 200 returns 0 and takes four bytes, so the next returns 4.
    int dataIndex = fDataSize;
    store(stringIndex);
    store(symbolLength);
    store(symbolOffset);
    ++fSize;
    return dataIndex;
  } // addSymbol()

  public int getSize() {
    return fSize;
  }

  /** Appends a string. */
  private int append(String symbol) {
    // ensure capacity of string buffer
    int stringIndex = fStringSize;
    int symbolLength = symbol.length();
    // Grows to at least the needed size, since doubling alone can fall short for a long symbol.
    if (fStringSize + symbolLength >= fStrings.length) {
      char[] strings = new char[Math.max(fStrings.length * 2, fStringSize + symbolLength)];
      System.arraycopy(fStrings, 0, strings, 0, fStringSize);
      fStrings = strings;
    }

    // append string
    symbol.getChars(0, symbolLength, fStrings, fStringSize);
    fStringSize += symbolLength;


    return stringIndex;
  } // append(String):int

  /** Gets a symbol. */
  public String getSymbol(int index) {

    // Only handles returned by addSymbol are valid; negative ones yield null.
    if (index < 0) {
      return null;
    }

    int[] loadedInt = new int[1];

    int nameIndex = load(index, loadedInt);
    int nameOffset = loadedInt[0];

    load(nameIndex,loadedInt);
    int nameLength = loadedInt[0];

    return new String(fStrings, nameOffset, nameLength);
  } // getSymbol(int):String

  public Location getParentLocation(int index) {
    Location loc = findSegmentLocation(index);
    if (loc == null)
      throw new IllegalArgumentException(
                                        new StringBuffer("No text segment ")
                                        .append("corresponding to index ")
                                        .append(index).toString());
    return loc;
  }

  public Iterator getEntities() {
    return new ImmutableIterator(
                                                fBufferedLocations.values()
                                                .iterator());
  }
  /** Starts a new text segment for the given entity. */
  private void addSegment(BufferedLocation buf) {

    // Reuses a segment that received no symbols, keeping start indices strictly increasing for the
    // binary search.
    if (fSegmentSize > 0 && fSegmentIndices[fSegmentSize - 1] == fDataSize)
      // Never add location whose data begins right where previous 
      // data begins, i.e. no zero-length entities.
      --fSegmentSize;


    if (fSegmentSize == fSegmentIndices.length) {
      int[] ints = new int[fSegmentSize * 2 + 1];
      System.arraycopy(fSegmentIndices, 0, ints, 0, fSegmentSize);
      fSegmentIndices = ints;
      Location[] locations = new Location[fSegmentSize * 2 + 1];
      System.arraycopy(fSegmentLocations, 0, locations, 0, fSegmentSize);
      fSegmentLocations = locations;
    }
    fSegmentIndices[fSegmentSize] = fDataSize;
    fSegmentLocations[fSegmentSize] = buf.getLocation();
    ++fSegmentSize;
    fCurrentSegment = buf;
  }

  /**
   * binary search
   */
  private Location findSegmentLocation(int pos) {

    // Finds the last segment starting at or before pos; with starts 0, 12 and 30, pos 15 maps to
    // the segment at 12. With no segments it returns null.
    int low = 0;
    int high = fSegmentSize - 1;

    while (low < high) {
      int middle = (low + high) >> 1;
      int s = fSegmentIndices[middle];
      if (s < pos) {
        low = middle + 1;
      }
      else if (s > pos) {
        high = middle - 1;
      }
      else {
        low = middle;
        break;
      }
    }
    int index = Math.min(low, fSegmentSize - 1);
    // the segment containing pos is the last one starting at or before it
    if (index > 0 && fSegmentIndices[index] > pos)
      --index;
    return index >= 0 ? fSegmentLocations[index] : null;
  }

  /** Gets a symbol's Location. */
  public Location getLocation(int symbolIndex) {
    if (symbolIndex < 0)
      return null;    int[] loadedInt = new int[1];
    int nameIndex = load(symbolIndex, loadedInt);
    int nameOffset = loadedInt[0];
    int nameLengthIndex = load(nameIndex,loadedInt);
    int nameLength = loadedInt[0];
    load(nameLengthIndex,loadedInt);
    int nameLocOffset = loadedInt[0];
    // A new Location is built on each call, with the segment holding the symbol as its parent.
    return new Location(new String(fStrings, nameOffset, nameLength)
                        , nameLocOffset
                        , nameLength
                        , getParentLocation(symbolIndex));
  }

  /** Gets a symbol's offset. */
  public int getOffset(int symbolIndex) {
    if (symbolIndex < 0)
      return 0;    int[] loadedInt = new int[1];
    int nameIndex = load(symbolIndex, loadedInt);
    int nameLengthIndex = load(nameIndex,loadedInt);
    load(nameLengthIndex,loadedInt);
    return loadedInt[0];
  }

  /** Gets a symbol's length. */
  public int getLength(int symbolIndex) {
    if (symbolIndex < 0)
      return 0;    int[] loadedInt = new int[1];
    int nameIndex = load(symbolIndex, loadedInt);
    load(nameIndex,loadedInt);
    return loadedInt[0];
  }

  /** Shrinks the internal buffers to the minimum size needed. */
  public void pack() {

    // symbol buffer
    char[] chars = new char[fStringSize];
    // Every buffer is trimmed to its used length; the entity map is also dropped, so getEntities
    // is empty afterwards and later pushes are not matched to earlier entities.
    System.arraycopy(fStrings, 0, chars, 0, fStringSize);
    fStrings = chars;

    // data buffer
    byte[] bytes = new byte[fDataSize];
    System.arraycopy(fData, 0, bytes, 0, fDataSize);
    fData = bytes;

    // segments
    int[] ints = new int[fSegmentSize];
    System.arraycopy(fSegmentIndices, 0, ints, 0, fSegmentSize);
    fSegmentIndices = ints;
    Location[] locations = new Location[fSegmentSize];
    System.arraycopy(fSegmentLocations, 0, locations, 0, fSegmentSize);
    fSegmentLocations = locations;

    //buffered locations
    fBufferedLocations = new HashMap(0);

  } // pack()

  //toy class that defines hashcode/equals for
  //HashMap of full Locations
  static private class BufferedLocation {
    private Location location;
    private char[] buf;
    public BufferedLocation(Location loc, char[] buf) {
      location = loc; this.buf = buf;
    }
    public boolean equals(Object o) {
      if (!(o instanceof BufferedLocation))
        return false;
      BufferedLocation that = (BufferedLocation)o;
      // The buffer compares by reference, matching the identity hash of the array used in
      // hashCode.
      if (this.location.equals(that.location) &&
          this.buf.equals(that.buf))
        return true;
      else
        return false;
    }
    public int hashCode() {
      return location.hashCode() + buf.hashCode();
    }
    public char[] getBuf() {
      return buf;
    }
    public Location getLocation() {
      return location;
    }    
  }
}
