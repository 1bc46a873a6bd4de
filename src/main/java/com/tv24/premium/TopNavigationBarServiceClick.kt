/*
 * Builds a click handler for a special service; each call logs the service name, id, keys and full
 * map before passing the map on.
 */
package com.tv24.premium

import android.util.Log

fun TopNavigationBarServiceClick(
    serviceName: String,
    serviceId: Int,
    service: Map<String, Any>,
    onSpecialServiceSelected: ((Map<String, Any>) -> Unit)?
): () -> Unit {
    return {
        Log.d("SpecialServiceDebug", "TopNavBar: Clicked service '$serviceName' (id: $serviceId)")
        Log.d("SpecialServiceDebug", "TopNavBar: Service data keys: ${service.keys}")
        Log.d("SpecialServiceDebug", "TopNavBar: Full service map: $service")
        // With a null callback, the click only logs.
        onSpecialServiceSelected?.invoke(service)
    }
}
