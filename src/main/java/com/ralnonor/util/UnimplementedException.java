/*
 * Unchecked exception, with or without a message, that callers need not declare.
 */
package com.ralnonor.util;

public class UnimplementedException extends RuntimeException
{
public UnimplementedException()
	{
	super();
	}
public UnimplementedException(String message)
	{
	super(message);
	}
}
