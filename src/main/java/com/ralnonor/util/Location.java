/*
 * A named span of offset and length, optionally nested in a parent Location; equality and hashing
 * compare the whole parent chain, and getTopName returns the root's name.
 */
package com.ralnonor.util;

public class Location {
	private String name;
	private int offset;
	private int length;
	private Location parent;

	public Location(String name, int offset, int length, Location parent) {
		this.name = name;
		this.offset = offset;
		this.length = length;
		this.parent = parent;
	}

	public boolean equals(Object obj) {
		if (obj instanceof Location) {
			Location other = (Location) obj;
			if (name == null ? other.name == null : name.equals(other.name)) {
				if (offset == other.offset) {
					if (length == other.length) {
						if (parent == null ? other.parent == null : parent.equals(other.parent)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public int hashCode() {
		int result;
		result = (name == null ? 0 : name.hashCode());
		// Summing the fields keeps equal Locations equal in hash; e.g. a null name, offset 3,
		// length 2 and no parent gives 5.
		result += offset;
		result += length;
		result += (parent == null ? 0 : parent.hashCode());
		return result;
	}

	public int getLength() {
		return length;
	}

	public String getName() {
		return name;
	}

	public int getOffset() {
		return offset;
	}

	public Location getParent() {
		return parent;
	}

	public String getTopName() {
		Location loc = this;
		// Follows parents up to the root and returns that root's name, which may be null.
		while (loc.parent != null) {
			loc = loc.parent;
		}
		return loc.name;
	}
}
