package com.ralnonor.util.config;

import com.ralnonor.util.config.event.EventCharSequence;

/**
 * A view over a range of a shared char array; only normalize copies chars into a new array.
 * Relative index i reads buf[offset + subBegin + i]. Until become is called, most methods throw
 * IllegalStateException.
 */
public class VirtualCharSequence implements EventCharSequence {

  protected void checkBuf() {
    if (buf == null)
      throw new IllegalStateException(Messages.sequenceNotInitialized);
  }
  /**
   *  Efficiently returns the current full internal buffer.
   *
   *  @return The current value of the internal character array.
   */
  public char[] getBuffer() {
    checkBuf();
    return buf;
  }
  /**
   *  Makes this sequence view the given range of <i>buf</i>, without
   *  copying.
   */
  public void become(char[] buf, int absBegin, int absEnd) {
    offset = absBegin;
    this.buf = buf;
    subBegin = 0;
    // become(buf, 10, 15) views five chars starting at buf[10].
    subEnd = absEnd - absBegin;
    afterOffset = absEnd;
  }
  public void become(VirtualCharSequence seq, int absBegin, int absEnd) {
    seq.checkBuf();
    // Positions count from seq.offset without adding seq.subBegin. They are checked against the
    // whole buffer, so the new view may reach past the end of seq.
    if (absBegin < 0 || absBegin > absEnd
      || absEnd + seq.offset > seq.buf.length )
      throw new IndexOutOfBoundsException();
    buf = seq.buf;
    offset = seq.offset + absBegin;
    subBegin = 0;
    subEnd = absEnd - absBegin;
    afterOffset = seq.offset + absEnd;
  }
  /**
   *  Sets the length of the sequence, keeping its start. Throws if it
   *  would reach past the maximum length.
   */
  public void setLength(int newlen) {
    checkBuf();
    // The limit comes from getMaxLength, which subclasses may override.
    if (subBegin + newlen > getMaxLength())
      throw new IndexOutOfBoundsException();
    subEnd = subBegin + newlen;
  }
  protected int getMaxLength() {
    return buf.length;
  }
  
  protected int offset;
  protected char[] buf;
  protected boolean needHash = true;
  protected int hash;
  /**
   *  Is a value to add to position on low side.
   */
  protected int subBegin;
  /**
   *  Is one greater than the highest index of a relative
   *  character.
   */
  protected int subEnd;
  /**
   *  Is the buffer position just past the end of the range.
   */
  protected int afterOffset;
  protected boolean needHashCode = true;
  protected int cachedHashCode;
  
  public boolean hasBecome() {
    return (buf != null);
  }
  /**
   *  Returns the length of the sequence.
   */
  public int length() {
    checkBuf();
    return subEnd - subBegin;
  }
  /**
   *  Bounds-checked index fetcher.
   */
  public char charAt(int index) {
    return buf[absIndex(index)];
  }
  /**
   *  Converts a relative index to a buffer index, checking bounds.
   */
  protected int absIndex(int index) {
    checkIndex(index);
    return index + subBegin + offset;
  }
  /**
   *  Bounds-checked index tester.
   */
  protected void checkIndex(int index) {
    if (index < 0 || index + subBegin >= subEnd) {
      throw new IndexOutOfBoundsException();
    }
  }
  /**
   *  Returns a new String with our current contents.
   */
  public String toString() {
    checkBuf();
    StringBuffer sb = new StringBuffer();
    for (int i = 0, e = subEnd - subBegin; i < e; i++)
      sb.append(charAt(i));
    return sb.toString();
  }
  /**
   * Returns a new sequence over the given range of the same buffer.
   */
  public CharSequence subSequence(int start, int end) {
    checkBuf();
    if (start < 0 || start > end || end > length())
      throw new IndexOutOfBoundsException();
    VirtualCharSequence vcs = makeNewSequence();
    vcs.become(offset, buf, afterOffset, subBegin + start, subBegin + end);
    return vcs;
  }
  protected VirtualCharSequence makeNewSequence() {
    return new VirtualCharSequence();
  }
  protected void become(int newOff, char[] newBuf, int newAfterOff,
    int newBegin, int newEnd) {
    offset = newOff;
    buf = newBuf;
    afterOffset = newAfterOff;
    subBegin = newBegin;
    subEnd = newEnd;
  }
  public boolean equals(Object obj) {
    checkBuf();
    if (obj == this)
      return true;
    if (!(obj instanceof VirtualCharSequence))
      return false;
    VirtualCharSequence o = (VirtualCharSequence)obj;
    o.checkBuf();
    if (length() != o.length())
      return false;
    //  Same buffer at the same position needs no comparison.
    if (o.buf == buf && o.offset == offset && o.subBegin == subBegin)
      return true;
    for (int i = 0, e = length(); i < e; i++)
      if (charAt(i) != o.charAt(i))
        return false;
    return true;
  }
  
