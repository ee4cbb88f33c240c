/*
 * Turns the colour name and two integer flags stored in the "options" preferences into Android
 * style resources, logo drawables and an enabled launcher alias. Every lookup matches the colour
 * string exactly against the same twenty names, and any unmatched name falls back to a mint
 * resource. The theme resolvers read "theme_style", where 0 means light and any other value means
 * dark. The icon code reads "theme_icon", where 0 selects the C alias group and 1 the PT group.
 * changeToTheme ties these together: it reads the preferences, switches the launcher alias through
 * setIconStyle and setIcon, then relaunches the calling activity. The object holds no mutable
 * state of its own; all state lives in SharedPreferences and in the package manager's component
 * settings.
 */
package chemical.applications.interpolation.methods

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Theme class
 * This class helps make the changes in themes.
 */
object Theme {

    /**
     * IconColour enum
     * This enum contains the launcher alias entries, each of which refers to one final icon.
     * setIcon enables the selected one and disables all the others.
     */
    enum class IconColour {
        /**
         * C group: twenty colours, listed in the same order as the colour names matched in
         * setIconStyle's style-0 branch.
         */
        CAquaGreen,
        CBlue,
        CBrown,
        CCerulean,
        CCian,
        CCoral,
        CDeepBlue,
        CCherry,
        CGlaucous,
        CGray,
        CGrayBlue,
        CGreen,
        CMint,
        COlivine,
        COrange,
        CPink,
        CPurple,
        CRed,
        CSkyMagenta,
        CYellow,
        /**
         * PT group: the same twenty colours in the same order, selected by setIconStyle's style-1
         * branch. setIcon builds each component name from the constant's name, so renaming any
         * constant in either group changes which component is enabled or disabled.
         */
        PTAquaGreen,
        PTBlue,
        PTBrown,
        PTCerulean,
        PTCian,
        PTCoral,
        PTDeepBlue,
        PTCherry,
        PTGlaucous,
        PTGray,
        PTGrayBlue,
        PTGreen,
        PTMint,
        PTOlivine,
        PTOrange,
        PTPink,
        PTPurple,
        PTRed,
        PTSkyMagenta,
        PTYellow
    }

    /**
     * Default for a missing "theme_color" key. Because it equals the "mint" branch of every
     * lookup, a missing key and an unknown name both end up on mint resources.
     */
    private const val DEFAULT_COLOR = "mint"
    /**
     * 0 is the light value in every check of "theme_style", so without a saved value the resolvers
     * pick light styles.
     */
    private const val DEFAULT_STYLE = 0
    /**
     * With no "theme_icon" saved, changeToTheme passes 1 to setIconStyle, which selects the PT
     * alias group rather than the C group.
     */
    private const val DEFAULT_ICON_STYLE = 1
    /**
     * Fallback for setIconStyle's style-0 branch when the colour name matches no case.
     */
    private val DEFAULT_ICON_C_COLOR = IconColour.CMint
    /**
     * Fallback for setIconStyle's style-1 branch when the colour name matches no case.
     */
    private val DEFAULT_ICON_PT_COLOR = IconColour.PTMint
    /**
     * Used by getLogo for unknown colours and by getAppLogo's style-0 branch for unknown colours.
     */
    private val DEFAULT_C_LOGO = R.drawable.ic_c_mint
    /**
     * Returned by getAppLogo when the style is neither 0 nor 1, whatever the colour.
     */
    private val DEFAULT_PT_LOGO = R.drawable.ic_pt_mint
    /**
     * Returned or applied by the light branches of onActivityCreateSetTheme, getActiveTheme and
     * getTheme when the colour name is not one of the twenty known ones.
     */
    private val DEFAULT_LIGHT_THEME = R.style.AppTheme_Light_Mint
    /**
     * Dark counterpart of the light fallback, used by the dark branches of the same three
     * resolvers.
     */
    private val DEFAULT_DARK_THEME = R.style.AppTheme_Dark_Mint

