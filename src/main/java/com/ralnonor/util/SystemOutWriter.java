/*
 * Writer that prints characters to standard output; flush and close do nothing.
 */
package com.ralnonor.util;

import java.io.IOException;
import java.io.Writer;

public class SystemOutWriter extends Writer {
  public void write(char[] cbuf,int off,int len) throws IOException {
    // Partial ranges print one char at a time, stopping at the array end.
    if (off != 0 || len != cbuf.length) {
      for(int i = off,end=Math.min(off+len,cbuf.length);i < end;++i)
        System.out.print(cbuf[i]);
    } else {
      System.out.print(cbuf);
    }
  }
  public void flush() throws IOException {
  }
  public void close() throws IOException {
  }  
}
