package com.valrirex.math;

public class TranslateFunction
	implements Function
{
	private Function function;
	private double 	  xTrans;
	private double 	  yTrans;

	public TranslateFunction(Function function, double xTrans, double yTrans)
	{
		if(function == null)
			throw new IllegalArgumentException("function=null");
		this.function = function;
		this.xTrans	  = xTrans;
		this.yTrans   = yTrans;
	}

	public TranslateFunction(Function function, double xTrans)
	{
		this(function, xTrans, 0.0);
	}
	
	public Function getUnderlyingFunction()
	{
		return function;
	}

	public double getXTranslation()
	{
		return xTrans;
	}
	
	public double getYTranslation()
	{
		return yTrans;
	}

	public double getValue(double x)
	{
		return yTrans + function.getValue(x + xTrans);
	}
	
    public String toString()
    {
        return "f(x)=trans(x=" + xTrans + ",y=" + yTrans + "," +
               function + ")";
    }
}
