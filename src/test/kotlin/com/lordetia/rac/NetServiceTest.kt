/*
 * Tests `RacNetServiceImpl` against the stub server, with a fixed configuration and the app's real
 * OkHttp and Retrofit setup. `right` and `left` run a call blocking and cast the `Either`, so a
 * result on the wrong side fails the test with a ClassCastException. `answer` switches the server
 * to a FIFO queue, so responses go to calls in the order the test makes them.
 */
package com.lordetia.rac

import org.robolectric.RuntimeEnvironment
import com.inqbarna.rac.core.functional.Either
import com.inqbarna.rac.core.functional.Failure
import com.lordetia.rac.data.ConfigProvider
import com.lordetia.rac.data.DataModule
import com.lordetia.rac.data.Environment
import com.lordetia.rac.data.RacNetServiceImpl
import com.lordetia.rac.domain.Live
import com.lordetia.rac.domain.Properties
import com.lordetia.rac.domain.models.Podcast
import com.lordetia.rac.domain.models.Program
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetServiceTest {
    @get:Rule
    val stub = StubServer()

    private val service = RacNetServiceImpl(
        RuntimeEnvironment.getApplication(),
        object : ConfigProvider {
            override val environment = Environment.Cat
            override val live = Live.Live
            override val altLive = Live.Live
        },
        DataModule.retrofitBuilder(DataModule.okHttpClient())
    )

    private fun <T> right(call: suspend () -> Either<Failure, T>) = (runBlocking { call() } as Either.Right).value

    private fun left(call: suspend () -> Either<Failure, *>) = (runBlocking { call() } as Either.Left).value

    private fun answer(vararg responses: MockResponse) {
        // A `QueueDispatcher` ignores paths and hands out enqueued responses in order.
        stub.server.dispatcher = okhttp3.mockwebserver.QueueDispatcher()
        responses.forEach(stub.server::enqueue)
    }

    @Test
    fun mapsTheServersAnswers() {
        val now = right { service.getPlayingNow() }
        assertEquals(listOf("El Matí", "Música de Matinada"), now.map(Program::title))
        // The image URL is expected as a full address on the API host.
        assertEquals("https://api.audioteca.rac1.cat/images/el-mati.jpg", now[0].images.app)
        // Order is start, end, then the TV sync flag.
        assertEquals(listOf("06:00", "10:00", true), listOf(now[0].start, now[0].end, now[0].tvSync))
        assertEquals(3, right { service.getGraella() }.size)
        val program = right { service.getALaCarta() }[0]
        assertEquals("Entrevistes", program.sections[0].title)
        assertEquals("RAC_MES_1", right { service.getRacMes1() }[0].programGroup)

        val podcast = right { service.getPodcast("a1001") }
        assertEquals("https://audio.station.example/podcasts/a1001.mp3", podcast.audio.url)
        // Duration 1470 is in seconds (24 minutes), and the date arrives already formatted by
        // `formatDate` as dd/MM/yyyy.
        assertEquals(listOf(1470, "22/04/2024", "el-mati"), listOf(podcast.audio.duration, podcast.audio.date, podcast.program.id))
        val podcasts = right { service.getPodcasts(program, program.sections[0]) }
        assertEquals(listOf("a1001", "a1002"), podcasts.map(Podcast::podcastId))
        // Each podcast carries the programme the call was made with.
        assertEquals(program, podcasts[0].program)

        // The four `Live` choices pick, in order, the main, alternative, main low-delay and
        // alternative low-delay URLs.
        assertEquals(
            Properties(LIVE, "https://streams.station.example/alt/live-tres.mp3",
                "https://streams.station.example/main/lowdelay.mp3", "https://streams.station.example/alt/lowdelay.mp3"),
            right { service.getProperties(Live.Live, Live.LiveTres, Live.LiveLowDelay, Live.LiveLowDelay) }
        )
    }

    @Test
    fun fillsWhatTheServerLeavesOut() {
        // First response answers `getPlayingNow`, second `getPodcast`; both leave fields out on
        // purpose.
        answer(
            MockResponse().setBody("""{"result": [{"program": {"id": "p"}}]}"""),
            MockResponse().setBody("""{"path": "http://a/b.mp3", "audio": {"id": "x", "section": {"id": "s", "title": "S", "active": true, "program": {"id": "p", "images": {"app": "https://api.audioteca.rac1.cat/i.png"}}}}}""")
        )
        val program = right { service.getPlayingNow() }[0]
        // Missing strings become empty, a missing flag false and missing sections an empty list.
        assertEquals(listOf("", "", false, emptyList<Any>()), listOf(program.images.app, program.title, program.active, program.sections))
        val podcast = right { service.getPodcast("x") }
        // A missing duration becomes 0 and a missing date empty. The programme image comes from
        // the programme nested under the section.
        assertEquals(listOf(0, "", "https://api.audioteca.rac1.cat/i.png"), listOf(podcast.audio.duration, podcast.audio.date, podcast.program.images.app))
    }

    @Test
    fun errorsBecomeFailures() {
        // Served in order: a 500 for the schedule, truncated JSON for the on-demand list, a valid
        // programme for the RAC MES 1 call, and a podcast list for `getPodcasts`.
        answer(
            MockResponse().setResponseCode(500), MockResponse().setBody("""{"result": ["""),
            MockResponse().setBody("""{"result": [{"id": "p", "sections": [{"id": "s", "title": "S", "active": true}]}]}"""),
            MockResponse().setBody("""{"result": [{"audio": {"id": "x"}}]}""")
        )
        assertEquals(Failure.ServerError::class, left { service.getGraella() }::class)
        assertEquals(Failure.ParseError::class, left { service.getALaCarta() }::class)
        val program = right { service.getRacMes1() }[0]
        assertEquals(Failure.NetworkError::class, left { service.getPodcasts(program, program.sections[0]) }::class)
        // Points the API base at an unresolvable host; the test expects the next call to read this
        // property and fail on the network.
        System.setProperty("rac.api.url", "http://no-such-host.invalid/")
        assertEquals(Failure.NetworkError::class, left { service.getPlayingNow() }::class)
    }
}
