package com.melvaren.one.reward.models;

/**
 * Mutable boolean that a method sets for its caller, as getRewardCreditsForAmount does with overCap.
 */
public class BoolWrapper {
    /**
     * Starts false and stays false unless the called method sets it.
     */
    public boolean value;
}
