/*
 * Declares the venue search endpoint and builds its Retrofit client. createService adds an
 * interceptor that appends the client credentials from ApiKeys and a version value from DateUtils
 * to the query of every request. It also adds a converter and a coroutine call adapter, so
 * searchVenues returns a Deferred that callers await.
 */
package places.picker

import app.media.DateUtils
import com.devlomi.fireapp.placespicker.model.PlacesResponse
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import network.HttpClientProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

interface VenueService {

    /**
     * The ll value must already be a formatted coordinate string; NearbyPlacesViewModel builds it
     * with DrawableTinter.toLatLngString.
     */
    @GET("search/")
    fun searchVenues(
            @Query("ll") latLng: String
    ): Deferred<PlacesResponse>


    companion object {

        fun createService(): VenueService {
            // The request URL keeps its existing query, such as ll, and the three parameters are
            // added after it.
            val authInterceptor = Interceptor { chain ->
                val newUrl =
                        chain.request().url
                                .newBuilder()
                                .addQueryParameter("client_id", ApiKeys.clientId)
                                .addQueryParameter("client_secret", ApiKeys.clientSecret)
                                .addQueryParameter("v", DateUtils.currentVersion())
                                .build()
                val newRequest =
                        chain.request().newBuilder().url(newUrl).build()
                return@Interceptor chain.proceed(newRequest)
            }
            val client = OkHttpClient.Builder().addInterceptor(authInterceptor).build()

            val retrofit =
                    Retrofit.Builder().client(client)
                            .baseUrl(ApiKeys.baseUrl)
                            .addConverterFactory(HttpClientProvider.instance.factory())
                            .addCallAdapterFactory(CoroutineCallAdapterFactory())
                            .build()
            return retrofit.create(VenueService::class.java)

        }
    }
}
