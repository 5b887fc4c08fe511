/*
 * Bundles many unrelated zero-argument actions behind one function type: each instance holds a
 * target object and an integer kind, and invoke() picks the branch by kind, casts target to the
 * type that branch needs and returns the branch's result. A kind paired with the wrong kind of
 * target fails with ClassCastException at the cast. Kinds 0 through 27 have their own branches,
 * and any other value, negatives included, falls to the last branch, which treats target as a
 * StreamConnection. Branches that only perform an action return Unit.
 */
package app.vpn.core

import android.app.ActivityManager

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.core.content.ContextCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.NavDeepLink
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.PreferenceUtils

import app.vpn.ui.MainViewModel
import app.vpn.ui.account.AccountFragment
import app.vpn.ui.manageapps.ManageAppsFragment
import app.vpn.ui.serverlist.ServerListFragment
import app.vpn.ui.setting.dialogchangelanguage.ChangeLanguageDialogFragment
import app.vpn.ui.splash.SplashFragment

import ads.EasyAdManager
import ads.YandexAdManager

import collections.CollectionSizes

import descriptors.BuiltDescriptor
import descriptors.ClassBoundDescriptor
import descriptors.KindRegistry
import descriptors.TypeDescriptor
import descriptors.buildSerialDescriptor

import filesystem.Archives
import filesystem.ClasspathRoots

import holders.ValueHolder

import http2.FrameError
import http2.StreamConnection

import imaging.ImageLoaderConfig

import io.github.g00fy2.quickie.QRScannerActivity

import java.io.File
import java.io.IOException
import java.net.URI
import java.security.cert.X509Certificate
import java.util.ArrayList
import java.util.Collections

import memory.LayeredMemoryCache
import memory.LimitedStrongCache
import memory.MemoryCacheBuilder
import memory.NoStrongCache
import memory.PercentSizeFactory
import memory.StrongValueCache
import memory.WeakValueCache

import okio.Path.Companion.toOkioPath

import reflection.TypeRef

import security.CertificateRules

import serializers.PolymorphicTypeSerializer

import serialsupport.DescriptorSupport

import tls.CertificateSource

/**
 * target is held as Any? and only cast when invoke() runs, so a mismatched target goes unnoticed
 * until then; kind 25 is the only branch that accepts any target, null included, because it
 * returns target unchanged.
 */
