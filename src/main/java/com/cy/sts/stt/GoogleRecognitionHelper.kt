/*
 * Drives the platform SpeechRecognizer for an engine. The first start creates the recognizer and
 * registers this object as its listener, and later starts reuse it until release destroys it. The
 * language and the event listener both come from the engine's builder. Only final results and
 * errors are forwarded; every other callback does nothing.
 */
package com.cy.sts.stt

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.cy.sts.STSEngine
import com.cy.sts.lang.RegionLang

class GoogleRecognitionHelper(private val engine: STSEngine) : SpeechHelper, RecognitionListener {
    private var recognizer: SpeechRecognizer? = null

    fun isSupportLanguage(lang: RegionLang) = lang != RegionLang.ZH_SICHUAN

    override fun startSpeech() {
        // After release the field is null, so the next start builds and registers a fresh
        // recognizer.
        val recognizer = recognizer ?: SpeechRecognizer.createSpeechRecognizer(engine.builder.context)
            .also { it.setRecognitionListener(this); recognizer = it }
        // speechLanguage!! throws NullPointerException when no language was set.
        recognizer.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE, engine.builder.speechLanguage!!.tag))
    }

    override fun stopSpeech() {
        recognizer?.stopListening()
    }

    override fun cancelSpeech() {
        recognizer?.cancel()
    }

    override fun release() {
        recognizer?.destroy()
        recognizer = null
    }

    override fun onResults(results: Bundle) {
        // Forwards only the top candidate, and a bundle without the results key throws on !!. With
        // no listener set, the result is dropped.
        engine.builder.eventListener?.onResult(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)!![0])
    }

    override fun onError(error: Int) {
        engine.builder.eventListener?.onError(error)
    }

    override fun onReadyForSpeech(params: Bundle?) {}
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {}
    override fun onPartialResults(partialResults: Bundle?) {}
    override fun onEvent(eventType: Int, params: Bundle?) {}
}
