/*
 * An immutable pairing of a name with an amount; the amount is a double, so fractional rewards can
 * be represented.
 */
package com.drateno.kryptanium;

/**
 * One reward handed to the game: a name such as "omgtd_souls" and its amount.
 */
public class KryptaniumRewardItem {

    private String name;
    private double value;

    public KryptaniumRewardItem(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }
}
