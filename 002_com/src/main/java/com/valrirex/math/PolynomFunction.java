package com.valrirex.math;

/**
 * A polynomial function Y(X) = k[0] + k[1]*X + k[2]*X^2 + ...
 * Specified by a set of values k[i] its order is = k.length - 1.
 */
public class PolynomFunction
    implements Function
{
    protected double[] k;

    public PolynomFunction(double[] k)
    {
        if(k == null || k.length == 0)
            throw new IllegalArgumentException("k[] is null or of length 0");
        this.k = k;
    }

    public int getOrder()
    {
        return k.length - 1;
    }

    public double getValue(double x)
    {
        double val = k[0];
        for(int i = 1; i < k.length; i++)
            val += k[i]*Math.pow(x, i);
        return val;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("f(x)=");
        for(int i = 0; i < k.length; i++)
            sb.append("(" + k[i] + "*x^" + i + ")");
        return sb.toString();
    }
}
