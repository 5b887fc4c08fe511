// Stand-in for a renamed image-loader library piece: the loader's settings.
package imaging

import android.content.Context

class ImageLoaderConfig(val context: Context)
