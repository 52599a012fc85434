package com.valrirex.math;

/**
 * Collection of static utility methods related to statistics
 */
public class StatisticsUtil 
{
    /**
     * For the standard normal distribution N(0,1) we get these values: 
     * <ul>
     *  <li> lambda(0.8) = 1.28, 
     *  <li> lambda(0.9) = 1.64,
     *  <li> lambda(0.95) = 1.96,
     *  <li> lambda(0.99) = 2.58,
     *  <li> lambda(0.999) = 3.29,
     *  <li> lambda(0.9999) = 3.89. 
     * </ul>
     * @return lambda a boundary within which (-lambda, lambda) a value falls with probability 'area'
     * @param area [0.0, 0.9999]
     */
    public static double findLambda(double area)
    {
        // An area of 0.9999 is accepted as the upper bound; anything above it is refused.
        if(area < 0.0 || area > 0.9999)
            throw new IllegalArgumentException("area=" + area + 
                                               "(should be [0.0,0.9999])");
        // a zero area needs no search
        if(area == 0.0)
            return 0.0;
        NormalFunction n = new NormalFunction(0.0, 1.0);
        NumericalIntegral i = new NumericalIntegral(n, 0.0, Double.MAX_VALUE, 1);
        double x 		 = 0.0;
        double dx 		 = 0.001;
        double a0;
        double a1; 
        // N(0,1) is symmetric, so (-lambda, lambda) holds twice the area of (0, lambda). The
        // search targets area/2. Example: 0.95 gives a=0.475, reached near x=1.96.
        double a = area/2.0;
        a1 = i.getValue(x);
        do
        {
        	a0 = a1;
        	a1 = i.getValue(x += dx);
        } while(a1 < a && a1 - a0 > 0.0000001);
        // The target is crossed somewhere within the last dx step, so its midpoint is returned.
        return x - dx/2.0;
    }
}
