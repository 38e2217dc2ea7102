/*
 * Wraps blocking OkHttp calls in Flowables that run when subscribed. Each Flowable emits the
 * response body or fails with an IOException on a non-2xx status, and all calls share one client.
 */
package com.cy.sts.http

import io.reactivex.Flowable
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

object RequestHelper {
    private val client = OkHttpClient()

    /**
     * HttpUrl.get runs before the Flowable exists, so a malformed url throws at once rather than
     * as an error event.
     */
    fun get(url: String, formData: Map<String, String>) =
        execute(Request.Builder().url(HttpUrl.get(url).newBuilder().apply { formData.forEach(::addQueryParameter) }.build()).build())

    fun execute(request: Request) = Flowable.fromCallable {
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) throw IOException("HTTP ${response.code()}").also { response.close() }
        response.body()!!
    }
}
