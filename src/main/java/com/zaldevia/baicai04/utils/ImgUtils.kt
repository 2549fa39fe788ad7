/*
 * Writes a Bitmap to a file as JPEG, replacing any earlier content.
 */
package com.zaldevia.baicai04.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImgUtils {

    /**
     * 保存图片到文件，已有的文件被覆盖
     */
    fun saveBitmapToSdCard(bitmap: Bitmap, file: File) {
        try {
            val out = FileOutputStream(file)
            // Quality 100 keeps loss lowest; JPEG has no alpha channel, so transparency is not
            // preserved.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            // The error is only printed; the caller gets no signal that the file is missing or
            // partial.
            e.printStackTrace()
        }
    }
}
