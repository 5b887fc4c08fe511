/*
 * An empty ViewModel with no state or methods, giving the home screen its view-model type.
 */
package app.vpn.ui.home

import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel()
