/*
 * Records each reported error as an Error entry in a lazily created list, and lets callers read
 * them back as an array or ask for the highest severity. error returns false, telling the parser
 * to stop, only when stopOnFirstError is set and the severity is at least ERROR; otherwise it
 * returns true.
 */
package com.ralnonor.util.config.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collects all errors encountered when parsing. Optionally stops parsing on the first error of
 * severity <code>ERROR</code> or higher.
 */
public class ErrorCollector extends ErrorHandler {
  public static class Error {
    public int severity;
    public int type;
    public String message;

    public Error(int severity, int type, String message) {
      this.severity = severity;
      this.type = type;
      this.message = message;
    }
  }

  /**
   * Stays null until the first report, so both readers check for null before touching it.
   */
  private List errors;
  private boolean stopOnFirstError;

  private static final Error[] NO_ERRORS = new Error[0];

  public ErrorCollector(boolean stopOnFirstError) {
    this.stopOnFirstError = stopOnFirstError;
  }

  public Error[] getErrors() {
    if (errors == null) return NO_ERRORS;
    else return (Error[] ) errors.toArray(new Error[errors.size()]);
  }

  /**
   * Returns the highest severity of all errors.
   */
  public int getMaxSeverity() {
    if (errors == null) return ErrorHandler.NO_ERRORS;
    int maxSeverity = ErrorHandler.NO_ERRORS;
    for (Iterator i = errors.iterator(); i.hasNext();) {
      Error e = (Error)i.next();
      if (maxSeverity < e.severity) maxSeverity = e.severity;
    }
    return maxSeverity;
  }

  public boolean error(int severity, int type, String message) {
    if (errors == null) errors = new ArrayList();
    errors.add(new Error(severity, type, message));
    // The error is added before this check, so the one that halts parsing still appears in
    // getErrors.
    if (severity >= ErrorHandler.ERROR && stopOnFirstError) return false;
    else return true;
  }
}
