package com.valrirex.bp;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public final class StreamBP extends Blueprint {

    static final String DEFAULT_NAME = "ObjectStream";

    private String name;
    private Vector objects;

    StreamBP(String name) {
	this.name = name;
	objects = new Vector();
    }

    void append(ObjectBP obj) {
	objects.addElement(obj);
    }

    //
    // overrides from Blueprint
    //

    public byte getBPType() { return 1; }

    public void resetValues() {
	int size = objects.size();
	for (int i = 0; i < size; i++) {
	    ((Blueprint) objects.elementAt(i)).resetValues();
	}
    }

    //
    // interface javax.swing.tree.TreeNode implementation
    //

    public TreeNode getChildAt(int childIndex) {
	return (Blueprint) objects.elementAt(childIndex);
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
	return objects.size() == 0;
    }

    public Enumeration children() {
	return objects.elements();
    }

    //
    // overrides from Object
    //
    public String toString() {
	return name;
    }

}
