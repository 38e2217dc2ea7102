/*
 * Robolectric tests for recognition and the cloud clients. They run against a local Python stub
 * server whose address replaces each client's url before any test. Recognition tests use a
 * shadowed recognition service and recognizer. Cloud tests block on each Flowable and check the
 * parsed text, the audio header or the error message that reaches the caller.
 */
package com.cy.sts

import android.content.Intent
import android.content.pm.*
import android.os.Bundle
import android.speech.*
import com.cy.sts.asr.STTFactory
import com.cy.sts.asr.impl.*
import com.cy.sts.http.RequestHelper
import com.cy.sts.lang.RegionLang
import com.cy.sts.tts.impl.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class STSEngineTest : EventListener {
    companion object {
        private lateinit var base: String

        @BeforeClass @JvmStatic
        fun startServer() {
            val server = ProcessBuilder("python3", "stubs/speech_server.py", "0").start()
            // Kills the stub process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(Thread(server::destroy))
            // Port 0 lets the stub pick a free port, which it prints as its first output line;
            // readLine blocks until that line arrives.
            base = "http://127.0.0.1:" + server.inputStream.bufferedReader().readLine()
            BaiduSTT.url = "$base/server_api"
            GoogleSTT.url = "$base/v1/speech:recognize"
            BaiduTTS.url = "$base/text2audio"
            GoogleTTS.url = "$base/translate_tts"
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val heard = ArrayList<String>()

    /**
     * add returns Boolean, so let {} turns the body into Unit to match the interface.
     */
    override fun onResult(text: String) = heard.add(text).let {}

    override fun onError(errorCode: Int) {}

    private fun start(lang: RegionLang?) = STSEngine.Builder(app, lang, eventListener = this).build().apply { startSpeech() }

    /**
     * Without a resolvable recognition service, starting an engine fails, as the next test checks.
     */
    private fun registerRecognitionService() = shadowOf(app.packageManager)
        .addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), ResolveInfo().apply { serviceInfo = ServiceInfo() })

    /**
     * Always sends the audio as EN_US and blocks for the emitted body before parsing.
     */
    private fun hear(stt: STTFactory, bytes: ByteArray) = stt.run { setRequestContent(bytes, RegionLang.EN_US); parses(execute().blockingFirst()) }

    @Test
    fun recognizedTextReachesListener() {
        registerRecognitionService()
        val engine = start(RegionLang.EN_US)
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertEquals("en-US", recognizer.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        // Both rounds use the same shadowed recognizer, and each result is appended to heard in
        // order.
        for (text in listOf("go", "on")) {
            engine.startSpeech()
            recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })
        }
        assertEquals(listOf("go", "on"), heard)
        // Idling first clears earlier tasks, so running one task leaves the cancel task pending
        // and the looper not idle.
        val looper = ShadowLooper.shadowMainLooper().apply { idle() }
        engine.stopSpeech()
        engine.cancelSpeech()
        looper.runOneTask() // stop's; cancel's stays
        assertFalse(looper.isIdle)
        engine.release()
        assertTrue(recognizer.isDestroyed)
        assertThrows(NullPointerException::class.java) { engine.startSpeech() }
    }

    @Test
    fun startFailsWithoutLanguageServiceOrSupport() {
        // The checks run in order: null language, then a missing service, then an unsupported
        // language once the service exists.
        assertThrows(NullPointerException::class.java) { start(null) }
        assertEquals("请安装 Google APP", assertThrows(Exception::class.java) { start(RegionLang.EN_US) }.message)
        registerRecognitionService()
        assertEquals("不支持识别该语言", assertThrows(Exception::class.java) { start(RegionLang.ZH_SICHUAN) }.message)
    }

    @Test
    fun cloudSpeechToText() {
        val audio = File("/usr/share/pocketsphinx/test/data/goforward.raw").readBytes()
        for (stt in listOf(Factory.createInstance<BaiduSTT>(app), Factory.createInstance<GoogleSTT>(app))) {
            // Both clients must turn the same audio into the same transcript from the stub.
            assertEquals("go forward ten meters", hear(stt.blockingFirst(), audio))
        }
    }

    @Test
    fun cloudTextToSpeech() {
        val baidu = Factory.createInstance<BaiduTTS>(app).blockingFirst().apply { formData["tex"] = "hi" }
        val google = Factory.createInstance<GoogleTTS>(app).blockingFirst().apply { formData["q"] = "hi" }
        // A WAV file starts with RIFF, so each reply must be audio.
        for (tts in listOf(baidu, google)) assertEquals("RIFF", String(tts.execute().blockingFirst().bytes(), 0, 4))
    }

    @Test
    fun errorsReachCaller() {
        assertEquals("请添加初始化代码", assertThrows(IllegalStateException::class.java) { Factory.createInstance<STTFactory>(app) }.message)
        // Here 32000 zero bytes make the stub reply with a nonzero err_no, which parses surfaces
        // as the exception message.
        assertEquals("speech quality error.", assertThrows(Exception::class.java) { hear(BaiduSTT(app), ByteArray(32000)) }.message)
        // An unknown path gives 404, which RequestHelper turns into an IOException; await waits
        // for the Flowable to terminate.
        RequestHelper.get("$base/nowhere", mapOf()).test().await().assertErrorMessage("HTTP 404")
    }
}
