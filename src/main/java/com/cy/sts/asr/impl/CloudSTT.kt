/*
 * Two cloud speech-to-text clients. Each stores Base64 audio and a language field in formData,
 * sends the request through RequestHelper.execute and takes the first transcript from the JSON
 * reply. The HTTP call runs only when the returned Flowable is subscribed.
 */
package com.cy.sts.asr.impl

import android.content.Context
import android.util.Base64
import com.cy.sts.asr.STTFactory
import com.cy.sts.http.RequestHelper
import com.cy.sts.lang.RegionLang
import okhttp3.ResponseBody
import org.json.JSONObject

class BaiduSTT(val context: Context) : STTFactory() {
    companion object {
        var url = "https://vop.baidu.com/server_api"

        /**
         * Languages missing from this map are unsupported; the values are sent unchanged as
         * dev_pid.
         */
        private val devPids = mapOf(RegionLang.ZH_CN to "1537", RegionLang.EN_US to "1737", RegionLang.ZH_SICHUAN to "1837")
    }

    override fun isSupportLanguage(lang: RegionLang) = lang in devPids

    override fun setRequestContent(bytes: ByteArray, lang: RegionLang) {
        // getValue throws NoSuchElementException for a language absent from devPids, so callers
        // must check isSupportLanguage first.
        formData["dev_pid"] = devPids.getValue(lang)
        formData["speech"] = Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    override fun execute() = RequestHelper.execute(post(url))

    override fun parses(responseBody: ResponseBody): String {
        val json = JSONObject(responseBody.string())
        // A nonzero err_no becomes an exception whose message is err_msg, so service errors reach
        // the caller as thrown text.
        if (json.getInt("err_no") != 0) throw Exception(json.getString("err_msg"))
        return json.getJSONArray("result").getString(0)
    }
}

class GoogleSTT : STTFactory() {
    companion object {
        var url = "https://speech.googleapis.com/v1/speech:recognize"
    }

    override fun isSupportLanguage(lang: RegionLang) = lang != RegionLang.ZH_SICHUAN

    override fun setRequestContent(bytes: ByteArray, lang: RegionLang) {
        formData["languageCode"] = lang.tag
        formData["content"] = Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    override fun execute() = RequestHelper.execute(post(url))

    /**
     * Takes the first alternative of the first result; a reply without results makes getJSONArray
     * throw JSONException.
     */
    override fun parses(responseBody: ResponseBody): String = JSONObject(responseBody.string())
        .getJSONArray("results").getJSONObject(0).getJSONArray("alternatives").getJSONObject(0).getString("transcript")
}
