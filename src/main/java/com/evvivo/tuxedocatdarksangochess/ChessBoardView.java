/*
 * Runs a three-player dark chess game on a SurfaceView. Touches, AI replies and Bluetooth or
 * network messages all become move strings that go through processMove into
 * DarkChessGame.requestMove. TimerThread draws a frame about every 100 ms and counts down the
 * current player's clock. onDraw switches on viewState (loading, dashboard, board) and then on
 * gamePhase, and the drawing helpers also count down stepCounter, flipCountdown and
 * moveAnimCountdown, so frames drive round, turn and animation changes. LoadThread runs
 * initializeGame, which scales bitmaps, builds the layouts and the game, then shows the dashboard.
 * stepCounter, gamePhase and clickable are read and written from the UI, timer and AI threads.
 */
package com.evvivo.tuxedocatdarksangochess;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// Game view: draws the board, the dashboard and the players; runs the timer, AI and loading threads
public class ChessBoardView  extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Frame loop and turn clock in one thread: each pass may block while paused, takes 100 ms off
     * the current player's clock, draws one frame, then sleeps 100 ms. A paused thread blocks in
     * wait() until resumeTimer notifies it.
     */
    public class TimerThread extends Thread
	{
		/**
		 * Checked once per pass, so a frame already started still finishes before the thread
		 * blocks.
		 */
		private boolean paused=false;
		private boolean active=true;
		/**
		 * Full time per player; startNetGame overwrites it before calling resetPlayerTimes.
		 */
		private int timeoutMs;
		private int playerCount;

		/**
		 * Fills the clocks of the first num players at creation, so the players array must already
		 * be allocated, which the view's constructor does.
		 */
		public TimerThread(int num,int timeout)
		{
			for(int i=0;i<num;i++)
				players[i].timeLeft=timeout;
			timeoutMs=timeout;
			playerCount=num;
		}
		public void resetPlayerTimes()
		{
			for(int i=0;i<playerCount;i++)
				players[i].timeLeft=timeoutMs;
		}
		public void pause() {
			paused = true;
		}
		/**
		 * The flag is cleared before the notify, so the woken thread does not block again on its
		 * next pass.
		 */
		public void resumeTimer()
		{
			paused=false;
			synchronized (this) {  
				this.notifyAll();
			} 
		}
		@Override
		public void run() {
			paused=false;
			try {
				while (active) 
				{
					Canvas c = null;
					// wait() needs this thread object's monitor, so the check and the wait sit
					// inside the same synchronized block.
					synchronized (this) { 
						if (paused) 
							wait();
					}  
					// GAMING (10) is the largest phase value, so only the gaming phase ticks, and
					// only while stepCounter is 0, which stops the clock during move, flip and
					// banner countdowns.
					if( gamePhase>=GamePhase.GAMING.getValue() && stepCounter==0)
					{
						// currentPlayer is 1-based; 0 means no player is set, and nothing ticks.
						int pIdx=game.currentPlayer;
						if (pIdx>0)
						{
							// The clock is clamped to 0 before onPlayerTimeout so the panel shows
							// 00:00; the timeout is raised only while game.timedOut for that
							// player is still 0.
							if (players[pIdx-1].timeLeft<=0 && game.timedOut[pIdx]==0)
							{
								players[pIdx-1].timeLeft=0;
								onPlayerTimeout(pIdx);
							} else if (players[pIdx-1].timeLeft>0) {
								// One 100 ms step per pass matches the sleep at the end; a 600000
								// ms turn lasts 6000 passes.
								players[pIdx-1].timeLeft-=100;
							}
						}
					}
					
					try {
						// lockCanvas can return null while the surface is not ready; onDraw
						// ignores a null canvas and the post in finally is skipped.
						c = holder.lockCanvas();
						synchronized (holder)
						{
							onDraw(c);
						}
					} catch (Exception e) {
						Log.i("TimerThread", "Exception" + e.getMessage());
						e.printStackTrace();
					} finally {
						if (c != null) {
							holder.unlockCanvasAndPost(c);
						}
					}
					// Sets the frame rate and the clock step; an interrupt here ends the loop and
					// the thread.
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Waits 1.5 s so the view can come up, then runs initializeGame off the UI thread; the loading
	 * screen shows meanwhile because loadScaledImages sets viewState 10 early.
	 */
	public class LoadThread extends Thread //load resource after gui
	{
		@Override
		public void run() {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				Log.i("loadresourcethread", "exception");
			}
			initializeGame();
		}
	}
	/**
	 * Plays the computer's turns. Each pass waits for flip and move animations to end, encodes the
	 * board plus the side letter, asks the engine for a move, hands the reply to processMove, then
	 * sleeps on aiLock until wake().
	 */
	public class AiThread extends Thread
	{
		public long thinkMs;
		public long lastThinkMs;
		/**
		 * Created with the thread and released by run() once running is false.
		 */
		public ailib engine;
		/**
		 * Cleared by stopAiThread, which then wakes the thread so it leaves the loop and frees the
		 * engine.
		 */
		public boolean running;
		/**
		 * 1 means the thread should wait after its move; wake() sets 0, so a wake that comes
		 * before the thread reaches wait() still counts and the next wait is skipped.
		 */
		private int waitFlag;
		public AiThread()
		{
			engine=new ailib ();
			running=true;
			waitFlag=1;
			Log.i("ai thread"," created");
		}
		/**
		 * Called by startAiThread for every AI turn after the first, and by stopAiThread to let
		 * the loop end.
		 */
		public void wake ()
		{
		    synchronized (aiLock) 
			{
				try
				{
					waitFlag=0;
					aiLock.notifyAll();
				}
				catch (Exception e)
				{
					return;
				}
			}
			
		}
		@Override
		public void run() {
			String aiResult="";
			byte [] aiReply=new byte [20];
			
			while (running)
			{
				// Polls every 250 ms; a finished flip leaves flipCountdown at -1, which counts as
				// done. The engine thus sees the board after the previous move is applied.
				while(flipCountdown>0 || moveAnimCountdown>0)
				{
					try
					{
						Thread.sleep(250);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				
				String encodeBoard=game.encodeBoard();
				// The board encoding is followed by one colour letter from getCurrentPlayerColor,
				// e.g. "R" for side 2.
				String input=encodeBoard+getCurrentPlayerColor();
				Log.i("AI board:"+players[game.currentPlayer-1].flipped,input);
		        long thinkStartMs=System.currentTimeMillis();
				// level 1 picks the full search; any other value picks the easy one.
				if(level==1)
				{
		        	aiResult=engine.searchMove(input, players[game.currentPlayer-1].flipped);
				}else 
					aiResult=engine.searchMoveEasy(input, players[game.currentPlayer-1].flipped);
		        // Wall-clock time of the search, handed to requestMove through processMove.
		        thinkMs=System.currentTimeMillis()-thinkStartMs;
		        // The reply buffer is zeroed each time so bytes from a longer previous reply do
		        // not remain; a reply longer than 20 bytes makes arraycopy throw.
		        Arrays.fill(aiReply, (byte)0);
		        byte[] bs = aiResult.getBytes();
				Log.i("AI return:",aiResult);
		        System.arraycopy(bs, 0, aiReply, 0, bs.length);
				lastThinkMs=thinkMs;
				// Same path as a human move: processMove validates, starts the animation and sets
				// stepCounter for the next hand-off.
				processMove(aiReply,lastThinkMs);
				
					
				synchronized (aiLock) 
				{				
					try
					{
						// Waits only if no wake() arrived during the search.
						if (waitFlag==1)
			        		aiLock.wait();
						Log.i("AI wait return:",aiResult);
					} 
					catch (InterruptedException e)
					{
						Log.i("AI wait :", " InterruptedException:"+e.getMessage());
					}
				}
				// Re-armed after each wake so the next pass waits again.
				waitFlag=1;
				
			}
			Log.i("AI thread :","  stopped");
			// Engine resources are released on this thread once the loop ends.
			engine.releaseAi3();
			engine.releaseAiHalf();
		}
	}
	/**
	 * Set in the constructor; the static getResourceId and initSounds rely on it.
	 */
	static Context appContext;
	/**
	 * Frame count of banner, card and drop animations; disableAnimation sets 0 and enableAnimation
	 * 20. Static, so every instance shares it.
	 */
	static int animFrames=19;
	/**
	 * Frame count of move and flip animations; the move arrow advances one step per frame.
	 */
	private int animSteps=4;
	/**
	 * Monitor between wake() and the AI thread's wait.
	 */
	private final Object aiLock = new Object(); // 对象锁
	private Bitmap []bitmaps;
	
	/**
	 * Turn time in ms for every player; the dashboard sets 15 s, 20 s, 10 min or 20 min.
	 */
	public int turnTimeMs=600000;
	/**
	 * Held by resetGame while the board and players are cleared.
	 */
	private Lock boardLock=new ReentrantLock();
	/**
	 * Indexed by side 0..3; "-" means no side yet. The letter is sent to the AI engine.
	 */
	public String [] colorCodes={"-","B","R","G"};
	public DarkChessGame game;
	String[] suitCodes={"-","C","S","H"};
    /**
     * One drop height per square: 9 columns by 5 rows.
     */
    int[] dropOffsets=new int[45];
	/**
	 * 1 lets board touches reach game.doClick; 0 blocks them during AI or remote turns.
	 */
	private int clickable;
    /**
     * flipCountdown is set to animSteps after a flip and counted down in drawBoardPieces; -1 marks
     * it done. moveAnimCountdown counts arrow frames and the move is executed when it reaches 0.
     */
    private int flipCountdown, moveAnimCountdown;
    /**
     * Pixel origin, target and per-frame step of the move arrow, computed on its first frame.
     */
    private int moveFromX,moveFromY,moveToX,moveToY,moveStepX,moveStepY;
 	/**
 	 * Index is side 1..3; the value is the order in which that side was claimed (1, 2, 3), 0 if
 	 * unclaimed.
 	 */
 	int [] colorOwner=new int [colorCodes.length];
    /**
     * 1..3 names the round's winning player; 0 and negative values come from checkWinner and give
     * no marker.
     */
    private int roundWinner;
	
	/**
	 * While nonzero, drawResult does not move to the next round and shows a waiting banner.
	 */
	private int waitingForOpponent;
    /**
     * players is indexed by player number minus 1. scores holds saved wins and losses for
     * level 0 and 1.
     */
    PlayerInfo[] players;
    PlayerInfo[] scores;

    /**
     * Player numbers 1..3 behind the three face-down cards, shuffled by startNormalGame or set by
     * setPlayOrder.
     */
    private int[] cardOrder=new int[3];
	
	private String lastResponse;
	/**
	 * 0-based player with more than one round marker, or -1; set by recordMatchResult.
	 */
	private int winnerIndex;
	
	private int roundNumber;
	private int maxRounds;
	
	/**
	 * Bluetooth cards already claimed; at 2 the card screen starts its closing countdown.
	 */
	private int revealedCount=0;
	/**
	 * Keeps recordMatchResult to one run per match.
	 */
	private boolean resultRecorded;
	private AudioManager audioManager;
    private SoundPool soundPool;
    int capSoundId, dongSoundId;
    private int transitionSoundId;
    /**
     * Music stream volume as a fraction read once at start, e.g. 7 of 15 gives about 0.47.
     */
    private float volumeRatio;
	private int soundState=0;
    /**
     * Initial free-step count given to DarkChessGame; the dashboard sets 30 or 60.
     */
    public int freeSteps=30;
    /**
     * The dashboard sets 4 or 5, 5 being Bluetooth; startNetGame sets 6, and pressing play while
     * above 5 increments it.
     */
    public int gameType=4;
    public TimerThread timerThread = null;
    
    public AiThread aiThread=null;
	public LoadThread loadThread=null;
	public int netPlayerIndex;

	/**
	 * 1 while waiting for a card pick, 101..103 once card 1..3 is picked, 0 after the card screen
	 * ends.
	 */
	private int selectState;
	/**
	 * 1 for the Bluetooth server, 2 for the client, 3 for the server once the client's card order
	 * has arrived.
	 */
	private int btState;
	BoardPosition boardLayout;
	/**
	 * Each name's position is the bitmap slot used throughout the view, so the order cannot
	 * change. Digit images start at 12, so digit d draws bitmaps[d+12].
	 */
	private static String resourceNames[] = 
		{ 
		"black","weakblack","green","weakgreen","red","weakred",//0 1 2 3 4 5
		"blackman","greenman",//6 7
		"infoframe","stepframe",//8 9
		"redman","redstepframe",//10 11
		"number0","number1","number2","number3","number4","number5","number6","number7","number8","number9",
		"dig_0","dig_1","dig_2","dig_3",
		"dig_4","dig_5","dig_6","dig_7",
		"dig_8","dig_9",//12-31
		"backon","speakeroff",//32-33
		"exiton","bcannon","bhorse","belephant","bassit","bking",//34-39
		"rcannon","rhorse","relephant","rassit","rking","csoldier","cking",//40-46
		"sbcannon","sbhorse","sbelephant","sbassit","sbking",//47-51
		"srcannon","srhorse","srelephant","srassit","srking",//52-56
		"scsoldier","scking",//57-58
		"shapecat","shapeman",//59-60
		"ng","board","semicolonblack","speakeron","dark","sdark",///61-66
		"edge","select","selectto","selectflip","infoframe_red","baronly",//67-72
		"circlebutton","ace_card","king_card","queen_card","back_card","star",//73-78
		"redstar","black2","weakblack2","green2","weakgreen2","red2","weakred2",//79-85
		"dashboardh","dashboardexit","dashboardplay","dashboardlevel1","dashboardlevel2","dashboardmode1","dashboardmode2",//86-92
		"dashboardmode3","dashboardmode4","dashboardv","dashboardsave2","dashboardsave3","dashboardsave4","dashboardsave5",//93-99
		"dashboardstep1","dashboardstep2","dashboardtime1","dashboardtime2","dashboardtime3","dashboardtime4",//100-105
		"vertboard","timeout","opening","openingh"
		};
    /**
     * Default 2 matches the default 600000 ms turn time.
     */
    public int timeOptionIndex=2;
	/**
	 * 0 picks the easy search and the weak icons; 1 picks the full search.
	 */
	public int level=0;
	public int selectedOption=0;
	public int pendingAction=0;
    
	/**
	 * Landscape size is derived from the portrait size in initializeGame; applyOrientation picks
	 * which pair becomes boardWidth/boardHeight.
	 */
	private int landscapeHeight;
	private int screenWidth;
	private int boardWidth;
	private int boardHeight;
	private int landscapeWidth;
	private int screenHeight;

	/**
	 * Filled by loadScaledImages; applyOrientation points bitmaps at this array in portrait and at
	 * the unscaled one in landscape.
	 */
	private static Bitmap [] scaledBitmaps=new Bitmap [resourceNames.length];
	private static Bitmap [] unscaledBitmaps=new Bitmap [resourceNames.length];
	/**
	 * Shared frame counter whose meaning depends on the current phase: move hand-off, banner, card
	 * or drop countdown.
	 */
	private int stepCounter,orientation;
	public int viewState=-1;//0-gaming,1-dashboard,2-leaving dashboard,3-dashboard countdown,10-loading animation
	/**
	 * gamePhase holds a GamePhase value; userPlayer is the local user's 1-based player number, 0
	 * until a card is picked.
	 */
	private int gamePhase=1,userPlayer;
    private int []btUserOrder=new int [2];//bluetooth mode server:0,client:1
    private int []btOrderPos=new int[2];//card positions 101-103
	DashboardLayout menuLayout;

	int textStepX=1;
	int textStepY=1;
	private boolean initialized=false;
	
	int offsetX;
	int offsetY;
	int frameWidth;
	int bottomMargin;
	MainActivity activity;

	/**
	 * onDraw switches on the raw values 2, 3, 4, 5, 7 and 10. FINISHLOAD and DISPGNETENDGAME have
	 * no case, so those phases draw the board with no overlay. GAMING is the largest value, which
	 * the timer's >= test relies on.
	 */
	public enum GamePhase {
		LOADING(0),
        GAMING(10),
        FINISHLOAD(1),
		DISPRESULT(2),
		DISPSHOWROUND(3),
		DISPENDGAME(4),
		DISPPUTANIMATE(5),
		DISPRESTARTGAME(7),
		DISPGNETENDGAME(6);
		private int value;
		private GamePhase(int valueIn) {
			this.value = valueIn;
		}
		public int getValue() {
			return value;
		}
	}

	SurfaceHolder holder;

	/**
	 * Shared by all drawing helpers, which change its colour, size and alpha; onDraw resets the
	 * alpha after drawing pieces.
	 */
	private Paint paint;

	// 构造函数 SurfaceView初始化
	public ChessBoardView(Context context,MainActivity hostActivity,int x,int y,int boardWidth,int bottomedge) {
		super(context);
		offsetX=x;
		offsetY=y;
		frameWidth=boardWidth;
		bottomMargin=bottomedge;
		// appContext and activity are set before initSounds because it uses both.
		ChessBoardView.appContext=context;
		this.activity=hostActivity;
		holder=getHolder();

		paint=new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		orientation = getResources().getConfiguration().orientation;

		initSounds();
		holder.addCallback(this);
		// Players are created here because TimerThread's constructor and every drawing helper
		// index them from the start.
		players=new PlayerInfo[3];
		players[0]=new PlayerInfo();
		players[1]=new PlayerInfo();
		players[2]=new PlayerInfo();
		// Two saved score slots, one for each level.
		scores=new PlayerInfo[2];
		scores[0]=new PlayerInfo();
		scores[1]=new PlayerInfo();
	}
	
	/**
	 * stepCounter > 0 means a move or flip was just made; each frame draws the current player's
	 * large icon and counts down. At 10 it jumps to 6, and at 1 the turn is handed to the user,
	 * the AI or the Bluetooth peer.
	 */
	private void drawGamingPhase(Canvas canvas) {
		if (stepCounter>0)
		{
			stepCounter--;
			drawPlayerPiece(canvas);

			int notifyLevel=game.notifyEnabled;
			switch (stepCounter)
			{
				// A flip starts at animFrames, e.g. 19, so frames go 18..10, then 6..1. A move
				// starts at 10 and first reaches 9, so it never jumps.
				case 10:
					stepCounter-=4;
					// Clears the finished-flip mark (-1) so the AI thread's animation wait can
					// end.
					if(flipCountdown==-1 && aiThread!=null)
					{
						flipCountdown=0;
					}
					break;
				case 1:
					if(gameType==5)
					{
						// Outside the client role (btState 2) the view does not start turns
						// itself; it only blocks clicks when it is not the user's turn.
						if(btState!=2)
						{
							if(userPlayer!=game.currentPlayer)
							{
								Log.i("drawInGaming:","user btmode!=2 no click");
								disableClick();
							}
							return;
						}
						
						// The second Bluetooth player's turn sends the cancel message and blocks
						// clicks.
						if(game.currentPlayer==btUserOrder[1])
						{
							sendCancel();
						}
						else if(userPlayer==game.currentPlayer)
						{
							enableClick();
						}else 
						{
							disableClick();	
							Log.i("drawInGaming:","startAI, userOrder="+userPlayer+",btuserOrder[1]="+btUserOrder[1]+",cb.curplayer="+game.currentPlayer);
							startAiThread();
						}
					}
					else if(userPlayer==game.currentPlayer)
					{
						Log.i("drawInGaming:","user click");
						clickable=1;
					}
					else 
					{
						Log.i("drawInGaming:","user no click");
						clickable=0;
						// Game type 8 never starts the local AI.
						if(gameType!=8) 
							startAiThread();
					}
					break;
			}
		}
	}
	
	/**
	 * Counts the drop animation down; at 0 a positive roundNumber shows the round banner next,
	 * otherwise play starts at once.
	 */
	private void drawPutAnimate(Canvas canvas) {
		stepCounter--;
		drawDropAnimation(canvas, stepCounter);
		if (stepCounter <= 0)
		{
			if (roundNumber>0)
			{
				gamePhase=GamePhase.DISPSHOWROUND.getValue();
				stepCounter=animFrames;
			}
			else
			{
				gamePhase = GamePhase.GAMING.getValue();
			}
		} 
	}
	/**
	 * Shows the restart banner while counting down. At 0 the board is reset and the drop animation
	 * starts; shuffleDropOffsets runs after resetGame so its DISPPUTANIMATE phase replaces the
	 * GAMING phase that resetGame sets.
	 */
	private void drawRestartGame(Canvas canvas)
	{
		stepCounter--;
		if (stepCounter <= 0) 
		{
			resetGame();
			game.restorePlayer();
			shuffleDropOffsets();
			
			if(userPlayer==game.currentPlayer)
				clickable=1;
			else
			{	
				clickable=0;
			}
		} else
		{
			drawRoundText("Round restart!! ", stepCounter, canvas);
		}
	}
	
	/**
	 * showRoundResult starts this at 10 frames with the winner's star drawn on its panel. At 0 the
	 * winner gets a marker, then either the next round starts or the match ends.
	 */
	private void drawResult(Canvas canvas) 
	{
		if (stepCounter>0)
		{
			if (roundWinner > 0)//draw reward marker
			{
				canvas.drawBitmap(bitmaps[79],
						boardLayout.getPanelX(roundWinner - 1)
								+ bitmaps[71].getWidth()
								- bitmaps[79].getWidth() / 2,
						boardLayout.getPanelY(roundWinner - 1)
								- bitmaps[79].getHeight() / 2, paint);
			}
			stepCounter--;
			if(stepCounter==0)
			{
				if (roundWinner>0)
					players[roundWinner-1].markers++;
				if(waitingForOpponent==0)
				{
					if (roundNumber<maxRounds)
					{
						roundNumber++;
						// Round r starts with player r mod 3, with 0 mapped to 3: round 2 gives
						// player 2, round 3 player 3, round 4 player 1.
						if(roundNumber%3==0)
						{
							game.setPlayer(3);
						}
						else
						{				
							game.setPlayer(roundNumber%3);
						}
						stepCounter = animFrames;//start showing round
						// resetGame puts the phase at GAMING; shuffleDropOffsets then switches it
						// to the drop animation and resets stepCounter.
						resetGame();
						shuffleDropOffsets();
					} 
					else
					{
						gamePhase = GamePhase.DISPENDGAME.getValue();
					}
				}
				else
				{
					drawBanner("........",canvas,0,0);
				}
			}
		}
	}

	/**
	 * Draws the three cards at 1/4, 2/4 and 3/4 of the width at half height. A face is bitmap
	 * cardOrder+73, so 1..3 gives ace, king or queen; 77 is the back.
	 */
	private void drawCardSelect(Canvas canvas)
	{
		int topY;
		int leftMargin=boardWidth/4;
		topY=boardHeight/2;
		int [] bmpIdx={77,77,77};//back_card
		// Bluetooth shows every card either device has picked, and counts down only after both
		// have picked.
		if(gameType==5) 
		{
			if(btUserOrder[0]>0)
			{
				bmpIdx[btOrderPos[0]-101]=cardOrder[btOrderPos[0]-101]+73;
			}
				
			if(btUserOrder[1]>0)
			{
				bmpIdx[btOrderPos[1]-101]=cardOrder[btOrderPos[1]-101]+73;
			}

			canvas.drawBitmap(bitmaps[bmpIdx[0]], 
					leftMargin - bitmaps[77].getWidth() / 2,
					topY - bitmaps[77].getHeight() / 2, paint);
			canvas.drawBitmap(bitmaps[bmpIdx[1]], 
					2 * leftMargin - bitmaps[77].getWidth() / 2,
					topY - bitmaps[77].getHeight() / 2, paint);
			canvas.drawBitmap(bitmaps[bmpIdx[2]], 
					3 * leftMargin - bitmaps[77].getWidth() / 2,
					topY - bitmaps[77].getHeight() / 2, paint);
			if(revealedCount==2 && stepCounter>0)
			{
				stepCounter--;
				if(stepCounter==0)
				{
		        	selectState=0;
					shuffleDropOffsets();
					stepCounter = animFrames;
					Log.i("drawSelectCard", "fiinished");					
				}
			}
			
			return;
		}
		switch(selectState)
		{
			case 101:
				bmpIdx[0]=cardOrder[0]+73;
				// In single mode, with animFrames 19 only the chosen card is face up from 19 down
				// to 6; from 5 to 1 all three are shown.
				if(stepCounter>0 && stepCounter<6)//show the cards
				{
					bmpIdx[1]=cardOrder[1]+73;
					bmpIdx[2]=cardOrder[2]+73;
				}
				break;
			case 102:
				bmpIdx[1]=cardOrder[1]+73;
				if(stepCounter>0 && stepCounter<6)//show the cards
				{
					bmpIdx[0]=cardOrder[0]+73;
					bmpIdx[2]=cardOrder[2]+73;
				}break;
			case 103:
				bmpIdx[2]=cardOrder[2]+73;
				if(stepCounter>0 && stepCounter<6)// show the cards
				{
					bmpIdx[0]=cardOrder[0]+73;
					bmpIdx[1]=cardOrder[1]+73;
				}break;
			default:break;
		}
		
		canvas.drawBitmap(bitmaps[bmpIdx[0]], 
				leftMargin - bitmaps[77].getWidth() / 2,
				topY - bitmaps[77].getHeight() / 2, paint);
		canvas.drawBitmap(bitmaps[bmpIdx[1]], 
				2 * leftMargin - bitmaps[77].getWidth() / 2,
				topY - bitmaps[77].getHeight() / 2, paint);
		canvas.drawBitmap(bitmaps[bmpIdx[2]], 
				3 * leftMargin - bitmaps[77].getWidth() / 2,
				topY - bitmaps[77].getHeight() / 2, paint);
		// At 0 the card screen closes and the drop animation begins, which onDraw only reaches
		// once selectState is 0.
		if(stepCounter>0)
		{
			stepCounter--;
			if(stepCounter==0)
			{
	        	selectState=0;
				shuffleDropOffsets();
				stepCounter = animFrames;
				Log.i("drawSelectCard", "fiinished");
			}
		}
	}
	/**
	 * Counts the round banner down; at 0 it resets the board, which sets GAMING, and refills
	 * stepCounter so drawGamingPhase hands out the first turn when it counts to 1.
	 */
	private void drawRoundBanner(Canvas canvas) 
	{
		stepCounter--;
		if(stepCounter<=0)
		{
			resetGame();
			stepCounter=animFrames;
			if(userPlayer==game.currentPlayer)
				clickable=1;
			else
			{	
				clickable=0;
			}
			
		}
		else
		{
			if(roundNumber<maxRounds)
			{
				drawRoundText("Round "+roundNumber,stepCounter,canvas);
			}
			else
			{
				drawRoundText("Last Round",stepCounter,canvas);
				onRoundEndHook();
			}
		}
	}

	/**
	 * Slides the banner right by 40 px per elapsed frame, holding it for six frames at the middle.
	 * With 19 frames it holds at 360 px for elapsed frames 9 to 14; frame 1 plays the transition
	 * sound if notifications are on.
	 */
	private void drawRoundText(String roundName, int j2, Canvas canvas)
	{
		int displacement;
		// if counter==animFrames/2, pause and display the label, else quick
		// move away
		int countdown=animFrames-j2;
		if (countdown>=animFrames/2 && countdown<=(animFrames/2+5))
		{
			displacement = (animFrames/2) * 40;				
		} else 
		{
			if(countdown==1)
			{
				if(game.notifyEnabled==1)
					playTransitionSound();
			}
			displacement = countdown * 40;
		}
		drawBanner(roundName, canvas, displacement,displacement);
	}
		
	/**
	 * For each of the three panels: frame (71 for the current player, 8 otherwise), one star per
	 * round marker, side icon, timeout stamp, a four-digit count, the score and an mm:ss clock,
	 * with each digit drawn as bitmaps[d+12].
	 */
	private void drawPlayers(Canvas canvas)
	{
		int i,j,c,drawableIdx;
		
		for (j = 0; j < 3; j++) 
		{
			int b4=players[j].losses/1000;
			b4+=12;
			// Hundreds, tens and units of wins: 57 wins gives digits 0, 5, 7, so bitmaps 12, 17,
			// 19.
			int b2=(players[j].wins%1000)/100;
			b2+=12;
			int b1=(players[j].wins%100)/10;
			b1+=12;
			int b0=(players[j].wins%10)+12;
			
			// score+bonus split into thousands..units: 320 draws bitmaps 12, 15, 14, 12.
			int s4=(players[j].score+players[j].bonus)/1000+12;
			int s2=((players[j].score+players[j].bonus)%1000)/100+12;
			int s1=((players[j].score+players[j].bonus)%100)/10+12;
			int s0=((players[j].score+players[j].bonus)%10)+12;
			int markerIdx;
			if (this.game.currentPlayer - 1 == j) 
			{
				markerIdx=71;
			} else 
			{
				markerIdx=8;
			}
			canvas.drawBitmap(bitmaps[markerIdx],boardLayout.getPanelX(j), boardLayout.getPanelY(j), paint);

			for (i = 0; i < players[j].markers; i++) 
			{
				canvas.drawBitmap(bitmaps[78], boardLayout.getPanelX(j) + i* bitmaps[78].getWidth(), boardLayout.getPanelY(j)- bitmaps[78].getHeight() / 2, paint);
			}
			
			// Skipped for the current player during a gaming countdown because drawPlayerPiece
			// draws its enlarged icon then.
			if(!(gamePhase == GamePhase.GAMING.getValue()  && stepCounter>0 && j==game.currentPlayer-1)) {
				switch (players[j].side) 
				{
				case 1:
					// The user's own side uses the man images (6, 10, 7). Other players use
					// black/red/green images, the weak ones when level is 0.
					if(userPlayer-1==j)
						drawableIdx=6;
					else{
						c=0;
						// Side 1 icons: black (0) at level 1, weak black (1) at level 0; flipped 1
						// adds 80 for the second image set, e.g. 1 becomes 81.
						if(level==0)
							c=1;
						if(players[j].flipped==1)
							c+=80;
						drawableIdx=c;
					}break;
				case 2:
					if (userPlayer-1==j)
						drawableIdx=10;
					else{
						c=0;
						if (level==0)
							c=5;
						else if(level==1)
							c=4;
						if(players[j].flipped==1)
							c+=80;
						drawableIdx=c;
					}break;
				case 3: 
					if(userPlayer-1==j)
					{
						drawableIdx=7;
					}	
					else
					{
						c=0;
						if(level==0)
							c=3;
						else if(level==1)
							c=2;
						if(players[j].flipped==1)
							c+=80;
						drawableIdx=c;
					}
					break;
				default:
					drawableIdx=userPlayer-1==j?60:59;break;
				}
				canvas.drawBitmap(bitmaps[drawableIdx], boardLayout.getSideIconX(j), boardLayout.getSideIconY(j), paint);
				// bitmaps[107] is the timeout image; it also marks side 4.
				if(game.timedOut[j+1]==1 || game.players[j].side==4)
					canvas.drawBitmap(bitmaps[107], boardLayout.getPanelX(j)+17, boardLayout.getPanelY(j)+21, paint);
			}
			canvas.drawBitmap(bitmaps[b4], boardLayout.getDigitX(j,0,0),boardLayout.getDigitY(j,0) , paint);

			canvas.drawBitmap(bitmaps[b2], boardLayout.getDigitX(j,0,1),boardLayout.getDigitY(j,0) , paint);
			canvas.drawBitmap(bitmaps[b1], boardLayout.getDigitX(j,0,2),boardLayout.getDigitY(j,0) , paint);
			canvas.drawBitmap(bitmaps[b0], boardLayout.getDigitX(j,0,3),boardLayout.getDigitY(j,0), paint);
			
			canvas.drawBitmap(bitmaps[s4], boardLayout.getDigitX(j,2,0),boardLayout.getDigitY(j,2) , paint);
			
			canvas.drawBitmap(bitmaps[s2], boardLayout.getDigitX(j,2,1),boardLayout.getDigitY(j,2) , paint);
			canvas.drawBitmap(bitmaps[s1], boardLayout.getDigitX(j,2,2),boardLayout.getDigitY(j,2) , paint);
			canvas.drawBitmap(bitmaps[s0], boardLayout.getDigitX(j,2,3),boardLayout.getDigitY(j,2) , paint);
			// timeLeft 605000 ms gives 10 minutes and 5 seconds, drawn as 1 0 : 0 5.
			int minutes=players[j].timeLeft/1000/60;
			int seconds=(players[j].timeLeft/1000)%60;
			
			int m2=(minutes/10)+12;
			int m1=(minutes%10)+12;
			canvas.drawBitmap(bitmaps[m2], boardLayout.getClockX(j,0), boardLayout.getClockY(j), paint);
			canvas.drawBitmap(bitmaps[m1], boardLayout.getClockX(j,1), boardLayout.getClockY(j), paint);
			canvas.drawBitmap(bitmaps[63], boardLayout.getClockX(j,2)+2, boardLayout.getClockY(j), paint);
			int s2d=12+(seconds/10);
			int s1d=12+(seconds%10);
			canvas.drawBitmap(bitmaps[s2d], boardLayout.getClockX(j,3), boardLayout.getClockY(j), paint);
			canvas.drawBitmap(bitmaps[s1d], boardLayout.getClockX(j,4), boardLayout.getClockY(j), paint);
		}

		// Only network types show names, and types 7 and 8 also append each player's tag.
		if (gameType==6) 
		{
			for (i=0;i<players.length;i++)
				drawPlayerLabel(players[i].name.trim(), canvas, boardLayout.getSideIconX(i), boardLayout.getSideIconY(i) + bitmaps[60].getHeight(),12);
		}
		else if(gameType==7 || gameType==8)
		{
			for (i=0;i<players.length;i++)
				drawPlayerLabel(players[i].name.trim()+players[i].tag, canvas, boardLayout.getSideIconX(i), boardLayout.getSideIconY(i) + bitmaps[60].getHeight(),12);
		}
	}
	/**
	 * Text size grows with the canvas area: 1000 by 2000 px gives sqrt(2000000)/250*18, about 102.
	 * The count turns red below 11 free steps.
	 */
	private void drawScore(Canvas canvas) {
		float textSize=(float) (Math.sqrt(canvas.getWidth()*canvas.getHeight())/250*18);
		paint.setTextSize(textSize);
		paint.setColor(Color.BLUE);
		if(game.freeStepsLeft<11)
			paint.setColor(Color.RED);
		canvas.drawText(""+game.freeStepsLeft, (boardLayout.getLabelX(0)-textSize/3), 
				(boardLayout.getLabelY(0)+textSize/2), paint);
	}

	/**
	 * Text is placed relative to the board centre, shifted by x and y times the step factors. Its
	 * colour follows the current player's side, not the labelled player's. Only the text size is
	 * restored, so the colour stays changed on the shared paint.
	 */
	private void drawPlayerLabel(String str, Canvas canvas, int x, int y,int textSize) {
		float oldTextSize = paint.getTextSize();

		paint.setTextSize(textSize);
		
		String name=str; 
		
		Rect bounds=new Rect();
		paint.getTextBounds(name, 0, name.length(), bounds);
		int boundH=bounds.height();
		int boundW=bounds.width();
		RectF rectangle=new RectF();
		int pW=boardWidth/2-100;
		int pH=boardHeight/2-30;
		rectangle.left=pW-boundH/2+(x*textStepX);
		rectangle.top=pH-20-boundH+(y*textStepY);
		rectangle.right=pW+20+boundW+(x*textStepX);
		rectangle.bottom=pH+40+(y*textStepY);
		if (players[game.currentPlayer - 1].side == 1)
			paint.setColor(Color.BLACK);
		else if (players[game.currentPlayer - 1].side == 2)
			paint.setColor(Color.RED);
		else
			paint.setColor(Color.GREEN);

		canvas.drawText(name, pW+(x*textStepX), pH+(y*textStepY), paint);
		paint.setTextSize(oldTextSize);
	}
	/**
	 * Draws 86 px text over a rounded box shifted by deltaX. The box uses grey at alpha 80;
	 * setColor with an opaque colour also resets the alpha, so the text is drawn solid.
	 */
	private void drawBanner(String string, Canvas canvas,int deltaX, int deltaY) 
	{
		float oldTextSize = paint.getTextSize();
		
		paint.setTextSize(86);
		paint.setColor(Color.GRAY);
		paint.setAlpha(80);
		Rect bounds=new Rect();
		paint.getTextBounds(string, 0, string.length(), bounds);
		int boundH=bounds.height();
		int boundW=bounds.width();
		RectF rectangle=new RectF();
		int pH=boardHeight/2-30;
		rectangle.left=0-boundH/2+deltaX;
		rectangle.top=pH-20-boundH;
		rectangle.right=20+boundW+deltaX;
		rectangle.bottom=pH+40;
		canvas.drawRoundRect(rectangle, 20, 30, paint);
		if (players[game.currentPlayer-1].side==1)
			paint.setColor(Color.BLACK);
		else if (players[game.currentPlayer-1].side==2)
			paint.setColor(Color.RED);
		else
			paint.setColor(Color.GREEN);
		canvas.drawText(string, 0+deltaX, pH, paint);
		paint.setTextSize(oldTextSize);
	}

	/**
	 * Draws the current player's side icon at 4x scale: at the side icon's spot in portrait,
	 * beside the panel in landscape. Nothing is drawn for a timed-out player or side 4.
	 */
	private void drawPlayerPiece(Canvas canvas) 
	{
		 Matrix transform=new Matrix();
		 int playIdx;
		 int bmpIdx=-1;
		 playIdx=game.currentPlayer-1;
		 if(game.timedOut[playIdx+1]==1 || game.players[playIdx].side==4)
		 {
			 return;
		 }
		 // Scaling comes before the translation, so the icon is 4 times larger and its top-left
		 // corner lands exactly at (px, py).
		 transform.setScale(4f, 4f);
		 float px=0,py=0;
		 if(orientation==Configuration.ORIENTATION_PORTRAIT)
		 {
			 px=boardLayout.getSideIconX(playIdx);
			 py=boardLayout.getSideIconY(playIdx);
			 
		 }
		 else {
			 px=boardLayout.getPanelX(playIdx)+10;
			 py=boardLayout.getPanelY(playIdx);
		 }
		 transform.postTranslate(px, py);
		 int c;
		 // Same icon choice as drawPlayers, so the enlarged and small icons match.
		 switch (players[playIdx].side) 
			{
			case 1:
				if(userPlayer-1==playIdx)
					bmpIdx=6;
				else{
					c=0;
					if(level==0)
						c=1;
					if(players[playIdx].flipped==1)
						c+=80;
					bmpIdx=c;
				}break;
			case 2:
				if (userPlayer-1==playIdx)
					bmpIdx=10;
				else{
					c=0;
					if (level==0)
						c=5;
					else if(level==1)
						c=4;
					if(players[playIdx].flipped==1)
						c+=80;
					bmpIdx=c;
				}break;
			case 3: 
				if(userPlayer-1==playIdx)
				{
					bmpIdx=7;
				}	
				else
				{
					c=0;
					if(level==0)
						c=3;
					else if(level==1)
						c=2;
					if(players[playIdx].flipped==1)
						c+=80;
					bmpIdx=c;
				}
				break;
			default:
				bmpIdx=userPlayer-1==playIdx?60:59;break;
			}
		canvas.drawBitmap(bitmaps[bmpIdx], transform,paint);
	}
	private void drawMoveArrow(Canvas canvas,float x1, float y1, float x2, float y2) {
		// draw a triangular arrowhead between x1,y1 and x2,y2
		if(game.pendingFrom<0)
			return;
		// Both ends are moved to the centre of a square by half a piece bitmap's size.
		x1+=(bitmaps[35].getWidth()/2);
		y1+=(bitmaps[35].getHeight()/2);
		x2+=(bitmaps[35].getWidth()/2);
		y2+=(bitmaps[35].getHeight()/2);
		int arrowColor=Color.GRAY;
		if (game.pendingCapture > 0) 
		{
			arrowColor=Color.RED;
		}
		Paint paint = new Paint();
		paint.setColor(arrowColor);
		paint.setStyle(Paint.Style.FILL);

		float dx = x2 - x1, dy = y2 - y1;
		// share of a 45 pixel head in the arrow length
		float headRatio = 1f / ((float) Math.sqrt(dx * dx + dy * dy) / 45f);
		float baseRatio = 1f - headRatio;

		float x3, y3, x4, y4;

		// (dy, -dx) is perpendicular to the arrow, so x3/y3 and x4/y4 are the two base corners on
		// either side.
		x3 = baseRatio * dx + headRatio * dy + x1;
		y3 = baseRatio * dy - headRatio * dx + y1;
		x4 = baseRatio * dx - headRatio * dy + x1;
		y4 = baseRatio * dy + headRatio * dx + y1;

		// draw arrowhead
		Path arrowHead = new Path();
		arrowHead.setFillType(Path.FillType.EVEN_ODD);
		arrowHead.moveTo(x3, y3);
		arrowHead.lineTo(x2, y2);
		arrowHead.lineTo(x4, y4);
		arrowHead.lineTo(x3, y3);

		arrowHead.close();
		canvas.drawPath(arrowHead, paint);

		// draw arrowshaft
		Paint shaftPaint = new Paint();
		shaftPaint.setColor(arrowColor);
		shaftPaint.setStyle(Paint.Style.STROKE);
		// A 32 px stroke; the shaft runs from the start to the middle of the head's base.
		shaftPaint.setStrokeWidth(16 * 2);

		Path arrowShaft = new Path();
		arrowShaft.moveTo(x1, y1);
		arrowShaft.lineTo((x3 + x4) / 2, (y3 + y4) / 2);

		arrowShaft.close();
		canvas.drawPath(arrowShaft, shaftPaint);
	}

	/**
	 * Piece codes carry the side in the tens digit and the piece kind in the units digit. Unknown
	 * codes give -1, which callers test; drawHandCards adds 12 to reach the small versions, e.g.
	 * 35 becomes 47.
	 */
	private int mapCardToBitmap(int card) 
	{
		switch (card) 
		{
		case 12:
			return 35;// cannon
		case 13:
			return 36;
		case 14:
			return 37;
		case 15:
			return 38;
		case 16: 
			return 39;//king
		case 21:
			return 67;
		case 22:
			return 40;
		case 23:
			return 41;
		case 24: 
			return 42;
		case 25: 
			return 43;
		case 26: 
			return 44;// king
		
		case 31: 
			return 45;//soldier
		
		case 36: 
			return 46;//king
		default:
			return -1;
		}
	}

	// 静态的定位方法
	public static int getResourceId(String variableName, String resourceName,
			String packageName) 
	{
		try 
		{
			return appContext.getResources().getIdentifier(variableName,
					resourceName, packageName);
		} catch (Exception e) 
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Runs once, on LoadThread, guarded by initialized. It reads both saved score slots
	 * ("wins,losses"), sizes the screen, scales all bitmaps, builds the layouts and the game, then
	 * waits 3.5 s before showing the dashboard.
	 */
	private void initializeGame()
	{
		if(initialized)return;
		initialized=true;
		int wins=0,losses=0;
		String scoreStringL1=activity.getPreference("scoreL1");
		// An empty preference string leaves the slot at zero.
		if(!scoreStringL1.equals(""))
		{
			String[] vs=scoreStringL1.split(",");
			if (vs.length==2)
			{
				try 
				{
					wins=Integer.parseInt(vs[0]);
					losses=Integer.parseInt(vs[1]);
				} catch (Exception e) 
				{
					// If parsing fails, losses is reset while wins keeps any value already parsed.
					losses=0;
				}
			}
			scores[0].wins=wins;
			scores[0].losses=losses;
		}
		String scoreStringL2=activity.getPreference("scoreL2");
		if(!scoreStringL2.equals(""))
		{
			String[] vs=scoreStringL2.split(",");
			if (vs.length==2)
			{
				try 
				{
					wins=Integer.parseInt(vs[0]);
					losses=Integer.parseInt(vs[1]);
				} catch (Exception e) 
				{
					// keep the values parsed so far
				}
			}
			scores[1].wins=wins;
			scores[1].losses=losses;
		}
		DisplayMetrics dm=new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		menuLayout=new DashboardLayout();
		screenWidth=dm.widthPixels;
		// The bottom margin is taken off the usable portrait height.
		screenHeight=dm.heightPixels-bottomMargin;
		int portraitWidth=dm.widthPixels;
		int portraitHeight=dm.heightPixels-bottomMargin;
		boardWidth=portraitWidth;
		boardHeight=portraitHeight;
		
		float dxRatio=(float)portraitWidth/BoardPosition.designHeight;
		float dyRatio=(float)portraitHeight/BoardPosition.designWidth;

        // Text size is the mean of 28 scaled by each ratio: ratios 1.5 and 2 give 21 + 28 = 49.
        paint.setTextSize((int)((dxRatio*28)/2+(dyRatio*28)/2));
		menuLayout.setDisplaySize(screenWidth, screenHeight);
		loadScaledImages(dxRatio,dyRatio);
		
		// Landscape swaps the axes and moves the margin: a 1080 by 1920 display with a 120 margin
		// gives portrait 1080 by 1800 and landscape 1920 by 960.
		landscapeHeight=boardWidth-bottomMargin;
		landscapeWidth=boardHeight+bottomMargin;
		
		Log.d("chess width", bitmaps[35].getWidth()+","+bitmaps[35].getHeight());
		// Layout sizes come from the speaker icon (33), a large digit (12), a small digit (22) and
		// a piece (35), so those bitmaps must be loaded first.
		boardLayout=new BoardPosition(bitmaps[33].getWidth(),bitmaps[33].getHeight(),bitmaps[12].getWidth(),bitmaps[12].getHeight(),bitmaps[22].getWidth(),bitmaps[22].getHeight(),bitmaps[35].getWidth(),bitmaps[35].getHeight());
		boardLayout.setViewport(landscapeWidth, landscapeHeight, screenWidth, screenHeight);

		Log.i("info digit",boardLayout.getDigitRowStepX()+","+bitmaps[12].getWidth());
		menuLayout.setScreenSize(landscapeWidth, landscapeHeight,screenWidth,screenHeight);
		// Called after both layouts exist so they take the current orientation.
		applyOrientation(orientation);

		game = new DarkChessGame(players, freeSteps);
		game.listener=this;
		game.config=boardLayout;

		try {
			// Keeps the loading screen up; TimerThread draws it meanwhile.
			Thread.sleep(3500);
		} catch (InterruptedException e) {
			Log.i("loadresourcethread", "exception");
		}
		viewState=1;
		stepCounter=0;
	}

	/**
	 * Decodes each drawable, scales its width and height by the two ratios into scaledBitmaps and
	 * recycles the source. The last two names are not reached by the loop, and slot 62 is filled
	 * from slot 106 at the end.
	 */
	private void loadScaledImages(float dxRatio,float dyRatio) 
	{
		Log.d("loadVImages", "scaling:" + dxRatio+","+dyRatio);
		int lastIdx=resourceNames.length - 2;
		for (int i = 0; i < lastIdx; i++) 
		{
			if (i == 62)
				continue;// skip next index without load

			int imageId;
			Bitmap bitmap;

			// The opening image (108) is loaded first and bitmaps is pointed at the array with
			// viewState 10, so onDraw, which needs slot 108 or 109, can show the loading screen
			// while the rest loads.
			if(i==0)
			{
				imageId = getResourceId(resourceNames[108], "drawable",appContext.getPackageName());
				bitmap = decodeBitmap(getContext(), imageId);
				scaledBitmaps[108]=Bitmap.createScaledBitmap(bitmap,(int) (bitmap.getWidth()* dxRatio),(int) (bitmap.getHeight() * dyRatio), true);
				bitmap.recycle();
				bitmaps=scaledBitmaps;
				viewState=10;
			}
			imageId = getResourceId(resourceNames[i], "drawable",appContext.getPackageName());
			bitmap = decodeBitmap(getContext(), imageId);
			scaledBitmaps[i] = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() * dxRatio),
					(int) (bitmap.getHeight() * dyRatio), true);
			bitmap.recycle();
		}

		scaledBitmaps[62] = scaledBitmaps[106];// board frame uses the vertical board
		System.gc();
	}
	/**
	 * With 0 frames, countdowns started from animFrames end on their first frame and pieces do not
	 * drop.
	 */
	private void disableAnimation()
	{
		animFrames=0;
		animSteps=0;
	}
	/**
	 * Decodes a raw resource as ARGB_8888; returns null if reading the stream fails. The stream is
	 * closed by try-with-resources.
	 */
	public static Bitmap decodeBitmap(Context context, int resId) 
	{
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;

		try (InputStream stream = context.getResources().openRawResource(resId))
		{
			bitmap = BitmapFactory.decodeStream(stream, null, options);
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return bitmap;
	}

 	private void enableAnimation()
 	{
	     animFrames=20;
		 animSteps=8;
 	}

 	/**
 	 * Sends the single byte 'X' through chatService and blocks board touches.
 	 */
 	private void sendCancel()
 	{
 		byte [] aiReply=new byte [2];
 		aiReply[0]='X';
 		activity.chatService.writeWithLength(aiReply, 1);
 		clickable=0;
 	}
 	
 	/**
 	 * Hit-tests the three cards around 1/4, 2/4 and 3/4 of the width at half height. A hit stores
 	 * the player number behind that card as userPlayer and starts the card countdown. In Bluetooth
 	 * mode a card either device has taken is ignored.
 	 */
 	private void handleSelectTouch(int xpos, int ypos) 
 	{
 		int topX,topY;
		int leftMargin=boardWidth/4;
		topX=leftMargin;
		topY=boardHeight/2;
 		String posString="";
 		if(xpos >= topX-bitmaps[77].getWidth()/2 && xpos <topX-bitmaps[77].getWidth()/2+bitmaps[77].getWidth()
 				&& ypos >= topY-bitmaps[77].getHeight()/2 && ypos <= topY-bitmaps[77].getHeight()/2+bitmaps[77].getHeight())
 		{
 			if(gameType==5)
 			{
 				if(btOrderPos[0] == 101 || btOrderPos[1]==101)
 	 				return;
 			}
 			selectState=101;
 			userPlayer=cardOrder[0];
 			posString="userOder:"+userPlayer;
 			Log.i("touchcardSelect1:",posString);
 			
 			stepCounter=animFrames;
 		}
 		else if (xpos >= topX*2-bitmaps[77].getWidth()/2 && xpos <topX*2-bitmaps[77].getWidth()/2+bitmaps[77].getWidth()
 				&& ypos >= topY-bitmaps[77].getHeight()/2 && ypos <= topY-bitmaps[77].getHeight()/2+bitmaps[77].getHeight())
 		{
 			if(gameType==5)
 			{
 				if(btOrderPos[0] == 102 || btOrderPos[1]==102)
 	 				return;
 			}
 			selectState=102;
 			userPlayer=cardOrder[1];
 			posString="userOder:"+userPlayer;
 			Log.i("touchcardSelect2:",posString);
 			
 			stepCounter=animFrames;
 		}
 		else if (xpos >= topX*3-bitmaps[77].getWidth()/2 && xpos <topX*3-bitmaps[77].getWidth()/2+bitmaps[77].getWidth()
 				&& ypos >= topY-bitmaps[77].getHeight()/2 && ypos <= topY-bitmaps[77].getHeight()/2+bitmaps[77].getHeight())
 		{
 			if(gameType==5)
 			{
 				if(btOrderPos[0] == 103 || btOrderPos[1]==103)
 	 				return;
 			}
 			selectState=103;
 			userPlayer=cardOrder[2];
 			posString="userOder:"+userPlayer;
 			Log.i("touchcardSelect3:",posString);
 			stepCounter=animFrames;
 		}
 		// Bluetooth also records the pick and sends the card order to the peer; otherwise the
 		// other two players get random icon variants.
 		if(gameType==5 && userPlayer >0)
 		{
 			assignPlayerSides(userPlayer);
 	 		Log.i("writeCard:","before userOder:"+userPlayer);
 			sendCardOrder(userPlayer,selectState);		
 		}
 		else
 		{
 	 		setSinglePlayerIcon(userPlayer);
 		}
 		
 	}
 	/**
 	 * Rows are tested by descending top edge (play, steps, time, level, mode), so each touch is
 	 * matched to the lowest row whose top lies above it.
 	 */
 	private void handleMenuTouch(int xpos, int ypos) 
 	{
		if(ypos>menuLayout.currentLayout.playY)
		{
			if(ypos<=menuLayout.currentLayout.playY+bitmaps[88].getHeight())
			{
				if(xpos>menuLayout.currentLayout.playX && xpos<=menuLayout.currentLayout.playX+bitmaps[88].getWidth())
				{
					// Play starts a three-round match; viewState 2 keeps the dashboard for
					// stepCounter frames and then shows the board.
					onRoundEndHook();
					viewState=2;
					if(gameType>5)
					{
						gameType++;
					}
					Log.i("doManuClick on -play","mode:"+gameType);
					startGameByMode(3);
					
					stepCounter=animFrames;
				}
				else if(xpos>menuLayout.currentLayout.exitX && xpos<=menuLayout.currentLayout.exitX+bitmaps[87].getWidth())
				{
					if(timerThread != null)timerThread.pause();
					
					// Both score slots are saved before the process exits.
					activity.savePreference("scoreL1", scores[0].wins, scores[0].losses);
					activity.savePreference("scoreL2", scores[1].wins, scores[1].losses);
					System.exit(0);
				}
			}
		}
 		else if(ypos>0+menuLayout.currentLayout.moveY[0])
 		{
 			if(ypos<=0+menuLayout.currentLayout.moveY[0]+bitmaps[100].getHeight())
 			{
 				// Only the first two options are hit-tested, so freeSteps becomes 30 or 60.
 				for(int i=0;i<2;i++)
 					if (xpos>0+menuLayout.currentLayout.moveX[i] && xpos<=0+menuLayout.currentLayout.moveX[i]+bitmaps[100].getWidth())
 		 			{
 						selectedOption=i;
 						switch(i)
 						{
 							case 0:freeSteps=30;break;
 							case 1:
 							case 2:freeSteps=60;break;
 							case 3:freeSteps=80;break;
 							case 4:freeSteps=100;break;
 						}	
 						
 						game.initialFreeSteps=freeSteps;
 						
 						return;
 					}
 			}
 		}
 		else if(ypos>0+menuLayout.currentLayout.labelY[0])
 		{
 			if(ypos<=0+menuLayout.currentLayout.labelY[0]+bitmaps[104].getHeight())
 			{
 				for(int i=0;i<4;i++)
 					if (xpos>0+menuLayout.currentLayout.labelX[i] && xpos<=0+menuLayout.currentLayout.labelX[i]+bitmaps[104].getWidth())
 		 			{
 						timeOptionIndex=i;
 						if(i > 1)
 						{
 							// i = 2 gives 600000 ms (10 min), i = 3 gives 1200000 ms (20 min).
 							turnTimeMs=(i-1)*10*60000;
 						}else if(i == 0)
 						{
 							turnTimeMs=15000;
 						}else if(i ==1)
 						{
 							turnTimeMs=20000;
 						}
 						return;
 					}
 			}
 		}
 		else if(ypos>0+menuLayout.currentLayout.sideY[0])
 		{
 			if(ypos<=0+menuLayout.currentLayout.sideY[0]+bitmaps[89].getHeight())
 			{
 				for(int i=0;i<2;i++)
 					if (xpos>0+menuLayout.currentLayout.sideX[i] && xpos<=0+menuLayout.currentLayout.sideX[i]+bitmaps[89].getWidth())
 		 			{
 						level=i;
 						return;
 					}
 			}
 		}	
 		else if(ypos>0+menuLayout.currentLayout.columnY[0] && ypos<=0+menuLayout.currentLayout.columnY[0]+bitmaps[91].getHeight())
 		{
 			for(int i=0;i<2;i++)
 				if (xpos>0+menuLayout.currentLayout.columnX[i] && xpos<=0+menuLayout.currentLayout.columnX[i]+bitmaps[91].getWidth())
 	 			{
 					// The two mode buttons give gameType 4 or 5.
 					gameType=i+4;
 					return;
 				}
  		}
 	}
 	/**
 	 * Builds "C" plus one byte per card: an unclaimed card sends its player number as a letter
 	 * ('A' is 1); a claimed card sends its owner's number as a digit. cardOrder {2,3,1} with
 	 * player 3 taking card 2 gives "CB3A".
 	 */
 	private void sendCardOrder(int userPos,int selectState)
 	{
		byte[]outbuf = new byte[4];
 		int cardCount=0;
 		for(int i=1;i<4;i++)
 		{
 			Log.i("writeCard","cardRandomOrder["+i+"]="+cardOrder[i-1]);
 			outbuf[i]=(byte)(cardOrder[i-1]- 1+65);
 			Log.i("writeCard","outbuf["+i+"]="+outbuf[i]);
		}
 		// The first pick fills slot 0 and the second slot 1.
 		if (btUserOrder[0]==0)
 		{
 			btUserOrder[0]=userPos;
 			btOrderPos[0]=selectState;
 		}
 		else if(btUserOrder[1]==0)
 		{
 			btUserOrder[1]=userPos;
 			btOrderPos[1]=selectState;
 		}
 		Log.i("writeCard","btuserOrder="+btUserOrder[0]+","+btUserOrder[1]);
		outbuf[0]='C';
		cardCount= btUserOrder[0]>0 ?1:0;
		if (btUserOrder[0]>0)
			outbuf[btOrderPos[0]-100]=(byte)(btUserOrder[0]+48);
		if(btUserOrder[1]>0)
		{
			cardCount++;
			outbuf[btOrderPos[1]-100]=(byte)(btUserOrder[1]+48);
		}
		// On the server after the client's order has come (btState 3), the card countdown starts
		// at once.
		if (btState == 3)
		{
			revealedCount = cardCount;
			stepCounter = animFrames;
		}
		for(int i=0;i<4;i++)
 		{
 			Log.i("writeCard","before write outbuf["+i+"]="+outbuf[i]);
		}
		activity.chatService.write(outbuf);
 	}
 	/**
 	 * Draws the 45 squares: a visible piece bitmap, or the face-down image 65 for a hidden square,
 	 * plus the selection and last-flip overlays. It also advances the flip and move animations.
 	 */
 	private void drawBoardPieces(Canvas canvas) 
 	{
 		int bmIdx;
		for (int i = 0; i < 9 * 5; i++) 
		{
				bmIdx=mapCardToBitmap(game.pieces[i]);

				if(bmIdx>0) 
				{
					canvas.drawBitmap(bitmaps[bmIdx],
							boardLayout.getSquareX(i),
							boardLayout.getSquareY(i), paint);
					// flipCountdown only drops on frames where a square maps to bitmap 67; at 0
					// game.undoFlip runs and -1 marks the flip finished.
					if (bmIdx==67 && --flipCountdown==0)
					{
						Log.i("flipchessframes","confirmed");
						game.undoFlip();
						flipCountdown=-1;//mark animation finished
					}
				} else 
				{
					if (game.hidden[i]>0)
					{
						canvas.drawBitmap(bitmaps[65],
						 boardLayout.getSquareX(i),
						 boardLayout.getSquareY(i), paint);
					}
				}
				if (game.selectedFrom==i)
					canvas.drawBitmap(bitmaps[68], boardLayout.getSquareX(i),
						boardLayout.getSquareY(i), paint);
				if (game.selectedTo==i)
					canvas.drawBitmap(bitmaps[69],boardLayout.getSquareX(i),boardLayout.getSquareY(i), paint);
				if (game.lastFlip ==i)
					canvas.drawBitmap(bitmaps[70], boardLayout.getSquareX(i),
						boardLayout.getSquareY(i), paint);
		}
		if (moveAnimCountdown>0)
		{
			// The step is a quarter of the distance when animSteps is 4: from x 100 to 500 it is
			// 100 px, and the tip is drawn at 300, 400 and 500 before the move runs.
			if(moveAnimCountdown==animSteps)
			{	//init move statics for the first time	
				moveFromX=boardLayout.getSquareX(game.pendingFrom);
				moveFromY=boardLayout.getSquareY(game.pendingFrom);
				moveToX=boardLayout.getSquareX(game.pendingTo);
				moveToY=boardLayout.getSquareY(game.pendingTo);
				int halfGridX=moveFromX-moveToX;
				int halfGridY=moveFromY-moveToY;
				moveStepX=halfGridX*(-1);
				moveStepY=halfGridY*(-1);
				moveStepX/=animSteps;
				moveStepY/=animSteps;
			}
			--moveAnimCountdown;
			if (moveAnimCountdown==0)
			{	
				Log.i("confirmMove ", "done!! ");
				
				// The board changes only when the animation ends; checkWinner then decides whether
				// the result phase starts.
				game.executeMove();
				int w=checkWinner();
				if(w==1)
				{
					Log.i("confirmMove done", "win: "+game.winner);
					showRoundResult();
				}	
			} 
			else
			{
				drawMoveArrow(canvas,moveFromX, moveFromY,
						moveFromX+((animSteps-moveAnimCountdown+1)*moveStepX), moveFromY+((animSteps-moveAnimCountdown+1)*moveStepY));
			}
		}
	}

 	/**
 	 * Hidden squares are drawn raised by their offset, which drops 30 px per frame and stops at 0;
 	 * at loopIdx 2 every square is set to rest. An offset of 250 lands after 9 frames.
 	 */
 	private void drawDropAnimation(Canvas canvas, int loopIdx)
 	{
 		if(loopIdx==2)
 		{
 			for (int i = 0; i < 9*5; i++) 
 	 		{
 				dropOffsets[i]=0;
 			}
 		}else
 		{
 	 		for (int i = 0; i < 9*5; i++) 
 	 		{
 				dropOffsets[i]-=30;
 				if(dropOffsets[i]<0)dropOffsets[i]=0;
 			}
 		}
		for (int i = 0; i < 9 * 5; i++) 
		{
			if (game.hidden[i]>0)
			{
				canvas.drawBitmap(bitmaps[65],
					 boardLayout.getSquareX(i),
					 boardLayout.getSquareY(i)-dropOffsets[i], paint);
			}
		}
 	}

	/**
	 * lanes[y][0] holds the count for lane y (1..3) and entries 1..count hold piece codes. Adding
	 * 12 to a valid index gives the small image; an unknown code gives -1 + 12 = 11 and is
	 * skipped.
	 */
	private void drawHandCards(Canvas canvas) 
	{
		 for(int y=1;y<4;y++)
		 {
		   for(int x=1;x<=game.lanes[y][0];x++) 
		   {
			   if(mapCardToBitmap(game.lanes[y][x])+12>11)
				   canvas.drawBitmap(bitmaps[mapCardToBitmap(game.lanes[y][x])+12],boardLayout.getPieceX(y, x),boardLayout.getPieceY(y, x), paint);
		   }
		}
	}

	/**
	 * Draws the dashboard image (86 in landscape, 95 in portrait) and overlays the selected option
	 * in each row.
	 */
	private void drawBackground(Canvas canvas)
	{
		if(orientation==Configuration.ORIENTATION_LANDSCAPE)
		{	
			canvas.drawBitmap(bitmaps[86], 0, 0, paint);
			// Highlights are indexed by the current settings: gameType 4..7 → mode1..mode4,
			// level → level1/2, timeOptionIndex → time1..4, selectedOption → step1/2.
			canvas.drawBitmap(bitmaps[91+gameType-4], 0+menuLayout.currentLayout.columnX[gameType-4], 0+menuLayout.currentLayout.columnY[gameType-4], paint);
			canvas.drawBitmap(bitmaps[89+level], 0+menuLayout.currentLayout.sideX[level], 0+menuLayout.currentLayout.sideY[level], paint);
			canvas.drawBitmap(bitmaps[102+timeOptionIndex], 0+menuLayout.currentLayout.labelX[timeOptionIndex], 0+menuLayout.currentLayout.labelY[timeOptionIndex], paint);
			canvas.drawBitmap(bitmaps[100+selectedOption], 0+menuLayout.currentLayout.moveX[selectedOption], 0+menuLayout.currentLayout.moveY[selectedOption], paint);
		}
		else
		{
			canvas.drawBitmap(bitmaps[95], 0, 0, paint);
			canvas.drawBitmap(bitmaps[91+gameType-4], 0+menuLayout.currentLayout.columnX[gameType-4], 0+menuLayout.currentLayout.columnY[gameType-4], paint);
			canvas.drawBitmap(bitmaps[89+level], 0+menuLayout.currentLayout.sideX[level], 0+menuLayout.currentLayout.sideY[level], paint);
			canvas.drawBitmap(bitmaps[102+timeOptionIndex], 0+menuLayout.currentLayout.labelX[timeOptionIndex], 0+menuLayout.currentLayout.labelY[timeOptionIndex], paint);
			canvas.drawBitmap(bitmaps[100+selectedOption], 0+menuLayout.currentLayout.moveX[selectedOption], 0+menuLayout.currentLayout.moveY[selectedOption], paint);
		}
	}

	private void drawTurnIcons(Canvas canvas) 
	{		
		if(gameType==0 || gameType ==1 || gameType==4 || gameType==5)
		{
			// soundState 1 shows speakeron (64) and 0 shows speakeroff (33); the exit icon (34) is
			// always drawn.
			canvas.drawBitmap(soundState==1?bitmaps[64]:bitmaps[33], boardLayout.getSoundIconX(), boardLayout.getSoundIconY(), paint);
		}
		canvas.drawBitmap(bitmaps[34], boardLayout.getLeaveIconX(), boardLayout.getLeaveIconY(), paint);
	}
	/**
	 * Fixes the winner once two sides are dead, or one is dead with one timeout, then sets
	 * roundWinner. A negative winner w flips sign and roundWinner becomes the highest-numbered
	 * other player (-3 → 2). Winner 1..3 gives that player, 5 gives -1, 6 gives -2 and 7 gives 0.
	 */
	public int checkWinner()
	{
		if(game.winner==0)
		{
			// The winner is fixed once two sides are dead, or one is dead and one player has timed
			// out.
			if (game.deadSides==2)
				game.winner=game.calculateWinner();
			else if(game.deadSides==1 && game.timeoutCount==1)
			{
				game.winner=game.calculateWinner();
			}
		}
		
		if (game.winner!=0)
		{
			if(game.winner <0)
			{
				game.winner=-game.winner;
				for(int i=0;i<3;i++)
				{
					if(game.winner==(i+1))
						continue;
					else
					{
						roundWinner=i+1;
					}
				}
				return 1;
			}
			for(int i=0;i<3;i++)
			{
				if(game.winner<5 && game.winner ==(i+1))
				{
					roundWinner=i+1;
				}else if(game.winner==5)
				{
					roundWinner=-1;
				}				
				else if(game.winner==6)
				{
					if(i ==(game.currentPlayer-1))
						continue;
					else 
					{
						roundWinner=-2;
					}
				}else if(game.winner==7)
				{
					roundWinner=0;
				}
			}
			return 1;
		}
		return 0;
	}
	/**
	 * Records the match result (once), then prints a win or loss message when winnerIndex is set,
	 * otherwise a plain game-over text.
	 */
	private void drawGameOver(Canvas canvas) {
		float px,py;
		String optionString="";
		recordMatchResult();
         px=boardWidth/2-100;
         py=boardHeight/2-30;
         optionString="game over";
		 if(winnerIndex>-1)
		 {
			 if (winnerIndex==userPlayer-1)
			 {
				 optionString="you Win";
			 } else
			 {
				 optionString="you lose";
			 }
			
		 }
		 canvas.drawText(optionString
					, px, 
					py, paint);
	}
 	/**
 	 * The first call creates the thread for three players with milsec each; later calls only
 	 * resume it and ignore milsec, since resetGame and startNetGame set the clocks.
 	 */
 	void startTimer(int milsec)
 	{
 		Log.i("startTimer","milsec:"+milsec);
 		if (timerThread==null)
 		{
 			Log.i("startTimer","new timer:"+milsec);
 			timerThread=new TimerThread(3,milsec);
 			timerThread.start();
 		}
 		else
 		{
 			Log.i("startTimer","wakeup timer:"+milsec);
 			timerThread.resumeTimer();
 		}
 		
 	}
 	public void pauseTimer()
 	{
 		if(timerThread != null)
 			timerThread.pause();
 	}
 	/**
 	 * One AI thread serves the whole session: it is created on first use and woken for every later
 	 * turn.
 	 */
 	void startAiThread()
 	{

		Log.i("startAI:","who: "+game.currentPlayer+" is playing");
 		if (aiThread==null)
 		{
 			Log.i("startAI:","who: "+game.currentPlayer+" new aithread ");
			aiThread = new AiThread();
			aiThread.start();
 		}
 		else
 		{
 			Log.i("startAI:","who: "+game.currentPlayer+" new aithread wakeup");
 			aiThread.wake();
 		}
 		
 	}
 	/**
 	 * Returns the current side's letter. When exactly one side is claimed and the current player
 	 * has none, it returns the first unclaimed colour instead: with B claimed it gives "R".
 	 */
 	public String getCurrentPlayerColor()
 	{
 		String colcode=colorCodes[players[game.currentPlayer-1].side];
 		if(game.claimedSides==1 && colcode.equals("-"))
 		{
 	 		for(int i=1;i<4;i++)
 			{
 	 			if(colorOwner[i]==0)
 				{
 					switch(i)
 					{
 						case 1:colcode=colorCodes[1];break;
 						case 2:colcode=colorCodes[2];break;
 						case 3:colcode=colorCodes[3];break;
 					}
 					break;
 				}
 			}
 		}
         String color=colcode;
         return color;
 	}
 	public void enableClick()
 	{
 		clickable = 1;
 	}
 	public void disableClick()
 	{
 		clickable = 0;
 	}

 	/**
 	 * Moves to the drop animation with a random start height per square. Heights range up to
 	 * animFrames*20-1, and stepCounter counts the frames.
 	 */
 	void shuffleDropOffsets()
 	{
 		gamePhase=GamePhase.DISPPUTANIMATE.getValue();
 		Random seedrand=new Random(System.currentTimeMillis());
 		Random drand=new Random(seedrand.nextLong());
		for (int i = 0; i < 9 * 5; i++) 
		{
			// Heights range from 0 to animFrames*20-1, e.g. 0..379 px with 19 frames; with
			// animations off (animFrames 0) the pieces do not drop.
			dropOffsets[i]=animFrames>0?drand.nextInt(animFrames*20):0;
		}
		stepCounter=animFrames;
 	}
 	void startNormalGame(int rounds)
 	{
 		Log.i("matchStart","start normal game");
 		resetGame();
 		Random r=new Random();
		cardOrder[0]=1;
		cardOrder[1]=2;
		cardOrder[2]=3;
		// Each position is swapped with a random one, so cardOrder stays a permutation of 1..3.
		for(int i=0;i<3;i++)
		{
			int offset=r.nextInt(3);
			int b=cardOrder[offset];
			cardOrder[offset]=cardOrder[i];
			cardOrder[i]=b;
		}
		Log.i("matchStart","cardRandomOrder:"+cardOrder[0]+","+cardOrder[1]+","+cardOrder[2]);
		stepCounter = 0;
		game.currentPlayer=1;
		roundNumber = 1;
		// selectState 1 makes onDraw show the card screen and onTouchEvent send touches to
		// handleSelectTouch; the phases below do not advance until a card is picked.
		selectState = 1;
		maxRounds=rounds;
		resultRecorded=false;
		for(int i=0;i<3;i++)
			players[i].markers=0;
		game.setPlayer(1);
		startTimer(turnTimeMs);
		shuffleDropOffsets();
		// userPlayer stays 0 until a card is picked, so recordMatchResult skips an unfinished
		// selection.
		userPlayer=0;
	}

	/**
	 * Leaving a local game records the result and returns to the dashboard.
	 */
	public void onLoadFinished() {
		recordMatchResult();
		gamePhase=GamePhase.FINISHLOAD.getValue();
		viewState=1;
	}

 	/**
 	 * Runs once per match; startNormalGame clears resultRecorded. Two or more round markers count
 	 * as a win, none as a loss, and exactly one changes nothing. The win or loss is added to the
 	 * saved totals of the level slot, which are saved again.
 	 */
 	public void recordMatchResult() 
 	{
 		if(resultRecorded)
 			return;
 		resultRecorded=true;
		if(userPlayer==0)
		{
			return;
		}
		if(players[userPlayer-1].markers > 1)
		{
			players[userPlayer-1].wins++;
			if(level==0)
				scores[0].wins++;
			else if(level==1)
				scores[1].wins++;
			
		}
		else if(players[userPlayer-1].markers == 0)
		{
			players[userPlayer-1].losses++;
			if(level==0)
				scores[0].losses++;
			else if(level==1)
				scores[1].losses++;
		}
		
		// winnerIndex is the player with more than one round marker of this match, or -1.
		int maxWins=players[0].markers;
		winnerIndex=maxWins>1?0:-1;
		for(int i=1;i<players.length;i++)
		{
			// winnerIndex moves only to a strictly higher marker count above 1; ties keep the
			// earlier player.
			if(maxWins<players[i].markers){
				maxWins=players[i].markers;
				if(maxWins>1)
					winnerIndex=i;
			}
		}
		
		 activity.savePreference("scoreL1", scores[0].wins,scores[0].losses);
		 activity.savePreference("scoreL2", scores[1].wins,scores[1].losses);
		 Log.i("matchResult:"+game.winner,"finished refreshMode:"+gamePhase+" whoiswinner:"+winnerIndex);
	}

 	void onRoundEndHook() 
 	{
	}

	/**
	 * Type 6 sends message 6 to the activity's handler, type 5 opens the Bluetooth view, and other
	 * types start a local match at once.
	 */
	public void startGameByMode(int rounds)
 	{
 		if(gameType==6)
 		{
 	 		activity.uiHandler.sendEmptyMessage(6);
 		}
 		else if(gameType==5)
 		{
 			activity.openBluetoothView();
 		}
 		else
 		{
 			startNormalGame(rounds);
 		}
 	}
 	/**
 	 * Returns to the dashboard after a network game and turns animations back on.
 	 */
 	public void onOpponentLeft()
 	{
		gamePhase=GamePhase.FINISHLOAD.getValue();
		viewState=1;
		game.restoreLanes();
  		enableAnimation();
 	}
 	/**
 	 * Starts a network round directly on the board: sides cleared, scores 320, roundNumber 99,
 	 * animations off. timerThread must already exist, which surfaceCreated normally ensures.
 	 */
 	public void startNetGame(int timelenth,int startPlayer)
 	{
 		Log.i("netStart","timeout:"+timelenth+",initplayer:"+startPlayer);
 		gameType=6;
 		waitingForOpponent = 0;
      	// startPlayer maps to 1..3 by mod 3, with 0 becoming 3; e.g. 4 → 1. It is also the player
      	// a restart goes back to.
      	int p=startPlayer%3;
      	if(p==0)
			game.setPlayer(3);
		else
		{
			game.setPlayer(p);	
		}
      	for (int i=0;i<3;i++)
      	{
			players[i].side = 0;
			players[i].score=320;
			players[i].bonus=0;
      	}
		game.claimedSides=0;
      	this.game.resetBoard();
		stepCounter = 0;
		roundNumber = 99;
		game.clearTimeouts();
		// timeoutMs is set before resetPlayerTimes so every clock gets the new length.
		timerThread.timeoutMs=timelenth;
		timerThread.resetPlayerTimes();
		startTimer(timelenth);
		gamePhase =GamePhase.GAMING.getValue(); // show game board directly
		viewState =0;
		selectState=0;
		disableAnimation();
 	}
 	/**
 	 * Server side of a three-round Bluetooth match; both picks start cleared.
 	 */
 	public void startBtServerGame()
 	{
 		btState=1;
 		btUserOrder[0]=0;
 		btUserOrder[1]=0;
 		revealedCount=0;
 		startNormalGame(3);
 	}
 	public void startBtClientGame()
 	{
 		btState=2;
 		btUserOrder[0]=0;
 		btUserOrder[1]=0;
 		revealedCount=0;
 		startNormalGame(3);
 	}
 	/**
 	 * Creates a five-stream SoundPool for game sounds and loads the three clips; playback uses the
 	 * volume fraction read here.
 	 */
 	void initSounds()
 	{
 		audioManager=(AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
 		volumeRatio=(float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
 		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
 		AudioAttributes attributes=new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
 		SoundPool.Builder builder=new SoundPool.Builder();
 		builder.setAudioAttributes(attributes).setMaxStreams(5);
 		soundPool=builder.build();
 		capSoundId=soundPool.load(appContext, R.raw.cap, 1);
 		dongSoundId=soundPool.load(appContext, R.raw.dong, 1);
 		transitionSoundId=soundPool.load(appContext, R.raw.transition, 1);
 	}
 	public void playTransitionSound()
    {
    	playSound(transitionSoundId);
    }
    // 播放铿
    public void playCapSound()
    {
    	playSound(capSoundId);
    }
    public void playSound(int soundId)
    {
	    // Same volume on both channels, priority 1, no loop, normal rate.
	    soundPool.play(soundId, volumeRatio, volumeRatio, 1, 0, 1f);
    }
    public void playDongSound()
    {
    	playSound(dongSoundId);
    }
	//listener for bt client message
	public void onClientMessage(byte[] buffer) 
	{
		// Messages shorter than 7 bytes are dropped. 'O' carries a column letter 'A'..'I' and a
		// row digit '1'..'5'; "OC2" is square 1*9+2 = 11.
		if(buffer==null || buffer.length<7)
			return;
		if(buffer[0]=='O')//click
 		{
			if(!isBoardSquare(buffer[1]-65, buffer[2]-49))
				return;
			int pos=(buffer[2]-49)*9 + (buffer[1]-65);
			// Only a click that game.doClick answers with 1 becomes a move; its clientMove string
			// is then copied over the buffer for processMove.
			if(game.doClick(pos, gameType) != 1)
				return;
			Log.i("doClientClick"," open:"+game.clientMove);
			byte[] bs = game.clientMove.getBytes();
			System.arraycopy(bs, 0, buffer, 0, bs.length);
	        if (processMove(buffer,0)<0)
				Log.d("Sango Tuxedo Cat","doResponse reply wrong move with:"+game.clientMove);
 		}
 		else if(buffer[0]=='M')//move with 2 char source and dest
 		{
			if(!isBoardSquare(buffer[1]-65, buffer[2]-49) || !isBoardSquare(buffer[3]-65, buffer[4]-49))
				return;
			int src=(buffer[2]-49)*9 + (buffer[1]-65);
			// The first click selects the source; only the second click's result decides whether a
			// move is made.
			game.doClick(src, gameType);
			int dest=(buffer[4]-49)*9 + (buffer[3]-65);
			if(game.doClick(dest, gameType)!=1)
				return;
			Log.i("doClientClick"," Move:"+game.clientMove);
			byte[] bs = game.clientMove.getBytes();
			System.arraycopy(bs, 0, buffer, 0, bs.length);
	        if (processMove(buffer,0)<0)
			{
				Log.d("Sango Tuxedo Cat","doResponse reply wrong move with:"+game.clientMove);
			}
 		}
	}
	//a valid move preprocess within AI thread, check 
	public int processMove(byte[] buffer,long thinkMs) 
	{
		int moveIdxRes,src,dest;
		DarkChessGame g=this.game;
		if(players[g.currentPlayer-1].timeLeft==0)
		{
			return 0;
		}
		
		if(buffer[0]=='M')//mov
		{
			int srcCol=buffer[1]-65;
			int srcRow=buffer[2]-49;
			int destCol=buffer[3]-65;
			int destRow=buffer[4]-49;
			if(srcCol<0 || srcCol>8 || srcRow<0 || srcRow>4
					|| destCol<0 || destCol>8 || destRow<0 || destRow>4)
			{
				return -1;
			}
			src=srcRow*9+srcCol;
			dest=destRow*9+destCol;
			moveIdxRes=g.requestMove(src, dest, thinkMs);
			Log.i("doResponse:"+g.winner," executeMove return: "+moveIdxRes);
			if(moveIdxRes>-1)
			{
				// A move becomes M, source column, source row, moving piece code, destination
				// column, destination row, and a code for the value requestMove returned. Codes
				// come from codeTable by tens and units digit: piece 23 uses codeTable[2][3].
				buffer[5]=buffer[4];
				buffer[4]=buffer[3];
				buffer[3]=g.codeTable[g.pieces[src]/10][g.pieces[src]%10];
				buffer[6]=g.codeTable[moveIdxRes/10][moveIdxRes%10];
				// 10 frames until drawGamingPhase hands the turn on, and the arrow runs for
				// animSteps frames.
				stepCounter=10;
				moveAnimCountdown=animSteps;
				if(userPlayer==g.currentPlayer)
					clickable=1;
				else
				{	clickable=0;
				}
		    	lastResponse=new String(buffer,0,7);
		    	if(gameType==5 && btState==2)
				{
					activity.chatService.write(lastResponse.getBytes());
				}

			}
			else
			{
				Log.i("doClientRequest:"+g.winner," r<=-1 !!"+moveIdxRes);
				return -1;
			}
		}
		else if(buffer[0]=='O')//flip a piece
 		{
			int col=buffer[1]-65;
			int row=buffer[2]-49;
			if(col>-1 && col<9 && row>-1 && row<5)
			{
				// A flip passes -1 as the source; a positive result is the revealed piece code,
				// whose tens digit is the side.
				moveIdxRes=g.requestMove(-1, row*9+col, thinkMs);
				Log.i("executeMove return:",""+moveIdxRes);
		        if (moveIdxRes>0) 
				{
					src=moveIdxRes;
					buffer[3]=g.codeTable[src/10][src%10];
					// While fewer than two sides are claimed, flips can still assign sides.
					if(g.claimedSides<2)
					{
						// The first flip of an unclaimed colour by a player without a side gives
						// that player the colour, takes its side score off theirs, and records the
						// claim order.
						if(players[g.currentPlayer-1].side == 0 && colorOwner[src/10]==0)
			    		{
			    			players[g.currentPlayer-1].side=src/10;
			    			players[g.currentPlayer-1].score-=g.getSideScore(src/10);
			        		colorOwner[src/10]=++game.claimedSides;
			    		} 
			    		else if(g.remainingChess == 28 )
						{
			    			int idleCount=0;
							for(int i=0;i<3;i++)
								if(players[i].side ==0)
									idleCount++;
							if(idleCount ==2)
							{
								if(players[g.currentPlayer-1].side >0 && players[g.currentPlayer-1].side == src/10)
								{
									showRestartPhase();
									Log.i("restart game:","type=1");
									lastResponse=new String(buffer,0,4);
									flipCountdown=animSteps;
									return 0;
								}
								if(players[g.currentPlayer-1].side >0 && players[g.currentPlayer-1].side != src/10)
								{
									showRestartPhase();
									Log.i("restart game:","type=2");
									lastResponse=new String(buffer,0,4);
									flipCountdown=animSteps;
									return 0;
								}
								if(players[g.currentPlayer-1].side ==0 && colorOwner[src/10]>0)
								{
									showRestartPhase();
									Log.i("restart game:","type=3");
									lastResponse=new String(buffer,0,4);
									flipCountdown=animSteps;
									return 0;
								}
							}
						}
			        	Log.i("firstMove:",""+g.claimedSides);
			        	// Once two sides are claimed, the first player without a side, or one who
			        	// has timed out, gets the one remaining colour: with B and R taken, that
			        	// player becomes G.
			        	if(g.claimedSides == 2)
			        	{
							for (int i=0;i<players.length;i++)
							{
								if (players[i].side != 0 && g.timedOut[i+1]!=1)
									continue;
								else 	
								{
									g.claimedSides++;
									
									for(int j=1;j<4;j++)
									{
										if(colorOwner[j]==0)
										{
											players[i].side=j;
											players[i].score-=g.getSideScore(j);
							        		colorOwner[j]=g.claimedSides;
							        		break;
										}
									}
									break;
								}
							}
						}	
					}
					// A flip uses the full animFrames countdown before the turn is handed on.
					stepCounter=animFrames;
					lastResponse=new String(buffer,0,4);
					if(gameType==5 && btState==2)
					{
						activity.chatService.write(lastResponse.getBytes());
					}
					flipCountdown=animSteps;
				} else 
				{
					lastResponse=null;
					return -1;
				}
		    } 
			else
				return -1;
 		}
		else
			return -1;
		return 0;
	}
	public void onServerMessage(byte[] buffer) 
	{
		// The peer's 'O' message also carries the revealed piece as a letter counted from 'C': 'E'
		// is pieceCodes[2]. setHidden places it before the click so the flip shows the same piece
		// on both devices.
		if(buffer==null || buffer.length<7)
			return;
		Log.i("doServerResponse:","message:"+new String(buffer));
		if(buffer[0]=='O')//click(flip)
 		{
			int col=buffer[1]-65;
			int row=buffer[2]-49;
			int codeIdx=buffer[3]-67;
			if(!isBoardSquare(col, row) || codeIdx<0 || codeIdx>=game.pieceCodes.length)
				return;
			byte pieceCode=game.pieceCodes[codeIdx];
			int movingPiece=row*9 + col;
    		game.setHidden(movingPiece, pieceCode);
			if(game.doClick(movingPiece, gameType) != 1)
				return;
			Log.i("doServerResponse"," open:"+game.clientMove);
			byte[] bs = game.clientMove.getBytes();
			System.arraycopy(bs, 0, buffer, 0, bs.length);
	        if (processMove(buffer,0)<0)
				Log.d("Sango Tuxedo Cat","doResponse reply wrong move with:"+game.clientMove);
 		}
 		else if(buffer[0]=='M')//move with source, piece code and dest
 		{
			// 'M' messages use the 7-byte form that processMove writes, so the destination is at
			// bytes 4 and 5.
			if(!isBoardSquare(buffer[1]-65, buffer[2]-49) || !isBoardSquare(buffer[4]-65, buffer[5]-49))
				return;
			int src_pos=(buffer[2]-49)*9+(buffer[1]-65);
			game.doClick(src_pos, gameType);
			int dest_pos=(buffer[5]-49)*9+(buffer[4]-65);
			if(game.doClick(dest_pos, gameType)!=1)
				return;
			Log.i("doServerResponse"," Move:"+game.clientMove);
			byte[] bs = game.clientMove.getBytes();
			System.arraycopy(bs, 0, buffer, 0, bs.length);
	        if (processMove(buffer,0)<0)
			{
				Log.d("Sango Tuxedo Cat","doResponse reply wrong move with:"+game.clientMove);
			}
 		}
	}
	private static boolean isBoardSquare(int col, int row)
	{
		return col>=0 && col<9 && row>=0 && row<5;
	}
	/**
	 * Letters A..C mark unclaimed cards and digits 1..3 claimed ones, as written by sendCardOrder.
	 */
	private static boolean isCardCode(byte v)
	{
		return (v>='A' && v<='C') || (v>='1' && v<='3');
	}
	/**
	 * Reads the three card bytes of a 'C' message: bytes above '3' (51) are letters and give the
	 * card's player number; digits mark a claimed card. If this side has no pick yet, it takes the
	 * first claimed number the other side does not hold. Two claimed cards start the closing
	 * countdown.
	 */
	public void setPlayOrder(byte a, byte b, byte c, int userPos)//userPos: 0 server, 1 client
	{
		if(!isCardCode(a) || !isCardCode(b) || !isCardCode(c))
			return;
		revealedCount=0;
		if(a > 51)
		{
			cardOrder[0]=(a-65+1);
		}else
		{
			cardOrder[0]=a-48;
			if(btUserOrder[userPos]==0)
			{
				if(btUserOrder[1-userPos]!=cardOrder[0])
				{
					assignPlayerSides(cardOrder[0]);
					btUserOrder[userPos]=cardOrder[0];
					btOrderPos[userPos]=101;
				}
			}
			revealedCount++;
		}
		if(b > 51)
		{
			cardOrder[1]=b-65+1;
		}else
		{
			cardOrder[1]=b-48;
			if(btUserOrder[userPos]==0)
			{
				if(btUserOrder[1-userPos]!=cardOrder[1])
				{
					assignPlayerSides(cardOrder[1]);
					btUserOrder[userPos]=cardOrder[1];
					btOrderPos[userPos]=102;
				}
			}
			revealedCount++;
		}
		if(c > 51)
		{
			cardOrder[2]=c-65+1;
		}else
		{
			cardOrder[2]=c-48;
			if(btUserOrder[userPos]==0)
			{
				if(btUserOrder[1-userPos]!=cardOrder[2])
				{
					assignPlayerSides(cardOrder[2]);
					btUserOrder[userPos]=cardOrder[2];
					btOrderPos[userPos]=103;
				}
			}
			revealedCount++;
		}
		Log.i("btsetPlayOrder","cardRandomOrder:"+cardOrder[0]+","+cardOrder[1]+","+cardOrder[2]);
		Log.i("btsetPlayOrder","btuserOrder:"+btUserOrder[0]+","+btUserOrder[1]);
		Log.i("btsetPlayOrder","btorderPos:"+btOrderPos[0]+","+btOrderPos[1]);
		Log.i("btsetPlayOrder","revealCount="+revealedCount);
		if(revealedCount==2)
		{
			stepCounter=animFrames;
		}
		// The server moves to state 3 once the client's order is known.
		if(btState == 1)
			btState=3;
		enableClick();
	}
	/**
	 * Portrait uses the screen size and scaled bitmaps; landscape uses the swapped size and the
	 * unscaled set. The layouts are updated first when they exist.
	 */
	public void applyOrientation(int orientation) {
		if (boardLayout!=null)
			boardLayout.setOrientation(orientation);
		if (menuLayout!=null)
			menuLayout.changeOrientation(orientation);
		this.orientation=orientation;
		if(orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			boardWidth=screenWidth;
			boardHeight=screenHeight;
			bitmaps=scaledBitmaps;
		}
		else
		{
			boardWidth=landscapeWidth;
			boardHeight=landscapeHeight;
			bitmaps=unscaledBitmaps;
		}
	}
	/**
	 * Clears the board, side claims and every player's time, bonus, score (320) and side under
	 * boardLock. If the lock is not taken within 2 s that part is skipped, but timeouts are still
	 * cleared, the timer resumed and the phase set to GAMING.
	 */
	public void resetGame() 
	{
		try
		 {
			if(boardLock.tryLock(2000,TimeUnit.MILLISECONDS))
			{
				game.newGame();
				game.claimedSides=0;
				game.deadSides=0;
				for (int i = 0 ; i<players.length;i++)
				{
					players[i].timeLeft = turnTimeMs;
					players[i].bonus=0;
					players[i].score=320;
					players[i].side = 0;
					colorOwner[i+1]=0;
				}// 从0 开始 前面的清零 重新开始
				boardLock.unlock();
			}
			game.clearTimeouts();
			startTimer(turnTimeMs);
			gamePhase = GamePhase.GAMING.getValue();			
		 } catch (InterruptedException e)
		 {
			 Log.i("startGame Error:",e.getMessage());
		 }
	}

	/**
	 * Runs on the timer thread. Types 6 and 7 only tell the game about the timeout. Otherwise a
	 * second timeout ends the round; a first one passes the turn, and a user turn gets a short
	 * 4-frame countdown before drawGamingPhase hands it over.
	 */
	public void onPlayerTimeout(int player)
	{
		game.onTimeout();
		if(gameType!=6 && gameType!=7)
		{
			if(gameType==4 && aiThread!=null)
				aiThread.engine.stopAi();
			if(game.timeoutCount==2)
			{
				game.winner=game.calculateWinner();
				if(checkWinner()==1)
					showRoundResult();
			}
			else
			{
				game.switchPlayer();
				if(userPlayer==game.currentPlayer)
				{
					clickable=1;
					stepCounter=4;
				}
				else
				{
					clickable=0;
					if(gameType!=6)
						startAiThread();
				}
			}
		}
	}

	/**
	 * Network games keep the AI thread; otherwise the loop is told to end and woken so it can
	 * release the engine.
	 */
	public void stopAiThread() 
	{
		if (aiThread != null && gameType != 6)
			{
			    aiThread.running=false;
			    aiThread.wake();
			    
			}
	}
	public void pauseAiThread() 
	{
	}

	/**
	 * Takes a 0-based index and stores the 1-based player number.
	 */
	public void setUserOrder(int nr) 
	{
		userPlayer=(nr+1);
	}


	public void setWinnerStart(int idx)
	{
		players[idx].markers++;
	}

	void setplayertime(int timeLeft)
	{
		players[game.currentPlayer-1].timeLeft=timeLeft;
	}

	/**
	 * Names fill the players in order and hide their icons. With two names the third player gets a
	 * random icon variant and level is forced to 1.
	 */
	public void setGNetGamePersonsName(String[] vs) 
	{
		for(int i=0;i<vs.length;i++)
		{
			players[i].name=vs[i];
			players[i].flipped=-1;//doesnt show until user select person
		}
		netPlayerIndex=0;
		// With two names the third slot is filled here: its icon variant is random 0 or 1, and
		// level becomes 1.
		if(vs.length==2)
		{
			Random randIndex=new Random();
			players[vs.length].flipped=randIndex.nextInt(2);
			level=1;
		}	
	}

	/**
	 * Hides the picked player's icon; when exactly two players still show one, both get the same
	 * random variant, 0 or 1.
	 */
	void assignPlayerSides(int cardNumber)
	{
		players[cardNumber-1].flipped=-1;//doesnt show until user select person
		int basePos=0;
		for(int i=0;i<3;i++)
		{
			if(players[i].flipped!=-1)
				basePos++;
		}
		if(basePos==2) {
		Random randIndex=new Random();
		int v=randIndex.nextInt(10);
		for(int i=0;i<3;i++)
		{
			if(players[i].flipped!=-1)
				players[i].flipped=v%2;
		}}
	}
public void showRestartPhase()
{
	gamePhase = GamePhase.DISPRESTARTGAME.getValue();
	stepCounter = animFrames;
	clickable=0;
}
/**
 * The result phase shows for 10 frames before markers are given out.
 */
public void showRoundResult()
{
	gamePhase = GamePhase.DISPRESULT.getValue();
	stepCounter = 10;
}
/**
 * The picked player's icon is hidden, and the other two get opposite random variants, one 0 and
 * one 1.
 */
void setSinglePlayerIcon(int cardNumber)
{
	Random randIndex=new Random();
	int v=randIndex.nextInt(10);
	switch(cardNumber)
	{
		case 1:
			players[1].flipped =v%2;
			players[2].flipped=1-(v%2);
			players[cardNumber-1].flipped=-1;break;//doesnt show until user select person
		case 2: players[0].flipped=v%2;
			players[2].flipped=1-(v%2);
			players[cardNumber-1].flipped=-1;break;
		case 3: players[0].flipped=v%2;
			players[1].flipped=1-(v%2);
			players[cardNumber-1].flipped=-1;break;
	}
}
    /**
     * Loading starts when slot 62 of the unscaled set is empty; initialized stops initializeGame
     * from running twice if the surface changes again.
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) 
    {
    	if (unscaledBitmaps[62]==null)
    	{
    		loadThread=new LoadThread();loadThread.start();
    		
    	}
    }

    /**
     * Starts or resumes the timer thread, which draws all frames.
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
    	startTimer(turnTimeMs);
    }

    /**
     * Pausing stops frame drawing while the surface is gone.
     */
    @Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		pauseTimer();
	}

    
    @Override
    public void onDraw(Canvas canvas) 
	{
    	// Nothing is drawn until the opening image (slot 108 or 109) is loaded.
    	if(canvas!=null && bitmaps!=null && (bitmaps[108]!=null || bitmaps[109]!=null))
    	{
	    	switch(viewState)
	    	{
	    		case 1:	//dashboard menu
	    			canvas.drawColor(Color.BLACK);
	    			drawBackground(canvas);
	    			break;
				case 3:if ((--stepCounter)==0)
						viewState=1;
					else
					{
						canvas.drawColor(Color.BLACK);
		    			drawBackground(canvas);
					}
					break;
				// Loading screen: the opening image plus a fixed label followed by a counter that
				// grows each frame.
				case 10:
					paint.setColor(Color.RED);
					canvas.drawColor(Color.WHITE);
					if(orientation ==Configuration.ORIENTATION_PORTRAIT && bitmaps[108]!=null)
						canvas.drawBitmap(bitmaps[108], 0, 0, paint);
					else if (bitmaps[109]!=null)
						canvas.drawBitmap(bitmaps[109], 0, 0, paint);
					stepCounter++;
					canvas.drawText("\u958b\u59cb\u56c9:"+stepCounter, boardWidth/2-100, boardHeight/2-30, paint);
					break;	
				// With no break, a countdown reaching 0 falls through to the default board drawing
				// on the same frame.
				case 2:	//dashboard stays until the countdown ends, then the board follows
					if ((--stepCounter)!=0)
					{
						canvas.drawColor(Color.BLACK);
		    			drawBackground(canvas);
	    				return;
					}
					paint.setAlpha(255);
	    			viewState=0;
				default:
					canvas.drawBitmap(bitmaps[62], 0, 0, paint);
					if(gamePhase+0==GamePhase.LOADING.getValue())return;	
					if(gamePhase!=GamePhase.DISPPUTANIMATE.getValue())
					{
						// The board is dimmed to alpha 80 while the user cannot click or an
						// animation runs, unless fastMode is set.
						if(clickable==0 || stepCounter>0)
						{
							if(game.fastMode==0)
								paint.setAlpha(80);
						}
						drawBoardPieces(canvas);
						paint.setAlpha(255);
					}
					drawHandCards(canvas);
					drawPlayers(canvas);
					drawScore(canvas);
					drawTurnIcons(canvas);
					// The card screen replaces the phase overlay, so phase countdowns wait until
					// selection ends.
					if (selectState>0)
					{
						drawCardSelect(canvas);
						break;
					} 
					switch (gamePhase) 
					{
						case 2:	drawResult(canvas);break;
						case 3:	drawRoundBanner(canvas);break;
						case 4:
							drawGameOver(canvas);
							break;
						case 5:
							drawPutAnimate(canvas);break;
						case 7:
							drawRestartGame(canvas);
							break;
						case 10:
							drawGamingPhase(canvas);
							break;
					}	
					break;
	    	}
    	}
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	// Only presses count, and only after loading; the dashboard, card screen, animation guard,
    	// board squares and icons are checked in that order.
    	if(event.getAction() == MotionEvent.ACTION_DOWN && viewState!=10 && viewState !=-1)
        {
            int xpos = (int) event.getX();
            int ypos = (int) event.getY();
            
            if (viewState==1)
            {
            	handleMenuTouch(xpos,ypos);
            	return true;
            }
            if(selectState==1)
            {	
            	// The server waits for the client's pick before its own touches count.
            	if(btState==1)//server waiting client card select
            		return true;
            	handleSelectTouch(xpos,ypos);
            	return true;
            } 
            if(stepCounter>0)//ignore clicks while animating
            	return true;
            
            byte [] aiReply=new byte [40];
            int isInBoard=boardLayout.getSquareIndex(xpos,ypos);
            Log.i("TuxedoCatSango:","onTouchEvent isInBoard:"+isInBoard);
            if(isInBoard>=0) {
	            if(clickable==0)
	            {
	            	return true;
	            }
	            int clickState=game.doClick(isInBoard, gameType);
	            Log.i("doclick return:",game.clientMove+":"+clickState+",pos:"+isInBoard+",xpos:"+xpos+",ypos:"+ypos);
	            if(clickState==1)
	    		{
	            	// Outside the client role, a Bluetooth click is only written to chatService
	            	// and is not passed to processMove here.
	            	if( gameType == 5 && btState!=2)
	            	{
	            		activity.chatService.write(game.clientMove.getBytes());
	            		return true;
	            	}
	            	byte[] bs = game.clientMove.getBytes();
	    			System.arraycopy(bs, 0, aiReply, 0, bs.length);
	    	        if (processMove(aiReply,0)<0)
	    				Log.d("Sango Tuxedo Cat","doResponse reply wrong move with:"+game.clientMove);
	    		}
            }else{
            	int clickFunctionIcon=boardLayout.hitTestRegion(xpos, ypos);
            	Log.i("TuxedoCatSango:","onTouchEvent isClickFunctionIcon:"+clickFunctionIcon);
            	switch(clickFunctionIcon)
            	{
            	case 20://mute icon
					// soundState 1 means sound on: it shows speakeron and sets notifyEnabled, which
					// gates the transition sound.
					soundState=1-soundState;game.notifyEnabled=soundState;
					break;
            	// In network games leaving sends 'Q', stops the client thread and switches views;
            	// local games record the result and return to the dashboard.
            	case 30://leave icon
            		onRoundEndHook();
            		if(gameType==6)
            		{
            			activity.clientThread.stop();
            			activity.clientThread.write((byte)'Q');
 		        	    activity.changeView(2);
 		        	    onOpponentLeft();
            		}	
            		else
					{
            			onLoadFinished();
            		}	
            		break;
            	}
            }

        }

        return true;
    }
}
