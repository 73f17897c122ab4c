/*
 * Kinds of notification, each carrying the background colour that NotifyWindow paints its toast
 * with.
 */
package com.telvozo.pos.notify;

import java.awt.Color;

public enum NotifyType {

    DEFAULT_NOTIFICATION(new Color(0x33, 0x33, 0x33)),
    SUCCESS_NOTIFICATION(new Color(0x2e, 0x7d, 0x32)),
    WARNING_NOTIFICATION(new Color(0xef, 0x6c, 0x00)),
    ERROR_NOTIFICATION(new Color(0xc6, 0x28, 0x28));

    final Color color;

    NotifyType(Color color) {
        this.color = color;
    }
}
