package com.jalravo.classicmaterialtimepicker.model

/**
 * A time on the 12-hour clock: hour 1..12, minute 0..59 and AM or PM.
 */
data class CmtpTime12(val hour: Int, val minute: Int, val pmAm: PmAm) {

  enum class PmAm {
    AM,
    PM;

    companion object {
      /**
       * Reads "AM"/"PM" in any case, with or without dots ("a.m.", "pm"); throws for anything
       * else.
       */
      fun getEnumSmartly(value: String): PmAm {
        return when (value.replace(".", "").trim().uppercase()) {
          "AM" -> AM
          "PM" -> PM
          else -> throw IllegalArgumentException("\"$value\" is neither AM nor PM")
        }
      }
    }
  }
}
