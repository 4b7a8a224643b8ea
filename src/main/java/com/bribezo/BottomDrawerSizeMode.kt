/*
 * Drawer sizes, stored by name; the size spinner lists them in this order.
 */
package com.bribezo

enum class BottomDrawerSizeMode {
    COMPACT,
    MEDIUM,
    FULL
}
