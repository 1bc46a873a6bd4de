package com.tv24.premium

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The blocking GET client of SportsApiService: returns the body text of a 2xx answer and throws
 * on an I/O error or any other status, so each caller turns a failure into Result.failure.
 */
class SimpleHttpClient {
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    fun get(url: String): String =
        client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("GET $url failed: HTTP ${response.code}")
            response.body?.string() ?: ""
        }
}
