package com.telnenor.view.text;

/**
 * The limits of a MoneyText: at most `digits` digits before the point and `decimals` after it,
 * and a value from min to max. For example (3, 2, 999.99, 1.00) allows 1.00 to 999.99.
 */
public class MoneyConfig {
    private final int digits;
    private final int decimals;
    private final double max;
    private final double min;

    public MoneyConfig(int digits, int decimals, double max, double min) {
        this.digits = digits;
        this.decimals = decimals;
        this.max = max;
        this.min = min;
    }

    public int getDigits() {
        return digits;
    }

    public int getDecimals() {
        return decimals;
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }
}
