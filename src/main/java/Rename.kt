/*
 * Walks an icon folder tree recursively, deleting each drawable-ldpi folder and renaming other
 * drawable folders to mipmap ones, with a -night suffix when nightMode is set; main runs it once
 * on a fixed folder.
 */
import java.io.File

fun main(args: Array<String>) {
    listDir(File("/Users/developer/StudioProjects/project/icons/app-icon-dark_android"), nightMode = true)
}

fun listDir(dir: File, nightMode: Boolean = false) {
    val mipmapSuffix = if (nightMode) {
        "-night"
    } else {
        ""
    }
    // The !! throws if dir is not a readable directory.
    dir.listFiles()!!.forEach { file ->
        if (file.isDirectory) {
            if (file.name.contains("drawable")) {
                if (file.name.contains("drawable-ldpi")) {
                    deleteFiles(file.absolutePath)
                } else {
                    // For example, res/drawable-hdpi becomes res/mipmap-night-hdpi in night mode;
                    // replace changes every drawable in the absolute path, parent folders
                    // included, and renamed folders are not descended into.
                    file.renameTo(File(file.absolutePath.replace("drawable", "mipmap$mipmapSuffix")))
                }
            } else {
                listDir(file, nightMode)
            }
        }
    }
}

fun deleteFiles(path: String) {
    if (File(path).exists()) {
        // Pass the path as a single argument so spaces cannot split it into several targets
        Runtime.getRuntime().exec(arrayOf("rm", "-r", path))
    }
}
