// Stand-in for the view-binding library's interface (its artifact is not served here).
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
