/*
 * Maps a string to a file in the app cache's imageTools folder, named by the string's MD5 hex, and
 * empties that folder except for listed absolute paths.
 */
package com.alletia.sbaseobjects.tools.pickerImatges

import android.content.Context
import android.util.Log
import java.io.File

fun clearImageToolsCache(context: Context, exceptions: List<String>? = null) {
    File(context.cacheDir, "imageTools").listFiles()?.forEach {
        // A null exception list makes this null, which is not true, so every file is deleted.
        if (exceptions?.contains(it.absolutePath) != true) {
            Log.d("ImageLoadAsync", "Deleting cached file: ${it}")
            it.delete()
        } else {
            Log.d("ImageLoadAsync", "Cached file not deleted: ${it}")
        }
    }
}

fun String.imageToolsCacheFile(context: Context): File? {
    val cacheDir = File(context.cacheDir, "imageTools")
    // A path already inside the cache folder is used as is rather than hashed again.
    return if (this.contains(cacheDir.absolutePath)) {
        File(this)
    } else
        this.md5()?.let { md5 ->
            if (!cacheDir.exists()) cacheDir.mkdir()
            File(cacheDir, md5)
        }
}

private fun String.md5(): String? {
    try {
        // Create MD5 Hash
        val digest = java.security.MessageDigest
            .getInstance("MD5")
        val bytes = toByteArray()
        digest.update(bytes, 0, bytes.size)
        val md5sum = digest.digest()
        val bigInt = java.math.BigInteger(1, md5sum)
        // Zero-padded to 32 hex digits.
        return String.format("%1\$032x", bigInt)
    } catch (e: java.security.NoSuchAlgorithmException) {
        e.printStackTrace()
        return null
    }
}
