package com.jalravo.classicmaterialtimepicker.model

/**
 * A time on the 24-hour clock: hour 0..23, minute 0..59.
 */
data class CmtpTime24(val hour: Int, val minute: Int)
