package com.alletia.schat.helpers

import java.nio.charset.Charset
import java.util.regex.Matcher
import java.util.regex.Pattern

class NonLossyAscii {

    companion object {

        private val UNICODE_HEX_PATTERN = Pattern.compile("\\\\u([0-9A-Fa-f]{4})")

        private val UNICODE_OCT_PATTERN = Pattern.compile("\\\\([0-7]{3})")

        /**
         * converts a java encoded string (unicode escaped to US-ASCII) back to unicode
         */
        fun decodeFromNonLossyAscii(text: String): String {
            // convert \\u00E3 style uhex unicode to unicode
            val uhchars = UNICODE_HEX_PATTERN.matcher(text)
            var sb = StringBuffer(text.length)
            while (uhchars.find()) {
                uhchars.appendReplacement(
                    sb,
                    Matcher.quoteReplacement(Character.toString(uhchars.group(1).toInt(16).toChar()))
                )
            }
            uhchars.appendTail(sb)
            val tmp = sb.toString()

            // convert octal style \343 escapes to unicode
            val uochars = UNICODE_OCT_PATTERN.matcher(tmp)
            // Then three-digit octal escapes, for example "\343" becomes 0xE3, which is 'ã'.
            sb = StringBuffer(tmp.length)
            while (uochars.find()) {
                uochars.appendReplacement(
                    sb,
                    Matcher.quoteReplacement(Character.toString(uochars.group(1).toInt(8).toChar()))
                )
            }
            uochars.appendTail(sb)
            return sb.toString()
        }

        /**
         * string to java encoded string (escape unicode to US-ASCII)
         */
        fun encodeToNonLossyAscii(str: String): String {
            val charset = Charset.forName("US-ASCII")
            // Plain ASCII input without a backslash is returned unchanged, with no escaping.
            if (charset.newEncoder().canEncode(str) && '\\' !in str) {
                // if it can be represented as ascii leave it alone
                return str
            }

            val sb = StringBuffer()

            for (idx in 0 until str.length) {
                val ch = str[idx]
                if (ch == '\\') { // a literal backslash as an octal escape, so the decoder keeps it
                    sb.append("\\134")
                } else if (ch.code < 0x80) {
                    sb.append(ch)
                } else if (ch.code < 0x100) { //non-ascii latin1 can be encoded as toOctal
                    // 0x80..0xFF always gives three octal digits (200..377), which matches the
                    // decoder's {3}. For example, 'é' (0xE9) becomes "\351".
                    val octal = Integer.toOctalString(ch.code)
                    sb.append("\\")
                    sb.append(octal)
                } else {
                    // generate a hex-encoded unicode escape, padded to the four digits the decoder expects
                    val hex = Integer.toHexString(ch.code).padStart(4, '0')
                    sb.append("\\u")
                    sb.append(hex)
                }
            }
            return sb.toString()
        }
    }
}
