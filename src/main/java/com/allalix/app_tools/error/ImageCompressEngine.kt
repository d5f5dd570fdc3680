/*
 * Compresses picked images for the picture selector's compress step, working on one background
 * thread and reporting each result on the main thread through the key-value callback, with the URI
 * string as the key. Each source URI is read fully into memory and copied into the app cache
 * directory. Images larger than 10 MiB first go through compressToLimit, which decodes them to a
 * Bitmap and re-encodes them as JPEG at falling quality; smaller images are copied byte for byte.
 * If the stream cannot be opened or any step throws, the callback gets the URI string as both key
 * and value.
 */
package com.allalix.app_tools.error

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.ArrayList

/**
 * 图片压缩引擎
 */
class ImageCompressEngine private constructor() : CompressFileEngine {
    
    override fun onStartCompress(
        context: Context,
        source: ArrayList<Uri>,
        call: OnKeyValueResultCallbackListener?
    ) {
        // 主线程Handler，用于回调
        val handler = Handler(Looper.getMainLooper())
        // 在后台线程处理压缩
        Thread {
            // URIs are handled one after another on the same thread, so their callbacks are posted
            // to the main looper in source order.
            source.forEach { uri ->
                try {
                    // 1. 读取图片的字节数据
                    val inputStream = context.contentResolver.openInputStream(uri)
                    // A null stream skips this URI without creating a cache file, but the caller
                    // still gets one callback that maps the URI to itself.
                    if (inputStream == null) {
                        handler.post {
                            call?.onCallback(uri.toString(), uri.toString())
                        }
                        return@forEach
                    }
                    
                    // The whole image is held in memory, and use closes the stream even if reading
                    // throws; such a throw ends up in the catch below.
                    val originalBytes = inputStream.use { it.readBytes() }
                    val originalSize = originalBytes.size
                    
                    // 判断是否超过10M
                    val fileToUse = if (originalSize > MAX_SIZE_BYTES) {
                        // 2. 直接压缩字节数组
                        val compressedBytes = compressToLimit(originalBytes, MAX_SIZE_BYTES)
                        
                        // 3. 写入缓存
                        val cacheFile = File(
                            context.cacheDir,
                            "compress_${System.currentTimeMillis()}.jpg"
                        )
                        // These bytes may still be above the limit, or may be the original bytes
                        // if decoding failed; either way they are written as they are.
                        cacheFile.outputStream().use {
                            it.write(compressedBytes)
                            it.flush()
                        }
                        cacheFile
                    } else {
                        // 符合要求，直接写入缓存
                        val cacheFile = File(
                            context.cacheDir,
                            "temp_${System.currentTimeMillis()}.jpg"
                        )
                        cacheFile.outputStream().use {
                            it.write(originalBytes)
                            it.flush()
                        }
                        cacheFile
                    }
                    
                    // 在主线程回调
                    handler.post {
                        call?.onCallback(uri.toString(), fileToUse.absolutePath)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // 失败时返回原路径
                    handler.post {
                        call?.onCallback(uri.toString(), uri.toString())
                    }
                }
            }
        }.start()
    }
    
    companion object {
        
        // 10M 转换为字节：10 * 1024 * 1024 = 10485760 字节
        private const val MAX_SIZE_BYTES = 10 * 1024 * 1024
        
        /**
         * Returns a new instance on each call; the engine keeps no fields, so any instance behaves
         * the same.
         */
        @JvmStatic
        fun getInstance(): ImageCompressEngine {
            return ImageCompressEngine()
        }
        
        /**
         * 压缩图片字节数组到指定大小以内
         * @param imageBytes 原始图片字节数组
         * @param maxSizeBytes 最大大小（字节）
         * @return 压缩后的字节数组
         */
        private fun compressToLimit(imageBytes: ByteArray, maxSizeBytes: Int): ByteArray {
            // Quality starts at 90 and drops by 10 after every encode, so the loop tries at most
            // 90, 80, … 20. After the encode at 20 the value becomes 10, which fails quality > 10
            // and ends the loop even if the result is still above maxSizeBytes.
            var quality = 90
            
            // 将字节数组转换为Bitmap
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size) ?: return imageBytes
            
            val outputStream = ByteArrayOutputStream()
            try {
                var compressedBytes: ByteArray
                do {
                    // reset reuses the buffer, so each pass holds only that pass's JPEG bytes.
                    outputStream.reset()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                    compressedBytes = outputStream.toByteArray()
                    
                    // 如果还没达到目标大小，继续降低质量
                    quality -= 10
                } while (compressedBytes.size > maxSizeBytes && quality > 10)
                
                return compressedBytes
            } catch (e: Exception) {
                e.printStackTrace()
                // 压缩失败时返回原字节数组
                return imageBytes
            } finally {
                // 确保及时释放Bitmap和流资源
                if (!bitmap.isRecycled) {
                    // Recycling in finally frees the decoded pixels whether encoding succeeded or
                    // threw.
                    bitmap.recycle()
                }
                try {
                    outputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
