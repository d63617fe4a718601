package com.mivorio.dev86290.app271088;

/**
 * The owner that ResolveRanker and ScoredResolveInfo are built with. None of its members is used.
 */
final class ResolverRanking {
}
