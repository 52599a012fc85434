package com.valrirex.math;

import java.util.Vector;

/**
 * MultiplyFunction multiplies any number of Functions
 * <p>
 * Simple implementation of function obtained by multiplying several
 * component functions which can be added, or removed in the run-time.
 * In the same time a value of this function is calculated as the
 * product of values of underlying functions in point {@code x}.
 */
public class MultiplyFunction
    implements Function
{
    /**
     * Vector methods lock on the Vector itself. Locking it in getValue stops addFunction and
     * removeFunction from changing the list mid-product.
     */
    private Vector functions = new Vector();
    
    public MultiplyFunction()
    {
    }

    public MultiplyFunction(Function f1, Function f2)
    {
    	this();
    	addFunction(f1);
    	addFunction(f2);
    }
    
    public void addFunction(Function function)
    {
        // Duplicates are kept: adding the same function twice multiplies it in twice.
        // removeElement removes only the first occurrence.
        functions.addElement(function);
    }
    
    public void removeFunction(Function function)
    {
        functions.removeElement(function);
    }
    
    public double getValue(double x)
    {
        // With no functions the result is 0.0, not the empty product 1.0. toString reports the
        // same.
        double val = 0.0;
        synchronized(functions)
        {
            int size = functions.size();
            if(size > 0)
            {
                // Starting from the first value rather than 1.0 makes a single function return
                // exactly its own value.
                val = ((Function)functions.elementAt(0)).getValue(x);
                for(int i = 1; i < size; i++)
                    val *= ((Function)functions.elementAt(i)).getValue(x);
            }
        }
        return val;
    }
    
    public String toString()
    {
        if(functions.size() == 0)
            return "f(x)=0.0";
        StringBuffer sb = new StringBuffer("f(x)=multiply(");
        synchronized(functions)
        {
            int i;
            int size = functions.size();
            for(i = 0; i < size - 1; i++)
                sb.append(functions.elementAt(i).toString() + ", ");
            sb.append(functions.elementAt(i) + ")");
        }
        return sb.toString();
    }
}
