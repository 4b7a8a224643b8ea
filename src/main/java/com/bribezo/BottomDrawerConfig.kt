/*
 * Holds drawer settings; defaults are disabled, always visible, medium size, and four
 * default-constructed slots.
 */
package com.bribezo

data class BottomDrawerConfig(
    val enabled: Boolean = false,
    val displayMode: BottomDrawerDisplayMode = BottomDrawerDisplayMode.ALWAYS_VISIBLE,
    val sizeMode: BottomDrawerSizeMode = BottomDrawerSizeMode.MEDIUM,
    val slots: List<BottomDrawerSlotConfig> = List(4) { BottomDrawerSlotConfig() }
)
