/*
 * Sends chat requests to a server over one shared OkHttp client and returns results through
 * RxPromise callbacks or, for streaming, through callbacks posted on an Android Handler.
 * createChat and fetchQuestions post a JSON body and block on execute. They then parse the whole
 * reply and resolve only when its "code" field is 200, otherwise rejecting with the raw text.
 * streamChat reads "data: " lines one at a time and adds each JSON "content" piece to a running
 * message. It reports start, updates, errors and the final text, and it blocks the calling thread
 * until the stream ends.
 */
package app.chat

import android.os.Handler
import audio.RxPromise
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.util.concurrent.TimeUnit

internal class ChatHelper {
  companion object {
    /**
     * One client serves every call, and callTimeout spans the whole call including the body read,
     * so a streamed reply is cut off after 300 seconds in total.
     */
    private val client =
        OkHttpClient.Builder().callTimeout(5 * 60, TimeUnit.SECONDS).connectTimeout(5 * 60, TimeUnit.SECONDS).readTimeout(5 * 60, TimeUnit.SECONDS).build()

    val httpClient get() = client

    fun createChat(
        content: String, prompt: String? = null
    ) = RxPromise.creator<String, Throwable> { resolve, reject ->
      val request = Request.Builder().headers(OssClient.buildSignedHeaders()).url(ServerSetting.url("https://chat.example/api/chatCreate")).post(
        JSONObject().apply { if (prompt != null) put("prompt", prompt) }
            .put(
              "messages",
              JSONArray().put(JSONObject().put("role", "user").put("content", content))
            ).toString().toRequestBody("application/json".toMediaTypeOrNull())
      ).build()
      // An empty or missing body becomes "", and JSONObject("") throws a JSONException instead of
      // reaching the code check.
      val json = httpClient.newCall(request).execute().body?.string() ?: ""
      println(json)
      val js = JSONObject(json)
      // js["code"] is Any, so the check passes only when the parsed value equals the Int 200; a
      // string "200" fails it.
      if (js["code"] == 200) {
        resolve(js.getString("answer"))
      } else {
        reject(RuntimeException("error $json"))
      }
    }

    fun fetchQuestions(content: String) =
        RxPromise.creator<Array<String>, Throwable> { resolve, reject ->
          val request = Request.Builder().headers(OssClient.buildSignedHeaders()).url(ServerSetting.url("https://chat.example/api/chatQuestion"))
              .post(
                JSONObject().put("question", content).toString()
                    .toRequestBody("application/json".toMediaTypeOrNull())
              ).build()
          val json = httpClient.newCall(request).execute().body?.string() ?: ""
          println(json)
          val js = JSONObject(json)
          if (js["code"] == 200) {
            val jsonArray: JSONArray = js.getJSONArray("data")
            val array = Array(jsonArray.length()) { "" }
            for (i in array.indices) {
              array[i] = jsonArray.getString(i)
            }
            resolve(array)
          } else {
            reject(RuntimeException("error $json"))
          }
        }

    /**
     * Streams a chat reply from the server-sent "data: " lines and reports progress through
     * the callbacks posted on [handler].
     */
    fun streamChat(
        body: String,
        handler: Handler,
        cancel: CancelToken? = null,
        onStart: (() -> Unit)? = null,
        onUpdate: ((String) -> Unit)? = null,
        onError: ((String) -> Unit)? = null,
        onFinal: ((String) -> Unit)? = null,
    ) {
      println(body)
      val request = Request.Builder().headers(OssClient.buildSignedHeaders()).url(ServerSetting.url("https://chat.example/api/chat")).post(
        body.toRequestBody(
          "application/json".toMediaTypeOrNull()
        )
      ).build()
      val response = httpClient.newCall(request).execute()
      if (response.isSuccessful && response.code == 200) {
        val reader = BufferedReader(response.body?.charStream())
        var line: String? = null
        var first = true
        var message = ""
        // Blank lines and lines without the "data: " prefix are skipped, and the 6-character
        // prefix is removed, so "data: {\"content\":\"Hi\"}" becomes plain JSON text.
        while (reader.readLine().also { line = it } != null) {
          println(line)
          if (line!!.trim().isEmpty()) continue
          if (!line!!.startsWith("data: ")) continue
          line = line!!.substring(6)
          // Cancellation is checked only after a data line arrives, so a stalled stream stops no
          // sooner than its next line. On cancel, onFinal gets a fixed notice instead of the
          // message.
          if (cancel?.isCancelled == true) {
            println("已中断对话")
            handler.post { onFinal?.invoke("已停止生成") }
            response.close()
            return
          }
          // An "[ERROR]" marker is reported but reading continues. "[SUCCESS]" and "[DONE]" are
          // skipped without leaving the loop, so reading ends only when the server closes the
          // stream.
          if (line == "[ERROR]") {
            val error = line!!
            handler.post { onError?.invoke(error) }
            continue
          }
          if (line == "[SUCCESS]") continue
          if (line == "[DONE]") continue
          // onStart is posted once, for the first data line that is not a marker.
          if (first) {
            first = false
            handler.post { onStart?.invoke() }
          }
          // onUpdate gets the accumulated text, not the single chunk: pieces "Hel" and "lo" build
          // "Hello". Invalid JSON or a missing "content" posts onError and stops reading, but
          // onFinal still follows with the partial message.
          try {
            val jsonObject =
                if (line != null) JSONObject(line!!) else null
            message += jsonObject?.getString("content") ?: ""
            handler.post { onUpdate?.invoke(message) }
          } catch (e: Exception) {
            handler.post { onError?.invoke(e.toString()) }
            break
          }
        }
        response.close()
        handler.post { onFinal?.invoke(message) }
      } else {
        // A failed status reports only the HTTP reason phrase through onError, and onFinal is
        // never posted on this path.
        response.close()
        handler.post { onError?.invoke(response.message) }
      }
    }
  }
}
