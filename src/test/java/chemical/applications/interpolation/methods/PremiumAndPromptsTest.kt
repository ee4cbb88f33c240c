/*
 * Checks the paid parts and the prompts: a purchase attempt with no billing service,
 * Security.verifyPurchase against real RSA keys, the rating prompt after enough counted uses, and
 * a back press that shows the converter prompt once before leaving. The prompt tests preset
 * fav_count in the settings file. The starting count decides which prompt appears, if any.
 */
package chemical.applications.interpolation.methods

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import chemical.applications.interpolation.methods.Driver.idle
import chemical.applications.interpolation.methods.Driver.prefs
import chemical.applications.interpolation.methods.Driver.start
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class PremiumAndPromptsTest {

    @Test
    fun buyingWithNoStoreShowsTheClientErrorAndStaysUnpaid() {
        val controller = start()
        val a = controller.get()
        a.findViewById<Button>(R.id.B3).performClick()
        idle()
        // Under Robolectric the purchase ends in this billing error toast.
        assertEquals("Error Billing service unavailable on device.", Driver.toastText())
        val icon = ShadowToast.getLatestToast().view!!.findViewById<ImageView>(R.id.toast_icon)
        // Drawables from two lookups are distinct objects, so they are compared by their shared
        // constant state.
        assertEquals(a.getDrawable(R.drawable.baseline_warning_24)!!.constantState, icon.drawable.constantState)

        // A pause and resume must not make the user paid: is_pro stays false, and B3 and the ad
        // stay visible.
        controller.pause().resume()
        idle()
        assertFalse(prefs("settings").getBoolean("is_pro", false))
        assertEquals(View.VISIBLE, a.findViewById<Button>(R.id.B3).visibility)
        val ad = a.findViewById<AdView>(R.id.adView)
        assertEquals(View.VISIBLE, ad.visibility)
        assertEquals("Ad", ad.text.toString())
    }

    @Test
    fun securityRefusesOtherKeysAndUnreadableInput() {
        val generator = KeyPairGenerator.getInstance("RSA")
        generator.initialize(2048)
        val own = generator.generateKeyPair()
        val other = generator.generateKeyPair()
        val data = """{"productId":"im_premium","purchaseState":0}"""
        fun sign(key: java.security.PrivateKey): String {
            val signer = Signature.getInstance("SHA1withRSA")
            signer.initSign(key)
            signer.update(data.toByteArray())
            return Base64.getEncoder().encodeToString(signer.sign())
        }
        // java.util.Base64 uses the standard alphabet, which Security reads back with
        // android.util.Base64.DEFAULT.
        val publicKey = Base64.getEncoder().encodeToString(own.public.encoded)

        assertTrue(Security.verifyPurchase(publicKey, data, sign(own.private)))
        assertFalse(Security.verifyPurchase(publicKey, data, sign(other.private)))
        // Changing purchaseState from 0 to 1 alters the signed bytes, so the same signature no
        // longer matches.
        assertFalse(Security.verifyPurchase(publicKey, data.replace("0}", "1}"), sign(own.private)))
        // A signature that is not base64, or a key that can't be read as one, must throw
        // IOException rather than return false.
        for ((key, signature) in listOf(publicKey to "not base64!", "not a key!" to sign(own.private))) {
            try {
                Security.verifyPurchase(key, data, signature)
                throw AssertionError("unreadable input was accepted")
            } catch (expected: IOException) {
            }
        }
    }

    @Test
    fun ratingPromptShowsAfterEnoughUsesAndOpensTheStore() {
        // Starting at 9, the start of the activity counts one use and makes 10. Since 10 % 10 ==
        // 0, the rating prompt shows.
        prefs("settings").edit().putInt("fav_count", FiveStarsDialog.USES_BETWEEN_PROMPTS - 1).commit()
        val a = start().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(a.getString(R.string.rate_message), dialog.findViewById<TextView>(R.id.message).text.toString())
        dialog.findViewById<Button>(R.id.decline).performClick()
        assertFalse(dialog.isShowing)

        // force shows the prompt whatever the count. Accept then opens the store page whose URL
        // ends with the package id.
        assertTrue(FiveStarsDialog.rateUs(a, true))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.accept).performClick()
        val store = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.data.toString().endsWith("id=" + a.packageName))
    }

    @Test
    fun backShowsAtMostOnePromptThenLeaves() {
        // The resume counts one use, the first back the fifth: the converter's turn
        prefs("settings").edit().putInt("fav_count", 3).commit()
        val a = start().get()
        assertNull(ShadowDialog.getLatestDialog())
        a.onBackPressedDispatcher.onBackPressed()
        // The count is now 5, and 5 % 10 equals 10 / 2, the converter's turn. Rating needs 5 % 10
        // == 0, so it stays quiet.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.units_message), dialog.findViewById<TextView>(R.id.message).text.toString())
        assertFalse(a.isFinishing)
        dialog.findViewById<Button>(R.id.accept).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).nextStartedActivity.action)

        // The test expects this second back to finish the activity rather than show another
        // prompt.
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
