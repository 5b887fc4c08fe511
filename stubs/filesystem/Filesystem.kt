// Stand-ins for renamed library pieces: class-path roots and jar archives, handed on to okio.
package filesystem

import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath

class ClasspathRoots(val classLoader: ClassLoader, val fileStore: FileSystem) {
    companion object {
        val ROOT = "/".toPath()
    }
}

object Archives {
    /** Opens the zip at [path] as a file system holding the entries that [predicate] accepts (okio's openZip). */
    fun open(path: Path, fileStore: FileSystem, predicate: (Any) -> Boolean): FileSystem =
        Class.forName("okio.internal.ZipFilesKt")
            .getMethod("openZip", Path::class.java, FileSystem::class.java, Function1::class.java)
            .invoke(null, path, fileStore, predicate) as FileSystem
}
