package com.valrirex.bp;

/**
 * Represents a null reference in the object stream.
 */
public final
class NullBP extends LeafBP {

	/**
	 * Instances are made by readObjectBP for TC_NULL when not dereferencing.
	 */
	NullBP() {
	}

	public byte getBPType() {
		return 8;
	}

	/**
	 * A null reference has no class: returns null.
	 */
	public ClassBP getClassBP() {
		return null;
	}

	public String toString() {
		return "null";
	}
}
