/*
 * Checks listDir on a temporary folder tree. Drawable folders must become mipmap folders, with
 * -night added in night mode, nested folders must be walked, and drawable-ldpi must be removed.
 */
package de.jaltara.pwa

import listDir
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class RenameTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun listDirRenamesDrawablesToMipmapsDeletesLdpiAndGoesIntoOtherFolders() {
        listOf("night/drawable-hdpi", "night/drawable-ldpi", "night/icons/drawable-xhdpi", "day/drawable-mdpi")
            .forEach { File(tmp.root, it).mkdirs() }
        listDir(File(tmp.root, "night"), nightMode = true)
        listDir(File(tmp.root, "day"))
        // drawable-xhdpi under icons becomes mipmap-night-xhdpi, which shows both the recursion
        // and the night part of the name.
        assertTrue(File(tmp.root, "night/icons/mipmap-night-xhdpi").isDirectory)
        assertTrue(File(tmp.root, "day/mipmap-mdpi").isDirectory)
        val night = File(tmp.root, "night")
        // drawable-ldpi is removed by an rm process that listDir does not wait for
        repeat(100) { if (File(night, "drawable-ldpi").exists()) Thread.sleep(20) }
        assertEquals(setOf("mipmap-night-hdpi", "icons"), night.list()!!.toSet())
    }
}
