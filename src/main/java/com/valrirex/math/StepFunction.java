package com.valrirex.math;

/**
 * Function defined on a closed or open, non-infinite interval
 * with either value of the whole domain, or limited value in a step
 * at the end of the domain.
 * <pre>
 * <code>
 *    /    f(x)==value    x-=[lower,upper] 
 *   {
 *    \    f(x)==0        x not in [lower,upper]
 *
 *   f(lower) ~ limit, where ~ equals limit from left
 *                         if lowerInclusive = false
 *                         equal to value, otherwise
 *
 *   f(upper) ~ limit, where ~ equals limit from right
 *                         if upperInclusive = false
 *                         equal to value, otherwise
 *
 *   illegal if upper < lower
 *   clearly, if lower==upper, only lower inclusion
 *   has real semantic meaning
 * </code>
 * </pre>
 */
public class StepFunction implements Function
{
  double value, lowerBound, upperBound;
  boolean lowerInclusive, upperInclusive;

  /**
   * Constructs a function equal to value between the bounds, each bound
   * being included or excluded as given.
   * Equals to 0 elsewhere
   */
  public StepFunction(double value,
                      double lowerBound,
                      double upperBound,
                      boolean lowerInclusive,
                      boolean upperInclusive)
  {
    // Equal bounds are allowed and give a single-point step.
    if (upperBound < lowerBound)
      throw new IllegalArgumentException(
        "(upperBound=" + upperBound + ") < " +
        "(lowerBound=" + lowerBound + ")");

    this.value = value;
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    this.lowerInclusive = lowerInclusive;
    this.upperInclusive = upperInclusive;
  } 

  public StepFunction(double value,
                      double lowerBound,
                      double upperBound)
  {
    // Defaults to a closed interval, so both bounds are included.
    this(value, lowerBound, upperBound, true, true);
  } 

  public double getValue(double x)
  {
    // NaN fails every comparison, so f(NaN) is 0.0. With lowerBound == upperBound, the point gets
    // value only when both bounds are inclusive. For value 2 on [1,3[, f(1) is 2 but f(3) is 0.
    return (
      (lowerInclusive ? (x >= lowerBound) : (x > lowerBound)) &&
      (upperInclusive ? (x <= upperBound) : (x < upperBound))
    ) ? value : 0.0;
  } 

  public String toString()
  {
    // An excluded bound faces outward, e.g. "f(x)=2.0@]1.0,3.0[".
    return "f(x)=" + value + 
           "@" + (lowerInclusive ? "[" : "]") + lowerBound + "," +
           upperBound + (upperInclusive ? "]" : "[");
  } 
}
