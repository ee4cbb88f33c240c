/*
 * Checks MainActivity's start and its drawer. It covers the toolbar title, Home as the first
 * screen, one TextAppearanceSpan on each drawer group title, and moving to Settings and back
 * through the menu, with the title following the screen.
 */
package chemical.applications.interpolation.methods

import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.widget.Button
import androidx.drawerlayout.widget.DrawerLayout
import chemical.applications.interpolation.methods.Driver.idle
import chemical.applications.interpolation.methods.Driver.screen
import chemical.applications.interpolation.methods.Driver.start
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsHomeWithToolbarAndRestyledDrawerHeaders() {
        val activity = start().get()
        assertEquals("Interpolation", activity.supportActionBar!!.title.toString())
        assertTrue(screen(activity) is Home)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        for (id in listOf(R.id.G1, R.id.G2)) {
            // The cast fails the test if a group title was left as plain text.
            val title = menu.findItem(id).title as SpannableString
            assertEquals(1, title.getSpans(0, title.length, TextAppearanceSpan::class.java).size)
        }
    }

    @Test
    fun drawerMovesBetweenHomeAndSettings() {
        val activity = start().get()
        activity.findViewById<Button>(R.id.B1).performClick()
        // Opening the drawer animates, so the window is drawn frame by frame before the open state
        // is read.
        Driver.settle(activity)
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.LEFT))
        val navView = activity.findViewById<NavigationView>(R.id.nav_view)
        // Triggers the menu item directly; idle then lets the resulting screen change run before
        // the screen is read.
        navView.menu.performIdentifierAction(R.id.nav_settings, 0)
        idle()
        assertTrue(screen(activity) is Settings)
        assertEquals("Settings", activity.supportActionBar!!.title.toString())
        navView.menu.performIdentifierAction(R.id.nav_home, 0)
        idle()
        assertTrue(screen(activity) is Home)
    }
}
