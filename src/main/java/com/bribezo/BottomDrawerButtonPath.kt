/*
 * Exact-name lookup of a path, defaulting to APP_ACTION for null or unknown input.
 */
package com.bribezo

enum class BottomDrawerButtonPath {
    APP_ACTION,
    WEB_LINK;

    companion object {
        fun fromName(value: String?): BottomDrawerButtonPath {
            return entries.firstOrNull { it.name == value } ?: APP_ACTION
        }
    }
}
