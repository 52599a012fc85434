package com.valrirex.math;

/**
 * Class representing a Gaussian distribution:
 * <pre>
 * <code>
 *   f(x) = ( 1 / (sigma*sqrt(2*pi)) ) * e ^ ( - ( (x - m)^2 ) / (2*(sigma^2)) )
 * </code>
 * </pre>
 */
public class NormalFunction implements Function
{
  private double m, sigma;

  /**
   * Construct new normal function with mean {@code m} and standard
   * deviation {@code sigma} (must be positive for obvious reasons)
   * @param m mean value (position of the mode on the x-y plane)
   * @param sigma standard deviation (must be strictly positive)
   */
  public NormalFunction(double m, double sigma)
  {
    // sigma must be strictly positive, since it divides both the factor and the exponent.
    if (sigma <= 0.0)
      throw new IllegalArgumentException(
        "(sigma=" + sigma + ")<=0.0");
      this.m = m; this.sigma = sigma;
  } 

  public double getM() {
    return m;
  } 

  public double getSigma() {
    return sigma;
  } 

  public double getValue(double x)
  {
    // 1/(   sigma*sqrt(   2   *   pi   )   )    *   
    // exp( -((x-m)^2)/(2*sigma^2) )
    return 1.0 / (sigma * Math.sqrt(2.0*Math.PI)) *
            Math.exp( - ((x - m) * (x - m)) / (2.0*sigma*sigma) );
  } 

  public String toString()
  {
    return 
      "f(x)=" + 
      "N(" +
        "m=" + m + ", " +
        "sigma=" + sigma +
      ")";
  } 
}
