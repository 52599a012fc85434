package com.valrirex.bp;

import com.valrirex.util.ArrayEnumeration;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * abstraction to handle externalizable classes as layered objects
 */
public final class LayeredObjectBP extends ObjectBP {
    private LayerBP[] layers;

    LayeredObjectBP() {}

    // layers and their order is serialization specific, so they are
    // resolved according to a particular serialized object at hand.
    // 
    void resolve(LayerBP[] layers) {
	if (this.layers != null) {
	    throw new IllegalStateException("already resolved");
	}
	this.layers = layers;
	for (int i=0; i<layers.length; ++i) {
	    layers[i].setParent(this);
	}
    }

    //
    // specific methods
    //
    public int getNumLayers() {
	return layers.length;
    }

    public LayerBP getLayer(int ix) {
	return layers[ix]; 
    }

    //
    // generic methods
    //
    public byte getBPType() {
	return 4;
    }

    public void resetValues() {
	for (int i=0; i<layers.length; ++i) {
	    layers[i].resetValues();
	}
    }

    public ClassBP getClassBP() {
	// The first layer supplies the class, so at least one layer must exist.
	return layers[0].getClassBP();
    }
    
    // javax.swing.tree.TreeNode interface methods
    public TreeNode getChildAt(int childIndex) {
	return layers[childIndex];
    }
    
    public int getChildCount() {
	return layers.length;
    }

    /**
     * Compares with equals, so node must not be null; returns -1 when it is not one of the layers.
     */
    public int getIndex(TreeNode node) {
	for (int i=0; i<layers.length; ++i) {
	    if (node.equals(layers[i])) {
		return i;
	    }
	}
	return -1;
    }
    
    public boolean getAllowsChildren() {
	return true;
    }

    public boolean isLeaf() {
	// A resolved object with an empty layer array shows as a leaf.
	return layers.length==0;
    }
    
    public Enumeration children() {
	return new ArrayEnumeration(layers);
    }


}
