/*
 * Bit-manipulation helpers on 32-bit ints: trailing and leading zero counts, isolating or clearing
 * particular low bits, population count, bit reversal and unsigned comparison. It also has two
 * string helpers, one summing character low bytes and one turning hex-digit pairs into chars.
 * Several methods build on each other: flog2 and clog2 use nlz, isPow2 uses cro, lo combines pop
 * with rzm, and prz combines rom with rz.
 */
package com.ralnonor.util;

public class Bits {
  // Number of trailing zero bits; 32 for zero.
  public static int lowBit(int x) {
    // A binary search that discards 16, 8, 4, 2, then 1 zero bits; the last term adds 1 only if
    // the remaining bit is still zero, which happens only for x == 0. For x = 8 the last two tests
    // add 2 and 1, x ends as 1, and the result is 3.
    int n = 0;
    if ((x & 0xffff) == 0) {
      n = 16;
      x >>>= 16;
    }
    if ((x & 0xff) == 0) {
      n += 8;
      x >>>= 8;
    }
    if ((x & 0xf) == 0) {
      n += 4;
      x >>>= 4;
    }
    if ((x & 3) == 0) {
      n += 2;
      x >>>= 2;
    }
    if ((x & 1) == 0) {
      n++;
      x >>>= 1;
    }
    return n + ((x & 1) ^ 1);
  }
  public int pow2(int n) { return 1 << n; }
  public int mask(int n) { return (1 << n) - 1; }
  public int nlz(int x) {
    // Branch-free count of leading zeros: each step tests a shrinking
    // group of high bits and shifts x so the remaining bits stay on top.
    int y, m, n;

    // Tracing x = 1: n starts at 16, the next three steps add 8, 4 and 2 to reach 30, and the
    // final step gives m = 1, so the result is 31; x = 0 gives 32.
    y = -(x >>> 16);
    m = (y >> 16) & 16;
    n = 16 - m;
    x = x >>> m;
    y = x - 0x100;
    m = (y >> 16) & 8;
    n = n + m;
    x = x << m;
    y = x - 0x1000;
    m = (y >> 16) & 4;
    n = n + m;
    x = x << m;
    y = x - 0x4000;
    m = (y >> 16) & 2;
    n = n + m;
    x = x << m;
    y = x >> 14;
    m = y & ~(y >> 1);
    return n + 2 - m;
  }
  public int flog2(int x) { return 31 - nlz(x); }
  /**
   * clog2(5) = 32 - nlz(4) = 32 - 29 = 3, while flog2(5) = 31 - nlz(5) = 2.
   */
  public int clog2(int x) { return 32 - nlz(x - 1); }
  public boolean isPow2(int x) {
      if ((x != 0) && (cro(x) == 0)) {
        return true;
      } else {
        return false;
      }
  }
  public boolean isPow2Minus1(int x) {
      // True when x is a run of ones starting at bit 0; this includes 0, and -1, since -1 + 1
      // wraps to 0.
      if ((x & (x + 1)) == 0) {
        return true;
      } else {
        return false;
      }
  }
  public static int cro(int x) { return (x & (x - 1)); }
  public int ro(int x) { return (x & -x); }
  public int rz(int x) { return ( (~x) & (x + 1) ); }
  public int rzm(int x) { return ( (~x) & (x - 1) ); }
  public int rom(int x) { return ( x ^ (x - 1) ); }
  public int pro(int x){ 	return (x | (x - 1)); }
  public int prz(int x) { return (x & ~rom(rz(x))); }
  /**
   * Clears the rightmost run of ones: x = 10110b gives x | (x - 1) = 10111b, adding 1 gives
   * 11000b, and masking with x leaves 10000b.
   */
  public int crob(int x) { return ( ((x | (x - 1)) + 1) & x); }
  public int srz(int x) { return  (x | (x + 1)); }
  public int pop(int a) {
      a = (a & 0x55555555) + (a >> 1 & 0x55555555);
      a = (a & 0x33333333) + (a >> 2 & 0x33333333);
      a += a >> 4;
      a &= 0x0f0f0f0f;
      a += a >> 8;
      a += a >> 16;
      return a & 0x3f;
  }
  // Only the low byte of each character is counted.
  public static int sum(String s) {
    int count = 0;
    int len = s.length();
    for (int i = 0; i < len; i++) {
      count = count + (s.charAt(i) & 0x00ff);
    }
    return count;
  }

  /**
   * Each pair of hex digits becomes one char, e.g. "4f" gives 4 << 4 | 15 = 79; an odd length
   * makes charAt(i + 1) throw on the last digit.
   */
  public static String base16ToBase256(String s16) {
    StringBuffer s256 = new StringBuffer();
    int len = s16.length();
    int i=0;
    while (i < len) {
      s256.append((char)(Character.digit(s16.charAt(i),16) << 4
      | Character.digit(s16.charAt(i+1),16)));
      i += 2;
    }
    return s256.toString();
  }

  public int lo(int x) { return (pop(rzm(x))); }
  public int reverse(int x) {
   x = (x & 0xffff) << 16 | x >>> 16;
   x = (x & 0xff00ff) << 8 | ( x & 0xff00ff00) >>> 8;
   x = (x & 0x0f0f0f0f) << 4 | ( x & 0xf0f0f0f0) >>> 4;
   x = (x & 0x33333333) << 2 | ( x & 0xcccccccc) >>> 2;
   return (x & 0x55555555) << 1 | ( x & 0xaaaaaaaa) >>> 1;
  }
  // Flipping the sign bit maps unsigned order onto signed order.
  public boolean ult(int x, int y) { return (flip(x) < flip(y)); }
  public boolean ule(int x, int y) { return (flip(x) <= flip(y)); }
  public boolean ugt(int x, int y) { return (flip(x) > flip(y)); }
  public boolean uge(int x, int y) { return (flip(x) >= flip(y)); }
  private int flip(int x) { return (x ^ 0x80000000); }

}
