package com.valrirex.math;

public class ScalingFunction
	implements Function
{
	private Function function;
	private double 	  xScale;
	private double 	  yScale;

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
