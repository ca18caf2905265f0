package com.ralnonor.util;

import java.lang.ref.SoftReference;

/** 
* A Factory represents a linked list of
* reusable objects that can be soft referenced.
* <PRE>
* Typical usage:
*    // Test inner class
*    private static class Test implements FactoryObject {
*       private static Factory fFactory = new Factory();
*       Test() {
*          super();
*       }
*       public Test makeObject() { 
*          Test result = (Test)fFactory.getFree();
*          if (result == null) result = new Test();
*          return result;
*       }
*       public FactoryObject next() { return fNext; }
*       public void next(FactoryObject next) { fNext = next; }
*       private FactoryObject fNext;
*    }
* </PRE>
*/
public class Factory {

	/**
	 * Returns a first object on the list of free objects.
	 * @return a reusable object
	 * @see FactoryObject
	 * @see #setFree
	 */
	public FactoryObject getFree() {
		// Pops from the front; null means the list is empty or was reclaimed.
		Head head = getHead();
		FactoryObject result = head.next;
		if (result != null) {
			head.next = result.next();
			// this probably isn't necessary,
			// it's just defensive
			result.next(null);
		}
		return result;
	}

	/**
	 * Adds an object to the list of free objects.
	 * @see #getFree
	 */
	public void setFree(FactoryObject obj) {
		// Pushes onto the front, so reuse is last in, first out.
		Head head = getHead();
		obj.next(head.next);
		head.next = obj;
	}

	private Head getHead() {
		Head head = (Head)free.get();
		if (head == null) {
			head = new Head();
			free = new SoftReference(head);
		}
		return head;
	}

	/**
	 * Held softly so the whole free list can be reclaimed under memory pressure; getHead then
	 * starts an empty list.
	 */
	private SoftReference free = new SoftReference(new Head());

	private static class Head {
		Head() {
			super();
		}
		public FactoryObject next;
	}
}
