/*
 * Abstract blueprint for a serialized object, shown as its class blueprint.
 */
package com.valrirex.bp;

public abstract class ObjectBP extends Blueprint {
    public ObjectBP() {}

    public abstract ClassBP getClassBP();

    public String toString() {
	return getClassBP().toString();
    }
}
