/*
 * Declares a price band: lower and upper bounds, base rate, and a membership test.
 */
package com.melvaren.one.reward.models;

public interface IPricePointModel {
    float getLowerBound();

    float getUpperBound();

    float getBaseRate();

    boolean isPriceInBound(float price);
}
