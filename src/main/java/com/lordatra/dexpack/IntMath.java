package com.lordatra.dexpack;

/**
 * Provides mathematical operations on integers.
 */
public final class IntMath {

    /**
     * Calculates the remainder after dividing the dividend by the divisor.
     *
     * @param dividend the dividend.
     * @param divisor the divisor.
     * @return the remainder of the division.
     */
    public static int mod(int dividend, int divisor) {
        return dividend % divisor;
    }

    /**
     * Calculates the integer quotient of the dividend and the divisor.
     *
     * @param dividend the dividend.
     * @param divisor the divisor.
     * @return the integer quotient.
     */
    public static int div(int dividend, int divisor) {
        return dividend / divisor;
    }

    /**
     * Steps the value back by one, wrapping around the modulus.
     *
     * @param value the value to be wrapped.
     * @param modulus the modulus to be wrapped around.
     * @return {@code (value + modulus - 1) % modulus}.
     */
    public static int modWrap(int value, int modulus) {
        return (value + modulus - 1) % modulus;
    }

    /**
     * Performs the multiply-add operation: the base times the factor, plus the addend.
     *
     * @param base the base of the multiplication.
     * @param addend the summand.
     * @param factor the factor of the multiplication.
     * @return the summation of the addend and the product of the base and factor.
     */
    public static int multiplyAdd(int base, int addend, int factor) {
        return (base * factor) + addend;
    }
}
