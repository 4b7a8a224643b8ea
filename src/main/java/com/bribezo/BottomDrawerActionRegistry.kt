/*
 * Holds a fixed catalogue of bottom drawer actions, each with an id, a display title and a group
 * name, plus a fixed set of ids marked as favorites. Callers can read the whole list, derive the
 * group names, test or fetch favorite ids, and resolve an id to its title. Both collections are
 * built once per instance and never change, so the methods can be called in any order and always
 * give the same answers.
 */
package com.bribezo

class BottomDrawerActionRegistry {
    /**
     * The order here sets the order of all() and the order of groups after the favorites entry;
     * titleFor matches ids by exact, case-sensitive string.
     */
    private val actions = listOf(
        BottomDrawerActionDefinition("NONE", "Не назначено", "Общее"),
        BottomDrawerActionDefinition("WEB_LINK", "Открыть веб-ссылку", "Веб кнопки"),
        BottomDrawerActionDefinition("BOOKMARKS_OPEN", "Открыть закладки", "Браузер"),
        BottomDrawerActionDefinition("BOOKMARKS_ADD_CURRENT", "Добавить текущую страницу", "Браузер"),
        BottomDrawerActionDefinition("HISTORY_OPEN_ALL", "Вся история", "Браузер"),
        BottomDrawerActionDefinition("APP_SETTINGS_OPEN", "Настройки приложения", "Приложение"),
        BottomDrawerActionDefinition("APP_ANALYSIS_OPEN", "Окно анализа", "Приложение"),
        BottomDrawerActionDefinition("APP_CONSTRUCTOR_OPEN", "Конструктор кнопок", "Приложение"),
        BottomDrawerActionDefinition("APP_BOTTOM_SHEET_CONSTRUCTOR_OPEN", "Конструктор н шторки", "Приложение"),
        BottomDrawerActionDefinition("APP_TABS_OPEN", "Вкладки", "Архитектура приложения"),
        BottomDrawerActionDefinition("APP_NEWS_OPEN", "Новости", "Архитектура приложения"),
        BottomDrawerActionDefinition("APP_NOTES_OPEN", "Заметки", "Архитектура приложения"),
        BottomDrawerActionDefinition("APP_FRAGMENTS_OPEN", "Фрагменты", "Архитектура приложения"),
        BottomDrawerActionDefinition("APP_NETWORK_LOG_OPEN", "Журнал сети", "Архитектура приложения"),
        BottomDrawerActionDefinition("APP_ADVANCED_OPEN", "Расширенные настройки", "Архитектура приложения"),
        BottomDrawerActionDefinition("APP_FILE_MANAGER_OPEN", "Файловый менеджер", "Архитектура приложения"),
        BottomDrawerActionDefinition("APP_SECURITY_OPEN", "Безопасность", "Архитектура приложения"),
        BottomDrawerActionDefinition("APP_LOGS_OPEN", "Системные логи", "Архитектура приложения"),
        BottomDrawerActionDefinition("APP_HELP_OPEN", "Справка", "Архитектура приложения"),
        BottomDrawerActionDefinition("APP_NEW_TAB_CREATE", "Создать вкладку", "Архитектура приложения"),
        BottomDrawerActionDefinition("APP_ANALYSIS_ENABLE_MONITORING", "Анализ: включить мониторинг", "Анализ"),
        BottomDrawerActionDefinition("APP_NOTES_CREATE", "Заметки: создать заметку", "Заметки"),
        BottomDrawerActionDefinition("APP_NOTES_FILE_MANAGER_OPEN", "Заметки: управление файлами", "Заметки"),
        BottomDrawerActionDefinition("APP_NEWS_SOURCES_OPEN", "Новости: источники", "Новости"),
        BottomDrawerActionDefinition("APP_NEWS_SCOPES_OPEN", "Новости: прицелы", "Новости"),
        BottomDrawerActionDefinition("APP_NEWS_SETTINGS_OPEN", "Новости: настройки", "Новости"),
        BottomDrawerActionDefinition("APP_NEWS_HELP_OPEN", "Новости: инструкция", "Новости"),
        BottomDrawerActionDefinition("APP_DOCUMENT_TEXT_INCREASE", "Увеличить текст", "Вид текста"),
        BottomDrawerActionDefinition("APP_DOCUMENT_TEXT_DECREASE", "Уменьшить текст", "Вид текста"),
        BottomDrawerActionDefinition("APP_DOCUMENT_TEXT_RESET", "Текст документа: сброс", "Вид текста"),
        BottomDrawerActionDefinition("APP_DOCUMENT_TEXT_ONLY_TOGGLE", "Текст документа: только текст", "Вид текста"),
        BottomDrawerActionDefinition("APP_THEME_DARK_GLASS", "Тема: Dark Glass", "Стиль"),
        BottomDrawerActionDefinition("APP_THEME_LIGHT_GLASS", "Тема: Light Glass Classic", "Стиль"),
        BottomDrawerActionDefinition("APP_THEME_BLACK_NIGHT", "Тема: Полный черный", "Стиль")
    )

    /**
     * These 14 ids all appear in actions, but nothing checks that, so an id added here without a
     * matching action would still count as a favorite.
     */
    private val favoriteIds = setOf(
        "APP_CONSTRUCTOR_OPEN",
        "APP_BOTTOM_SHEET_CONSTRUCTOR_OPEN",
        "APP_SETTINGS_OPEN",
        "APP_ANALYSIS_OPEN",
        "APP_ANALYSIS_ENABLE_MONITORING",
        "BOOKMARKS_OPEN",
        "HISTORY_OPEN_ALL",
        "APP_NOTES_OPEN",
        "APP_FRAGMENTS_OPEN",
        "APP_NETWORK_LOG_OPEN",
        "APP_NEWS_SETTINGS_OPEN",
        "APP_DOCUMENT_TEXT_INCREASE",
        "APP_DOCUMENT_TEXT_ONLY_TOGGLE",
        "APP_THEME_BLACK_NIGHT"
    )

    /**
     * Returns the backing read-only list itself rather than a copy.
     */
    fun all(): List<BottomDrawerActionDefinition> = actions

    /**
     * The favorites label is prepended and is carried by no action; distinct keeps first-seen
     * order, so the result is 11 names: the favorites label, then the action groups from the first
     * action's group through to the theme group.
     */
    fun groups(): List<String> = listOf("Избранные") + actions.map { it.group }.distinct()

    /**
     * Only exact matches count, so an unknown, empty or differently cased id gives false.
     */
    fun isFavorite(actionId: String): Boolean = actionId in favoriteIds

    /**
     * Returns the same set that isFavorite checks.
     */
    fun favoriteIds(): Set<String> = favoriteIds

    /**
     * Scans actions in order and takes the first match, so "NONE" resolves to its own title, while
     * any id not in the list falls back to the unknown label.
     */
    fun titleFor(actionId: String): String = actions.firstOrNull { it.id == actionId }?.title ?: "Неизвестно"
}
