/*
 * Holds one field's value inside a serialized object, taking its name and type from its
 * ClassFieldBP descriptor. The value read from the stream is kept separately so that resetValues
 * can undo any later setValue. As a Swing tree node it has at most one child, which is the
 * referenced ObjectBP.
 */
package com.valrirex.bp;

import com.valrirex.util.ArrayEnumeration;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * field is managed by ObjectBP always.
 */
public final class FieldBP extends Blueprint implements Value {

    private ClassFieldBP cfield;
    /**
     * Never changed after construction; resetValues copies it back into value.
     */
    private Object origValue;
    private int streamPos;

    // primitive, String or ObjectBP
    private Object value;

    FieldBP(ClassFieldBP cfield, Object origValue, int streamPos) {
	this.cfield = cfield;
	this.origValue = origValue;
	this.streamPos = streamPos;
	// resetValues fills value from origValue. An object value is then given this field as its tree
	// parent.
	resetValues();
	if (value != null && !isPrimitiveOrString()) {
	    ((ObjectBP) value).setParent(this);
	}
    }

    public String getName() {
	return cfield.getName();
    }

    public char getTypeCode() {
	return cfield.getTypeCode();
    }

    public boolean isPrimitive() {
	return cfield.isPrimitive();
    }

    public boolean isPrimitiveOrString() {
	return cfield.isPrimitiveOrString();
    }

    //
    // overrides from Blueprint
    //

    public byte getBPType() {
	return 6;
    }

    public void resetValues() {
	value = origValue;
    }

    //
    // interface javax.swing.tree.TreeNode implementation
    //

    public TreeNode getChildAt(int childIndex) {
	// Only a field that is neither primitive nor String holds an ObjectBP, so only it can return a
	// child at index 0.
	if (childIndex == 0 && !isPrimitiveOrString()) {
	    return (ObjectBP) value;
	} else {
	    return null;
	}
    }

    public int getChildCount() {
	return isLeaf() ? 0 : 1;
    }

    public int getIndex(TreeNode node) {
	if (!isPrimitiveOrString() && node.equals(value)) {
	    return 0;
	} else {
	    return -1;
	}
    }

    public boolean getAllowsChildren() {
	return !isLeaf();
    }

    public boolean isLeaf() {
	// A null value, a primitive or String, or a NullBP reference counts as a leaf, so
	// getChildCount returns 0 and children returns EMPTY.
	return value == null ||
	    isPrimitiveOrString() ||
	    value instanceof NullBP;
    }

    public Enumeration children() {
	if (!isLeaf()) {
	    return new ArrayEnumeration(new Object[] { value });
	} else {
	    return ArrayEnumeration.EMPTY;
	}
    }

    //
    // interface Value
    //

    public Object getValue() {
	return value;
    }

    public void setValue(Object value) {
	// This tests isPrimitive and not isPrimitiveOrString, so String fields also throw here.
	if (cfield.isPrimitive()) {
	    this.value = value;
	} else {
	    throw new UnsupportedOperationException(
		"can not modify non primitive field");
	}
    }

    //
    // overrides from Object
    //
    public String toString() {
	StringBuffer sb = new StringBuffer(cfield.toString());
	// Only leaves print their value. An object child is shown as its own tree node instead.
	if (isLeaf() && value != null) {
	    sb.append(' ');
	    sb.append(value.toString());
	}
	return sb.toString();
    }

}
