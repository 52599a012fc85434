/*
 * Adds an integration interval's bounds and its total value to a Function.
 */
package com.valrirex.math;

public interface Integral
    extends Function
{
    double getStartX();
    double getStopX();
    double getIntegralValue();
}
