package com.dordavex.ui.gamekit

import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * The preview uses a fixed 1280×720 landscape canvas so panel layout can be checked at that size.
 */
@Preview(widthDp = 1280, heightDp = 720, showBackground = true, backgroundColor = 0xFF090D1A)
@Composable
fun GamePreviewGallery() {
    // Scrolling is off, so the preview shows only what fits in the frame.
    SpadesScreenFrame(scrollable = false) {
        GamePanel {
            GameSectionHeader(title = "张三丰")
            GameRow(
                label = "当前积分",
                trailing = {
                    GameHudStatusLabel(
                        text = HandCommitmentMode.BlindNil.label(),
                        highlighted = true,
                    )
                },
            ) {
                GameHudValue(value = "380")
            }
            GameDivider()
            GameRow(label = "盲躺次注") {
                GameHudValue(value = "1")
            }
            GameRow(
                label = "可选承诺",
                trailing = {
                    Text(
                        text = "0",
                        style = DordaVexTypography.body.copy(color = Color.White),
                        modifier = Modifier.widthIn(min = 28.dp),
                    )
                },
            ) {
                GameHudText(
                    text = "确认选牌承诺",
                    tone = GameTone.Green,
                )
            }
        }
    }
}
