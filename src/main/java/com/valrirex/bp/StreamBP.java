package com.valrirex.bp;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * objects read from a stream is stored as a blueprint which
 * preserves all necessary details for later retrieval.
 * Blueprint is basically a vessel for primitive types
 * and a set of templates for various other structures like
 * classes, arrays, strings etc.
 */
public final class StreamBP extends Blueprint {
    static final String DEFAULT_NAME = "ObjectStream";

    private String name;
    /**
     * Top-level objects in stream order; a child's index is its position among them.
     */
    private Vector objects;

    StreamBP(String name) {
	this.name = name;
	objects = new Vector();
    }

    /**
     * used by Reader
     */
    void append(ObjectBP obj) {
	objects.addElement(obj);
    }
    
    //
    // overrides from Blueprint
    //

    public byte getBPType() {
	return 1;
    }

    /**
     * Each top-level object restores its own values.
     */
    public void resetValues() {
	int size = objects.size();
	for (int i=0; i<size; ++i) {
	    ((Blueprint)objects.elementAt(i)).resetValues();
	}
    }

    // javax.swing.tree.TreeNode interface methods
    public TreeNode getChildAt(int childIndex) {
	return (Blueprint)objects.elementAt(childIndex);
    }
    
    public int getChildCount() {
	return objects.size();
    }

    /**
     * indexOf compares with equals, so the first equal object wins.
     */
    public int getIndex(TreeNode node) {
	return objects.indexOf(node);
    }
    
    public boolean getAllowsChildren() {
	return true;
    }

    public boolean isLeaf() {
	return objects.size()==0;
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
