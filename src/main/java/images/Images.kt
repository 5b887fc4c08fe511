/*
 * Downloads on a new thread for each call and decodes with BitmapFactory. The bitmap is set
 * through post, so the view is touched on its UI thread. A thrown exception is only logged.
 */
package images

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL
import kotlin.concurrent.thread
import logging.Logger

/** Loads the image at [url] off the main thread and shows it. */
fun ImageView.putUrl(url: String) {
    thread {
        try {
            val bitmap = URL(url).openStream().use(BitmapFactory::decodeStream)
            post { setImageBitmap(bitmap) }
        } catch (e: Exception) {
            Logger.tag("putUrl").e("$url: $e")
        }
    }
}
