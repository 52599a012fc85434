package com.valrirex.math;

import java.util.Vector;

/**
 * Implementation of the function being a sum of several other
 * functions. The number of component functions can be both changed
 * and can be dynamically added or removed during the run-time.
 * <pre>
 * <code>
 *   f(x) = f1(x) + f2(x) + ... fn(x);
 * </code>
 * </pre>
 */
public class SumFunction
    implements Function
{
    /**
     * Vector methods lock the vector itself. The synchronized blocks below use the same monitor,
     * so adds and removes wait while a sum is taken.
     */
    private Vector functions = new Vector();
    
    public SumFunction()
    {
    }

    /**
     * Add a function to the sum of component functions
     * @param function {@link Function}
     */
    public void addFunction(Function function)
    {
        // The same function may be added twice; it is then counted twice. A null entry fails only
        // when getValue reaches it.
        functions.addElement(function);
    }
    
    /**
     * Remove a function from the sum of component functions
     * @param function {@link Function}
     */
    public void removeFunction(Function function)
    {
        // Uses equals and removes only the first match.
        functions.removeElement(function);
    }
    
    public double getValue(double x)
    {
        // With no functions the sum is 0.0.
        double val = 0.0;
        // Holding the lock keeps size and elementAt consistent while the sum is taken.
        synchronized(functions)
        {
            int size = functions.size();
            int i;
            for(i = 0; i < size; i++)
                val += ((Function)functions.elementAt(i)).getValue(x);
        }
        return val;
    }
    
    public String toString()
    {
        if(functions.size() == 0)
            return "f(x)=0.0";
        StringBuffer sb = new StringBuffer("f(x)=sum(");
        synchronized(functions)
        {
            int i;
            int size = functions.size();
            // After the loop, i is size-1, so the last element closes the list: "f(x)=sum(A, B)".
            for(i = 0; i < size - 1; i++)
                sb.append(functions.elementAt(i).toString() + ", ");
            sb.append(functions.elementAt(i) + ")");
        }
        return sb.toString();
    }
}
