/*
 * Drives BottomDrawerSettingsDialog under Robolectric against the activity built for each test.
 * open shows the dialog with an initial config, an optional preferred group and a lock flag. It
 * then idles the main looper so queued work runs and returns the latest dialog, while every config
 * passed to the save callback collects in saved. The select and click helpers also idle after
 * acting, so listeners have run before the asserts. The cases cover filling views from a config,
 * filtering action lists by group and search, the group lock, web and app paths, the long-press
 * hint, saving, recording seats and closing.
 */
package com.bribezo

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BottomDrawerSettingsDialogTest {
    /**
     * The activity is the context for both the dialog and the store, so seats a test writes
     * through the store are the ones the dialog sees.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Every config passed to the callback lands here, by Save or by Record, so single() checks
     * that exactly one was passed.
     */
    private val saved = mutableListOf<BottomDrawerConfig>()

    /**
     * Runs tasks queued on the main looper, such as spinner selection callbacks, which Robolectric
     * does not run until the looper is idled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(
        initial: BottomDrawerConfig = BottomDrawerConfig(),
        group: String? = null,
        lock: Boolean = false
    ): Dialog {
        BottomDrawerSettingsDialog(activity, BottomDrawerActionRegistry()).show(initial, group, lock) { saved += it }
        idle()
        // After a recorded seat is chosen, this returns the newly opened dialog rather than the
        // first one.
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.spinner(id: Int): Spinner = findViewById(id)

    private fun Dialog.select(id: Int, position: Int) {
        spinner(id).setSelection(position)
        idle()
    }

    private fun Dialog.click(id: Int) {
        findViewById<Button>(id).performClick()
        idle()
    }

    /**
     * Reads the adapter's display strings in adapter order.
     */
    private fun Spinner.items() = (0 until adapter.count).map { adapter.getItem(it).toString() }

    /**
     * Slot 1's action spinner is read as the current filtered action list.
     */
    private fun Dialog.actions() = spinner(R.id.slot1ActionSpinner).items()

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showFillsTheViewsFromTheInitialConfig() {
        // The positional arguments are enabled, path, actionId, longActionId, iconResName, webUrl
        // and title.
        val web = BottomDrawerSlotConfig(
            true, BottomDrawerButtonPath.WEB_LINK, "WEB_LINK", "HISTORY_OPEN_ALL",
            "startupmarketingconcept", "https://example.org", "Сайт"
        )
        // The values are enabled, display mode, size mode and a list of three slots.
        val dialog = open(
            BottomDrawerConfig(
                true, BottomDrawerDisplayMode.SWIPE_UP, BottomDrawerSizeMode.FULL,
                listOf(BottomDrawerSlotConfig(), web, BottomDrawerSlotConfig(actionId = "APP_NEWS_HELP_OPEN"))
            )
        )
        assertTrue(dialog.findViewById<Switch>(R.id.bottomDrawerEnabledSwitch).isChecked)
        // Spinner positions follow enum order, so SWIPE_UP is at 1 and FULL is at 2.
        assertEquals(1, dialog.spinner(R.id.bottomDrawerDisplayModeSpinner).selectedItemPosition)
        assertEquals(2, dialog.spinner(R.id.bottomDrawerSizeSpinner).selectedItemPosition)
        assertTrue(dialog.findViewById<Switch>(R.id.slot2EnabledSwitch).isChecked)
        assertFalse(dialog.findViewById<Switch>(R.id.slot1EnabledSwitch).isChecked)
        assertEquals("Сайт", dialog.text(R.id.slot2TitleInput))
        assertEquals(1, dialog.spinner(R.id.slot2PathSpinner).selectedItemPosition)
        assertEquals("https://example.org", dialog.text(R.id.slot2WebUrlInput))
        // Labels read as an optional star for a favourite, then the group, a colon and the title.
        assertEquals("★ Браузер: Вся история", dialog.spinner(R.id.slot2LongActionSpinner).selectedItem)
        assertEquals("Новости: Новости: инструкция", dialog.spinner(R.id.slot3ActionSpinner).selectedItem)
        assertEquals("Общее: Не назначено", dialog.spinner(R.id.slot1ActionSpinner).selectedItem)
        assertEquals(2, dialog.spinner(R.id.slot2IconSpinner).selectedItemPosition)
        // Slot 3 sits at position index 2, the same as its index in the slot list.
        assertEquals(2, dialog.spinner(R.id.slot3PositionSpinner).selectedItemPosition)
        assertEquals("Долгое нажатие: Вся история", dialog.text(R.id.slot2LongHint))
        // The ● marks the selected seat, which is 1 when no seat has been saved or loaded.
        assertEquals(listOf("●1", "2", "3", "4", "5"), seatTexts(dialog))
    }

    @Test
    fun actionListsFilterByGroupAndSearchWithFavoritesFirst() {
        val dialog = open(BottomDrawerConfig(slots = listOf(BottomDrawerSlotConfig(actionId = "APP_NEWS_HELP_OPEN"))))
        val all = dialog.actions()
        assertEquals(34, all.size)
        // The unfiltered list holds all 34 entries, with the 14 favourites sorted ahead of the
        // rest.
        assertTrue(all.take(14).all { it.startsWith("★ ") } && all.drop(14).none { it.startsWith("★ ") })

        dialog.select(R.id.bottomDrawerActionGroupSpinner, 9) // "Новости"
        assertEquals(
            listOf(
                "★ Новости: Новости: настройки", "Новости: Новости: инструкция",
                "Новости: Новости: источники", "Новости: Новости: прицелы"
            ),
            dialog.actions()
        )
        // The slot keeps its action across the new list.
        assertEquals("Новости: Новости: инструкция", dialog.spinner(R.id.slot1ActionSpinner).selectedItem)

        dialog.select(R.id.bottomDrawerActionGroupSpinner, 1) // "Избранные"
        // The favourites group gives exactly the starred head of the full list, in the same order.
        assertEquals(all.take(14), dialog.actions())

        dialog.select(R.id.bottomDrawerActionGroupSpinner, 0)
        val search = dialog.findViewById<EditText>(R.id.bottomDrawerActionSearchInput)
        search.setText("  СТИЛЬ ") // matches the group, not the titles
        idle()
        assertEquals(
            listOf("★ Стиль: Тема: Полный черный", "Стиль: Тема: Dark Glass", "Стиль: Тема: Light Glass Classic"),
            dialog.actions()
        )
        // A query with no match falls back to the full list, not an empty one, and no idle is
        // needed, so filtering runs directly on the text change.
        search.setText("no such action")
        assertEquals(all, dialog.actions())
        // The search that left the slot's action out did not replace it.
        assertEquals("Новости: Новости: инструкция", dialog.spinner(R.id.slot1ActionSpinner).selectedItem)
    }

    @Test
    fun preferredGroupIsSelectedAndLockDisablesTheFilter() {
        val kept = BottomDrawerSlotConfig(actionId = "APP_NEWS_HELP_OPEN", longActionId = "HISTORY_OPEN_ALL")
        // The lock narrows every action list to the group's three entries, even though the slot's
        // chosen actions lie outside it.
        val locked = open(BottomDrawerConfig(slots = listOf(kept)), group = "Стиль", lock = true)
        val groupSpinner = locked.spinner(R.id.bottomDrawerActionGroupSpinner)
        val search = locked.findViewById<EditText>(R.id.bottomDrawerActionSearchInput)
        assertEquals("Стиль", groupSpinner.selectedItem)
        assertFalse(groupSpinner.isEnabled)
        assertFalse(search.isEnabled)
        // The lock disables both the group spinner and the search box, and the hint names the
        // locked group.
        assertEquals("Группа закреплена: Стиль", search.hint.toString())
        assertEquals(3, locked.actions().size)
        // Actions outside the locked group are saved as they were.
        locked.click(R.id.bottomDrawerSaveButton)
        // Slot 0 keeps both of its ids even though the locked lists never contained them.
        assertEquals(kept.actionId to kept.longActionId, saved.single().let { it.slots[0].actionId to it.slots[0].longActionId })

        // A preferred group without the lock is preselected but leaves the filter editable, with
        // the normal search hint.
        val preferred = open(group = "Стиль")
        assertEquals("Стиль", preferred.spinner(R.id.bottomDrawerActionGroupSpinner).selectedItem)
        assertTrue(preferred.findViewById<EditText>(R.id.bottomDrawerActionSearchInput).isEnabled)
        assertEquals("Поиск действия", preferred.findViewById<EditText>(R.id.bottomDrawerActionSearchInput).hint)
    }

    @Test
    fun webPathShowsTheUrlInputAndTheAppPathUndoesIt() {
        val dialog = open()
        val action = dialog.spinner(R.id.slot1ActionSpinner)
        val longAction = dialog.spinner(R.id.slot1LongActionSpinner)
        val url = dialog.findViewById<EditText>(R.id.slot1WebUrlInput)
        // The URL input starts hidden because a default slot uses APP_ACTION.
        assertEquals(View.GONE, url.visibility)

        // Position 1 is WEB_LINK: the action spinner hides and the URL input shows, while the
        // long-press spinner stays visible but disabled.
        dialog.select(R.id.slot1PathSpinner, 1)
        assertEquals(View.GONE, action.visibility)
        assertEquals(View.VISIBLE, url.visibility)
        assertFalse(longAction.isEnabled)

        // Going back to position 0 (APP_ACTION) restores all three views.
        dialog.select(R.id.slot1PathSpinner, 0)
        assertEquals(View.VISIBLE, action.visibility)
        assertEquals(View.GONE, url.visibility)
        assertTrue(longAction.isEnabled)
    }

    @Test
    fun longPressHintNamesTheActionAndHidesForNone() {
        val dialog = open()
        val hint = dialog.findViewById<TextView>(R.id.slot1LongHint)
        // The default long action is NONE, so the hint starts hidden.
        assertEquals(View.GONE, hint.visibility)

        // Position 0 of the unfiltered list is APP_ANALYSIS_ENABLE_MONITORING, as the save test
        // shows, and the hint gives its title without a group prefix.
        dialog.select(R.id.slot1LongActionSpinner, 0)
        assertEquals(View.VISIBLE, hint.visibility)
        assertEquals("Долгое нажатие: Анализ: включить мониторинг", hint.text.toString())

        // Choosing the NONE entry, found by its label, hides the hint again.
        dialog.select(R.id.slot1LongActionSpinner, dialog.actions().indexOf("Общее: Не назначено"))
        assertEquals(View.GONE, hint.visibility)
    }

    @Test
    fun saveHandsBackTheCollectedConfigAndCloses() {
        val dialog = open()
        dialog.findViewById<Switch>(R.id.bottomDrawerEnabledSwitch).isChecked = true
        dialog.select(R.id.bottomDrawerDisplayModeSpinner, 1)
        dialog.select(R.id.bottomDrawerSizeSpinner, 0)
        // Position 0 gives slot 1 APP_ANALYSIS_ENABLE_MONITORING, and reordering moves slot 1 to
        // index 2, hence the check on slots[2].
        dialog.select(R.id.slot1ActionSpinner, 0)
        dialog.select(R.id.slot2PathSpinner, 1)
        // The spaces around the URL show that it is trimmed on save.
        dialog.findViewById<EditText>(R.id.slot2WebUrlInput).setText("  https://example.org  ")
        dialog.findViewById<EditText>(R.id.slot3TitleInput).setText("Третья")
        dialog.select(R.id.slot1PositionSpinner, 2) // slot 3 asks for place 2 too and gets the lowest free one, 0

        dialog.click(R.id.bottomDrawerSaveButton)

        val config = saved.single()
        assertEquals(true, config.enabled)
        assertEquals(BottomDrawerDisplayMode.SWIPE_UP, config.displayMode)
        assertEquals(BottomDrawerSizeMode.COMPACT, config.sizeMode)
        // The default config has four slots. Slot 1 takes place 2, slot 3 asks for 2 as well and
        // gets 0, and slots 2 and 4 keep 1 and 3; untouched titles default to "Кнопка n" by their
        // original slot number.
        assertEquals(listOf("Третья", "Кнопка 2", "Кнопка 1", "Кнопка 4"), config.slots.map { it.title })
        assertEquals("APP_ANALYSIS_ENABLE_MONITORING", config.slots[2].actionId)
        assertEquals(BottomDrawerButtonPath.WEB_LINK, config.slots[1].buttonPath)
        // A web-path slot saves WEB_LINK as its actionId, whatever the action spinner held.
        assertEquals("WEB_LINK", config.slots[1].actionId)
        assertEquals("https://example.org", config.slots[1].webUrl)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun recordStoresTheConfigInTheSelectedSeatAndStaysOpen() {
        val dialog = open()
        dialog.findViewById<EditText>(R.id.slot1TitleInput).setText("Записанная")
        // Record passes the config to the callback and writes it to seat 1, the selected seat by
        // default.
        dialog.click(R.id.bottomDrawerRecordSeatButton)

        assertEquals("Записанная", saved.single().slots[0].title)
        // Data-class equality compares every field, so this checks that the store round-trips the
        // config exactly.
        assertEquals(saved.single(), BottomDrawerConfigStore(activity).loadSeat(1))
        assertTrue(dialog.isShowing)
    }

    @Test
    fun choosingASeatMovesTheMarkAndARecordedSeatReopensFilledFromIt() {
        val seat3 = BottomDrawerConfig(slots = List(4) { BottomDrawerSlotConfig(title = "Место 3") })
        BottomDrawerConfigStore(activity).saveSeat(3, seat3)
        // Seat 1 is written last so that it is the selected seat when the dialog opens, while seat
        // 3 holds a title that can be recognised.
        BottomDrawerConfigStore(activity).saveSeat(1, BottomDrawerConfig())
        val dialog = open()

        dialog.click(R.id.bottomDrawerSeat2Button) // empty
        // Clicking an empty seat only moves the mark, and the dialog stays open with its current
        // values.
        assertEquals(listOf("1", "●2", "3", "4", "5"), seatTexts(dialog))
        assertTrue(dialog.isShowing)

        // A recorded seat dismisses this dialog and opens a new one, filled from the seat and
        // marked as selected.
        dialog.click(R.id.bottomDrawerSeat3Button)
        val reopened = ShadowDialog.getLatestDialog()
        assertFalse(dialog.isShowing)
        assertTrue(reopened.isShowing)
        assertEquals("Место 3", reopened.text(R.id.slot4TitleInput))
        assertEquals(listOf("1", "2", "●3", "4", "5"), seatTexts(reopened))

        reopened.click(R.id.bottomDrawerSaveButton)
        // Saving from the reopened dialog still reaches the original callback.
        assertEquals("Место 3", saved.single().slots[0].title)
    }

    @Test
    fun closeDismissesWithoutSaving() {
        val dialog = open()
        dialog.click(R.id.bottomDrawerCloseButton)
        assertFalse(dialog.isShowing)
        assertTrue(saved.isEmpty())
    }

    /**
     * Gives the seat button labels in seat order, for checking where the ● mark sits.
     */
    private fun seatTexts(dialog: Dialog) = listOf(
        R.id.bottomDrawerSeat1Button, R.id.bottomDrawerSeat2Button, R.id.bottomDrawerSeat3Button,
        R.id.bottomDrawerSeat4Button, R.id.bottomDrawerSeat5Button
    ).map { dialog.text(it) }
}
