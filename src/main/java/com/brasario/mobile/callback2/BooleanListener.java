/*
 * Single-method callback that hands one boolean value to its implementer.
 */
package com.brasario.mobile.callback2;

public interface BooleanListener {
    void onToggle(boolean value);
}
