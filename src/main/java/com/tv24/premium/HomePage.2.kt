package com.tv24.premium

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import java.net.URLEncoder
import org.json.JSONObject

@Composable
fun TypeSwitchButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    isTV: Boolean
) {
    AdaptiveFocusableCard(
        onClick = onClick,
        isTV = isTV
    ) {
        Surface(
            shape = RoundedCornerShape(6.dp),
            color = if (selected) Color(0xFFE53935) else Color(0xFF2A2A2A),
            modifier = Modifier.clickable { onClick() }
        ) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .semantics(mergeDescendants = true) {
                        // With mergeDescendants, this label covers the whole tab, e.g. "Movies" is
                        // read as "Switch to movies".
                        contentDescription = "Switch to ${text.lowercase()}"
                        role = Role.Tab
                        this.selected = selected
                    }
            ) {
                Text(
                    text = text,
                    fontSize = if (isTV) 12.sp else 10.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = if (selected) Color(0xFF000000) else Color(0xFFCCCCCC),
                    softWrap = false,
                    modifier = Modifier.semantics {
                        contentDescription = text.lowercase()
                    }
                )
            }
        }
    }
}

fun onNavigateToProviderGenres(navController: NavController, provider: Map<String, Any>) {
    // A missing or non-String name falls back to an empty provider name instead of failing.
    // Uri.encode turns spaces into %20.
    val encodedProviderName = Uri.encode((provider["name"] as? String) ?: "")
    // specialService is sent as the literal text null, so the destination receives that string
    // rather than an absent argument.
    navController.navigate("categories_screen/provider?watchProvider=$encodedProviderName&specialService=null") {
        // If this destination is already on top of the back stack, it is reused rather than
        // stacked again.
        launchSingleTop = true
    }
}

fun onNavigateToCategories(navController: NavController, value: String, specialService: Map<String, Any>? = null) {
    // The value is lowercased before form encoding, so a space becomes '+', not %20: "Sci Fi" goes
    // out as "sci+fi".
    val encodedValue = URLEncoder.encode(value.lowercase(), "utf-8")
    // The whole map travels as one encoded JSON query value. With a null map the route carries no
    // query string at all.
    val encodedService = specialService?.let { URLEncoder.encode(JSONObject(it).toString(), "utf-8") }
    val route = buildString {
        append("categories_screen/$encodedValue")
        encodedService?.let { append("?specialService=$it") }
    }
    navController.navigate(route) {
        launchSingleTop = true
    }
}

@Composable
fun ServiceCard(
    imagePath: Any,
    gifPath: String,
    isLoading: Boolean,
    isTV: Boolean,
    onTap: () -> Unit,
    isNetwork: Boolean
) {
    AdaptiveFocusableCard(
        onClick = onTap,
        isLoading = isLoading,
        isServiceCard = true,
        isTV = isTV
    ) {
        // TV cards are 180x70 dp and others 120x50 dp, so the aspect ratio stays close to 2.5:1.
        val cardWidth = if (isTV) 180.dp else 120.dp
        val cardHeight = if (isTV) 70.dp else 50.dp
        Card(
            onClick = onTap,
            modifier = Modifier
                .height(cardHeight)
                .width(cardWidth),
            shape = RoundedCornerShape(8.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Network logos are loaded from a URL, the others are bundled drawables
                if (isNetwork) {
                    SafeCoilImage(
                        imageUrl = imagePath.toString(),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = androidx.compose.ui.layout.ContentScale.Fit
                    )
                } else {
                    Image(
                        painter = painterResource(id = imagePath as Int),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = androidx.compose.ui.layout.ContentScale.Fit
                    )
                }
            }
        }
    }
}
