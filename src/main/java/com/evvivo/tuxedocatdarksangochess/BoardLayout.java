/*
 * Groups public, mutable layout numbers: positions and step sizes for icons, lanes, labels,
 * panels, clock digits, the board grid and piece ordering. Each field starts at a fixed default,
 * and no method computes or checks them, so callers may overwrite any value.
 */
package com.evvivo.tuxedocatdarksangochess;

public class BoardLayout {

    public int iconWidth;
    public int iconHeight;
    public int pieceWidth;
    public int pieceHeight;
    /**
     * Entry 0 of laneX and laneY is -1 and the real values start at index 1.
     */
    public int[] laneX = { -1, 269, 269, 841 };
    public int[] laneY = { -1, 32, 98, 32 };
    public int laneStepX = 53;
    public int laneStepY = 53;
    public int statusBarX = 1419;
    public int statusBarY = 120;
    public int soundIconX = 1419;
    public int soundIconY = 50;
    public int leaveIconX = 1504;
    public int leaveIconY = 50;
    public int cellLeft = 14;
    public int cellWidth = 183;
    public int cellTop = 14;
    public int cellHeight = 183;
    public int labelX = 93;
    public int labelY = 207;
    public int labelStepX = 32;
    public int labelStepY = 38;
    public int panelX = 12;
    public int panelY = 304;
    public int panelStepX = 0;
    public int panelStepY = 200;
    public int clockX = 64;
    public int clockY = 23;
    public int digitsX = 98;
    public int digitsY = 64;
    public int digitRowStepX = 0;
    public int digitRowStepY = 31;
    public int sideIconX = 14;
    public int sideIconY = 71;
    public int digitStep = 28;
    public int digitHeight = 32;
    public int boardX = 210;
    public int boardY = 184;
    public int squareStepX = 154;
    public int squareStepY = 146;
    /**
     * Holds 32 ascending values from 0 to 44, skipping 4, 13, 18 through 26, 31 and 40.
     */
    public int[] pieceOrder = { 0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 27, 28, 29, 30, 32, 33, 34, 35, 36, 37, 38,
            39, 41, 42, 43, 44 };
}
