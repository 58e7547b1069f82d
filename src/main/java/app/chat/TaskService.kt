/*
 * Talks to a remote speech-recognition task service over HTTP. createTask submits an audio URL and
 * yields a task id, and queryTask fetches one task's result. syncTaskStates polls the unfinished
 * tasks of many meetings in one request, writes the results into those Meeting objects and saves
 * them. All three share one OkHttpClient, attach OssClient.buildSignedHeaders to every request,
 * pass each URL through ServerSetting.url, and run their blocking call inside RxPromise.create.
 */
package app.chat

import audio.RxPromise
import com.garrodex.xq.voicehelper.asr.data.MeetItem
import com.garrodex.xq.voicehelper.asr.data.Meeting
import com.garrodex.xq.voicehelper.asr.data.RecordText
import com.garrodex.xq.voicehelper.asr.data.ServerDetail
import com.garrodex.xq.voicehelper.asr.data.Speaker
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class TaskService {
    companion object {
        /**
         * One client instance serves every call in this companion, so they share its connection
         * pool and settings.
         */
        val client = OkHttpClient()

        fun queryTask(taskId: String): RxPromise<ServerDetail, Throwable> {
            return RxPromise.create { resolve, reject ->
                val request: Request = Request.Builder()
                    .headers(OssClient.buildSignedHeaders())
                    .url(ServerSetting.url("https://tasks.example/asr/taskQuery?taskId=${taskId}"))
                    .get()
                    .build()

                // execute() is synchronous, so this block waits for the full response before
                // parsing.
                val resp = client.newCall(request).execute()
                // A missing body becomes an empty string, which JSONObject cannot parse and throws
                // on.
                val responseText = resp.body?.string() ?: ""
                println(responseText)
                val jsonObject = JSONObject(responseText)
                // The comparison is against a boxed Any, so it matches only when "code" parsed as
                // the integer 200; a string "200" or 200.0 falls through to reject.
                if (jsonObject.get("code") == 200) {
                    val state = jsonObject.getJSONObject("data").getInt("state")
                    // Only state 2 has its result object read; any other state resolves with that
                    // state, an empty title and empty lists rather than rejecting.
                    if (state == 2) {
                        val text = jsonObject.getJSONObject("data").getJSONObject("result").getJSONArray("texts")
                        val summary = jsonObject.getJSONObject("data").getJSONObject("result").getJSONArray("lines")
                        val tag = jsonObject.getJSONObject("data").getJSONObject("result").getJSONArray("tags")
                        val title = jsonObject.getJSONObject("data").getJSONObject("result").getString("title")

                        val speakers = ArrayList<Speaker>()
                        val keywords = ArrayList<String>()
                        val summarys = ArrayList<String>()

                        for (i in 0 until summary.length()) {
                            summarys.add(summary.getString(i))
                        }

                        for (i in 0 until tag.length()) {
                            keywords.add(tag.getString(i))
                        }

                        for (i in 0 until text.length()) {
                            val segment = text.getJSONObject(i)

                            val texts = ArrayList<RecordText>()

                            // Each segment's "texts" is an object keyed by order numbers written
                            // as strings; for example {"0":"hi","1":"there"} yields
                            // RecordText("hi",0) and RecordText("there",1), kept in keys()
                            // iteration order with the order stored in each item, and a
                            // non-numeric key throws NumberFormatException.
                            val textsByOrder = segment.getJSONObject("texts")
                            for (key in textsByOrder.keys()) {
                                val value = textsByOrder.getString(key)
                                val order = Integer.parseInt(key)

                                texts.add(RecordText(value, order))
                            }

                            val speakerId = segment.getInt("spkId")
                            // Integer division truncates, so 1999 becomes 1 and 999 becomes 0.
                            val start = segment.getInt("start") / 1000
                            val end = segment.getInt("end") / 1000

                            speakers.add(Speaker(speakerId, null, start, end, texts))
                        }

                        resolve(ServerDetail(state, title, speakers, keywords, summarys))
                    } else {
                        resolve(ServerDetail(state, "", listOf(), listOf(), listOf()))
                    }
                } else {
                    // The whole raw response is carried in the error message.
                    reject(RuntimeException("error ${responseText}"))
                }
            }
        }

        fun syncTaskStates(meetings: List<Meeting>): RxPromise<Boolean, Throwable> {
            return RxPromise.create { resolve, reject ->
                val taskIds = ArrayList<String>()

                meetings.forEach {
                    // Only meetings already submitted whose translateState is below 2 are polled;
                    // every other meeting is neither requested nor changed.
                    if (it.isSubmitServerTranslate && it.translateState < 2) {
                        taskIds.add(it.translateOrder)
                    }
                }
                println(taskIds)

                // With nothing to poll, no request is sent and the promise resolves true at once.
                if (taskIds.isEmpty()) {
                    resolve(true)
                    return@create
                }

                // Ids are sent as one comma-joined string, so ["a","b"] becomes "a,b".
                val payload = JSONObject()
                    .put("tasks", taskIds.joinToString(","))
                    .toString()

                val request: Request = Request.Builder()
                    .headers(OssClient.buildSignedHeaders())
                    .url(ServerSetting.url("https://tasks.example/asr/taskState"))
                    .post(payload.toRequestBody("application/json".toMediaTypeOrNull()))
                    .build()

                val resp = client.newCall(request).execute()
                val responseText = resp.body?.string() ?: ""
                println(responseText)
                val jsonObject = JSONObject(responseText)
                // A non-200 code resolves false instead of rejecting, unlike queryTask and
                // createTask.
                if (jsonObject.get("code") == 200) {
                    val data = jsonObject.getJSONArray("data")
                    for (i in 0 until data.length()) {
                        // Each returned task is parsed in its own try, so one malformed entry is
                        // logged and skipped while the rest are still applied; a failure after
                        // translateState is set leaves that meeting changed in memory but not
                        // saved.
                        try {
                            val resTask = data.getJSONObject(i)
                            val taskId = resTask.getString("taskId")

                            // Returned ids are matched to translateOrder; only the first matching
                            // meeting is updated, and ids with no match are ignored.
                            val meeting = meetings.find { it.translateOrder == taskId }
                            if (meeting != null) {
                                meeting.translateState = resTask.getInt("state")
                                if (meeting.translateState == 2) {
                                    val result = resTask.getJSONObject("result")
                                    val text = result.getJSONArray("texts")
                                    val summary = result.getJSONArray("lines")
                                    val title = result.getString("title")
                                    val tag = result.getJSONArray("tags")

                                    val speakers = ArrayList<Speaker>()
                                    val keywords = ArrayList<String>()
                                    val summarys = ArrayList<String>()

                                    // These loop variables shadow the outer i, so the outer
                                    // iteration over data is unaffected.
                                    for (i in 0 until summary.length()) {
                                        summarys.add(summary.getString(i))
                                    }

                                    for (i in 0 until tag.length()) {
                                        keywords.add(tag.getString(i))
                                    }

                                    for (i in 0 until text.length()) {
                                        val segment = text.getJSONObject(i)

                                        val texts = ArrayList<RecordText>()

                                        val textsByOrder = segment.getJSONObject("texts")
                                        for (key in textsByOrder.keys()) {
                                            val value = textsByOrder.getString(key)
                                            val order = Integer.parseInt(key)

                                            texts.add(RecordText(value, order))
                                        }

                                        val speakerId = segment.getInt("spkId")
                                        val start = segment.getInt("start") / 1000
                                        val end = segment.getInt("end") / 1000

                                        speakers.add(Speaker(speakerId, null, start, end, texts))
                                    }

                                    // Keywords and summaries are replaced outright, while an
                                    // existing non-empty title is kept.
                                    meeting.keywords = keywords
                                    meeting.summarys = summarys
                                    if (meeting.title.isEmpty()) {
                                        meeting.title = title
                                    }

                                    // Speakers are matched to items by position: with 2 existing
                                    // items and 3 speakers, items 0 and 1 get new speakers and one
                                    // MeetItem is appended, while any items beyond the speaker
                                    // count keep their old speaker.
                                    for (i in speakers.indices) {
                                     if (meeting.items.size > i) {
                                         meeting.items[i].speaker = speakers[i]
                                     } else {
                                         meeting.items.add(MeetItem(speakers[i]))
                                     }
                                    }
                                }
                                // Save runs for every matched meeting, including unfinished ones,
                                // so the newly fetched state is persisted even when no result was
                                // parsed.
                                meeting.save()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Resolves true once the response is processed, even if some entries failed
                    // inside the loop.
                    resolve(true)
                } else {
                    resolve(false)
                }
            }
        }

        /**
         * Posts the audio URL as JSON and resolves with the taskId from the response's data
         * object, which is the kind of id queryTask takes.
         */
        fun createTask(audioUrl: String): RxPromise<String, Throwable> {
            return RxPromise.create { resolve, reject ->
                val payload = JSONObject()
                    .put("audioUrl", audioUrl)
                    .toString()

                val request: Request = Request.Builder()
                    .headers(OssClient.buildSignedHeaders())
                    .url(ServerSetting.url("https://tasks.example/asr/createTask"))
                    .post(payload.toRequestBody("application/json".toMediaTypeOrNull()))
                    .build()

                val resp = client.newCall(request).execute()
                val responseText = resp.body?.string() ?: ""
                println(responseText)
                val jsonObject = JSONObject(responseText)
                // Uses the same strict integer check on "code" as the other calls; any other code
                // rejects with the raw response text.
                if (jsonObject.get("code") == 200) {
                    val taskId = jsonObject.getJSONObject("data").getString("taskId")
                    resolve(taskId)
                } else {
                    reject(RuntimeException("error ${responseText}"))
                }
            }
        }
    }
}
