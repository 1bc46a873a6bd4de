package com.tv24.premium

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage

/** An actor's page: portrait and name, then the titles of [type] ("movies" / "series") that list them, each opening its details. */
@Composable
fun ActorDetailsScreen(navController: NavHostController, actor: Actor, type: String) {
    val context = LocalContext.current
    val isTV = remember { isTvDevice(context) }
    val apiService = remember { ApiService(context) }
    val (moviesIds, seriesIds, _) = rememberCategoryIds()
    var titles by remember(actor, type) { mutableStateOf<List<Map<String, Any?>>?>(null) }
    LaunchedEffect(actor, type) {
        titles = apiService.getItemsByActor(actor.name, type, if (type == "series") seriesIds else moviesIds)
    }

    Column(modifier = Modifier.fillMaxSize().background(BackgroundDark).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Image(
                painter = painterResource(R.drawable.user_icon),
                contentDescription = null,
                modifier = Modifier.size(if (isTV) 120.dp else 90.dp).clip(CircleShape).background(Color(0xFF2A2A2A))
            )
            Text(actor.name, color = TextWhite, fontSize = if (isTV) 26.sp else 22.sp, fontWeight = FontWeight.Bold)
        }
        Text(
            text = if (type == "series") "Series" else "Movies",
            color = TextWhite,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(vertical = 12.dp)
        )
        val list = titles
        when {
            list == null -> CircularProgressIndicator(color = AccentRed)
            list.isEmpty() -> Text("No titles found", color = TextGray)
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(if (isTV) 6 else 3),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(list) { item ->
                    AdaptiveFocusableCard(onClick = { navController.navigate("item_details/${item["id"]}/$type") }, isTV = isTV) {
                        Column {
                            AsyncImage(
                                model = item["cover"],
                                contentDescription = null,
                                modifier = Modifier.aspectRatio(0.7f).background(Color(0xFF2A2A2A)),
                                contentScale = ContentScale.Crop,
                                error = painterResource(R.drawable.ic_movie)
                            )
                            Text(
                                text = item["name"]?.toString().orEmpty(),
                                color = TextWhite,
                                fontSize = 12.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(4.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
