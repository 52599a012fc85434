package com.valrirex.math;

/**
 * Class representing a polynom function, defined with array of constants
 * <pre>
 * <code>
 *   double[] k == { 1.0, 2.0, 3.0, 4.0 };
 *   f(x) = k[0] + k[1]*x + k[2]*x*x + k[3]*x*x*x;
 * </code>
 * </pre>
 * Specified by a set of values k[i] its order is = k.length - 1.
 */
public class PolynomFunction implements Function
{
  /**
   * Held by reference: the caller's array is stored as is, so later changes to it change the
   * function. Never null or empty, so k[0] always exists.
   */
  protected double[] k;

  /**
   * Construct a function from a vector of constants
   * @param k array of constants
   */
  public PolynomFunction(double[] k)
  {
    // Rejected here so that getValue can read k[0] without a check.
    if ((k==null) || (k.length==0))
      throw new IllegalArgumentException(
        "k[] is null or of length 0");
    else
      this.k = k;
  } 

  /**
   * @return int  order of the function, i.e. the index of the last
   * constant [k]
   */
  public int getOrder() {
    // A one-element array is order 0, a constant function.
    return k.length-1;
  } 

  public double getValue(double x)
  {
    // k[0] is added as is, since the loop starts at 1. Example: k={1,2,3,4}, x=2 gives
    // 1+4+12+32=49.
    double val = k[0];
    for(int i=1; i<k.length; i++)
      val += k[i]*Math.pow(x,i);
    return val;
  } 

  public String toString()
  {
    StringBuffer sb = new StringBuffer("f(x)=");
    // Terms are joined without '+', e.g. "f(x)=(1.0*x^0)(2.0*x^1)".
    for(int i=0; i<k.length; i++)
      sb.append("(" + k[i] + "*x^" + i + ")");
    return sb.toString();
  } 
}
