/*
 * Holds user-visible message texts and severity names as public static String fields with English
 * defaults; the static initializer then calls loadMessages with the messages.properties resource.
 * The first group are MessageFormat patterns, where {0} and {1} are arguments and the quoted '{'
 * in missingEndParameter yields a literal brace.
 */
package com.ralnonor.util.config;

import com.ralnonor.util.I18N;

public class Messages extends I18N
	{
	public static String
		missingEndParameter = "Missing end for at least {0}='{'", 
		noMatchingEndParameter = "End parameter }={0} with no matching begin", 
		endDoesntMatch = "End parameter {0} does not match nearest begin {1}", 
		documentNotParsed = "Document not parsed", 
		internalErrorIndex = "Internal error - index {0} not found", 
		nodeNotBecome = "This node hasn't become anything yet", 
		sequenceNotInitialized = "This sequence hasn't become anything yet", 
		unsupportedEncodingException = "Unsupported encoding UTF-8", 
		fileNotFound = "File {0} not found", 
		ioError = "Input/output error";

	public static String
		NO_ERROR = "",
		INFO = "Info",
		WARNING = "Warning",
		ERROR = "Error",
		FATAL = "Fatal error",
		UNKNOWN = "Unknown error";
	
	static { loadMessages(Messages.class, "messages.properties"); }
	}
