package com.tv24.premium

/** The playback engine the players build: ExoPlayer or libVLC. */
enum class PlayerType {
    EXO_PLAYER,
    VLC_PLAYER
}
