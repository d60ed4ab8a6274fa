package com.evvivo.tuxedocatdarksangochess;

/**
 * Default screen coordinates for board, side, label, capture and five menu positions. Subclasses
 * overwrite these arrays in place.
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
    public int offsetX;
    public int maxX;
    public int offsetY;
    public int maxY;

    /**
     * Default bounds, which WideLayout replaces.
     */
    public BaseLayout() {
        this.offsetX = 234;
        this.maxX = 1374;
        this.offsetY = 551;
        this.maxY = 1374;
    }
}
