/*
 * Sets the status bar colour and icon contrast for an activity. The view-based
 * changeStatusBarColor asks for dark status bar icons on a light bar. It uses
 * WindowInsetsController on API 30 and later and the legacy light-status-bar flag below that, and
 * only the older path also applies the colour. The extension overloads map a dark-mode flag to a
 * colour resource and write it to the window.
 */
package de.jaltara.pwa.utils

import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import de.jaltara.pwa.R

fun changeStatusBarColor(activity: AppCompatActivity, view: View, @ColorRes colorRes: Int) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
        // Passing the same flag as value and mask sets only the light-status-bar bit and leaves
        // the other appearance bits as they were.
        view.windowInsetsController?.setSystemBarsAppearance(
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        )
    } else {
        val window = activity.window
        // OR-ing keeps any system UI flags the view already has.
        view.systemUiVisibility =
            view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = activity.getColor(colorRes)
    }
}

fun AppCompatActivity.changeStatusBarColor(isDarkMode: Boolean) {
    val color = if (isDarkMode) {
        R.color.statusBarDark
    } else {
        R.color.statusBarLight
    }
    setStatusBarColor(color)
}


fun AppCompatActivity.setStatusBarColor(colorRes: Int) {
    window.apply {
        // The window must draw system bar backgrounds for statusBarColor to take effect.
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = ResourcesCompat.getColor(resources, colorRes, null)
    }
}
