/*
 * Packs parse events into one growing char array. Each node starts with a type marker char and
 * continues with text runs, each led by a length char; compounds and sections also get a two-char
 * slot that is later filled with the index just past their end marker. A stack of open compounds,
 * whose root entry is never popped, tracks those slots and the open section at each level.
 * beginDocument resets the buffer, endDocument closes everything and appends an end-of-file
 * marker, and getContents, getParameters and getNodes then read the result.
 */
package com.ralnonor.util.config;

import com.ralnonor.util.config.event.EventCharSequence;
import com.ralnonor.util.config.event.EventHandler;

import java.util.ArrayList;

public class POMHandler implements EventHandler, POMDocument
	{
	private static final int INITIAL_SIZE = 1024;
	private char[] contents;
	private int pos;
	private boolean ignoreComments;
	private int running;
	
	private static class Compound
		{
		String id;
		int skip;
		Compound section;
		Compound(String id, int skip)
			{
			this.id = id;
			this.skip = skip;
			}
		}
		
	public static String[] displayableNodeTypes =
		{
		"EndOfFile",
		"Text",
		"SimpleParameter",
		"CompoundParameter",
		"Section",
		"Comment",
		"EndCompoundParameter"
		};

	public static String getDisplayableNodeType(int typeCode)
		{
		// Codes 0 to 6 index the seven names; any other code, negatives included, gives
		// "#UNKNOWN".
		if (typeCode >= 0 && typeCode <= 6)
			{
			return displayableNodeTypes[typeCode];
			}
		else
			{
			return "#UNKNOWN";
			}
		}

	private ArrayList stack = new ArrayList();

	public POMHandler(boolean ignoreComments)
		{
		// The root entry has no id and is never popped; its skip of -1 is never patched, and only
		// its section slot is used.
		stack.add(new Compound("", -1));
		this.ignoreComments = ignoreComments;
		}
				
	/**
	 * MAX_TEXT is the largest value a run's length char may hold; encodedType counts down from
	 * EOF, so type t is stored as 0xffff minus t.
	 */
	static final char
		MAX_TEXT = 0xfff8,
		EOF = (char)0xffff;

	private void guarantee(int guarantee)
		{
		if (contents == null)
			{
			contents = new char[INITIAL_SIZE];
			}
		while (pos+guarantee > contents.length)
			{
			// Doubles until pos plus the request fits, so every write of n chars has to be
			// preceded by guarantee(n).
			contents = newContents(contents, contents.length*2);
			}
		}
	
	private char[] newContents(char[] oldContents, int newLength)
		{
		char[] newContents = new char[newLength];
		System.arraycopy(oldContents, 0, newContents, 0, Math.min(newLength, oldContents.length));
		return newContents;
		}

	/** Session-relative; do not use after the document has been modified since becoming a node */
	public Object getContents()
		{
		if (contents != null && contents.length > pos)
			{
			// The field itself is replaced by a copy trimmed to pos; a later append grows it again
			// through guarantee.
			contents = newContents(contents, pos);
			}
		return contents;
		}

	public void beginDocument()
		{
		pos = 0;
		contents = null;
		stopRunning();
		// Compounds and the section left open by an earlier document are dropped.
		stack.clear();
		stack.add(new Compound("", -1));
		}

	public void endDocument()
		{
		stopRunning();
		// Compounds still open are ended, so each skip slot points past its end marker.
		while (stack.size() > 1)
			{
			Compound compound = pop();
			endSection(compound);
			guarantee(1);
			contents[pos++] = encodedType(Typed.COMPOUND_PARAMETER_END);
			encodeInt(contents, compound.skip, pos);
			}
		// The root level's open section, if any, is closed after all compounds, just before the
		// end-of-file marker.
		endSection(top());
		guarantee(1);
		contents[pos++] = encodedType(Typed.END_OF_FILE);
		}

	public void beginCompoundParameter(EventCharSequence id)
		{
		stopRunning();
		guarantee(1);
		contents[pos++] = encodedType(Typed.COMPOUND_PARAMETER);
		appendText(id);
		// Stopping the run again makes text that follows start a fresh run after the slot instead
		// of extending the id's run.
		stopRunning();
		// The recorded skip is the index of the slot about to receive the zero placeholder, which
		// the matching end later overwrites.
		push(id, pos);
		guarantee(2);
		encodeInt(contents, pos, 0);
		pos += 2;
		}

	private void push(EventCharSequence id, int skip)
		{
		stack.add(new Compound(id.toString(), skip));
		}

	private Compound pop()
		{
		return (Compound)stack.remove(stack.size()-1);
		}
		
	private Compound top()
		{
		return (Compound)stack.get(stack.size()-1);
		}
		
		
	private boolean stackContains(EventCharSequence id)
		{
		for (int i = stack.size()-1; i >= 1; i--)
			{
			if (id.equalString(((Compound)stack.get(i)).id))
				{
				return true;
				}
			}
		return false;
		}

	static char encodedType(int type)
		{
		return (char)(EOF - type);
		}
		
	static int decodedType(char type)
		{
		return EOF - type;
		}
		
	public static void encodeInt(char[] buffer, int pos, int value)
		{
		int segment;
		// The high 16 bits go first, then the low 16: 70000 becomes the chars 1 and 4464, and
		// decodeInt joins them back.
		segment = (value>>16);
		buffer[pos++] = (char)segment;
		segment = value & 0xffff;
		buffer[pos++] = (char)segment;
		}

	public static int decodeInt(char[] buffer, int pos)
		{
		int result, segment;
		result = buffer[pos++]<<16;
		segment = buffer[pos++]&0xffff;
		result |= segment;
		return result;
		}

	private void appendText(EventCharSequence id)
		{
		int runLength;
		if (running >= 0)
			{
			// An open run is extended; its length char at index running holds the current length.
			runLength = contents[running];
			}
		else
			{
			runLength = 0;
			startRunning();
			}
		int source = 0;
		int idLength = id.length();
		do
			{
			// Each chunk fills at most the room left in the run: with a run at 65520 and 20 chars,
			// 8 fill it to MAX_TEXT and the other 12 go into a new run.
			int chunkLength = Math.min(MAX_TEXT-runLength, idLength);
			guarantee(chunkLength);
			id.getChars(source, source+chunkLength, contents, pos);
			pos += chunkLength;
			idLength -= chunkLength;
			runLength += chunkLength;
			source += chunkLength;
			// The length char is updated after each chunk, so it is correct whenever the loop
			// ends.
			contents[running] = (char)runLength;
			if (runLength == MAX_TEXT)
				{
				runLength = 0;
				startRunning();
				}
			} 
		while (idLength > 0);
		}
		
	private void startRunning()
		{
		guarantee(1);
		// running points at the new length char, which starts at zero.
		running = pos;
		contents[pos++] = 0;
		}

	private void stopRunning()
		{
		running = -1;
		}
						
	public void endCompoundParameter(EventCharSequence id)
		{
		// An end naming no open compound is ignored. Otherwise compounds close from the innermost
		// out, up to the named one: with a then b open, ending a writes b's end marker first, then
		// a's.
		if (stackContains(id))
			{
			stopRunning();
			for (int i = stack.size()-1; i >= 1; i--)
				{
				Compound compound = pop();
				endSection(compound);
				guarantee(1);
				contents[pos++] = encodedType(Typed.COMPOUND_PARAMETER_END);
				encodeInt(contents, compound.skip, pos);
				if (id.equalString(compound.id))
					{
					break;
					}
				}
			}
		}
		
	public void simpleParameter(EventCharSequence id)
		{
		stopRunning();
		guarantee(1);
		contents[pos++] = encodedType(Typed.SIMPLE_PARAMETER);
		appendText(id);
		stopRunning();
		// The value's run starts empty, so a parameter with no value still has its text.
		startRunning();
		}

	public void text(EventCharSequence id)
		{
		// Consecutive text events join the open run, such as the value run left by
		// simpleParameter, or else start a new run.
		appendText(id);
		}

	public void comment(EventCharSequence id)
		{
		// Ignored comments leave nothing at all in the buffer.
		if (!ignoreComments)
			{
			stopRunning();
			guarantee(1);
			contents[pos++] = encodedType(Typed.COMMENT);
			appendText(id);
			stopRunning();
			}
		}
		
	public void section(EventCharSequence id)
		{
		Compound top = top();
		// Any section already open at this level is closed first, so sections at one level never
		// nest.
		endSection(top);
		stopRunning();
		guarantee(1);
		contents[pos++] = encodedType(Typed.SECTION);
		appendText(id);
		stopRunning();
		// The section is stored on the enclosing compound rather than pushed; its slot is filled
		// when endSection runs for the next section, for the compound's end or for endDocument.
		top.section = new Compound(id.toString(), pos);
		guarantee(2);
		encodeInt(contents, pos, 0);
		pos += 2;
		}

	private void endSection(Compound compound)
		{
		if (compound.section != null)
			{
			stopRunning();
			guarantee(1);
			contents[pos++] = encodedType(Typed.COMPOUND_PARAMETER_END);
			encodeInt(contents, compound.section.skip, pos);
			}
		}

	/** Session-relative; do not use after the document has been modified since becoming a node */
	public LookaheadIterator getParameters()
		{
		VirtualParameter parameter = new VirtualParameter();
		// When becomeFirstParameter(this) reports false, the shared NO_CHILDREN iterator is
		// returned instead.
		if (parameter.becomeFirstParameter(this))
			{
			return new VirtualParameter.Children(parameter);
			}
		else
			{
			return VirtualParameter.NO_CHILDREN;
			}
		}

	/** Session-relative; do not use after the document has been modified since becoming a node */
	public LookaheadIterator getNodes()
		{
		VirtualNode node = new VirtualNode();
		if (node.becomeFirstNode(this))
			{
			return new VirtualNode.Children(node);
			}
		else
			{
			return VirtualNode.NO_CHILDREN;
			}
		}

 	}