    /**
     * changeToTheme function
     * This function applies the stored icon style, then finishes and relaunches the Activity which calls it, forcing the adoption of a theme.
     * @param activity Activity. The current activity.
     * @return Unit.
     */
    fun changeToTheme(activity: Activity) {

        // Get current theme.
        val screenMode: SharedPreferences = activity.getSharedPreferences("options", Context.MODE_PRIVATE)
        // getString is typed as nullable, so the elvis keeps tc non-null. An unrecognized stored
        // name still passes through here unchanged and only reaches the fallback inside
        // setIconStyle.
        val tc: String = screenMode.getString("theme_color", DEFAULT_COLOR) ?: DEFAULT_COLOR

        // Get indicator of which icon style has been requested.
        val style = screenMode.getInt("theme_icon", DEFAULT_ICON_STYLE)

        // Set icons accordingly.
        setIconStyle(activity, style, tc)

        // Restart the current activity.
        activity.finish()
        // finish() only marks this instance to close, so startActivity still runs and creates a
        // fresh instance of the same class. setTheme affects only views inflated after it, so the
        // new instance is the one that can show a changed theme. For that to happen, its creation
        // path has to call onActivityCreateSetTheme before it inflates any content.
        activity.startActivity(Intent(activity, activity.javaClass))

    }

    /**
     * onActivityCreateSetTheme function
     * This function applies to the activity the theme stored in sharedPreferences.
     * @param activity Activity. The current activity.
     * @return Unit.
     */
    fun onActivityCreateSetTheme(activity: Activity) {

        // Get current theme.
        val sharedPrefs: SharedPreferences = activity.getSharedPreferences("options", Context.MODE_PRIVATE)
        // Reads the same "options" file and key as changeToTheme, so both see the same colour
        // name.
        val tc: String = sharedPrefs.getString("theme_color", DEFAULT_COLOR) ?: DEFAULT_COLOR

        // Process the requested theme.
        if(sharedPrefs.getInt("theme_style", DEFAULT_STYLE) == 0) {
            // Any "theme_style" value other than 0 selects the dark branch, including 1 and any
            // unexpected integer. For example, "coral" with style 0 applies AppTheme_Light_Coral,
            // while "coral" with style 5 applies AppTheme_Dark_Coral. The chosen style must be
            // applied before the activity inflates views, because setTheme does not restyle views
            // that already exist.
            when(tc) {
                "aqua green"    ->  activity.setTheme(R.style.AppTheme_Light_AquaGreen)
                "blue"          ->  activity.setTheme(R.style.AppTheme_Light_Blue)
                "brown"         ->  activity.setTheme(R.style.AppTheme_Light_Brown)
                "cerulean"      ->  activity.setTheme(R.style.AppTheme_Light_Cerulean)
                "cian"          ->  activity.setTheme(R.style.AppTheme_Light_Cian)
                "coral"         ->  activity.setTheme(R.style.AppTheme_Light_Coral)
                "deep blue"     ->  activity.setTheme(R.style.AppTheme_Light_DeepBlue)
                "cherry"        ->  activity.setTheme(R.style.AppTheme_Light_Cherry)
                "glaucous"      ->  activity.setTheme(R.style.AppTheme_Light_Glaucous)
                "gray"          ->  activity.setTheme(R.style.AppTheme_Light_Gray)
                "gray blue"     ->  activity.setTheme(R.style.AppTheme_Light_GrayBlue)
                "green"         ->  activity.setTheme(R.style.AppTheme_Light_Green)
                "mint"          ->  activity.setTheme(R.style.AppTheme_Light_Mint)
                "olivine"       ->  activity.setTheme(R.style.AppTheme_Light_Olivine)
                "orange"        ->  activity.setTheme(R.style.AppTheme_Light_Orange)
                "pink"          ->  activity.setTheme(R.style.AppTheme_Light_Pink)
                "purple"        ->  activity.setTheme(R.style.AppTheme_Light_Purple)
                "red"           ->  activity.setTheme(R.style.AppTheme_Light_Red)
                "sky magenta"   ->  activity.setTheme(R.style.AppTheme_Light_SkyMagenta)
                "yellow"        ->  activity.setTheme(R.style.AppTheme_Light_Yellow)
                else            ->  activity.setTheme(DEFAULT_LIGHT_THEME)
            }
        } else {
            // Dark branch with the same twenty keys as the light branch. A name present in only
            // one of the two branches would send the other branch to its mint fallback.
            when(tc) {
                "aqua green"    ->  activity.setTheme(R.style.AppTheme_Dark_AquaGreen)
                "blue"          ->  activity.setTheme(R.style.AppTheme_Dark_Blue)
                "brown"         ->  activity.setTheme(R.style.AppTheme_Dark_Brown)
                "cerulean"      ->  activity.setTheme(R.style.AppTheme_Dark_Cerulean)
                "cian"          ->  activity.setTheme(R.style.AppTheme_Dark_Cian)
                "coral"         ->  activity.setTheme(R.style.AppTheme_Dark_Coral)
                "deep blue"     ->  activity.setTheme(R.style.AppTheme_Dark_DeepBlue)
                "cherry"        ->  activity.setTheme(R.style.AppTheme_Dark_Cherry)
                "glaucous"      ->  activity.setTheme(R.style.AppTheme_Dark_Glaucous)
                "gray"          ->  activity.setTheme(R.style.AppTheme_Dark_Gray)
                "gray blue"     ->  activity.setTheme(R.style.AppTheme_Dark_GrayBlue)
                "green"         ->  activity.setTheme(R.style.AppTheme_Dark_Green)
                "mint"          ->  activity.setTheme(R.style.AppTheme_Dark_Mint)
                "olivine"       ->  activity.setTheme(R.style.AppTheme_Dark_Olivine)
                "orange"        ->  activity.setTheme(R.style.AppTheme_Dark_Orange)
                "pink"          ->  activity.setTheme(R.style.AppTheme_Dark_Pink)
                "purple"        ->  activity.setTheme(R.style.AppTheme_Dark_Purple)
                "red"           ->  activity.setTheme(R.style.AppTheme_Dark_Red)
                "sky magenta"   ->  activity.setTheme(R.style.AppTheme_Dark_SkyMagenta)
                "yellow"        ->  activity.setTheme(R.style.AppTheme_Dark_Yellow)
                else            ->  activity.setTheme(DEFAULT_DARK_THEME)
            }
        }
    }

