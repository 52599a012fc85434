/*
 * Holds, in arrival order, the objects read from one class layer's writeObject() or Externalizable
 * data under a display name, and shows them as Swing tree children. resetValues() passes on to
 * each held object.
 */
package com.valrirex.bp;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Represents annotation of a class (i.e. data written using the writeObject()
 * or writeExternal() methods) in a stream.
 */
public final
class AnnotationBP extends Blueprint {

	private String		name;
	private Vector		objects;

	AnnotationBP(String name) {
		this.name = name;
		objects = new Vector();
	}

	void append(ObjectBP obj) {
		objects.addElement(obj);
	}

	public byte getBPType() {
		return 10;
	}

	public void resetValues() {
		int	size = objects.size();
		// Only the held objects are reset; the name never changes.
		for (int i = 0; i < size; i++)
			((Blueprint)objects.elementAt(i)).resetValues();
	}

	public TreeNode getChildAt(int childIndex) {
		return (Blueprint)objects.elementAt(childIndex);
	}

	public int getChildCount() {
		return objects.size();
	}

	public int getIndex(TreeNode node) {
		return objects.indexOf(node);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		// With no appended objects this node is a leaf, even though getAllowsChildren() still
		// returns true.
		return (objects.size() == 0);
	}

	public Enumeration children() {
		return objects.elements();
	}

	public String toString() {
		return name;
	}
}
