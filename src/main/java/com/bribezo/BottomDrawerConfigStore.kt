/*
 * Turns a BottomDrawerConfig, its slot list included, into a JSON object and keeps it as a string
 * under a numbered seat key, then parses it back into the same types on load. Both saveSeat and
 * loadSeat record the seat they touched as the selected one, so selectedSeat returns whichever of
 * the two ran last with a stored seat. Enums are stored by constant name. The button path is read
 * back through BottomDrawerButtonPath.fromName, while the display and size modes use valueOf,
 * which throws for a name that is not one of their constants.
 */
package com.bribezo

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps whole configs in five seats of the app's SharedPreferences, one JSON string a seat.
 */
class BottomDrawerConfigStore(context: Context) {
    private val prefs = context.getSharedPreferences("bottom_drawer_seats", Context.MODE_PRIVATE)

    /**
     * The seat last saved to or loaded, 1 when there is none.
     */
    fun selectedSeat(): Int = prefs.getInt("selected_seat", 1)

    fun saveSeat(seat: Int, config: BottomDrawerConfig) {
        val slots = JSONArray()
        config.slots.forEach { slot ->
            slots.put(
                JSONObject()
                    .put("enabled", slot.enabled)
                    .put("buttonPath", slot.buttonPath.name)
                    .put("actionId", slot.actionId)
                    .put("longActionId", slot.longActionId)
                    .put("iconResName", slot.iconResName)
                    .put("webUrl", slot.webUrl)
                    .put("title", slot.title)
            )
        }
        // Slots are written before the top-level object is built, so the array is nested whole
        // under "slots".
        val json = JSONObject()
            .put("enabled", config.enabled)
            .put("displayMode", config.displayMode.name)
            .put("sizeMode", config.sizeMode.name)
            .put("slots", slots)
        // One editor writes the config and the selected seat together, so the two stay in step;
        // apply updates the in-memory preferences at once and writes to disk later.
        prefs.edit().putString("seat_$seat", json.toString()).putInt("selected_seat", seat).apply()
    }

    /**
     * Null for a seat where nothing was recorded.
     */
    fun loadSeat(seat: Int): BottomDrawerConfig? {
        // The elvis return happens before any edit, so loading an empty seat leaves the selected
        // seat as it was.
        val json = JSONObject(prefs.getString("seat_$seat", null) ?: return null)
        prefs.edit().putInt("selected_seat", seat).apply()
        // getJSONArray and the typed getters throw JSONException when a key is missing or has the
        // wrong type, so a seat stored in another shape fails to load instead of falling back to
        // defaults.
        val slots = json.getJSONArray("slots")
        return BottomDrawerConfig(
            enabled = json.getBoolean("enabled"),
            displayMode = BottomDrawerDisplayMode.valueOf(json.getString("displayMode")),
            sizeMode = BottomDrawerSizeMode.valueOf(json.getString("sizeMode")),
            slots = List(slots.length()) { index ->
                val slot = slots.getJSONObject(index)
                BottomDrawerSlotConfig(
                    enabled = slot.getBoolean("enabled"),
                    buttonPath = BottomDrawerButtonPath.fromName(slot.getString("buttonPath")),
                    actionId = slot.getString("actionId"),
                    longActionId = slot.getString("longActionId"),
                    iconResName = slot.getString("iconResName"),
                    webUrl = slot.getString("webUrl"),
                    title = slot.getString("title")
                )
            }
        )
    }
}