    /**
     * getActiveTheme function
     * This function returns a result code indicating which theme will be used. If forceLight is true or the light style is selected, a light theme is returned; otherwise a dark one.
     * @param context Context. The context calling the function
     * @param forceLight Boolean. Optional parameter. If true, always returns the light theme. If false, bases its response on the option selected by the user.
     * @return Int. The theme code as represented in the integers in R class.
     */
    fun getActiveTheme(context: Context, forceLight: Boolean = false): Int {

        // Get current theme.
        val screenMode: SharedPreferences = context.getSharedPreferences("options", Context.MODE_PRIVATE)
        // The colour comes from preferences here. getTheme instead takes it from the caller while
        // still reading the style flag from preferences.
        val tc: String = screenMode.getString("theme_color", DEFAULT_COLOR) ?: DEFAULT_COLOR
        // The style value is read even when forceLight is true, but then it cannot affect the
        // result.
        val style = screenMode.getInt("theme_style", DEFAULT_STYLE)

        // Process the requested theme.
        return if(!forceLight && style != 0) {
            // Dark is chosen only when forceLight is false and the stored style is non-zero. For
            // example, style 1 gives dark with forceLight false and light with forceLight true,
            // and style 0 gives light in both cases. The method returns a resource id and applies
            // nothing, so the caller decides where the theme goes.
            when(tc) {
                "aqua green"    ->  R.style.AppTheme_Dark_AquaGreen
                "blue"          ->  R.style.AppTheme_Dark_Blue
                "brown"         ->  R.style.AppTheme_Dark_Brown
                "cerulean"      ->  R.style.AppTheme_Dark_Cerulean
                "cian"          ->  R.style.AppTheme_Dark_Cian
                "coral"         ->  R.style.AppTheme_Dark_Coral
                "deep blue"     ->  R.style.AppTheme_Dark_DeepBlue
                "cherry"        ->  R.style.AppTheme_Dark_Cherry
                "glaucous"      ->  R.style.AppTheme_Dark_Glaucous
                "gray"          ->  R.style.AppTheme_Dark_Gray
                "gray blue"     ->  R.style.AppTheme_Dark_GrayBlue
                "green"         ->  R.style.AppTheme_Dark_Green
                "mint"          ->  R.style.AppTheme_Dark_Mint
                "olivine"       ->  R.style.AppTheme_Dark_Olivine
                "orange"        ->  R.style.AppTheme_Dark_Orange
                "pink"          ->  R.style.AppTheme_Dark_Pink
                "purple"        ->  R.style.AppTheme_Dark_Purple
                "red"           ->  R.style.AppTheme_Dark_Red
                "sky magenta"   ->  R.style.AppTheme_Dark_SkyMagenta
                "yellow"        ->  R.style.AppTheme_Dark_Yellow
                else            ->  DEFAULT_DARK_THEME
            }
        } else {
            // Light branch, reached either by forceLight or by a stored style of 0. Unknown colour
            // names return DEFAULT_LIGHT_THEME.
            when(tc) {
                "aqua green"    ->  R.style.AppTheme_Light_AquaGreen
                "blue"          ->  R.style.AppTheme_Light_Blue
                "brown"         ->  R.style.AppTheme_Light_Brown
                "cerulean"      ->  R.style.AppTheme_Light_Cerulean
                "cian"          ->  R.style.AppTheme_Light_Cian
                "coral"         ->  R.style.AppTheme_Light_Coral
                "deep blue"     ->  R.style.AppTheme_Light_DeepBlue
                "cherry"        ->  R.style.AppTheme_Light_Cherry
                "glaucous"      ->  R.style.AppTheme_Light_Glaucous
                "gray"          ->  R.style.AppTheme_Light_Gray
                "gray blue"     ->  R.style.AppTheme_Light_GrayBlue
                "green"         ->  R.style.AppTheme_Light_Green
                "mint"          ->  R.style.AppTheme_Light_Mint
                "olivine"       ->  R.style.AppTheme_Light_Olivine
                "orange"        ->  R.style.AppTheme_Light_Orange
                "pink"          ->  R.style.AppTheme_Light_Pink
                "purple"        ->  R.style.AppTheme_Light_Purple
                "red"           ->  R.style.AppTheme_Light_Red
                "sky magenta"   ->  R.style.AppTheme_Light_SkyMagenta
                "yellow"        ->  R.style.AppTheme_Light_Yellow
                else            ->  DEFAULT_LIGHT_THEME
            }
        }
    }

