/*
 * Resolves app file paths under external storage, reads and writes text files, copies and deletes
 * files, and decodes, crops, scales and JPEG-compresses images. Most path-based methods pass
 * relative names through getFullPath, which prefixes the storage root and ACONST.BASE_DIR and
 * creates missing directories along the way, so even reads and existence checks can create
 * folders. Image work flows from getBitmapFromImage (subsampled decode) through cropImageForRatio
 * (centre crop and scale) to compressImage, which overwrites the source path. getPathByUri maps
 * content, document and file Uris to filesystem paths, using getDataColumn for content-provider
 * lookups. The object keeps no stored fields; all state lives in the file system.
 */
package com.zaldevia.baicai04.utils

import android.annotation.TargetApi
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log

import com.zaldevia.baicai04.app.ACONST

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object FileUtils {

    /**
     * Read again on every access, so it follows the current external storage directory instead of
     * caching it.
     */
    val fileRoot: String
        get() {
            return Environment.getExternalStorageDirectory().toString()
        }

    /**
     * Each access builds a new Options instance, so one caller's changes never reach another; a
     * sample size of 2 decodes at half width and half height.
     */
    val bitmapOptions: BitmapFactory.Options
        get() {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = false
            options.inSampleSize = 2
            return options
        }

    /**
     * Goes through getFullPath, so the check itself may create the base and parent directories; a
     * directory at the path also gives false.
     */
    fun isFileExist(context: Context, filePath: String): Boolean {
        val path = getFullPath(context, filePath)
        val f = File(path)
        return f.isFile
    }

    fun getBitmap(context: Context, uri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        // 测量图片尺寸，不写入内存
        val op = BitmapFactory.Options()
        op.inJustDecodeBounds = true

        try {
            // With inJustDecodeBounds set, decodeStream returns null and only fills outWidth and
            // outHeight, so the stream is opened a second time for the real decode.
            bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, op) }

            op.inJustDecodeBounds = false
            // Steps in whole multiples of 1280 px plus one: 1000 px wide gives 0 + 1 = 1, while
            // 3000 px gives 3000 / 1280 + 1 = 3.
            op.inSampleSize = (op.outWidth / 1280 + 1)
            bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, op) }
        } catch (e: FileNotFoundException) {
            // The bounds pass never yields a Bitmap, so a failed open returns null.
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * Replaces any existing content; the string is encoded as UTF-8, Kotlin's default, and any
     * exception gives false.
     */
    fun writeToFile(context: Context, filePath: String, data: String): Boolean {
        val absF = File(getFullPath(context, filePath))
        try {
            val out = FileOutputStream(absF)
            out.write(data.toByteArray())
            out.close()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Returns null on any failure, such as a missing file; otherwise the text with a newline after
     * every line.
     */
    fun readFromFile(context: Context, filePath: String): String? {
        val absF = File(getFullPath(context, filePath))
        var result: String? = null
        try {
            val fis = FileInputStream(absF)
            result = convertStreamToString(fis)
            fis.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * A final line without a terminator still gains "\n", and "\r\n" endings become "\n", so
     * "a\r\nb" yields "a\nb\n". The stream is closed here in finally, and a read error returns
     * whatever was collected before it.
     */
    fun convertStreamToString(stream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(stream))
        val sb = StringBuilder()
        var line: String? = null
        try {
            line = reader.readLine()
            while (line != null) {
                sb.append(line + "\n")
                line = reader.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return sb.toString()
    }

    /**
     * Relative names go under the base directory unless they already contain BASE_DIR plus a
     * separator: "x/y.txt" becomes root/BASE_DIR/x/y.txt, while "BASE_DIR/y.txt" becomes
     * root/BASE_DIR/y.txt. Paths that already start with the root are kept as given.
     */
    fun getFullPath(context: Context, filePath: String): String {
        val root = fileRoot
        var file = filePath
        if (!file.startsWith(root)) {
            if (!file.contains(ACONST.BASE_DIR + File.separator)) {
                makeDir(ACONST.BASE_DIR)
                file = ACONST.BASE_DIR + File.separator + file
            }
            file = root + File.separator + file
        }
        // The parent is taken up to the last "/" and created when absent, so callers can open the
        // returned path for writing straight away.
        val dirPath = file.substring(0, file.lastIndexOf("/"))
        val dir = File(dirPath)
        if (!dir.exists()) {
            makeDir(dirPath)
        }
        return file
    }

    /**
     * Builds the path without getFullPath, so no directory is created here; the path is returned
     * whether or not createNewFile succeeded.
     */
    fun getFilePath(fileName: String): String {
        val filePath = fileRoot + File.separator + ACONST.BASE_DIR + File.separator + fileName
        val file = File(filePath)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return filePath
    }

    /**
     * mkdir creates only the single BASE_DIR level; the result is the existing or newly created
     * empty file, or null when creation throws.
     */
    fun getExternalFile(fileName: String): File? {
        val sdCard = Environment.getExternalStorageDirectory()
        val dir = File(sdCard, ACONST.BASE_DIR)
        if (!dir.exists() || !dir.isDirectory) {
            dir.mkdir()
        }
        val f = File(dir, fileName)
        if (f.exists()) {
            return f
        } else if (!f.exists()) {
            try {
                f.createNewFile()
                return f
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return null
    }

    /**
     * mkdirs also creates each missing parent; its result is not checked.
     */
    fun makeDir(dirPath: String) {
        val root = fileRoot
        var dir = dirPath
        if (!dir.startsWith(root)) {
            dir = root + File.separator + dir
        }
        val f = File(dir)
        f.mkdirs()
    }

    /**
     * Tries to create fileName as a directory, with parents, inside the app-specific pictures
     * directory; mkdirs also returns false when the directory already exists, so the log appears
     * then too.
     */
    fun getStorageDir(context: Context, fileName: String): File {
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName)
        if (!file.mkdirs()) {
            Log.e("Vgo", "Directory not created")
        }
        return file
    }

    /**
     * A missing source returns quietly without touching the target; otherwise the target is
     * created or truncated and filled in 1024-byte chunks, and I/O errors are only printed.
     */
    fun copyFile(oriPath: String, mPath: String) {
        val outputStream: FileOutputStream
        val inputStream: FileInputStream
        val buffer = ByteArray(1024)
        var length = 0
        try {
            val oriF = File(oriPath)
            if (!oriF.exists()) {
                return
            }
            val file = File(mPath)
            if (!file.exists()) {
                file.createNewFile()
            }
            outputStream = FileOutputStream(mPath)
            inputStream = FileInputStream(oriPath)
            length = inputStream.read(buffer)
            while (length != -1) {
                outputStream.write(buffer, 0, length)
                length = inputStream.read(buffer)
            }
            outputStream.flush()
            outputStream.close()
            inputStream.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * 图片缩放到指定宽度，不裁剪。
     * @param context   上下文
     * @param p         图片路径
     * @param width     输出图片宽度
     */
    fun cropImage(context: Context, p: String, width: Int) {
        // A ratio of 0.0 takes the no-crop branch, so the whole image is just scaled to width.
        cropImageForRatio(context, p, width, 0.0)
    }

    /**
     * 图片按宽高比居中裁剪，并缩放到指定宽度。
     * @param context   上下文
     * @param p         图片路径
     * @param width     输出图片宽度
     * @param ratio     裁剪的宽高比，不大于 0 时不裁剪
     */
    fun cropImageForRatio(context: Context, p: String, width: Int, ratio: Double) {
        val path = getFullPath(context, p)
        val small = getBitmapFromImage(context, path, width)
        if (small == null) {
            return
        }
        val height1 = small.height
        val width1 = small.width
        var height2 = height1
        var width2 = width1
        // A source narrower than ratio loses rows top and bottom, a wider one loses columns at the
        // sides: 600x800 at ratio 1.5 gives 0.75 < 1.5, so height2 = floor(600 / 1.5) = 400 and
        // width2 = 600.
        if (ratio > 0) {
            if (1.0 * width1 / height1 < ratio) {//上下裁
                height2 = Math.floor(1.0 * width1 / ratio).toInt()
                width2 = width1
            } else {//左右裁剪
                height2 = height1
                width2 = Math.floor(height2 * ratio).toInt()
            }
        }
        // Offsets centre the crop: 1000x500 at ratio 1.0 gives width2 = 500, x = (1000 - 500) / 2
        // = 250, y = 0; the min calls keep the rectangle inside the bitmap.
        val x = Math.max(0, width1 - width2) / 2
        val y = Math.max(0, height1 - height2) / 2
        val cropWidth = Math.min(width1 - x, width2)
        val cropHeight = Math.min(height1 - y, height2)

        // 缩放到输出宽度
        val scale = width.toFloat() / cropWidth
        val matrix = Matrix()
        matrix.postScale(scale, scale)

        // A 500 px wide crop with width 640 gives scale 1.28 and a 640x640 result; false turns off
        // filtering while scaling.
        val bitmap = Bitmap.createBitmap(small, x, y, cropWidth, cropHeight, matrix, false)


        // The result is written over the source file at path, replacing the original image.
        compressImage(bitmap, path)
    }

    fun cropImageForRatio(context: Context, p: String, ratio: Double) {
        // The output width defaults to 640 px.
        cropImageForRatio(context, p, 640, ratio)
    }

    fun deleteFiles(context: Context, filePaths: Array<String>) {
        // Deletion runs on an AsyncTask background thread and the method returns at once; the ""
        // given to execute goes unused, since doInBackground reads filePaths directly.
        val task = object : AsyncTask<String, String, String>() {

            override fun doInBackground(vararg params: String): String? {
                for (i in filePaths.indices) {
                    val path = filePaths[i]
                    // Each name goes through getFullPath, which may create parent directories even
                    // for files being deleted; delete results are not checked.
                    val file = File(getFullPath(context, path))
                    if (file.exists()) {
                        file.delete()
                    }
                }
                return null
            }
        }
        task.execute("")
    }

    fun getBitmapFromImage(context: Context, path: String, width: Int): Bitmap? {
        val op = BitmapFactory.Options()
        op.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, op)
        // Integer division picks the subsample: 4000 px wide with width 640 gives 6, and narrower
        // images give 1. A file that cannot be decoded leaves outWidth at -1, giving sample 1 and
        // a null result.
        op.inSampleSize = Math.max(op.outWidth / width, 1)
        op.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, op)
    }

    fun getBitmapExactImage(context: Context, path: String, width: Int): Bitmap {
        val op = BitmapFactory.Options()
        op.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, op)
        op.inSampleSize = Math.max(op.outWidth / width, 1)
        op.inJustDecodeBounds = false
        val image = BitmapFactory.decodeFile(path, op)
        // After the full decode op.outWidth holds the decoded width, so this scale reaches exactly
        // width: a 1000 px decode with width 640 gives 0.64.
        val scaleWidth = width.toFloat() / op.outWidth
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleWidth)
        // image!! throws NullPointerException when the file cannot be decoded.
        val bitmap = Bitmap.createBitmap(image!!, 0, 0, op.outWidth, op.outHeight, matrix, false)
        // At scale 1 createBitmap returns image itself, which must then stay usable.
        if (bitmap !== image && !image.isRecycled) {
            //释放 Bitmap 所占用的内存
            image.recycle()
        }
        return bitmap
    }

    /**
     * 压缩质量
     */
    fun compressImage(image: Bitmap, filePath: String) {

        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos)// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        var options = 100
        // Integer kilobytes let up to 103423 bytes pass, since 103424 / 1024 = 101. The first pass
        // repeats quality 100, then 90 down to 10; once options reaches 0 the loop ends, so the
        // written file may still exceed the limit.
        while (baos.toByteArray().size / 1024 > 100 && options > 0) {    // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset()// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos)// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10// 每次都减少10

        }
        try {
            // Overwrites filePath with the last encoded bytes; write errors are only printed.
            val fos = FileOutputStream(filePath)
            baos.writeTo(fos)
            baos.flush()
            fos.flush()
            baos.close()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Joins lines with no separator, unlike convertStreamToString, so "a\nb" becomes "ab"; any
     * failure, such as a missing asset, gives "".
     */
    fun getFromAssets(context: Context, fileName: String): String {
        try {
            val inputReader = InputStreamReader(context.resources.assets.open(fileName))
            val bufReader = BufferedReader(inputReader)
            var line: String?
            var result = ""
            line = bufReader.readLine()
            while (line != null) {
                result += line
                line = bufReader.readLine()
            }
            bufReader.close()
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Returns null for null arguments, unrecognised authorities or schemes, and non-primary
     * storage volumes; otherwise a path, or the result of a _data query, which may itself be null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun getPathByUri(context: Context?, imageUri: Uri?): String? {
        // 1.check params.
        if (context == null || imageUri == null)
            return null

        // 2.get path from Uri.
        var ret: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, imageUri)) {
            /* 4.4以上做处理. */

            if (isExternalStorageDocument(imageUri)) {
                // like - content://com.android.externalstorage.documents/document/primary:******

                val docId = DocumentsContract.getDocumentId(imageUri)
                // A document id such as "primary:DCIM/a.jpg" splits into the volume name and the
                // path inside it, giving root + "/DCIM/a.jpg".
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if ("primary".equals(split[0], ignoreCase = true)) {
                    ret = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(imageUri)) {
                // like content://com.android.providers.downloads.documents/document/id-**********

                val id = DocumentsContract.getDocumentId(imageUri)
                // Newer versions give "raw:" followed by the path, or "msf:" followed by a
                // MediaStore id; older ones give a numeric id.
                if (id.startsWith("raw:")) {
                    ret = id.substring(4)
                } else if (id.startsWith("msf:")) {
                    ret = getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", arrayOf(id.substring(4)))
                } else {
                    // A plain numeric id is appended to the public downloads Uri; any other id
                    // without a known prefix makes toLong throw NumberFormatException to the
                    // caller.
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id.toLong())
                    ret = getDataColumn(context, contentUri, null, null)
                }
            } else if (isMediaDocument(imageUri)) {
                //  content://com.android.providers.media.documents/document/image%**********

                val docId = DocumentsContract.getDocumentId(imageUri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                var contentUri: Uri? = null
                if ("image" == split[0]) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == split[0]) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == split[0]) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                // For example, "image:42" queries the images table for _id 42. Other kinds give null.
                if (contentUri != null) {
                    ret = getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
                }
            }

        } else {
            /* 4.4以下或非文档 Uri 处理. */
            if ("content".equals(imageUri.scheme, ignoreCase = true)) {
                // content://com.example.app.fileprovider/root/external/Images/screenshot_20190105-182100.png
                if (isGooglePhotosUri(imageUri)) {
                    // For this authority the last path segment is returned as it is, with no
                    // query.
                    ret = imageUri.lastPathSegment
                } else {
                    ret = getDataColumn(context, imageUri, null, null)
                }
            } else if ("file".equals(imageUri.scheme, ignoreCase = true)) {
                // A file Uri already carries the filesystem path.
                ret = imageUri.path
            }
        }
        return ret
    }

    /**
     * Queries only the MediaStore _data column and returns the first row's value, or null when the
     * cursor is null or empty; the cursor is closed in finally even when reading throws, and a
     * null uri throws at the !! before any query.
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {

        var cursor: Cursor? = null
        val columnName = MediaStore.Images.Media.DATA
        val projection = arrayOf(columnName)
        try {
            cursor = context.getContentResolver().query(uri!!, projection,
                    selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(columnName)
                return cursor.getString(columnIndex)
            }
        } finally {
            if (cursor != null)
                cursor.close()
        }
        return null
    }

    /**
     * Each of these checks compares the Uri's authority exactly, so a null authority gives false.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }


    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }


    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }
}
