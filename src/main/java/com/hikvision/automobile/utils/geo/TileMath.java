package com.hikvision.automobile.utils.geo;

import android.graphics.Point;

public final class TileMath {

    private static double clamp(double n, double minValue, double maxValue) {
        return Math.min(Math.max(n, minValue), maxValue);
    }

    private static int tileSize = 256;

    private static int maxZoom = 22;

    /**
     * Zoom above this is clamped in getMapSize, because tileSize << 22 is the largest map size
     * used.
     */
    public static int getMaxZoom() {
        return maxZoom;
    }


    public static int getMapSize(int zoom) {
        // Example: zoom 3 gives 256 << 3 = 2048 pixels per side.
        zoom = zoom >= getMaxZoom() ? getMaxZoom() : zoom;
        return tileSize << zoom;
    }

    /**
     * Converts a point from latitude/longitude coordinates (in degrees)
     * into pixel XY coordinates at a specified level of detail.
     *
     * @param latitude   Latitude of the point, in degrees.
     * @param longitude  Longitude of the point, in degrees.
     * @param levelOfDetail Level of detail.
     * @param pixelXY 返回的值
     * @return 调整后的值
     */

    public static Point latLngToPixel(double latitude, double longitude,
                                      int levelOfDetail, Point pixelXY) {
        if (pixelXY == null)
            pixelXY = new Point();
        // These latitude limits are where the Mercator projection makes the map square; nearer the
        // poles y would run toward infinity.
        latitude = clamp(latitude, -85.05112878, 85.05112878);
        longitude = clamp(longitude, -180, 180);

        double x = (longitude + 180) / 360;
        double sinLatitude = Math.sin(latitude * Math.PI / 180);
        // Mercator y: 0 at the top edge, 0.5 at the equator, 1 at the bottom edge.
        double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

        int mapSize = getMapSize(levelOfDetail);

        int xFinal, yFinal;
        // Adding 0.5 before the cast rounds to the nearest pixel; clamping keeps longitude 180
        // inside the last pixel.
        xFinal = (int) clamp(x * mapSize + 0.5, 0, mapSize - 1);
        yFinal = (int) clamp(y * mapSize + 0.5, 0, mapSize - 1);
        pixelXY.x = xFinal;
        pixelXY.y = yFinal;
        return pixelXY;
    }

    /**
     * Converts pixel XY coordinates into tile XY coordinates of the tile containing
     * the specified pixel.
     *
     * @param pixelX Pixel X coordinate.
     * @param pixelY Pixel Y coordinates.
     * @param tile 返回的值
     * @return 调整后的值
     */

    public static Point pixelToTile(int pixelX, int pixelY, Point tile) {
        if (tile == null)
            tile = new Point();
        // Integer division: pixels 0 to 255 fall in tile 0 and 256 to 511 in tile 1.
        tile.x = pixelX / tileSize;
        tile.y = pixelY / tileSize;
        return tile;
    }

    /**
     * Converts tile XY coordinates into a QuadKey at a specified level of detail.
     *
     * @param tileX         Tile X coordinate.
     * @param tileY         Tile Y coordinate.
     * @param levelOfDetail Level of detail.
     * @return A string containing the QuadKey.
     */

    public static String tileToQuadKey(int tileX, int tileY, int levelOfDetail) {
        int digit;
        StringBuilder tileKey = new StringBuilder();
        // One digit per zoom level, highest bit first; an X bit adds 1 and a Y bit adds 2, giving
        // 0 to 3. Example: tile (3, 5) at zoom 3 gives "213".
        for (int i = levelOfDetail; i > 0; i--) {
            digit = '0';
            int mask = 1 << (i - 1);
            if ((tileX & mask) != 0) {
                digit++;
            }
            if ((tileY & mask) != 0) {
                digit++;
                digit++;
            }
            tileKey.append((char) digit);
        }
        return tileKey.toString();
    }
}
