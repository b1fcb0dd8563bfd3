/*
 * Keeps a ConfigDataRepository but exposes no state or methods of its own.
 */
package de.jaltara.pwa.presentation

import androidx.lifecycle.ViewModel
import de.jaltara.pwa.data.ConfigDataRepository

class WebViewModel(
    private val configDataRepository: ConfigDataRepository
) : ViewModel() {


}
