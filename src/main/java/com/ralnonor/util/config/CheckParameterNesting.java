/*
 * Sits in front of another EventHandler and checks that compound parameter begins and ends nest
 * properly. Each begin pushes its id; an end is forwarded only when it names the innermost open
 * id, and otherwise it is reported to the error handler and dropped. At end of document every id
 * still open is reported, innermost first, before endDocument is passed on.
 */
package com.ralnonor.util.config;

import com.ralnonor.util.config.event.ErrorHandler;
import com.ralnonor.util.config.event.EventCharSequence;
import com.ralnonor.util.config.event.EventHandler;
import com.ralnonor.util.config.event.EventHandlerWrapper;

import java.text.MessageFormat;
import java.util.LinkedList;

public class CheckParameterNesting extends EventHandlerWrapper
	{
	private LinkedList stack = new LinkedList();
	private ErrorHandler errorHandler;
	public CheckParameterNesting(EventHandler out, ErrorHandler errorHandler)
		{
		super(out);
		this.errorHandler = errorHandler;
		}

	public void beginCompoundParameter(EventCharSequence id)
		{
		push(id.toString());
		super.beginCompoundParameter(id);
		}

	public void endCompoundParameter(EventCharSequence id)
		{
		String s = id.toString();
		if (!s.equals(top()))
			{
			// top() is null when nothing is open, so a stray end is reported with null as the
			// expected begin.
			errorHandler.error(ErrorHandler.ERROR, ErrorHandler.UNMATCHED_END_PARAMETER,
				MessageFormat.format(Messages.endDoesntMatch, s, top()));
			}
		else
			{
			pop();
			super.endCompoundParameter(id);
			}
		}
	
	public void endDocument()
		{
		while (stack.size() > 0)
			{
			String id = pop();
			errorHandler.error(ErrorHandler.ERROR, ErrorHandler.MISSING_END_PARAMETER,
				MessageFormat.format(Messages.missingEndParameter, id));
			}
		super.endDocument();
		}
		
	private void push(String s)
		{
		stack.addLast(s);
		}
		
	private String pop()
		{
		if (stack.size() > 0)
			{
			return (String) stack.removeLast();
			}
		else
			{
			return null;
			}
		}

	private String top()
		{
		if (stack.size() > 0)
			{
			return (String) stack.getLast();
			}
		else
			{
			return null;
			}
		}

	}
