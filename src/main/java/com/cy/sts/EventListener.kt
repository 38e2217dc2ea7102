/*
 * Callback contract that receives either recognized text or an integer error code.
 */
package com.cy.sts

interface EventListener {
    fun onResult(text: String)

    fun onError(errorCode: Int)
}
