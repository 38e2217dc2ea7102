/*
 * Base for speech services that send form requests. Callers put entries in the shared formData
 * map. The map is then either passed to RequestHelper.get or turned into a form-encoded POST
 * Request. Subclasses expose the actual call through execute.
 */
package com.cy.sts

import com.cy.sts.http.RequestHelper
import io.reactivex.Flowable
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.ResponseBody

abstract class AbstractFactory : Factory {
    val formData = HashMap<String, String>()

    fun get(baseUrl: String): Flowable<ResponseBody> {
        return RequestHelper.get(baseUrl, formData = formData)
    }

    /*
     encoded 为 true 时表单数据按已编码内容添加，否则由 FormBody 负责编码
     */
    fun post(url: String, encoded: Boolean = false): Request {
        val formBodyBuilder = FormBody.Builder()
        // Fields are added in HashMap iteration order, so their order in the body is not fixed.
        formData.forEach { (key, value) ->
            if (encoded) {
                formBodyBuilder.addEncoded(key, value)
            } else {
                formBodyBuilder.add(key, value)
            }
        }

        // This only builds the Request; nothing is sent here.
        return Request.Builder()
            .url(url)
            .post(formBodyBuilder.build())
            .build()
    }

    abstract fun execute(): Flowable<ResponseBody>
}
