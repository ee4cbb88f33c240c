// Stand-in for the Google Mobile Ads banner: ads are a service that is not rebuilt here. It lets the
// layouts place a banner and GeneralFunctions load it; loading only shows a plain "Ad" label.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    fun loadAd(request: AdRequest) {
        gravity = Gravity.CENTER
        text = "Ad"
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
