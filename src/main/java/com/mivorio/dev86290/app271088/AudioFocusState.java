package com.mivorio.dev86290.app271088;

enum AudioFocusState
{
    // We don't have audio focus, and can't duck
    NoFocusNoDuck,

    // We don't have focus, but can duck (play at a low volume)
    NoFocusCanDuck,

    // We have full audio focus
    Focused
}
