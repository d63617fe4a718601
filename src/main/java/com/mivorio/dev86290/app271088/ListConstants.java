/*
 * A final class that declares no members.
 */
package com.mivorio.dev86290.app271088;

public final class ListConstants {
}
