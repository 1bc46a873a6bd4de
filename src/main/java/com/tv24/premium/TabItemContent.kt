/*
 * Renders one entry of a horizontal tab row and wires up its click, focus and D-pad behaviour.
 * TabItemContent holds everything one tab needs and, when invoked in a composition, draws either a
 * circular genre badge with an image and a name, or a plain text label. It highlights the tab when
 * selectedIndex equals its own index. Each tab takes its focus target from the shared FocusHandler
 * by index, and its TabKeyHandler uses the same handler to reach a neighbour, so every tab in the
 * row needs a requester from that handler under its index. Clicks only report the index through
 * onTabSelected, and the caller supplies the next selectedIndex.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Styling comes in selected/unselected pairs, and the pair to use is decided on each composition
 * by comparing selectedIndex with index.
 */
class TabItemContent(
    private val onTabSelected: (Int) -> Unit,
    private val index: Int,
    private val focusHandler: FocusHandler,
    private val items: List<Any>,
    private val coroutineScope: CoroutineScope,
    private val scrollState: ScrollState,
    private val isSpacetoon: Boolean,
    private val getTabText: (Any) -> String,
    private val item: Any,
    private val selectedIndex: Int,
    private val shadowColor: Color,
    private val shadowOffset: Offset,
    private val shadowBlurRadius: Float,
    private val unselectedColor: Color,
    private val unselectedFontSize: TextUnit,
    private val unselectedFontWeight: FontWeight,
    private val selectedFontWeight: FontWeight,
    private val selectedFontSize: TextUnit,
    private val selectedColor: Color
) {
    @Composable
    operator fun invoke(cardScope: BoxScope) {
        // remember keyed on the handler's inputs builds a new TabKeyHandler only when one of them
        // changes, so a recomposition caused by a selection change reuses the same instance.
        val keyHandler = remember(index, items, focusHandler, coroutineScope, scrollState) {
            TabKeyHandler(index, items, focusHandler, coroutineScope, scrollState)
        }

        // Because clickable and onKeyEvent come before padding, the whole padded area responds to
        // taps, and key events reach the handler while this box or anything inside it has focus.
        Box(
            modifier = Modifier
                .clickable {
                    onTabSelected(index)
                }
                .focusRequester(focusHandler.getFocusRequester(index))
                .onKeyEvent(keyHandler)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The badge variant keeps white text on every tab and changes only the ring, weight
            // and size. The other variant switches between a filled pill and a shadowed plain
            // label.
            if (isSpacetoon) {
                val genre = getTabText(item)
                // The image address depends only on the tab text, so two tabs with the same text
                // load the same picture.
                val genreImageUrl = "https://cdn.example/static/spacetoon_genres/$genre.png"

                // Lookup is an exact string match on the tab text, and any other text falls
                // through to the hashed hue. Kotlin's mod, unlike %, keeps negative hash codes in
                // 0..359: a hashCode of -7 gives hue 353, so a given name always maps to the same
                // colour.
                val genreColors = mapOf(
                    "مغامرات" to Color(0xFF4FC3F7),
                    "علوم" to Color(0xFF81C784),
                    "أفلام" to Color(0xFFFFD54F),
                    "كوميدي" to Color(0xFFF48FB1),
                    "أكشن" to Color(0xFFFF8A65),
                    "رياضة" to Color(0xFF64B5F6),
                    "أبجد" to Color(0xFFBA68C8),
                    "سبيس باور" to Color(0xFF90CAF9),
                    "بون بون" to Color(0xFFFFB74D),
                    "زمردة" to Color(0xFF4DB6AC)
                )

                // Genres without a fixed color get a hue derived from their name
                val genreColor = genreColors[genre] ?: Color(
                    android.graphics.Color.HSVToColor(
                        floatArrayOf(
                            genre.hashCode().mod(360).toFloat(),
                            0.6f,
                            0.95f
                        )
                    )
                )

                // The translucent tint fills the 90dp circle behind the image and shows wherever
                // the image is transparent or not drawn. The ring is yellow only for the selected
                // tab.
                Box(
                    modifier = Modifier
                        .size(90.dp)
                        .clip(CircleShape)
                        .background(genreColor.copy(alpha = 0.7f))
                        .border(
                            width = 3.dp,
                            color = if (selectedIndex == index) Color.Yellow else Color.White.copy(
                                alpha = 0.8f
                            ),
                            shape = CircleShape
                        )
                        .clickable {
                            // The circle has its own click target reporting the same index, so a
                            // tap on the badge selects the tab just as a tap on the surrounding
                            // padding does.
                            onTabSelected(index)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The image is placed first, so the label that follows is drawn over its
                    // centre.
                    AsyncImage(
                        model = genreImageUrl,
                        contentDescription = genre,
                        modifier = Modifier
                            .size(90.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                    // Selection is tested the same way as for the ring, so the label's weight and
                    // size change together with the border colour.
                    val fontWeight =
                        if (selectedIndex == index) selectedFontWeight else unselectedFontWeight
                    val fontSize =
                        if (selectedIndex == index) selectedFontSize else unselectedFontSize
                    // One line with an ellipsis keeps long genre names inside the 90dp badge. The
                    // dark backdrop and the shadow keep the white text readable over any image.
                    Text(
                        text = genre.uppercase(),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .background(
                                color = Color.Black.copy(alpha = 0.3f),
                                shape = CircleShape
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = fontSize,
                            fontWeight = fontWeight,
                            shadow = Shadow(
                                color = shadowColor,
                                offset = shadowOffset,
                                blurRadius = shadowBlurRadius
                            ),
                            textAlign = TextAlign.Center
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            } else {
                // Only the selected tab gets the filled background. RoundedCornerShape(50) rounds
                // each corner by 50 percent, so the ends stay fully round whatever the text width.
                if (selectedIndex == index) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(Color(0xFFE50914))
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Unlike the unselected label, the selected one has no shadow, because the
                        // filled pill already separates it from the background.
                        Text(
                            text = getTabText(item).uppercase(),
                            style = TextStyle(
                                color = selectedColor,
                                fontSize = selectedFontSize,
                                fontWeight = selectedFontWeight,
                                textAlign = TextAlign.Center
                            )
                        )
                    }
                } else {
                    Text(
                        text = getTabText(item).uppercase(),
                        style = TextStyle(
                            color = unselectedColor,
                            fontSize = unselectedFontSize,
                            fontWeight = unselectedFontWeight,
                            shadow = Shadow(
                                color = shadowColor,
                                offset = shadowOffset,
                                blurRadius = shadowBlurRadius
                            ),
                            textAlign = TextAlign.Center
                        )
                    )
                }
            }
        }
    }
}

/** D-pad Left/Right on a tab: focus the neighbouring tab and scroll the row towards it. */
class TabKeyHandler(
    private val index: Int,
    private val items: List<Any>,
    private val focusHandler: FocusHandler,
    private val scope: CoroutineScope,
    private val scrollState: ScrollState
) : (KeyEvent) -> Boolean {
    /**
     * Returning true consumes the event, so the default focus search does not move focus a second
     * time. Returning false lets other handlers process it.
     */
    override fun invoke(event: KeyEvent): Boolean {
        // Acting only on KeyDown makes one press move one tab, instead of once for down and once
        // for up.
        if (event.type != KeyEventType.KeyDown) return false
        val target = when (event.key) {
            Key.DirectionRight -> index + 1
            Key.DirectionLeft -> index - 1
            else -> return false
        }
        // At either end the event is not consumed: Left on index 0, Right on the last index, and
        // any arrow key when items is empty all return false.
        if (target !in items.indices) return false
        // Focus moves at once, while scrolling runs as a coroutine in scope, so invoke returns
        // without waiting for the animation.
        focusHandler.getFocusRequester(target).requestFocus()
        // The scroll position is proportional to the tab's place, using integer division. With 5
        // items and maxValue 1000, moving to target 2 scrolls to 1000*2/4 = 500. maxOf(1, …) keeps
        // the divisor at least 1 when there is only one item.
        scope.launch { scrollState.animateScrollTo(scrollState.maxValue * target / maxOf(1, items.size - 1)) }
        return true
    }
}
