/*
 * Drives a calculator screen that does either linear interpolation (three x values and two y
 * values give the middle y) or bilinear interpolation (four corner values over a rectangle give P
 * at a point inside it), and sells a one-time upgrade that hides the ad banner and the buy button.
 * Each ValueAndUnit cell reports its edited text, which is committed to the "settings"
 * preferences, and a parsed number, which is kept in an OVL or OVB field and triggers solve();
 * solve() writes the result into a result cell and TV1. onResume reloads preferences, asks the
 * billing service about an owned upgrade, fills the cells for the chosen mode and only then sets
 * isLoaded on every cell. Buying goes through purchase(), initiatePurchase() and the
 * onPurchasesUpdated/handlePurchases callbacks, and every path that changes the upgrade state ends
 * in savePurchaseValueToPref and setPremium.
 */
package chemical.applications.interpolation.methods

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdView

import java.io.IOException


/**
 * Implements PurchasesUpdatedListener so that each billing client built here with
 * setListener(this) delivers purchase results to onPurchasesUpdated.
 */
class Home : Fragment(), PurchasesUpdatedListener {

    /**
     * PREF_FILE names the preferences file that holds both the purchase flag under PURCHASE_KEY
     * and the saved text of every cell; PRODUCT_ID is the only in-app product queried, bought or
     * matched.
     */
    companion object {
        const val PREF_FILE = "settings"
        const val PRODUCT_ID = "im_premium"
        const val PURCHASE_KEY = "is_pro"
    }

    /**
     * Every child must be a RadioButton, because setRG and setRG1 cast them; a child's index is
     * the interpolation type, 0 for linear and any other index for bilinear.
     */
    private lateinit var RG1: RadioGroup
    private lateinit var B1: Button
    private lateinit var E0: LinearLayout //linear
    private lateinit var E1: LinearLayout //bilinear
    private lateinit var LL1: LinearLayout
    private lateinit var LL2: LinearLayout
    private lateinit var LL3: LinearLayout
    private lateinit var LL4: LinearLayout
    /**
     * Cells of the layout grid; which ones take input and which one shows the result depends on
     * interpolationType, as set up in setInterpolationType.
     */
    private lateinit var VU11: ValueAndUnit
    private lateinit var VU12: ValueAndUnit
    private lateinit var VU13: ValueAndUnit
    private lateinit var VU14: ValueAndUnit
    private lateinit var VU21: ValueAndUnit
    private lateinit var VU22: ValueAndUnit
    private lateinit var VU23: ValueAndUnit
    private lateinit var VU24: ValueAndUnit
    private lateinit var VU31: ValueAndUnit
    private lateinit var VU33: ValueAndUnit
    private lateinit var VU41: ValueAndUnit
    private lateinit var VU42: ValueAndUnit
    private lateinit var VU44: ValueAndUnit
    private lateinit var TV1: TextView
    private lateinit var B2: Button
    private lateinit var B3: Button
    /**
     * Custom on-screen keyboard that replaces the system soft input for whichever cell has focus.
     */
    private lateinit var KB: MyKeyboard
    lateinit var adView: AdView

    /**
     * spS is the PREF_FILE store, spO the "options" store and spU the "units" store; these and
     * their editors are assigned only in loadPreferences, so the cell listeners that commit
     * through eS depend on onResume having run.
     */
    private lateinit var spS: SharedPreferences
    private lateinit var spO: SharedPreferences
    private lateinit var spU: SharedPreferences
    private lateinit var eO: SharedPreferences.Editor
    private lateinit var eU: SharedPreferences.Editor
    private lateinit var eS: SharedPreferences.Editor

    private val GF = GeneralFunctions()

    /**
     * Set in onCreateView; loadControls dereferences it with !!, so it must run after inflation.
     */
    var root: View? = null

    /**
     * Display settings read from the "options" store and passed into every setVAU call; decimals
     * falls back to 4 when nothing is stored.
     */
    private var decimals = 4
    private var resultMode = 0
    private var separator = 0
    /**
     * 0 selects linear interpolation and any other value bilinear; it is persisted as
     * "interpolation_type" and decides which fields each cell listener writes.
     */
    private var interpolationType = 0
    /**
     * Mirrors the stored PURCHASE_KEY flag; setPremium reads it to hide or show B3 and the ad.
     */
    private var isPremium = false
    private var showMenuButton = true

