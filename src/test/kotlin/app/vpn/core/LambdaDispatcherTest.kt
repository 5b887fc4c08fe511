package app.vpn.core

import android.app.ActivityManager
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.result.registerForActivityResult
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDeepLink
import androidx.navigation.fragment.NavHostFragment
import androidx.savedstate.SavedStateRegistryController
import androidx.work.impl.*
import androidx.work.impl.utils.PreferenceUtils
import app.vpn.App
import app.vpn.model.LanguageModel
import app.vpn.model.Server
import app.vpn.ui.MainActivity
import app.vpn.ui.MainViewModel
import app.vpn.ui.account.AccountFragment
import app.vpn.ui.manageapps.ManageAppsFragment
import app.vpn.ui.serverlist.ServerListFragment
import app.vpn.ui.setting.dialogchangelanguage.ChangeLanguageDialogFragment
import app.vpn.ui.splash.SplashFragment
import ads.YandexAdManager
import com.v2ray.ang.handler.MmkvManager
import descriptors.*
import filesystem.ClasspathRoots
import holders.ValueHolder
import http2.*
import imaging.ImageLoaderConfig
import io.github.g00fy2.quickie.QRScannerActivity
import java.io.*
import java.net.URLClassLoader
import java.nio.file.Files
import java.security.KeyStore
import java.util.jar.*
import memory.*
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toOkioPath
import okio.Path.Companion.toPath
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import reflection.TypeRef
import serializers.PolymorphicTypeSerializer
import tls.CertificateSource

