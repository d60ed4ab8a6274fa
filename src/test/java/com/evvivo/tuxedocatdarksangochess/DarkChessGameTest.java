package com.evvivo.tuxedocatdarksangochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Who wins a round: a player's total is score + remainingPoints.
 */
@RunWith(RobolectricTestRunner.class)
public class DarkChessGameTest {
    private final PlayerInfo[] players = {new PlayerInfo(), new PlayerInfo(), new PlayerInfo()};
    private final DarkChessGame game = new DarkChessGame(players, 30);

    private int winner(int first, int second, int third) {
        players[0].score = first;
        players[1].score = second;
        players[2].score = third;
        return game.calculateWinner();
    }

    @Test
    public void theRoundGoesToTheHighestTotalUnlessTwoSidesAreOut() {
        assertEquals(2, winner(320, 340, 300));
        assertEquals(7, winner(300, 300, 300));
        // a tie at the top answers minus the player left out of it
        assertEquals(-3, winner(400, 400, 100));
        assertEquals(-1, winner(100, 400, 400));
        assertEquals(-2, winner(400, 100, 400));
        // with two players out the last one in wins, whatever the totals
        players[0].side = 4;
        players[1].side = 4;
        players[2].side = 2;
        assertEquals(3, winner(500, 400, 100));
    }

    @Test
    public void aBoardResetForANetworkGameIsClearedAndDealtAgain() throws InterruptedException {
        game.config = new BoardPosition(1, 1, 1, 1, 1, 1, 1, 1);
        // resetBoard marks the cells face down with 45, a side-4 code, and empties the lanes:
        // dealing from them ends with nothing dealt
        game.resetBoard();
        Thread deal = new Thread(game::newGame);
        deal.setDaemon(true);
        deal.start();
        deal.join(5000);
        assertFalse(deal.isAlive());
        assertEquals(0, faceDown());
        // with the lanes restored all 32 pieces are dealt face down again
        game.resetBoard();
        game.restoreLanes();
        game.newGame();
        assertEquals(32, faceDown());
    }

    private int faceDown() {
        int count = 0;
        for (int cell = 0; cell < 45; cell++)
            if (game.pieces[cell] == -1 && game.hidden[cell] > 0 && game.hidden[cell] < 45)
                count++;
        return count;
    }
}
