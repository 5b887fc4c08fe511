/*
 * ComponentImpl does field injection by reflection over the target's class chain. ComponentBridge
 * only carries the App to MainViewModel.
 */
package di

import app.vpn.App
import app.vpn.viewmodel.ViewModelEntryPoint
import javax.inject.Inject

/**
 * The app's component: sets each @Inject field of a target to the shared object of that type.
 * Hilt's code generator needs its Gradle plugin, so this does the injection.
 */
class ComponentImpl(val parent: App) : ViewModelEntryPoint {
    fun inject(target: Any) {
        val shared = with(parent) {
            // Reading these builds every lazy App object. Order matters, since a field whose type
            // fits several entries gets the earliest one; an Any field, for example, would get
            // prefs.
            listOf(prefs, analyticsFirebase, vpnConnectionManager, adManager, adManager.yandexAdManager, adManager.admobManager)
        }
        var type: Class<*>? = target.javaClass
        while (type != null) {
            for (field in type.declaredFields) {
                if (!field.isAnnotationPresent(Inject::class.java)) continue
                field.isAccessible = true
                // first throws NoSuchElementException when no entry fits, so an @Inject field of
                // an unlisted type makes the whole call fail.
                field.set(target, shared.first { field.type.isInstance(it) })
            }
            type = type.superclass
        }
    }
}

/** Hands the view model the app's shared objects. */
class ComponentBridge(val app: App)
