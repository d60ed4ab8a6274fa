/*
 * Runs a two-phone Bluetooth RFCOMM link: one side listens through AcceptThread while the other
 * dials through ConnectThread, and whichever succeeds hands its socket to connected(), which
 * starts a ConnectedThread that reads fixed 41-byte frames. Events reach the supplied Handler as
 * Messages: what 1 for state changes, 2 for a received frame, 4 for the peer's name, and 5 or 98
 * for toast text. The state field and the three thread references are shared by these threads and
 * are changed under this object's monitor. The context must be a MainActivity, whose loginStatus
 * and startTimer the accept loop uses.
 */
package com.evvivo.tuxedocatdarksangochess;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothService {
    /**
     * Both the listening and the dialing side use this same service UUID, so two copies of the app
     * can find each other's service record.
     */
    public final  UUID appUuid = UUID.fromString("328495a2-317c-41ea-a7b1-87e10a851bd9");

    private final BluetoothAdapter bluetoothAdapter;
    private final Handler handler;

    public AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    /**
     * Holds one of the STATE_* constants; it changes only through setState after construction.
     */
    private int state;
    MainActivity activity;
    /**
     * The cast throws ClassCastException unless the context is a MainActivity; the service starts
     * in STATE_NONE without posting a state message.
     */
    public BluetoothService(Context context, Handler handler){
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        state = STATE_NONE;
        this.handler = handler;
        this.activity = (MainActivity) context;
    }

    /**
     * Posts a what=5 notice but leaves state alone, so it stays STATE_CONNECTING until connect,
     * start or stop changes it.
     */
    private void connectionFailed(){

        Message msg = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast","Unable to connect device");
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    /**
     * Closes and drops the reader only while it is the one that lost its link: a reader that
     * connected() or connectStreams() already replaced leaves the new one in place.
     */
    private synchronized void connectionLost(){
        if(connectedThread==Thread.currentThread()) {
            connectedThread.cancel();
            connectedThread = null;
        }

        Message msg = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast","連線斷掉.");
        msg.setData(bundle);
        handler.sendMessage(msg);


    }

    /**
     * Uses what=98, unlike the what=5 used for connection failure and loss notices, so the handler
     * can tell the two kinds apart.
     */
    public void showToast(String toast){
        Message msg = handler.obtainMessage(98);
        Bundle bundle = new Bundle();
        bundle.putString("toast",toast);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    public synchronized void stopAccept(){
        if(acceptThread != null){
            acceptThread.cancel();
            acceptThread = null;
        }

    }

    /**
     * A pending dial is cancelled only when state is STATE_CONNECTING, and any active reader is
     * dropped; the listener keeps running, so an incoming link can still win the race.
     */
    public synchronized void connect(BluetoothDevice device){
        showToast("connect to: "+device);

        if(state == STATE_CONNECTING){
            if(connectThread != null){connectThread.cancel();connectThread =null;}
        }

        if(connectedThread != null){connectedThread.cancel();connectedThread = null;}

        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Closes the dialer, the reader and the listener before starting the new reader. It does not
     * set state, so callers set STATE_CONNECTED or STATE_CONNECTED_2 first; channelType is posted
     * as "ctype" so the handler knows which side dialed.
     */
    public synchronized void connected(BluetoothSocket bluetoothSocket, BluetoothDevice device,int channelType){
        showToast("connected");
        if(connectThread != null){connectThread.cancel();connectThread = null;}
        if(connectedThread != null){connectedThread.cancel();connectedThread = null;}
        if(acceptThread != null){acceptThread.cancel();acceptThread = null;}

        Log.i("connected","check device");
        if(device != null) {
            Log.i("connected","device connected");
            Message msg = handler.obtainMessage(4);
            Bundle bundle = new Bundle();
            bundle.putString("device_name", device.getName());
            bundle.putInt("ctype",channelType);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        connectedThread = new ConnectedThread(bluetoothSocket);
        connectedThread.start();

    }

    /**
     * Runs a reader over streams that have no socket behind them, so its cancel() closes nothing.
     * State is not changed here, so write() passes data only if state is already a connected
     * value.
     */
    public synchronized void connectStreams(InputStream is, OutputStream os){

        if(connectedThread != null){connectedThread.cancel();connectedThread = null;}

        connectedThread = new ConnectedThread();
        connectedThread.inputStream = is;
        connectedThread.outputStream = os;
        connectedThread.start();

    }
    public synchronized int getState(){return state;}

    /**
     * Posts what=1 with the new state in arg1 and -1 in arg2.
     */
    synchronized void setState(int s){
        Log.d("bluetoothService","setState() "+state+" -> "+s);
        state = s;
        handler.obtainMessage(1, s, -1).sendToTarget();

    }

    /**
     * Unlike startAccepting, this also drops any dialer and reader; neither starts a second
     * listener while one exists.
     */
    public synchronized void start(){

        if(connectThread != null){connectThread.cancel();connectThread = null;}
        if(connectedThread != null){connectedThread.cancel();connectedThread = null;}


        if(acceptThread == null){
            acceptThread = new AcceptThread();
            acceptThread.start();
            setState(STATE_LISTEN);
        }
    }
    public synchronized void startAccepting(){
        if(acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
            setState(STATE_LISTEN);
        }
    }
    public synchronized void stop(){
        showToast("stop");
        Log.i("State to ","stop");
        if(connectThread != null){connectThread.cancel();connectThread = null;}
        if(connectedThread != null){connectedThread.cancel();connectedThread = null;}
        if(acceptThread != null){acceptThread.cancel();acceptThread = null;}

        setState(STATE_NONE);
    }

    /**
     * The state check and the reader reference are taken under the lock, but the write itself runs
     * outside it, so a blocking stream does not hold up other synchronized calls. Data is silently
     * dropped when not connected.
     */
    public void write(byte[] b ){
        ConnectedThread r;

        synchronized (this) {
            if (state != STATE_CONNECTED && state != STATE_CONNECTED_2) return;

            r = connectedThread;
            if (r == null) return;
        }

        r.write(b);

    }

    public void writeWithLength(byte[] b ,int len){
        ConnectedThread r;

        synchronized (this) {
            if (state != STATE_CONNECTED && state != STATE_CONNECTED_2) return;

            r = connectedThread;
            if (r == null) return;
        }

        r.writeWithLength(b, len);
    }

    /**
     * Listens for one incoming link and hands the first usable socket to connected().
     */
    class AcceptThread extends Thread{
        private final BluetoothServerSocket serverSocket;

        @SuppressLint("MissingPermission")
        public AcceptThread(){
            BluetoothServerSocket tmp = null;

            try {
                // The insecure variant accepts links without an authenticated link key. If it
                // throws, serverSocket stays null and run() exits at once.
                tmp = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("TuxedoCatDarkChess",appUuid);
            }catch(IOException e){
                Log.e("bluetoothService" , "listen() failed" , e);
            }
            serverSocket = tmp;
        }

        public void run(){
            Log.d("bluetoothService","BEGIN mAcceptThread:"+this);

            setName("AcceptThread");

            BluetoothSocket bSocket = null;

            // Stops once either connected state is reached or accept() fails, which also happens
            // when cancel() closes the server socket. A failed listen leaves no socket to accept on.
            while(serverSocket != null && state != STATE_CONNECTED && state != STATE_CONNECTED_2){
                try{
                    bSocket = serverSocket.accept();
                    Log.e("bluetoothService","accept() success");
                }catch(IOException e){
                    Log.e("bluetoothService","accept() failed", e);
                    break;
                }

                // While the activity's loginStatus is positive, every incoming socket is closed
                // and listening goes on.
                if(activity.loginStatus > 0 ) {
                    try {
                        bSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    continue;
                }
                // Called for every kept socket, before the state switch below decides whether the
                // socket is used.
                activity.startTimer(bSocket,2800);


                if(bSocket != null){
                    synchronized (BluetoothService.this){

                        // In STATE_LISTEN or STATE_CONNECTING the accepted socket wins and becomes
                        // a STATE_CONNECTED_2 link; connected() then closes the server socket and
                        // the loop condition fails. In any other state a link already exists or
                        // the service is stopped, so the extra socket is closed.
                        switch(state){
                            case STATE_LISTEN:
                            case STATE_CONNECTING:
                                setState(STATE_CONNECTED_2);

                                connected(bSocket,bSocket.getRemoteDevice(),STATE_CONNECTED_2);

                                break;
                            case STATE_NONE:
                            case STATE_CONNECTED:

                            case STATE_CONNECTED_2:


                                try {
                                    bSocket.close();
                                } catch (IOException e) {
                                    Log.e("bluetoothService" , "Could not close unwanted socket" , e);
                                }
                                break;
                        }

                    }

                }

            }

            Log.i("bluetoothService" , "END mAcceptThread" );
        }

        public void cancel(){
            Log.d("bluetoothService" , "cancel "+ this);

            try{
                if(serverSocket != null)
                serverSocket.close();
            }catch(IOException e){
                Log.e("bluetoothService" , "close() of server failed" , e);
            }
        }
    }

    /**
     * Dials one device and, on success, hands the socket to connected().
     */
    private class ConnectThread extends Thread{
        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        @SuppressLint("MissingPermission")
        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            this.device =device;
            try {
                tmp = device.createInsecureRfcommSocketToServiceRecord(appUuid);
                Log.e("bluetoothService","create() success");
            }catch(IOException e){
                Log.e("bluetoothService" , "create() failed" , e);
            }

            socket  = tmp;
        }
        @SuppressLint("MissingPermission")
        public void run(){
            setName("ConnectThread");

            // An ongoing device discovery slows connection attempts, so it is stopped before
            // connect().
            bluetoothAdapter.cancelDiscovery();
            try{
                socket.connect();
            }catch(IOException e){
                connectionFailed();
                Log.e("ConnectThread"," run():"+e.getMessage());
                try {
                    socket.close();
                }catch(IOException e2){
                    showToast("connecthread unable to close() socket during connection failure"+e2);
                }

                return;
            }
            // Clearing the reference first keeps connected() from calling cancel() on this thread,
            // which would close the socket that just connected.
            synchronized (BluetoothService.this){
                connectThread = null;
            }

            setState(STATE_CONNECTED);
            connected(socket,device,STATE_CONNECTED);

            if(acceptThread != null) acceptThread.cancel();

        }

        public void cancel(){
            try{
                socket.close();
            }catch(IOException e){
                showToast("connecthread close() of connect socket failed"+e);
            }
        }
    }

    /**
     * Reads incoming frames into the handler and writes outgoing ones, each padded to 41 bytes.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        public InputStream inputStream;
        public OutputStream outputStream;

        /**
         * Used by connectStreams, which sets both streams before start().
         */
        public ConnectedThread(){
            socket = null;
            inputStream = null;
            outputStream = null;
        }
        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                showToast("temp sockets not created" + e.getMessage());
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        public void run() {
            Log.i("thread run:","BEGIN mreceiverThread");
            // every message is a fixed 41-byte frame
            byte[] buffer  = new byte[41];

            while (true) {
                try {

                    // read() may return fewer bytes than asked, so reads repeat until 41 bytes
                    // arrive; for example, reads of 30 then 11 give total 41.
                    int total = 0;

                    while(total<41) {
                        int acceptLen = inputStream.read(buffer, total, 41 - total);
                        // -1: the other phone closed the link, which the check below reports
                        if(acceptLen < 0)
                            break;
                        total += acceptLen;
                    }

                    // Each frame is posted as its own copy, since the next read overwrites buffer
                    // before the handler may have used it.
                    if(total == 41)
                        handler.obtainMessage(2,total,-1,buffer.clone()).sendToTarget();
                    else {
                        connectionLost();
                        break;
                    }

                }catch(IOException e){
                    connectionLost();
                    break;
                }

            }
        }

        /**
         * Input shorter than 41 bytes is padded with spaces and longer input is cut to its first
         * 41 bytes; a 5-byte move goes out as those 5 bytes followed by 36 spaces.
         */
        public void write(byte[] buffer){
            try{

                byte[] targetBuffer = new byte[41];
                Arrays.fill(targetBuffer, (byte)' ');
                if(buffer.length > 41)
                    System.arraycopy(buffer,0,targetBuffer,0,41);
                else {
                    System.arraycopy(buffer, 0, targetBuffer, 0, buffer.length);
                    for (int i = 0; i < buffer.length; i++) {
                        Log.i("write data", "b[" + i + "]=" + targetBuffer[i]);
                    }
                }
                outputStream.write(targetBuffer);

                outputStream.flush();
                Log.i("Write2:","data write:"+new String(targetBuffer));
            }catch(IOException e){
                // Dropping to STATE_NONE makes the service's write methods ignore later data; the
                // reader thread is not cancelled here.
                setState(STATE_NONE);
                Log.i("Write:","Exception during write"+e.getMessage());
                showToast("Exception during write"+e.getMessage());
            }
        }


        /**
         * len must be between 0 and 41 and no more than buffer.length; otherwise System.arraycopy
         * throws IndexOutOfBoundsException, which is not an IOException and so is not caught here.
         */
        public void writeWithLength(byte[] buffer,int len){
            try{
                byte[] targetBuffer = new byte[41];
                Arrays.fill(targetBuffer, (byte)' ');

                System.arraycopy(buffer,0,targetBuffer,0,len);
                outputStream.write(targetBuffer);
                outputStream.flush();
                Log.i("Write1:","data write:"+new String(targetBuffer));
            }catch(IOException e){
                setState(STATE_NONE);
                Log.i("Write1:","Exception during write"+e.getMessage());
                showToast("Exception during write"+e.getMessage());
            }
        }
        /**
         * Closing the socket makes a blocked read throw, so run() calls connectionLost(); by then
         * this thread is no longer the current reader, so only the what=5 notice is posted.
         */
        public void cancel(){
            try{
                if(socket != null)
                socket.close();
            }catch(IOException e){
                showToast("close() of connect socket failed"+e.getMessage());
            }
        }
    }

    /**
     * STATE_CONNECTED marks a link this side dialed and STATE_CONNECTED_2 one it accepted; write
     * methods accept both.
     */
    public final static int STATE_NONE = 0;
    public final static int STATE_CONNECTING = 2;
    public final static int STATE_LISTEN = 1;
    public final static int STATE_CONNECTED = 3;
    public final static int STATE_CONNECTED_2 = 4;
}
