package com.mivorio.dev86290.app271088;

/**
 * The base of BlankFeature, EmptyFeature and NoOpFeature; it declares no members.
 */
public abstract class Feature {
}
