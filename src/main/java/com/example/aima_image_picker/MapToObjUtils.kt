/*
 * Converts a loosely typed argument map into a FlutterParamData, passing the values by position.
 */
package com.example.aima_image_picker

object MapToObjUtils {
  fun parser(arguments: Map<String, Any?>?): FlutterParamData {
    if (arguments == null || arguments.isEmpty()) {
      // Null or empty input gets the fixed values 9, 0, false, false, false.
      return FlutterParamData(9, 0, false, false, false);
    } else {
      // A missing or null entry falls back to 0 or false. A value of another type makes the cast
      // throw ClassCastException.
      return FlutterParamData(
        (arguments["maxImageCount"] ?: 0) as Int,
        (arguments["maxVideoCount"] ?: 0) as Int,
        (arguments["allowSelecterOriginal"] ?: false) as Boolean,
        (arguments["isSingleCheck"] ?: false) as Boolean,
        (arguments["isDisplayCamera"] ?: false) as Boolean
      )
    }
  }
}
