/*
 * Writes debug messages to the Android log under the STS tag.
 */
package com.cy.sts.common

import android.util.Log

object Logcat {
    fun d(msg: String) = Log.d("STS", msg)
}