  public boolean equalsIgnoreCase(Object o) {
    checkBuf();
    if (o == this)
      return true;
    if (!(o instanceof VirtualCharSequence))
      return false;
    VirtualCharSequence vcs = (VirtualCharSequence)o;
    vcs.checkBuf();
    if (length() != vcs.length())
      return false;
    //  Same buffer at the same position needs no comparison.
    if (vcs.buf == buf && vcs.offset == offset && vcs.subBegin == subBegin)
      return true;
    for (int i = 0, e = length(); i < e; i++)
      if (!equalsIgnoreCase(charAt(i), vcs.charAt(i)))
        return false;
    return true;
  }
  
  public static boolean equalsIgnoreCase(char a, char b) {
    // Both the upper-case and the lower-case forms must match.
    if (Character.toUpperCase(a) == Character.toUpperCase(b)
        && Character.toLowerCase(a) == Character.toLowerCase(b))
      return true;
    return false;
  }
  
  public boolean equalString(CharSequence s) {
    checkBuf();
    if (this == s)
      return true;
    if (s instanceof VirtualCharSequence)
      ((VirtualCharSequence)s).checkBuf();
    if (length() != s.length())
      return false;
    for (int i = 0, e = length(); i < e; i++)
      if (charAt(i) != s.charAt(i))
        return false;
    return true;
  }

  public boolean equalStringIgnoreCase(CharSequence s) {
    checkBuf();
    if (this == s)
      return true;
    if (s instanceof VirtualCharSequence)
      ((VirtualCharSequence)s).checkBuf();
    if (length() != s.length())
      return false;
    for (int i = 0, e = length(); i < e; i++)
      if (!equalsIgnoreCase(charAt(i), s.charAt(i)))
        return false;
    return true;
  }

  /**
   *  Returns a vacant buffer of the given <i>size</i>.
   */
  protected char[] getEmptyBuf(int size) {
    return new char[size];
  }
  public void getChars(int begin, int end, char[] out, int outBegin) {
    if ((begin < 0) || (end > length()) || begin > end)
      throw new ArrayIndexOutOfBoundsException();
    for (int i = begin; i < end; i++)
      out[outBegin++] = charAt(i);
  }
  
  /**
   *  Over-ride as needed.
   */
  protected void replaceChar(char[]buf, int cur, char newChar) {
    if (cur < 0 || cur >= buf.length)
      throw new IndexOutOfBoundsException();
    buf[cur] = newChar;
  }
  /**
   *  Drops leading and trailing characters up to ' '.
   */
  public void trim() {
    int e;
    int last = e = length();
    int i;
    char[] b = buf;
    // Anything up to ' ', control chars included, counts as blank.
    for (i = 0; i < e && charAt(i) <= ' '; i++)
      ;
    for ( ; i < e && charAt(e - 1) <= ' '; e--)
      ;
    // Positions are relative, so the trimmed view stays on the same buffer and offset.
    if (i > 0 || e < last)
      become(offset, b, afterOffset, subBegin + i, subBegin + e);
  }

  /**
   *  First calls trim(), then replaces each run of characters up to ' '
   *  with a single space, in a new buffer.
   */
  public void normalize() {
    trim();
    int end = length();
    //  Count the characters left after collapsing.
    int j = 0;
    boolean onbl = false;
    boolean plain = true;
    for (int i = 0; i < end; i++) {
      char c = charAt(i);
      if (c <= ' ') {
        plain &= (c == ' ');
        if (!onbl) {
          j++;
          onbl = true;
        }
      } else {
        j++;
        onbl = false;
      }
    }
    //  We are done if nothing collapses and every blank is already a space.
    if (j >= end && plain) {
      return;
    }
    // Collapsing copies into a fresh buffer of exactly j chars and detaches this sequence from the
    // old one: "a \t b" becomes "a b".
    char[] buf = getEmptyBuf(j);
    onbl = false;
    j = 0;
    for (int i = 0; i < end; i++) {
      char c = charAt(i);
      if (c <= ' ') {
        if (!onbl) {
          replaceChar(buf, j++, ' ');
          onbl = true;
        }
      } else {
        replaceChar(buf, j++, c);
        onbl = false;
      }
    }
    become(buf, 0, j);
  }
  /**
   *  Returns the hash code of the content of the sequence, computed
   *  when <i>needHash</i> is true.
   */
  public int hashCode() {
    checkBuf();
    // needHash is not cleared in this class, so the hash is worked out again on each call. The
    // formula matches String.hashCode: "ab" gives 31*97+98 = 3105.
    if (needHash) {
      int h = 0;
      int end = subEnd - subBegin;
      for (int i = 0; i < end; i++) {
        h = 31 * h + charAt(i);
      }
      hash = h;
    }
    return hash;
  }
}
