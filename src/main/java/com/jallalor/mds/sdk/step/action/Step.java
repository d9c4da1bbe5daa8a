/*
 * The one thing every step must report is its type code.
 */
package com.jallalor.mds.sdk.step.action;

/**
 * One step of a function's StepSequence.
 */
public interface Step {
    int getType();
}
