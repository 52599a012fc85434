package com.valrirex.bp;

import javax.swing.tree.TreeNode;

/**
 * Common base of the nodes that describe an object stream. Every node is a
 * tree node, so the blueprint of a stream can be viewed as a tree.
 */
public abstract
class Blueprint implements TreeNode {

	private Blueprint	parent;

	/**
	 * Returns the code of this kind of node.
	 */
	public abstract byte getBPType();

	/**
	 * Restores the values as they were read from the stream.
	 */
	public abstract void resetValues();

	/**
	 * getParent returns null until setParent is called, so a root node reports no parent.
	 */
	public TreeNode getParent() {
		return parent;
	}

	/**
	 * Package-private, so nodes are attached only from within this package.
	 */
	void setParent(Blueprint parent) {
		this.parent = parent;
	}
}
