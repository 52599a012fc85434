package com.valrirex.math;

/**
 * StairIntegral integrates the stair function.
 * Implementation of the interface {@link Integral} for a
 * {@link StairFunction}. The integral is calculated by summing the
 * constant stretches of the stair function between subsequent steps.
 * @see MathematicalIntegral
 * @see ScalingFunction
 * @see TranslateFunction
 * @see StairFunction
 */
public class StairIntegral 
    implements Integral
{
    /**
     * The total over [startX, stopX] is computed once, in the constructor, and cached in
     * integralValue.
     */
    protected StairFunction function;
    protected double startX;
    protected double stopX;
    protected double integralValue;
    
    /**
     * Create an integral representing the integration of the stair function.
     */
    public StairIntegral(StairFunction function, double startX, double stopX)
    {
    	this.function = function;
    	this.startX	  = startX;
    	this.stopX	  = stopX;
    	
    	// Computed eagerly, so getValue for x >= stopX never repeats the summation.
    	integralValue = calc(stopX);
    }
    
    /**
     * Integral from startX to x. The loop relies on a positive step length to move x1 forward
     * toward x.
     */
    protected double calc(double x)
    {
    	double sum = 0.0;
    	double len = function.getStepLength();
    	// determine the first step point after startX
    	// this field both calculates the first-next step AND stops the while loop
    	double x1 = function.getX0() - Math.floor((function.getX0() - startX)/len)*len;
    	// If startX is exactly on a step, the formula returns startX itself, so the next step is
    	// taken instead. For startX=4: x1=4, then 6.
    	if(x1 == startX)
    		x1 += len;
    	// +++ from startX to x +++
    	// add the first part of the integral up to the closest point of the change of function's value
    	sum += function.getValue(startX)*(x1 - startX);
    	// add all remaining "big" (stepLength) chunks
    	while(x1 < x)
    	{
    		// Each full chunk has the constant value found at its left edge.
    		sum += function.getValue(x1)*len;
    		x1 += len;
    	}
    	// subtract the part of last "chunk" overshooting the x
    	if(x1 > x)
    		sum -= function.getValue(x)*(x1-x);
    	return sum;
    }
    
    public double getValue(double x) 
    {
        // x <= startX gives 0 and x >= stopX gives the cached total, so calc only runs strictly
        // inside the interval.
        if(x <= startX) // x less or equal to the beginning of the interval
            return 0.0; // out of interval we always have 0
        if(x >= stopX) // x greater or equal to the end of the interval
            return integralValue;
        // x is inside the interval
        return calc(x);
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
               "function: " + function + "]";
    }
 
    public static void main(String[] args)
    	throws Throwable
    {
    	// stair definition
    	double x0 	 = new Double(args[0]).doubleValue();
    	// Expects seven numeric arguments: the five stair arguments of StairFunction.main, then
    	// startX and stopX.
    	double y0 	 = new Double(args[1]).doubleValue();
    	double len	 = new Double(args[2]).doubleValue();
    	double height = new Double(args[3]).doubleValue();
    	double x 	  = new Double(args[4]).doubleValue();

    	StairFunction sf = new StairFunction(x0, y0, len, height);
    	System.out.println(sf + ", x=" + x + " => " + sf.getValue(x));

    	// integral definition and calculation
    	double startX = new Double(args[5]).doubleValue();
    	double stopX  = new Double(args[6]).doubleValue();
    	
    	StairIntegral si = new StairIntegral(sf, startX, stopX);
    	System.out.println("si.value(" + x + ")=" + si.getValue(x));
    }    
}
