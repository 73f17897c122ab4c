/*
 * Where a NotifyWindow places its toast on the screen.
 */
package com.telvozo.pos.notify;

public enum NPosition {
    TOP_RIGHT, CENTER, BOTTOM_RIGHT
}
