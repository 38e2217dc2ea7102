/*
 * Speech-recognition engine configured through Builder. startSpeech first lets the base class
 * dispose a running translation, then resolves a SpeechHelper and starts it. Stop, cancel and
 * release forward to that helper. Only the Google helper is ever chosen, and only when the device
 * reports recognition available and supports the language; otherwise startSpeech throws. release
 * clears the listener, so a later start throws until a new listener is set.
 */
package com.cy.sts

import android.app.Application
import android.speech.SpeechRecognizer
import com.cy.sts.lang.RegionLang
import com.cy.sts.stt.GoogleRecognitionHelper
import com.cy.sts.stt.SpeechHelper

class STSEngine private constructor(val builder: Builder) :
    STSEngineImpl(builder) {

    /**
     * Google 语音识别
     */
    private val googleRecognitionHelper by lazy { GoogleRecognitionHelper(this) }

    /**
     * 识别类
     */
    private var speechHelper: SpeechHelper? = null

    override fun startSpeech() {
        super.startSpeech()
        // The helper is resolved again on every start, so builder changes apply. The lazy Google
        // helper is the same instance each time.
        speechHelper = recognitionHelper()
        speechHelper?.startSpeech()
    }

    override fun stopSpeech() {
        super.stopSpeech()
        speechHelper?.stopSpeech()
    }

    /**
     * Unlike stopSpeech, this does not call super, so a running translation is not disposed here.
     */
    override fun cancelSpeech() {
        speechHelper?.cancelSpeech()
    }

    override fun release() {
        speechHelper?.release()
        speechHelper = null
        builder.eventListener = null
    }

    private fun recognitionHelper(): SpeechHelper {
        // Checks run in this order: listener, language, recognizer availability, then language
        // support.
        if (builder.eventListener == null) throw NullPointerException("eventListener is null")

        if (builder.speechLanguage == null) throw NullPointerException("speechLanguage is null")

        if (SpeechRecognizer.isRecognitionAvailable(builder.context)) {
            if (googleRecognitionHelper.isSupportLanguage(builder.speechLanguage!!)) return googleRecognitionHelper
            throw Exception("不支持识别该语言")
        } else {
            throw Exception("请安装 Google APP")
        }
    }

    /**
     * build passes this same mutable instance to the engine, so later field changes are seen by
     * it.
     */
    data class Builder(
        val context: Application,
        var speechLanguage: RegionLang? = null,
        var translateSourceLanguage: String? = null,
        var translateTargetLanguage: String? = null,
        var textSpeechSourceLanguage: String? = null,
        var eventListener: EventListener? = null
    ) {
        fun build(): STSEngine = STSEngine(this)
    }
}
