/*
 * Declares the Retrofit endpoints as suspend calls, relative to whatever base URL the builder is
 * given. Every answer except the single-podcast lookup arrives wrapped in ApiResult.
 */
package com.lordetia.rac.data

import com.lordetia.rac.data.models.ApiPodcast
import com.lordetia.rac.data.models.ApiProgram
import com.lordetia.rac.data.models.ApiProperties
import com.lordetia.rac.data.models.ApiResult
import com.lordetia.rac.data.models.TimeSlot
import retrofit2.http.GET
import retrofit2.http.Path

interface RacApi {
    @GET("programs")
    suspend fun getPrograms(): ApiResult<List<ApiProgram>>

    @GET("rac-mes-1/programs")
    suspend fun getRACPlus1(): ApiResult<List<ApiProgram>>

    @GET("schedule")
    suspend fun getSchedule(): ApiResult<List<TimeSlot>>

    @GET("now-playing")
    suspend fun getPlayingNow(): ApiResult<List<TimeSlot>>

    @GET("properties")
    suspend fun getProperties(): ApiResult<ApiProperties>

    @GET("podcasts/{id}")
    suspend fun getPodcast(@Path("id") id: String): ApiPodcast

    /**
     * Both ids are inserted as path segments, and Retrofit URL-encodes them by default.
     */
    @GET("programs/{programId}/sections/{sectionId}/podcasts")
    suspend fun getPodcasts(
        @Path("programId") programId: String,
        @Path("sectionId") sectionId: String
    ): ApiResult<List<ApiPodcast>>
}
