/*
 * Generic single-method callback that hands one value of type T to its receiver.
 */
package com.evtalor.ezywatermarklite.Utils;

public interface Callback<T> {
    void call(T value);
}
