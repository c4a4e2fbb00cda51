/*
 * Formats bytes as uppercase hex, two digits each, so {0x0A, -1} gives "0AFF"; null or empty
 * arrays count as empty.
 */
package com.solletor.glu.utils

object HexUtils {
    fun toHex(bytes: ByteArray): String {
        val ret = StringBuilder()
        if (!isEmpty(bytes)) {
            for (i in bytes.indices) {
                ret.append(java.lang.String.format("%02X", bytes[i]))
            }
        }
        return ret.toString()
    }

    fun isEmpty(bytes: ByteArray?): Boolean {
        return bytes == null || bytes.isEmpty()
    }
}
