package chemical.applications.interpolation.methods

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/**
 * Shows a number either as editable text in IN (mode 0) or as formatted, read-only text in OUT
 * (mode 1). Output always equals input.
 */
class ValueAndUnit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /************************************
     * S E T   T H E   L I S T E N E R  *
     ************************************/
    interface MyListener {
        /**
         * This function is triggered when the input value is updated in the IN EditText.
         * @param value The new input value as a string.
         */
        fun onInputValueUpdated(value: String?)

        /**
         * This function is triggered when the output value is updated.
         * @param value The new output value as a Double.
         */
        fun onOutputValueUpdated(value: Double?)

        /**
         * This function is triggered when the OUT view is clicked.
         */
        fun onClickValue()

        /**
         * This function is triggered when the IN view gains focus, allowing interaction from another class.
         */
        fun onFocusOn(editText: EditText)

        /**
         * This function is triggered when the IN view loses focus, allowing interaction from another class.
         */
        fun onFocusOff()

    }

    /**
     * Every callback is invoked with ?., so none fire while this is null, including during init.
     */
    private var listenerVAU: MyListener? = null

    // Clears the listener
    fun clearCustomObjectListener() {
        this.listenerVAU = null
    }

    // Sets the listener from another class
    fun setCustomObjectListener(listener: MyListener?) {
        this.listenerVAU = listener
    }


    /**********************************************************************************************
     * V A R I A B L E S    &   C O N S T A N T S
     **********************************************************************************************/

    lateinit var sa: TypedArray
    val GF: GeneralFunctions = GeneralFunctions()

    /**
     * NaN stands for "no valid value" throughout.
     */
    private var inputvalue: Double = Double.NaN

    private var outputvalue: Double = Double.NaN

    // D E F A U L T   P A R A M E T E R S
    var hint: String? = ""
    var decimals: Int = 2
    private var isSelected: Boolean? = false
    /**
     * While this is not true, typing in IN, and setText in setVAU, leave inputvalue, the colour
     * and the output untouched.
     */
    var isLoaded: Boolean? = false  // text changes are processed only when this value is true

    private var mode: Int = 0 // 0 = value (editable), 1 = result and unit (non editable)
    var resultMode: Int = 0 // 0 = fixed decimals (scientific when very small or large), 1 = all digits without scientific notation
    var separatorMode: Int = 0 // 0 = Locale, 1 = English, 2 = German


    var IN: EditText? = null // editable text and decimal point
    private var OUT: TextView? = null // output value (non editable)
    private var IV1: ImageView? = null
    private var HT: TextView? = null // this is the hint label

    // The hint shows in IN while it is empty and in the label HT
    var customHint: String
        get() = hint!!
        set(h) {
            hint = h
            IN!!.hint = h
            HT!!.text = h
        }

    // Clipboard
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null


    /**********************************************************************************************
     * V I E W S
     **********************************************************************************************/
    init {
        LayoutInflater.from(context).inflate(R.layout.value_and_unit, this, true)

        // reading from XML
        attrs?.let {
            // sa is assigned only when attributes are given; reading it otherwise throws
            // UninitializedPropertyAccessException.
            sa = context.obtainStyledAttributes(it, R.styleable.ValueAndUnit, 0, 0)
            mode = sa.getInt(R.styleable.ValueAndUnit_VAUmode, 0)

            val xInputValue = sa.getString(R.styleable.ValueAndUnit_VAUinputValue)
            val xOutputValue = sa.getString(R.styleable.ValueAndUnit_VAUoutputValue)
            if (xInputValue != null) inputvalue = xInputValue.toDouble()
            if (xOutputValue != null) outputvalue = xOutputValue.toDouble()

            resultMode = sa.getInt(R.styleable.ValueAndUnit_VAUresultMode, 0)
            // When inflated from XML, decimals defaults to 0, not the field default of 2.
            decimals = sa.getInt(R.styleable.ValueAndUnit_VAUdecimals, 0)
            isSelected = sa.getBoolean(R.styleable.ValueAndUnit_VAUselectedItem, false)
            separatorMode = sa.getInt(R.styleable.ValueAndUnit_VAUseparatorMode, 0)
            hint = sa.getString(R.styleable.ValueAndUnit_VAUhint)

            // Without attrs this block is skipped, so hint stays "" and no default text is
            // applied.
            if (hint.isNullOrEmpty()) hint = this.resources.getString(R.string.enter_input)
            sa.recycle()
        }

        IN = findViewById(R.id.ipv)
        OUT = findViewById(R.id.opv)
        IV1 = findViewById(R.id.IV1)
        HT = findViewById(R.id.hint)

        // S E T   T H E   U I   I N   S E L E C T E D    V I E W   C O N F I G U R A T I O N
        setControlMode(mode)
        customHint = hint!!
        setSelectedColour(isSelected!!)
        setInputAlert()
        // getOutputValue must run before setOutputValue, since the latter renders outputvalue. No
        // listener is set yet, so no callback fires here.
        getOutputValue()
        setOutputValue()


        //  LISTENERS
        // ******************************** O U T   V I E W ********************************
        OUT!!.setOnClickListener {
            listenerVAU?.onClickValue()
        }

        // ******************************** I N P U T   V I E W ********************************
        IN!!.addTextChangedListener(object:
            TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
            override fun afterTextChanged(s: Editable) {
                if (isLoaded == true) {
                    getInputValue()
                    setInputAlert()
                    getOutputValue()
                    setOutputValue()
                }
            }
        })

        OUT!!.setOnLongClickListener {
            copyByMenu()
            true
        }

        IN!!.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            // Whenever IN view focus changes
            if (hasFocus) {
                listenerVAU?.onFocusOn(IN!!)
            } else {
                listenerVAU?.onFocusOff()
            }
        }

        IN!!.setOnClickListener {
            // A tap that also gives focus calls onFocusOn twice, once here and once from the focus
            // listener.
            listenerVAU?.onFocusOn(IN!!)
        }

    }


    /**
     * Any value other than 0 is treated as non-editable.
     */
    fun setControlMode(m: Int) {
        mode = m
        if (m == 0) {
            // Editable mode
            if (IN != null) { IN!!.visibility = VISIBLE }
            if (OUT != null) { OUT!!.visibility = GONE }
        } else {
            // Non-editable mode
            if (IN != null) { IN!!.visibility = GONE }
            if (OUT != null) { OUT!!.visibility = VISIBLE }
        }
    }

    fun getMode(): Int = mode

    fun getOUT(): TextView? = OUT

    private fun copyByMenu() {
        val dialog = Dialog(this.context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.menu_units)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Each item's action depends on its position in this layout, so the order of R.array.copy
        // decides what gets copied.
        val layout1: LinearLayout = dialog.findViewById(R.id.list)

        val arr: Array<String> = this.resources.getStringArray(R.array.copy)

        for (item in arr) {
            val layoutItem = TextView(this.context)
            val outValue = TypedValue()
            layoutItem.text = item
            layoutItem.gravity = Gravity.CENTER_VERTICAL
            layoutItem.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                this.resources.getDimension(R.dimen.text_normal_size)
            )
            if (this.context.theme.resolveAttribute(R.attr.normalFont, outValue, true)) {
                layoutItem.setTextColor(outValue.data)
            }
            val contextThemeWrapper =
                ContextThemeWrapper(this.context, Theme.getActiveTheme(this.context))
            layoutItem.background = VectorDrawableCompat.create(
                this.context.resources, R.drawable.gray_textview,
                contextThemeWrapper.theme
            )
            // COMPLEX_UNIT_PX returns the value unchanged, and getDimension already gives pixels.
            val control_height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                this.resources.getDimension(R.dimen.control_height),
                this.resources.displayMetrics
            ).toInt()
            val paramsLayoutItem = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val margin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                this.resources.getDimension(R.dimen.margin_A),
                this.resources.displayMetrics
            ).toInt()
            layoutItem.minHeight = control_height
            layoutItem.setPadding(margin, 0, margin, 0)
            layoutItem.layoutParams = paramsLayoutItem
            layoutItem.setOnClickListener {
                var result = ""
                when (layout1.indexOfChild(layoutItem)) {
                    0 -> {
                        // Index 0 copies the displayed formatting. If resultMode is neither 0 nor
                        // 1, formatValue returns null and this copies the text "null".
                        result = formatValue(outputvalue, resultMode, decimals, separatorMode).toString()
                    }
                    1 -> {
                        // Index 1 copies Kotlin's raw Double text, e.g. "1.0E-5". Any further
                        // array entry copies an empty string.
                        result = outputvalue.toString()
                    }
                }

                myClipboard = this.context
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                myClip = ClipData.newPlainText("text", result)
                myClipboard?.setPrimaryClip(myClip!!)
                val text =  this.resources.getString(R.string.copied_value) + ": \n" + result
                GF.setCustomToast(text, this.context, Toast.LENGTH_SHORT, 0, R.drawable.baseline_assignment_24)
                dialog.dismiss()
            }
            layout1.addView(layoutItem)
        }
        dialog.show()
    }

    /**
     * In mode 1 IN is not read and inputvalue keeps its last value.
     */
    fun getInputValue() {
        if (mode == 0) {
            val temptext = IN!!.text.toString()
            // out the double from the text
            inputvalue = getDoubleFromText(temptext)
            listenerVAU?.onInputValueUpdated(temptext)

        }
    }
    private fun setInputAlert() {
        val outValue = TypedValue()
        // Text that fails to parse is shown in red; valid text takes the theme's darkFont colour.
        if (inputvalue.isNaN()) {
            IN!!.setTextColor(Color.RED)
        } else {
            this.context.theme.resolveAttribute(R.attr.darkFont, outValue, true)
            IN!!.setTextColor(outValue.data)
        }
    }
    /**
     * The output simply mirrors the input. NaN is passed on and still reported to the listener.
     */
    fun getOutputValue() {
        if (inputvalue.isNaN()) {
            outputvalue = Double.NaN
            listenerVAU?.onOutputValueUpdated(Double.NaN)
            return
        }

        outputvalue = inputvalue
        listenerVAU?.onOutputValueUpdated(outputvalue)
    }

    /**
     * Only mode 1 writes OUT; in mode 0 OUT is hidden.
     */
    fun setOutputValue() {
        // OUT will be filled
        if (mode == 1) {
            // Case the value is not a number
            if (outputvalue.isNaN()) {
                // Show the custom hint, or a placeholder when there is none
                if (hint.isNullOrEmpty()) { OUT!!.text = "\u223D"} else { OUT!!.text = hint }
                return
            }
            OUT!!.text = formatValue(outputvalue, resultMode, decimals, separatorMode)
        }
    }

    /**
     * IN's text is not changed here, only inputvalue and OUT.
     */
    fun setInputValue(value: Double) {
        inputvalue = value
        getOutputValue()
        setOutputValue()
    }

    /**
     * The cursor goes to the end of the new text.
     */
    private fun setText(text: String) {
        IN!!.setText(text)
        IN!!.setSelection(text.length)
    }

    /**
     * Sets OUT's text colour from lightFont when selected, or from normalFont otherwise.
     */
    fun setSelectedColour(selected: Boolean) {
        if (selected) {
            val outValue = TypedValue()
            if (this.context.theme.resolveAttribute(R.attr.lightFont, outValue, true)) {
                OUT!!.setTextColor(outValue.data)
            }
        } else {
            val outValue = TypedValue()
            if (this.context.theme.resolveAttribute(R.attr.normalFont, outValue, true)) {
                OUT!!.setTextColor(outValue.data)
            }
        }
    }

    /**
     * state sets the mode. In mode 0, v is shown in IN and parsed with separator handling; in mode
     * 1, v is parsed as a plain number.
     */
    fun setVAU(m: Int, state: Int, v: String, iu: String, ou: String,
               rm: Int, d: Int, sm: Int, calculationEnabled: Boolean, inputEnabled: Boolean
               ) {

        mode = state
        resultMode = rm
        decimals = d
        separatorMode = sm

        setControlMode(mode)
        // in editable mode the value is shown in IN
        if (mode == 0) {
            setText(v)
            inputvalue = getDoubleFromText(v)
        }

        if (mode == 1) {
            inputvalue = getDoubleFromValue(v)
        }

        setInputAlert()
        getOutputValue()
        setOutputValue()
    }

    /**********************************************************************************************
     * O U T P U T    F O R M A T    F U N C T I O N
     **********************************************************************************************/
    private fun formatValue(
        value: Double,
        resultMode: Int,
        decimals: Int,
        separator: Int
    ): String? {
        if (value.isInfinite()) { return "\u221E" }
        // NaN is shown as the literal text "NaN".
        if (value.isNaN()) { return "NaN" }

        var result: String? = null
        // We get the locale default
        val df: DecimalFormat =  NumberFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat

        // We deal with decimal separator and thouthand grouping separator
        when (separator) {
            // A separator value other than 0, 1 or 2 keeps the symbols from the default-locale
            // NumberFormat.
            0 -> {
                // We get the locale decimal and grouping characters
                df.decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault())
            }
            1 -> {
                // Here we use Period as decimal separator and Comma as grouping separator
                df.decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH)
            }
            2 -> {
                // Here we use Comma as decimal separator and Period as grouping separator
                df.decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.GERMAN)
            }
        }

        // A resultMode other than 0 or 1 leaves result null.
        when (resultMode) {
            0 -> {
                // We also handle the Floating point representation of normal numbers
                if (((value >= -1) && (value != 0.0) && (value <= 1)
                            && (getStringLength(value) > decimals)
                            ) || value >= 1e6 || value <= -1e6) {

                        var formatPattern = ""
                        // With decimals 0 the pattern is "0E0", so the mantissa has no fraction
                        // digits.
                        if (decimals == 0) {
                            formatPattern = "0"
                        } else {
                            formatPattern += "0."
                            for (i in 1..decimals) {
                                formatPattern += "0"
                            }
                        }
                        // Scientific notation, e.g. 1.23E4
                        result = DecimalFormat(formatPattern + "E0", df.decimalFormatSymbols)
                            .format(value.toBigDecimal())

                } else {
                    var formatPattern = ""
                    if (decimals == 0) {
                        formatPattern = "###,##0"
                    } else {
                        formatPattern += "###,##0."
                        for (i in 1..decimals) {
                            formatPattern += "0"
                        }
                    }
                    // Fixed notation with grouping. With decimals 2 and English separators, 1234.5
                    // becomes "1,234.50".
                    result = DecimalFormat(formatPattern, df.decimalFormatSymbols).format(value)
                }
            }
            1 -> {
                // Normal = without scientific notation
                result = DecimalFormat("#,###.####################################", df.decimalFormatSymbols)
                    .format(value)
            }
        }
        return result
    }

    /**
     * Counts characters after dropping two, which for "0.xyz" is the number of fraction digits.
     * 0.001 gives 3 and -0.5 gives 2. 1e-5 prints as "1.0E-5", which BigDecimal renders as
     * "0.000010", giving 6. 1e-7 gives "0.00000010" and 8.
     */
    private fun getStringLength(v: Double): Int {
        // Convert the Double value to a string
        val stringValue = BigDecimal(v.toString()).toPlainString()
        return stringValue.length - 2
    }

    private fun deleteThousandSeparators(s: String): String {
        val df: DecimalFormat = NumberFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat
        // We deal with decimal separator and the group separator
        when (separatorMode) {
            0 -> {
                // We get the locale decimal and grouping characters
                df.decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault())
            }
            1 -> {
                // Here we use Period as decimal separator and Comma as grouping separator
                df.decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH)
            }
            2 -> {
                // Here we use Comma as decimal separator and Period as grouping separator
                df.decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.GERMAN)
            }
        }
        // get what is the grouping separator suchs _ or , or . and
        // remove it
        return s.replace(df.decimalFormatSymbols.groupingSeparator.toString(), "")
            .replace(",", ".")
    }

    // This function return the double value from the typed text
    private fun getDoubleFromText(value: String): Double {
        // Any text that fails to parse yields NaN. The input is then shown in red and the output
        // becomes NaN.
        if ((value == "NaN") || (value == "")) { return Double.NaN }
        val plainValue = deleteThousandSeparators(value)
        try {
            plainValue.toDouble()
        } catch (nfe: NumberFormatException) {
            return Double.NaN
        }
        return plainValue.toDouble()
    }

    // This function return the double value from the given value string
    private fun getDoubleFromValue(value: String): Double {
        // Unlike typed text, this string gets no separator handling, so "1,5" gives NaN.
        if ((value == "NaN") || (value == "")) { return Double.NaN }
        try {
            value.toDouble()
        } catch (nfe: NumberFormatException) {
            return Double.NaN
        }
        return value.toDouble()
    }

    fun setLabel(v: Boolean) {
        if (v) {
            HT!!.visibility= VISIBLE
        } else {
            HT!!.visibility= GONE
        }
    }

}
