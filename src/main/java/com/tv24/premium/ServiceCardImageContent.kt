package com.tv24.premium

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage

/* Card content of ServiceCard: a network image URL or a drawable resource id, cropped to fill the card */
@Composable
internal fun ColumnScope.ServiceCardImageContent(
  isNetwork: Boolean,
  imagePath: Any?
) {
  if (isNetwork) {
    // imagePath must be a String URL when isNetwork is true; any other value, null included,
    // throws at this cast.
    AsyncImage(model = imagePath as String, null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
  } else {
    // Otherwise it must be a non-null Int drawable id.
    Image(painter = painterResource(imagePath as Int), null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
  }
}
