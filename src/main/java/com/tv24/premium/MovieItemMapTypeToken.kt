/*
 * Captures the map type used when Gson parses a single movie JSON object.
 */
package com.tv24.premium

import com.google.common.reflect.TypeToken

class MovieItemMapTypeToken : TypeToken<HashMap<String, Any>>()
