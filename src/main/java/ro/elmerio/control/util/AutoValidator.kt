/*
 * Classifies licence plate strings as Romanian or foreign using character-by-character checks.
 * isRoPlateNumber accepts a string if it matches either a county form, with a county code from
 * COUNTY_ARRAY, or a prefix from DIPLOMATIC_ARRAY followed only by digits. isForeignPlateNumber is
 * independent of those rules: it rejects strings that are all digits, all letters or contain a
 * character outside a-z and 0-9, and accepts everything else. Both paths share the isAllDigits and
 * isAllLetters helpers, whose letter set is uppercase only and has no Q.
 */
package ro.elmerio.control.util

import java.util.regex.Pattern

class AutoValidator {

    companion object {
        /**
         * Mostly two-letter county codes; "B" is the only one-letter code and the only one that
         * also allows a three-digit number group.
         */
        private val COUNTY_ARRAY = arrayListOf(
            "AB", "AG", "AR", "BC", "BH",
            "BN", "BR", "BT", "BV", "BZ",
            "CJ", "CL", "CS", "CT", "CV",
            "DB", "DJ", "GJ", "GL", "GR",
            "HD", "HR", "IF", "IL", "IS",
            "MH", "MM", "MS", "NT", "OT",
            "PH", "SB", "SJ", "SM", "SV",
            "TL", "TM", "TR", "VL", "VN",
            "VS",
            "B"
        )

        private val DIPLOMATIC_ARRAY = arrayListOf(
            "MAI", "CO",
            "CD", "A"
        )

        fun isRoPlateNumber(plateNr: String): Boolean {
            // For example "AB11SUM" matches the county form and "MAI2715" the diplomatic form.
            if (isCountyROPlateNumber(plateNr) ||
                isDiplomaticRoPlateNumber(plateNr)
            ) {
                return true
            }
            return false
        }

        fun isForeignPlateNumber(plateNr: String): Boolean {
            // 1. All digits
            if (isAllDigits(plateNr)) {
                return false
            }
            // 2. All letters
            if (isAllLetters(plateNr.uppercase())) {
                return false
            }
            // 3. Contains special characters
            if (isSpecialCharacter(plateNr)) {
                return false
            }
            return true
        }

        // AB77KWS
        private fun isCountyROPlateNumber(plateNr: String): Boolean {

            for (code in COUNTY_ARRAY) {
                // Requiring a longer plate keeps rest non-empty; otherwise a bare code such as
                // "AB" would pass, because isAllDigits accepts "".
                if (plateNr.length > code.length) {
                    if (plateNr.startsWith(code)) {
                        val rest = plateNr.substring(code.length)
                        // A suffix longer than six characters can match no county form for any
                        // code, so the next code is tried.
                        if (rest.length > 6) {
                            continue
                        }
                        // Any 1 to 6 digit suffix is accepted for every code, e.g. "CJ123456"
                        // gives rest "123456".
                        if (isAllDigits(rest)) {
                            return true
                        }
                        if (code == "B") {
                            // B12AXS
                            // B12141
                            when (rest.length) {
                                // "B12DWL" gives rest "12DWL", number "12" and letters "DWL".
                                5 -> {//B12DWL
                                    val nr = rest.substring(0, 2)
                                    if (isAllDigits(nr)) {
                                        val letters = rest.substring(2, 5)
                                        // letter groups may not start with I or O
                                        if (isAllLetters(letters) &&
                                            !letters.startsWith("I") &&
                                            !letters.startsWith("O")
                                        ) {
                                            return true
                                        }
                                    }
                                }
                                // "B123ABC" gives rest "123ABC", number "123" and letters "ABC".
                                6 -> {
                                    val nr = rest.substring(0, 3)
                                    if (isAllDigits(nr)) {
                                        val letters = rest.substring(3, 6)
                                        if (isAllLetters(letters) &&
                                            !letters.startsWith("I") &&
                                            !letters.startsWith("O")
                                        ) {
                                            return true
                                        }
                                    }
                                }
                            }
                        } else {
                            // Codes other than "B" allow only two digits plus three letters, e.g.
                            // "AB11SUM" gives "11" and "SUM".
                            if (rest.length == 5) {
                                val nr = rest.substring(0, 2)
                                if (isAllDigits(nr)) {
                                    val letters = rest.substring(2, 5)
                                    // AB11SUM
                                    if (isAllLetters(letters) &&
                                        !letters.startsWith("I") &&
                                        !letters.startsWith("O")
                                    ) {
                                        return true
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false
        }

        // MAI2715
        private fun isDiplomaticRoPlateNumber(plateNr: String): Boolean {
            for (code in DIPLOMATIC_ARRAY) {
                // Skipping plates no longer than the prefix keeps rest non-empty, so "MAI" alone
                // is rejected.
                if (plateNr.length <= code.length) {
                    continue
                }
                if (plateNr.startsWith(code)) {
                    val rest = plateNr.substring(code.length)
                    // "MAI2715" gives rest "2715". The prefix "A" only matches when every later
                    // character is a digit, so "AB123" fails here.
                    if (isAllDigits(rest)) {
                        return true
                    }
                }
            }
            return false
        }

        private fun isDigit(sIn: Char): Boolean {
            val digit = "0123456789"
            return (digit.contains(sIn))
        }
        private fun isLetter(sIn: Char): Boolean {
            // Lowercase letters and Q are not in this set, so "ab11sum" or any group containing Q
            // fails isAllLetters.
            val letters = "ABCDEFGHIJKLMNOPRSTUVWXYZ"
            return (letters.contains(sIn))
        }
        /**
         * Returns true for an empty string, since the loop never runs.
         */
        private fun isAllDigits(sIn: String): Boolean {
            for (i in sIn.indices) {
                if (!isDigit(sIn[i])) {
                    return false
                }
            }
            return true
        }
        private fun isAllLetters(sIn: String): Boolean {
            for (i in sIn.indices) {
                if (!isLetter(sIn[i])) {
                    return false
                }
            }
            return true
        }
        private fun isSpecialCharacter(sIn: String): Boolean {
            // Create a Pattern object
            val regex = "[^a-z0-9]"
            // CASE_INSENSITIVE keeps capitals from counting as special. Spaces, dashes and
            // non-ASCII letters all match, and the pattern is compiled again on each call.
            val pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)

            // Now create matcher object.
            val m = pattern.matcher(sIn)
            if (m.find()) {
                return true
            }
            return false
        }
    }
}
