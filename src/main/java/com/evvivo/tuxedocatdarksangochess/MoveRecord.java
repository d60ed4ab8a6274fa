package com.evvivo.tuxedocatdarksangochess;

/**
 * One entry of DarkChessGame.moveHistory: from is -1 for a flip, piece and capture are codes, time
 * is the thinking time in ms.
 */
public class MoveRecord {
    public final int from;
    public final int to;
    public final int piece;
    public final int capture;
    public final long time;

    public MoveRecord(int from, int to, int piece, int capture, long time) {
        this.from = from;
        this.to = to;
        this.piece = piece;
        this.capture = capture;
        this.time = time;
    }
}
