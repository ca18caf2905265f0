package com.ralnonor.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
* Wraps a Throwable. Equality compares the wrapped Throwable; another
* ExceptionWrapper is compared by its wrapped Throwable.
*/
// Each method delegates to the wrapped throwable.
public class ExceptionWrapper extends RuntimeException{
  private Throwable fThrowable;
  /**
   * Unwraps an ExceptionWrapper argument, so wrapping never nests more than one level.
   */
  public ExceptionWrapper(Throwable t) {
    if (t instanceof ExceptionWrapper){
      fThrowable = ((ExceptionWrapper)t).fThrowable;
    } else
      fThrowable = t;
  }
  public String getMessage(){ return fThrowable.getMessage(); }
  public String toString(){ return fThrowable.toString(); }
  public void printStackTrace(){ fThrowable.printStackTrace(); }
  public void printStackTrace(PrintStream ps){ fThrowable.printStackTrace(ps); }
  public void printStackTrace(PrintWriter pw){ fThrowable.printStackTrace(pw); }
  /**
   * Also equal to the bare wrapped throwable itself.
   */
  public boolean equals(Object obj){
    if (obj instanceof ExceptionWrapper){
      return fThrowable.equals(((ExceptionWrapper) obj).fThrowable);
    } else
      return fThrowable.equals(obj);
  }
  /**
   * Later calls refill the wrapped throwable's trace and return it rather than this wrapper.
   */
  public Throwable fillInStackTrace(){
    // called by the Throwable constructor before fThrowable is set
    if (fThrowable == null)
      return this;
    fThrowable.fillInStackTrace();
    return fThrowable;
  }
  public String getLocalizedMessage(){ return fThrowable.getLocalizedMessage(); }
  public int hashCode(){ return fThrowable.hashCode(); }
}
