/*
 * Hand-written view binding for fragment_home. bind looks up every view once by id, so the fields
 * are fixed for the life of that view tree. Each field is declared non-null, so a layout missing
 * any of these ids makes bind throw.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import io.deveem.byemydpi2.R

/** The view binding of fragment_home. */
class HomeBinding private constructor(override val root: View) : ViewBinding {
    val ibtnMenu: Button = root.findViewById(R.id.ibtn_menu)
    val btnShare: Button = root.findViewById(R.id.btn_share)
    val tvPremium: TextView = root.findViewById(R.id.tv_premium)
    val tvStatus: TextView = root.findViewById(R.id.tv_status)
    val flSwitchVpnContainer: FrameLayout = root.findViewById(R.id.fl_switch_vpn_container)
    val switchVpn: SwitchCompat = root.findViewById(R.id.switch_vpn)
    val tvFreeTime: TextView = root.findViewById(R.id.tv_free_time)
    val tvTimer: TextView = root.findViewById(R.id.tv_timer)
    val cvServer: MaterialCardView = root.findViewById(R.id.cv_server)
    val sivFlag: ShapeableImageView = root.findViewById(R.id.siv_flag)
    val tvCountryName: TextView = root.findViewById(R.id.tv_country_name)
    val tvFreeOrPremiumServer: TextView = root.findViewById(R.id.tv_free_or_premium_server)
    val adBannerContainer: FrameLayout = root.findViewById(R.id.ad_banner_container)

    companion object {
        // Binds an already inflated view. Unlike BatteryDialogBinding, it does no inflating of its
        // own.
        fun bind(view: View) = HomeBinding(view)
    }
}
