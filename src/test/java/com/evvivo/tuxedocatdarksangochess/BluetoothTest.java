/*
 * Drives two MainActivity screens through a Bluetooth game under Robolectric's shadow adapter.
 * Each screen taps Bluetooth mode and PLAY, the client returns the server's address from the
 * device list, and the test then makes the server's listener accept a shadow socket and starts
 * copy threads so bytes written on one side arrive on the other. The play test steps frames on
 * both screens in lockstep and picks each human turn's flip or move from the board state. After
 * every seat change it checks that both boards hold the same pieces. Two smaller tests close a
 * link to see the lost-link toast, and drive BluetoothService directly with piped streams.
 */
package com.evvivo.tuxedocatdarksangochess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Two phones in one sandbox (shared/GUIDE.md): the server accepts, the client picks it from the
 * device list and connects, and a copy thread each way carries one socket's output to the other's
 * input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class BluetoothTest {
    /**
     * The server's address is the only bonded device, so it is row 0 of the client's paired list.
     * The client's address is the one the server's listener reports as connecting.
     */
    static final String SERVER_ADDRESS = "00:11:22:33:44:55";
    static final String CLIENT_ADDRESS = "66:77:88:99:AA:BB";
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private Screen server;
    private Screen client;
    /**
     * Set by connectClient from the client's connected thread; the copy threads and
     * aLostLinkIsReported use its shadow streams.
     */
    private BluetoothSocket clientSocket;

    @Before
    public void enable() {
        // Enables the adapter and bonds the server device before each test, so the device list
        // opened in connectClient finds it.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(SERVER_ADDRESS)).setName("Server");
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(SERVER_ADDRESS)));
    }

    @After
    public void close() {
        // Either screen may be null, since aLostLinkIsReported starts only the client.
        for (Screen screen : new Screen[]{server, client})
            if (screen != null)
                screen.close();
    }

    /** A frame on each phone until done holds, at most maxFrames each. */
    private boolean waitFor(BooleanSupplier done, int maxFrames) {
        // Each loop step advances the server, when present, and the client by one frame, so the
        // two phones move forward together. The condition is read once more after the last frame.
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
            if (server != null)
                server.frame();
            client.frame();
        }
        return done.getAsBoolean();
    }

    /** Mode Bluetooth and PLAY on a phone on its dashboard. */
    private static void playBluetooth(Screen screen) {
        // Dashboard taps in screen pixels: Bluetooth mode, then PLAY, after which a device-list
        // request is waiting on that phone.
        screen.tap(479, 628);
        screen.tap(449, 1720);
    }

    /** The client picks the server from its device list and connects. */
    private void connectClient() {
        ShadowActivity shadow = shadowOf(client.activity);
        // Takes the device-list request PLAY started, runs that activity with the same intent and
        // clicks paired row 0, which is the server.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        deviceListActivity list = Robolectric.buildActivity(deviceListActivity.class, request).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        // Hands the list's result back to MainActivity.onActivityResult, which calls connect with
        // the picked address. connectedThread may appear only later, so frames are stepped until
        // it does, up to 50.
        shadow.receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(waitFor(() -> Screen.get(client.activity.chatService, "connectedThread") != null, 50));
        // The client's socket is read out of its connected thread because the copy threads need
        // its shadow streams.
        clientSocket = (BluetoothSocket) Screen.get(Screen.get(client.activity.chatService, "connectedThread"), "socket");
    }

    private static void copy(InputStream from, OutputStream to) {
        // Pumps bytes until read returns -1 or the stream fails. The 41-byte buffer matches one
        // frame, but a read may return fewer bytes, and those are passed on as read.
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[41];
            try {
                for (int n; (n = from.read(buffer)) > 0; ) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            } catch (IOException e) {
                // the link is closed
            }
        });
        // Daemon threads do not keep the JVM alive after a test ends with the pipes still open.
        thread.setDaemon(true);
        thread.start();
    }

    private static int value(Screen screen, String name) {
        return (int) screen.value(name);
    }

    private static boolean myTurn(Screen screen) {
        // True only on the phone whose user's seat is to move and can tap now: phase 10, clicks
        // enabled, and stepCounter and moveAnimCountdown both 0.
        return value(screen, "gamePhase") == 10 && value(screen, "clickable") == 1 && value(screen, "stepCounter") == 0
                && value(screen, "moveAnimCountdown") == 0 && screen.view.game.currentPlayer == value(screen, "userPlayer");
    }

    private static void tapCell(Screen screen, int cell) {
        screen.tap(GameTest.cellX(cell), GameTest.cellY(cell));
    }

    /**
     * A face-down cell next to the empty middle row whose piece, as the client dealt it, is of the
     * mover's side, or of a side nobody holds while the mover has none; else any face-down cell.
     */
    private int flipFor(int side) {
        // Reads the client's board because the client dealt it. Cells 9–17 and 27–35, without 13
        // and 31, lie in rows 1 and 3 beside the middle row 2 (cells 18–26). piece / 10 is the
        // side, and codes ending in 4 are skipped. For example, hidden 25 is side 2: it is picked
        // for a mover of side 2, or for a mover with no side while colorOwner[2] is 0.
        DarkChessGame game = client.view.game;
        for (int cell : new int[]{9, 10, 11, 12, 14, 15, 16, 17, 27, 28, 29, 30, 32, 33, 34, 35}) {
            int piece = game.hidden[cell];
            if (game.pieces[cell] == -1 && piece % 10 != 4
                    && (side == 0 ? client.view.colorOwner[piece / 10] == 0 : piece / 10 == side))
                return cell;
        }
        // Fallback: the lowest face-down cell anywhere. The loop has no bound, so it relies on a
        // face-down cell being left.
        for (int cell = 0; ; cell++)
            if (game.pieces[cell] == -1)
                return cell;
    }

    /** A move of the mover's side to an empty cell as {from, to}, or null. */
    private static int[] moveFor(Screen screen) {
        DarkChessGame game = screen.view.game;
        // players is indexed from 0 and seats from 1, hence currentPlayer - 1.
        int side = screen.view.players[game.currentPlayer - 1].side;
        // The first pair in cell order is returned: a face-up piece (code > 0) whose code / 10 is
        // the side, an empty target (0), and checkMove above 0.
        for (int from = 0; from < 45; from++)
            for (int to = 0; to < 45; to++)
                if (game.pieces[from] > 0 && game.pieces[from] / 10 == side && game.pieces[to] == 0
                        && game.rules.checkMove(game.pieces[from], from, to, 0, game) > 0)
                    return new int[]{from, to};
        return null;
    }

    private void assertSameBoards() {
        // The pieces arrays are compared only after both phones' move countdowns reach 0 and their
        // flip countdowns reach 0 or below.
        assertTrue(waitFor(() -> value(server, "moveAnimCountdown") == 0 && value(client, "moveAnimCountdown") == 0
                && value(server, "flipCountdown") <= 0 && value(client, "flipCountdown") <= 0, 50));
        assertArrayEquals(client.view.game.pieces, server.view.game.pieces);
    }

    @Test
    public void twoPhonesPlayTheOpeningMovesOnTheSameBoard() throws IOException {
        server = Screen.start();
        client = Screen.start();
        // Both screens must reach the dashboard, viewState 1, before any tap.
        assertTrue(waitFor(() -> server.view.viewState == 1 && client.view.viewState == 1, 200));
        playBluetooth(server);
        playBluetooth(client);
        connectClient();
        // The server's accept thread holds a shadow listener; deviceConnected makes it accept a
        // socket as if the client's address had connected.
        BluetoothServerSocket listener = (BluetoothServerSocket) Screen.get(server.activity.chatService.acceptThread, "serverSocket");
        BluetoothSocket serverSocket = shadowOf(listener).deviceConnected(adapter.getRemoteDevice(CLIENT_ADDRESS));
        // One copy thread each way: client output into server input, and server output into client
        // input.
        copy(shadowOf(clientSocket).getOutputStreamSink(), shadowOf(serverSocket).getInputStreamFeeder());
        copy(shadowOf(serverSocket).getOutputStreamSink(), shadowOf(clientSocket).getInputStreamFeeder());
        // Linked once the server's btState is 1 and the client's is 2, the server's selectState is
        // 1, and both screens show the board, viewState 0.
        assertTrue(waitFor(() -> value(server, "btState") == 1 && value(client, "btState") == 2
                && value(server, "selectState") == 1 && client.view.viewState == 0 && server.view.viewState == 0, 60));

        // the client picks its card first, then the server
        client.tap(270, 960);
        // The client's card tap reaches the server, whose btState moves to 3 before the server
        // picks its own card.
        assertTrue(waitFor(() -> value(server, "btState") == 3, 30));
        server.tap(540, 960);
        // Both phones must show the two picked cards and agree on seat order and card order, with
        // each user holding a different seat.
        assertTrue(waitFor(() -> value(client, "revealedCount") == 2 && value(server, "revealedCount") == 2, 30));
        assertArrayEquals((int[]) client.value("btUserOrder"), (int[]) server.value("btUserOrder"));
        assertArrayEquals((int[]) client.value("cardOrder"), (int[]) server.value("cardOrder"));
        int clientPlayer = value(client, "userPlayer");
        int serverPlayer = value(server, "userPlayer");
        assertNotEquals(clientPlayer, serverPlayer);

        // each seat in turn until both people have flipped and moved and the computer has played
        int[] flips = new int[4];
        int[] moves = new int[4];
        // Seats are 1, 2 and 3, which sum to 6, so the remaining seat is the computer's. For
        // example, client 1 and server 3 leave 2.
        int computer = 6 - clientPlayer - serverPlayer;
        // Runs for at most 12 seats while the client's user has not moved, the server's user has
        // not moved, or the computer has not flipped.
        for (int turn = 0; turn < 12 && (flips[clientPlayer] + moves[clientPlayer] == 0 || moves[clientPlayer] == 0
                || moves[serverPlayer] == 0 || flips[computer] == 0); turn++) {
            int player = client.view.game.currentPlayer;
            // Waits either for the seat to change with no tap, which is the computer playing, or
            // for one phone to offer its user the turn.
            assertTrue(waitFor(() -> client.view.game.currentPlayer != player || myTurn(client) || myTurn(server), 100));
            // A seat change without a tap is counted as that seat's flip.
            if (client.view.game.currentPlayer != player) {
                flips[player]++;
                assertSameBoards();
                continue;
            }
            // Only one phone should be at turn; the client is checked first.
            Screen phone = myTurn(client) ? client : server;
            int[] move = moveFor(phone);
            // With no step to an empty cell, the seat flips a cell chosen from the client's deal
            // instead.
            if (move == null) {
                tapCell(phone, flipFor(phone.view.players[player - 1].side));
                flips[player]++;
            } else {
                tapCell(phone, move[0]);
                tapCell(phone, move[1]);
                moves[player]++;
            }
            // Both phones must pass the turn on before the boards are compared.
            assertTrue(waitFor(() -> client.view.game.currentPlayer != player && server.view.game.currentPlayer != player, 60));
            assertSameBoards();
        }
        assertTrue(flips[clientPlayer] > 0 && moves[clientPlayer] > 0);
        assertTrue(flips[serverPlayer] > 0 && moves[serverPlayer] > 0);
        assertTrue(flips[computer] > 0);
    }

    @Test
    public void aLostLinkIsReported() throws IOException {
        // Only the client runs. Closing its socket's input ends its reads, so the service shows
        // the lost-link toast and clears connectedThread.
        client = Screen.dashboard();
        playBluetooth(client);
        connectClient();
        shadowOf(clientSocket).getInputStreamFeeder().close();
        waitFor(() -> "連線斷掉.".equals(ShadowToast.getTextOfLatestToast()), 30);
        assertEquals("連線斷掉.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Screen.get(client.activity.chatService, "connectedThread"));
    }

    @Test
    public void framesReadBeforeTheHandlerRunsKeepTheirBytesAndAReplacedReaderLeavesTheNewOne() throws Exception {
        // Every send and post goes through sendMessageAtTime. Each message is copied with
        // Message.obtain because the looper recycles the original after handling it; the copy
        // still points at the same obj array.
        List<Message> posted = Collections.synchronizedList(new ArrayList<>());
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                posted.add(Message.obtain(msg));
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
        // The service is built on a real MainActivity but reports to the recording handler instead
        // of uiHandler.
        BluetoothService service = new BluetoothService(Robolectric.buildActivity(MainActivity.class).setup().get(), handler);
        PipedOutputStream oldLink = new PipedOutputStream();
        PipedInputStream oldInput = new PipedInputStream(oldLink);
        // Two frames wait in the pipe before the reader starts, so it reads them back to back. If
        // the first posted array still starts with 'O', the second read did not overwrite it.
        oldLink.write(frame('O'));
        oldLink.write(frame('M'));
        service.connectStreams(oldInput, new ByteArrayOutputStream());
        assertTrue(waitForPosted(posted, 2));
        assertEquals('O', ((byte[]) posted.get(0).obj)[0]);
        assertEquals('M', ((byte[]) posted.get(1).obj)[0]);

        // a new link replaces the old one, whose stream then ends
        PipedOutputStream newLink = new PipedOutputStream();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // A second connectStreams replaces the link. Closing the old pipe's writer ends the old
        // stream, after which a third posted message is awaited.
        service.connectStreams(new PipedInputStream(newLink), sent);
        oldLink.close();
        assertTrue(waitForPosted(posted, 3));
        // With the state forced to connected, write goes to the new stream, and a 1-byte "X"
        // arrives as 41 bytes, one full frame.
        service.setState(BluetoothService.STATE_CONNECTED);
        service.write("X".getBytes());
        assertEquals(41, sent.size());
        newLink.close();
    }

    /**
     * A 41-byte frame filled with a single code byte, so byte 0 carries the code.
     */
    private static byte[] frame(char code) {
        byte[] frame = new byte[41];
        Arrays.fill(frame, (byte) code);
        return frame;
    }

    /**
     * Waits in wall time rather than frames: up to 50 sleeps of 100 ms, about 5 s.
     */
    private static boolean waitForPosted(List<Message> posted, int count) throws InterruptedException {
        for (int i = 0; i < 50 && posted.size() < count; i++)
            Thread.sleep(100);
        return posted.size() >= count;
    }
}
