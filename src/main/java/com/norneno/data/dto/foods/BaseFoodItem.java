package com.norneno.data.dto.foods;

import java.io.Serializable;

/**
 * How many of an item are chosen. Written in Java so that Kotlin callers can read the count both
 * as the property {@code count} and as {@code getCount()}.
 */
public class BaseFoodItem implements Serializable {
    private int count;

    public int getCount() {
        return count;
    }

    /**
     * Stores the count as given, with no lower bound; only decCount keeps it at 0 or above.
     */
    public void setFoodCount(int count) {
        this.count = count;
    }

    /** One fewer, never below 0. */
    public void decCount() {
        if (count > 0) count--;
    }

    public void clearCount() {
        count = 0;
    }
}
