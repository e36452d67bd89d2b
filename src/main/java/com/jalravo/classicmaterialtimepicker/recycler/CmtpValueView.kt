/*
 * A full-width, content-height cell that inflates its own layout into itself and shows one string
 * through bind.
 */
package com.jalravo.classicmaterialtimepicker.recycler

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.jalravo.classicmaterialtimepicker.R

class CmtpValueView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  init {
    inflate(context, R.layout.cmtp_value_view, this)
    layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  }

  fun bind(value: String) {
    // The text view is looked up again on every bind call instead of being cached.
    findViewById<TextView>(R.id.cmtpTimeNumberValue).text = value
  }

}
