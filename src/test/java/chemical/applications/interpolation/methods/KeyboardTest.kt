/*
 * Checks MyKeyboard on the Home screen: a tap on a field brings it up instead of the system
 * keyboard, its keys write and delete in the focused field, the decimal key follows the separator
 * mode, the arrows move focus, and back hides it without leaving.
 */
package chemical.applications.interpolation.methods

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import chemical.applications.interpolation.methods.Driver.prefs
import chemical.applications.interpolation.methods.Driver.shown
import chemical.applications.interpolation.methods.Driver.start
import chemical.applications.interpolation.methods.Driver.type
import chemical.applications.interpolation.methods.Driver.vau
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeyboardTest {

    /**
     * Keys are found by their tag, the same string MyKeyboard.onClick switches on.
     */
    private fun press(activity: MainActivity, vararg keys: String) {
        val keyboard = activity.findViewById<MyKeyboard>(R.id.KB1)
        for (key in keys) keyboard.findViewWithTag<Button>(key).performClick()
    }

    @Test
    fun keysTypeIntoTheFocusedFieldAndBackHidesTheKeyboard() {
        val a = start().get()
        type(a, R.id.VU11 to "0", R.id.VU13 to "100", R.id.VU21 to "0", R.id.VU23 to "100")
        val field = vau(a, R.id.VU12).IN!!
        field.performClick()
        val keyboard = a.findViewById<MyKeyboard>(R.id.KB1)
        assertEquals(View.VISIBLE, keyboard.visibility)
        val imm = a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        assertFalse(shadowOf(imm).isSoftInputVisible)

        // Both axes run from 0 to 100, so x2 = 12.5 gives y2 = 12.5.
        press(a, "1", "2", "decimal", "5")
        assertEquals("12.5", field.text.toString())
        assertEquals("12.5000", shown(a, R.id.VU22))
        // No text is selected, so delete removes the one character before the cursor.
        press(a, "delete")
        assertEquals("12.", field.text.toString())

        a.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, keyboard.visibility)
        assertFalse(a.isFinishing)
    }

    @Test
    fun decimalKeyTypesTheGermanSeparator() {
        // Separator mode 2 picks Locale.GERMAN in MyKeyboard, whose decimal separator is a comma.
        prefs("options").edit().putInt("separator_mode", 2).commit()
        val a = start().get()
        vau(a, R.id.VU12).IN!!.performClick()
        press(a, "1", "2", "decimal", "5")
        assertEquals("12,5", vau(a, R.id.VU12).IN!!.text.toString())
    }

    @Test
    fun arrowsSkipResultCellsInTheirColumnAndRow() {
        val a = start().get()
        vau(a, R.id.VU21).IN!!.performClick()
        // Down from VU21 passes over the result cell VU22 and lands on VU23; left from VU21
        // reaches VU11.
        press(a, "down")
        assertTrue(vau(a, R.id.VU23).IN!!.isFocused)
        press(a, "up")
        assertTrue(vau(a, R.id.VU21).IN!!.isFocused)
        press(a, "left")
        assertTrue(vau(a, R.id.VU11).IN!!.isFocused)
        press(a, "right")
        assertTrue(vau(a, R.id.VU21).IN!!.isFocused)
    }
}
