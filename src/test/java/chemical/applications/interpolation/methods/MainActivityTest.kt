package chemical.applications.interpolation.methods

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsHomeWithToolbarAndRestyledDrawerHeaders() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Interpolation", activity.supportActionBar!!.title.toString())
        assertTrue(currentScreen(activity) is Home)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        for (id in listOf(R.id.G1, R.id.G2)) {
            val title = menu.findItem(id).title as SpannableString
            assertEquals(1, title.getSpans(0, title.length, TextAppearanceSpan::class.java).size)
        }
    }

    @Test
    fun drawerMovesBetweenHomeAndSettings() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        activity.findViewById<Button>(R.id.B1).performClick()
        settle(activity)
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT))
        val navView = activity.findViewById<NavigationView>(R.id.nav_view)
        navView.menu.performIdentifierAction(R.id.nav_settings, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(currentScreen(activity) is Settings)
        assertEquals("Settings", activity.supportActionBar!!.title.toString())
        navView.menu.performIdentifierAction(R.id.nav_home, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(currentScreen(activity) is Home)
    }

    // The drawer slides only while the window is drawn, which Robolectric does not do by itself
    private fun settle(activity: AppCompatActivity) {
        val canvas = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            activity.window.decorView.draw(canvas)
        }
    }

    private fun currentScreen(activity: AppCompatActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!
}
