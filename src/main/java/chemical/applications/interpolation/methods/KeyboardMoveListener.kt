/*
 * Moves input focus between ValueAndUnit views laid out as a grid of nested LinearLayouts, when
 * MyKeyboard reports an arrow move. Up and down search sibling cells inside the same inner layout.
 * Left and right search neighbouring inner layouts at the same child index. The nearest
 * ValueAndUnit whose getMode() is 0 gets focus through its IN, and any other view is skipped.
 */
package chemical.applications.interpolation.methods

import android.widget.LinearLayout

class KeyboardMoveListener: MyKeyboard.MyListener {
    override fun onMoveUp(VAU: ValueAndUnit) {
        val ll = VAU.parent as LinearLayout

        val i = ll.indexOfChild(VAU)
        // Walks backwards from the nearest earlier sibling. For example, at index 3 it checks 2,
        // then 1, then 0, and stops at the first mode-0 ValueAndUnit.
        for (j in 1 until i + 1) {
            val i_ = i - j
            if (i_ < 0) break
            val v = ll.getChildAt(i_)
            if (v is ValueAndUnit) {
                if (v.getMode() == 0) {
                    v.IN!!.requestFocus()
                    break
                }
            }
        }
    }

    override fun onMoveDown(VAU: ValueAndUnit) {
        val ll = VAU.parent as LinearLayout

        val i = ll.indexOfChild(VAU)
        val cnt = ll.childCount - i + 1
        // Checks later siblings nearest first. With 5 children and i = 2, j runs 1..3, giving i_ =
        // 3, 4, then 5, which equals childCount and ends the loop.
        for (j in 1 until cnt){
            val i_ = i + j
            if (i_ == ll.childCount) break
            val v = ll.getChildAt(i_)
            if (v is ValueAndUnit) {
                if (v.getMode() == 0) {
                    v.IN!!.requestFocus()
                    break
                }
            }
        }
    }

    override fun onMoveLeft(VAU: ValueAndUnit) {
        val ll = VAU.parent as LinearLayout
        val i = ll.indexOfChild(VAU)

        val ll_outer = ll.parent as LinearLayout
        val j = ll_outer.indexOfChild(ll)
        val cnt = j + 1

        // Scans the inner layouts before this one, nearest first. At outer index j = 2 it tries
        // index 1 and then 0.
        for (k in 1 until cnt) {
            val j_ = j - k
            if (j_ < 0) break
            // Every outer child reached here is cast to LinearLayout, so any other view type in
            // that position throws ClassCastException.
            val ll2 = ll_outer.getChildAt(j_) as LinearLayout

            // Only the cell at the same index i counts. With i = 1, a neighbouring layout that
            // holds a single child is passed over.
            if (i < ll2.childCount) {
                val child = ll2.getChildAt(i)
                if (child is ValueAndUnit) {
                    if (child.getMode() == 0) {
                        child.IN!!.requestFocus()
                        return
                    }
                }
            }
        }
    }

    override fun onMoveRight(VAU: ValueAndUnit) {
        val ll = VAU.parent as LinearLayout
        val i = ll.indexOfChild(VAU)

        val ll_outer = ll.parent as LinearLayout
        val j = ll_outer.indexOfChild(ll)
        val cnt = ll_outer.childCount - j + 1
        // Same scan as onMoveLeft but towards later inner layouts, and it stops when j_ reaches
        // childCount.
        for (k in 1 until cnt) {
            val j_ = j + k
            if (j_ == ll_outer.childCount) break
            val ll2 = ll_outer.getChildAt(j_) as LinearLayout

            if (i < ll2.childCount) {
                val child = ll2.getChildAt(i)
                if (child is ValueAndUnit) {
                    if (child.getMode() == 0) {
                        child.IN!!.requestFocus()
                        return
                    }
                }
            }
        }
    }
}