    /**
     * setIconStyle function
     * This function establishes which style of icon will be used. It does nothing if style does not exist in proposed values.
     * @param activity Activity. The current activity.
     * @param style Int. The preferred icon style.
     * @param theme String. The icon colour theme.
     */
    fun setIconStyle(activity: Activity, style: Int, theme: String) {
        // Integer values other than 0 and 1 fall to the empty else branch, so the currently
        // enabled launcher alias stays unchanged. The theme parameter is a colour name, not a
        // style resource id.
        when(style) {
            // Style 0 maps the colour name onto the C group of IconColour.
            0 -> {
                // Each branch makes exactly one setIcon call, so exactly one alias is requested as
                // enabled per call. For example, "gray blue" requests CGrayBlue.
                when(theme) {
                    "aqua green"    ->  setIcon(activity, IconColour.CAquaGreen)
                    "blue"          ->  setIcon(activity, IconColour.CBlue)
                    "brown"         ->  setIcon(activity, IconColour.CBrown)
                    "cerulean"      ->  setIcon(activity, IconColour.CCerulean)
                    "cian"          ->  setIcon(activity, IconColour.CCian)
                    "coral"         ->  setIcon(activity, IconColour.CCoral)
                    "deep blue"     ->  setIcon(activity, IconColour.CDeepBlue)
                    "cherry"        ->  setIcon(activity, IconColour.CCherry)
                    "glaucous"      ->  setIcon(activity, IconColour.CGlaucous)
                    "gray"          ->  setIcon(activity, IconColour.CGray)
                    "gray blue"     ->  setIcon(activity, IconColour.CGrayBlue)
                    "green"         ->  setIcon(activity, IconColour.CGreen)
                    "mint"          ->  setIcon(activity, IconColour.CMint)
                    "olivine"       ->  setIcon(activity, IconColour.COlivine)
                    "orange"        ->  setIcon(activity, IconColour.COrange)
                    "pink"          ->  setIcon(activity, IconColour.CPink)
                    "purple"        ->  setIcon(activity, IconColour.CPurple)
                    "red"           ->  setIcon(activity, IconColour.CRed)
                    "sky magenta"   ->  setIcon(activity, IconColour.CSkyMagenta)
                    "yellow"        ->  setIcon(activity, IconColour.CYellow)
                    else            ->  setIcon(activity, DEFAULT_ICON_C_COLOR)
                }
            }
            // Style 1, which is also the default from DEFAULT_ICON_STYLE, maps onto the PT group.
            1 -> {
                // Same colour keys as the style-0 branch. An unknown name here enables PTMint, not
                // CMint.
                when(theme) {
                    "aqua green"    ->  setIcon(activity, IconColour.PTAquaGreen)
                    "blue"          ->  setIcon(activity, IconColour.PTBlue)
                    "brown"         ->  setIcon(activity, IconColour.PTBrown)
                    "cerulean"      ->  setIcon(activity, IconColour.PTCerulean)
                    "cian"          ->  setIcon(activity, IconColour.PTCian)
                    "coral"         ->  setIcon(activity, IconColour.PTCoral)
                    "deep blue"     ->  setIcon(activity, IconColour.PTDeepBlue)
                    "cherry"        ->  setIcon(activity, IconColour.PTCherry)
                    "glaucous"      ->  setIcon(activity, IconColour.PTGlaucous)
                    "gray"          ->  setIcon(activity, IconColour.PTGray)
                    "gray blue"     ->  setIcon(activity, IconColour.PTGrayBlue)
                    "green"         ->  setIcon(activity, IconColour.PTGreen)
                    "mint"          ->  setIcon(activity, IconColour.PTMint)
                    "olivine"       ->  setIcon(activity, IconColour.PTOlivine)
                    "orange"        ->  setIcon(activity, IconColour.PTOrange)
                    "pink"          ->  setIcon(activity, IconColour.PTPink)
                    "purple"        ->  setIcon(activity, IconColour.PTPurple)
                    "red"           ->  setIcon(activity, IconColour.PTRed)
                    "sky magenta"   ->  setIcon(activity, IconColour.PTSkyMagenta)
                    "yellow"        ->  setIcon(activity, IconColour.PTYellow)
                    else            ->  setIcon(activity, DEFAULT_ICON_PT_COLOR)
                }
            }
            else    ->  {}
        }
    }

