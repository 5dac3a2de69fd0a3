/*
 * Keeps item and fluid slipgates apart, giving each its own receiver and sender registrations.
 */
package com.syneza.create_riftborne.content.slipgate;

public enum SlipgateKind {
    ITEM,
    FLUID
}
