// Stand-in for Firebase Remote Config, whose servers can't be had here. fetchAndActivate reads the
// JSON object in the file named by the system property "remoteconfig.file"; without that file the
// fetch fails and no values are active.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import org.json.JSONObject
import java.io.File

class FirebaseRemoteConfig private constructor() {
    private var values = JSONObject()

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseRemoteConfig()
    }

    fun fetchAndActivate(): Task<Boolean> {
        val result = TaskCompletionSource<Boolean>()
        try {
            values = JSONObject(File(System.getProperty("remoteconfig.file") ?: "").readText())
            result.setResult(true)
        } catch (e: Exception) {
            result.setException(e)
        }
        return result.task
    }

    /** An absent key reads as "". */
    fun getString(key: String): String = values.optString(key)
}
