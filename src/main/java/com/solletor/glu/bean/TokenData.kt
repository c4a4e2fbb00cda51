/*
 * Holds three mutable text fields that default to empty strings when omitted.
 */
package com.solletor.glu.bean

data class TokenData(
    var tokenId: String = "",
    var targetLow: String = "",
    var targetHigh: String = ""
)
