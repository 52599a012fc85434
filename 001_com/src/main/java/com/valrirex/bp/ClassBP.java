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
public final
class ClassBP extends ObjectBP {

	public static ClassBP	CLASS_CLASSBP =
			new ClassBP("java.lang.Class", 3206093459760846163L);

	private String			className;
	private long			serialVersionUID;
	private byte			flags;
	private char			typeCode;
	private String			prettyName;
	private String			compPrettyName;

	ClassBP 				superClassBP;
	ClassFieldBP[]			cfields;

	static {
		CLASS_CLASSBP.resolve(ObjectStreamConstants.SC_SERIALIZABLE,
				new ClassFieldBP[0], null);
	}

	ClassBP(String className, long serialVersionUID) {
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
		return (typeCode == '[');
	}

	public String getPrettyName() {
		if (prettyName == null)
			prettyName = TypeUtil.prettyForTypeString(className);
		return prettyName;
	}

	public char getComponentTypeCode() {
		if (typeCode != '[')
			return 0;
		return className.charAt(1);
	}

	public String getComponentPrettyName() {
		if (typeCode != '[')
			return null;
		if (compPrettyName == null) {
			switch (className.charAt(1)) {
				case 'L':
				case '[':
					compPrettyName =
							TypeUtil.prettyForTypeString(className.substring(1));
					break;
				default:
					compPrettyName = TypeUtil.prettyForCode(className.charAt(1));
			}
		}
		return compPrettyName;
	}

	void resolve(
			byte flags, ClassFieldBP[] cfields, ClassBP superClassBP) {
		if (this.cfields != null)
			throw new IllegalStateException("already resolved");
		this.flags = flags;
		this.cfields = cfields;
		this.superClassBP = superClassBP;
		for (int i = 0; i < cfields.length; i++)
			cfields[i].setParent(this);
	}

	public byte getBPType() {
		return 2;
	}

	public void resetValues() {
	}

	public ClassBP getClassBP() {
		return CLASS_CLASSBP;
	}

	public TreeNode getChildAt(int childIndex) {
		return cfields[childIndex];
	}

	public int getChildCount() {
		return cfields.length;
	}

	public int getIndex(TreeNode node) {
		for (int i = 0; i < cfields.length; i++) {
			if (node.equals(cfields[i]))
				return i;
		}
		return -1;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		return (cfields.length == 0);
	}

	public Enumeration children() {
		return new ArrayEnumeration(cfields);
	}

	public String toString() {
		return getPrettyName();
	}
}
