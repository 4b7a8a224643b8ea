package com.bribezo

/**
 * By default a slot is empty: app path, no actions, automatic icon.
 */
data class BottomDrawerSlotConfig(
    val enabled: Boolean = false,
    val buttonPath: BottomDrawerButtonPath = BottomDrawerButtonPath.APP_ACTION,
    val actionId: String = "NONE",
    val longActionId: String = "NONE",
    val iconResName: String = "auto",
    val webUrl: String = "",
    val title: String = ""
)
