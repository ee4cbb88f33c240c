/*
 * Test helpers that run MainActivity under Robolectric and reach its parts as the tests need:
 * start it, let queued work run, find the current screen, fill fields, read results, open the
 * app's preference files and read the latest toast. Tests call start first and pass its activity
 * to the rest. Anything that posts work needs idle or settle before its effect is checked.
 */
package chemical.applications.interpolation.methods

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// Drives the app the way a user does, for the tests
object Driver {
    fun prefs(name: String) =
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun start(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs what setup posted to the main looper, so that work has finished before a test looks
        // at the activity.
        idle()
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The drawer slides only while the window is drawn, which Robolectric does not do by itself
    fun settle(activity: AppCompatActivity) {
        val canvas = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        // 40 frames of 16 ms move the looper clock 640 ms in all. The decor view is drawn to an
        // offscreen 480 × 800 bitmap after each frame.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            activity.window.decorView.draw(canvas)
        }
    }

    fun screen(activity: AppCompatActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!

    fun vau(activity: AppCompatActivity, id: Int): ValueAndUnit = activity.findViewById(id)

    fun type(activity: AppCompatActivity, vararg entries: Pair<Int, String>) {
        for ((id, text) in entries) vau(activity, id).IN!!.setText(text)
    }

    fun shown(activity: AppCompatActivity, id: Int) = vau(activity, id).getOUT()!!.text.toString()

    fun toastText(): String {
        val toast: Toast = ShadowToast.getLatestToast()
        return toast.view!!.findViewById<TextView>(R.id.toast_text).text.toString()
    }
}
