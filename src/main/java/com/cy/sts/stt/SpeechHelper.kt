/*
 * Lifecycle of one recognition session: start, stop, cancel and release.
 */
package com.cy.sts.stt

interface SpeechHelper {
    fun startSpeech()

    fun stopSpeech()

    fun cancelSpeech()

    fun release()
}
