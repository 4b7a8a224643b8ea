/*
 * Holds an action's id, shown title and group as an immutable value.
 */
package com.bribezo

data class BottomDrawerActionDefinition(
    val id: String,
    val title: String,
    val group: String
)