    /**
     * Saved text of each linear input cell, loaded from spS and handed back to the cells by
     * setInterpolationType.
     */
    private var IVL11 = ""
    private var IVL12 = ""
    private var IVL13 = ""
    private var IVL21 = ""
    private var IVL23 = ""
    /**
     * Parsed linear inputs used by solve(). They start as NaN, and NaN carries through the
     * arithmetic, so the result stays NaN until every operand has been reported.
     */
    private var OVL11 = Double.NaN
    private var OVL12 = Double.NaN
    private var OVL13 = Double.NaN
    private var OVL21 = Double.NaN
    private var OVL23 = Double.NaN

    /**
     * Saved text of each bilinear input cell, kept apart from the linear texts so switching modes
     * does not overwrite either set.
     */
    private var IVB12 = ""
    private var IVB13 = ""
    private var IVB14 = ""
    private var IVB21 = ""
    private var IVB22 = ""
    private var IVB24 = ""
    private var IVB31 = ""
    private var IVB41 = ""
    private var IVB42 = ""
    private var IVB44 = ""
    /**
     * Parsed bilinear inputs used by solve(); like the linear values they start as NaN, so P stays
     * NaN until all ten are known.
     */
    private var OVB12 = Double.NaN
    private var OVB13 = Double.NaN
    private var OVB14 = Double.NaN
    private var OVB21 = Double.NaN
    private var OVB22 = Double.NaN
    private var OVB24 = Double.NaN
    private var OVB31 = Double.NaN
    private var OVB41 = Double.NaN
    private var OVB42 = Double.NaN
    private var OVB44 = Double.NaN

