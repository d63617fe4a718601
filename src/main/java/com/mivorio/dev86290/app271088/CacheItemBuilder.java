/*
 * Builder for CacheItem that starts from defaults or from a copy of an existing item, then passes
 * itself to the CacheItem constructor.
 */
package com.mivorio.dev86290.app271088;

public final class CacheItemBuilder {
    /*
        Member vars
     */
    int position;
    String path;
    CacheState state;
    boolean cached;

    /*
        Constructors
     */
    public CacheItemBuilder() {
        // state stays null in the default builder.
        position = 0;
        path = "";
        cached = false;
    }

    public CacheItemBuilder(CacheItem item) {
        // path is overwritten by item.path a few lines below, so the item's path wins, even when
        // it is null.
        this.path = "";
        this.position = item.position;
        this.state = item.state;
        this.cached = item.cached;
        this.path = item.path;
    }


    /*
        Build
     */
    public final CacheItem build() {
        return new CacheItem(this);
    }
}
