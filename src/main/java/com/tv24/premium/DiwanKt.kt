package com.tv24.premium

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Home tab: featured match carousel and latest actualities on the left, standings on the right.
@Composable
fun AccueilTab(
    viewModel: SportsViewModel,
    onPlusClick: (Int) -> Unit,
    onNavigateToMatchDetail: (Match) -> Unit,
    onNavigateToActualityDetail: (Int) -> Unit,
    onNavigateToHighlight: (String) -> Unit
) {
    // Remembered so the scroll position survives recomposition of this tab.
    val scrollState = rememberScrollState()

    // The vertical scroll is on the outer Row, so both columns scroll as one. Their children are
    // plain Columns rather than lazy lists, so every actuality and standing is composed at once.
    Row(modifier = Modifier.fillMaxSize()
        .padding(16.dp)
        .verticalScroll(scrollState))
    {
        // Weights 1.8 and 1.2 sum to 3.0, so this column gets 60% of the row width and the
        // standings column 40%. On a 1000dp row that is 600dp and 400dp.
        Column(modifier = Modifier.weight(1.8f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(24.dp))
        {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp))
            {
                Icon(
                    imageVector = Icons.Default.Star,
                    contentDescription = "À la une",
                    tint = Color(0xFF00C2A8)
                )
                Text(text = "À la une", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            // The carousel is omitted entirely when there are no matches. take(5) caps it at the
            // first five; a shorter list is passed whole.
            if(viewModel.matches.value.isNotEmpty())
                MatchCarousel(viewModel.matches.value.take(5),onNavigateToMatchDetail)

            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.news_icon),
                            contentDescription = "Actualités icon",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "Dernières actualités",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The card and the inner button call onPlusClick with the same value, so
                    // either one opens the same target. Change both together.
                    AdaptiveFocusableCard(onClick = { onPlusClick(4) }) {
                        TextButton(onClick = { onPlusClick(4) }) {
                            Icon(
                                imageVector = Icons.Default.Add,
                                contentDescription = "More Actualités",
                                tint = Color.White
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(text = "Plus", color = Color.White, fontSize = 16.sp)
                        }
                    }
                }
                Column(verticalArrangement = Arrangement.spacedBy(12.dp))
                {
                    // Every recent actuality is shown, with no cap here. An empty list leaves only
                    // the header and the Plus button.
                    viewModel.recentActualities.forEach { actuality ->

                        ActualityCard(
                            actuality = actuality,
                            onClick = { onNavigateToActualityDetail(actuality.id) },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }
        // The start padding is applied inside the 40% share. It separates the columns without
        // changing the weight split.
        Column(modifier = Modifier
            .weight(1.2f)
            .padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start)
        {
            Card(
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(Color(0xFF1F2937))
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.classement_icon),
                            contentDescription = "Classement Icon",
                            modifier = Modifier.width(40.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "Classement",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // All entries in topStandings are listed in their given order. If it is
                        // empty, the card still shows its title and the Plus button.
                        viewModel.topStandings.forEach { entry ->
                            StandingItem(entry)
                        }
                    }

                    // As with the actualities button, card and button both pass 3. Keep them in
                    // step.
                    AdaptiveFocusableCard(onClick = { onPlusClick(3) }) {
                        TextButton(onClick = { onPlusClick(3) }) {
                            Icon(
                                imageVector = Icons.Default.Add,
                                contentDescription = "More classements",
                                tint = Color.White
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(text = "Plus", color = Color.White, fontSize = 16.sp)
                        }
                    }
                }
            }
        }
    }
}
