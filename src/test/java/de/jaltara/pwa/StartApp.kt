/*
 * Builds the launcher activity in Robolectric, lets the main looper run for a second, and prints
 * whether the splash is visible, the banner text and the last url the web view loaded. Nothing is
 * asserted, so the run passes whatever it prints.
 */
package de.jaltara.pwa

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Not a test: starts the app in Robolectric as Android's launcher would and prints its screen.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The activity started is the one the manifest declares as launcher; !! fails at once if
        // there is none.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() drives the activity through create, start, resume and visible.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // One second of looper time lets posted work, such as fragment transactions, run before
        // the views are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val splash = activity.findViewById<View>(R.id.splashContainer)
        // tvText exists only once a banner has been added, so this may be null and then prints as
        // none.
        val banner = activity.findViewById<TextView>(R.id.tvText)
        println("Started ${activityClass.simpleName}")
        println("splash: ${if (splash.visibility == View.VISIBLE) "visible" else "hidden"}")
        println("banner: ${banner?.text ?: "(none)"}")
        println("web view loaded: ${shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl ?: "(nothing)"}")
    }
}
