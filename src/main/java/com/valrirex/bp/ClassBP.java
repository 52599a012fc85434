package com.valrirex.bp;

import com.valrirex.lang.TypeUtil;
import com.valrirex.util.ArrayEnumeration;

import java.io.ObjectStreamConstants;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Represents class descriptor in the object stream. Does not include
 * ancestor class descriptors.
 *
 * Note that a class descriptor is shareable in the stream and is also
 * referenced by other elements.
 */
public final class ClassBP extends ObjectBP {

    public static ClassBP CLASS_CLASSBP =
	new ClassBP("java.lang.Class", 3206093459760846163L);

    static {
	// pre-assign class descriptor for java.lang.Class
	// (contains no fields and does not extend any class)
	CLASS_CLASSBP.resolve(ObjectStreamConstants.SC_SERIALIZABLE, new ClassFieldBP[0], null);
    }

    private String className;
    private long serialVersionUID;
    private byte flags;
    private char typeCode;
    private String prettyName;
    private String compPrettyName;

    ClassBP superClassBP;
    ClassFieldBP[] cfields;

    ClassBP(String className, long serialVersionUID)
    {
	this.className = className;
	this.serialVersionUID = serialVersionUID;
	typeCode = TypeUtil.codeForName(className);
    }

    public String getName() {
	return className;
    }

    public long getSerialVersionUID() {
	return serialVersionUID;
    }

    public byte getFlags() {
	return flags;
    }

    public int getNumFields() {
	return cfields.length;
    }

    public ClassFieldBP getField(int ix) {
	return cfields[ix];
    }

    public ClassBP getSuperClassBP() {
	return superClassBP;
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

    public boolean isArray() {
	return typeCode == '[';
    }

    /**
     * Pretty English type name for this type.  E.g. given the object:
     *
     * <pre>
     * Object[][] o;
     * </pre>
     *
     * <p>getPrettyName() would return:
     *
     * <pre>
     * java.lang.Object[][]
     * </pre>
     */
    public String getPrettyName() {
	if (prettyName == null) {
	    // only an array's name is a type string; others are plain names
	    prettyName = isArray() ?
		TypeUtil.prettyForTypeString(className) : className;
	}
	return prettyName;
    }

    /**
     * If this object's class is an array, returns object descriptor
     * code for its array component.  Given the object:
     *
     * <pre>
     * Object[][] o;
     * </pre>
     *
     * <p>getComponentTypeCode() would return '['.  For a
     * non-array object, returns a null character.
     */
    public char getComponentTypeCode() {
	if (typeCode != '[') {
	    return '\u0000';
	} else {
	    return className.charAt(1);
	}
    }

    /**
     * If this object's class is an array, returns a pretty English
     * name for its array component type.  Given the object:
     *
     * <pre>
     * Object[][] o;
     * </pre>
     *
     * <p>getComponentPrettyName() would return:
     *
     * <pre>
     * java.lang.Object[]
     * </pre>
     *
     * <p>For a non-array object, returns null.
     *
     * @see com.valrirex.bp.ClassBP#getPrettyName()
     */
    public String getComponentPrettyName() {
	if (typeCode != '[') {
	    return null;
	} else {
	    if (compPrettyName == null) {
		switch (className.charAt(1)) {
		case 'L':
		case '[':
		    compPrettyName =
			TypeUtil.prettyForTypeString(className.substring(1));
		    break;
		default:
		    compPrettyName =
			TypeUtil.prettyForCode(className.charAt(1));
		}
	    }
	    return compPrettyName;
	}
    }

    void resolve(byte flags, ClassFieldBP[] cfields, ClassBP superClassBP) {
	if (this.cfields != null) {
	    throw new IllegalStateException("already resolved");
	}
	this.flags = flags;
	this.cfields = cfields;
	this.superClassBP = superClassBP;
	for (int i = 0; i < cfields.length; i++) {
	    cfields[i].setParent(this);
	}
    }

    //
    // overrides from Blueprint
    //

    public byte getBPType() { return 2; }
    public void resetValues() { }
    public ClassBP getClassBP() { return CLASS_CLASSBP; }

    //
    // interface javax.swing.tree.TreeNode implementation
    //

    public TreeNode getChildAt(int childIndex) {
	return cfields[childIndex];
    }

    public int getChildCount() {
	return cfields.length;
    }

    public int getIndex(TreeNode node) {
	for (int i = 0; i < cfields.length; i++) {
	    if (node.equals(cfields[i])) {
		return i;
	    }
	}
	return -1;
    }

    public boolean getAllowsChildren() {
	return true;
    }

    public boolean isLeaf() {
	return cfields.length == 0;
    }

    public Enumeration children() {
	return new ArrayEnumeration(cfields);
    }

    //
    // overrides from Object
    //
    public String toString() {
	return getPrettyName();
    }

}
