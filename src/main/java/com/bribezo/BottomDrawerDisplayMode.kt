/*
 * Display modes, stored by name; renaming a constant breaks stored seats.
 */
package com.bribezo

enum class BottomDrawerDisplayMode {
    ALWAYS_VISIBLE,
    SWIPE_UP
}
