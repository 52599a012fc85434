package com.valrirex.bp;

import com.valrirex.lang.TypeUtil;
import com.valrirex.util.ArrayEnumeration;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * fields are managed by class always.  Fields of fields are
 * managed separately in ObjectBP.
 */
public final class ClassFieldBP extends Blueprint  {
    private char typeCode;
    private String name;
    private String typeString;
    private String prettyTypeString;

    // use this ctor for system defined or desired fields.
    // the ctor should not be used by Reader or anything
    // other than some initial Factory converting system
    // defined Classes or creating them by hand.
    ClassFieldBP(char typeCode, String name, String typeString) {
	// typeString is null for primitive type codes and a descriptor such as Ljava/lang/String; for
	// object and array fields.
	this.typeCode = typeCode;
	this.name = name;
	this.typeString = typeString;
    }

    public char getTypeCode() {
	return typeCode;
    }

    public String getName() {
	return name;
    }

    public String getTypeString() {
	return typeString;
    }

    public boolean isPrimitive() {
	switch (typeCode) {
	case 'L':
	case '[':
	    return false;
	default:
	    return true;
	}
    }

    /**
     * Only the 'L' case reads typeString, which object fields carry. String fields match by exact
     * descriptor, so arrays of String do not count.
     */
    public boolean isPrimitiveOrString() {
	switch (typeCode) {
	case 'L':
	    // String is primitive enough!
	    return typeString.equals("Ljava/lang/String;");
	case '[':
	    return false;
	default:
	    return true;
	}
    }

    public String getPrettyTypeString() {
	// Computed once and cached; typeCode and typeString do not change after construction.
	if (prettyTypeString==null) {
	    switch (typeCode) {
	    case 'L':
	    case '[':
		prettyTypeString = TypeUtil.prettyForTypeString(typeString);
		break;
	    default:
		prettyTypeString = TypeUtil.prettyForCode(typeCode);
		break;
	    }
	}
	return prettyTypeString;
    }

    //
    // overrides from Blueprint
    //

    public byte getBPType() {
	return 3;
    }

    public void resetValues() {
	// do nothing!
    }

    //
    // javax.swing.tree.TreeNode interface methods
    //
    public TreeNode getChildAt(int childIndex) {return null;}
    public int getChildCount() {return 0;}
    public int getIndex(TreeNode node) {return -1;}
    public boolean getAllowsChildren() {return false;}
    public boolean isLeaf() {return true;}
    public Enumeration children() {
	return ArrayEnumeration.EMPTY;
    }

    //
    // overrides from Object
    //
    public String toString() {
	return getPrettyTypeString() + " " + name;
    }

}
