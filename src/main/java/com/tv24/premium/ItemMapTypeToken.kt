/*
 * Captures a single string-keyed map type so Gson can parse one JSON object.
 */
package com.tv24.premium

import com.google.common.reflect.TypeToken

class ItemMapTypeToken : TypeToken<HashMap<String, Any>>()
