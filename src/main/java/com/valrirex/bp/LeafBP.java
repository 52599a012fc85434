package com.valrirex.bp;

import com.valrirex.util.ArrayEnumeration;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Common base of the object nodes that never have children and hold no
 * value of their own (null references and back-references).
 */
abstract
class LeafBP extends ObjectBP {

	/**
	 * Nothing to restore here; these nodes hold no value of their own, only a reference or
	 * nothing.
	 */
	public void resetValues() {
	}

	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	public int getChildCount() {
		return 0;
	}

	public int getIndex(TreeNode node) {
		return -1;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public boolean isLeaf() {
		return true;
	}

	public Enumeration children() {
		return ArrayEnumeration.EMPTY;
	}
}
