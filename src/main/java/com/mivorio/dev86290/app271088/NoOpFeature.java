/*
 * A Feature subclass that adds no fields and overrides nothing.
 */
package com.mivorio.dev86290.app271088;

public final class NoOpFeature extends Feature {
}
