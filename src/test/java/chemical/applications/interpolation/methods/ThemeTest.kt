/*
 * Checks Theme in three ways: a stored style and colour must reach the activity's theme,
 * changeToTheme must leave only the chosen launcher alias enabled and restart MainActivity, and
 * every colour name, style and app code must map to a logo. colour reads an attribute's resolved
 * data from the activity theme.
 */
package chemical.applications.interpolation.methods

import android.content.ComponentName
import android.content.pm.PackageManager
import android.util.TypedValue
import chemical.applications.interpolation.methods.Driver.prefs
import chemical.applications.interpolation.methods.Driver.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemeTest {

    private fun colour(activity: MainActivity, attr: Int): Int {
        val value = TypedValue()
        activity.theme.resolveAttribute(attr, value, true)
        return value.data
    }

    @Test
    fun storedStyleAndColourAreApplied() {
        prefs("options").edit().putInt("theme_style", 1).putString("theme_color", "coral").commit()
        val a = start().get()
        assertEquals(a.getColor(R.color.coral), colour(a, androidx.appcompat.R.attr.colorPrimary))
        assertEquals(0xFFE0E0E0.toInt(), colour(a, R.attr.normalFont))
    }

    @Test
    fun changeToThemeEnablesOnlyTheChosenLauncherAlias() {
        val a = start().get()
        val pm = a.packageManager
        fun state(alias: Theme.IconColour) = pm.getComponentEnabledSetting(ComponentName(a, a.packageName + "." + alias.name))
        // Alias names are the package name plus an IconColour name. PTMint starts enabled and
        // CCoral disabled; the lookup finds the disabled one only with MATCH_DISABLED_COMPONENTS.
        assertEquals(true, pm.getActivityInfo(ComponentName(a, a.packageName + ".PTMint"), 0).enabled)
        assertEquals(false, pm.getActivityInfo(ComponentName(a, a.packageName + ".CCoral"), PackageManager.MATCH_DISABLED_COMPONENTS).enabled)

        prefs("options").edit().putInt("theme_icon", 0).putString("theme_color", "coral").commit()
        // With theme_icon 0 and coral stored, changeToTheme is expected to enable CCoral, disable
        // every other alias and start MainActivity again.
        Theme.changeToTheme(a)
        for (alias in Theme.IconColour.entries) {
            val expected = if (alias == Theme.IconColour.CCoral) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            assertEquals(alias.name, expected, state(alias))
        }
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun everyColourAndAppHasALogo() {
        val a = start().get()
        val colours = listOf("aqua green", "blue", "brown", "cerulean", "cian", "coral", "deep blue", "cherry",
            "glaucous", "gray", "gray blue", "green", "mint", "olivine", "orange", "pink", "purple", "red",
            "sky magenta", "yellow", "unknown")
        // Each of the 21 names, unknown included, must give a logo on its own and for each of
        // styles 0 to 2. Each app code in the loop below must give one too.
        for (c in colours) {
            assertNotNull(c, Theme.getLogo(a, c))
            for (style in 0..2) assertNotNull(c, Theme.getAppLogo(a, style, c))
        }
        for (app in listOf("ap", "dn", "gl", "im", "le", "mo", "pl", "ps", "ra", "rt", "sd", "sh", "st", "uc", "vp", "ca")) {
            assertNotNull(app, Theme.getAppLogo(a, app))
        }
    }
}
