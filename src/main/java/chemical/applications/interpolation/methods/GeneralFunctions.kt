package chemical.applications.interpolation.methods

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

/**
 * Small helpers shared by the screens: the ad banner, the press animations and the custom toast.
 */
class GeneralFunctions {

    /**
     * The banner is shown and loaded only for a user who has not paid; premium hides it.
     */
    fun set_Ad(adView: AdView, context: Context, isPremium: Boolean) {
        if (isPremium) {
            adView.visibility = View.GONE
        } else {
            adView.visibility = View.VISIBLE
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    // Buttons shrink a little and spring back
    fun bounceButtonB(button: Button) {
        bounce(button, 0.9f)
    }

    // Radio buttons and colour swatches shrink a bit more, since they are smaller
    fun bounceButtonC(button: RadioButton) {
        bounce(button, 0.8f)
    }

    private fun bounce(view: View, scale: Float) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(80).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(80)
        }
    }

    /**
     * Shows text next to an icon. yOffset moves the toast up from its usual place at the bottom.
     */
    fun setCustomToast(text: String, context: Context, duration: Int, yOffset: Int, icon: Int) {
        val layout = LayoutInflater.from(context).inflate(R.layout.toast, null)
        layout.findViewById<ImageView>(R.id.toast_icon).setImageResource(icon)
        layout.findViewById<TextView>(R.id.toast_text).text = text
        val toast = Toast(context)
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, yOffset)
        toast.duration = duration
        toast.view = layout
        toast.show()
    }
}
