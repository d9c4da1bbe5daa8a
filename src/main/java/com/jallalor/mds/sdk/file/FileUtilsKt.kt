/*
 * Helpers that turn a file into a data URI. The extension picks a MIME type, and the file's bytes
 * are read whole, Base64-encoded and placed after that type.
 */
@file:JvmName("FileUtilsKt")

package com.jallalor.mds.sdk.file

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

fun File.getMimeType(): String {
    // Matching ignores case, so photo.JPG gives image/jpeg. Any unlisted extension yields an empty
    // type, giving a URI such as data:;base64,....
    return when (extension.toLowerCase()) {
        "jpg" -> "image/jpeg"
        "png" -> "image/png"
        "doc" -> "application/msword"
        "pdf" -> "application/pdf"
        "bmp" -> "image/bmp"
        else -> ""
    }
}

fun File.toBase64DataUri(): String {
    var bytes: ByteArray? = null
    try {
        val inputFile: InputStream = FileInputStream(this);//转为输入流
        bytes = ByteArray(inputFile.available());
        inputFile.read(bytes);
        inputFile.close();
    } catch (e: IOException) {
        throw e
    }
    val encoder: Base64Codec.Encoder = Base64Codec.DefaultEncoder()
    val base64 = encoder.encode(bytes!!);
    return "data:${getMimeType()};base64,$base64";
}
