/*
 * Names the four states a pick can be in.
 */
package com.galleto.components;

public enum PickStatus {
    OPEN, VOID, WON, LOST
}
