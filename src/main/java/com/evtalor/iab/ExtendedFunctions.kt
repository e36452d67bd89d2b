/*
 * Stateless extension helpers: string null or blank checks, file absence, date formatting with
 * SimpleDateFormat in the default locale, decimal formatting that rounds up, and a check for an
 * activity that is null, finishing or destroyed.
 */
package com.evtalor.iab

import android.app.Activity
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.LocalDate

//region Extended Functions
fun String?.isNullOrEmptyOrBlank(): Boolean =
    this == null || isEmpty() || isBlank()

fun String?.isNeitherNullNorEmptyNorBlank(): Boolean =
    this != null && isNotEmpty() && isBlank().not()

fun File.notExists() = exists().not()

fun DateTime.format(format: String): String = SimpleDateFormat(
    format,
    Locale.getDefault()
).format(this.toDate())

fun LocalDate.format(format: String): String = SimpleDateFormat(
    format,
    Locale.getDefault()
).format(this.toDate())

/**
 * The pattern is '#.' plus one '#' per place, so 2 gives '#.##'; CEILING rounds toward positive
 * infinity and the minimum pads zeros: 1.231 gives 1.24, 1.5 gives 1.50. Values below 1 fail the
 * require.
 */
fun Double.toDecimalPoints(decimalPoints: Int): String {
    require(decimalPoints > 0) {
        IllegalArgumentException("decimalPoints must be greater than 0")
    }
    val sb = StringBuilder()
    if (decimalPoints > 0) {
        for (index in 0 until decimalPoints) {
            sb.append("#")
        }
    }
    val decimalFormat = DecimalFormat("#.${sb}").apply {
        roundingMode = RoundingMode.CEILING
        minimumFractionDigits = decimalPoints
    }
    return decimalFormat.format(this)
}

//endregion

//region Activity Extensions
fun Activity?.isNullOrIsFinishingOrIsDestroyed() =
    this == null || this.isFinishing || this.isDestroyed
//endregion
