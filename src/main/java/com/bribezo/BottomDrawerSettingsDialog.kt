/*
 * Builds and shows a dialog that edits a bottom drawer configuration: the enabled flag, display
 * mode, size and four button slots. Each slot has a path, a press action, a long-press action, an
 * icon, a title, a web URL and a position. show fills the views from an initial BottomDrawerConfig
 * and wires listeners so that group and search changes rebuild the action spinners. Save and
 * Record seat read the views back into a new config and pass it to onSave. Chosen actions are kept
 * as ids in each spinner's tag, not as positions. Seat buttons pick a numbered seat in
 * BottomDrawerConfigStore, and picking a seat that has stored data reopens the dialog with that
 * data.
 */
package com.bribezo

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

/**
 * Holds only the context and the action registry; each call to show builds its own Dialog, views
 * and local state.
 */
class BottomDrawerSettingsDialog(
    private val context: Context,
    private val registry: BottomDrawerActionRegistry
) {

    /**
     * preferredActionGroup preselects that group when its label is in the group list, and
     * lockActionGroup disables the group spinner. onSave runs on both Save and Record seat, and it
     * is passed on unchanged when a seat reopens the dialog.
     */
    fun show(
        initial: BottomDrawerConfig,
        preferredActionGroup: String? = null,
        lockActionGroup: Boolean = false,
        onSave: (BottomDrawerConfig) -> Unit
    ) {
        val store = BottomDrawerConfigStore(context)

        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_bottom_drawer_settings)

        val enabledSwitch = dialog.findViewById<Switch>(R.id.bottomDrawerEnabledSwitch)
        val displayModeSpinner = dialog.findViewById<Spinner>(R.id.bottomDrawerDisplayModeSpinner)
        val sizeSpinner = dialog.findViewById<Spinner>(R.id.bottomDrawerSizeSpinner)
        val actionGroupSpinner = dialog.findViewById<Spinner>(R.id.bottomDrawerActionGroupSpinner)
        val actionSearchInput = dialog.findViewById<EditText>(R.id.bottomDrawerActionSearchInput)
        val seatButtons = listOf(
            dialog.findViewById<Button>(R.id.bottomDrawerSeat1Button),
            dialog.findViewById<Button>(R.id.bottomDrawerSeat2Button),
            dialog.findViewById<Button>(R.id.bottomDrawerSeat3Button),
            dialog.findViewById<Button>(R.id.bottomDrawerSeat4Button),
            dialog.findViewById<Button>(R.id.bottomDrawerSeat5Button)
        )
        val recordSeatButton = dialog.findViewById<Button>(R.id.bottomDrawerRecordSeatButton)
        val saveButton = dialog.findViewById<Button>(R.id.bottomDrawerSaveButton)
        val closeButton = dialog.findViewById<Button>(R.id.bottomDrawerCloseButton)

        // Starts from the seat remembered by the store. Seat clicks change it, and
        // refreshSeatStyles and Record seat read it.
        var selectedSeat = store.selectedSeat()

        displayModeSpinner.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            listOf("Подвешено всегда", "Жест вверх")
        )
        // These indices must follow the label order in the adapter above; collectConfig maps back
        // with position 1 as SWIPE_UP and any other position as ALWAYS_VISIBLE.
        displayModeSpinner.setSelection(
            when (initial.displayMode) {
                BottomDrawerDisplayMode.ALWAYS_VISIBLE -> 0
                BottomDrawerDisplayMode.SWIPE_UP -> 1
            }
        )

        sizeSpinner.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            listOf("1 - 30%", "2 - 50%", "3 - 100%")
        )
        // Index order matches the three labels; collectConfig turns 0 into COMPACT, 1 into MEDIUM
        // and anything else into FULL.
        sizeSpinner.setSelection(
            when (initial.sizeMode) {
                BottomDrawerSizeMode.COMPACT -> 0
                BottomDrawerSizeMode.MEDIUM -> 1
                BottomDrawerSizeMode.FULL -> 2
            }
        )

        enabledSwitch.isChecked = initial.enabled

        val allActions = registry.all()
        val favoriteIds = registry.favoriteIds()

        // Index 0 is the all-groups label, so the registry group at list index i sits at spinner
        // position i + 1. applyActionFilter compares labels as strings, so a group labelled
        // "Избранные" filters by favorite ids instead of by definition.group.
        val groupItems = listOf("Все группы") + registry.groups()
        actionGroupSpinner.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            groupItems
        )

        // Both a null preference and a label missing from the list give -1, and the spinner then
        // stays on position 0, the all-groups entry.
        val preferredGroupIndex = preferredActionGroup?.let { groupItems.indexOf(it) } ?: -1
        if (preferredGroupIndex >= 0) {
            actionGroupSpinner.setSelection(preferredGroupIndex)
        }
        actionGroupSpinner.isEnabled = !lockActionGroup

        val pathLabels = listOf("Кнопка приложения", "Веб кнопка (ссылка)")
        val pathAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, pathLabels)
        // Pairs the stored icon name with its label. collectConfig indexes iconNames by spinner
        // position, so both lists must keep the same order.
        val iconItems = listOf(
            "auto" to "Авто",
            "startupmarketingconcept_notext" to "startupmarketingconcept_notext",
            "startupmarketingconcept" to "startupmarketingconcept"
        )
        val iconNames = iconItems.map { it.first }
        val iconAdapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            iconItems.map { it.second }
        )
        // The labels 1 to 4 stand for slot positions 0 to 3, which collectConfig hands to
        // normalizeSlotOrder.
        val positionLabels = listOf("1", "2", "3", "4")
        val positionAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, positionLabels)

        val slotSwitches = listOf(
            dialog.findViewById<Switch>(R.id.slot1EnabledSwitch),
            dialog.findViewById<Switch>(R.id.slot2EnabledSwitch),
            dialog.findViewById<Switch>(R.id.slot3EnabledSwitch),
            dialog.findViewById<Switch>(R.id.slot4EnabledSwitch)
        )
        val slotTitleInputs = listOf(
            dialog.findViewById<EditText>(R.id.slot1TitleInput),
            dialog.findViewById<EditText>(R.id.slot2TitleInput),
            dialog.findViewById<EditText>(R.id.slot3TitleInput),
            dialog.findViewById<EditText>(R.id.slot4TitleInput)
        )
        val slotPathSpinners = listOf(
            dialog.findViewById<Spinner>(R.id.slot1PathSpinner),
            dialog.findViewById<Spinner>(R.id.slot2PathSpinner),
            dialog.findViewById<Spinner>(R.id.slot3PathSpinner),
            dialog.findViewById<Spinner>(R.id.slot4PathSpinner)
        )
        val slotWebUrlInputs = listOf(
            dialog.findViewById<EditText>(R.id.slot1WebUrlInput),
            dialog.findViewById<EditText>(R.id.slot2WebUrlInput),
            dialog.findViewById<EditText>(R.id.slot3WebUrlInput),
            dialog.findViewById<EditText>(R.id.slot4WebUrlInput)
        )
        val slotActionSpinners = listOf(
            dialog.findViewById<Spinner>(R.id.slot1ActionSpinner),
            dialog.findViewById<Spinner>(R.id.slot2ActionSpinner),
            dialog.findViewById<Spinner>(R.id.slot3ActionSpinner),
            dialog.findViewById<Spinner>(R.id.slot4ActionSpinner)
        )
        val slotLongActionSpinners = listOf(
            dialog.findViewById<Spinner>(R.id.slot1LongActionSpinner),
            dialog.findViewById<Spinner>(R.id.slot2LongActionSpinner),
            dialog.findViewById<Spinner>(R.id.slot3LongActionSpinner),
            dialog.findViewById<Spinner>(R.id.slot4LongActionSpinner)
        )
        val slotIconSpinners = listOf(
            dialog.findViewById<Spinner>(R.id.slot1IconSpinner),
            dialog.findViewById<Spinner>(R.id.slot2IconSpinner),
            dialog.findViewById<Spinner>(R.id.slot3IconSpinner),
            dialog.findViewById<Spinner>(R.id.slot4IconSpinner)
        )
        val slotPositionSpinners = listOf(
            dialog.findViewById<Spinner>(R.id.slot1PositionSpinner),
            dialog.findViewById<Spinner>(R.id.slot2PositionSpinner),
            dialog.findViewById<Spinner>(R.id.slot3PositionSpinner),
            dialog.findViewById<Spinner>(R.id.slot4PositionSpinner)
        )
        val slotLongHints = listOf(
            dialog.findViewById<TextView>(R.id.slot1LongHint),
            dialog.findViewById<TextView>(R.id.slot2LongHint),
            dialog.findViewById<TextView>(R.id.slot3LongHint),
            dialog.findViewById<TextView>(R.id.slot4LongHint)
        )

        // The same adapter instance serves all four spinners of a kind, because these lists never
        // change.
        slotPathSpinners.forEach { it.adapter = pathAdapter }
        slotIconSpinners.forEach { it.adapter = iconAdapter }
        slotPositionSpinners.forEach { it.adapter = positionAdapter }

        // applyActionFilter reassigns these, and the spinner listeners read them to turn a
        // position into an action id. They must always match the adapter currently set on the
        // action spinners.
        var filteredActions = allActions
        var filteredIds = filteredActions.map { it.id }

        // Rebuilds the action spinners from the selected group and search query;
        // falls back to all actions when nothing matches. Favorites come first.
        fun applyActionFilter() {
            // getOrElse covers an invalid position such as -1 when nothing is selected, treating
            // it as all groups.
            val group = groupItems.getOrElse(actionGroupSpinner.selectedItemPosition) { "Все группы" }
            val query = actionSearchInput.text?.toString()?.trim().orEmpty().lowercase()
            val filtered = allActions.filter { definition ->
                val groupMatch = when {
                    group == "Все группы" -> true
                    group == "Избранные" -> favoriteIds.contains(definition.id)
                    else -> definition.group == group
                }
                if (!groupMatch) return@filter false
                // With a blank query, every action that passes the group test is kept.
                if (query.isBlank()) return@filter true
                // The match ignores case because both sides are lowercased, and it checks the
                // title or the group name.
                definition.title.lowercase().contains(query) || definition.group.lowercase().contains(query)
            }.ifEmpty { allActions }
            // false sorts before true, so favorites come first, then the rest by group and then
            // title. For example, a favorite in group "B" comes before a non-favorite in group
            // "A".
            filteredActions = filtered.sortedWith(
                compareBy<BottomDrawerActionDefinition> { !favoriteIds.contains(it.id) }
                    .thenBy { it.group }
                    .thenBy { it.title }
            )
            filteredIds = filteredActions.map { it.id }
            val filteredTitles = filteredActions.map {
                // The star only changes the displayed text; filteredIds keeps the plain ids in the
                // same order.
                val favPrefix = if (favoriteIds.contains(it.id)) "★ " else ""
                "$favPrefix${it.group}: ${it.title}"
            }
            val actionAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, filteredTitles)
            // The spinner tag holds the chosen action id across adapter swaps, because positions
            // change whenever the filter or sort changes. An id missing from the new list selects
            // index 0 and stays in the tag until the user picks another action.
            slotActionSpinners.forEach { spinner ->
                val currentId = spinner.tag as? String ?: "NONE"
                spinner.adapter = actionAdapter
                spinner.setSelection(filteredIds.indexOf(currentId).takeIf { it >= 0 } ?: 0)
            }
            slotLongActionSpinners.forEach { spinner ->
                val currentId = spinner.tag as? String ?: "NONE"
                spinner.adapter = actionAdapter
                spinner.setSelection(filteredIds.indexOf(currentId).takeIf { it >= 0 } ?: 0)
            }
        }

        // Any group change rebuilds both action spinner sets through applyActionFilter.
        actionGroupSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                applyActionFilter()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Every edit to the search text reruns the filter and replaces the adapters.
        actionSearchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                applyActionFilter()
            }
        })
        // Clearing the text fires afterTextChanged, so the filter reruns. Search is disabled only
        // when the group is locked, and the hint then names the pinned group; otherwise the hint
        // is left as it was.
        if (preferredActionGroup != null) {
            actionSearchInput.setText("")
            actionSearchInput.isEnabled = !lockActionGroup
            actionSearchInput.hint = if (lockActionGroup) {
                "Группа закреплена: $preferredActionGroup"
            } else {
                actionSearchInput.hint
            }
        }

        // Only the first four stored slots are read. Views and listeners are set only for the
        // indices present in initial.slots.
        initial.slots.take(4).forEachIndexed { index, slot ->
            slotSwitches[index].isChecked = slot.enabled
            slotTitleInputs[index].setText(slot.title)
            slotPathSpinners[index].setSelection(if (slot.buttonPath == BottomDrawerButtonPath.WEB_LINK) 1 else 0)
            slotWebUrlInputs[index].setText(slot.webUrl)
            // The stored ids go into the tags before the first applyActionFilter, so that call can
            // find and select them.
            slotActionSpinners[index].tag = slot.actionId
            slotLongActionSpinners[index].tag = slot.longActionId
            // An unknown icon name gives indexOf -1, which is clamped to 0, the "auto" entry.
            slotIconSpinners[index].setSelection(iconNames.indexOf(slot.iconResName).coerceAtLeast(0))
            // Each position spinner starts at its own index, so saving without changes keeps the
            // slot order.
            slotPositionSpinners[index].setSelection(index)
            updateLongActionHint(slotLongHints[index], slot.longActionId)
            // Sets the initial visibility from the stored path before any listener has fired.
            updatePathViews(
                pathPosition = slotPathSpinners[index].selectedItemPosition,
                actionSpinner = slotActionSpinners[index],
                longActionSpinner = slotLongActionSpinners[index],
                webUrlInput = slotWebUrlInputs[index]
            )

            slotPathSpinners[index].onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    updatePathViews(position, slotActionSpinners[index], slotLongActionSpinners[index], slotWebUrlInputs[index])
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            slotLongActionSpinners[index].onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // After an adapter swap, a missing id lands on position 0. Returning here
                    // keeps the stored id in the tag instead of replacing it with the first listed
                    // action.
                    if (position == 0 && slotLongActionSpinners[index].tag !in filteredIds) return
                    // A position outside filteredIds maps to "NONE", and the hint is refreshed
                    // from the new id.
                    val selectedId = filteredIds.getOrElse(position) { "NONE" }
                    slotLongActionSpinners[index].tag = selectedId
                    updateLongActionHint(slotLongHints[index], selectedId)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            slotActionSpinners[index].onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Same guard as for the long-press spinner: a fallback to position 0 must not
                    // overwrite the stored press action id.
                    if (position == 0 && slotActionSpinners[index].tag !in filteredIds) return
                    slotActionSpinners[index].tag = filteredIds.getOrElse(position) { "NONE" }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        // Runs once the tags are seeded. The loop below then reselects each slot by its stored id
        // in the filtered list, and an id that is absent selects 0, which the listener guard
        // ignores.
        applyActionFilter()
        initial.slots.take(4).forEachIndexed { index, slot ->
            slotActionSpinners[index].setSelection(filteredIds.indexOf(slot.actionId).coerceAtLeast(0))
            slotLongActionSpinners[index].setSelection(filteredIds.indexOf(slot.longActionId).coerceAtLeast(0))
        }

        // Marks the chosen seat with a dot and full opacity. For example, when selectedSeat is 3,
        // the third button reads "●3" and the others stay at alpha 0.8.
        fun refreshSeatStyles() {
            seatButtons.forEachIndexed { index, button ->
                val seat = index + 1
                val isSelected = seat == selectedSeat
                button.text = if (isSelected) "●$seat" else "$seat"
                button.alpha = if (isSelected) 1.0f else 0.8f
            }
        }

        refreshSeatStyles()
        seatButtons.forEachIndexed { index, button ->
            val seat = index + 1
            // A click always selects the seat. If the store has a config for that seat, this
            // dialog closes and show runs again with it, with the group unlocked; otherwise the
            // current edits stay on screen.
            button.setOnClickListener {
                selectedSeat = seat
                refreshSeatStyles()
                val loaded = store.loadSeat(seat)
                if (loaded != null) {
                    dialog.dismiss()
                    show(loaded, preferredActionGroup = null, lockActionGroup = false, onSave = onSave)
                }
            }
        }

        // Reads only the views and builds a new config; it does not write to the store.
        fun collectConfig(): BottomDrawerConfig {
            val sizeMode = when (sizeSpinner.selectedItemPosition) {
                0 -> BottomDrawerSizeMode.COMPACT
                1 -> BottomDrawerSizeMode.MEDIUM
                else -> BottomDrawerSizeMode.FULL
            }
            val displayMode = if (displayModeSpinner.selectedItemPosition == 1) {
                BottomDrawerDisplayMode.SWIPE_UP
            } else {
                BottomDrawerDisplayMode.ALWAYS_VISIBLE
            }

            val sourceSlots = (0..3).map { index ->
                val path = if (slotPathSpinners[index].selectedItemPosition == 1) {
                    BottomDrawerButtonPath.WEB_LINK
                } else {
                    BottomDrawerButtonPath.APP_ACTION
                }
                // A web slot stores the fixed id "WEB_LINK" and ignores the press spinner's tag.
                // The long-press id is still taken from its tag, even though updatePathViews
                // disables that spinner.
                val pressActionId = if (path == BottomDrawerButtonPath.WEB_LINK) {
                    "WEB_LINK"
                } else {
                    slotActionSpinners[index].tag as? String ?: "NONE"
                }
                BottomDrawerSlotConfig(
                    enabled = slotSwitches[index].isChecked,
                    buttonPath = path,
                    actionId = pressActionId,
                    longActionId = slotLongActionSpinners[index].tag as? String ?: "NONE",
                    iconResName = iconNames[slotIconSpinners[index].selectedItemPosition],
                    webUrl = slotWebUrlInputs[index].text.toString().trim(),
                    title = slotTitleInputs[index].text.toString().ifBlank { "Кнопка ${index + 1}" }
                )
            }
            // Clamped so normalizeSlotOrder only ever receives positions 0 to 3.
            val desiredPositions = (0..3).map { index ->
                slotPositionSpinners[index].selectedItemPosition.coerceIn(0, 3)
            }
            val slots = normalizeSlotOrder(sourceSlots, desiredPositions)

            return BottomDrawerConfig(
                enabled = enabledSwitch.isChecked,
                displayMode = displayMode,
                sizeMode = sizeMode,
                slots = slots
            )
        }

        // Writes the current view state to the selected seat and also reports it through onSave,
        // but leaves the dialog open.
        recordSeatButton.setOnClickListener {
            val current = collectConfig()
            store.saveSeat(selectedSeat, current)
            onSave(current)
            refreshSeatStyles()
        }

        // Reports the config and closes the dialog without writing any seat.
        saveButton.setOnClickListener {
            onSave(collectConfig())
            dialog.dismiss()
        }

        closeButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    // Puts each slot at its requested position; if that position is taken,
    // the slot goes to the first free one.
    private fun normalizeSlotOrder(
        sourceSlots: List<BottomDrawerSlotConfig>,
        desiredPositions: List<Int>
    ): List<BottomDrawerSlotConfig> {
        // Starts from four default slots. taken records which positions are already filled, in
        // source order, so earlier slots win their requested place.
        val result = MutableList(4) { BottomDrawerSlotConfig() }
        val taken = BooleanArray(4)
        sourceSlots.forEachIndexed { index, slot ->
            val requested = desiredPositions.getOrElse(index) { index }.coerceIn(0, 3)
            if (!taken[requested]) {
                result[requested] = slot
                taken[requested] = true
                return@forEachIndexed
            }
            // Worked case: desired [1, 1, 0, 3] puts slot 0 at 1. Slot 1 finds 1 taken and gets
            // free slot 0, slot 2 finds 0 taken and gets 2, and slot 3 gets 3.
            val fallback = taken.indexOfFirst { !it }
            // The result is -1 only when all four places are full, and then the extra slot is
            // dropped; this happens only with more than four source slots.
            if (fallback >= 0) {
                result[fallback] = slot
                taken[fallback] = true
            }
        }
        return result
    }

    /**
     * "NONE" hides the hint. Any other id shows the registry's title for that action.
     */
    private fun updateLongActionHint(hintView: TextView, actionId: String) {
        val hasLongAction = actionId != "NONE"
        hintView.visibility = if (hasLongAction) View.VISIBLE else View.GONE
        if (hasLongAction) {
            hintView.text = "Долгое нажатие: ${registry.titleFor(actionId)}"
        }
    }

    private fun updatePathViews(
        pathPosition: Int,
        actionSpinner: Spinner,
        longActionSpinner: Spinner,
        webUrlInput: EditText
    ) {
        // Position 1 is the web entry of pathLabels. For a web slot, the press spinner is hidden
        // and the URL field is shown, while the long-press spinner stays visible but disabled.
        val isWebPath = pathPosition == 1
        actionSpinner.visibility = if (isWebPath) View.GONE else View.VISIBLE
        webUrlInput.visibility = if (isWebPath) View.VISIBLE else View.GONE
        longActionSpinner.isEnabled = !isWebPath
    }
}
