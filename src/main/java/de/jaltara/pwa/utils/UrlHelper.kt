/*
 * Handles incoming URIs and checks whether a URL answers. checkUrlAvailable runs on Dispatchers.IO
 * and sends a HEAD request, treating only status 200 as available. Exactly one of onSuccess or
 * onFailure is called, on the IO thread, and it matches the returned Boolean. The Uri overload
 * passes the URI's string form straight through.
 */
package de.jaltara.pwa.utils

import android.net.Uri

import de.jaltara.pwa.data.URL_PREFIX

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun processReceivedUri(uri: Uri): Uri {
    val uriAsString = uri.toString()
    // A URI that matches is returned as a fresh parse of its own string, and every other URI is
    // returned unchanged.
    if (uriAsString.contains("ikz-online.de/")) {
        // Re-parse the URI from its string form
        return Uri.parse(uriAsString)
    }

    return uri
}

suspend fun checkUrlAvailable(
    url: String,
    onSuccess: () -> Unit = {},
    onFailure: () -> Unit = {}
): Boolean =
    withContext(Dispatchers.IO) {
        val urlStringFinal = if (url.startsWith("http://") || url.startsWith("https://")) {
            url
        } else {
            "$URL_PREFIX$url"
        }

        // This shadows the String parameter, so later lines refer to the parsed URL.
        val url = try {
            URL(urlStringFinal)
        } catch (e: Exception) {
            e.printStackTrace()
            onFailure()
            return@withContext false
        }
        val urlc: HttpURLConnection
        try {
            urlc = url.openConnection() as HttpURLConnection
        } catch (e: Exception) {
            e.printStackTrace()
            onFailure()
            return@withContext false
        }
        var result: Boolean
        try {
            urlc.requestMethod = "HEAD"
            // Any other status, such as 204 or 404, counts as unavailable, and an I/O error is
            // caught below as false.
            result = urlc.responseCode == HttpURLConnection.HTTP_OK
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        } finally {
            // Runs whether or not the request threw, so the connection is always released before
            // the callbacks fire.
            urlc.disconnect()
        }
        if (result) {
            onSuccess()
        } else {
            onFailure()
        }
        return@withContext result
    }

suspend fun checkUrlAvailable(
    uri: Uri,
    onSuccess: () -> Unit = {},
    onFailure: () -> Unit = {}
): Boolean {
    return checkUrlAvailable(uri.toString(), onSuccess, onFailure)
}
