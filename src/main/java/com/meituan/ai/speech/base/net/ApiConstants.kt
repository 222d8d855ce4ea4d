/*
 * Holds the auth and ASR endpoint addresses, with one flag choosing production or test hosts, plus
 * header and form field names used in requests.
 */
package com.meituan.ai.speech.base.net

class ApiConstants {
    companion object {
        private const val authUrl = "https://auth.speech-vendor.example/"
        private const val authTestUrl = "http://auth.test.speech-vendor.example/"
        /**
         * A getter rather than a stored value, so isEnabled is checked on every read.
         */
        private val fullUrl
            get() = if (isEnabled) authUrl else authTestUrl

        private const val asrUrl = "https://asr.speech-vendor.example"
        private const val asrTestUrl = "http://asr.test.speech-vendor.example/"
        private val asrFullUrl
            get() = if (isEnabled) asrUrl else asrTestUrl

        // Selects the production endpoints over the test ones
        private val isEnabled: Boolean
            get() = true

        const val requestTimeHeader = "Request-Time"
        /**
         * These match the standard OAuth 2.0 form parameter names for client credentials.
         */
        const val grantType = "grant_type"
        const val clientId = "client_id"
        const val clientSecret = "client_secret"
    }
}
