/*
 * Groups the fields that one class in an object's hierarchy wrote to the stream, plus an optional
 * annotation, under that class's descriptor. resolve must run once before any tree method or
 * resetValues is called, because children stays null until then.
 */
package com.valrirex.bp;

import com.valrirex.util.ArrayEnumeration;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public final class LayerBP extends Blueprint {

    private ClassBP classBP;
    private Blueprint[] children;
    private AnnotationBP annot;

    LayerBP(ClassBP classBP) {
	this.classBP = classBP;
    }

    public ClassBP getClassBP() {
	return classBP;
    }

    void resolve(FieldBP[] fields, AnnotationBP annot)
    {
	// A second resolve throws, so the children and their parent links are set only once.
	if (children != null) {
	    throw new IllegalStateException("already resolved");
	}
	if (annot != null) {
	    // The annotation goes last: with 3 fields the array has 4 slots, and the annotation sits
	    // at index 3.
	    children = new Blueprint[fields.length + 1];
	    System.arraycopy(fields, 0, children, 0, fields.length);
	    children[fields.length] = annot;
	} else {
	    // With no annotation, the fields array itself is used as the child list.
	    children = fields;
	}
	for (int i = 0; i < children.length; i++) {
	    children[i].setParent(this);
	}
    }

    //
    // overrides from Blueprint
    //

    public final byte getBPType() { return 5; }

    public void resetValues() {
	// Reset passes down to each field and the annotation.
	for (int i = 0; i < children.length; i++) {
	    children[i].resetValues();
	}
    }

    //
    // interface javax.swing.tree.TreeNode implementation
    //

    public TreeNode getChildAt(int childIndex) {
	return children[childIndex];
    }

    public int getChildCount() {
	return children.length;
    }

    public int getIndex(TreeNode node) {
	for (int i = 0; i < children.length; i++) {
	    if (node.equals(children[i])) {
		return i;
	    }
	}
	return -1;
    }

    public boolean getAllowsChildren() {
	return true;
    }

    public boolean isLeaf() {
	return children.length == 0;
    }

    public Enumeration children() {
	return new ArrayEnumeration(children);
    }

    //
    // overrides from Object
    //
    public String toString() {
	return classBP.toString();
    }

}
