package com.evvivo.tuxedocatdarksangochess;

/**
 * One seat's state, read and written directly by ChessBoardView and DarkChessGame. side is 0 until
 * a flip claims one, 1..3 after, and 4 once that side is wiped out.
 */
public class PlayerInfo {
    public int side;
    public int score;
    public int remainingPoints;
    public int movesLeft;
    public int timeLeft;
    public int flipped;
    public int markers;
    public int wins;
    public int losses;
    public int bonus;
    public String name = "";
    public String tag = "";
}
