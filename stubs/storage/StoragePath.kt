// Stand-in for a renamed library piece: file paths, handed on to okio.
package storage

import java.io.File
import okio.Path
import okio.Path.Companion.toOkioPath

object StoragePath {
    val FACTORY = Path.Companion

    object Factory {
        fun fromFile(factory: Path.Companion, file: File): Path = file.toOkioPath()
    }
}
