/*
 * A dialog fragment lets the user pick a time on NumberPicker wheels and passes the result to a
 * listener when OK is pressed. Callers configure it through the setters before showing it. Each
 * setter also sets is24Hour, so the last one called decides the wheel ranges, whether the AM/PM
 * wheel appears and which listener OK reaches. onSaveInstanceState and onCreate carry the mode and
 * time fields across recreation. The listeners live only in fields, so a recreated fragment has
 * none until they are set again.
 */
package com.jalravo.classicmaterialtimepicker

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.jalravo.classicmaterialtimepicker.model.CmtpTime12
import com.jalravo.classicmaterialtimepicker.model.CmtpTime24

/** Called with the time chosen in 24-hour mode when OK is pressed. */
fun interface OnTime24PickedListener {
  fun onTimePicked(time: CmtpTime24)
}

/** Called with the time chosen in 12-hour mode when OK is pressed. */
fun interface OnTime12PickedListener {
  fun onTimePicked(time: CmtpTime12)
}

/**
 * Time picker dialog with an hour and a minute wheel, plus an AM/PM wheel in 12-hour mode. The
 * mode follows the last initial time or listener set: the 24-hour setters select 24-hour mode, the
 * 12-hour setters 12-hour mode. OK reports the shown time to that mode's listener.
 */
class CmtpTimeDialogFragment : DialogFragment() {

  /**
   * Changed by every setter, so setInitialTime24 followed by setOnTime12PickedListener ends in
   * 12-hour mode, and OK then reports only to the 12-hour listener.
   */
  private var is24Hour = true
  /**
   * Read against the current mode's range, 0..23 or 1..12. onCreateDialog clamps a value outside
   * that range, so the setters accept any Int.
   */
  private var hour = 0
  private var minute = 0
  private var pmAm = CmtpTime12.PmAm.AM
  private var onTime24PickedListener: OnTime24PickedListener? = null
  private var onTime12PickedListener: OnTime12PickedListener? = null

  companion object {
    @JvmStatic
    fun newInstance(): CmtpTimeDialogFragment = CmtpTimeDialogFragment()
  }

  fun setInitialTime24(hour: Int, minute: Int) {
    is24Hour = true
    this.hour = hour
    this.minute = minute
  }

  fun setInitialTime12(hour: Int, minute: Int, pmAm: CmtpTime12.PmAm) {
    is24Hour = false
    this.hour = hour
    this.minute = minute
    this.pmAm = pmAm
  }

  fun setOnTime24PickedListener(listener: OnTime24PickedListener) {
    is24Hour = true
    onTime24PickedListener = listener
  }

  fun setOnTime12PickedListener(listener: OnTime12PickedListener) {
    is24Hour = false
    onTime12PickedListener = listener
  }

  /**
   * Restores the fields written by onSaveInstanceState. Each read falls back to the current value
   * when its key is absent.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState != null) {
      is24Hour = savedInstanceState.getBoolean("is24Hour", is24Hour)
      hour = savedInstanceState.getInt("hour", hour)
      minute = savedInstanceState.getInt("minute", minute)
      // The stored string comes from pmAm.name, so valueOf receives AM or PM.
      pmAm = CmtpTime12.PmAm.valueOf(savedInstanceState.getString("pmAm", pmAm.name))
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean("is24Hour", is24Hour)
    outState.putInt("hour", hour)
    outState.putInt("minute", minute)
    outState.putString("pmAm", pmAm.name)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val context = requireContext()
    val hourPicker = NumberPicker(context).apply {
      minValue = if (is24Hour) 0 else 1
      maxValue = if (is24Hour) 23 else 12
      // Clamps the kept hour to the mode's range. In 12-hour mode an hour of 0 shows as 1 and 15
      // shows as 12.
      value = hour.coerceIn(minValue, maxValue)
      // Pads to two digits, so 5 shows as "05".
      setFormatter { String.format("%02d", it) }
    }
    val minutePicker = NumberPicker(context).apply {
      minValue = 0
      maxValue = 59
      value = minute.coerceIn(0, 59)
      setFormatter { String.format("%02d", it) }
    }
    val pmAmPicker = NumberPicker(context).apply {
      minValue = 0
      maxValue = 1
      displayedValues = arrayOf(CmtpTime12.PmAm.AM.name, CmtpTime12.PmAm.PM.name)
      // Ordinals 0 and 1 match the order of displayedValues, AM then PM, so the wheel value maps
      // back through PmAm.values() on OK.
      value = pmAm.ordinal
    }
    val pickers = LinearLayout(context).apply {
      orientation = LinearLayout.HORIZONTAL
      gravity = Gravity.CENTER
      addView(hourPicker)
      addView(minutePicker)
      // The AM/PM wheel is always built but is added only in 12-hour mode, and only then read on
      // OK.
      if (!is24Hour) addView(pmAmPicker)
    }
    // OK reads the wheels' current values, so the time reported is the one the user turned to. The
    // fields themselves are not updated. Cancel has no listener and only closes the dialog.
    return AlertDialog.Builder(context)
      .setView(pickers)
      .setPositiveButton(android.R.string.ok) { _, _ ->
        if (is24Hour) {
          // With no listener set, ?. skips the call and OK only dismisses the dialog.
          onTime24PickedListener?.onTimePicked(CmtpTime24(hourPicker.value, minutePicker.value))
        } else {
          onTime12PickedListener?.onTimePicked(
            CmtpTime12(hourPicker.value, minutePicker.value, CmtpTime12.PmAm.values()[pmAmPicker.value])
          )
        }
      }
      .setNegativeButton(android.R.string.cancel, null)
      .create()
  }
}
