/*
 * Checks the math package's functions and integrals against values worked by hand. The tests cover
 * single functions, combinators that sum, multiply, scale or shift other functions, and three
 * integral kinds that share the Integral type. Two tests run the command-line mains of
 * StairFunction and StairIntegral through ToolOutput and match their printed text. Integrals are
 * checked as a whole and as running values getValue(x) below, inside and beyond their bounds.
 */
package com.valrirex.math;

import static org.junit.jupiter.api.Assertions.*;

import com.valrirex.util.ToolOutput;
import org.junit.jupiter.api.Test;

class MathTest {

    @Test
    void stairFunctionTool() throws Throwable {
        // Arguments are x0, y0, len, height and x; with unit steps, 2.5 lies in the step starting
        // at 2, so the value is 2.0.
        assertEquals("f(x)=stair(x0=0.0,y0=0.0,len=1.0,height=1.0), x=2.5 => 2.0",
                     ToolOutput.of(StairFunction::main, "0", "0", "1", "1", "2.5").trim());
    }

    @Test
    void stairIntegralTool() throws Throwable {
        String out = ToolOutput.of(StairIntegral::main, "0.5", "1", "1", "2", "3.25", "0", "4");
        // Arguments are x0, y0, len, height, x and then the integral bounds; 3.25 is two full
        // steps past 0.5, so 1+2*2=5.0.
        assertTrue(out.contains("x=3.25 => 5.0"), out);
        // The value is -1 on [0,0.5), 1 on [0.5,1.5), 3 on [1.5,2.5) and 5 for the last 0.75,
        // giving -0.5+1+3+3.75=7.25.
        assertTrue(out.contains("si.value(3.25)=7.25"), out);
    }

    @Test
    void functions() {
        // Coefficients run from the constant term up: 1 + 2*2 + 3*2^2 = 17.
        assertEquals(17.0, new PolynomFunction(new double[] {1, 2, 3}).getValue(2), 1e-12);
        LinearFunction lin = new LinearFunction(1, 2);
        // Constant first, then slope: 1 + 2*3 = 7.
        assertEquals(7.0, lin.getValue(3), 1e-12);
        assertEquals(1, lin.getOrder());
        // The standard normal density at its mean is 1/sqrt(2*pi).
        assertEquals(1 / Math.sqrt(2 * Math.PI), new NormalFunction(0, 1).getValue(0), 1e-12);
        // Steps extend below x0 too: -0.5 falls in the step before 0, giving -1.
        assertEquals(-1.0, new StairFunction(0, 0, 1, 1).getValue(-0.5), 1e-12);

        SumFunction sum = new SumFunction();
        // An empty sum is 0 for any x.
        assertEquals(0.0, sum.getValue(5), 0.0);
        sum.addFunction(lin);
        sum.addFunction(new LinearFunction(0, 1));
        assertEquals(10.0, sum.getValue(3), 1e-12);
        sum.removeFunction(lin);
        // After lin is removed only x remains, so 3.
        assertEquals(3.0, sum.getValue(3), 1e-12);

        // (1+2x) times x at 3 gives 7*3 = 21.
        assertEquals(21.0, new MultiplyFunction(lin, new LinearFunction(0, 1)).getValue(3), 1e-12);
        // f(x) = ys * f(xs*x), f(x) = f(x+xTrans) + yTrans
        assertEquals(3 * 5.0, new ScalingFunction(lin, 2, 3).getValue(1), 1e-12);
        assertEquals(5.0 + 10, new TranslateFunction(lin, 1, 10).getValue(1), 1e-12);
        // Without yTrans only x is shifted: lin(1+1) = 5.
        assertEquals(5.0, new TranslateFunction(lin, 1).getValue(1), 1e-12);
    }

