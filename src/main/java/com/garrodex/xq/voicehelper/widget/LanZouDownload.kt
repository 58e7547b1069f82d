/*
 * Turns a share-page URL into a direct file link through four chained requests, then hands that
 * link to a plain UrlDownload. The share page gives an fn path; the fn page gives the ajax action,
 * the signs data, the sign and the websignkey; a POST to ajaxm.php returns JSON whose dom and url
 * form a file URL; and following that URL's redirect gives the final address. Each step runs only
 * inside the previous step's then callback, and a failure at any level ends in onFail with the
 * error text.
 */
package com.garrodex.xq.voicehelper.widget

import app.chat.ServerSetting
import org.json.JSONObject
import kotlin.random.Random

class LanZouDownload : UrlDownload() {

    /**
     * getHost picks one of these hosts at random each time it is called.
     */
    val hosts = arrayOf("dmla.lanzouo.com","dmla.lanzoui.com","dmla.lanzoup.com")

    override fun download(
        url: String, dist: String, onStart: (() -> Unit)?, onProgress: ((progress: Int) -> Unit)?,
        onSuccess: ((path: String) -> Unit)?, onFail: ((msg: String) -> Unit)?
    ) {

        Installer.requestGet(url).then {

            var page = it

            // The text between "/fn" and the next quote becomes the path after /fn in the next
            // URL; if it is missing, onFail is called and no further request is made.
            var fn = cutStr(page,"/fn","\"") ?: run {
                onFail?.invoke("找不到fn")
                return@then
            }

            var fnUrl = ServerSetting.url("https://${getHost()}/fn$fn")

            println(fnUrl)

            Installer.requestGet(
                fnUrl, mapOf(
                    "referer" to  url,
                    "user-agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/95.0.4638.69 Safari/537.36",
                    "cookie" to "codelen=1; pc_ad1=1"
                )
            ).then {
                var pg = it



                var action = cutStr(pg, "/ajaxm.php","'")

                var ajaxdata = cutStr(pg,"var ajaxdata = '","'")
                var sign = cutStr(pg,"'sign':'","'")

                var wsk = cutStr(pg,"'websignkey':",",")
                // The first cut gives the name of a page variable, and the second reads that
                // variable's quoted value: "'websignkey':k," gives k, then "var k = 'v'" gives v.
                wsk = cutStr(pg,"var $wsk = '","'")
                // A missing part would be sent as the text null, so the download stops here.
                if (action == null || ajaxdata == null || sign == null || wsk == null) {
                    onFail?.invoke("找不到下载参数")
                    return@then
                }

                // The form body is joined by hand with no URL encoding, so the scraped values are
                // sent exactly as cut.
                var pl = ""
                pl += "action=downprocess"
                pl += "&signs=$ajaxdata"
                pl += "&sign=${sign}"
                pl += "&websign="
                pl += "&websignkey=${wsk}"
                pl += "&ves=1"
                pl += "&kd=1"

                var ajaxUrl = ServerSetting.url("https://${getHost()}/ajaxm.php$action")

                println(ajaxUrl)

                Installer.requestPost(
                    ServerSetting.url("https://${getHost()}/ajaxm.php$action"), pl, mapOf(
                        "referer" to  url,
                        "user-agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/95.0.4638.69 Safari/537.36",
                        "cookie" to "codelen=1; pc_ad1=1",
                        "x-requested-with" to "XMLHttpRequest"
                    )
                ).then {

                    println(it)

                    var obj = JSONObject(it)

                    var fileUrl = obj.getString("dom") + "/file/" + obj.getString("url")

                    println(fileUrl)

                    Installer.requestRedirect(
                        fileUrl, mapOf(
                            "accept" to " text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9",
                            "accept-encoding" to "gzip, deflate, br",
                            "accept-language" to "zh-CN,zh;q=0.9"
                        )
                    ).then {
                        println(it)
                        // A new base UrlDownload fetches the redirected address with the same
                        // callbacks, so start, progress and success are reported by it.
                        UrlDownload().download(it,dist,onStart,onProgress,onSuccess,onFail)
                    }.fail {
                        onFail?.invoke(it.toString())
                    }

                }.fail {
                    onFail?.invoke(it.toString())
                }

            }.fail {
                onFail?.invoke(it.toString())
            }

        }.fail {
            onFail?.invoke(it.toString())
        }
    }

    // Returns the text between the first [left] and the following [right], or null if either is missing.
    private fun cutStr(text: String, left: String, right: String): String? {
        val p1 = text.indexOf(left)
        if (p1 > -1) {
            // The search for right begins after left ends, so cutStr("a/fnXY\"", "/fn", "\"")
            // returns XY.
            val p2 = text.indexOf(right, p1 + left.length)
            if (p2 > -1) {
                return text.substring(p1 + left.length, p2)
            }
        }
        return null
    }

    private fun getHost() : String {
        return hosts[Random.nextInt(hosts.size)]
    }
}
