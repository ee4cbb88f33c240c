/*
 * A settings screen that reads and writes two SharedPreferences files, "options" and "settings".
 * onCreateView inflates the layout, binds the views and attaches listeners. onResume reloads the
 * stored values into fields and rebuilds every control from those fields. Listeners write each
 * change back at once with commit and update the matching field, and style or colour changes
 * restart the theme through Theme.changeToTheme. Changing the theme colour, hiding the menu button
 * and restoring defaults are refused with a toast unless is_pro in "settings" is true.
 */
package chemical.applications.interpolation.methods

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.gms.ads.AdView

class Settings : Fragment() {
	private val GF = GeneralFunctions()
	var root: View? = null
	/**
	 * The two stores and their editors are only assigned in loadPreferences, so every listener
	 * that writes through eO or eS relies on onResume having run first.
	 */
	private lateinit var spO: SharedPreferences
	private lateinit var spS: SharedPreferences
	private lateinit var eO: SharedPreferences.Editor
	private lateinit var eS: SharedPreferences.Editor

	/**
	 * Cached copies of stored values; these initial values match the defaults loadPreferences
	 * passes to the getters.
	 */
	private var resultMode = 0
	private var decimals = 4
	private var separator = 0

	private var isPremium = false
	private var showMenuButton = true
	private var themeColor = "mint"
	private var themeStyle = 0
	private var themeIcon = 1

	private lateinit var SP1: Spinner
	private lateinit var SP2: Spinner
	private lateinit var RG3: RadioGroup
	private lateinit var RG4: RadioGroup
	private lateinit var TL1: TableLayout
	private lateinit var CB1: CheckBox
	private lateinit var B1: Button
	private lateinit var B2: Button

	private lateinit var LL1: LinearLayout

	private lateinit var DI: Dialog
	private lateinit var RE: Button
	private lateinit var CA: Button

	lateinit var adView: AdView

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		// root must be set before loadControls, which reads all lateinit views from it; listeners
		// are attached only after that.
		root = inflater.inflate(R.layout.settings, container, false)

		loadControls()

