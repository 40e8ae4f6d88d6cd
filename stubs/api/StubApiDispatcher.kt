// Stands in for the radio's content API server, serving the JSON files of this folder.
package com.lordetia.rac.stubs.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.Base64
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StubApiDispatcher(private val folder: File = File("stubs/api")) : Dispatcher() {

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.method != "GET") return notFound()
        val path = request.path.orEmpty().substringBefore('?')
        val parts = path.trim('/').split('/')
        return when {
            // Any .mp3 path is answered with the path itself as the body under an audio/mpeg type,
            // so no real audio is ever served.
            path.endsWith(".mp3") -> MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(path)
            path.startsWith("/images/") ->
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(PNG))
            path == "/now-playing" -> json("now-playing.json")
            path == "/schedule" -> json("schedule.json")
            path == "/programs" -> json("programs.json")
            path == "/rac-mes-1/programs" -> json("rac-mes-1-programs.json")
            path == "/properties" -> json("properties.json")
            parts.size == 2 && parts[0] == "podcasts" ->
                podcasts().firstOrNull { it.text("audio", "id") == parts[1] }
                    ?.let { jsonResponse(it.toString()) } ?: notFound()
            parts.size == 5 && parts[0] == "programs" && parts[2] == "sections" && parts[4] == "podcasts" ->
                podcasts().filter {
                    it.text("audio", "section", "program", "id") == parts[1] &&
                        it.text("audio", "section", "id") == parts[3]
                }.takeIf { it.isNotEmpty() }?.let { jsonResponse("""{"result": $it}""") } ?: notFound()
            else -> notFound()
        }
    }

    private fun read(name: String) = File(folder, name).readText()

    private fun json(name: String) = jsonResponse(read(name))

    private fun jsonResponse(body: String) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    private fun notFound() = MockResponse().setResponseCode(404)

    private fun podcasts() = Gson().fromJson(read("podcasts.json"), JsonObject::class.java)
        .getAsJsonArray("result").map { it.asJsonObject }

    private fun JsonObject.text(vararg keys: String): String? = keys.dropLast(1)
        .fold<String, JsonObject?>(this) { obj, key -> obj?.getAsJsonObject(key) }?.get(keys.last())?.asString

    private companion object {
        val PNG: ByteArray = Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAC0lEQVR42mP4DwQACfsD/Wj6HMwAAAAASUVORK5CYII=")
    }
}