    /**
     * Replaced on every onResume by checkLicense, and again by purchase() when not ready; because
     * it is lateinit, onDestroy wraps endConnection in a try.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Inflates the layout, binds the views and wires the touch, click and cell listeners; it does
     * not fill the cells, which happens in onResume.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.home, container, false)

        // Must run before any of the wiring below, since every listener touches lateinit views
        // that it assigns.
        loadControls()

        // Holding a finger on the linear header draws the pressed background and shows every
        // cell's label; lifting or cancelling removes both. Returning true consumes the DOWN so
        // the later UP or CANCEL is delivered here.
        E0.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // The drawable is created against the app's active theme so its colours follow the
                // current theme.
                E0.background = VectorDrawableCompat.create(
                    resources,
                    R.drawable.textview_pressed,
                    ContextThemeWrapper(
                        context,
                        Theme.getActiveTheme(requireContext())
                    ).theme
                )
                setLabels(true)
            } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                E0.background = null
                setLabels(false)
            }
            true
        }
        // Same press-to-show-labels behaviour for the bilinear header.
        E1.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                E1.background = VectorDrawableCompat.create(
                    resources,
                    R.drawable.textview_pressed,
                    ContextThemeWrapper(
                        context,
                        Theme.getActiveTheme(requireContext())
                    ).theme
                )
                setLabels(true)
            } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                E1.background = null
                setLabels(false)
            }
            true
        }
        B1.setOnClickListener {
            openMenu()
        }
        B2.setOnClickListener {
            clearValues()
        }
        B3.setOnClickListener {
            purchase()
        }
        // VU11 is used only as the linear x1 input and is a placeholder in bilinear mode, so both
        // callbacks act only when interpolationType is 0 and the cell reports mode 0.
        VU11.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                if (interpolationType == 0 && VU11.getMode() == 0) {
                    // The callback value must be non-null here; the text is committed
                    // synchronously before the in-memory copy is updated.
                    eS.putString("ivl11", value!!)
                    eS.commit()
                    IVL11 = value
                }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (interpolationType == 0 && VU11.getMode() == 0) {
                    // Each numeric update recomputes the result at once.
                    OVL11 = value!!
                    solve()
                }
            }

            // Focus routes the custom keyboard to this cell; losing focus hides the keyboard.
            override fun onFocusOn(text: EditText) {
                setKeyboard(VU11, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })
        // Shared by both modes (x2 in linear, y1 in bilinear), so the same cell writes to
        // ivl12/OVL12 or ivb12/OVB12 depending on interpolationType, keeping each mode's entry
        // separate.
        VU12.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                if (VU12.getMode() == 0) {
                    if (interpolationType == 0) {
                        eS.putString("ivl12", value!!)
                        eS.commit()
                        IVL12 = value
                    } else {
                        eS.putString("ivb12", value!!)
                        eS.commit()
                        IVB12 = value
                    }
                }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (VU12.getMode() == 0) {
                    if (interpolationType == 0) {
                        OVL12 = value!!
                    } else {
                        OVB12 = value!!
                    }
                    solve()
                }
            }

            override fun onFocusOn(text: EditText) {
                setKeyboard(VU12, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })
        // Shared by both modes: x3 in linear and the point's y coordinate in bilinear, stored
        // under ivl13 or ivb13.
        VU13.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                if (VU13.getMode() == 0) {
                    if (interpolationType == 0) {
                        eS.putString("ivl13", value!!)
                        eS.commit()
                        IVL13 = value
                    } else {
                        eS.putString("ivb13", value!!)
                        eS.commit()
                        IVB13 = value
                    }
                }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (VU13.getMode() == 0) {
                    if (interpolationType == 0) {
                        OVL13 = value!!
                    } else {
                        OVB13 = value!!
                    }
                    solve()
                }
            }

            override fun onFocusOn(text: EditText) {
                setKeyboard(VU13, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })

        // Bilinear only: the upper y bound, which sits in the denominator of solve().
        VU14.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                    if (VU14.getMode() == 0 && interpolationType == 1) {
                        eS.putString("ivb14", value!!)
                        eS.commit()
                        IVB14 = value
                    }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (VU14.getMode() == 0 && interpolationType == 1) {
                    OVB14 = value!!
                    solve()
                }
            }

            override fun onFocusOn(text: EditText) {
                setKeyboard(VU14, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })

        // Shared by both modes: y1 in linear and x1 in bilinear, stored under ivl21 or ivb21.
        VU21.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                if (VU21.getMode() == 0) {
                    if (interpolationType == 0) {
                        eS.putString("ivl21", value!!)
                        eS.commit()
                        IVL21 = value
                    } else {
                        eS.putString("ivb21", value!!)
                        eS.commit()
                        IVB21 = value
                    }
                }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (VU21.getMode() == 0) {
                    if (interpolationType == 0) {
                        OVL21 = value!!
                    } else {
                        OVB21 = value!!
                    }
                    solve()
                }
            }

            override fun onFocusOn(text: EditText) {
                setKeyboard(VU21, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })

        // Bilinear input Q11 only; in linear mode this cell is the y2 result that solve() writes,
        // so its callbacks are ignored there.
        VU22.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                if (VU22.getMode() == 0 && interpolationType == 1) {
                    eS.putString("ivb22", value!!)
                    eS.commit()
                    IVB22 = value
                }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (VU22.getMode() == 0 && interpolationType == 1) {
                    OVB22 = value!!
                    solve()
                }
            }

            override fun onFocusOn(text: EditText) {
                setKeyboard(VU22, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })

        // Linear y3 only; in bilinear mode the cell is a blank placeholder.
        VU23.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                if (VU23.getMode() == 0 && interpolationType == 0) {
                    eS.putString("ivl23", value!!)
                    eS.commit()
                    IVL23 = value
                }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (VU23.getMode() == 0 && interpolationType == 0) {
                    OVL23 = value!!
                    solve()
                }
            }

            override fun onFocusOn(text: EditText) {
                setKeyboard(VU23, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })

        // Bilinear corner value weighted by (x2 - x)(y - y1) in solve().
        VU24.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                if (VU24.getMode() == 0 && interpolationType == 1) {
                    eS.putString("ivb24", value!!)
                    eS.commit()
                    IVB24 = value
                }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (VU24.getMode() == 0 && interpolationType == 1) {
                    OVB24 = value!!
                    solve()
                }
            }

            override fun onFocusOn(text: EditText) {
                setKeyboard(VU24, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })

        // Bilinear x coordinate of the point being interpolated.
        VU31.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                if (VU31.getMode() == 0 && interpolationType == 1) {
                    eS.putString("ivb31", value!!)
                    eS.commit()
                    IVB31 = value
                }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (VU31.getMode() == 0 && interpolationType == 1) {
                    OVB31 = value!!
                    solve()
                }
            }

            override fun onFocusOn(text: EditText) {
                setKeyboard(VU31, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })

        // Bilinear upper x bound, which sits in the denominator of solve().
        VU41.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                if (VU41.getMode() == 0 && interpolationType == 1) {
                    eS.putString("ivb41", value!!)
                    eS.commit()
                    IVB41 = value
                }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (VU41.getMode() == 0 && interpolationType == 1) {
                    OVB41 = value!!
                    solve()
                }
            }

            override fun onFocusOn(text: EditText) {
                setKeyboard(VU41, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })

        // Bilinear corner value weighted by (x - x1)(y2 - y) in solve().
        VU42.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                if (VU42.getMode() == 0 && interpolationType == 1) {
                    eS.putString("ivb42", value!!)
                    eS.commit()
                    IVB42 = value
                }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (VU42.getMode() == 0 && interpolationType == 1) {
                    OVB42 = value!!
                    solve()
                }
            }

            override fun onFocusOn(text: EditText) {
                setKeyboard(VU42, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })

        // Bilinear corner value weighted by (x - x1)(y - y1) in solve().
        VU44.setCustomObjectListener(object : ValueAndUnit.MyListener {
            override fun onInputValueUpdated(value: String?) {
                if (VU44.getMode() == 0 && interpolationType == 1) {
                    eS.putString("ivb44", value!!)
                    eS.commit()
                    IVB44 = value
                }
            }

            override fun onOutputValueUpdated(value: Double?) {
                if (VU44.getMode() == 0 && interpolationType == 1) {
                    OVB44 = value!!
                    solve()
                }
            }

            override fun onFocusOn(text: EditText) {
                setKeyboard(VU44, text)
            }

            override fun onFocusOff() {
                KB.visibility = View.GONE
            }

            override fun onClickValue() {
            }
        })

        KB.setKeyboardListener(KeyboardMoveListener())

        return root
    }

    /**
     * Invoked after acknowledgePurchase in handlePurchases; only an OK response turns premium on,
     * and any other response leaves the flag unchanged.
     */
    var ackPurchase = AcknowledgePurchaseResponseListener { billingResult ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            savePurchaseValueToPref(true)
            setPremium()

            GF.setCustomToast("Item Purchased",
                requireContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_info_24)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        // Registered with the fragment as lifecycle owner, so the callback is active only while
        // the fragment is started.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A back press while the custom keyboard is showing only hides it.
                if (KB.visibility == View.VISIBLE){
                    KB.visibility = View.GONE
                } else {
                    // rateUs and tryUnitsConversor return true when they take over the press. Only
                    // when both return false is the callback disabled and the activity's back
                    // handling run; disabling it first keeps onBackPressed from dispatching back
                    // into this callback.
                    if (!FiveStarsDialog.rateUs(requireContext(), false)){
                        if (!UnitsConversor.tryUnitsConversor(requireContext(), false)){
                            this.isEnabled = false
                            activity?.onBackPressed()
                        }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Must come first: it assigns the editors and reloads interpolationType, the display
        // settings and the saved texts that every later step reads.
        loadPreferences()

        checkLicense()
        // Applies the stored flag at once; checkLicense finishes asynchronously and calls
        // setPremium again if it finds or loses a purchase.
        setPremium()

        setOptionalControls()
        // setRG1 attaches the radio listeners, setRG checks the button for the stored type, and
        // setInterpolationType fills the cells for that type.
        setRG1()
        setRG()
        setInterpolationType()

        // Passes the current premium flag so the ad helper can tell whether to load an ad.
        GF.set_Ad(adView, requireContext(), isPremium)

        // Runs only after setInterpolationType has filled the cells.
        releaseVAUS()
        FiveStarsDialog.rateUs(requireContext(), false)

    }

    /**
     * Connects a new billing client and, if the product details query succeeds with a non-null
     * list, queries owned in-app purchases. A purchased PRODUCT_ID with a valid signature turns
     * premium on, a failed purchase query turns it off, and an OK query with no matching purchase
     * leaves the stored flag as it was.
     */
    private fun checkLicense (){
        billingClient = BillingClient.newBuilder(requireContext()).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val params = SkuDetailsParams.newBuilder().setSkusList(listOf(
                        PRODUCT_ID)).setType(BillingClient.SkuType.INAPP).build()
                    billingClient.querySkuDetailsAsync(params) { innerBillingResult, skuDetailsList ->
                        if (innerBillingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null) {
                                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP){ result, purchaseList ->
                                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                        for (purchase in purchaseList) {
                                            // All three checks must pass: the product is among the
                                            // purchase's SKUs, its state is PURCHASED, and its
                                            // JSON matches its signature.
                                            if (purchase.skus.contains(PRODUCT_ID)
                                                && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                                                && verifyValidSignature(purchase.originalJson, purchase.signature)) {
                                                savePurchaseValueToPref(true)
                                                setPremium()
                                            }
                                        }
                                    } else {
                                        savePurchaseValueToPref(false)
                                        setPremium()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Nothing reconnects here; purchase() builds a new client when this one is not ready.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Sets isLoaded on all thirteen cells, including the result cell VU33.
     */
    private fun releaseVAUS (){
        //unlock the input controls
        VU11.isLoaded = true
        VU12.isLoaded = true
        VU13.isLoaded = true
        VU14.isLoaded = true
        VU21.isLoaded = true
        VU22.isLoaded = true
        VU23.isLoaded = true
        VU24.isLoaded = true
        VU31.isLoaded = true
        VU33.isLoaded = true
        VU41.isLoaded = true
        VU42.isLoaded = true
        VU44.isLoaded = true
    }

    /**
     * Binds every lateinit view field; each id must exist in R.layout.home, and the keyboard field
     * takes the view with id KB1.
     */
    private fun loadControls(){
        adView = root!!.findViewById(R.id.adView)
        RG1 = root!!.findViewById(R.id.RG1)
        B1 = root!!.findViewById(R.id.B1)
        E0 = root!!.findViewById(R.id.E0)
        E1 = root!!.findViewById(R.id.E1)
        LL1 = root!!.findViewById(R.id.LL1)
        LL2 = root!!.findViewById(R.id.LL2)
        LL3 = root!!.findViewById(R.id.LL3)
        LL4 = root!!.findViewById(R.id.LL4)
        VU11 = root!!.findViewById(R.id.VU11)
        VU12 = root!!.findViewById(R.id.VU12)
        VU13 = root!!.findViewById(R.id.VU13)
        VU14 = root!!.findViewById(R.id.VU14)
        VU21 = root!!.findViewById(R.id.VU21)
        VU22 = root!!.findViewById(R.id.VU22)
        VU23 = root!!.findViewById(R.id.VU23)
        VU24 = root!!.findViewById(R.id.VU24)
        VU31 = root!!.findViewById(R.id.VU31)
        VU33 = root!!.findViewById(R.id.VU33)
        VU41 = root!!.findViewById(R.id.VU41)
        VU42 = root!!.findViewById(R.id.VU42)
        VU44 = root!!.findViewById(R.id.VU44)
        TV1 = root!!.findViewById(R.id.TV1)
        B2 = root!!.findViewById(R.id.B2)
        B3 = root!!.findViewById(R.id.B3)
        KB = root!!.findViewById(R.id.KB1)
    }

    /**
     * Opens the three stores and their editors on each resume, then reloads display options, the
     * mode, the premium flag and all saved cell texts.
     */
    private fun loadPreferences(){
        spO = requireActivity().getSharedPreferences(
            "options", Context.MODE_PRIVATE)
        spU = requireActivity().getSharedPreferences(
            "units", Context.MODE_PRIVATE)
        spS = requireActivity().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        eO = spO.edit()
        eU = spU.edit()
        eS = spS.edit()

        // resultMode and separator default to 0 and decimals to 4 when unset.
        resultMode = spO.getInt("result_mode", 0)
        decimals = spO.getInt("decimals", 4)
        separator = spO.getInt("separator_mode", 0)

        // The flag from an earlier purchase is trusted until checkLicense reports otherwise.
        isPremium = spS.getBoolean(PURCHASE_KEY, false)
        interpolationType = spO.getInt("interpolation_type", 0)
        showMenuButton = spO.getBoolean("show_menu_button", true)

        // Missing keys give empty text, so a fresh install shows blank cells.
        IVL11 = spS.getString("ivl11", "").toString()
        IVL12 = spS.getString("ivl12", "").toString()
        IVL13 = spS.getString("ivl13", "").toString()
        IVL21 = spS.getString("ivl21", "").toString()
        IVL23 = spS.getString("ivl23", "").toString()

        IVB12 = spS.getString("ivb12", "").toString()
        IVB13 = spS.getString("ivb13", "").toString()
        IVB14 = spS.getString("ivb14", "").toString()
        IVB21 = spS.getString("ivb21", "").toString()
        IVB22 = spS.getString("ivb22", "").toString()
        IVB24 = spS.getString("ivb24", "").toString()
        IVB31 = spS.getString("ivb31", "").toString()
        IVB41 = spS.getString("ivb41", "").toString()
        IVB42 = spS.getString("ivb42", "").toString()
        IVB44 = spS.getString("ivb44", "").toString()
    }

    /**
     * Premium hides both the buy button and the ad banner; otherwise both are shown.
     */
    private fun setPremium(){
        if (isPremium){
            B3.visibility = View.GONE
            adView.visibility = View.GONE
        } else {
            B3.visibility = View.VISIBLE
            adView.visibility = View.VISIBLE
        }
    }

    /**
     * Stops the system soft keyboard from opening for this field and gives KB an InputConnection
     * to it together with its cell, so custom key presses edit this field.
     */
    private fun setKeyboard(unit: ValueAndUnit, text: EditText) {
        KB.visibility = View.VISIBLE
        text.setTextIsSelectable(true)
        text.showSoftInputOnFocus = false
        // Collapses any selection to a cursor at its end.
        text.setSelection(text.selectionEnd)
        text.requestFocus()
        val ic: InputConnection = text.onCreateInputConnection(EditorInfo())
        KB.setInputConnection(ic, unit)
    }

    /**
     * The hosting activity's layout must contain drawer_layout; the drawer opens from the left
     * edge.
     */
    private fun openMenu() {
        GF.bounceButtonB(B1)
        val drawerLayout: DrawerLayout =
            requireActivity().findViewById(R.id.drawer_layout)
        drawerLayout.openDrawer(Gravity.LEFT)

    }

    /**
     * interpolationType must be a valid child index of RG1, otherwise getChildAt returns null and
     * the cast to RadioButton fails.
     */
    private fun setRG(){
        val r = RG1.getChildAt(interpolationType) as RadioButton
        r.isChecked = true
    }

    /**
     * Each listener captures its index i; tapping persists it, updates the field and lays out the
     * cells again. Runs on every onResume and replaces the earlier listeners.
     */
    private fun setRG1(){
        for (i in 0 until RG1.childCount) {
            val r = RG1.getChildAt(i) as RadioButton
            r.setOnClickListener {
                GF.bounceButtonC(r)
                eO.putInt("interpolation_type", i)
                eO.commit()

                interpolationType = i

                setInterpolationType()
            }
        }
    }

    /**
     * Shows the header, rows and cells of the chosen mode, sets the letter hints and loads each
     * input cell with its saved text.
     */
    private fun setInterpolationType(){
        if (interpolationType == 0){
            E0.visibility = View.VISIBLE
            E1.visibility = View.GONE

            LL3.visibility = View.GONE
            LL4.visibility = View.GONE

            VU14.visibility = View.GONE
            VU24.visibility = View.GONE
            VU11.customHint = "x1"
            VU12.customHint = "x2"
            VU13.customHint = "x3"
            VU21.customHint = "y1"
            VU22.customHint = "y2"
            VU23.customHint = "y3"

            // Linear inputs get their saved texts; VU22, which receives y2 from solve(), gets an
            // empty value and 1 as its second argument instead of 0.
            VU11.setVAU(6, 0, IVL11, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU12.setVAU(6, 0, IVL12, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU13.setVAU(6, 0, IVL13, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU21.setVAU(6, 0, IVL21, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU22.setVAU(6, 1, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU23.setVAU(6, 0, IVL23, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
        } else {
            // Bilinear mode shows rows LL3 and LL4 and the fourth column.
            E0.visibility = View.GONE
            E1.visibility = View.VISIBLE

            LL3.visibility = View.VISIBLE
            LL4.visibility = View.VISIBLE

            VU14.visibility = View.VISIBLE
            VU24.visibility = View.VISIBLE

            // VU11 and VU23 have no role in this mode and get a blank hint; like VU33, which
            // receives P, they are set up with 1 and an empty value.
            VU11.customHint = " "
            VU12.customHint = "y1"
            VU13.customHint = "y"

            VU21.customHint = "x1"
            VU22.customHint = "Q11"
            VU23.customHint = " "

            VU11.setVAU(6, 1, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU12.setVAU(6, 0, IVB12, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU13.setVAU(6, 0, IVB13, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU14.setVAU(6, 0, IVB14, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU21.setVAU(6, 0, IVB21, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU22.setVAU(6, 0, IVB22, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU23.setVAU(6, 1, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU24.setVAU(6, 0, IVB24, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU31.setVAU(6, 0, IVB31, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU33.setVAU(6, 1, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU41.setVAU(6, 0, IVB41, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU42.setVAU(6, 0, IVB42, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU44.setVAU(6, 0, IVB44, "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
        }
    }

    private fun setOptionalControls(){
        if (showMenuButton) {
            B1.visibility = View.VISIBLE
        } else {
            B1.visibility = View.GONE
        }
    }

    /**
     * Recomputes the result of the current mode from the OVL or OVB fields and shows it in the
     * result cell and TV1.
     */
    private fun solve(){
        if (interpolationType == 0){ //linear interpolation
            // y2 = (x2 - x1)(y3 - y1)/(x3 - x1) + y1. Example: x1 = 0, x2 = 5, x3 = 10, y1 = 0, y3
            // = 100 gives 5 × 100 / 10 + 0 = 50. Equal x1 and x3 divide by zero, which gives an
            // infinite or NaN Double rather than an exception.
            val y2 = ((OVL12 - OVL11) * (OVL23 - OVL21) / (OVL13 - OVL11) + OVL21)
            VU22.setInputValue(y2)
            // When the result cell's output text equals the label "y2", TV1 is blanked instead of
            // showing a result.
            if (VU22.getOUT()!!.text != "y2") TV1.text = "y2 = " + VU22.getOUT()!!.text
            else TV1.text = " "
        } else { //bilinear interpolation
            // Reading x1 = OVB21, x2 = OVB41, y1 = OVB12, y2 = OVB14, x = OVB31 and y = OVB13, the
            // denominator is (x2 - x1)(y2 - y1), the area of the rectangle; it is zero when either
            // pair of bounds is equal.
            val denominator = (OVB41 - OVB21) * (OVB14 - OVB12)
            // Each corner value is weighted by the area of the sub-rectangle opposite it. Example:
            // x1 = 0, x2 = 2, y1 = 0, y2 = 2, x = y = 1 gives a denominator of 4 and four weights
            // of 1/4, so corners 10, 20, 30 and 40 give P = 25.
            val P = (OVB41 - OVB31) * (OVB14 - OVB13) / denominator * OVB22 +
                    (OVB31 - OVB21) * (OVB14 - OVB13) / denominator * OVB42 +
                    (OVB41 - OVB31) * (OVB13 - OVB12) / denominator * OVB24 +
                    (OVB31 - OVB21) * (OVB13 - OVB12) / denominator * OVB44

            VU33.setInputValue(P)
            // As in linear mode, TV1 is blanked when the output text equals the label "P".
            if (VU33.getOUT()!!.text != "P") TV1.text = "P = " + VU33.getOUT()!!.text
            else TV1.text = " "
        }
    }

    /**
     * Shows (true) or hides (false) the labels on every cell that takes part in the current mode,
     * result cell included.
     */
    private fun setLabels(v : Boolean){
        if (interpolationType == 0){ //linear interpolation
            VU11.setLabel(v)
            VU12.setLabel(v)
            VU13.setLabel(v)
            VU21.setLabel(v)
            VU22.setLabel(v)
            VU23.setLabel(v)
        } else { //bilinear interpolation
            VU12.setLabel(v)
            VU13.setLabel(v)
            VU14.setLabel(v)
            VU21.setLabel(v)
            VU22.setLabel(v)
            VU24.setLabel(v)
            VU31.setLabel(v)
            VU33.setLabel(v)
            VU41.setLabel(v)
            VU42.setLabel(v)
            VU44.setLabel(v)
        }
    }

    /**
     * Empties only the input cells of the current mode; the result cell, VU22 in linear or VU33 in
     * bilinear, is not touched here.
     */
    private fun clearValues(){
        if (interpolationType == 0) { //linear interpolation
            VU11.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU12.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU13.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU21.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU23.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
        } else {
            VU12.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU13.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU14.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU21.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU22.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU24.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU31.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU41.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU42.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
            VU44.setVAU(6, 0, "", "",
                "", resultMode, decimals, separator, calculationEnabled = false, inputEnabled = false)
        }
    }

    /**
     * Reads the same PREF_FILE store that loadPreferences assigns to spS.
     */
    private fun getPreferenceObject(): SharedPreferences {
        return requireActivity().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
    }

    private fun getPreferenceEditObject(): SharedPreferences.Editor {
        val pref:SharedPreferences  = requireActivity().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        return pref.edit()
    }

    /**
     * Reads the stored purchase flag, false when absent.
     */
    private fun getPurchaseValueFromPref() : Boolean {
        return getPreferenceObject().getBoolean(PURCHASE_KEY, false)
    }

    /**
     * Updates the in-memory flag before persisting, so a following setPremium sees the new value
     * even before the write finishes.
     */
    private fun savePurchaseValueToPref(value : Boolean) {
        isPremium = value
        try {
            // apply writes asynchronously; if requireActivity throws, the same file is reached
            // through requireContext instead.
            getPreferenceEditObject().putBoolean(PURCHASE_KEY, value).apply()
        } catch (e: Exception){
            val pref = requireContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
            val edit = pref.edit()
            edit.putBoolean(PURCHASE_KEY, value)
            edit.apply()
        }
    }

    /**
     * Starts the buy flow at once when the client is connected; otherwise it builds a fresh client
     * and continues from its setup callback, showing a toast with the debug message when setup
     * fails.
     */
    private fun purchase(){
        if (billingClient.isReady) {
            initiatePurchase()
        }
        //else reconnect service
        else {
            billingClient = BillingClient.newBuilder(requireContext())
                .enablePendingPurchases().setListener(this).build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase()
                    } else {
                        GF.setCustomToast("Error " +
                                billingResult.debugMessage, requireContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_warning_24)
                    }
                }
                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    /**
     * Looks up the details of PRODUCT_ID and launches the purchase dialog for the first result; an
     * empty or null list, or a failed query, only shows a toast.
     */
    private fun initiatePurchase() {
        val skuList : MutableList<String> = ArrayList()
        skuList.add(PRODUCT_ID)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList[0])
                        .build()
                    // The outcome arrives in onPurchasesUpdated, because the client was built with
                    // setListener(this).
                    billingClient.launchBillingFlow(requireActivity(), flowParams)
                } else {
                    GF.setCustomToast("Purchase Item not Found", requireContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_warning_24)
                }
            } else {
                GF.setCustomToast(" Error " +
                        billingResult.debugMessage, requireContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_warning_24)
            }
        }
    }

    /**
     * OK with a non-null list is handled directly; ITEM_ALREADY_OWNED re-queries owned in-app
     * purchases and handles those; any other code, such as a user cancel, is ignored.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null){
                    handlePurchases(purchases)
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP){ result, purchaseList ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        handlePurchases(purchaseList)
                    }
                }
            }
        }
    }

    /**
     * For each purchase of PRODUCT_ID, PURCHASED with a valid signature leads to acknowledgement
     * or to setting premium; an invalid signature, PENDING or an unknown state turns premium off
     * and shows a toast.
     */
    fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
                // Only the first SKU of each purchase is compared with PRODUCT_ID.
                if (PRODUCT_ID == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                        savePurchaseValueToPref(false)
                        setPremium()
                        GF.setCustomToast("Error : Invalid Purchase",
                            requireContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_warning_24)
                        // Returns at once, so purchases after an invalid one are not looked at.
                        return
                    }
                    // An unacknowledged purchase gets premium only through the ackPurchase
                    // callback, once acknowledgement succeeds.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase)
                    } else if (spS.getBoolean(PURCHASE_KEY, false) == false){
                        savePurchaseValueToPref(true)
                        setPremium()
                    }
                } else if (PRODUCT_ID == purchase.skus[0]
                    && purchase.purchaseState == Purchase.PurchaseState.PENDING){
                    savePurchaseValueToPref(false)
                    setPremium()
                    GF.setCustomToast("Purchase is Pending. Please complete Transaction",
                        requireContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_warning_24)
                } else if (PRODUCT_ID == purchase.skus[0]
                    && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    savePurchaseValueToPref(false)
                    setPremium()
                    GF.setCustomToast("Purchase Status Unknown",
                        requireContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_warning_24)
                }
        }
    }

    /**
     * Checks the purchase JSON against its signature through Security.verifyPurchase with the key
     * embedded below; an IOException from that check counts as invalid.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        val base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5r9XIkygCUoioqDWDs62u34CMIRXemu5AzJaMciXqkOcjR4B7GI9biTTurv/iTs/nm0LPqr+/pmqSpjQDsih4wMO8TsaEKOnFexjB9rIGtuE+htGiwjj17MVewwWyKob45SaapUKevhFhOBJbWZCuE6OW0kDHBEAiSa7p7oXtn77NcX8wvKgbbJsDbFUjTfAxsH9vhFdOSQcchGHliVVSHsRJ03xGTM7XC88xe07iEERoRtDnpUbsrxfDrPO+scVtnsQRE1D8AWa5D2CUtpqTSQ8IDfb03c8bCYBEpnrc2tkEAnZgQai3nS4+U4qlYYngwau+qsCj5UBP5QSDkyq4QIDAQAB"
        return try {
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The catch also covers the case where billingClient was never assigned, since reading an
        // unassigned lateinit property throws.
        try {
            billingClient.endConnection()
        } catch (e: Exception){
        }
    }
}
