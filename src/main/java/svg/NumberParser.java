package svg;

/**
 * Parser for floating point numbers read from a character range of a string, as found in SVG data.
 *
 * <p>The parser reads an optional sign, digits with an optional decimal point and an optional
 * exponent, collecting the digits in a {@code long}. Malformed or out-of-range input yields
 * {@link Float#NaN}. The position where reading stopped is kept for the caller.</p>
 */
class NumberParser {

    /** Position where the last parse stopped (used by tokenizers to continue scanning). */
    private int position ;

    /**
     * Returns the position where the last call to {@link #parseFloat(String, int, int)} stopped.
     *
     * @return index at which the last parse stopped
     */
    int getPosition() {
        return position;
    }

    /**
     * Parses a float value from the provided string region.
     *
     * <p>The parser recognizes an optional leading {@code '+'} or {@code '-'}, digits before and after
     * the decimal point, and an exponent. It returns {@link Float#NaN} when the input is malformed or
     * out of range.</p>
     *
     * @param str input string
     * @param start inclusive start index
     * @param end exclusive end index
     * @return parsed float value, or NaN on failure
     */
    float parseFloat(String str, int start, int end) {
        // Set before any early return, so even an empty range leaves the position at start.
        position = start;
        if (start >= end) {
            return Float.NaN;
        }

        // Optional sign on the number
        boolean negative = false;
        // A sign with no digits after it is rejected further down, because then neither digits nor
        // leading zeros are counted.
        switch (str.charAt(position)) {
            case '+':
                position++;
                break;
            case '-':
                position++;
                negative = true;
                break;
        }

        // Start of the digits; becomes the offset of the decimal point once one is read
        int integer = position;
        // Zeros after the first nonzero digit are held in exponent rather than multiplied into
        // bits, so trailing zeros never overflow the long; "1200" ends the loop with bits 12 and
        // exponent 2.
        int exponent = 0;
        int digitCount = 0;
        // leadingZeros counts zeros before the first nonzero digit, including zeros after a
        // decimal point; digitCount counts digits from the first nonzero one.
        int leadingZeros = 0;
        int exponentDelta = 0;
        boolean decimalShift = false;
        long bits = 0L;

        for (; position < end; ++position) {
            char c = str.charAt(position);
            if (c == '0') {
                if (digitCount == 0) {
                    leadingZeros += 1;
                } else {
                    exponent += 1;
                }
            } else if (c >= '1' && c <= '9') {
                // digitCount becomes this plus one, so held zeros count as digits once a later
                // nonzero digit follows them.
                exponentDelta = digitCount + exponent;

                // Zeros held back so far become part of the value
                while (exponent > 0) {
                    // 922337203685477580 is Long.MAX_VALUE / 10; above it, multiplying by 10 would
                    // overflow.
                    if (bits > 922337203685477580L) {
                        return Float.NaN;
                    }

                    bits *= 10L;
                    --exponent;
                }

                if (bits > 922337203685477580L) {
                    return Float.NaN;
                }

                int digit = c - 48;
                bits = bits * 10L + (long) digit;
                digitCount = exponentDelta + 1;
                // Multiplying by 10 can fit while adding the digit wraps past Long.MAX_VALUE,
                // which flips the sign; for example, 922337203685477580 followed by 8.
                if (bits < 0L) {
                    return Float.NaN;
                }
            } else {
                // A second decimal point or any other character ends the number without error; the
                // caller resumes from position.
                if (c != '.' || decimalShift) {
                    break;
                }

                // integer now holds the offset of the point from the first digit character, for
                // example 1 for "5.25".
                integer = position - integer;
                decimalShift = true;
            }
        }

        // Compares the stop position with that offset; for "5." read from index 0, the offset is 1
        // and reading stops at 2, so NaN is returned.
        if (decimalShift && position == integer + 1) {
            return Float.NaN;
        } else {
            // Zeros alone still form a value: "000" is read as one zero digit, while no digits at
            // all give NaN.
            if (digitCount == 0) {
                if (leadingZeros == 0) {
                    return Float.NaN;
                }

                digitCount = 1;
            }

            if (decimalShift) {
                // Scale is derived from the digits before the point. "0.05" has offset 1, two
                // leading zeros and one digit, so exponent is -2 with bits 5. Zeros held back
                // after the last nonzero digit are dropped by this assignment.
                exponent = integer - leadingZeros - digitCount;
            }

            if (position < end) {
                char exponentSign = str.charAt(position);
                if (exponentSign == 'E' || exponentSign == 'e') {
                    ++position;
                    // An 'e' at the very end of the range is malformed.
                    if (position == end) {
                        return Float.NaN;
                    }

                    boolean negativeExponent = false;
                    boolean fallbackExponent = false;
                    switch (str.charAt(position)) {
                        case '+':
                            ++position;
                            break;
                        case '-':
                            ++position;
                            negativeExponent = true;
                            break;
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            break;
                        default:
                            // With no sign or digit after it, the 'e' is not an exponent. The
                            // position steps back onto it and only the mantissa is used, so "2em"
                            // reads 2 and stops at 'e'.
                            --position;
                            fallbackExponent = true;
                    }

                    if (!fallbackExponent) {
                        int exponentStart = position;

                        int exponentValue = 0;
                        for (; position < end; ++position) {
                            exponentSign = str.charAt(position);
                            if (exponentSign < '0' || exponentSign > '9') {
                                break;
                            }

                            if (exponentValue > 922337203685477580L) {
                                return Float.NaN;
                            }

                            int exponentDigit = exponentSign - 48;
                            exponentValue = exponentValue * 10 + exponentDigit;
                        }

                        // A sign with no digits after it, as in "1e+", is malformed.
                        if (position == exponentStart) {
                            return Float.NaN;
                        }

                        if (negativeExponent) {
                            exponent -= exponentValue;
                        } else {
                            exponent += exponentValue;
                        }
                    }
                }
            }

            // This is the decimal magnitude of the value; outside -44..39 NaN is returned. With at
            // least one digit, this also keeps a positive exponent at most 38, inside
            // POSITIVE_POWERS_OF_TEN.
            int magnitude = digitCount + exponent;
            if (magnitude <= 39 && magnitude >= -44) {
                // Digits beyond float precision are rounded here.
                float result = (float) bits;
                // A zero mantissa is returned without scaling.
                if (bits != 0L) {
                    if (exponent > 0) {
                        result *= POSITIVE_POWERS_OF_TEN[exponent];
                    } else if (exponent < 0) {
                        // The table ends at 1e-38, so larger negative exponents first take a
                        // factor of 1e-20 in double; "1e-40" becomes 1e-20 and then uses index 20.
                        if (exponent < -38) {
                            double dd = (double) result;
                            dd *= 1.0E-20D;
                            result = (float) dd;
                            exponent += 20;
                        }

                        result *= NEGATIVE_POWERS_OF_TEN[-exponent];
                    }
                }

                // Negating zero yields -0.0 for input such as "-0".
                if (negative) {
                    result = -result;
                }

                return result;
            } else {
                return Float.NaN;
            }
        }
    }

