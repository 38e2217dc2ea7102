/*
 * Defines the common speech-service type and a companion factory. The factory picks the concrete
 * service from the reified type T and wraps it in a one-item Flowable. BaiduSTT, BaiduTTS and
 * GoogleTTS get the context; GoogleSTT takes none.
 */
package com.cy.sts

import android.content.Context
import com.cy.sts.asr.impl.BaiduSTT
import com.cy.sts.asr.impl.GoogleSTT
import com.cy.sts.tts.impl.BaiduTTS
import com.cy.sts.tts.impl.GoogleTTS
import io.reactivex.Flowable

/**
 * 语音服务工厂对象。
 *
 */
interface Factory {

    companion object {
        var transMap = HashMap<String, Factory>()

        inline fun <reified T : Factory> createInstance(context: Context): Flowable<T> {
            // Matching is by exact class name, so a subclass or any other Factory type falls
            // through to else. That throws IllegalStateException when createInstance is called,
            // not on subscription.
            return when (T::class.java.name) {
                BaiduSTT::class.java.name -> {
                    // Flowable.just creates the service eagerly, once per createInstance call, not
                    // once per subscriber.
                    Flowable.just(
                        BaiduSTT(
                            context = context
                        ) as T
                    )
                }

                GoogleSTT::class.java.name -> {
                    Flowable.just(GoogleSTT() as T)
                }

                BaiduTTS::class.java.name -> {
                    Flowable.just(BaiduTTS(context = context) as T)
                }

                GoogleTTS::class.java.name -> {
                    Flowable.just(GoogleTTS(context = context) as T)
                }

                else -> throw IllegalStateException("请添加初始化代码")
            }
        }
    }
}
