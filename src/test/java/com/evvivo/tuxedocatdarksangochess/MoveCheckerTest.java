package com.evvivo.tuxedocatdarksangochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The move rules: squares are row*9+column; pieces are side*10+kind. Cell 20 is row 2, column 2.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveCheckerTest {
    private final MoveChecker rules = new MoveChecker();
    private final DarkChessGame game = new DarkChessGame(
            new PlayerInfo[]{new PlayerInfo(), new PlayerInfo(), new PlayerInfo()}, 30);

    private boolean allowed(int piece, int from, int to) {
        game.pieces[from] = piece;
        return rules.checkMove(piece, from, to, game.pieces[to], game) > 0;
    }

    @Test
    public void stepPiecesMoveOnlyInTheirShape() {
        // kind 1, the soldier: one step along a row or column
        for (int to : new int[]{11, 29, 19, 21})
            assertTrue(allowed(31, 20, to));
        assertFalse(allowed(31, 20, 10));
        assertFalse(allowed(31, 20, 22));
        // kind 3, the horse: the knight's leap
        assertTrue(allowed(13, 20, 1));
        assertTrue(allowed(13, 20, 31));
        assertFalse(allowed(13, 20, 21));
        assertFalse(allowed(13, 20, 30));
        // kind 4: two steps diagonally
        assertTrue(allowed(14, 20, 40));
        assertTrue(allowed(14, 20, 4));
        assertFalse(allowed(14, 20, 30));
        // kind 5: one step diagonally
        assertTrue(allowed(15, 20, 10));
        assertTrue(allowed(15, 20, 28));
        assertFalse(allowed(15, 20, 2));
        assertFalse(allowed(15, 20, 21));
    }

    @Test
    public void slidingPiecesStopAtTheFirstPiece() {
        // kind 6 slides along a free row or column onto an empty cell or a piece to capture
        assertTrue(allowed(16, 18, 26));
        assertTrue(allowed(16, 18, 0));
        assertFalse(allowed(16, 18, 28));
        game.pieces[22] = 25;
        assertTrue(allowed(16, 18, 22));
        assertFalse(allowed(16, 18, 26));
        // kind 2 slides to an empty cell through empty cells only
        assertTrue(allowed(22, 36, 44));
        game.pieces[40] = -1;
        assertFalse(allowed(22, 36, 44));
        assertFalse(allowed(12, 18, 26));
    }

    @Test
    public void theCannonCapturesOverExactlyOneScreen() {
        game.pieces[22] = 25;
        assertFalse(allowed(12, 18, 22));
        game.pieces[20] = 31;
        assertTrue(allowed(12, 18, 22));
        game.pieces[21] = 13;
        assertFalse(allowed(12, 18, 22));
        // a face-down piece is a screen too
        game.pieces[21] = 0;
        game.pieces[20] = -1;
        assertTrue(allowed(12, 18, 22));
        // along a column, and never the adjacent piece
        game.pieces[0] = 23;
        game.pieces[9] = 36;
        assertTrue(allowed(12, 18, 0));
        assertFalse(allowed(12, 18, 9));
        assertEquals(-1, rules.checkMove(12, 18, 9, game.pieces[9], game));
        assertEquals(-1, rules.checkMove(12, 0, 9, game.pieces[9], game));
        assertFalse(allowed(12, 23, 22));
    }

    @Test
    public void noKindMovesOntoItsOwnSide() {
        game.pieces[21] = 36;
        assertFalse(allowed(31, 20, 21));
        game.pieces[1] = 12;
        assertFalse(allowed(13, 20, 1));
        game.pieces[40] = 16;
        assertFalse(allowed(14, 20, 40));
        game.pieces[10] = 13;
        assertFalse(allowed(15, 20, 10));
        game.pieces[19] = 14;
        assertFalse(allowed(16, 20, 19));
        game.pieces[22] = 15;
        assertFalse(allowed(12, 20, 22));
    }
}
