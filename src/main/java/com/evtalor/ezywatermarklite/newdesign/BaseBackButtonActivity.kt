/*
 * Adds a back control to the start of the toolbar that BaseToolbarActivity builds. Once the
 * toolbar layout is in place, an icon and a label are grouped in one row, and tapping that row
 * calls onBackPressed.
 */
package com.evtalor.ezywatermarklite.newdesign

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.evtalor.ezyvideowatermarklite.utils.Common
import com.evtalor.ezywatermark.R
import com.evtalor.ezywatermarklite.Utils.CommonMethods

abstract class BaseBackButtonActivity : BaseToolbarActivity() {

    override fun setContentView(layoutResID: Int) {
        CommonMethods.updateAppLanguage(this)
        // This call must come before the row is added, because the start container is only
        // assigned inside the parent's setContentView. Only this Int overload adds the row, so
        // calling setContentView(View) directly gives no back button.
        super.setContentView(layoutResID)
        val backButtonLayout = LinearLayout(this).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
        }

        // The icon gets no listener of its own, so the surrounding row handles the tap. Resetting
        // the padding removes the 5dp inset that the helper applies.
        val backIcon = createImageButtonForToolbar(R.drawable.ic_back, clickListener = null)
            .apply {
                setPadding(0, 0, 0, 0)
            }

        val backTextView = TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            text = getString(R.string.BACK)
            setTextColor(resources.getColor(R.color.black))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        }

        backButtonLayout.addView(backIcon)
        backButtonLayout.addView(backTextView)
        backButtonLayout.setOnClickListener { onBackPressed() }

        Common.genericSelector(backButtonLayout)
        addButtonToStart(backButtonLayout)

    }

}
