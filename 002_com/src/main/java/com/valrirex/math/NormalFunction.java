package com.valrirex.math;

public class NormalFunction
    implements Function
{
    private double m;
    private double sigma;

    public NormalFunction(double m, double sigma)
    {
        if(sigma <= 0.0)
            throw new IllegalArgumentException("(sigma=" + sigma + ")<=0.0");
        this.m = m;
        this.sigma = sigma;
    }

    public double getM()
    {
        return m;
    }

    public double getSigma()
    {
        return sigma;
    }

    public double getValue(double x)
    {
          // 1/(   sigma*sqrt(   2   *   pi   )   )    *   
          // exp( -((x-m)^2)/(2*sigma^2) )
        return 1./(sigma*Math.sqrt(2.*Math.PI)) *
               Math.exp(-((x-m)*(x-m)) / (2.*sigma*sigma));
    }

    public String toString()
    {
        return "f(x)=N(m=" + m + ", sigma=" + sigma + ")";
    }
}
