package com.dordavex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexRadius
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType

@Composable
private fun BiddingHeader(
    tableBidSoFar: Int,
    contextLine: String?,
    partnerBidContext: String?,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // SpaceBetween pins the table total to the right edge, and bottom alignment lines the
        // smaller label up with the title's bottom.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = "PLACE YOUR BID",
                style = DordaVexType.titleLarge,
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Black,
            )
            Text(
                text = "TABLE $tableBidSoFar",
                style = DordaVexType.labelLarge,
                color = DordaVexColors.gold400,
                fontWeight = FontWeight.Black,
            )
        }
        // Context line is shown only when at least one of the two parts has text.
        if (!contextLine.isNullOrBlank() || !partnerBidContext.isNullOrBlank()) {
            // Null parts are dropped before joining, so a single part shows without the separator;
            // the line is cut to one ellipsized row.
            Text(
                text = listOfNotNull(contextLine, partnerBidContext).joinToString(" · "),
                style = DordaVexType.labelMedium,
                color = DordaVexColors.made,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

// Reads the table bid count from a line such as "Table bid so far: 7".
private fun parseTableBidSoFar(contextSubLine: String?): Int? {
    // Null or blank input returns null before the regex runs.
    val sub = contextSubLine?.takeIf { it.isNotBlank() } ?: return null
    // Returns null when there is no match or the digits overflow Int; only the first match counts,
    // so "Table bid so far: 12 of 13" gives 12.
    return Regex("Table bid so far: (\\d+)").find(sub)?.groupValues?.getOrNull(1)?.toIntOrNull()
}

@Composable
private fun BidSectionLabel(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
    ) {
        // Fixed 4 by 22 dp gold bar marks the section, drawn slightly translucent.
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(22.dp)
                .clip(RoundedCornerShape(DordaVexRadius.xs))
                .background(DordaVexColors.gold400.copy(alpha = 0.82f)),
        )
        Text(
            text = text,
            style = DordaVexType.labelLarge,
            color = DordaVexColors.fg1,
            fontWeight = FontWeight.Black,
            maxLines = 1,
        )
    }
}
