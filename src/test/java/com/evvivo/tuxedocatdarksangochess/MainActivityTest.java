/*
 * Robolectric tests drive the app through Screen, reading pixels of the last drawn frame and
 * fields of the view. Each test keeps its Screen in a field so that close() shuts the activity
 * down even when an assertion fails. tap offsets a box's corner by 30 px and then draws a frame,
 * so a following assertHighlight sees the new state. The score test saves through one activity and
 * destroys it before starting a fresh dashboard.
 */
package com.evvivo.tuxedocatdarksangochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, the dashboard's choices and the saved scores. Boxes are tapped 30 px inside their
 * top-left corners (shared/GUIDE.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class MainActivityTest {
    /**
     * The opaque ARGB colour a chosen option shows near its box's corner.
     */
    static final int SELECTED = 0xFFFFC400;
    private Screen screen;

    @After
    public void close() {
        // Stays null when a test fails before it creates its Screen.
        if (screen != null)
            screen.close();
    }

    private void assertHighlight(boolean selected, int x, int y) {
        // Samples the last drawn frame 6 px inside the box's top-left corner, so a change shows
        // only after a frame.
        int colour = screen.pixel(x + 6, y + 6);
        if (selected)
            assertEquals(SELECTED, colour);
        else
            assertNotEquals(SELECTED, colour);
    }

    private void tap(int x, int y) {
        screen.tap(x + 30, y + 30);
        screen.frame();
    }

    @Test
    public void startShowsTheLoadingScreenThenTheDashboard() {
        screen = Screen.start();
        // Waits at most 100 frames, about 10 s at 100 ms each, then draws once so the bitmap shows
        // that state.
        screen.waitFor(() -> screen.view.viewState == 10, 100);
        screen.frame();
        assertEquals(0xFFF3EEDC, screen.pixel(50, 50));
        screen.waitFor(() -> screen.view.viewState == 1, 200);
        screen.frame();
        assertEquals(0xFF1A2A5A, screen.pixel(50, 50));
        assertHighlight(true, 293, 598);
        assertHighlight(true, 293, 845);
        assertHighlight(true, 293, 1349);
        // the highlighted time is the one each player gets
        assertEquals(600000, screen.view.turnTimeMs);
        assertHighlight(true, 563, 1098);
        assertHighlight(false, 734, 1098);
        // the landscape menu is scaled to the landscape size, 1920x1080: 968 x 1.2
        assertEquals(1161, screen.view.menuLayout.horizontalLayout.columnX[0]);
    }

    @Test
    public void eachOptionMovesItsHighlightAndChangesTheSetting() {
        screen = Screen.dashboard();
        ChessBoardView view = screen.view;
        tap(449, 598);
        assertEquals(5, view.gameType);
        assertHighlight(true, 449, 598);
        assertHighlight(false, 293, 598);
        tap(293, 598);
        assertEquals(4, view.gameType);

        tap(449, 845);
        assertEquals(1, view.level);
        assertHighlight(true, 449, 845);
        assertHighlight(false, 293, 845);

        // Time boxes along row 1098 and the turn time in ms each sets; the third, at 563, gives
        // 600000, the default the first test sees highlighted.
        int[] timeX = {293, 425, 563, 734};
        int[] times = {15000, 20000, 600000, 1200000};
        for (int i = 0; i < 4; i++) {
            tap(timeX[i], 1098);
            assertEquals(times[i], view.turnTimeMs);
            assertHighlight(true, timeX[i], 1098);
        }

        tap(425, 1349);
        assertEquals(60, view.freeSteps);
        assertEquals(60, view.game.initialFreeSteps);
        assertHighlight(true, 425, 1349);
        assertHighlight(false, 293, 1349);
    }

    @Test
    public void savedScoresAreReadBackAndAWinIsAddedToThem() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // An empty string means no score is saved yet for that level.
        assertEquals("", first.get().getPreference("scoreL1"));
        first.get().savePreference("scoreL1", 12, 3);
        first.get().savePreference("scoreL2", 4, 5);
        // Destroying this activity first makes the next one read the saved scores as it starts.
        first.pause().stop().destroy();

        screen = Screen.dashboard();
        assertEquals(12, screen.view.scores[0].wins);
        assertEquals(3, screen.view.scores[0].losses);
        assertEquals(4, screen.view.scores[1].wins);
        assertEquals(5, screen.view.scores[1].losses);

        // Choosing the second level makes the win count toward scoreL2, so 4,5 becomes 5,5 while
        // scoreL1 keeps 12,3.
        tap(449, 845);
        screen.view.setUserOrder(0);
        screen.view.players[0].markers = 2;
        screen.view.recordMatchResult();
        assertEquals("5,5", screen.activity.getPreference("scoreL2"));
        assertEquals("12,3", screen.activity.getPreference("scoreL1"));
    }
}
