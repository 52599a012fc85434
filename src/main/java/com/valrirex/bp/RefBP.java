package com.valrirex.bp;

/**
 * Represents a back-reference to an object already read from the stream.
 * It is a leaf, so that the tree never loops.
 */
public final
class RefBP extends LeafBP {

	private ObjectBP	ref;

	RefBP(ObjectBP ref) {
		this.ref = ref;
	}

	public byte getBPType() {
		return 11;
	}

	/**
	 * Delegates to the referenced node, so ref must be non-null here.
	 */
	public ClassBP getClassBP() {
		return ref.getClassBP();
	}

	public String toString() {
		return "-> " + ref;
	}
}
