/*
 * Models one array read from a serialized stream as a tree node. When components are objects or
 * arrays, the array holds element blueprints that become its children; otherwise it holds a plain
 * Java array of primitive values and has no children. The parser creates it with the declared size
 * and fills it later through resolve(). The original array and size are kept apart from the
 * current ones so resetValues() can undo setValue(), which may swap in a primitive array of
 * another length.
 */
package com.valrirex.bp;

import com.valrirex.lang.TypeUtil;
import com.valrirex.util.ArrayEnumeration;

import java.lang.reflect.Array;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Represents an array in the object stream.
 */
public final
class ArrayBP extends ObjectBP implements Value {

	private ClassBP		arrClass;
	private int			origSize;
	private Object		origArr;		// may be flat or non-flat array
	private int			streamPos;
	private char		compTypeCode;

	private int			size;
	private Object		arr;			// may be flat or non-flat array

	ArrayBP(ClassBP arrClass, int origSize, int streamPos) {
		this.arrClass = arrClass;
		this.origSize = origSize;
		this.streamPos = streamPos;
		compTypeCode = arrClass.getComponentTypeCode();
	}

	/**
	 * Called once all elements have been read: the current value starts as the original, and every
	 * element blueprint gets this array as its parent. A repeat call throws only when the first
	 * call passed a non-null array.
	 */
	void resolve(Object origArr) {
		if (this.origArr != null)
			throw new IllegalStateException("already resolved");
		this.origArr = origArr;
		resetValues();
		if (arr != null && !isCompPrimitive()) {
			ObjectBP[] arrBP = (ObjectBP[])arr;
			for (int i = 0; i < arrBP.length; i++)
				arrBP[i].setParent(this);
		}
	}

	public boolean isCompPrimitive() {
		// The component codes 'L' and '[' mean the array holds ObjectBP elements; every other code
		// is treated as primitive.
		switch (compTypeCode) {
			case 'L':
			case '[':
				return false;
			default:
				return true;
		}
	}

	public int getSize() {
		return size;
	}

	public byte getBPType() {
		return 7;
	}

	public void resetValues() {
		size = origSize;
		arr = origArr;
	}

	public ClassBP getClassBP() {
		return arrClass;
	}

	public TreeNode getChildAt(int childIndex) {
		// Before resolve() or for primitive components there are no children, so this null agrees
		// with the 0 from getChildCount() and the empty enumeration from children().
		if (isCompPrimitive() || arr == null)
			return null;
		return ((ObjectBP[])arr)[childIndex];
	}

	public int getChildCount() {
		if (isCompPrimitive() || arr == null)
			return 0;
		return ((ObjectBP[])arr).length;
	}

	public int getIndex(TreeNode node) {
		if (!isCompPrimitive() && arr != null) {
			ObjectBP[] arrBP = (ObjectBP[])arr;
			for (int i = 0; i < arrBP.length; i++) {
				if (node.equals(arrBP[i]))
					return i;
			}
		}
		return -1;
	}

	public boolean getAllowsChildren() {
		return !isCompPrimitive();
	}

	public boolean isLeaf() {
		return (arr == null || isCompPrimitive());
	}

	public Enumeration children() {
		if (isCompPrimitive() || arr == null)
			return ArrayEnumeration.EMPTY;
		return new ArrayEnumeration((ObjectBP[])arr);
	}

	public Object getValue() {
		return arr;
	}

	/**
	 * Sets and resets the object. Only allowed for primitive type arrays.
	 */
	public void setValue(Object value) {
		if (!isCompPrimitive())
			throw new UnsupportedOperationException(
					"can not modify non primitive array");
		Class	valueClass = value.getClass();
		if (!valueClass.isArray())
			throw new IllegalArgumentException("not an array: value=" + value);
		Class	valueCompType = valueClass.getComponentType();
		if (!valueCompType.isPrimitive())
			throw new IllegalArgumentException(
					"component mismatch: value=" + value);
		// Both checks are needed: the value must be a primitive array, and its component class
		// must equal the one TypeUtil.classForCode gives for this array's stored code.
		if (!TypeUtil.classForCode(compTypeCode).equals(valueCompType))
			throw new IllegalArgumentException(
					"component mismatch: value=" + value);
		// size now follows the replacement array, so toString() shows its length until
		// resetValues() brings back origSize.
		size = Array.getLength(value);
		arr = value;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(arrClass.getComponentPrettyName());
		sb.append('[');
		sb.append(size);
		sb.append(']');
		return sb.toString();
	}
}
