/*
 * Shared JSON pieces for the app's REST clients: the Retrofit converter factory (Gson).
 */
package network

import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

class HttpClientProvider private constructor() {

    private val converterFactory = GsonConverterFactory.create()

    fun factory(): Converter.Factory = converterFactory

    companion object {
        val instance = HttpClientProvider()
    }
}
