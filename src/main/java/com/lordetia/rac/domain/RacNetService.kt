/*
 * Network source for programme lists, stream URLs and podcasts; every call suspends and returns
 * Either, Left with a Failure or Right with the data.
 */
package com.lordetia.rac.domain

import com.inqbarna.rac.core.functional.Either
import com.inqbarna.rac.core.functional.Failure
import com.lordetia.rac.domain.models.Podcast
import com.lordetia.rac.domain.models.Program
import com.lordetia.rac.domain.models.Section

interface RacNetService {
    suspend fun getALaCarta(): Either<Failure, List<Program>>
    suspend fun getRacMes1(): Either<Failure, List<Program>>
    suspend fun getGraella(): Either<Failure, List<Program>>
    suspend fun getPlayingNow(): Either<Failure, List<Program>>
    /**
     * MediaManager passes its configured live and alternative configs, and LiveLowDelay for the
     * last two.
     */
    suspend fun getProperties(configLive: Live, altConfig: Live, castConfig: Live, castAltConfig: Live): Either<Failure, Properties>
    suspend fun getPodcast(id: String): Either<Failure, Podcast>
    suspend fun getPodcasts(program: Program, section: Section): Either<Failure, List<Podcast>>
}
