/*
 * Callback pair invoked at the start and end of an animation.
 */
package com.evtalor.ezywatermarklite.interfaces;

public interface AnimationInterface {
    void animationStart();

    void animationEnd();
}
