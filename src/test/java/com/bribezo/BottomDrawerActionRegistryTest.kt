/*
 * Pins the action registry's catalogue: its entry count, unique ids, group order, favourites and
 * title lookup, plus how BottomDrawerButtonPath.fromName maps names to constants.
 */
package com.bribezo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BottomDrawerActionRegistryTest {
    private val registry = BottomDrawerActionRegistry()

    @Test
    fun catalogueListsGroupsFavoritesAndTitles() {
        assertEquals(34, registry.all().size)
        // There are 34 distinct ids for 34 entries, a count the dialog test also relies on.
        assertEquals(registry.all().size, registry.all().map { it.id }.distinct().size)
        assertEquals(
            listOf("Избранные", "Общее", "Веб кнопки", "Браузер", "Приложение", "Архитектура приложения"),
            registry.groups().take(6)
        )
        // Only the first six of the eleven groups are pinned by name.
        assertEquals(11, registry.groups().size)
        assertTrue(registry.isFavorite("APP_THEME_BLACK_NIGHT"))
        // Favourite lookup is case-sensitive, and the NONE placeholder is never a favourite.
        assertFalse(registry.isFavorite("app_theme_black_night"))
        assertFalse(registry.isFavorite("NONE"))
        assertEquals(14, registry.favoriteIds().size)
        // All 14 favourites are real catalogue ids.
        assertTrue(registry.all().map { it.id }.containsAll(registry.favoriteIds()))
        assertEquals("Вся история", registry.titleFor("HISTORY_OPEN_ALL"))
        // An unknown id gets a fallback title instead of throwing.
        assertEquals("Неизвестно", registry.titleFor("NO_SUCH_ACTION"))
    }

    @Test
    fun buttonPathFromNameFallsBackToAppAction() {
        assertEquals(BottomDrawerButtonPath.WEB_LINK, BottomDrawerButtonPath.fromName("WEB_LINK"))
        assertEquals(BottomDrawerButtonPath.APP_ACTION, BottomDrawerButtonPath.fromName("APP_ACTION"))
        // fromName accepts null and matches case-sensitively, so both null and a lowercase name
        // fall back to APP_ACTION.
        assertEquals(BottomDrawerButtonPath.APP_ACTION, BottomDrawerButtonPath.fromName(null))
        assertEquals(BottomDrawerButtonPath.APP_ACTION, BottomDrawerButtonPath.fromName("web_link"))
    }
}
