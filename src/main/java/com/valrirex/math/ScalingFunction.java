package com.valrirex.math;

/**
 * Function implementation capable of scaling another function either on
 * X (biggen it, or relaxing it), on Y (multiply with constant), or both
 * <pre>
 * <code>
 *   f(x) = ys * f(xs*x)
 * </code>
 * </pre>
 */
public class ScalingFunction
	implements Function
{
	/**
	 * Never null; the constructor rejects null, so getValue needs no check.
	 */
	private Function function;
	private double 	  xScale;
	private double 	  yScale;

	/**
	 * Construct a scaling function using another function
	 * and two scaling constants:
	 * <li> xs - x axis (argument) scaling constant
	 * <li> ys - y axis (value) scaling constant
	 * <pre>
	 * <code>
	 *   f(x) = ys * f(xs*x)
	 * </code>
	 * </pre>
	 * @param function non-null function to scale
	 * @param xScale arguments multiplication constant (f(x*xScale))
	 * @param yScale values multiplication constant  (f(x)*yScale)
	 */
	public ScalingFunction(Function function, double xScale, double yScale)
	{
		if(function == null)
			throw new IllegalArgumentException("function=null");
		this.function = function;
		this.xScale	  = xScale;
		this.yScale   = yScale;
	}
	
	public Function getUnderlyingFunction()
	{
		return function;
	}

	public double getXScale()
	{
		return xScale;
	}
	
	public double getYScale()
	{
		return yScale;
	}

	/**
	 * Example: xScale=2, yScale=3, f(x)=x*x gives getValue(1) = 3*f(2) = 12. An xScale of 0 makes
	 * the result the constant yScale*f(0).
	 */
	public double getValue(double x)
	{
		return yScale*function.getValue(xScale*x);
	}
	
    public String toString()
    {
        return "scaling [xScale=" + xScale + ", yScale=" + yScale + ", " +
               "function: " + function + "]";
    }

}
