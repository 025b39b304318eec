package com.android.launcher3

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

object Utilities {

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
