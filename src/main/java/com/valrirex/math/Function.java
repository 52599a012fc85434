/*
 * Declares a real function of one real variable, evaluated at x by getValue.
 */
package com.valrirex.math;

public interface Function
{
    double getValue(double x);
}
