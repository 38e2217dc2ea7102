/*
 * Text-to-speech clients whose callers put the text in formData. BaiduTTS posts it through
 * RequestHelper.execute, while GoogleTTS uses the inherited get with its url.
 */
package com.cy.sts.tts.impl

import android.content.Context
import com.cy.sts.AbstractFactory
import com.cy.sts.http.RequestHelper

class BaiduTTS(val context: Context) : AbstractFactory() {
    companion object {
        var url = "https://tsn.baidu.com/text2audio"
    }

    override fun execute() = RequestHelper.execute(post(url))
}

class GoogleTTS(val context: Context) : AbstractFactory() {
    companion object {
        var url = "https://translate.google.com/translate_tts"
    }

    override fun execute() = get(url)
}
