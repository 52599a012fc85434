package com.valrirex.bp;

import com.valrirex.util.ArrayEnumeration;

import java.io.ObjectStreamConstants;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * This class has special abstractions and functionality.
 */
public final class StringBP extends ObjectBP implements Value {

    /**
     * Shared by every StringBP, since a string in the stream has no class descriptor of its own.
     */
    public static ClassBP STRING_CLASSBP = 
	new ClassBP("java.lang.String", -6849794470754667710L);

    static {
	// pre-assign class descriptor for java.lang.String
	// (contains no fields and does not extend any class)
	STRING_CLASSBP.resolve(ObjectStreamConstants.SC_SERIALIZABLE, new ClassFieldBP[0], null);
    }

    private String origStr;
    /**
     * Length in encoded bytes, not chars: "é" has utfLen 2 and length 1.
     */
    private long utfLen;
    /**
     * Position of the length field, just after the type code.
     */
    private int streamPos;
    private String str;

    StringBP(String origStr, long utfLen, int streamPos) {
	this.origStr = origStr;
	this.utfLen = utfLen;
	this.streamPos = streamPos;
	resetValues();
    }

    //
    // overrides from Blueprint
    //

    public byte getBPType() { return 9; }

    public void resetValues() {
	str = origStr;
    }

    /**
     * Returns special class blueprint java.lang.String.  Contents of
     * java.lang.String are stored as UTF strings in the original
     * stream and are not described as per usual class-contents rules.
     */
    public ClassBP getClassBP() {
	return STRING_CLASSBP;
    }

    //
    // interface javax.swing.tree.TreeNode implementation
    //
    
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

    //
    // interface Value
    //

    public Object getValue() {
	return str;
    }

    /**
     * Only str changes; origStr stays so resetValues restores the read value. A non-String value
     * throws ClassCastException; null prints as "null".
     */
    public void setValue(Object value) {
	str = (String) value;
    }

    //
    // overrides from Object
    //
    public String toString() {
	return (str != null) ? str : "null";
    }

}
