/*
 * Turns the signing inputs into a lowercase hex SHA-256 digest that is used as the action token.
 */
package com.mingle.global.tokenhash

import java.security.MessageDigest

class TokenSigner {
    companion object {
        /**
         * Each byte becomes two hex digits, so a successful digest is always 64 characters. On
         * failure the error is logged and an empty string is returned.
         */
        private fun sha256(text: String): String {
            return try {
                val bytes = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
                bytes.joinToString("") { "%02x".format(it) }
            }catch (e: Exception){
                ErrorLogger.logError(e)
                ""
            }
        }

        // device id, salt, method and data are hashed in this order
        private fun concat(salt: String, method: String, deviceID: String?, dataString: String?)
                = "${deviceID}${salt}${method}${dataString ?: ""}"

        fun sign(salt: String, method: String, deviceID: String?, dataString: String?) = sha256(concat(salt, method, deviceID, dataString))
    }
}