		// Besides user picks, this may also fire when setSP1 sets the selection, which rewrites
		// the same stored value.
		SP1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				onSelectedItemSP1()
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {
			}
		}

		SP2.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				onSelectedItemSP2()
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {
			}
		}

		CB1.setOnClickListener { clickCB1() }

		B1.setOnClickListener { openMenu() }

		B2.setOnClickListener { restoreSettings() }

		return root
	}

	override fun onResume() {
		super.onResume()
		// loadPreferences comes first because every setter below reads the cached fields, and
		// setRB must follow setTL1 because it walks the swatches setTL1 creates.
		loadPreferences()
		setSP1()
		setSP2()
		setTL1()
		setRG3()
		setRG4()
		setRB()
		setCB1()
		setB1()
		GF.set_Ad(adView, requireContext(), isPremium)
	}

	private fun loadControls() {
		SP1 = root!!.findViewById(R.id.SP1)
		SP2 = root!!.findViewById(R.id.SP2)
		RG3 = root!!.findViewById(R.id.RG3)
		RG4 = root!!.findViewById(R.id.RG4)
		TL1 = root!!.findViewById(R.id.TL1)
		CB1 = root!!.findViewById(R.id.CB1)
		B1 = root!!.findViewById(R.id.B1)
		B2 = root!!.findViewById(R.id.B2)
		LL1 = root!!.findViewById(R.id.LL1)
		adView = root!!.findViewById(R.id.adView)
	}

	private fun loadPreferences() {
		// Fetched on every call so restoreSettings can reuse this method to reread defaults after
		// clearing.
		spO = requireActivity().getSharedPreferences("options", Context.MODE_PRIVATE)
		spS = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
		eO = spO.edit()
		eS = spS.edit()
		resultMode = spO.getInt("result_mode", 0)
		decimals = spO.getInt("decimals", 4)
		separator = spO.getInt("separator_mode", 0)
		isPremium = spS.getBoolean("is_pro", false)
		showMenuButton = spO.getBoolean("show_menu_button", true)
		themeColor = spO.getString("theme_color", "mint").toString()
		themeStyle = spO.getInt("theme_style", 0)
		themeIcon = spO.getInt("theme_icon", 1)
	}

	/**
	 * Restoring clears the whole "options" file and zeroes fav_count in "settings"; is_pro is left
	 * as it was.
	 */
	private fun restoreSettings() {
		GF.bounceButtonB(B2)
		if (!isPremium) {
			GF.setCustomToast(getString(R.string.feature_disable), requireContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_info_24)
			return
		}
		DI = Dialog(requireContext())
		DI.requestWindowFeature(Window.FEATURE_NO_TITLE)
		DI.setCancelable(true)
		DI.setContentView(R.layout.reset)
		DI.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

		RE = DI.findViewById(R.id.reset)
		CA = DI.findViewById(R.id.cancel)

		RE.setOnClickListener {
			// After the clear, loadPreferences falls back to its defaults, for example decimals 4
			// and theme_color "mint", and the controls are rebuilt from them.
			eO.clear()
			eO.commit()
			eS.putInt("fav_count", 0)
			eS.commit()
			loadPreferences()
			setSP1()
			setSP2()
			setTL1()
			setRG3()
			setRG4()
			setRB()
			setCB1()
			setB1()
			// The theme is reapplied because style and colour may have reverted.
			Theme.changeToTheme(requireActivity())
			DI.dismiss()
		}

		CA.setOnClickListener { DI.dismiss() }
		DI.show()
	}

	private fun setSP1() {
		val adapter: ArrayAdapter<*> = ArrayAdapter.createFromResource(requireContext(), R.array.display_result, R.layout.ownspinner)
		adapter.setDropDownViewResource(R.layout.own_radio_list)
		SP1.adapter = adapter
		// The stored result_mode is the spinner position, so the order of display_result decides
		// what each number means.
		SP1.setSelection(resultMode)
	}

	fun onSelectedItemSP1() {
		eO.putInt("result_mode", SP1.selectedItemPosition)
		eO.commit()
		resultMode = SP1.selectedItemPosition
		// LL1 is shown only for result_mode 0.
		if (resultMode == 0) {
			LL1.visibility = View.VISIBLE
		} else {
			LL1.visibility = View.GONE
		}
	}

	private fun setSP2() {
		val adapter: ArrayAdapter<*> = ArrayAdapter.createFromResource(requireContext(), R.array.decimals_result, R.layout.ownspinner)
		adapter.setDropDownViewResource(R.layout.own_radio_list)
		SP2.adapter = adapter
		// decimals is stored as a position too, so the default 4 selects the fifth entry of
		// decimals_result.
		SP2.setSelection(decimals)
	}

	fun onSelectedItemSP2() {
		eO.putInt("decimals", SP2.selectedItemPosition)
		eO.commit()
		decimals = SP2.selectedItemPosition
	}

	private fun setCB1() {
		CB1.isChecked = showMenuButton
	}

	/**
	 * For non-premium users the box is forced back to checked and true is stored, so the menu
	 * button cannot be hidden.
	 */
	private fun clickCB1() {
		if (!isPremium) {
			CB1.isChecked = true
			eO.putBoolean("show_menu_button", true)
			eO.commit()
			showMenuButton = true
			GF.setCustomToast(getString(R.string.feature_disable), requireContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_info_24)
		} else {
			eO.putBoolean("show_menu_button", CB1.isChecked)
			eO.commit()
			showMenuButton = CB1.isChecked
			setB1()
		}
	}

	private fun openMenu() {
		GF.bounceButtonB(B1)
		// The drawer is looked up in the host activity, not in this fragment's layout.
		val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
		drawerLayout.openDrawer(Gravity.LEFT)
	}

	private fun setRG3() {
		// Each child's index is what gets stored as theme_style; clicking the current style does
		// nothing, any other triggers a theme change.
		for (i in 0 until RG3.childCount) {
			val rb = RG3.getChildAt(i) as RadioButton
			rb.setOnClickListener {
				GF.bounceButtonC(rb)
				if (i == themeStyle) return@setOnClickListener
				eO.putInt("theme_style", i)
				eO.commit()
				Theme.changeToTheme(requireActivity())
			}
		}
	}

	private fun setRG4() {
		for (i in 0 until RG4.childCount) {
			val rb = RG4.getChildAt(i) as RadioButton
			rb.setOnClickListener {
				GF.bounceButtonC(rb)
				// The separator is stored as the clicked child's index and needs no theme change.
				separator = i
				eO.putInt("separator_mode", separator)
				eO.commit()
			}
		}
	}

	// Adds one colour swatch per theme colour, five per table row
	private fun setTL1() {
		val themes = arrayOf(
			"purple",
			"sky magenta",
			"pink",
			"cherry",
			"red",
			"olivine",
			"yellow",
			"orange",
			"coral",
			"brown",
			"green",
			"aqua green",
			"mint",
			"cerulean",
			"cian",
			"gray",
			"gray blue",
			"glaucous",
			"deep blue",
			"blue"
		)
		// setTL1 runs on every resume, so the swatches of the last run go first
		for (r in 0 until TL1.childCount) (TL1.getChildAt(r) as TableRow).removeAllViews()
		// j / 5 picks the row: swatches 0 to 4 go to row 0 and 15 to 19 to row 3, so TL1 needs at
		// least four TableRows.
		for (j in 0 until 20) {
			val themeName: String = themes[j]
			val t: Int = Theme.getTheme(requireContext(), themeName)
			val i: Int = j / 5
			val row = TL1.getChildAt(i) as TableRow
			val rb = RadioButton(context)
			// Wrapping the context in theme t makes the drawable resolve that theme's colours, so
			// each swatch shows its own colour.
			val cw = ContextThemeWrapper(context, t)
			rb.background = VectorDrawableCompat.create(
				resources,
				R.drawable.radio_button_a,
				cw.theme
			)
			rb.tag = themeName
			// With COMPLEX_UNIT_PX the pixel value from getDimension comes back unchanged; toInt
			// then drops the fraction.
			val size = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.color_control), resources.displayMetrics
			).toInt()
			val params = TableRow.LayoutParams(size, size)
			val margin = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.separation_B), resources.displayMetrics
			).toInt()
			params.setMargins(margin, 0, margin, 0)
			rb.layoutParams = params
			// Removing the button drawable leaves only the coloured background visible.
			rb.setButtonDrawable(null)
			row.addView(rb)
			// The swatches sit in TableRows, not a RadioGroup, so only this check marks the stored
			// colour.
			if (themeColor == rb.tag) rb.isChecked = true
			rb.setOnClickListener {
				GF.bounceButtonC(rb)
				if (rb.tag == themeColor) return@setOnClickListener
				if (isPremium) {
					themeColor = rb.tag.toString()
					eO.putString("theme_color", rb.tag.toString())
					eO.commit()
					Theme.changeToTheme(requireActivity())
				} else {
					GF.setCustomToast(
						getString(R.string.feature_disable), requireContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_info_24
					)
					// The click has already checked the swatch, so it is unchecked again when the
					// change is refused.
					rb.isChecked = false
				}
			}
		}
	}

	private fun setRB() {
		for (i in 0 until TL1.childCount) {
			val row = TL1.getChildAt(i) as TableRow
			for (j in 0 until row.childCount) {
				val rb = row.getChildAt(j) as RadioButton
				// Marks the stored colour checked; every swatch background gets full opacity.
				if (rb.tag == themeColor) {
					rb.isChecked = true
					rb.background.alpha = 255
				} else {
					rb.background.alpha = 255
				}
			}
		}
		// Style and separator are checked by child index, matching how setRG3 and setRG4 store
		// them.
		var rb = RG3.getChildAt(themeStyle) as RadioButton
		rb.isChecked = true
		for (i in 0 until RG3.childCount) {
			rb = RG3.getChildAt(i) as RadioButton
			if (rb.isChecked) rb.background.alpha = 255
			else rb.background.alpha = 255
		}
		rb = RG4.getChildAt(separator) as RadioButton
		rb.isChecked = true
	}

	private fun setB1() {
		// The menu button's visibility follows the stored show_menu_button flag.
		if (showMenuButton) {
			B1.visibility = View.VISIBLE
		} else {
			B1.visibility = View.GONE
		}
	}
}
