package com.evvivo.tuxedocatdarksangochess;

import static org.junit.Assert.assertEquals;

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
}
