package chemical.applications.interpolation.methods

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputConnection
import android.widget.Button
import android.widget.LinearLayout

import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * The app's own number keyboard. Each key's tag says what it does: the arrows move the focus
 * through the listener, the others write into the field through its InputConnection.
 */
class MyKeyboard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    interface MyListener {
        fun onMoveUp(VAU: ValueAndUnit)
        fun onMoveDown(VAU: ValueAndUnit)
        fun onMoveLeft(VAU: ValueAndUnit)
        fun onMoveRight(VAU: ValueAndUnit)
    }

    private var listenerKB: MyListener? = null
    private var inputConnection: InputConnection? = null
    private var unit: ValueAndUnit? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.keyboard, this, true)
        setKeys(this)
    }

    private fun setKeys(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val v = group.getChildAt(i)
            if (v is Button) v.setOnClickListener(this) else if (v is ViewGroup) setKeys(v)
        }
    }

    fun setKeyboardListener(listener: MyListener?) {
        listenerKB = listener
    }

    // The field in focus and the connection that writes into it
    fun setInputConnection(ic: InputConnection, unit: ValueAndUnit) {
        inputConnection = ic
        this.unit = unit
    }

    override fun onClick(v: View) {
        val ic = inputConnection ?: return
        val vau = unit ?: return
        when (val key = v.tag.toString()) {
            "up" -> listenerKB?.onMoveUp(vau)
            "down" -> listenerKB?.onMoveDown(vau)
            "left" -> listenerKB?.onMoveLeft(vau)
            "right" -> listenerKB?.onMoveRight(vau)
            "delete" -> {
                if (ic.getSelectedText(0).isNullOrEmpty()) ic.deleteSurroundingText(1, 0)
                else ic.commitText("", 1)
            }
            // The field reads the decimal separator of its own separator mode
            "decimal" -> {
                val locale = when (vau.separatorMode) {
                    1 -> Locale.ENGLISH
                    2 -> Locale.GERMAN
                    else -> Locale.getDefault()
                }
                ic.commitText(DecimalFormatSymbols.getInstance(locale).decimalSeparator.toString(), 1)
            }
            else -> ic.commitText(key, 1)
        }
    }
}
