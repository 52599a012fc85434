package com.valrirex.math;

/**
 * Simple implementation of the interface {@link Integral} that
 * provides numerical approximation of the integral using simple linear
 * interpolation heuristics. The implementation remembers the last
 * calculated point and the sum up to it, so a request for a higher point
 * continues the calculation from there. If a new point is lower than the
 * last calculated one, this request forces re-calculation of the whole
 * integral from the beginning. For this reason it is advised to use
 * objects of this class in a monotonically rising mode.
 */
public class NumericalIntegral implements Integral
{
  protected Function function;
  protected double startX, stopX, deltaX, lastX, lastY, currentSum;

  /**
   * Create a wrapper for integral from <I>function</I>, starting at <I>startX</I>
   * and stopping at <I>stopX</I>, within <I>steps</I> intermediate intervals.
   * @param function function to be integrated
   * @param startX integral's start value
   * @param stopX integral's stop value
   * @param steps amount of calculation intervals (lower == faster, but less accurate)
   * @exception IllegalArgumentException in case of invalid arguments
   */
  public NumericalIntegral(Function function, double startX, double stopX, int steps)
  {
    if (function == null)
      throw new IllegalArgumentException("function=null");
    else if (startX > stopX)
      throw new IllegalArgumentException(
        "(startX=" + startX + ") > " +
        "(stopX=" + stopX +")"
      );
    else if (steps < 1)
      throw new IllegalArgumentException(
        "steps=" + steps + " (" +
        "should be >=1)");
    
    this.function = function;
    this.startX = startX;
    this.stopX = stopX;
    this.deltaX = (stopX - startX) / steps;

    this.lastX = startX;
    this.lastY = function.getValue(lastX);
    this.currentSum = 0.0;
  } 

  public double getValue(double x)
  {
    // special value for argument smaller the start point of integral
    if (x < startX) return 0.0;

    // otherwise the calculation runs up to x, but not beyond the stop point
    double targetX = Math.min(x, stopX);

    // if x is lower than last recorded argument, must re-calculate
    if (targetX < lastX)
    {
      lastX = startX;
      lastY = function.getValue(lastX);
      currentSum = 0.0;
    }

    // if stopped calculation and still being queried
    if (lastX >= stopX)
      return currentSum;
    // otherwise continue calculating integral
    else
    {
      do {
        // determine width of the interval
        double delta = Math.min(deltaX, targetX - lastX);
        // find the end of interval
        double nextX = lastX + delta;
        // calculate function value at the end of interval
        double nextY = function.getValue(nextX);
        // append the trapezoid of this interval to the sum
        currentSum += (delta * (lastY + nextY) / 2.0);
        // set last point in hand
        lastX = nextX;
        lastY = nextY;
      } while (lastX < targetX);

      return currentSum;
    }
  } 

  public double getStartX() {
    return startX;
  } 

  public double getStopX() {
    return stopX;
  } 

  public double getIntegralValue() {
    return getValue(stopX);
  } 

  public String toString()
  {
    return "integral "
           + "[start=" + startX
           + ", stop="+stopX
           + ", "
           + "function: "
           + function
           + "]";
  } 
}
