// Stand-in for the QR scanner screen: the camera is a device, not rebuilt, so the screen only closes.
package io.github.g00fy2.quickie

import android.app.Activity

/**
 * Shows nothing and sets no scan result.
 */
class QRScannerActivity : Activity() {
    companion object {
        const val k_3 = "quickie-result"
    }
}
