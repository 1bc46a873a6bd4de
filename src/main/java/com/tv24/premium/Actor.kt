package com.tv24.premium

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One member of a title's cast, as the details answer lists it; passed to actor_details as JSON. */
data class Actor(val name: String = "")

/** The actor's round portrait and name, as a card of the CAST row. */
@Composable
fun ActorCard(actor: Actor, isTV: Boolean, onClick: () -> Unit) {
    val size = if (isTV) 90.dp else 70.dp
    AdaptiveFocusableCard(onClick = onClick, isTV = isTV) {
        Column(modifier = Modifier.width(size + 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = painterResource(R.drawable.user_icon),
                contentDescription = null,
                modifier = Modifier.size(size).clip(CircleShape).background(Color(0xFF2A2A2A)),
                contentScale = ContentScale.Crop
            )
            Text(actor.name, color = Color.White, fontSize = if (isTV) 13.sp else 11.sp, maxLines = 2, textAlign = TextAlign.Center)
        }
    }
}
