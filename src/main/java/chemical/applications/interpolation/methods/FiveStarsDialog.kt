package chemical.applications.interpolation.methods

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Window
import android.widget.Button
import android.widget.TextView

/**
 * Asks now and then for a five-star rating in the store.
 */
object FiveStarsDialog {
    /**
     * The prompt shows once every USES_BETWEEN_PROMPTS uses; UnitsConversor takes the use halfway
     * between, so two uses in a row never both show a prompt.
     */
    const val USES_BETWEEN_PROMPTS = 10

    /**
     * Counts one use under fav_count in the "settings" file.
     * @param force shows the dialog whatever the count.
     * @return true when the dialog was shown.
     */
    fun rateUs(context: Context, force: Boolean): Boolean {
        val sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val count = sp.getInt("fav_count", 0) + 1
        sp.edit().putInt("fav_count", count).commit()
        if (!force && count % USES_BETWEEN_PROMPTS != 0) return false
        showStorePrompt(context, R.string.rate_message, R.string.rate_accept,
            "https://play.google.com/store/apps/details?id=" + context.packageName)
        return true
    }
}

/**
 * A dialog with a message, a button that opens the store page at url, and one that declines.
 */
fun showStorePrompt(context: Context, message: Int, accept: Int, url: String) {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(true)
    dialog.setContentView(R.layout.prompt)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.findViewById<TextView>(R.id.message).setText(message)
    val acceptButton = dialog.findViewById<Button>(R.id.accept)
    acceptButton.setText(accept)
    acceptButton.setOnClickListener {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        dialog.dismiss()
    }
    dialog.findViewById<Button>(R.id.decline).setOnClickListener { dialog.dismiss() }
    dialog.show()
}
