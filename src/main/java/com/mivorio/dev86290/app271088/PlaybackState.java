package com.mivorio.dev86290.app271088;

enum PlaybackState
{
    // Playback is stopped
    Stopped,
    // preparing to play
    Preparing,
    // playback active (media player ready!)
    Playing,
    // playback paused
    Paused
}
