package com.example.aima_error_report

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonUtil {
    /**
     * Gson is thread-safe, so this one instance serves every call.
     */
    private val gson = Gson()

    /**
     * Parses the JSON into an object of the given type.
     */
    fun <T> toObj(json: String, type: Type): T = gson.fromJson(json, type)
}
