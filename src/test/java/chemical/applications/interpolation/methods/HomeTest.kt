/*
 * Checks the Home screen through MainActivity: linear and bilinear results and their captions, red
 * text for unreadable input, inputs and the chosen type surviving a restart, clearing that touches
 * one type only, labels shown while the header is held, and copying a result by long press. Each
 * test starts a fresh activity and sets the field texts directly, so every result follows from the
 * typed numbers alone.
 */
package chemical.applications.interpolation.methods

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import chemical.applications.interpolation.methods.Driver.prefs
import chemical.applications.interpolation.methods.Driver.shown
import chemical.applications.interpolation.methods.Driver.start
import chemical.applications.interpolation.methods.Driver.type
import chemical.applications.interpolation.methods.Driver.vau
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Child 1 of RG1 selects bilinear mode; child 0, clicked in other tests, goes back to linear.
     */
    private fun bilinear(activity: MainActivity) {
        (activity.findViewById<RadioGroup>(R.id.RG1).getChildAt(1) as RadioButton).performClick()
    }

    @Test
    fun linearInterpolationGivesY2AndMarksBadText() {
        val a = start().get()
        // With x1 = 0, x2 = 5, x3 = 10 and y1 = 2, y3 = 12: y2 = 2 + (12 − 2)·(5 − 0)/(10 − 0) =
        // 7, expected with four decimals.
        type(a, R.id.VU11 to "0", R.id.VU12 to "5", R.id.VU13 to "10", R.id.VU21 to "2", R.id.VU23 to "12")
        assertEquals("7.0000", shown(a, R.id.VU22))
        assertEquals("y2 = 7.0000", a.findViewById<TextView>(R.id.TV1).text.toString())

        // The text "1..2" has two dots, so it can't be read: the field turns red and the result
        // falls back to its label.
        type(a, R.id.VU12 to "1..2")
        assertEquals(Color.RED, vau(a, R.id.VU12).IN!!.currentTextColor)
        assertEquals("y2", shown(a, R.id.VU22))

        // x2 = 5 is halfway again, so y2 = 0.0000002 / 2 = 1.0E-7, which the test expects in
        // exponent form with four decimals.
        type(a, R.id.VU12 to "5", R.id.VU23 to "0.0000002", R.id.VU21 to "0")
        assertEquals("1.0000E-7", shown(a, R.id.VU22))
    }

    @Test
    fun bilinearInterpolationGivesP() {
        val a = start().get()
        bilinear(a)
        assertEquals("P", shown(a, R.id.VU33))
        // Both axes take 0, 1, 2 and the corners hold 10, 20, 30, 40. The point (1, 1) is the
        // centre, so P is their mean: 100 / 4 = 25.
        type(a, R.id.VU21 to "0", R.id.VU31 to "1", R.id.VU41 to "2", R.id.VU12 to "0", R.id.VU13 to "1",
            R.id.VU14 to "2", R.id.VU22 to "10", R.id.VU42 to "20", R.id.VU24 to "30", R.id.VU44 to "40")
        assertEquals("25.0000", shown(a, R.id.VU33))
        assertEquals("P = 25.0000", a.findViewById<TextView>(R.id.TV1).text.toString())
    }

    @Test
    fun typeAndInputsComeBackAfterRestart() {
        val first = start()
        type(first.get(), R.id.VU11 to "1")
        bilinear(first.get())
        type(first.get(), R.id.VU22 to "10")
        first.pause().stop().destroy()

        val a = start().get()
        // After the restart, both the bilinear mode and its VU22 text must be restored. Linear's
        // VU11 is kept apart and shows again once linear is picked.
        assertTrue((a.findViewById<RadioGroup>(R.id.RG1).getChildAt(1) as RadioButton).isChecked)
        assertEquals("10", vau(a, R.id.VU22).IN!!.text.toString())
        (a.findViewById<RadioGroup>(R.id.RG1).getChildAt(0) as RadioButton).performClick()
        assertEquals("1", vau(a, R.id.VU11).IN!!.text.toString())
        assertEquals(0, prefs("options").getInt("interpolation_type", -1))
    }

    @Test
    fun clearEmptiesOnlyTheCurrentType() {
        val a = start().get()
        bilinear(a)
        type(a, R.id.VU12 to "3")
        (a.findViewById<RadioGroup>(R.id.RG1).getChildAt(0) as RadioButton).performClick()
        type(a, R.id.VU12 to "5", R.id.VU23 to "7")
        a.findViewById<Button>(R.id.B2).performClick()
        assertEquals("", vau(a, R.id.VU12).IN!!.text.toString())
        assertEquals("", vau(a, R.id.VU23).IN!!.text.toString())
        // Only the linear entry in the settings file is emptied; ivb12 still holds the 3 typed in
        // bilinear mode.
        assertEquals("", prefs("settings").getString("ivl12", null))
        assertEquals("3", prefs("settings").getString("ivb12", null))
    }

    @Test
    fun holdingTheHeaderShowsTheLabels() {
        val a = start().get()
        val label = vau(a, R.id.VU11).findViewById<TextView>(R.id.hint)
        val header = a.findViewById<LinearLayout>(R.id.E0)
        header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals("x1", label.text.toString())
        header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(View.GONE, label.visibility)
    }

    @Test
    fun longPressOnAResultCopiesIt() {
        val a = start().get()
        type(a, R.id.VU11 to "0", R.id.VU12 to "5", R.id.VU13 to "10", R.id.VU21 to "2", R.id.VU23 to "12")
        val clipboard = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Each pass reopens the copy dialog. Entry 0 copies the shown text with four decimals,
        // entry 1 the plain value 7.0, and the toast repeats what was copied.
        for ((entry, expected) in listOf(0 to "7.0000", 1 to "7.0")) {
            vau(a, R.id.VU22).getOUT()!!.performLongClick()
            val list = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.list)
            assertEquals(2, list.childCount)
            list.getChildAt(entry).performClick()
            assertEquals(expected, clipboard.primaryClip!!.getItemAt(0).text.toString())
            assertEquals("Copied value: \n$expected", Driver.toastText())
        }
    }
}
