package com.ralnonor.util.config;

//----------------------------------------------------------------------
/**
	String of arbitrary Text.
	
*/
public class VirtualText extends VirtualCharSequence implements Virtual {
	//----------------------------------------------------------------------
	protected VirtualCharSequence makeNewSequence() {
		return new VirtualText();
	}
	//----------------------------------------------------------------------
	/**
		Attach this string to a copy of text.
		@exception IllegalStateException iff text is not become
	*/
	public void become(VirtualText text) {
		text.checkBuf();
		become(text.offset, text.buf);
	}
	//----------------------------------------------------------------------
	public void become(int offset, char[] buf) {
		int textLength;
		
		this.offset = offset;
		this.buf = buf;
		// Text is stored as groups, each a length char followed by that many chars. A full group
		// of 65528 means another group follows. For example, 70000 chars form groups of 65528 and
		// 4472, so the after offset is offset + 70000 + 1 + 1 = offset + 70002.
		textLength = getTextLength(buf, offset);
		// skip the text chars plus one length char per group; a text filling its last group
		// exactly is followed by an empty group
		afterOffset = offset + textLength +
			textLength / POMHandler.MAX_TEXT + 1;
		// The view starts as the whole text, and any cached hash is marked stale.
		subBegin = 0;
		subEnd = textLength;
		needHash = true;
		hash = 0;
	}
	//----------------------------------------------------------------------
	/**
		@exception IllegalStateException iff unable to become a text
		@return offset just past end of this text
	*/
	public int getAfterOffset() {
		checkBuf();
		return afterOffset;
	}
	//----------------------------------------------------------------------
	/**
		@exception IllegalStateException iff unable to become a text
		@exception IndexOutOfBoundsException iff index is invalid
	*/
	public char charAt(int index) {
		checkBuf();
		// Index is relative to the current sub-range; checkIndex adds subBegin itself.
		checkIndex(index);
		index += subBegin;
		// In the first group a char sits right after the length char.
		if (index < POMHandler.MAX_TEXT) {
			return buf[offset + index + 1];
		}
		else {
			return buf[offset + getCharOffset(index)];
		}
	}
	//----------------------------------------------------------------------
	static private int getCharOffset(int index) {
		// Each earlier group adds one length char. Index 70000 lands in group 1 at 65528 + 1 + 1 +
		// 4472 = 70002.
		int subGroup = index / POMHandler.MAX_TEXT;
		return subGroup * POMHandler.MAX_TEXT + subGroup + 1 +
																				index % POMHandler.MAX_TEXT;
	}
	//----------------------------------------------------------------------
	static char charAt(int index, char[] buf, int offset) {
		if (index < POMHandler.MAX_TEXT) {
			return buf[offset + index + 1];
		}
		else {
			return buf[offset + getCharOffset(index)];
		}
	}
	//----------------------------------------------------------------------
	static int getLength(char[] buf, int offset) {
		char groupLength = buf[offset];
		int length = groupLength;
		// Unlike getTextLength, this does not check for malformed length chars.
		while (groupLength == POMHandler.MAX_TEXT) {
			offset += POMHandler.MAX_TEXT + 1;
			groupLength = buf[offset];
			length += groupLength;
		}
		return length;
	}
	//----------------------------------------------------------------------
	protected void replaceChar(char[] buf, int index, char c) {
		if (index < POMHandler.MAX_TEXT) {
			// Offsets are relative to the start of buf, whose first char is the length char.
			buf[index + 1] = c;
		}
		else {
			buf[getCharOffset(index)] = c;
		}
	}
	//----------------------------------------------------------------------
	protected char[] getEmptyBuf(int length) {
		char[] buf;
		if (length >= POMHandler.MAX_TEXT) {
			buf = new char[getCharOffset(length)];
			int bufOffset = 0;
			int leftLength = length;
			while (leftLength > 0) {
				// Every group but the last is full, and each is preceded by its length char.
				buf[bufOffset] = (char) (leftLength >= POMHandler.MAX_TEXT ?
																	POMHandler.MAX_TEXT : leftLength);
				leftLength -= buf[bufOffset];
				bufOffset += POMHandler.MAX_TEXT + 1;
			}
			
		}
		else {
			buf = new char[length + 1];
			// One length char followed by the text.
			buf[0] = (char) length;
		}
		return buf;
	}
	//----------------------------------------------------------------------
	protected int getMaxLength() {
		return getTextLength(buf, offset);
	}
	//----------------------------------------------------------------------
	static int getTextLength(char[] buf, int offset) {
		int textLength = 0;
		char groupLength;
		do {
			groupLength = buf[offset];
			if (groupLength > POMHandler.MAX_TEXT) {
				throw new IllegalStateException(); // malformed buffer
			}
			offset += 1 + groupLength;
			textLength += groupLength;
		}
		while (groupLength == POMHandler.MAX_TEXT);
		return textLength;
	}
	//----------------------------------------------------------------------
	static int getAfterOffset(char[] buf, int offset) {
		char groupLength;
		do {
			groupLength = buf[offset];
			if (groupLength > POMHandler.MAX_TEXT) {
				throw new IllegalStateException(); // malformed buffer
			}
			offset += 1 + groupLength;
		}
		while (groupLength == POMHandler.MAX_TEXT);
		return offset;
	}
	//----------------------------------------------------------------------
} // end of class VirtualText
//----------------------------------------------------------------------