class LambdaDispatcher(val target: Any?, val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (this.kind) {
            0 -> {
                // Reconnects to the server last passed to connect(); currentServer is lateinit, so
                // this throws if connect() has never run on this manager.
                val manager = this.target as VpnConnectionManager
                manager.connect(manager.currentServer)
                Unit
            }

            1 -> (this.target as ActivityResultLauncher<*>).contract

            2 -> SnapshotStateObserver.sendNotifications(this.target as SnapshotStateObserver)

            3 -> (this.target as NavBackStackEntry).savedStateHandle

            4 -> (this.target as NavHostFragment).navController

            5 -> NavDeepLink.Builder.fromUriPattern("android-app://androidx.navigation/${this.target as String}").build()

            6 -> {
                val owner = this.target as SavedStateRegistryOwner
                SavedStateRegistryController.create(owner)
            }

            7 -> WorkContinuationImpl.enqueue(this.target as WorkContinuationImpl)

            8 -> {
                val preferences = this.target as PreferenceUtils
                preferences.getLastCancelAllTimeMillis()
            }

            9 -> WorkManagerImpl.cancelAllWork(this.target as WorkManagerImpl)

            10 -> MainViewModel.createValue(this.target as MainViewModel)

            11 -> AccountFragment.createValue(this.target as AccountFragment)

            12 -> ManageAppsFragment.createValue(this.target as ManageAppsFragment)

            13 -> ServerListFragment.createValue(this.target as ServerListFragment)

            14 -> ChangeLanguageDialogFragment.createValue(this.target as ChangeLanguageDialogFragment)

            15 -> SplashFragment.createValue(this.target as SplashFragment)

            // Kinds 16 and 17 pass an empty callback, so nothing here reacts to the load's
            // outcome, and the branch returns Unit.
            16 -> {
                (this.target as EasyAdManager).load {}
                Unit
            }

            17 -> {
                (this.target as YandexAdManager).load {}
                Unit
            }

            18 -> {
                val serializer = this.target as PolymorphicTypeSerializer
                // Builds a polymorphic descriptor with two elements, a string "type" and a
                // contextual "value", then binds it to the serializer's base class.
                val descriptor = buildSerialDescriptor(
                    "kotlinx.serialization.Polymorphic",
                    KindRegistry.POLYMORPHIC,
                    arrayOf<TypeDescriptor>(),
                    { it.element("type", KindRegistry.STRING); it.element("value", KindRegistry.CONTEXTUAL) }
                )
                ClassBoundDescriptor(descriptor, serializer.baseClass)
            }

            // Resolves only the first list element; an empty list throws IndexOutOfBoundsException
            // and a first element that is not a TypeRef throws ClassCastException.
            19 -> ((this.target as ArrayList<*>)[0] as TypeRef).resolve()

            20 -> {
                val roots = this.target as ClasspathRoots
                val classLoader = roots.classLoader
                val fileStore = roots.fileStore
                // Collects classpath roots in two passes: directories found by looking up the
                // empty resource name, then jar files found through their manifest entries.
                val resources = classLoader.getResources("")
                val urls = Collections.list(resources)
                val directoryRoots = ArrayList<Any>()
                for (url in urls) {
                    // Only file: URLs become roots, each paired with the shared fileStore; URLs
                    // with any other protocol are skipped.
                    val entry = if (url.protocol != "file") null else {
                        val accessURI = url.toURI()
                        val path = File(accessURI).toOkioPath()
                        Pair(fileStore, path)
                    }
                    if (entry == null) continue
                    directoryRoots.add(entry)
                }
                val manifests = classLoader.getResources("META-INF/MANIFEST.MF")
                val manifestUrls = Collections.list(manifests)
                val jarRoots = ArrayList<Any>()
                for (url in manifestUrls) {
                    val urlString = url.toString()
                    // For a jar:file: URL the archive path ends at the first '!' found from index
                    // 6, and substring(4, ...) drops the leading "jar:"; for example
                    // jar:file:/lib/a.jar!/META-INF/MANIFEST.MF gives file:/lib/a.jar, which is
                    // opened as an archive whose filter accepts every entry.
                    val separator = if (urlString.startsWith("jar:file:")) urlString.indexOf("!", 6) else -1
                    val entry = if (separator != -1) {
                        val substr = urlString.substring(4, separator)
                        val accessURI = URI.create(substr)
                        val path = File(accessURI).toOkioPath()
                        val archive = Archives.open(path, fileStore) { true }
                        val root = ClasspathRoots.ROOT
                        Pair(archive, root)
                    } else {
                        null
                    }
                    if (entry == null) continue
                    jarRoots.add(entry)
                }
                // Jar roots come first in the combined list, directory roots after.
                jarRoots + directoryRoots
            }

            21 -> {
                val qrScannerActivity = this.target as QRScannerActivity
                // static access kept for class initialisation
                QRScannerActivity.k_3
                qrScannerActivity.finish()
                Unit
            }

            22 -> {
                val descriptor = this.target as BuiltDescriptor
                DescriptorSupport.combine(descriptor, descriptor.childDescriptors)
            }

            23 -> {
                val loaderConfig = this.target as ImageLoaderConfig
                val cacheBuilder = MemoryCacheBuilder()
                val context = loaderConfig.context
                // The cache budget starts at 20 percent and drops to 15 percent when
                // ActivityManager reports a low-RAM device; if the service lookup throws, the
                // exception is swallowed and 20 percent stays.
                var percent = 0.2
                try {
                    val am = ContextCompat.getSystemService(context, ActivityManager::class.java)
                    if (am != null && am.isLowRamDevice) {
                        percent = 0.15
                    }
                } catch (e: Exception) {
                    // ignore
                }
                // With only the two fixed values above, percent is always inside the range and
                // this check never throws.
                if (0.0 > percent || percent > 1.0) throw IllegalArgumentException("percent must be in the range [0.0, 1.0].")
                cacheBuilder.maxSizeBytesFactory = PercentSizeFactory(percent, context)
                val weakCache = WeakValueCache()
                val factory = cacheBuilder.maxSizeBytesFactory ?: throw IllegalStateException("maxSizeBytesFactory == null")
                // A positive byte count gets a size-limited strong cache, while zero or a negative
                // count gets NoStrongCache; the strong cache and the layered cache share the same
                // weak cache instance.
                val bytes = (factory.invoke() as Number).toLong()
                val strongCache: StrongValueCache = if (bytes > 0L) LimitedStrongCache(bytes, weakCache) else NoStrongCache(weakCache)
                LayeredMemoryCache(strongCache, weakCache)
            }

            24 -> ValueHolder.createValue(this.target as ValueHolder)

            25 -> this.target

            26 -> {
                val source = this.target as CertificateSource
                // static access kept for class initialisation
                CertificateRules.MODE
                // Each element is cast to X509Certificate, so any other element throws
                // ClassCastException; the starting capacity comes from
                // CollectionSizes.sizeOrDefault, with 10 passed as the fallback.
                val certificates = source.get() as Iterable<*>
                val collection = ArrayList<X509Certificate>(CollectionSizes.sizeOrDefault(certificates, 10))
                for (certificate in certificates) {
                    collection.add(certificate as X509Certificate)
                }
                collection
            }

            // Iterates the target array directly, not a copy of it.
            27 -> (this.target as Array<Any?>).iterator()

            else -> {
                // Reached for every kind above 27 and every negative kind. If writing the ping
                // throws IOException, the connection is failed with PROTOCOL_ERROR as both error
                // codes and the exception as cause, and the branch still returns Unit.
                val connection = this.target as StreamConnection
                // static access kept for class initialisation
                StreamConnection.Companion
                try {
                    connection.writer.writePing(2, 0, false)
                } catch (e: IOException) {
                    val error = FrameError.PROTOCOL_ERROR
                    connection.fail(error, error, e)
                }
                Unit
            }
        }
    }
}
