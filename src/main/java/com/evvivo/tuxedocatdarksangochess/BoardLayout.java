package com.evvivo.tuxedocatdarksangochess;

/**
 * Mutable layout values; all fields are public and read or changed directly.
 */
public class BoardLayout {

    public int offsetX;
    public int offsetY;
    public int viewWidth;
    public int viewHeight;
    /**
     * Index 0 of both arrays holds -1, so real entries start at index 1.
     */
    public int[] stepSizes = { -1, 269, 269, 841 };
    public int[] stepOffsets = { -1, 32, 98, 32 };
    public int originX = 53;
    public int originY = 53;
    public int panelWidth = 1419;
    public int panelHeight = 120;
    public int frameWidth = 1419;
    public int frameHeight = 50;
    public int gridWidth = 1504;
    public int gridHeight = 50;
    public int cellLeft = 14;
    public int cellWidth = 183;
    public int cellTop = 14;
    public int cellHeight = 183;
    public int markX = 93;
    public int markY = 207;
    public int pieceWidth = 32;
    public int pieceHeight = 38;
    public int pieceInset = 12;
    public int boxTop = 304;
    public int selectedIndex = 0;
    public int scoreX = 200;
    public int scoreY = 64;
    public int textOffset = 23;
    public int buttonTop = 98;
    public int buttonHeight = 64;
    public int highlightIndex = 0;
    public int iconSize = 31;
    public int iconInset = 14;
    public int listTop = 71;
    public int listGap = 28;
    public int rowHeight = 32;
    public int dialogWidth = 210;
    public int dialogHeight = 184;
    public int dialogX = 154;
    public int dialogY = 146;
    /**
     * 32 ascending indices from 0 to 44; 4, 13, 18 to 26, 31 and 40 are left out.
     */
    public int[] pieceOrder = { 0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 27, 28, 29, 30, 32, 33, 34, 35, 36, 37, 38,
            39, 41, 42, 43, 44 };
}
