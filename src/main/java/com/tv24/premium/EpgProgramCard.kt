/*
 * Fetches a channel's programme guide, picks the programme on air and the one after it, and draws
 * each programme as a tappable card. fetchEpg turns backend maps into EpgItems carrying formatted
 * times and Dates. isCurrentProgram compares the clock with those Dates, and shortEpg uses it to
 * find its starting entry. Each card gets its current and expanded states from its caller.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** True while now is within [start, end). */
fun isCurrentProgram(start: Date?, end: Date?): Boolean {
    // The clock is read on every call, so the answer holds only for that moment.
    val now = System.currentTimeMillis()
    return start != null && end != null && now >= start.time && now < end.time
}

/** A channel's programmes of the day, from the backend's EPG (start and stop as Unix seconds). */
suspend fun fetchEpg(context: Context, channel: ChannelItem?): List<EpgItem> {
    // A null channel or a null epgChannelId returns an empty list without calling the backend.
    val epgId = channel?.epgChannelId ?: return emptyList()
    val time = SimpleDateFormat("HH:mm", Locale.getDefault())
    return ApiService(context).getEpg(epgId).mapNotNull { m ->
        val start = (m["start_timestamp"] as? Number)?.toLong()?.times(1000) ?: return@mapNotNull null
        // Entries with a missing or non-numeric timestamp are dropped, and seconds become
        // milliseconds, so 90 becomes 90000.
        val end = (m["stop_timestamp"] as? Number)?.toLong()?.times(1000) ?: return@mapNotNull null
        EpgItem(m["title"]?.toString(), m["description"]?.toString(), time.format(Date(start)), time.format(Date(end)), Date(start), Date(end))
    }
}

/** Now and next: the current programme and the one after it. */
fun shortEpg(full: List<EpgItem>): List<EpgItem> {
    // If no programme is on air, the result is empty, even when later ones exist. If the current
    // one is last, only it is returned.
    val now = full.indexOfFirst { isCurrentProgram(it.startDate, it.endDate) }
    return if (now < 0) emptyList() else full.drop(now).take(2)
}

/** One programme: its times and title, marked while on air; the description shows when expanded. */
@Composable
fun EpgProgramCard(epg: EpgItem, isCurrent: Boolean, isExpanded: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(if (isCurrent) AccentRed.copy(alpha = 0.35f) else Color(0x33FFFFFF), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(10.dp)
    ) {
        Row {
            Text("${epg.start.orEmpty()} - ${epg.end.orEmpty()}", color = TextGray, fontSize = 13.sp)
            if (isCurrent) Text("  NOW", color = AccentRed, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Text(epg.title.orEmpty(), color = TextWhite, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // A null or blank description is never shown, even when the card is expanded.
        if (isExpanded && !epg.description.isNullOrBlank()) Text(epg.description, color = TextGray, fontSize = 14.sp)
    }
}