@RunWith(RobolectricTestRunner::class)
class LambdaDispatcherTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * Builds a new dispatcher for each call; the kind alone picks the operation.
     */
    private fun run(target: Any?, kind: Int) = LambdaDispatcher(target, kind).invoke()

    @Test
    fun kind0ReconnectsTheCurrentServerOnlyAfterAConnect() {
        val manager = app.vpnConnectionManager
        // Before any connect the manager has no current server, so kind 0 throws.
        assertThrows(UninitializedPropertyAccessException::class.java) { run(manager, 0) }
        manager.connect(Server(id = "s", description = null, country = "DE", profileIds = arrayListOf("p")))
        // Moving the selection elsewhere shows that kind 0 connects the current server again,
        // which selects its profile p once more.
        MmkvManager.setSelectServer("other")
        run(manager, 0)
        assertEquals("p", MmkvManager.getSelectServer())
    }

    @Test
    fun libraryAndScreenKinds() {
        val plain = Robolectric.buildActivity(ComponentActivity::class.java).create().get()
        val launcher = plain.registerForActivityResult(StartActivityForResult(), Intent("pick")) {}
        // Kind 1 gives the launcher's contract, whose intent is the one bound at registration.
        assertEquals("pick", (run(launcher, 1) as ActivityResultContract<Unit, *>).createIntent(plain, Unit).action)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.fragments[0] as NavHostFragment
        assertSame(host.navController, run(host, 4))
        val entry = host.navController.currentBackStackEntry!!
        assertSame(entry.savedStateHandle, run(entry, 3))
        // Kind 5 turns a route into a deep link under the navigation library's android-app scheme.
        assertEquals("android-app://androidx.navigation/settings", (run("settings", 5) as NavDeepLink).uriPattern)
        assertTrue(run(activity, 6) is SavedStateRegistryController)
        assertTrue(run(ViewModelProvider(activity)[MainViewModel::class.java], 10) is MutableLiveData<*>)
        val screens = listOf(AccountFragment(), ManageAppsFragment(), ServerListFragment(), ChangeLanguageDialogFragment(), SplashFragment())
        // commitNow attaches each screen at once, so kinds 11 to 15 run against live fragments.
        screens.forEach { activity.supportFragmentManager.beginTransaction().add(it as Fragment, null).commitNow() }
        // Kinds 11 to 15 each read one thing from a screen: the app's prefs, a list, the server
        // list (empty here), the language choices and a splash flag.
        assertSame(app.prefs, run(screens[0], 11))
        assertTrue(run(screens[1], 12) is List<*>)
        assertEquals(emptyList<Server>(), run(screens[2], 13))
        assertEquals(listOf("en", "ru"), (run(screens[3], 14) as List<LanguageModel>).map { it.languageCode })
        assertEquals(false, run(screens[4], 15))
        val scanner = Robolectric.buildActivity(QRScannerActivity::class.java).create().get()
        run(scanner, 21)
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun standInKinds() {
        val sent = ArrayList<Set<Any>>()
        // One change set is queued so that kind 2 has something to send.
        val observer = SnapshotStateObserver { sent += it }.apply { pending += setOf(1) }
        assertEquals(true, run(observer, 2))
        assertEquals(listOf(setOf(1)), sent)
        val work = WorkManagerImpl(PreferenceUtils(app.prefs.preferences))
        run(WorkContinuationImpl(work, listOf("sync")), 7)
        assertEquals(listOf("sync"), work.queue)
        // Kind 9 cancels everything; kind 8 then reads a cancel time above 0, and because of &&
        // kind 8 runs only once the queue is empty.
        run(work, 9)
        assertTrue(work.queue.isEmpty() && run(work.preferenceUtils, 8) as Long > 0)
        // Kind 17 returns Unit on an ad manager; kind 24 reads a holder's value, kind 25 hands
        // back the target itself and kind 27 iterates an array.
        assertEquals(Unit, run(YandexAdManager(), 17))
        assertEquals(42, run(ValueHolder { 42 }, 24))
        assertSame(work, run(work, 25))
        assertEquals(listOf(1, 2), (run(arrayOf<Any?>(1, 2), 27) as Iterator<*>).asSequence().toList())
    }

    @Test
    fun serializationKinds() {
        // Kind 18 wraps the polymorphic serializer's descriptor, bound to the class it was made
        // for, with type and value elements.
        val bound = run(PolymorphicTypeSerializer(String::class), 18) as ClassBoundDescriptor
        assertEquals("kotlinx.serialization.Polymorphic<String>", bound.serialName)
        assertEquals(listOf("type", "value"), bound.elementNames)
        val built = bound.original as BuiltDescriptor
        // Kind 22 gives equal results for descriptors built with the same name, kind and elements,
        // and different results when the elements differ.
        assertEquals(run(built, 22), run(buildSerialDescriptor(built.serialName, KindRegistry.POLYMORPHIC, arrayOf()) { b -> b.element("type", KindRegistry.STRING); b.element("value", KindRegistry.CONTEXTUAL) }, 22))
        assertNotEquals(run(built, 22), run(BuiltDescriptor(built.serialName, KindRegistry.POLYMORPHIC, emptyList(), DescriptorBuilder("x")), 22))
        // Kind 19 returns the class of the first reference even though the second names no class;
        // an empty list throws IndexOutOfBoundsException.
        assertSame(String::class.java, run(arrayListOf(TypeRef("java.lang.String"), TypeRef("no.Such")), 19))
        assertThrows(IndexOutOfBoundsException::class.java) { run(ArrayList<TypeRef>(), 19) }
    }

    @Test
    fun kind20ListsJarRootsFirstThenDirectories() {
        val dir = Files.createTempDirectory("classes").toFile()
        val jar = File(dir.parentFile, "lib${System.nanoTime()}.jar")
        val manifest = Manifest().apply { mainAttributes[Attributes.Name.MANIFEST_VERSION] = "1.0" }
        JarOutputStream(jar.outputStream(), manifest).use { it.putNextEntry(JarEntry("a.txt")) }
        // A directory, a jar and an http URL; the http one is left out of the roots, which is why
        // there are two.
        val loader = URLClassLoader(arrayOf(dir.toURI().toURL(), jar.toURI().toURL(), java.net.URL("http://localhost/x/")), null)
        val roots = run(ClasspathRoots(loader, FileSystem.SYSTEM), 20) as List<Pair<FileSystem, Path>>
        assertEquals(2, roots.size)
        // The jar comes first, opened as its own file system whose root lists the one entry.
        assertTrue("/a.txt".toPath() in roots[0].first.list(roots[0].second))
        assertEquals(FileSystem.SYSTEM to dir.toOkioPath(), roots[1])
    }

    @Test
    fun kind23SizesTheStrongLayerFromTheMemoryClass() {
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        // A memory class of 100 MB gives a 20 MiB strong layer, 15 MiB on a low-RAM device and
        // none when the class is 0; the strong layer shares the weak one.
        am.setMemoryClass(100)
        val cache = run(ImageLoaderConfig(app), 23) as LayeredMemoryCache
        assertEquals(20L * 1024 * 1024, (cache.strongCache as LimitedStrongCache).maxSize)
        assertSame(cache.weakCache, cache.strongCache.weakCache)
        am.setIsLowRamDevice(true)
        assertEquals(15L * 1024 * 1024, ((run(ImageLoaderConfig(app), 23) as LayeredMemoryCache).strongCache as LimitedStrongCache).maxSize)
        am.setMemoryClass(0)
        assertTrue((run(ImageLoaderConfig(app), 23) as LayeredMemoryCache).strongCache is NoStrongCache)
    }

    @Test
    fun kind26CopiesX509CertificatesAndOtherKindsPing() {
        val store = KeyStore.getInstance(File(System.getProperty("java.home"), "lib/security/cacerts"), null as CharArray?)
        val cert = store.getCertificate(store.aliases().nextElement())
        assertEquals(listOf(cert), run(CertificateSource(cert.encoded.inputStream()), 26))
        // A source that yields something other than a certificate makes kind 26 fail its cast.
        val odd = object : CertificateSource(ByteArray(0).inputStream()) { override fun get() = listOf("not a certificate") }
        assertThrows(ClassCastException::class.java) { run(odd, 26) }
        val out = ByteArrayOutputStream()
        // Kind 28 writes one frame, which is checked byte for byte below.
        run(StreamConnection(out), 28)
        assertArrayEquals(byteArrayOf(0, 0, 8, 6, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0), out.toByteArray())
        val broken = StreamConnection(object : OutputStream() { override fun write(b: Int) = throw IOException("closed") })
        // Any other kind also writes on the connection; a failing write leaves both the connection
        // error code and the stream error code at PROTOCOL_ERROR.
        run(broken, -1)
        assertEquals(FrameError.PROTOCOL_ERROR to FrameError.PROTOCOL_ERROR, broken.connectionCode to broken.streamCode)
    }
}
