package chemical.applications.interpolation.methods

import android.content.Context

/**
 * Invites the user now and then to try the units converter.
 */
object UnitsConversor {

    /**
     * Reads the use count that FiveStarsDialog keeps and shows the invitation halfway between two
     * rating prompts.
     * @param force shows the dialog whatever the count.
     * @return true when the dialog was shown.
     */
    fun tryUnitsConversor(context: Context, force: Boolean): Boolean {
        val count = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("fav_count", 0)
        if (!force && count % FiveStarsDialog.USES_BETWEEN_PROMPTS != FiveStarsDialog.USES_BETWEEN_PROMPTS / 2) return false
        showStorePrompt(context, R.string.units_message, R.string.units_accept,
            "https://play.google.com/store/search?q=units%20converter&c=apps")
        return true
    }
}
