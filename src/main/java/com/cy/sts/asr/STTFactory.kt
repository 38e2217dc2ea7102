/*
 * Base for cloud speech-to-text clients: check language support, set audio and language, execute,
 * then parse the response body into text.
 */
package com.cy.sts.asr

import com.cy.sts.AbstractFactory
import com.cy.sts.lang.RegionLang
import okhttp3.ResponseBody

abstract class STTFactory : AbstractFactory() {
    abstract fun isSupportLanguage(lang: RegionLang): Boolean

    abstract fun setRequestContent(bytes: ByteArray, lang: RegionLang)

    abstract fun parses(responseBody: ResponseBody): String
}
