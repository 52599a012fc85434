package com.valrirex.math;

public class StatisticsUtil 
{
    public static double findLambda(double area)
    {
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
        double a = area/2.0;
        a1 = i.getValue(x);
        do
        {
        	a0 = a1;
        	a1 = i.getValue(x += dx);
        } while(a1 < a && a1 - a0 > 0.0000001);
        return x - dx/2.0;
    }
}
