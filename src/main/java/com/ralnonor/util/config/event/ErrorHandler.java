package com.ralnonor.util.config.event;

import com.ralnonor.util.config.Messages;

/**
 * Defines methods which are to be called when the parser needs to report errors.
 */
public abstract class ErrorHandler {
  public static final int FILE_NOT_FOUND = 1, INPUT_OUTPUT_ERROR = 2, PARAMETER_ID_TRUNCATED = 3,
    MISSING_END_PARAMETER = 4, UNMATCHED_END_PARAMETER = 5, OTHER = 0;

  public static final int FATAL = 4, ERROR = 3, WARNING = 2, INFO = 1, NO_ERRORS = 0;

  /**
   * Indexed by severity value, so this order must match the constants, from NO_ERRORS at 0 up to
   * FATAL at 4.
   */
  private static final String[] severities = {
    Messages.NO_ERROR, Messages.INFO, Messages.WARNING,
    Messages.ERROR, Messages.FATAL
  };

  /**
   * Reports when an error occurred.
   *
   * @return <code>true</code> if the parser should continue, <code>false</code> otherwise.
   */
  public abstract boolean error(int severity, int type, String message);

  /**
   * Returns a localizable text which describes the severity of the error.
   */
  public static String getHumanReadableSeverity(int severity) {
    // Negative or larger values map to UNKNOWN instead of throwing.
    if (severity >= 0 && severity < severities.length) {
      return severities[severity];
    } else {
      return Messages.UNKNOWN;
    }
  }
}
