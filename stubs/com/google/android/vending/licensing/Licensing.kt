// Stand-in for the Play licensing library (LVL). No licence server can be had here, so the checker
// always refuses: every checkAccess answers dontAllow with the not-licensed reason.
package com.google.android.vending.licensing

import android.content.Context

interface Policy {
    companion object {
        const val NOT_LICENSED = 0x0231
    }
}

interface LicenseCheckerCallback {
    fun allow(reason: Int)
    fun dontAllow(reason: Int)
    fun applicationError(errorCode: Int)
}

class AESObfuscator(salt: ByteArray, applicationId: String, deviceId: String?)

class ServerManagedPolicy(context: Context, obfuscator: AESObfuscator) : Policy

class LicenseChecker(context: Context, policy: Policy, encodedPublicKey: String) {
    fun checkAccess(callback: LicenseCheckerCallback) {
        callback.dontAllow(Policy.NOT_LICENSED)
    }

    /** Holds no service connection, so there is nothing to release. */
    fun onDestroy() {}
}
