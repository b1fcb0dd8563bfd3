package de.jaltara.pwa.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

import com.google.android.vending.licensing.AESObfuscator
import com.google.android.vending.licensing.LicenseChecker
import com.google.android.vending.licensing.LicenseCheckerCallback
import com.google.android.vending.licensing.ServerManagedPolicy

class LicenseValidator(context: Context) {

    private val mHandler: Handler

    /**
     * The no-op default means callbacks arriving before any doCheck are simply dropped.
     */
    private var onResult: (Boolean, String) -> Unit = { _: Boolean, _ -> }

    private val mChecker: LicenseChecker
    private val mLicenseCheckerCallback: LicenseCheckerCallback

    fun doCheck(onResult: (Boolean, String) -> Unit = { _: Boolean, _ -> }) {
        this.onResult = onResult
        mChecker.checkAccess(mLicenseCheckerCallback)
    }

    /**
     * Call this when the owner is torn down so the checker can clean up.
     */
    fun onDestroy() {
        mChecker.onDestroy()
    }

    init {
        // myLooper()!! throws unless the constructing thread has a Looper, so the validator must
        // be created on the main thread or another Looper thread.
        mHandler = Handler(Looper.myLooper()!!)

        val deviceId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        mLicenseCheckerCallback = MyLicenseCheckerCallback()

        // Construct the LicenseChecker with a Policy.
        val obfuscator = AESObfuscator(SALT, context.packageName, deviceId)
        val policy = ServerManagedPolicy(context, obfuscator)
        mChecker = LicenseChecker(
            context, policy, LICENSE_KEY
        )
    }

    /**
     * Declared inner so it reads the outer onResult at the moment each result arrives.
     */
    private inner class MyLicenseCheckerCallback : LicenseCheckerCallback {
        override fun allow(policyReason: Int) {
            val info = "allow: $policyReason"
            Log.d(TAG, info)
            onResult(true, info)
        }

        override fun dontAllow(policyReason: Int) {
            val info = "dontAllow: $policyReason"
            Log.d(TAG, info)
            onResult(false, info)
        }

        override fun applicationError(errorCode: Int) {
            val info = "applicationError: $errorCode"
            Log.d(TAG, info)
            onResult(false, info)
        }
    }
}

private const val TAG = "LicenseValidator"

private const val LICENSE_KEY = "YOUR_BASE64_PUBLIC_KEY"

val SALT = byteArrayOf(
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
)
