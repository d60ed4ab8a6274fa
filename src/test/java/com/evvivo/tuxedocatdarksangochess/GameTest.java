/*
 * Plays against the two computer seats by tapping a Screen at bitmap coordinates. play chooses
 * mode-1 PLAY and the card that gives the wanted seat, then steps frames until it is the user's
 * turn. The tests check board arrays, clocks, icons, saved totals and score charges through the
 * view's and game's fields, which they read and sometimes set directly. cellX and cellY map a
 * board cell to its tap point and are shared with BluetoothTest.
 */
package com.evvivo.tuxedocatdarksangochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A game against the two computer seats, played through the screen: PLAY in mode 1, a card, then
 * taps on the board and its icons (shared/GUIDE.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class GameTest {
    private Screen screen;

    @After
    public void close() {
        if (screen != null)
            screen.close();
    }

    /**
     * Cells run from 0 to 44. cell / 9 moves the tap 175 px to the left per step, and cell % 9
     * moves it 181 px down per step, with 84 added to each coordinate. For example, cell 11 is
     * tapped at (621, 694).
     */
    static int cellX(int cell) {
        return 712 - (cell / 9) * 175 + 84;
    }

    static int cellY(int cell) {
        return 248 + (cell % 9) * 181 + 84;
    }

    private int value(String name) {
        return (int) screen.value(name);
    }

    /** PLAY in mode 1 and the card worth seat; returns on that seat's first turn. */
    private DarkChessGame play(int seat) {
        screen = Screen.dashboard();
        screen.tap(449, 1720);
        assertTrue(screen.waitFor(() -> screen.view.viewState == 0, 40));
        int[] cards = (int[]) screen.value("cardOrder");
        // Cards sit at x 270, 540 and 810, y 960, and the slot holding the card valued seat is
        // tapped. For example, cardOrder {2, 3, 1} with seat 1 taps x 810. If the value is not
        // found, slot 2 is used.
        int slot = cards[0] == seat ? 0 : cards[1] == seat ? 1 : 2;
        screen.tap(270 * (slot + 1), 960);
        waitForUserTurn();
        return screen.view.game;
    }

    private void waitForUserTurn() {
        // The same test as BluetoothTest.myTurn; 300 frames allow for the computer seats playing
        // first.
        assertTrue(screen.waitFor(() -> value("gamePhase") == 10 && value("clickable") == 1
                && value("stepCounter") == 0 && value("moveAnimCountdown") == 0
                && screen.view.game.currentPlayer == value("userPlayer"), 300));
    }

    private void tapCell(int cell) {
        screen.tap(cellX(cell), cellY(cell));
    }

    @Test
    public void theComputerSeatsFlipInTurn() {
        // Card 3 seats the user third, so both computer seats flip first. That leaves two history
        // entries, two face-up pieces with hidden cleared to 0, and remainingChess at 30.
        DarkChessGame game = play(3);
        assertEquals(2, game.moveHistory.size());
        int faceUp = 0;
        for (int cell = 0; cell < 45; cell++) {
            if (game.pieces[cell] > 0) {
                faceUp++;
                assertEquals(0, game.hidden[cell]);
            }
        }
        assertEquals(2, faceUp);
        assertEquals(30, game.remainingChess);
        // Seat 1 flipped first, so it already holds a side.
        assertNotEquals(0, screen.view.players[0].side);
    }

    @Test
    public void theUserFlipsThenMovesUnderTheRules() {
        DarkChessGame game = play(1);
        // hidden holds the face-down code, and flipping it gives the user side piece / 10.
        int piece = game.hidden[11];
        tapCell(11);
        assertEquals(piece / 10, screen.view.players[0].side);
        waitForUserTurn();
        assertEquals(piece, game.pieces[11]);

        // from 11 (row 1, column 2) no piece reaches 26 (row 2, column 8)
        int clock = screen.view.players[0].timeLeft;
        // An illegal move leaves selectedTo at -1, the piece in place and the turn with seat 1,
        // while the user's clock keeps running.
        tapCell(11);
        tapCell(26);
        screen.frames(3);
        assertEquals(-1, game.selectedTo);
        assertEquals(piece, game.pieces[11]);
        assertEquals(1, game.currentPlayer);
        assertTrue(screen.view.players[0].timeLeft < clock);

        // Scans from 18 for the first empty cell that checkMove allows from 11. With 11 still
        // selected, tapping that cell moves the piece, costs one free step and passes the turn to
        // seat 2.
        int target = 18;
        while (game.pieces[target] != 0 || game.rules.checkMove(piece, 11, target, 0, game) <= 0)
            target++;
        int freeSteps = game.freeStepsLeft;
        tapCell(target);
        assertTrue(screen.waitFor(() -> game.pieces[11] == 0, 20));
        assertEquals(piece, game.pieces[target]);
        assertEquals(freeSteps - 1, game.freeStepsLeft);
        assertEquals(2, game.currentPlayer);
    }

    @Test
    public void theSoundIconTurnsTheSoundsOnAndOff() {
        DarkChessGame game = play(1);
        // The icon at (958, 1740) toggles notifyEnabled, and the pixel at (940, 1720) changes
        // colour with it. With sound on, a flip plays the dong sound.
        screen.tap(958, 1740);
        screen.frame();
        assertEquals(1, game.notifyEnabled);
        assertEquals(0xFF2E7D32, screen.pixel(940, 1720));
        tapCell(11);
        assertTrue(shadowOf((SoundPool) screen.value("soundPool")).wasResourcePlayed(R.raw.dong));

        waitForUserTurn();
        screen.tap(958, 1740);
        screen.frame();
        assertEquals(0, game.notifyEnabled);
        assertEquals(0xFF757575, screen.pixel(940, 1720));
    }

    @Test
    public void theLeaveIconReturnsToTheDashboardAndAddsTheLossToTheSavedTotals() {
        // Another activity first saves 12 wins and 3 losses under scoreL1 and is torn down, so the
        // game starts from those totals.
        ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class).setup();
        earlier.get().savePreference("scoreL1", 12, 3);
        earlier.pause().stop().destroy();
        play(1);
        // The leave icon at (958, 1836) returns to the dashboard and counts a loss, which is added
        // to the saved 12,3 to give 12,4.
        screen.tap(958, 1836);
        screen.frame();
        assertEquals(1, screen.view.viewState);
        assertEquals(0xFF1A2A5A, screen.pixel(50, 50));
        assertEquals(1, screen.view.players[0].losses);
        assertEquals("12,4", screen.activity.getPreference("scoreL1"));
    }

    @Test
    public void aClaimedSideChargesItsClaimerThePointsTakenFromItWhileUnowned() {
        screen = Screen.dashboard();
        ChessBoardView view = screen.view;
        DarkChessGame game = view.game;
        // A dealt board with every score at 320; sides and captures are then set directly instead
        // of being played.
        game.newGame();
        for (PlayerInfo player : view.players)
            player.score = 320;
        // player 1 holds black and took a red horse (30) and a green soldier (22), both unowned
        view.players[0].side = 1;
        // colorOwner[1] receives the claim count, 1.
        view.colorOwner[1] = ++game.claimedSides;
        game.pendingPlayer = 1;
        // With pendingPlayer 1, placeChess credits the captures at 23 and 31 to player 1.
        game.placeChess(23);
        game.placeChess(31);
        // player 3 flips a red piece at cell 20 and claims red; player 2 is handed green
        game.currentPlayer = 3;
        game.pieces[20] = -1;
        game.hidden[20] = 25;
        // processMove, given this frame, flips cell 20 for seat 3. hidden 25 is side 2, so seat 3
        // claims it and seat 2 is given side 3. Each claimer pays what was taken from its side
        // while unowned: 320 - 30 = 290 for seat 3, and 320 - 22 = 298 for seat 2.
        view.processMove(new byte[]{'O', 'C', '3', 0, 0, 0, 0}, 0);
        assertEquals(2, view.players[2].side);
        assertEquals(290, view.players[2].score);
        assertEquals(3, view.players[1].side);
        assertEquals(298, view.players[1].score);
    }

    private int[] messageBand() {
        // A 640 × 120 block of the screen bitmap starting at (440, 840), compared between the two
        // outcomes.
        int[] band = new int[640 * 120];
        screen.bitmap.getPixels(band, 0, 640, 440, 840, 640, 120);
        return band;
    }

    @Test
    public void theGameOverScreenNamesTheMatchWinnerAndTheNextMatchStartsWithoutStars() {
        play(2);
        ChessBoardView view = screen.view;
        // The user holds seat 2, index 1, so two markers there in phase 4 make winnerIndex 1.
        screen.set("gamePhase", 4);
        view.players[1].markers = 2;
        screen.frame();
        assertEquals(1, value("winnerIndex"));
        int[] userWon = messageBand();

        // resultRecorded is cleared so the next frame judges again. Two markers on index 0 now
        // give a different winner and a different band.
        screen.set("resultRecorded", false);
        view.players[1].markers = 0;
        view.players[0].markers = 2;
        screen.frame();
        assertEquals(0, value("winnerIndex"));
        assertFalse(Arrays.equals(userWon, messageBand()));

        // Leaving and pressing PLAY again starts a match with every player's markers at 0.
        screen.tap(958, 1836);
        screen.frame();
        screen.tap(449, 1720);
        for (PlayerInfo player : view.players)
            assertEquals(0, player.markers);
    }

    @Test
    public void aNetworkGameTakesItsOwnClockAndGetsThroughARestart() {
        screen = Screen.dashboard();
        ChessBoardView view = screen.view;
        // animFrames is static and the network game changes it, so it is restored in finally to
        // keep other tests unaffected.
        int frames = ChessBoardView.animFrames;
        try {
            // Every clock starts at 20000; the lower bound allows for time already run off.
            view.startNetGame(20000, 3);
            for (PlayerInfo player : view.players)
                assertTrue(player.timeLeft <= 20000 && player.timeLeft > 15000);
            // Sets seat 3's clock, index 2, to 5000.
            view.setplayertime(5000);
            assertTrue(view.players[2].timeLeft <= 5000 && view.players[2].timeLeft > 4000);
            // animations are off in a network game, so the restart's countdowns start at 0
            view.showRestartPhase();
            assertTrue(screen.waitFor(() -> value("gamePhase") == 10, 10));
        } finally {
            ChessBoardView.animFrames = frames;
        }
    }
}
