/*
 * Shows a dismissible error banner that slides in from the top of a given container, replacing any
 * banner already found under the shared fragment tag. Callers use the companion show methods.
 * These either blink the existing banner when its text matches, or build a new fragment from
 * arguments and add it after the old banner's exit delay. The view takes its text from arguments
 * and its dark mode flag from the first DataStoreHelper preferences value, both applied through
 * data binding.
 */
package de.jaltara.pwa.presentation

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import de.jaltara.pwa.R
import de.jaltara.pwa.data.DataStoreHelper
import de.jaltara.pwa.databinding.ViewTopErrorBinding
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val ARG_TEXT = "text"
private const val ARG_TEXT_RES = "text_res"

private const val TAG = "TopErrorFragment"

class TopErrorFragment : Fragment() {
    private lateinit var binding: ViewTopErrorBinding

    private val dataStoreHelper by lazy { DataStoreHelper(requireContext()) }

    companion object {


        private fun newInstance(textParam: String): TopErrorFragment {
            val fragment = TopErrorFragment()

            val args = Bundle().apply {
                putString(ARG_TEXT, textParam)
            }
            fragment.arguments = args
            return fragment
        }

        private fun newInstance(textResParam: Int): TopErrorFragment {
            val fragment = TopErrorFragment()
            val args = Bundle().apply {
                putInt(ARG_TEXT_RES, textResParam)
            }
            fragment.arguments = args
            return fragment
        }


        fun show(text: String, activity: AppCompatActivity, containerId: Int) {
            val oldFragment = activity.supportFragmentManager.findFragmentByTag(TAG)
            if (oldFragment != null) {
                // The text comes from the existing banner's binding. A banner whose view is not
                // yet created returns null and never matches, so it gets replaced.
                if ((oldFragment as TopErrorFragment).text == text) {
                    oldFragment.blink()
                    return
                }
            }
            val topErrorFragment = newInstance(text)
            topErrorFragment.show(
                activity.supportFragmentManager,
                containerId
            )
        }

        /**
         * Resolving the resource to text first lets the duplicate check compare strings for both
         * overloads.
         */
        fun show(textRes: Int, activity: AppCompatActivity, containerId: Int) {
            show(activity.getString(textRes), activity, containerId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ViewTopErrorBinding.inflate(LayoutInflater.from(context), container, false)
        binding.ivClose.setOnClickListener {
            dismiss()
        }
        // Prefers the ARG_TEXT string, then the ARG_TEXT_RES resource, then an empty string. For
        // example, with neither key set, getInt returns 0, getString(0) throws, the catch yields
        // null, and the banner shows an empty text.
        val text = (arguments?.getString(ARG_TEXT, null) ?: try {
            val textResParam = arguments?.getInt(ARG_TEXT_RES)
            if (textResParam != null) {
                getString(textResParam)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
                ?: "")
        binding.setText(text)

        // Dark mode arrives asynchronously from the first preferences value.
        // executePendingBindings applies it at once instead of waiting for the next frame.
        lifecycleScope.launch {
            val appPrefs = dataStoreHelper.appPrefsFlow.first()
            val darkMode = appPrefs.isDarkMode
            Log.d(TAG, "onCreateView: darkMode = $darkMode")
            binding.darkMode = darkMode
            binding.executePendingBindings()
        }

        return binding.root
    }

    val text: String?
        get() = if (this::binding.isInitialized) binding.text else null

    fun dismiss() {
        if (!isAdded) {
            // nothing to remove when the fragment isn't added
            return
        }
        // commitAllowingStateLoss keeps a dismiss after the activity saved its state from
        // throwing, though the removal may then be lost on restore.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_from_top,
                R.anim.slide_to_top,
                R.anim.slide_from_top,
                R.anim.slide_to_top
            ).remove(this).commitAllowingStateLoss()
    }

    /**
     * Fades the text from invisible to fully visible over 300 ms instead of re-adding the banner.
     * It is reached only after the text check succeeded, which means binding is initialized.
     */
    fun blink() {
        val anim: Animation = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 300

        binding.tvText.startAnimation(anim)
    }


    /**
     * The destroyed check repeats inside the posted block because the manager can be destroyed
     * during the delay.
     */
    private fun show(manager: FragmentManager, rootId: Int) {
        if (manager.isDestroyed) {
            return
        }

        // Set when an old banner is found, so the add waits 300 ms. Otherwise it is posted with no
        // delay, running after the current message. Looper.myLooper() must be non-null, so this
        // needs a thread with a Looper.
        var removeDelay = false
        (manager.findFragmentByTag(TAG) as TopErrorFragment?)?.let {
            removeDelay = true
            it.dismiss()
        }
        // wait for the old fragment's exit animation before adding this one
        Handler(Looper.myLooper()!!).postDelayed({
            if (manager.isDestroyed) {
                return@postDelayed
            }
            manager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_from_top, R.anim.slide_to_top, R.anim.slide_from_top,
                    R.anim.slide_to_top
                ).add(rootId, this, TAG)
                .commitAllowingStateLoss()
        }, if (removeDelay) 300 else 0)

    }
}
