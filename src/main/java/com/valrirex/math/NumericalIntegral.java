package com.valrirex.math;

/**
 * NumericalIntegral is a numerical integral of the given function, i.e.
 * the definite one (we assume that function.getValue(x) is finite on 
 * [startX, stopX]).
 * <p>
 * Simple implementation of the interface {@link Integral} that
 * provides numerical approximation of the integral using simple linear
 * interpolation heuristics. The implementation remembers the last
 * calculated point and the sum up to it, so a request for a higher point
 * continues the calculation from there. If a new point is lower than the
 * last calculated one, this request forces re-calculation of the whole
 * integral from the beginning. For this reason it is advised to use
 * objects of this class in a monotonically rising mode.
 */
public class NumericalIntegral
    implements Integral
{
    protected Function    function;
    protected double startX;
    protected double stopX;
    protected double deltaX;
    protected double lastX;
    protected double lastY;
    protected double currentSum;
    
    /**
     * Creates an integral instance
     * @param function a function y(x)
     * @param startX the beginning of the integration interval
     * @param stopX the end of the integration interval
     * @param steps how many steps we divide the interval on
     *              (lower == faster, but less accurate)
     * @exception IllegalArgumentException thrown if function is null
     * @exception IllegalArgumentException thrown if startX > stopX
     * @exception IllegalArgumentException thrown if steps < 1
     */
    public NumericalIntegral(Function function,
                                           double startX, double stopX,
                                           int    steps)
    {
        if(function == null)
            throw new IllegalArgumentException("function=null");
        if(startX > stopX)
            throw new IllegalArgumentException("(startX=" + startX + ") > " +
                                               "(stopX=" + stopX + ")");
        if(steps < 1)
            throw new IllegalArgumentException("steps=" + 
                                               steps + " (should be >=1)");
        this.function  = function;
        this.startX    = startX;
        this.stopX     = stopX;
        // Example: [0, 1] with 4 steps gives deltaX = 0.25. startX == stopX gives deltaX = 0.
        this.deltaX     = (stopX - startX)/steps;
        this.lastX     = startX;
        // f(startX) is evaluated once here and reused as the left edge of the first trapezoid.
        this.lastY     = function.getValue(lastX);
        this.currentSum = 0.0;
    }

    public double getValue(double x)
    {
        // x == startX is not caught here. It takes one zero-width step and returns 0, or the reset
        // sum.
        if(x < startX) // less than the beginning of the interval?
            return 0.0; // out of interval we always have 0
        double targetX = Math.min(x, stopX); // no more than the end of the interval
        // if x is lower than last recorded argument, must re-calculate
        if(targetX < lastX)
        {
            // The state is cumulative, so a query below the last point restarts from startX and
            // discards all earlier work.
            lastX = startX;
            lastY = function.getValue(lastX);
            currentSum = 0.0;
        }
        // if stopped calculation and still being queried
        if(lastX >= stopX)
            return currentSum;
        // otherwise continue calculating integral
        do // the trapez integration //
        {
            // determine width of the interval
            double delta = Math.min(deltaX, targetX - lastX);
            // find the end of interval
            double nextX = lastX + delta;
            // calculate function value at the end of interval
            double nextY = function.getValue(nextX);
            // append the trapezoid of this interval to the sum
            currentSum += delta*(lastY + nextY)/2;
            // set last point in hand
            lastX = nextX;
            lastY = nextY;
        } while(lastX < targetX);
        return currentSum;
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
        // This moves the cached state to stopX, so any later query below stopX recomputes from
        // startX.
        return getValue(stopX); 
    }
    
    public String toString()
    {
        return "integral [start=" + startX + 
               ", stop=" + stopX + ", " +
               "function: " + function + "]";
    }
}
