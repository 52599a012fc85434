package com.valrirex.math;

/**
 * Construct a function that translates a function given to it
 * by arguments by a certain amount. Argument x is freed from external
 * dependance, and instead the function is being given another number
 * which is the sum of x + xTrans, and the value is also modified by a
 * yTrans increase, i.e.
 * <pre>
 * <code>
 *   f(x) = f(x+xTrans) + yTrans
 * </code>
 * </pre>
 */
public class TranslateFunction implements Function
{
  private Function function;
  private double xTrans, yTrans;

  /**
   * Create a translate function
   * @param function non-null function to translate
   * @param xTrans argument translative constant (x + xTrans)
   * @param yTrans value translative constant  (f(x+xTrans) + yTrans)
   * @exception IllegalArgumentException thrown in case of an invalid argument
   * @see Function
   */
  public TranslateFunction(Function function,
                           double xTrans,
                           double yTrans)
  {
    // Rejecting null here lets getValue and toString use the function without checks, since the
    // field has no setter.
    if (function == null)
      throw new IllegalArgumentException("function=null");
    
    this.function = function;
    this.xTrans = xTrans;
    this.yTrans = yTrans;
  } 
  
  /**
   * Construct a translate function from a given function, translating it
   * only in x axis
   * @param xTrans amount of translative constant
   * @see #TranslateFunction(Function, double, double)
   */
  public TranslateFunction(Function function, double xTrans) {
    // A yTrans of 0.0 leaves the wrapped values unchanged.
    this(function, xTrans, 0.0);
  } 

  public Function getUnderlyingFunction() {
    return function;
  } 

  /**
   * @return double x axis translation (f(x_t))
   */
  public double getXTranslation() {
    return xTrans;
  } 

  /**
   * @return double y axis translation (f(x)_t)
   */
  public double getYTranslation() {
    return yTrans;
  } 

  public double getValue(double x)
  {
    // The argument is shifted by +xTrans, which moves the graph left. A step on [0,1] with
    // xTrans=2 is nonzero on [-2,-1]. yTrans is added everywhere, even where the wrapped function
    // is 0.
    return yTrans + function.getValue(x+xTrans);
  } 

  public String toString()
  {
    return 
      "f(x)=trans(" + 
      "x=" + xTrans + "," +
      "y=" + yTrans + ","
      + function
      + ")";
  } 
}
