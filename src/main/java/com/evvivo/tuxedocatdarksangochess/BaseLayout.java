package com.evvivo.tuxedocatdarksangochess;

/**
 * Default dashboard coordinates: the mode (columnX), level (sideX), time (labelX) and free-step
 * (moveX) options, five menu positions, PLAY and EXIT. Subclasses overwrite these in place.
 */
public class BaseLayout {
    public int[] columnX = new int[]{244, 374, 455, 595};
    public int[] columnY = new int[]{498, 498, 498, 498};
    public int[] sideX = new int[]{244, 374};
    public int[] sideY = new int[]{704, 704};
    public int[] labelX = new int[]{244, 354, 469, 612};
    public int[] labelY = new int[]{915, 915, 915, 915};
    public int[] moveX = new int[]{244, 354};
    public int[] moveY = new int[]{1124, 1124};
    public int[] menuXs = new int[]{124, 174, 224, 274, 324};
    public int[] menuYs = new int[]{391, 391, 391, 391, 391};
    public int playX;
    public int playY;
    public int exitX;
    public int exitY;

    /**
     * Default PLAY and EXIT positions, which WideLayout replaces.
     */
    public BaseLayout() {
        this.playX = 234;
        this.playY = 1374;
        this.exitX = 551;
        this.exitY = 1374;
    }
}
