/*
 * Base engine holding state shared with STSEngine. That state is a translation subscription, which
 * startSpeech and cancelSpeech dispose, and a cached-thread-pool scheduler. getSTTFlowable creates
 * the service for T and checks the builder's speech language. It then sends the audio bytes and
 * maps the response to text through parses.
 */
package com.cy.sts

import android.os.Bundle
import com.cy.sts.asr.STTFactory
import com.cy.sts.common.Logcat
import com.cy.sts.lang.RegionLang
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

open class STSEngineImpl(private val builder: STSEngine.Builder) {
    /**
     * Each engine instance creates its own unbounded cached thread pool.
     */
    private val cachedScheduler: Scheduler = Schedulers.from(Executors.newCachedThreadPool())

    private val bundle = Bundle()

    private var translateDisposable: Disposable? = null

    open fun startSpeech() {
        // Disposing only when set and still live makes repeated starts or cancels harmless.
        if (translateDisposable != null && !translateDisposable!!.isDisposed) translateDisposable?.dispose()
    }

    open fun stopSpeech() {}

    open fun cancelSpeech() {
        if (translateDisposable != null && !translateDisposable!!.isDisposed) translateDisposable?.dispose()
    }

    open fun release() {}

    /**
     * Throws NullPointerException when no listener is set, for example after release.
     */
    private fun eventListener() = builder.eventListener!!

    /**
     * 使用 T 对应的识别服务把语音数据转换为文字
     */
    private inline fun <reified T : STTFactory> getSTTFlowable(bytes: ByteArray): Flowable<String> {
        // Read before the stream is built, so a missing language throws before any service is
        // created.
        val speechSourceLanguage: RegionLang = builder.speechLanguage!!
        return Factory.createInstance<T>(builder.context)
            .flatMap { stt ->
                if (stt.isSupportLanguage(speechSourceLanguage)) {
                    Logcat.d(msg = "bytesLength=${bytes.size} speechSourceLanguage=${speechSourceLanguage.name}  STTBy=${T::class.java.simpleName}")
                    // Request content is set on stt before execute is called on it.
                    stt.setRequestContent(bytes, speechSourceLanguage)
                    stt.execute().flatMap { responseBody ->
                        Flowable.just(stt.parses(responseBody))
                    }
                } else {
                    // Thrown inside flatMap, so subscribers receive it as onError.
                    throw Exception("not support language")
                }
            }
    }

}
