/*
 * Holds the stateless setting composables; selection is whatever the caller passes, and a tap only
 * reports an entry. SegmentedRow draws one SettingChip per entry in a wrapping FlowRow and marks
 * the entries equal to selected as active. SettingCard puts a header row of icon, title and helper
 * inside a GamePanel, with the caller's controls below it.
 */
package com.dordavex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.GameChip
import com.dordavex.ui.gamekit.GameChipTone
import com.dordavex.ui.gamekit.GamePanel

// The settings screens' building blocks (setup and partner bot): a section heading, a card with an
// icon, title and helper line above its controls, and chips for picking one value.

@Composable
internal fun SectionLabel(text: String) {
    // Headings are shown in upper case whatever case the caller passes.
    Text(
        text = text.uppercase(),
        modifier = Modifier.padding(top = DordaVexSpacing.sm),
        style = DordaVexType.labelMedium,
        color = DordaVexColors.gold400,
    )
}

@Composable
internal fun SettingCard(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    helper: String,
    content: @Composable () -> Unit,
) {
    // The panel stacks the header row and then the caller's controls.
    GamePanel {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        ) {
            // The icon is decorative, with a null description, since the title next to it names
            // the card.
            Icon(icon, contentDescription = null, modifier = Modifier.size(28.dp), tint = iconTint)
            Column(Modifier.weight(1f)) {
                Text(title, style = DordaVexType.titleSmall, color = DordaVexColors.fg1, fontWeight = FontWeight.Bold)
                Text(helper, style = DordaVexType.bodySmall, color = DordaVexColors.fg2)
            }
        }
        // Content follows the header and receives no parameters; callers close over their own
        // state.
        content()
    }
}

/** A chip drawn selected while [active]; the state is also given to accessibility services. */
@Composable
internal fun SettingChip(
    label: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    // Setting the selected semantics lets tests and screen readers see the active chip. Active
    // chips use the Blue tone and the others use Neutral.
    GameChip(
        label = label,
        modifier = Modifier.semantics { selected = active },
        selected = active,
        tone = if (active) GameChipTone.Blue else GameChipTone.Neutral,
        onClick = onClick,
    )
}

/** One chip per entry, wrapping onto more lines when they don't fit; the [selected] entry is active. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun <T> SegmentedRow(
    entries: List<T>,
    selected: T,
    label: (T) -> String,
    onSelect: (T) -> Unit,
) {
    // FlowRow wraps chips onto new lines, so long lists such as themes never overflow sideways.
    FlowRow(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
    ) {
        // A chip is active when its entry equals selected by ==. With no match no chip is active,
        // and an empty list draws an empty row.
        entries.forEach { entry ->
            SettingChip(label(entry), active = entry == selected) { onSelect(entry) }
        }
    }
}
