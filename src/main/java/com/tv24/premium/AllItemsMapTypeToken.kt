/*
 * Captures a list-of-string-keyed-maps type for Gson to parse JSON arrays into.
 */
package com.tv24.premium

import com.google.common.reflect.TypeToken

class AllItemsMapTypeToken : TypeToken<ArrayList<HashMap<String, Any>>>()
