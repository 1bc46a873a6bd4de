/*
 * Renders one row of a lazy EPG list as a program card. The row index picks the item, its start
 * and end dates decide whether it is marked current, and its expanded flag lives in a snapshot map
 * that the card's click handler writes back to.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class FullEpgItemContent(
    private val epgList: List<EpgItem>,
    private val expandedMap: SnapshotStateMap<Int, Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val epg = epgList[index]
        val isCurrent = isCurrentProgram(epg.startDate, epg.endDate)
        // Rows never clicked have no entry and count as collapsed. The map is keyed by position,
        // so changing epgList's order moves expanded states to other items.
        val isExpanded = expandedMap[index] ?: false

        EpgProgramCard(
            epg = epg,
            isCurrent = isCurrent,
            isExpanded = isExpanded,
            // Clicking a card flips its expanded state.
            onClick = { expandedMap[index] = !(expandedMap[index] ?: false) },
            modifier = Modifier.padding(horizontal = 12.dp)
        )
    }
}
