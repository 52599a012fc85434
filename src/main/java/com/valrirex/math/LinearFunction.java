package com.valrirex.math;

/**
 * Specialisation of polynom function specifically for linear functions:
 * <pre>
 * <code>
 *   f(x) = k[0] + k[1]*x
 * </code>
 * </pre>
 * @see PolynomFunction
 */
public class LinearFunction
    extends PolynomFunction
{
    /**
     * @param y0 constant
     * @param k proportionality constant
     */
    public LinearFunction(double y0, double k)
    {
        // k[0] is the intercept y0 and k[1] the slope. Example: LinearFunction(2, 3).getValue(4) =
        // 2 + 3*4 = 14.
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
