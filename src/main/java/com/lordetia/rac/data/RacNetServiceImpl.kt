/*
 * Wraps a Retrofit client for the audio-library API behind the RacNetService interface and turns
 * its response models into domain models. Each public fetch calls one RacApi endpoint and catches
 * any Throwable, so callers get an Either instead of an exception: Left holds a Failure and Right
 * holds the data. Only on success is the payload mapped to Program, Podcast or Properties by the
 * private extension mappers. Those mappers share the rules for absent fields: null strings become
 * empty, lists become empty and image paths get the API host prefixed.
 */
package com.lordetia.rac.data

import android.content.Context
import android.net.Uri
import com.lordetia.rac.data.models.ApiImage
import com.lordetia.rac.data.models.ApiPodcast
import com.lordetia.rac.data.models.ApiProgram
import com.lordetia.rac.data.models.ApiSection
import com.lordetia.rac.data.models.TimeSlot
import com.lordetia.rac.domain.Live
import com.lordetia.rac.domain.Properties
import com.lordetia.rac.domain.RacNetService
import com.lordetia.rac.domain.models.Audio
import com.lordetia.rac.domain.models.Images
import com.lordetia.rac.domain.models.Podcast
import com.lordetia.rac.domain.models.Program
import com.lordetia.rac.domain.models.Section
import com.lordetia.rac.utils.formatDate
import com.lordetia.rac.utils.parseDuration
import com.inqbarna.rac.core.functional.Either
import com.inqbarna.rac.core.functional.Failure
import com.inqbarna.rac.core.functional.map
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.net.UnknownHostException
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Retrofit
import timber.log.Timber

class RacNetServiceImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val configProvider: ConfigProvider,
    private val retrofitBuilder: Retrofit.Builder,
) : RacNetService {

    /**
     * Built lazily on first use, so the environment domain is read once at that moment; later
     * changes to configProvider.environment do not change the base URL of this instance.
     */
    private val racApi: RacApi by lazy {
        retrofitBuilder
            .baseUrl("https://api.audioteca.rac1.${configProvider.environment.domain}")
            .build()
            .create(RacApi::class.java)
    }
    
    /**
     * Returns the programs of the on-demand catalogue, each converted with
     * ApiProgram.mapToProgram.
     */
    override suspend fun getALaCarta(): Either<Failure, List<Program>> = try {
        Either.Right(racApi.getPrograms().result)
    } catch (thr: Throwable) {
        Timber.e(thr.toString())
        // Order matters here: UnknownHostException is a subclass of IOException, so it must be
        // tested first to be reported as NetworkError rather than ParseError. HttpException
        // carries a non-2xx status and becomes ServerError.
        when (thr) {
            is HttpException -> Either.Left(Failure.ServerError(thr.message()))
            is UnknownHostException -> Either.Left(Failure.NetworkError(thr.message))
            is IOException -> Either.Left(Failure.ParseError(thr.message))
            else -> Either.Left(Failure.NetworkError(thr.message))
        }
    }.map { programs -> programs.map { it.mapToProgram() } }

    /**
     * Same flow and error mapping as getALaCarta, against the getRACPlus1 endpoint.
     */
    override suspend fun getRacMes1(): Either<Failure, List<Program>> = try {
        Either.Right(racApi.getRACPlus1().result)
    } catch (thr: Throwable) {
        Timber.e(thr.toString())
        when (thr) {
            is HttpException -> Either.Left(Failure.ServerError(thr.message()))
            is UnknownHostException -> Either.Left(Failure.NetworkError(thr.message))
            is IOException -> Either.Left(Failure.ParseError(thr.message))
            else -> Either.Left(Failure.NetworkError(thr.message))
        }
    }.map { programs -> programs.map { it.mapToProgram() } }

    /**
     * Schedule entries are TimeSlots, so each is mapped with TimeSlot.mapToProgram to keep its
     * start, end and tvSync.
     */
    override suspend fun getGraella(): Either<Failure, List<Program>> = try {
        Either.Right(racApi.getSchedule().result)
    } catch (thr: Throwable) {
        Timber.e(thr.toString())
        when (thr) {
            is HttpException -> Either.Left(Failure.ServerError(thr.message()))
            is UnknownHostException -> Either.Left(Failure.NetworkError(thr.message))
            is IOException -> Either.Left(Failure.ParseError(thr.message))
            else -> Either.Left(Failure.NetworkError(thr.message))
        }
    }.map { slots -> slots.map { it.mapToProgram() } }

    /**
     * Same as getGraella but for what is on air now; the result is still a list of slots.
     */
    override suspend fun getPlayingNow(): Either<Failure, List<Program>> = try {
        Either.Right(racApi.getPlayingNow().result)
    } catch (thr: Throwable) {
        Timber.e(thr.toString())
        when (thr) {
            is HttpException -> Either.Left(Failure.ServerError(thr.message()))
            is UnknownHostException -> Either.Left(Failure.NetworkError(thr.message))
            is IOException -> Either.Left(Failure.ParseError(thr.message))
            else -> Either.Left(Failure.NetworkError(thr.message))
        }
    }.map { slots -> slots.map { it.mapToProgram() } }

    /**
     * The four Live configurations are not sent to the API; they are only handed to toProperties
     * when the request succeeds.
     */
    override suspend fun getProperties(
        configLive: Live,
        altConfig: Live,
        castConfig: Live,
        castAltConfig: Live,
    ): Either<Failure, Properties> = try {
        val properties = racApi.getProperties()
        // Logs the whole response wrapper at debug level before its result is extracted.
        Timber.d("Properties fetched: $properties")
        Either.Right(properties.result)
    } catch (thr: Throwable) {
        Timber.e(thr.toString())
        when (thr) {
            is HttpException -> Either.Left(Failure.ServerError(thr.message()))
            is UnknownHostException -> Either.Left(Failure.NetworkError(thr.message))
            is IOException -> Either.Left(Failure.ParseError(thr.message))
            else -> Either.Left(Failure.NetworkError(thr.message))
        }
    }.map { result -> result.toProperties(configLive, altConfig, castConfig, castAltConfig) }

    /**
     * Unlike the list fetches, any failure here, including one thrown while mapping, is reported
     * as NetworkError.
     */
    override suspend fun getPodcast(id: String): Either<Failure, Podcast> {
        return try {
            val response = racApi.getPodcast(id)
            // The program nested under audio.section is mapped first so that its presence decides
            // which mapPodcast call is used.
            val program = response.audio?.section?.program?.mapToProgram()
            val podcast = if (program != null) {
                response.mapToPodcast(program = program)
            } else {
                response.mapToPodcast()
            }
            Either.Right(podcast)
        } catch (thr: Throwable) {
            Timber.e(thr)
            Either.Left(Failure.NetworkError(thr.message))
        }
    }

    /**
     * An explicit program or section overrides the one nested in the response. Without a program
     * argument, it reads audio.section.program and throws if any link is null. A null audio, audio
     * id or path also throws, so callers must catch.
     */
    fun ApiPodcast.mapToPodcast(program: Program? = null, section: Section? = null) = Podcast(
        program = program ?: audio!!.section!!.program!!.mapToProgram(),
        audio!!.run {
            // Inside run, bare names such as description and duration refer to the audio, while
            // title and path are read from the outer ApiPodcast through the labelled this. The
            // query is removed from the path, so "a.mp3?t=5" is stored as "a.mp3". A missing
            // duration becomes 0 and a missing date becomes an empty string.
            Audio(
                id!!,
                this@mapToPodcast.appMobileTitle.orEmpty(),
                description.orEmpty(),
                Uri.parse(this@mapToPodcast.path!!).buildUpon().clearQuery().toString(),
                duration?.parseDuration() ?: 0,
                section ?: this.section?.mapToSection(),
                date?.formatDate().orEmpty()
            )
        }
    )

    /**
     * Null text fields become empty strings and active defaults to false, so the resulting Program
     * never holds null for these.
     */
    private fun ApiProgram.mapToProgram() = Program(
        id.orEmpty(),
        active ?: false,
        images.mapToImages(),
        subtitle.orEmpty(),
        description.orEmpty(),
        descriptionHtml.orEmpty(),
        title.orEmpty(),
        schedule.orEmpty(),
        url.orEmpty(),
        sections?.map { it.mapToSection() } ?: emptyList(),

        programGroup = programGroup
    )

    /**
     * Section id, title and active are passed through as received; only type is defaulted to an
     * empty string.
     */
    private fun ApiSection.mapToSection() = Section(id, type.orEmpty(), title, active)

    /**
     * A missing image object yields five empty URLs, so the UI never sees null image fields.
     */
    private fun ApiImage?.mapToImages() = if (this == null) {
        Images("", "", "", "", "")
    } else {
        Images(
            app?.appendHostIfMissing().orEmpty(),
            itunes?.appendHostIfMissing().orEmpty(),
            person?.appendHostIfMissing().orEmpty(),
            program?.appendHostIfMissing().orEmpty(),
            podcast?.appendHostIfMissing().orEmpty(),
        )
    }

    /**
     * A relative path such as "/img/a.jpg" gets the fixed API host prefixed. A value that already
     * starts with that host is returned unchanged. Any other absolute URL is also prefixed,
     * because only this one host is checked.
     */
    private fun String.appendHostIfMissing(): String =
        if (this.startsWith("https://api.audioteca.rac1.cat")) this else "https://api.audioteca.rac1.cat$this"

    /**
     * The slot's own start, end and tvSync are copied over the Program built from its nested
     * program.
     */
    private fun TimeSlot.mapToProgram() = program.mapToProgram()
        .copy(
            start = start,
            end = end,
            tvSync = tvSync
        )

    /**
     * Fetches the podcasts of a program section; errors while mapping the response
     * are reported as a network failure.
     */
    override suspend fun getPodcasts(
        program: Program,
        section: Section
    ): Either<Failure, List<Podcast>> {
        return try {
            try {
                // Passing program and section makes every podcast carry the caller's objects
                // instead of those nested in each response item.
                Either.Right(racApi.getPodcasts(program.id, section.id).result)
            } catch (thr: Throwable) {
                Timber.e(thr.toString())
                when (thr) {
                    is HttpException -> Either.Left(Failure.ServerError(thr.message()))
                    is UnknownHostException -> Either.Left(Failure.NetworkError(thr.message))
                    is IOException -> Either.Left(Failure.ParseError(thr.message))
                    else -> Either.Left(Failure.NetworkError(thr.message))
                }
            }.map { podcasts -> podcasts.map { it.mapToPodcast(program, section) } }
        } catch (thr: Throwable) {
            // Reached when the mapping above throws, for example on a null audio or path.
            Timber.e(thr)
            Either.Left(Failure.NetworkError(thr.message))
        }
    }

    private fun Uri.replaceSource(source: String): Uri {
        val queries = queryParameterNames
        return buildUpon()
            .clearQuery()
            .appendQueryParameter("source", source)
            .also { builder ->
                queries.filterNot { it == "source" }
                    .forEach { builder.appendQueryParameter(it, getQueryParameter(it)) }
            }
            .build()
    }

    private fun <T> List<T>.safeSubList(fromIndex: Int, toIndex: Int): List<T> =
        this.subList(fromIndex.coerceAtLeast(0).coerceAtMost(this.size), toIndex.coerceAtMost(this.size))

}