    /**
     * setIcon function
     * This function sets the launcher icon.
     * @param activity Activity. The current activity.
     * @param targetColour IconColour. The icon which should appear.
     */
    private fun setIcon(activity: Activity, targetColour: IconColour) {
        // Visits all forty entries on every call, so one call issues forty
        // setComponentEnabledSetting requests. The aliases of the other group are disabled as
        // well, which means switching between C and PT needs no separate cleanup step.
        IconColour.entries.forEach {
            // Entries are handled in declaration order. The target is enabled at its own position
            // in the loop, not before or after the others.
            if (it == targetColour) {
                // Each request has its own try, so an exception for one component is swallowed and
                // the loop still reaches the remaining entries.
                try {
                    // The component name is the package string plus the enum constant's name. For
                    // example, PTMint becomes
                    // "chemical.applications.interpolation.methods.PTMint". DONT_KILL_APP asks the
                    // system not to stop the running process because of the change.
                    activity.packageManager.setComponentEnabledSetting(
                        ComponentName(
                            "chemical.applications.interpolation.methods",
                            "chemical.applications.interpolation.methods.${it.name}"
                        ),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                } catch(e: Exception) {}
            } else {
                // The failure handling here matches the enable branch: a failing disable request
                // is ignored silently, and the method gives no signal of which components actually
                // changed.
                try {
                    // Sets every non-target alias to explicitly disabled, not back to its default
                    // state, so their states stay fixed until the next setIcon call.
                    activity.packageManager.setComponentEnabledSetting(
                        ComponentName(
                            "chemical.applications.interpolation.methods",
                            "chemical.applications.interpolation.methods.${it.name}"
                        ),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                } catch(e: Exception) {}
            }
        }
    }

    /**
     * getLogo function
     * This function returns the C-like logo associated to a theme type.
     * @param context Context. The context calling. Several options available.
     * @param tc String. Theme's color.
     * @return Drawable. The logo for the app in desired colour.
     */
    fun getLogo(context: Context, tc: String): Drawable? {
        // Takes only a colour, with no style or preference lookup, and always draws from the ic_c_
        // family. An unknown name yields ic_c_mint through DEFAULT_C_LOGO. The return type is
        // nullable because ContextCompat.getDrawable may return null.
        return when(tc) {
            "aqua green"    ->  ContextCompat.getDrawable(context, R.drawable.ic_c_aqua_green)
            "blue"          ->  ContextCompat.getDrawable(context, R.drawable.ic_c_blue)
            "brown"         ->  ContextCompat.getDrawable(context, R.drawable.ic_c_brown)
            "cerulean"      ->  ContextCompat.getDrawable(context, R.drawable.ic_c_cerulean)
            "cian"          ->  ContextCompat.getDrawable(context, R.drawable.ic_c_cian)
            "coral"         ->  ContextCompat.getDrawable(context, R.drawable.ic_c_coral)
            "deep blue"     ->  ContextCompat.getDrawable(context, R.drawable.ic_c_deep_blue)
            "cherry"        ->  ContextCompat.getDrawable(context, R.drawable.ic_c_cherry)
            "glaucous"      ->  ContextCompat.getDrawable(context, R.drawable.ic_c_glaucous)
            "gray"          ->  ContextCompat.getDrawable(context, R.drawable.ic_c_gray)
            "gray blue"     ->  ContextCompat.getDrawable(context, R.drawable.ic_c_gray_blue)
            "green"         ->  ContextCompat.getDrawable(context, R.drawable.ic_c_green)
            "mint"          ->  ContextCompat.getDrawable(context, R.drawable.ic_c_mint)
            "olivine"       ->  ContextCompat.getDrawable(context, R.drawable.ic_c_olivine)
            "orange"        ->  ContextCompat.getDrawable(context, R.drawable.ic_c_orange)
            "pink"          ->  ContextCompat.getDrawable(context, R.drawable.ic_c_pink)
            "purple"        ->  ContextCompat.getDrawable(context, R.drawable.ic_c_purple)
            "red"           ->  ContextCompat.getDrawable(context, R.drawable.ic_c_red)
            "sky magenta"   ->  ContextCompat.getDrawable(context, R.drawable.ic_c_sky_magenta)
            "yellow"        ->  ContextCompat.getDrawable(context, R.drawable.ic_c_yellow)
            else            ->  ContextCompat.getDrawable(context, DEFAULT_C_LOGO)
        }
    }

    /**
     * getAppLogo function
     * This function returns the appropriate logo for the launcher, considering style and colour.
     * @param context Context. The calling context.
     * @param style Int. Preferred style.
     * @param tc String. Theme's colour.
     * @return Drawable. The logo.
     */
    fun getAppLogo(context: Context, style: Int, tc: String): Drawable? {
        // Uses the same 0/1 meaning as setIconStyle but takes the style from the caller instead of
        // reading "theme_icon". Any other integer returns DEFAULT_PT_LOGO without looking at the
        // colour.
        return when(style) {
            // Style 0 draws from the ic_full_c_ family.
            0   ->  {
                // Unknown colour names in this branch return DEFAULT_C_LOGO, which comes from the
                // ic_c_ family rather than ic_full_c_.
                when(tc) {
                    "aqua green"    ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_aqua_green)
                    "blue"          ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_blue)
                    "brown"         ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_brown)
                    "cerulean"      ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_cerulean)
                    "cian"          ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_cian)
                    "coral"         ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_coral)
                    "deep blue"     ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_deep_blue)
                    "cherry"        ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_cherry)
                    "glaucous"      ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_glaucous)
                    "gray"          ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_gray)
                    "gray blue"     ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_gray_blue)
                    "green"         ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_green)
                    "mint"          ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_mint)
                    "olivine"       ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_olivine)
                    "orange"        ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_orange)
                    "pink"          ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_pink)
                    "purple"        ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_purple)
                    "red"           ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_red)
                    "sky magenta"   ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_sky_magenta)
                    "yellow"        ->  ContextCompat.getDrawable(context, R.drawable.ic_full_c_yellow)
                    else            ->  ContextCompat.getDrawable(context, DEFAULT_C_LOGO)
                }
            }
            // Style 1 draws from the ic_full_pt_ family.
            1   ->  {
                // The case order differs from the other lookups, but each key is a distinct
                // string, so order does not change the result. An unknown colour falls back to
                // ic_full_pt_mint, named directly instead of through a constant.
                when(tc) {
                    "aqua green"    ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_aqua_green)
                    "deep blue"     ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_deep_blue)
                    "cherry"        ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_cherry)
                    "blue"          ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_blue)
                    "brown"         ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_brown)
                    "cerulean"      ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_cerulean)
                    "cian"          ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_cian)
                    "coral"         ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_coral)
                    "glaucous"      ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_glaucous)
                    "gray"          ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_gray)
                    "gray blue"     ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_gray_blue)
                    "green"         ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_green)
                    "mint"          ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_mint)
                    "olivine"       ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_olivine)
                    "orange"        ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_orange)
                    "pink"          ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_pink)
                    "purple"        ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_purple)
                    "red"           ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_red)
                    "sky magenta"   ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_sky_magenta)
                    "yellow"        ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_yellow)
                    else            ->  ContextCompat.getDrawable(context, R.drawable.ic_full_pt_mint)
                }
            }
            else    ->  {
                // Reached for any style other than 0 or 1. For example, style 2 with "red" still
                // returns the mint PT logo.
                ContextCompat.getDrawable(context, DEFAULT_PT_LOGO)
            }
        }
    }

    /**
     * getAppLogo function
     * Overload. This function returns the logo of an app given its initials.
     * @param context Context. The context calling. Several options available.
     * @param initials String. App's initials.
     * @return Drawable. The logo for the app.
     */
    fun getAppLogo(context: Context, initials: String): Drawable? {
        // This overload is chosen by its (Context, String) signature, separate from the (Context,
        // Int, String) one. It ignores theme preferences entirely and maps fifteen exact
        // two-letter keys to their drawables. Any other string, including differently cased keys,
        // returns ic_app_ca.
        return when(initials) {
            "ap"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_ap)
            "dn"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_dn)
            "gl"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_gl)
            "im"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_im)
            "le"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_le)
            "mo"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_mo)
            "pl"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_pl)
            "ps"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_ps)
            "ra"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_ra)
            "rt"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_rt)
            "sd"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_sd)
            "sh"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_sh)
            "st"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_st)
            "uc"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_uc)
            "vp"    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_vp)
            else    ->  ContextCompat.getDrawable(context, R.drawable.ic_app_ca)
        }
    }

    /**
     * getTheme function
     * This function returns a result code indicating which theme corresponds to the given colour, light or dark as determined by the user's preferences.
     * @param context Context. The context calling the function
     * @param tc String. Theme's colour.
     * @return Int. The theme code as represented in the integers in R class.
     */
    fun getTheme(context: Context, tc: String): Int {
        // Get current theme.
        val settings: SharedPreferences = context.getSharedPreferences("options", Context.MODE_PRIVATE)
        // The colour is given by the caller, while the light/dark choice still comes from the
        // stored "theme_style", with 0 meaning light. For example, passing "olivine" with a stored
        // style of 1 returns AppTheme_Dark_Olivine.
        return if(settings.getInt("theme_style", DEFAULT_STYLE) == 0) {
            // Light branch. This lets a caller resolve a theme for a colour other than the saved
            // one without writing to preferences. Unknown names return DEFAULT_LIGHT_THEME.
            when(tc) {
                "aqua green"    ->  R.style.AppTheme_Light_AquaGreen
                "blue"          ->  R.style.AppTheme_Light_Blue
                "brown"         ->  R.style.AppTheme_Light_Brown
                "cerulean"      ->  R.style.AppTheme_Light_Cerulean
                "cian"          ->  R.style.AppTheme_Light_Cian
                "coral"         ->  R.style.AppTheme_Light_Coral
                "deep blue"     ->  R.style.AppTheme_Light_DeepBlue
                "cherry"        ->  R.style.AppTheme_Light_Cherry
                "glaucous"      ->  R.style.AppTheme_Light_Glaucous
                "gray"          ->  R.style.AppTheme_Light_Gray
                "gray blue"     ->  R.style.AppTheme_Light_GrayBlue
                "green"         ->  R.style.AppTheme_Light_Green
                "mint"          ->  R.style.AppTheme_Light_Mint
                "olivine"       ->  R.style.AppTheme_Light_Olivine
                "orange"        ->  R.style.AppTheme_Light_Orange
                "pink"          ->  R.style.AppTheme_Light_Pink
                "purple"        ->  R.style.AppTheme_Light_Purple
                "red"           ->  R.style.AppTheme_Light_Red
                "sky magenta"   ->  R.style.AppTheme_Light_SkyMagenta
                "yellow"        ->  R.style.AppTheme_Light_Yellow
                else            ->  DEFAULT_LIGHT_THEME
            }
        } else {
            // Dark branch, reached for any non-zero stored style. Unknown names return
            // DEFAULT_DARK_THEME, the same fallback as getActiveTheme's dark branch.
            when(tc) {
                "aqua green"    ->  R.style.AppTheme_Dark_AquaGreen
                "blue"          ->  R.style.AppTheme_Dark_Blue
                "brown"         ->  R.style.AppTheme_Dark_Brown
                "cerulean"      ->  R.style.AppTheme_Dark_Cerulean
                "cian"          ->  R.style.AppTheme_Dark_Cian
                "coral"         ->  R.style.AppTheme_Dark_Coral
                "deep blue"     ->  R.style.AppTheme_Dark_DeepBlue
                "cherry"        ->  R.style.AppTheme_Dark_Cherry
                "glaucous"      ->  R.style.AppTheme_Dark_Glaucous
                "gray"          ->  R.style.AppTheme_Dark_Gray
                "gray blue"     ->  R.style.AppTheme_Dark_GrayBlue
                "green"         ->  R.style.AppTheme_Dark_Green
                "mint"          ->  R.style.AppTheme_Dark_Mint
                "olivine"       ->  R.style.AppTheme_Dark_Olivine
                "orange"        ->  R.style.AppTheme_Dark_Orange
                "pink"          ->  R.style.AppTheme_Dark_Pink
                "purple"        ->  R.style.AppTheme_Dark_Purple
                "red"           ->  R.style.AppTheme_Dark_Red
                "sky magenta"   ->  R.style.AppTheme_Dark_SkyMagenta
                "yellow"        ->  R.style.AppTheme_Dark_Yellow
                else            ->  DEFAULT_DARK_THEME
            }
        }
    }
}
