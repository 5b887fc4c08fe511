// Stand-in for two shrunk helpers of the original build that ended up in this class.
package com.bumptech.glide

import android.content.SharedPreferences
import descriptors.BuiltDescriptor
import descriptors.DescriptorBuilder
import descriptors.KindRegistry
import descriptors.TypeDescriptor

object d {
    /** Stores [value] under [key]. */
    fun K(prefs: SharedPreferences, key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /** Builds a descriptor named [name] of [kind], its elements added by [builder]. */
    fun l(name: String, kind: KindRegistry, typeParams: Array<TypeDescriptor>, builder: (DescriptorBuilder) -> Unit) =
        BuiltDescriptor(name, kind, typeParams.toList(), DescriptorBuilder(name).also(builder))
}
