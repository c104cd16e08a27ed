// Stand-in for the OpenAI service, which this machine can't reach: a small server on this machine
// (OkHttp's MockWebServer) for the two endpoints the app calls. Each reply is computed from its
// request: a chat completion from the sent messages and any image part; an image generation with the
// address of a solid-colour PNG that this server makes and serves, its colour taken from the prompt.
// A request without a bearer key is refused. Runs and tests point the app at it by setting the
// system property openai.base.url to baseUrl().
package openai

import java.awt.Color
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class OpenAiServer : Dispatcher() {
    val server = MockWebServer()

    fun start(): String {
        server.dispatcher = this
        server.start()
        return baseUrl()
    }

    fun baseUrl(): String = server.url("/v1").toString()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path ?: ""
        if (request.method == "GET" && path.startsWith("/images/")) {
            return picture(path.removePrefix("/images/").removeSuffix(".png").toInt(16))
        }
        val authorization = request.getHeader("Authorization") ?: ""
        if (!authorization.startsWith("Bearer ") || authorization.length == "Bearer ".length) {
            return error(401, "No API key provided.")
        }
        val body = JSONObject(request.body.clone().readUtf8())
        return when (path) {
            "/v1/chat/completions" -> chat(body.getJSONArray("messages"))
            "/v1/images/generations" -> image(body.getString("prompt"))
            else -> error(404, "Unknown endpoint $path")
        }
    }

    private fun chat(messages: JSONArray): MockResponse {
        val last = messages.getJSONObject(messages.length() - 1)
        var text = last.optString("content")
        var withImage = false
        last.optJSONArray("content")?.let { parts ->
            for (i in 0 until parts.length()) {
                val part = parts.getJSONObject(i)
                when (part.getString("type")) {
                    "text" -> text = part.getString("text")
                    "image_url" -> withImage = part.getJSONObject("image_url").getString("url")
                        .startsWith("data:image/jpeg;base64,")
                }
            }
        }
        val reply = "You said \"$text\" in ${messages.length()} messages" + if (withImage) ", with a picture." else "."
        val message = JSONObject().put("role", "assistant").put("content", reply)
        return json(JSONObject().put("choices", JSONArray().put(JSONObject().put("index", 0).put("message", message))))
    }

    private fun image(prompt: String): MockResponse {
        val colour = prompt.hashCode() and 0xFFFFFF
        val url = server.url("/images/%06x.png".format(colour)).toString()
        return json(JSONObject().put("data", JSONArray().put(JSONObject().put("url", url))))
    }

    private fun picture(colour: Int): MockResponse {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(colour); fillRect(0, 0, 64, 64); dispose() }
        val png = Buffer()
        ImageIO.write(image, "png", png.outputStream())
        return MockResponse().setHeader("Content-Type", "image/png").setBody(png)
    }

    private fun error(code: Int, message: String): MockResponse =
        json(JSONObject().put("error", JSONObject().put("message", message))).setResponseCode(code)

    private fun json(body: JSONObject): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
}
