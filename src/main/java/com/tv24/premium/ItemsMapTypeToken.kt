/*
 * Captures a list-of-maps type so Gson can parse a JSON array of objects.
 */
package com.tv24.premium

import com.google.common.reflect.TypeToken

class ItemsMapTypeToken : TypeToken<ArrayList<HashMap<String, Any>>>()
