/*
 * Checks the Settings screen and how its choices reach Home and the theme. It covers the number
 * format spinners and separator choice, the dark style that restarts the activity, and three
 * extras refused to an unpaid user with the feature_disable toast. go triggers a drawer menu item
 * and idles so the new screen is in place; swatches flattens the rows of TL1 into one list of
 * radio buttons.
 */
package chemical.applications.interpolation.methods

import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import chemical.applications.interpolation.methods.Driver.idle
import chemical.applications.interpolation.methods.Driver.prefs
import chemical.applications.interpolation.methods.Driver.shown
import chemical.applications.interpolation.methods.Driver.start
import chemical.applications.interpolation.methods.Driver.type
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private fun go(activity: MainActivity, destination: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(destination, 0)
        idle()
    }

    private fun openSettings(): MainActivity {
        val a = start().get()
        go(a, R.id.nav_settings)
        return a
    }

    private fun swatches(activity: MainActivity): List<RadioButton> {
        val table = activity.findViewById<TableLayout>(R.id.TL1)
        return (0 until table.childCount).flatMap { i ->
            val row = table.getChildAt(i) as TableRow
            (0 until row.childCount).map { row.getChildAt(it) as RadioButton }
        }
    }

    @Test
    fun allDigitsModeHidesDecimalsAndHomeShowsNoExponent() {
        val a = openSettings()
        // Selection 1 of SP1 is expected to hide LL1 and to print results with all their digits.
        a.findViewById<Spinner>(R.id.SP1).setSelection(1)
        idle()
        assertEquals(View.GONE, a.findViewById<LinearLayout>(R.id.LL1).visibility)
        go(a, R.id.nav_home)
        type(a, R.id.VU11 to "0", R.id.VU12 to "1", R.id.VU13 to "3", R.id.VU21 to "0", R.id.VU23 to "1")
        // x2 = 1 on a 0 to 3 range, with y running from 0 to 1, gives 1/3, printed as the full
        // double.
        assertEquals("0.3333333333333333", shown(a, R.id.VU22))
    }

    @Test
    fun decimalsAndGermanSeparatorsReachHome() {
        val a = openSettings()
        a.findViewById<Spinner>(R.id.SP2).setSelection(2)
        idle()
        (a.findViewById<RadioGroup>(R.id.RG4).getChildAt(2) as RadioButton).performClick()
        go(a, R.id.nav_home)
        // Both y texts read as 1234.5 with dot grouping and comma decimals, so y2 is 1234.5
        // whatever x2 is. It is expected with two decimals.
        type(a, R.id.VU11 to "0", R.id.VU12 to "1", R.id.VU13 to "2", R.id.VU21 to "1234,5", R.id.VU23 to "1.234,5")
        assertEquals("1.234,50", shown(a, R.id.VU22))
    }

    @Test
    fun darkStyleRestartsTheActivityInTheDarkTheme() {
        val a = openSettings()
        (a.findViewById<RadioGroup>(R.id.RG3).getChildAt(1) as RadioButton).performClick()
        assertEquals(1, prefs("options").getInt("theme_style", 0))
        // The style change finishes the activity and starts it again. The started intent is built
        // into a fresh activity, and that activity's theme is checked.
        assertTrue(a.isFinishing)
        val restarted = Robolectric.buildActivity(MainActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val font = TypedValue()
        restarted.theme.resolveAttribute(R.attr.normalFont, font, true)
        assertEquals(0xFFE0E0E0.toInt(), font.data)
    }

    @Test
    fun unpaidColourSwatchIsRefused() {
        prefs("options").edit().putString("theme_color", "coral").commit()
        val controller = start()
        val a = controller.get()
        go(a, R.id.nav_settings)
        controller.pause().resume()
        val all = swatches(a)
        // Twenty swatches, each tagged with its colour name; only the stored coral one starts
        // checked.
        assertEquals(20, all.size)
        assertEquals(listOf("coral"), all.filter { it.isChecked }.map { it.tag })
        val blue = all.first { it.tag == "blue" }
        blue.performClick()
        assertEquals(a.getString(R.string.feature_disable), Driver.toastText())
        // A refused click must leave the swatch unchecked, the activity running and the stored
        // colour unchanged.
        assertFalse(blue.isChecked)
        assertFalse(a.isFinishing)
        assertEquals("coral", prefs("options").getString("theme_color", null))
    }

    @Test
    fun unpaidMenuButtonChoiceIsRefused() {
        val a = openSettings()
        val box = a.findViewById<CheckBox>(R.id.CB1)
        box.performClick()
        // Unlike the swatch, the box is expected to stay checked and its preference to be saved,
        // even while the refusal toast shows.
        assertTrue(box.isChecked)
        assertTrue(prefs("options").getBoolean("show_menu_button", false))
        assertEquals(a.getString(R.string.feature_disable), Driver.toastText())
    }

    @Test
    fun unpaidRestoreIsRefused() {
        prefs("options").edit().putInt("decimals", 2).commit()
        val a = openSettings()
        a.findViewById<Button>(R.id.B2).performClick()
        // No dialog opens, and the stored 2 decimals survive the refused restore.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(a.getString(R.string.feature_disable), Driver.toastText())
        assertEquals(2, prefs("options").getInt("decimals", 4))
        assertEquals(View.VISIBLE, a.findViewById<AdView>(R.id.adView).visibility)
    }
}
