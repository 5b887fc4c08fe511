/*
 * A marker interface that ComponentImpl implements, and a holder whose lateinit extras throws if
 * it is read before being set.
 */
package app.vpn.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

/** What the view-model factory asks of the app's component. */
interface ViewModelEntryPoint

class ExtrasHolder {
    lateinit var extras: CreationExtras
}