    /** Positive powers of 10, indexed by exponent. */
    private static final float[] POSITIVE_POWERS_OF_TEN =
            new float[]{
                    1.0F,
                    10.0F,
                    100.0F,
                    1000.0F,
                    10000.0F,
                    100000.0F,
                    1000000.0F,
                    1.0E7F,
                    1.0E8F,
                    1.0E9F,
                    1.0E10F,
                    1.0E11F,
                    1.0E12F,
                    1.0E13F,
                    1.0E14F,
                    1.0E15F,
                    1.0E16F,
                    1.0E17F,
                    1.0E18F,
                    1.0E19F,
                    1.0E20F,
                    1.0E21F,
                    1.0E22F,
                    1.0E23F,
                    1.0E24F,
                    1.0E25F,
                    1.0E26F,
                    1.0E27F,
                    1.0E28F,
                    1.0E29F,
                    1.0E30F,
                    1.0E31F,
                    1.0E32F,
                    1.0E33F,
                    1.0E34F,
                    1.0E35F,
                    1.0E36F,
                    1.0E37F,
                    1.0E38F
            };

    /** Negative powers of 10, indexed by the negated exponent. */
    private static final float[] NEGATIVE_POWERS_OF_TEN =
            new float[]{
                    1.0F,
                    0.1F,
                    0.01F,
                    0.001F,
                    1.0E-4F,
                    1.0E-5F,
                    1.0E-6F,
                    1.0E-7F,
                    1.0E-8F,
                    1.0E-9F,
                    1.0E-10F,
                    1.0E-11F,
                    1.0E-12F,
                    1.0E-13F,
                    1.0E-14F,
                    1.0E-15F,
                    1.0E-16F,
                    1.0E-17F,
                    1.0E-18F,
                    1.0E-19F,
                    1.0E-20F,
                    1.0E-21F,
                    1.0E-22F,
                    1.0E-23F,
                    1.0E-24F,
                    1.0E-25F,
                    1.0E-26F,
                    1.0E-27F,
                    1.0E-28F,
                    1.0E-29F,
                    1.0E-30F,
                    1.0E-31F,
                    1.0E-32F,
                    1.0E-33F,
                    1.0E-34F,
                    1.0E-35F,
                    1.0E-36F,
                    1.0E-37F,
                    1.0E-38F
            };
}
