package com.bribezo

import android.app.Activity
import android.os.Bundle
import android.widget.Button

/**
 * Launcher: one button that opens the settings dialog with the config held here.
 */
class MainActivity : Activity() {
    private var config = BottomDrawerConfig()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val registry = BottomDrawerActionRegistry()
        val settingsDialog = BottomDrawerSettingsDialog(this, registry)
        setContentView(Button(this).apply {
            text = registry.titleFor("APP_BOTTOM_SHEET_CONSTRUCTOR_OPEN")
            setOnClickListener { settingsDialog.show(config) { config = it } }
        })
    }
}
