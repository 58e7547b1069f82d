/*
 * A Gson adapter for values typed as Any. Writing serializes the runtime value with a fresh Gson
 * instance. Reading parses a JSON object and picks the target class from which marker key it
 * contains, and throws for any other object.
 */
package com.garrodex.xq.voicehelper.asr.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class AnyTypeAdapter: TypeAdapter<Any>() {
    override fun write(out: JsonWriter, value: Any) {
        out.jsonValue(Gson().toJson(value))
    }

    override fun read(reader: JsonReader): Any {
        val gson = Gson()
        // asJsonObject fails for arrays or primitives, so only objects reach the key checks.
        val jsonObject = gson.fromJson<JsonElement>(reader, JsonElement::class.java).asJsonObject
        val type = when {
            // "src" is checked first, so an object that has both keys becomes an ImageLabel.
            jsonObject.has("src") -> ImageLabel::class.java
            jsonObject.has("texts") -> Speaker::class.java
            else -> throw IllegalArgumentException("Unknown type")
        }
        return gson.fromJson(jsonObject, type)!!
    }
}
