/*
 * Checks that the activity's single button opens the settings dialog, and that a config saved
 * there is what the next opening starts from, because the save callback replaces the config the
 * activity holds.
 */
package com.bribezo

import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun buttonOpensTheDialogWithTheConfigSavedLast() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The button is the whole content view, so it is the first child of the content frame.
        val button = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as Button
        // The label comes from the registry title of the constructor action id.
        assertEquals("Конструктор н шторки", button.text)

        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)
        first.findViewById<EditText>(R.id.slot1TitleInput).setText("Моя кнопка")
        first.findViewById<Button>(R.id.bottomDrawerSaveButton).performClick()

        // No idle is needed after Save, because the held config is already replaced by the time
        // the button is clicked again.
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second.isShowing)
        assertEquals("Моя кнопка", second.findViewById<EditText>(R.id.slot1TitleInput).text.toString())
    }
}
