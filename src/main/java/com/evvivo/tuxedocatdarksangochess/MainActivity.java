package com.evvivo.tuxedocatdarksangochess;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.Socket;

/**
 * The start: owns the game view, the Bluetooth link and the saved scores, and hands the link's
 * messages to the view.
 */
public class MainActivity extends Activity {
    static final int REQUEST_CONNECT_DEVICE = 1;

    public BluetoothService chatService;
    public ChessBoardView boardView;
    /**
     * While above 0, every incoming Bluetooth link is closed at once.
     */
    public int loginStatus = 0;
    /**
     * The online link (game type 6). Nothing in this game opens it.
     */
    public ClientThread clientThread;
    /**
     * 0 on the phone that accepted the link (server), 1 on the phone that connected (client).
     */
    private int btUserPos;

    /**
     * Codes from BluetoothService: 2 a 41-byte frame, 4 connected (ctype tells the side), 5 and 98
     * a "toast" text.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    byte[] b = (byte[]) msg.obj;
                    if (b[0] == 'C')
                        boardView.setPlayOrder(b[1], b[2], b[3], btUserPos);
                    else if (b[0] == 'X')
                        boardView.enableClick();
                    else if (btUserPos == 1)
                        boardView.onClientMessage(b);
                    else
                        boardView.onServerMessage(b);
                    break;
                case 4:
                    if (msg.getData().getInt("ctype") == BluetoothService.STATE_CONNECTED) {
                        btUserPos = 1;
                        boardView.startBtClientGame();
                    } else {
                        btUserPos = 0;
                        boardView.startBtServerGame();
                    }
                    break;
                case 5:
                case 98:
                    Toast.makeText(MainActivity.this, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatService = new BluetoothService(this, uiHandler);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        boardView = new ChessBoardView(this, this, 0, 0, dm.widthPixels, 0);
        setContentView(boardView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        boardView.pauseTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        boardView.stopAiThread();
        chatService.stop();
    }

    /**
     * The saved string, or "" when nothing is saved under key.
     */
    public String getPreference(String key) {
        return getPreferences(MODE_PRIVATE).getString(key, "");
    }

    /**
     * Saves "wins,losses", e.g. "12,3". commit() writes at once, since EXIT calls System.exit next.
     */
    public void savePreference(String key, int wins, int losses) {
        getPreferences(MODE_PRIVATE).edit().putString(key, wins + "," + losses).commit();
    }

    /**
     * Listens for the other phone and lets the user pick one to connect to.
     */
    public void openBluetoothView() {
        chatService.start();
        startActivityForResult(new Intent(this, deviceListActivity.class), REQUEST_CONNECT_DEVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == RESULT_OK) {
            String address = data.getStringExtra(deviceListActivity.EXTRA_DEVICE_ADDRESS);
            chatService.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        }
    }

    /**
     * After ms, closes an accepted socket unless the service is connected by then.
     */
    public void startTimer(final BluetoothSocket socket, int ms) {
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                int state = chatService.getState();
                if (state != BluetoothService.STATE_CONNECTED && state != BluetoothService.STATE_CONNECTED_2) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Log.i("startTimer", "close failed: " + e.getMessage());
                    }
                }
            }
        }, ms);
    }

    public void changeView(int view) {
        setContentView(boardView);
    }

    /**
     * The online game's link: one byte per write.
     */
    public static class ClientThread {
        private final Socket socket;

        public ClientThread(Socket socket) {
            this.socket = socket;
        }

        public void write(int b) {
            try {
                socket.getOutputStream().write(b);
            } catch (IOException e) {
                Log.i("ClientThread", "write failed: " + e.getMessage());
            }
        }

        public void stop() {
            try {
                socket.close();
            } catch (IOException e) {
                Log.i("ClientThread", "close failed: " + e.getMessage());
            }
        }
    }
}
