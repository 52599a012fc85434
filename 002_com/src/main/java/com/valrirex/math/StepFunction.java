package com.valrirex.math;

public class StepFunction
    implements Function
{
    double value;
    double lowerBound;
    double upperBound;
    boolean lowerInclusive;
    boolean upperInclusive;
    
    public StepFunction(double value, double lowerBound, double upperBound,
                                    boolean lowerInclusive, boolean upperInclusive)
    {
        if(upperBound < lowerBound)
            throw new IllegalArgumentException("(upperBound=" + upperBound + 
                                               ") < (lowerBound=" + lowerBound + ")");
        this.value          = value;
        this.lowerBound     = lowerBound;
        this.upperBound     = upperBound;
        this.lowerInclusive = lowerInclusive;
        this.upperInclusive = upperInclusive;
    }
    
    public StepFunction(double value, double lowerBound, double upperBound)
    {
        this(value, lowerBound, upperBound, true, true);
    }
    
    public double getValue(double x)
    {
        if((lowerInclusive ? x >= lowerBound : x > lowerBound) &&
           (upperInclusive ? x <= upperBound : x < upperBound))
            return value;
        return 0.0;
    }
    
    public String toString()
    {
        return "f(x)=" + value + 
               "@" + (lowerInclusive ? "[" : "]") + lowerBound +
               "," + upperBound + (upperInclusive ? "]" : "[");
    }
}
