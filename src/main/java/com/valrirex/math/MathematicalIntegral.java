package com.valrirex.math;

/**
 * MathematicalIntegral is a mathemaical integral of the given function, which
 * needs an indefinite integral; if you have only a definite integral or
 * a derivative then use NumericalIntegral class.
 * <p>
 * Implementation of an interface {@link Integral} wrapping a function for
 * which a derivative is known. It does not go for practical (heuristical
 * approach for numerical approximation), it works in a purely mathematical
 * way. If an expression of the function that is being integrated involves
 * complicated formulas the implementation is not really assisting you in
 * getting the expression for the integral (the antiderivative). Rather it
 * plays a nice service in getting value of the integral in any point,
 * with F being the antiderivative:
 * <pre>
 * <code>
 *   -inf                    beg  end      +inf
 *    |_______________________!____!________|
 *    
 *   Int(x) = {
 *              1. x <= beg        ? 0 :
 *              2. x >= end        ? F(end) - F(beg) :
 *              3. beg < x < end   ? F(x) - F(beg)
 *            }
 * </code>
 * </pre>
 */
public class MathematicalIntegral
    implements Integral
{
    protected Function    antiDerivative;
    protected double startX;
    protected double stopX;
    protected double startY;
    protected double integralValue;
    
    /**
     * Creates an integral instance
     * When value of integral is requested for an {@code x} that is out of bounds
     * ([startX, stopX]) the same value applies as <I>startX</I> for x &lt; startX,
     * and the same value as <I>stopX</I> for x &gt; stopX
     * @param antiDerivative an anti-derivative function of y(x);
     *                       any constant can be set to 0 since it allways
     *                       cancels out
     * @param startX the beginning of the integration interval
     * @param stopX the end of the integration interval
     * @exception IllegalArgumentException thrown if antiDerivative is null
     * @exception IllegalArgumentException thrown if startX > stopX
     */
    public MathematicalIntegral(Function antiDerivative,
                                           double startX, double stopX)
    {
        if(antiDerivative == null)
            throw new IllegalArgumentException("antiDerivative=null");
        // startX == stopX is allowed and gives an integral that is 0 everywhere.
        if(startX > stopX)
            throw new IllegalArgumentException("(startX=" + startX + 
                                               ") > " +
                                               "(stopX=" + stopX + ")");                                        
        this.antiDerivative  = antiDerivative;
        this.startX            = startX;
        this.stopX             = stopX;
        // F is evaluated at the bounds once, and any additive constant in F cancels. Example:
        // F(x)=x*x on [1, 3] gives startY=1 and integralValue=9-1=8, and getValue(2)=4-1=3.
        startY = antiDerivative.getValue(startX);
        integralValue    = antiDerivative.getValue(stopX);
        integralValue -= startY;
    }

    public double getValue(double x)
    {
        // Returning 0 at x == startX matches F(startX) - startY, so the result is continuous at
        // the lower bound.
        if(x <= startX) // x less than the beginning of the interval
            return 0.0; // out of interval we always have 0
        // At or above stopX the cached value is returned without calling antiDerivative again.
        // Inside the interval F(x) is evaluated afresh, but startY stays cached. A NaN x fails
        // both tests and reaches antiDerivative.
        if(x >= stopX) // x greater or equal to the end of the interval
            return integralValue;
        // x is inside the interval
        return antiDerivative.getValue(x) - startY;
    }

    public double getStartX() 
    { 
        return startX; 
    }
    
    public double getStopX() 
    { 
        return stopX; 
    }
    
    public double getIntegralValue() 
    { 
        return integralValue; 
    }
    
    public String toString()
    {
        return "integral [start=" + startX + 
               ", stop=" + stopX + ", " +
               "function: derivative [" + antiDerivative + "]]";
    }
}
