/*
 * Small helpers: the device name as manufacturer then model, and a short toast from an attached
 * fragment.
 */
package utils

import android.os.Build
import android.widget.Toast
import androidx.fragment.app.Fragment

fun getDeviceName() = "${Build.MANUFACTURER} ${Build.MODEL}"

fun Fragment.showToast(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
