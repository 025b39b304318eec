/*
 * Caller details: name, phone number and an optional bitmap.
 */
package ch.calteria.lawnchair.my.model.wallpaper

import android.graphics.Bitmap

class UserContact(val name: String, val number: String, val bitmap: Bitmap?)
