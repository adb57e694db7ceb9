package com.dordavex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.dordavex.ui.marketplace.AvatarCatalog

/**
 * A round avatar: the catalog entry's gradient with its glyph, or the initial of [name] when the
 * entry asks for them. [seat] is the avatar id (the bots' avatars are named after their seats);
 * an unknown id shows the default avatar.
 */
@Composable
fun AvatarBadge(
    seat: String,
    name: String,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    val avatar = AvatarCatalog.byId(seat)
    Box(
        modifier = modifier
            .size(size)
            .background(Brush.linearGradient(avatar.backgroundColors), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (avatar.useInitialsInstead) name.take(1).uppercase() else avatar.glyph,
            color = Color.White,
            fontSize = (size.value * 0.42f).sp,
            fontWeight = FontWeight.Black,
        )
    }
}
