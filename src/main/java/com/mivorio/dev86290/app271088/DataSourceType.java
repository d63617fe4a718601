/*
 * Kinds of data source recorded by PlayerWrapper; NONE means no source is set.
 */
package com.mivorio.dev86290.app271088;

public enum DataSourceType {
    NONE, FILE_DESCRIPTOR, PATH_OR_URL, CONTENT_URI
}
