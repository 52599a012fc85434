package com.valrirex.math;

/**
 * StairFunction is a step function going from (x0, y0) by the step length
 * and the step height: y(x) = y0 + stepHeight*floor((x - x0)/stepLength).
 * <p>
 * Construct step function with upper step starting at (x0,y0) and step y = stepHeight
 * (when x is bigger then a certain value). Value of step length defines distance
 * between subsequent sudden increments of the function, which are equal to stepHeight
 * (positive or negative).
 */
public class StairFunction
    implements Function
{
    /**
     * The parameters are not checked. A stepLength of 0 gives an infinite or NaN quotient in
     * getValue rather than an exception.
     */
    protected double x0;
    protected double y0;
    protected double stepLength;
    protected double stepHeight;
    
    /**
     * @param x0 x coordinate of upper step's most left-hand side point
     * @param y0 y coordinate of upper step's most left-hand side point
     * @param stepLength distance in x-axis to each next step
     * @param stepHeight amount of "upwardness" of each new step
     */
    public StairFunction(double x0, double y0, 
    				   	 double stepLength, double stepHeight)
    {
    	this.x0	= x0;
    	this.y0 = y0;
    	this.stepLength = stepLength;
    	this.stepHeight = stepHeight;
    }
    
    public double getX0() 
    { 
        return x0; 
    }

    public double getY0() 
    { 
        return y0; 
    }
    
    public double getStepLength() 
    { 
        return stepLength; 
    }
    
    public double getStepHeight() 
    { 
        return stepHeight; 
    }
    
    public double getValue(double x)
    {
    	// Example: x0=0, y0=1, len=2, height=3. For x=5, floor(2.5)=2, so the value is 7. Left of
    	// x0 the floor goes negative: x=-1 gives floor(-0.5)=-1, so the value is -2.
    	return y0 + stepHeight*Math.floor((x - x0)/stepLength);
    }
    
    public String toString()
    {
    	return "f(x)=stair(x0=" + x0 + ",y0=" + y0 + ",len=" + stepLength + 
    		   ",height=" + stepHeight + ")";
    }
    
    public static void main(String[] args)
    	throws Throwable
    {
    	// Expects five numeric arguments: x0, y0, len, height, x.
    	double x0 	 = new Double(args[0]).doubleValue();
    	double y0 	 = new Double(args[1]).doubleValue();
    	double len	 = new Double(args[2]).doubleValue();
    	double height = new Double(args[3]).doubleValue();
    	double x 	  = new Double(args[4]).doubleValue();

    	StairFunction sf = new StairFunction(x0, y0, len, height);
    	System.out.println(sf + ", x=" + x + " => " + sf.getValue(x));
    }
}
