/*
 * Renders the top section of a media details screen as a single lazy-list item: a fixed-width left
 * column with the poster, rating, badges and action buttons, and a flexible right column with the
 * text details, episodes, cast and similar titles. ItemDetailsItemContent holds every input, and
 * its Content extension must run inside a lazy list item scope. The caller owns the MutableState
 * fields isFavorite, showEpisodes, episodesData and selectedSeasonIndex; Content reads them, so
 * changes to them recompose it. Content also writes back to them through toggleFavorite and the
 * season picker. Every playback path goes through navController via playMovieInNativeVLC or
 * playSeriesInNativeVLC.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds everything one details row needs, so Content takes no parameters. itemType is compared
 * only against "movies" and "series", and any other value gets an empty play label and a click
 * that does nothing. The MutableState fields are shared with the caller rather than remembered
 * here, so their values outlive this object and the caller sees every change.
 */
class ItemDetailsItemContent(
    private val isTV: Boolean,
    private val spacetoon: Boolean,
    private val details: MediaItem,
    private val itemType: String,
    private val lastWatchedEpisode: Int?,
    private val lastWatchedSeason: String?,
    private val navController: NavController,
    private val itemId: Int,
    private val playButtonFocusRequester: FocusRequester,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val isFavorite: MutableState<Boolean>,
    private val showEpisodes: MutableState<Boolean>,
    private val episodesData: MutableState<Map<String, List<Map<String, Any?>>>?>,
    private val selectedSeasonIndex: MutableIntState,
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called from inside a lazy list item
     * block. It builds the whole layout in one pass, and nothing here keeps state between calls
     * except the remembered trailer state.
     */
    @Composable
    fun LazyItemScope.Content() {
        // The left column has a fixed width, and the right column takes weight(1f), so only the
        // right side grows or shrinks with the screen width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Left Column: poster and action buttons
            Column(
                modifier = Modifier.width(if (isTV) 250.dp else 200.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Poster card
                Box(
                    modifier = Modifier
                        .width(if (isTV) 250.dp else 200.dp)
                        .aspectRatio(0.75f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.surface)
                        .shadow(8.dp, RoundedCornerShape(16.dp), clip = false)
                        .then(
                            if (spacetoon) {
                                // The gold border is drawn only in spacetoon mode. Otherwise the
                                // plain Modifier adds nothing to the chain passed to then().
                                Modifier.border(
                                    3.dp,
                                    Color(0xFFFFD046),
                                    RoundedCornerShape(16.dp)
                                )
                            } else Modifier
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The image uses cover when it is non-null and movieImage otherwise. With the
                    // 0.75 aspect ratio the box is 250 by about 333 dp on TV and 200 by about 267
                    // dp elsewhere. FillBounds stretches the poster to that box instead of
                    // cropping it.
                    SubcomposeAsyncImage(
                        model = ImageRequest.Builder(LocalContext.current).data(details.cover ?: details.movieImage)
                            .crossfade(true).build(),
                        contentDescription = "Poster",
                        modifier = Modifier.fillMaxSize(),
                        loading = {
                            Icon(
                                Icons.Default.Movie,
                                "loading", // contentDescription
                                tint = Color.Gray,
                            )
                        },
                        error = {
                            Image(
                                painter = painterResource(R.drawable.ic_movie),
                                contentDescription = "Error",
                                contentScale = ContentScale.Crop
                            )
                        },
                        contentScale = ContentScale.FillBounds,
                    )
                }

                // Metadata below the poster
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The IMDb logo is a static drawable, and the rating shown next to it comes
                    // from details.rating.
                    Image(
                        painter = painterResource(R.drawable.ic_imdb),
                        contentDescription = "IMDb",
                        modifier = Modifier.size(35.dp)
                    )
                    Icon(
                        imageVector = Icons.Default.Star,
                        contentDescription = "Rating",
                        modifier = Modifier.size(16.dp),
                        tint = Color.Yellow
                    )
                    // When the rating is missing, the text falls back to "0.0", so null shows
                    // "0.0/10" and "7.5" shows "7.5/10".
                    Text(
                        text = "${details.rating ?: "0.0"}/10",
                        style = MaterialTheme.typography.bodyMedium.copy(color = Color.White)
                    )
                }
                // This badge is constant and does not depend on any field of details.
                Badge(
                    text = "HD",
                    contentColor = Color.White,
                )

                val genre = details.genre
                // The null or empty check skips the whole genre row, so no empty Row is composed.
                if (genre != null && genre.isNotEmpty()) {
                    // Splits on commas, trims each part and drops blank ones, so "Action, ,Drama "
                    // becomes ["Action", "Drama"].
                    val genreList = genre.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // At most four genre badges are shown. With six genres the row shows the
                        // first four and then "...". With exactly four there is no ellipsis badge.
                        genreList.take(4).forEach { genreName ->
                            Badge(text = genreName, contentColor = Color.White)
                        }
                        if (genreList.size > 4) {
                            Badge(text = "...", contentColor = Color.White)
                        }
                    }
                }
                // For example, "2021-05-03" gives "2021". A date with no '-' is shown whole, and
                // an empty string gives an empty badge.
                details.releaseDate?.let {
                    // Year part of the date, up to the first '-'
                    Badge(text = it.takeWhile { c -> c != '-' }, contentColor = Color.White)
                }

                // Action Buttons
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The label picks the first matching case: "movies" gives PLAY, and "series"
                    // with both the last episode and the last season known gives CONTINUE. A
                    // series missing either value gives PLAY, and any other itemType gives an
                    // empty label.
                    ActionButton(
                        action = when {
                            itemType == "movies" -> "PLAY"
                            itemType == "series" && lastWatchedEpisode != null && lastWatchedSeason != null -> "CONTINUE"
                            itemType == "series" -> "PLAY"
                            else -> ""
                        },
                        isTV = isTV,
                        icon = Icons.Default.PlayArrow,
                        iconTint = if (spacetoon) Color.Black else Color.White,
                        contentColor = if (spacetoon) Color.Black else Color.White,
                        containerColor = if (spacetoon) Color(0xFFFFD046) else Color(0xFFE50914),
                        onClick = {
                            when {
                                // Movies pass the whole details object, so the player receives
                                // everything it needs from it and no episode numbers are involved.
                                itemType == "movies" -> playMovieInNativeVLC(details, navController)
                                itemType == "series" -> {
                                    if (lastWatchedEpisode != null && lastWatchedSeason != null) {
                                        // Uses the same two null checks as the "CONTINUE" label,
                                        // so the label and the action always agree. A season
                                        // that is not a number ("" when none is known) and a
                                        // missing episode (-1) start at 0.
                                        playSeriesInNativeVLC(
                                            navController = navController,
                                            seriesName = details.title ?: "Series",
                                            seriesId = itemId,
                                            seasonNumber = lastWatchedSeason.toIntOrNull() ?: 0,
                                            startEpisodeNum = lastWatchedEpisode.coerceAtLeast(0),
                                            spacetoon = spacetoon
                                        )
                                    } else {
                                        // With no saved progress, playback starts at season 0,
                                        // episode 0. These are the same fallbacks the CONTINUE
                                        // branch uses when its values cannot be used.
                                        playSeriesInNativeVLC(
                                            navController = navController,
                                            seriesName = details.title ?: "Series",
                                            seriesId = itemId,
                                            seasonNumber = 0,
                                            startEpisodeNum = 0,
                                            spacetoon = spacetoon
                                        )
                                    }
                                }
                            }
                        },
                        focusRequester = playButtonFocusRequester
                    )

                    // The trailer button appears only when the URL passes isValidYouTubeUrl and an
                    // ID can be extracted from it that is not blank. Otherwise nothing is composed
                    // for the trailer.
                    details.youtubeTrailer?.let { url ->
                        if (isValidYouTubeUrl(url)) {
                            // This remember sits inside the conditional branch. If the trailer URL
                            // becomes invalid, the state leaves the composition, and showTrailer
                            // starts as false again when the URL becomes valid.
                            var showTrailer by remember { mutableStateOf(false) }
                            // The key is url, so the ID is extracted again only when the trailer
                            // URL changes, not on every recomposition.
                            val videoId = remember(url) { extractYouTubeId(url) }
                            videoId?.takeIf { it.isNotBlank() }?.let {
                                if (showTrailer) {
                                    // The dialog is composed only while showTrailer is true.
                                    // Dismissing it resets the flag, which removes the dialog on
                                    // the next recomposition.
                                    YouTubePlayerDialog(
                                        videoId = it,
                                        onDismiss = { showTrailer = false }
                                    )
                                }
                                ActionButton(
                                    action = "TRAILER",
                                    isTV = isTV,
                                    iconRes = R.drawable.trailer,
                                    containerColor = Color(0xFF1F2937),
                                    onClick = { showTrailer = true }
                                )
                            }
                        }
                    }

                    // The label and the icon both read isFavorite.value, so they follow the shared
                    // state. The click runs toggleFavorite in the caller's coroutineScope, which
                    // keeps the work off the composition, and passes it the same state object.
                    ActionButton(
                        action = if (isFavorite.value) "REMOVE FAVORITE" else "ADD FAVORITE",
                        isTV = isTV,
                        icon = if (isFavorite.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        containerColor = Color(0xFF1F2937),
                        onClick = { coroutineScope.launch { toggleFavorite(context, itemType, itemId, isFavorite) } }
                    )
                }
            }

            // Right Column: Title, Description, and Details
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(top = if (isTV) 8.dp else 4.dp),
                verticalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Title
                Text(
                    text = details.title ?: details.displayName ?: "",
                    modifier = Modifier.basicMarquee(),
                    color = Color.White,
                    fontSize = if (isTV) 24.sp else 20.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                // Plot
                Text(
                    text = details.plot ?: "",
                    color = Color.White.copy(alpha = 0.9f),
                    fontSize = if (isTV) 14.sp else 12.sp,
                    lineHeight = if (isTV) 20.sp else 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 5
                )

                // Director Information
                details.director?.takeIf { it.isNotEmpty() }?.let { director ->
                    Text(
                        text = buildAnnotatedString {
                            // Only the "Director: " prefix is bold. The name appended after the
                            // style block takes the Text's own translucent white color.
                            withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)) {
                                append("Director: ")
                            }
                            append(director)
                        },
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = if (isTV) 13.sp else 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }

                // Episodes Section for Series
                if (itemType == "series" && showEpisodes.value && episodesData.value != null) {
                    // The episodes list appears only for series, and only while showEpisodes is
                    // true and data is loaded. The !! relies on the episodesData null check in the
                    // same condition. The selected season is read from the shared int state and
                    // written back through onSeasonChange. The season and episode numbers from the
                    // clicked episode go straight to the player.
                    EpisodesSection(
                        episodesData = episodesData.value!!,
                        seriesName = details.title ?: "Series",
                        coverImage = details.cover ?: "",
                        selectedSeasonIndex = selectedSeasonIndex.intValue,
                        onSeasonChange = { selectedSeasonIndex.intValue = it },
                        isTV = isTV,
                        onEpisodeClick = { season, episodeNumber ->
                            playSeriesInNativeVLC(
                                navController = navController,
                                seriesName = details.title ?: "Series",
                                seriesId = itemId,
                                seasonNumber = season,
                                startEpisodeNum = episodeNumber,
                                spacetoon = spacetoon
                            )
                        }
                    )
                }

                // An empty actor list is treated like a missing one, so neither the heading nor
                // the list is shown.
                details.actors?.takeIf { it.isNotEmpty() }?.let { actors ->
                    Spacer(modifier = Modifier.height(8.dp))
                    // The 8 dp Spacer above this heading adds to the column's own spacing, which
                    // sets the cast section further apart than the other blocks.
                    Text(
                        text = "CAST",
                        color = Color.White,
                        fontSize = if (isTV) 18.sp else 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The list receives navController and itemType, so any navigation from a cast
                    // entry is handled inside ActorList.
                    ActorList(actors = actors, isTV = isTV, navController = navController, itemType = itemType)
                }

                // Like the cast section, an empty list of similar items is treated the same as a
                // missing one, so no heading or row is shown.
                details.similarItems?.takeIf { it.isNotEmpty() }?.let { similarItems ->
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "More Like This",
                        color = Color.White,
                        fontSize = if (isTV) 18.sp else 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // This horizontal lazy row is nested inside an item of the outer lazy list.
                    // Scrolling in the two directions does not conflict.
                    LazyRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp)
                    ) {
                        // Only the count is passed to items(). Each cell builds a new
                        // SimilarItemContent with the full details object and its own index, and
                        // does not receive the similar item itself.
                        items(similarItems.size) { index ->
                            with(
                                SimilarItemContent(
                                    details = details,
                                    isTV = isTV,
                                    itemType = itemType,
                                    navController = navController
                                )
                            ) {
                                // This Content is SimilarItemContent's member, reached through
                                // with(...). The index is used to pick the entry from the details
                                // it was given.
                                Content(index)
                            }
                        }
                    }
                }
            }
        }
    }
}
