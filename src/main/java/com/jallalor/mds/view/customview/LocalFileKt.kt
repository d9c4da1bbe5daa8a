/*
 * True only for a non-empty string naming an existing filesystem path.
 */
package com.jallalor.mds.view.customview

import java.io.File

fun String.isLocalFile(): Boolean {
    return isNotEmpty() && File(this).exists()
}
