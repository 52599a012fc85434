package com.valrirex.util;

import java.io.OutputStream;
import java.io.PrintWriter;

import javax.swing.tree.TreeNode;

/**
 *
 * Shows a tree as text: one node a line, indented by its depth.
 *
 */
public final class TreeTextViewer {

  private TreeTextViewer() { }

  /**
   * Prints the tree below node, depth first, to out. The stream is flushed
   * but not closed.
   */
  public static void print(TreeNode node, OutputStream out) {
    // The writer is flushed but never closed, so out stays open for the caller.
    PrintWriter pw = new PrintWriter(out);
    TreeDepthFirstEnumeration e = new TreeDepthFirstEnumeration(node);
    while (e.hasMoreElements()) {
      int depth = e.getDepth();  // of the node returned next
      Object next = e.nextElement();
      // Each depth level adds two spaces of indent.
      for (int i = 0; i < depth; i++) {
        pw.print("  ");
      }
      pw.println(next);
    }
    pw.flush();
  }

}
