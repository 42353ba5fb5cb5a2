/*
 * Single-method callback that hands a string to its receiver.
 */
package com.melvaren.one.reward.popup;

public interface StringCallback {
    void pass(String str);
}
