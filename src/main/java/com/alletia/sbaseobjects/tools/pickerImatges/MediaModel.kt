/*
 * Holds a media url that can be redirected to its imageTools cache file; hasCache resolves that
 * file lazily through autoFix.
 */
package com.alletia.sbaseobjects.tools.pickerImatges

import android.content.Context
import android.util.Log
import java.io.File

class MediaModel(
    var url: String,
    var status: Boolean,
    var mime: String? = null
) {

    /**
     * Keeps the starting url, since autoFix overwrites url with the cache path.
     */
    var originalUri = url

    fun getActualUrl(): String = cachedFile?.absolutePath ?: url

    var cachedFile: File? = null

    fun hasCache(context: Context): Boolean {
        if (cachedFile == null) autoFix(context)
        // A resolved file counts only once it exists on disk.
        return cachedFile != null && cachedFile!!.exists()
    }


    fun autoFix(context: Context){
        val toolsFile = url.imageToolsCacheFile(context)

        toolsFile?.let {
            cachedFile = toolsFile
            url = toolsFile.absolutePath
        }

        debug()
    }

    fun debug(){
        Log.i("MediaModel:","Cached file[$cachedFile] exists[${cachedFile?.exists() == true}] size[${cachedFile?.length() ?: -1}]")
    }
}
