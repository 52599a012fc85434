package com.valrirex.bp;

import com.valrirex.util.ArrayEnumeration;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * field is managed by ObjectBP always.
 */
public final class FieldBP extends Blueprint implements Value {
    private ClassFieldBP cfield;
    private Object origValue;
    private int streamPos;

    // primitive, String or ObjectBP
    private Object value;

    FieldBP(ClassFieldBP cfield, Object origValue, int streamPos) {
	this.cfield = cfield;
	this.origValue = origValue;
	this.streamPos = streamPos;
	resetValues();
	if (value!=null && !isPrimitiveOrString()) {
	    ((ObjectBP)value).setParent(this);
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

    public byte getBPType() {
	return 6;
    }

    public void resetValues() {
	value = origValue;
    }

    // javax.swing.tree.TreeNode interface methods
    public TreeNode getChildAt(int childIndex) {
	if (childIndex==0 && !isPrimitiveOrString()) {
	    return (ObjectBP)value;
	}
	return null;
    }
    
    public int getChildCount() {
	return isLeaf() ? 0 : 1;
    }

    public int getIndex(TreeNode node) {
	if (!isPrimitiveOrString() && node.equals(value)) {
	    return 0;
	}
	return -1;
    }
    
    public boolean getAllowsChildren() {
	return !isLeaf();
    }
    
    public boolean isLeaf() {
	return value==null ||
	    isPrimitiveOrString() || value instanceof NullBP;
    }
    
    public Enumeration children() {
	if (!isLeaf()) {
	    return new ArrayEnumeration(new Object[] {value});
	}
	return ArrayEnumeration.EMPTY;
    }

    public Object getValue() {
	return value;
    }

    public void setValue(Object value) {
	if (!cfield.isPrimitive()) {
	    throw new UnsupportedOperationException
		("can not modify non primitive field");
	}
	this.value = value;
    }

    public String toString() {
	StringBuffer sb = new StringBuffer(cfield.toString());
	if (isLeaf() && value!=null) {
	    sb.append(' ');
	    sb.append(value.toString());
	}
	return sb.toString();
    }

}
