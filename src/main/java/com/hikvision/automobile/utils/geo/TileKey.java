/*
 * Holds a tile's x/y indices, zoom level and matching quadkey from TileMath; the two-argument
 * constructor assumes zoom 12, giving a 12-character quadkey.
 */
package com.hikvision.automobile.utils.geo;

public class TileKey {
    public TileKey() {
    }

    public TileKey(int x, int y) {
        this.tileX = x;
        this.tileY = y;
        this.zoom = 12;
        this.quadKey = TileMath.tileToQuadKey(x, y, zoom);
    }

    public TileKey(int x, int y, int zoomDepth) {
        this.tileX = x;
        this.tileY = y;
        this.zoom = zoomDepth;
        this.quadKey = TileMath.tileToQuadKey(x, y, zoomDepth);
    }

    public int tileX;
    public int tileY;
    public int zoom;
    public String quadKey;
}