    @Test
    void integrals() {
        // antiderivative of 2x is x^2
        MathematicalIntegral mi = new MathematicalIntegral(new PolynomFunction(new double[] {0, 0, 1}), 1, 3);
        // The function passed in is used as the antiderivative, so the value is F(3)-F(1) = 9-1 =
        // 8; up to 2 it is 4-1 = 3.
        assertEquals(8.0, mi.getIntegralValue(), 1e-12);
        assertEquals(3.0, mi.getValue(2), 1e-12);
        // Integrating 2x from 1 to 3 gives 3^2-1^2 = 8; the last argument must be positive, as
        // integralBounds checks.
        NumericalIntegral ni = new NumericalIntegral(new LinearFunction(0, 2), 1, 3, 10);
        assertEquals(8.0, ni.getIntegralValue(), 1e-9);
        assertEquals(3.0, ni.getValue(2), 1e-9);   // lower than the last point: calculated again
        StairIntegral si = new StairIntegral(new StairFunction(0, 0, 1, 1), 0, 3);
        // Unit steps contribute 0, 1 and 2 on [0,3), summing to 3; up to 2 only 0+1 = 1.
        assertEquals(3.0, si.getIntegralValue(), 1e-12);
        assertEquals(1.0, si.getValue(2), 1e-12);
        // 0.95 must give about 1.96, the well-known two-sided 95% normal bound; 0 gives 0, and 1
        // is refused.
        assertEquals(1.96, StatisticsUtil.findLambda(0.95), 0.01);
        assertEquals(0.0, StatisticsUtil.findLambda(0.0), 0.0);
        assertThrows(IllegalArgumentException.class, () -> StatisticsUtil.findLambda(1.0));
    }

    @Test
    void integralBounds() {
        // Each integral equals 2 over [1,3]: antiderivative x, the constant 1 integrated
        // numerically, and a stair of height 0 that stays at 1.
        Integral[] all = {
            new MathematicalIntegral(new LinearFunction(0, 1), 1, 3),
            new NumericalIntegral(new LinearFunction(1, 0), 1, 3, 4),
            new StairIntegral(new StairFunction(0, 1, 10, 0), 1, 3) };
        for (int i = 0; i < all.length; i++) {
            // Below the lower bound the running value is 0; past the upper bound it stays at the
            // full integral.
            assertEquals(0.0, all[i].getValue(0), 0.0);
            assertEquals(all[i].getIntegralValue(), all[i].getValue(5), 1e-12);
            assertEquals(2.0, all[i].getValue(5), 1e-9);
        }
        // Reversed bounds, a zero count, an empty coefficient array and a NormalFunction second
        // argument of 0 are all refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new MathematicalIntegral(new LinearFunction(0, 1), 3, 1));
        assertThrows(IllegalArgumentException.class, () -> new NumericalIntegral(new LinearFunction(0, 1), 3, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> new NumericalIntegral(new LinearFunction(0, 1), 1, 3, 0));
        assertThrows(IllegalArgumentException.class, () -> new PolynomFunction(new double[0]));
        assertThrows(IllegalArgumentException.class, () -> new NormalFunction(0, 0));
    }

    @Test
    void stepInclusiveness() {
        // The three-argument form includes both ends; the flags of the five-argument form set
        // inclusion per end, so false/false leaves 1 and 3 at 0.
        StepFunction closed = new StepFunction(2, 1, 3);
        StepFunction open = new StepFunction(2, 1, 3, false, false);
        assertEquals(2.0, closed.getValue(1), 0.0);
        assertEquals(2.0, closed.getValue(3), 0.0);
        assertEquals(0.0, open.getValue(1), 0.0);
        assertEquals(0.0, open.getValue(3), 0.0);
        assertEquals(2.0, open.getValue(2), 0.0);
        assertEquals(0.0, closed.getValue(3.5), 0.0);
        // Excluded ends are printed with outward brackets.
        assertEquals("f(x)=2.0@]1.0,3.0[", open.toString());
        // A lower bound above the upper bound is refused.
        assertThrows(IllegalArgumentException.class, () -> new StepFunction(1, 3, 1));
    }
}
