package com.mivorio.dev86290.app271088;

/**
 * Stand-in for the app's banner wrapper around the InMobi ad SDK, which is not here. Switched off, as
 * NullNetwork, which it extends: it shows nothing, so AdFallbackController and the screens run without ads.
 */
public final class InmobiNetwork extends NullNetwork {
}
