package app.vpn.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import app.vpn.ui.MainViewModel

import components.ComponentLookup

import di.ComponentBridge
import di.ComponentImpl

import inject.EntryPointLookup

class AppViewModelFactory(val context: Context) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored and a MainViewModel is always returned. Asking for any other class
     * fails at the caller with a ClassCastException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // A new holder wraps the extras on every call.
        val extrasHolder = ExtrasHolder()
        extrasHolder.extras = extras
        // The lookup uses the application context, so the component does not depend on the
        // caller's context.
        val component = (EntryPointLookup.find(
            ViewModelEntryPoint::class.java,
            ComponentLookup.fromContext(context.applicationContext)
        ) as ComponentImpl).parent
        val bridge = ComponentBridge(component)
        return MainViewModel(bridge, extrasHolder) as T
    }
}
