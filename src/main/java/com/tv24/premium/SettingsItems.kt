/*
 * Holds the Compose rows that make up the settings card: a section header, a row of option chips,
 * and clickable rows with a title, a subtitle and optional trailing content. The toggles are such
 * rows with a switch added. None of them keeps state: each row draws the value it is given and
 * reports a choice through its callback, and the caller stores it and recomposes. Every clickable
 * element goes through AdaptiveFocusableCard with the isTV flag, which also picks sizes and
 * padding. ToggleRow and both buttons share ActionRow's layout.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The rows of the settings card (SettingsScreenContent): headers, option rows, toggles and buttons.

private val RowBackground = TabUnselectedBg
/**
 * Only SettingItem uses this rounded shape for its background. ActionRow rows are drawn with plain
 * square corners.
 */
private val SettingShape = RoundedCornerShape(8.dp)

/** A column's title with its icon, tinted AccentRed. */
@Composable
fun SectionHeader(iconResId: Int, title: String, isTV: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            painter = painterResource(iconResId),
            contentDescription = null,
            modifier = Modifier.size(if (isTV) 18.dp else 16.dp),
            tint = AccentRed
        )
        Spacer(Modifier.width(8.dp))
        Text(title, color = TextWhite, fontSize = if (isTV) 14.sp else 13.sp, fontWeight = FontWeight.Bold)
    }
}

/** A titled row of options, one of which is selected; choosing one (the selected one too) reports its label. */
@Composable
fun SettingItem(
    title: String,
    options: List<String>,
    selected: String,
    onSelectedChange: (String) -> Unit,
    isTV: Boolean
) {
    Column(
        Modifier.fillMaxWidth().background(RowBackground, SettingShape).padding(if (isTV) 12.dp else 10.dp)
    ) {
        Text(title, color = TextGray, fontSize = if (isTV) 12.sp else 11.sp)
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The selected chip is found by exact string comparison. If the selected value is not
            // one of the options, no chip is marked; for example, a count of 3 against options "2"
            // and "4".
            options.forEach { option ->
                val isSelected = option == selected
                // The selected state is also set in semantics, so accessibility services can read
                // it and not only see the bold text and colour.
                AdaptiveFocusableCard(
                    onClick = { onSelectedChange(option) },
                    modifier = Modifier.semantics { this.selected = isSelected },
                    isTV = isTV
                ) {
                    Text(
                        option,
                        color = TextWhite,
                        fontSize = if (isTV) 12.sp else 11.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier
                            .background(if (isSelected) TabSelectedBg else ButtonUnselected)
                            .padding(horizontal = 14.dp, vertical = 6.dp)
                    )
                }
            }
        }
    }
}

/** Multi-screen on or off and, while on, how many screens the live player shows. */
@Composable
fun MultiScreenSettingsItem(
    enabled: Boolean,
    count: Int,
    onEnabledChange: (Boolean) -> Unit,
    onCountChange: (Int) -> Unit,
    isTV: Boolean
) {
    ToggleRow("Multi-Screen", "Watch several live channels at once", enabled, onEnabledChange, isTV)
    if (enabled) {
        Spacer(Modifier.height(6.dp))
        // The count becomes text to find its chip, and the chosen label is turned back with toInt;
        // every option here is a digit string, so "4" becomes 4. While the switch is off the row
        // is hidden, and onCountChange is not called.
        SettingItem("Number of Screens", listOf("2", "4"), count.toString(), { onCountChange(it.toInt()) }, isTV)
    }
}

/** Whether the mature bouquets are shown; SettingsScreenContent asks for the PIN before turning it on. */
@Composable
fun MatureContentToggleItem(enabled: Boolean, onEnabledChange: (Boolean) -> Unit, isTV: Boolean) {
    ToggleRow("Show Mature Content", "Protected by a 4-digit PIN", enabled, onEnabledChange, isTV)
}

/**
 * A plain action row; what the click opens is left to the caller.
 */
@Composable
fun ServerUrlButton(onClick: () -> Unit, isTV: Boolean) {
    ActionRow("Server URL", "Choose the server the app connects to", onClick, isTV)
}

@Composable
fun ChangePinButton(onClick: () -> Unit, isTV: Boolean) {
    ActionRow("Change PIN", "Change the mature content PIN", onClick, isTV)
}

/**
 * A click asks for the opposite of the value shown. If the caller does not update on, the switch
 * stays where it was.
 */
@Composable
private fun ToggleRow(title: String, subtitle: String, on: Boolean, onChange: (Boolean) -> Unit, isTV: Boolean) {
    // The whole row is the one focus stop; the switch only shows the state.
    ActionRow(title, subtitle, { onChange(!on) }, isTV) {
        // With onCheckedChange set to null the Switch takes no clicks itself, so the row stays the
        // only click target.
        Switch(
            checked = on,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedTrackColor = AccentRed, uncheckedTrackColor = ButtonUnselected)
        )
    }
}

@Composable
private fun ActionRow(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    isTV: Boolean,
    trailing: @Composable RowScope.() -> Unit = {}
) {
    // The card and the Row inside it both span the full width. Because the text column takes the
    // weight, the trailing content sits at the right edge at its own size.
    AdaptiveFocusableCard(onClick = onClick, modifier = Modifier.fillMaxWidth(), isTV = isTV) {
        Row(
            Modifier.fillMaxWidth().background(RowBackground).padding(if (isTV) 12.dp else 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(title, color = TextWhite, fontSize = if (isTV) 13.sp else 12.sp, fontWeight = FontWeight.SemiBold)
                Text(subtitle, color = TextGray, fontSize = if (isTV) 11.sp else 10.sp)
            }
            // The trailing content is empty by default, so the action buttons show only their
            // text.
            trailing()
        }
    }
}
