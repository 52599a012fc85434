/*
 * Walks a tree in preorder, down to maxDepth levels below the root. currEnum is the enumeration
 * being read, and stack holds the suspended enumerations of ancestors. nextElement descends into a
 * node's children by pushing currEnum, then pops exhausted enumerations, so hasMoreElements only
 * needs to ask currEnum.
 */
package com.valrirex.util;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 *
 * Provides a depth-first ("preorder") enumeration for a tree.
 * Makes sense only on enumerations on nodes.
 *
 */
public final class TreeDepthFirstEnumeration implements Enumeration {

  private ArrayList stack;
  private Enumeration currEnum;
  private int depth;
  private int maxDepth;

  public TreeDepthFirstEnumeration(TreeNode node, int maxDepth) {
    stack = new ArrayList(1 + node.getChildCount());
    currEnum = new ArrayEnumeration(new Object[] { node });
    // push raises depth to 0, the root's level.
    depth = -1;
    push(currEnum);
    setMaxDepth(maxDepth);
  }

  public TreeDepthFirstEnumeration(TreeNode node) {
    this(node, Integer.MAX_VALUE);
  }

  public int getMaxDepth() { return maxDepth; }

  public void setMaxDepth(int maxDepth) {
    // While iterating, the limit cannot drop below the current depth; at construction this rejects
    // negative values.
    if (maxDepth < depth) {
      throw new IllegalArgumentException("maxDepth="+maxDepth+" must be > depth="+
					 depth);
    }
    this.maxDepth = maxDepth;
  }

  public int getDepth() { return depth; }

  private void push(Enumeration e) {
    stack.add(e);
    depth++;
  }

  private Enumeration pop() {
    int size = stack.size();
    if (stack.size() > 0) {
      depth--;
      return (Enumeration) stack.remove(size - 1);
    }
    return null;
  }

  public boolean hasMoreElements() {
    return currEnum.hasMoreElements();
  }

  public Object nextElement() {
    if (!currEnum.hasMoreElements()) { return null; }
    TreeNode next = (TreeNode) currEnum.nextElement();
    // Children are entered only below maxDepth: maxDepth 0 returns only the root, and 1 adds its
    // children.
    if (depth < maxDepth) {
      push(currEnum);
      currEnum = next.children();
    }
    while (!currEnum.hasMoreElements() && stack.size() > 0) {
      currEnum = pop();
    }
    return next;
  }

}
