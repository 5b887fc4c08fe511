/*
 * Hand-written view binding for dialog_battery. inflate builds the layout with no parent and looks
 * up the close and settings buttons once. A layout missing either id makes construction throw,
 * because both fields are non-null.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import io.deveem.byemydpi2.R

/** The view binding of dialog_battery. */
class BatteryDialogBinding private constructor(override val root: View) : ViewBinding {
    val btnClose: Button = root.findViewById(R.id.btn_close)
    val btnSetting: Button = root.findViewById(R.id.btn_setting)

    companion object {
        fun inflate(inflater: LayoutInflater) = BatteryDialogBinding(inflater.inflate(R.layout.dialog_battery, null, false))
    }
}
