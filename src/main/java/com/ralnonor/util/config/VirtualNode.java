package com.ralnonor.util.config;

import java.util.NoSuchElementException;

//----------------------------------------------------------------------
/**
	Generic Node.
	
*/
public class VirtualNode implements Typed, Virtual, Node {
	//----------------------------------------------------------------------
	/**
		@return true iff document has contents to become
	*/
	public boolean becomeFirstNode(POMDocument doc) {
		// The whole document is one char buffer whose first node starts at index 0. A null buffer,
		// or one holding only the end marker, leaves this node unchanged.
		char[] contents = (char[]) doc.getContents();
		if (contents != null && getType(0, contents) != END_OF_FILE) {
			become(0, contents);
			return true;
		}
		return false;
	}
	//----------------------------------------------------------------------
	/**
		@return true iff document has a parameter to become
	*/
	public boolean becomeFirstParameter(POMDocument doc) {
		// This moves to the document's first node even when false is returned. That node counts if
		// it is a simple or compound parameter; otherwise the search skips ahead past text and
		// comments.
		if (becomeFirstNode(doc) && (isSimple() || isCompound() ||
																	becomeNextParameter())) {
			return true;
		}
		return false;
	}
	//----------------------------------------------------------------------
	public void become(VirtualNode node) {
		// Checked before the identity test, so an unbecome node throws even when passed itself.
		node.checkBuf();
		if (node != this) {
			become(node.offset, node.buf);
		}
	}
	//----------------------------------------------------------------------
	public boolean hasBecome() {
		if (buf != null) {
			return true;
		} else {
			return false;
		}
	}
	//----------------------------------------------------------------------
	public void become(int offset, char[] buf) {
		this.offset = offset;
		this.buf = buf;
		// Zero marks the cached end offset as not yet computed. The old value belongs to the
		// previous position, so it must be cleared here.
		afterOffset = 0;
	}
	//----------------------------------------------------------------------
	private int getType(int offset) {
		return getType(offset, buf);
	}
	//----------------------------------------------------------------------
	/**
		@return 1 for plain text, else the type decoded from the type char
	*/
	static private int getType(int offset, char[] buf) {
		int type;
		if (buf[offset] <= POMHandler.MAX_TEXT) {
			type = TEXT;
		}
		else {
			type = POMHandler.decodedType(buf[offset]);
		}
		return type;
	}
	//----------------------------------------------------------------------
	private void checkBuf() {
		if (buf == null) {
			throw new IllegalStateException(Messages.nodeNotBecome);
		}
	}
	//----------------------------------------------------------------------
	/**
		Become same id (if any).
		@param text IN/OUT become id (if any)
		@exception IllegalStateException iff node not become
		@return true iff node has id
	*/
	public boolean getId(VirtualText text) {
		int type = getType();
		if (type == SIMPLE_PARAMETER || type == COMPOUND_PARAMETER ||
				type == SECTION) {
			// The id starts after the type char, as a text with its own length char.
			text.become(offset + 1, buf);
			return true;
		}
		return false;
	}
	//----------------------------------------------------------------------
	/**
		@param id IN id to compare
		@exception IllegalStateException iff node not become
		@return true iff id equals node's id
	*/
	public boolean equalsId(CharSequence id) {
		int type = getType();
		if (type == SIMPLE_PARAMETER || type == COMPOUND_PARAMETER ||
				type == SECTION) {
			int idLength = id.length();
			// Lengths are compared first so the char loop never reads past the stored id.
			if (idLength == VirtualText.getLength(buf, offset + 1)) {
				for (int i = 0; i < idLength; i++) {
					if (id.charAt(i) !=
											VirtualText.charAt(i, buf, offset + 1)) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}
	//----------------------------------------------------------------------
	/**
		Become same text (if any).
		@param text IN/OUT become text (if any)
		@exception IllegalStateException iff node not become
		@return true iff node has text
	*/
	public boolean getText(VirtualText text) {
		int type = getType();
		if (type == TEXT) {
			text.become(offset, buf);
		}
		else if (type == SIMPLE_PARAMETER || type == COMMENT) {
			// A comment's text follows its type char. A simple node's text follows its id, so the
			// id is decoded first to find where it ends.
			if (type == COMMENT) {
				text.become(offset + 1, buf);
			}
			else {
				getId(text);
				text.become(text.getAfterOffset(), buf);
			}
		}
		else {
			// Compound nodes and unknown types carry no text of their own.
			return false;
		}
		return true;
	}
	//----------------------------------------------------------------------
	/**
		@exception IllegalStateException iff node is not become
		@return true iff found the next sibling, else false
	*/
	public boolean becomeNextSibling() {
		return becomeNextSibling(this);
	}
	//----------------------------------------------------------------------
	/**
		@param fromNode IN find sibling of this node
		@exception IllegalStateException iff fromNode not become
		@return true iff found the next sibling, else false
	*/
	public boolean becomeNextSibling(VirtualNode fromNode) {
		fromNode.checkBuf();
		// On false this node keeps its previous position.
		return maybeBecome(fromNode, fromNode.getAfterOffset());
	}
	//----------------------------------------------------------------------
	/**
		@exception IllegalStateException iff node is not become
		@return true iff found the next sibling parameter, else false
	*/
	public boolean becomeNextParameter() {
		checkBuf();
		int nextOffset = findNextParameter(this);
		// Zero means not found. Offset 0 is the document's first node and can never be a next
		// sibling.
		if (nextOffset > 0) {
			become(nextOffset, buf);
			return true;
		}
		return false;
	}
	//----------------------------------------------------------------------
	/**
		@param fromNode IN find sibling of this node
		@exception IllegalStateException iff fromNode not become
		@return true iff found the next sibling parameter, else false
	*/
	public boolean becomeNextParameter(VirtualNode fromNode) {
		fromNode.checkBuf();
		int nextOffset = findNextParameter(fromNode);
		if (nextOffset > 0) {
			become(nextOffset, fromNode.buf);
			return true;
		}
		return false;
	}
	//----------------------------------------------------------------------
	static private int findNextParameter(VirtualNode fromNode) {
		return findNextParameter(fromNode.offset, fromNode.buf);
	}
	//----------------------------------------------------------------------
	static private int findNextParameter(int offset, char[] buf) {
		// Zero here means the node has no encoded end, as for types 0 and 6.
		int nextOffset = getAfterOffset(offset, buf);
		if (nextOffset > 0) {
			nextOffset = findFirstParameter(nextOffset, buf);
		}
		return nextOffset;
	}
	//----------------------------------------------------------------------
	static private int findFirstParameter(int offset, char[] buf) {
		// The loop stops at the first node that is neither text nor comment, or at the buffer end.
		// Type stays 0 when offset is already 0.
		int type = 0; // not a parameter
		// skip comments and plain text
		while (offset > 0 && offset < buf.length && ((type = getType(offset, buf)) == COMMENT ||
																					type == TEXT)) {
			offset = getAfterOffset(offset, buf);
		}
		
		// Types 2, 3 and 4 are parameters; anything else ends the sibling run.
		if (type == SIMPLE_PARAMETER || type == COMPOUND_PARAMETER ||
																			type == SECTION) {
			return offset;
		}
		else {
			return 0; // at end of siblings
		}
	}
	//----------------------------------------------------------------------
	private int getAfterOffset() {
		// Type 0 and 6 nodes yield 0, so for them this is recomputed on every call.
		if (afterOffset == 0) {
			afterOffset = getAfterOffset(offset, buf);
		}
		return afterOffset;
	}
	//----------------------------------------------------------------------
	/**
		@return offset just after end of the node at offset
	*/
	static private int getAfterOffset(int offset, char[] buf) {
		int afterOffset = 0;
		int type = getType(offset, buf);
		if (type == COMPOUND_PARAMETER || type == SECTION) {
			// Compound layout is the type char, the id length char and the id chars. Then come two
			// chars holding the encoded offset past the whole node, children included. The id
			// length is read from a single char.
			afterOffset =
						POMHandler.decodeInt(buf, offset + 1 + 1 + buf[offset + 1]);
		}
		else if (type == COMMENT) {
			// Comment text follows the type char.
			afterOffset = VirtualText.getAfterOffset(buf, offset + 1);
		}
		else if (type == SIMPLE_PARAMETER) {
			// text follows the id
			afterOffset = VirtualText.getAfterOffset(buf, offset + 1 + 1 +
																							buf[offset + 1]);
		}
		else if (type == TEXT) {
			// simple text
			afterOffset = VirtualText.getAfterOffset(buf, offset);
		}
		// Any other type gives 0.
		return afterOffset;
	}
	//----------------------------------------------------------------------
	/**
		@exception IllegalStateException iff node not become
		@return true iff found the first child of this node, else false
	*/
	public boolean becomeFirstChild() {
		return becomeFirstChild(this);
	}
	//----------------------------------------------------------------------
	/**
		@param fromNode IN find first child of this node
		@exception IllegalStateException iff fromNode not become
		@return true iff found the first child of fromNode, else false
	*/
	public boolean becomeFirstChild(VirtualNode fromNode) {
		fromNode.checkBuf();
		int type = fromNode.getType();
		if (type == SECTION || type == COMPOUND_PARAMETER) {
			int idLength = fromNode.buf[fromNode.offset + 1];
			// Children start after the two encoded end-offset chars. For a type-3 node at 10 with
			// a 3-char id, that is 10 + 1 + 1 + 3 + 2 = 17.
			int childOffset = fromNode.offset + 1 + 1 + idLength + 2;
			return maybeBecome(fromNode, childOffset);
		}
		else {
			return false;
		}
	}
	//----------------------------------------------------------------------
	/**
		@exception IllegalStateException iff node not become
		@return true iff found the first parameter child of this node, else
		false
	*/
	public boolean becomeFirstParameter() {
		return becomeFirstParameter(this);
	}
	//----------------------------------------------------------------------
	/**
		@param fromNode IN find first parameter of this node
		@exception IllegalStateException iff fromNode not become
		@return true iff found the first parameter of fromNode, else false
	*/
	public boolean becomeFirstParameter(VirtualNode fromNode) {
		fromNode.checkBuf();
		// Zero from getChildOffset means fromNode is not compound and so has no children.
		int offset = getChildOffset(fromNode.offset, fromNode.buf);
		if (offset > 0) {
			offset = findFirstParameter(offset, fromNode.buf);
			if (offset > 0) {
				become(offset, fromNode.buf);
				return true;
			}
		}
		return false; // not found
	}
	//----------------------------------------------------------------------
	static private int getChildOffset(int offset, char[] buf) {
		int type = getType(offset, buf);
		if (type == SECTION || type == COMPOUND_PARAMETER) {
			return offset + 1 + 1 + buf[offset + 1] + 2;
		}
		else {
			return 0;
		}
	}
	//----------------------------------------------------------------------
	/**
		Does a become() iff offset is not at end and its type is neither
		0 nor 6.
	*/
	private boolean maybeBecome(VirtualNode fromNode, int offset) {
		// Reaching the buffer end, or a type 0 or 6 node, means there is no further sibling. This
		// node is then left where it was.
		if (offset != fromNode.buf.length) {
			int type = getType(offset, fromNode.buf);
			if (type != END_OF_FILE &&
																type != COMPOUND_PARAMETER_END) {
				become(offset, fromNode.buf);
				return true;
			}
		}
		return false;
	}
	//----------------------------------------------------------------------
	public boolean equals(Object object) {
		checkBuf();
		if (!(object instanceof VirtualNode)) {
			return false;
		}
		VirtualNode that = (VirtualNode) object;
		that.checkBuf();
		// Equality is decided by buffer identity, not contents, plus position, matching hashCode.
		if (this.buf == that.buf &&
			this.offset == that.offset) {
			return true;
		}
		else {			
			return false;
		}
	}
	//----------------------------------------------------------------------
	public int hashCode() {
		checkBuf();
		// Arrays use identity hash codes, so this agrees with equals. Both throw
		// IllegalStateException on an unbecome node, including inside hash collections.
		return buf.hashCode() + offset;
	}
	//----------------------------------------------------------------------
	public boolean isText() {
		checkBuf();
		if (getType() == TEXT) {
			return true;
		}
		return false;
	}
	//----------------------------------------------------------------------
	public boolean isSimple() {
		checkBuf();
		if (getType() == SIMPLE_PARAMETER) {
			return true;
		}
		return false;
	}
	//----------------------------------------------------------------------
	public boolean isCompound() {
		checkBuf();
		int type = getType();
		if (type == COMPOUND_PARAMETER ||
				type == SECTION) {
			return true;
		}
		return false;
	}
	//----------------------------------------------------------------------
	public boolean isComment() {
		checkBuf();
		if (getType() == COMMENT) {
			return true;
		}
		return false;
	}
	//----------------------------------------------------------------------
	public boolean isSection() {
		checkBuf();
		if (getType() == SECTION) {
			return true;
		}
		return false;
	}
	//----------------------------------------------------------------------
	/**
		@exception IllegalStateException iff node not become
		@return id string (or null if no id)
	*/
	public String getId() {
		VirtualText id = new VirtualText();
		if (getId(id)) {
			return id.toString();
		}
		else {
			return null;
		}
	}
	//----------------------------------------------------------------------
	/**
		@exception IllegalStateException iff node not become
		@return text string (or null if no text)
	*/
	public String getText() {
		VirtualText text = new VirtualText();
		if (getText(text)) {
			return text.toString();
		}
		else {
			return null;
		}
	}
	//----------------------------------------------------------------------
	/**
		@return trimmed text string
	*/
	public String getTrimText() {
		VirtualText text = new VirtualText();
		if (getText(text)) {
			text.trim();
			return text.toString();
		}
		else {
			return null;
		}
	}
	//----------------------------------------------------------------------
	/**
		@return normalized text string
	*/
	public String getNormalizedText() {
		VirtualText text = new VirtualText();
		if (getText(text)) {
			text.normalize();
			return text.toString();
		} else {
			return null;
		}
	}
	//----------------------------------------------------------------------
	/**
		@return iterator of children of this node
	*/
	public LookaheadIterator getChildren() {
		VirtualNode node = new VirtualNode();
		// Every child node is returned, text and comments included.
		if (node.becomeFirstChild(this)) {
			return new Children(node);
		}
		else {
			return NO_CHILDREN;
		}
	}
	//----------------------------------------------------------------------
	public int getType() {
		checkBuf();
		return getType(offset, buf);
	}
	//----------------------------------------------------------------------
	private int offset;
	private char[] buf;
	private int afterOffset;
	
	/**
	 * Shared by all childless nodes; with next null its state never changes.
	 */
	static final Children NO_CHILDREN = new Children(null);
	//----------------------------------------------------------------------
	static class Children extends AbstractLookaheadIterator {
		public Children(VirtualNode next) {
			this.next = next;
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
		public boolean hasNext() {
			if (next != null) {
				return true;
			}
			return false;
		}
		public Object next() {
			if (next == null) {
				throw new NoSuchElementException();
			}
			VirtualNode node = next;
			// A fresh node holds the lookahead because the returned node must keep its position
			// once the caller has it.
			next = new VirtualNode();
			if (!next.becomeNextSibling(node)) {
				next = null;
			}
			return node;
		}
		public Object peek() {
			// Returns null once exhausted instead of throwing.
			return next;
		}
		VirtualNode next;
		boolean seen;
	}
	//----------------------------------------------------------------------
} // end of class VirtualNode
//----------------------------------------------------------------------
