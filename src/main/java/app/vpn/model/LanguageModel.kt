/*
 * Describes a selectable app language as a display name, a language code and an optional flag
 * drawable; the companion factory builds the fixed list of offered languages from a context's
 * resources.
 */
package app.vpn.model

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import io.deveem.byemydpi2.R

data class LanguageModel(
    val language: String,
    val languageCode: String,
    val flag: Drawable?,
) {
    companion object {
        /**
         * Builds a new list on each call, English first and then Russian, resolving names through
         * the given context so they follow its current locale.
         */
        fun getLanguages(context: Context): List<LanguageModel> {

            return listOf(
                LanguageModel(
                    language = context.getString(R.string.english),
                    languageCode = "en",
                    flag = ContextCompat.getDrawable(context, R.drawable.ic_en_flag)
                ),
                LanguageModel(
                    language = context.getString(R.string.russian),
                    languageCode = "ru",
                    flag = ContextCompat.getDrawable(context, R.drawable.ic_ru_flag)
                ),
            )
        }
    }
}
