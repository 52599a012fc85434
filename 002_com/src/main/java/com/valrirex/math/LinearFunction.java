package com.valrirex.math;

public class LinearFunction
    extends PolynomFunction
{
    public LinearFunction(double y0, double k)
    {
        super(new double[] { y0, k });
    }

    public final int getOrder()
    {
        return 1;
    }

    public final double getValue(double x)
    {
        return k[0] + k[1]*x;
    }

    public String toString()
    {
        return "f(x)=" + k[0] + "+" + k[1] + "*x";
    }
}
