/*
 * Hosts the app's screens in one layout and gives its fragments a view-model factory built on this
 * activity. It also swaps in the stored language in attachBaseContext, which runs before onCreate
 * and so before the layout's resources are read.
 */
package app.vpn.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.vpn.viewmodel.AppViewModelFactory
import data.AppPrefs
import io.deveem.byemydpi2.R
import java.util.Locale

/** The one activity: a navigation host that starts on the home screen. */
class MainActivity : AppCompatActivity() {
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = AppViewModelFactory(this)

    /** Applies the language picked in the settings, if any. */
    override fun attachBaseContext(newBase: Context) {
        // Built straight from the context because the App's shared prefs may not be reachable this
        // early; a null value means no language was ever picked.
        val language = AppPrefs(newBase).preferences.getString("Language", null)
        // Copies the current configuration so the base one is left untouched; when no language is
        // stored, the copy is built but never used.
        val config = Configuration(newBase.resources.configuration).apply { language?.let { setLocale(Locale(it)) } }
        super.attachBaseContext(if (language == null) newBase else newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
