/*
 * Swaps the default dashboard coordinates for wide-screen positions. It copies its own arrays into
 * the inherited `BaseLayout` arrays in place, so code reading the `BaseLayout` fields sees the
 * wide positions. The wide values also remain in the subclass fields.
 */
package com.evvivo.tuxedocatdarksangochess;

public class WideLayout extends BaseLayout {
    public int[] boardXs;
    public int[] boardYs;
    public int[] sideXs;
    public int[] sideYs;
    public int[] playerXs;
    public int[] playerYs;
    public int[] captureXs;
    public int[] captureYs;
    public int[] buttonXs;
    public int[] buttonYs;
    public int playButtonX;
    public int playButtonY;
    public int exitButtonX;
    public int exitButtonY;

    public WideLayout() {
        this.boardXs = new int[]{968, 1239, 848, 988};
        this.boardYs = new int[]{503, 503, 223, 223};
        this.sideXs = new int[]{968, 1239};
        this.sideYs = new int[]{827, 827};
        this.playerXs = new int[]{968, 1239, 1513, 1839};
        this.playerYs = new int[]{1152, 1152, 1152, 1152};
        this.captureXs = new int[]{968, 1239};
        this.captureYs = new int[]{1471, 1471};
        this.buttonXs = new int[]{124, 174, 224, 274, 324};
        this.buttonYs = new int[]{391, 391, 391, 391, 391};
        this.playButtonX = 1170;
        this.playButtonY = 737;
        this.exitButtonX = 1289;
        this.exitButtonY = 737;

        // Each loop runs over the inherited array's length, so each wide array must be at least
        // that long; the lengths match here (4, 2, 4, 2, 5). The menu values equal the defaults,
        // so that copy changes nothing.
        int index;
        for(index = 0; index < this.columnX.length; ++index) {
            this.columnX[index] = this.boardXs[index];
            this.columnY[index] = this.boardYs[index];
        }

        for(index = 0; index < this.sideX.length; ++index) {
            this.sideX[index] = this.sideXs[index];
            this.sideY[index] = this.sideYs[index];
        }

        for(index = 0; index < this.labelX.length; ++index) {
            this.labelX[index] = this.playerXs[index];
            this.labelY[index] = this.playerYs[index];
        }

        for(index = 0; index < this.moveX.length; ++index) {
            this.moveX[index] = this.captureXs[index];
            this.moveY[index] = this.captureYs[index];
        }

        for(index = 0; index < this.menuXs.length; ++index) {
            this.menuXs[index] = this.buttonXs[index];
            this.menuYs[index] = this.buttonYs[index];
        }

        // The `BaseLayout` constructor has already run, so these assignments replace its PLAY and
        // EXIT positions.
        this.exitY = this.exitButtonY;
        this.exitX = this.exitButtonX;
        this.playX = this.playButtonX;
        this.playY = this.playButtonY;
    }
}
