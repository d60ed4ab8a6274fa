package com.evvivo.tuxedocatdarksangochess;

import android.content.res.Configuration;

public class BoardPosition {

	public static int designWidth  = 1600;
	public static int designHeight  = 900;

	/**
	 * slot is 1-based. In lane 3, slots above 10 start a second line, with slot 11 as its first
	 * entry. Landscape example: laneX[3] = 100 and laneStepX = 20 put slot 13 at 100 + 2*20 = 140.
	 * In portrait the line moves left by laneStepX instead, and slots step along y.
	 */
	public int getPieceX(int lane, int slot) {
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(lane == 3 && slot > 10) {
				return currentLayout.laneX[lane] - currentLayout.laneStepX;
			} else {
				return currentLayout.laneX[lane];
			}
		} else {
			if(lane == 3 && slot > 10) {
				return currentLayout.laneX[lane] + ((slot-11) * currentLayout.laneStepX);
			} else {
				return currentLayout.laneX[lane] + ((slot-1) * currentLayout.laneStepX);
			}
		}
	}

	/**
	 * This mirrors getPieceX: portrait steps along y, and landscape moves the second line of lane
	 * 3 down by laneStepY.
	 */
	public int getPieceY(int lane, int slot) {
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(lane == 3 && slot > 10) {
				return currentLayout.laneY[lane] + ((slot-11) * currentLayout.laneStepY);
			} else {
				return currentLayout.laneY[lane] + ((slot-1) * currentLayout.laneStepY);
			}
		} else {
			if(lane == 3 && slot > 10) {
				return currentLayout.laneY[lane] + currentLayout.laneStepY;
			} else {
				return currentLayout.laneY[lane];
			}
		}
	}

	// a negative column step means the board is laid out rotated
	public int getSquareX(int square){
		// Example in portrait design units: square 20 gives 20/9 = 2 steps, so x = 594 + 2 * -146
		// = 302.
		return  currentLayout.boardX + ((currentLayout.squareStepX<0?square/9:square%9) * currentLayout.squareStepX);
	}
	/**
	 * The branch tests squareStepX, not squareStepY, so that it stays paired with getSquareX.
	 * Square 20 in portrait gives y = 207 + (20%9) * 151 = 509.
	 */
	public int getSquareY(int square){
		return  currentLayout.boardY + ((currentLayout.squareStepX<0?square%9:square/9) * currentLayout.squareStepY);
	}

	public int getLeaveIconX(){
		return currentLayout.leaveIconX;
	}
	public int getLeaveIconY(){
		return currentLayout.leaveIconY;
	}
	
	public int getLabelX(int index){
		return currentLayout.labelX + (index * currentLayout.labelStepX);
	}
	public int getLabelY(int index){
		return currentLayout.labelY + (index * currentLayout.labelStepY);
	}
	
	/**
	 * In portrait panelStepY is 0, so all players share one y and sit panelStepX (200 before
	 * scaling) apart in x.
	 */
	public int getPanelX(int player){
		return currentLayout.panelX + (player * currentLayout.panelStepX);
	}
	public int getPanelY(int player){
		return currentLayout.panelY + (player * currentLayout.panelStepY);
	}
	
	public int getDigitRowStepX(){
		return currentLayout.digitRowStepX;
	}
	public int getDigitX(int player,int row,int col){
		return currentLayout.panelX + (player * currentLayout.panelStepX) + currentLayout.digitsX + (row * currentLayout.digitRowStepX) + (col * currentLayout.digitStep);
	}
	public int getDigitY(int player,int row){
		return currentLayout.panelY + (player * currentLayout.panelStepY) + currentLayout.digitsY + (row * currentLayout.digitRowStepY);
	}
	public int getClockX(int player,int col){
		return currentLayout.panelX + (player * currentLayout.panelStepX) + currentLayout.clockX + (col * currentLayout.digitStep);
	}
	public int getClockY(int player){
		return currentLayout.panelY + (player * currentLayout.panelStepY) + currentLayout.clockY;
	}
	
	public int getSideIconX(int player){
		return currentLayout.panelX + (player * currentLayout.panelStepX) + currentLayout.sideIconX; 
	}
	public int getSideIconY(int player){
		return currentLayout.panelY + (player * currentLayout.panelStepY) + currentLayout.sideIconY; 
	}

	public int getSoundIconX(){
		return currentLayout.soundIconX;
	}
	public int getSoundIconY(){
		return currentLayout.soundIconY;
	}
	
	/**
	 * The regions are tested in order, so on overlap the first match wins. All three share
	 * iconWidth by iconHeight as their size and use inclusive bounds. Returns -1 if no region
	 * matches.
	 */
	public int hitTestRegion(int x, int y) {
		//statusbar
		if((x >= currentLayout.statusBarX) && (x <= (currentLayout.statusBarX + currentLayout.iconWidth)) && (y >= currentLayout.statusBarY) && (y <= currentLayout.statusBarY + currentLayout.iconHeight)) {
			return 10;
		}
		//sound icon
		if((x >= currentLayout.soundIconX) && (x <= (currentLayout.soundIconX + currentLayout.iconWidth)) && (y >= currentLayout.soundIconY) && (y <= currentLayout.soundIconY + currentLayout.iconHeight)) {
			return 20;
		}
		//leave icon
		if((x >= currentLayout.leaveIconX) && (x <= (currentLayout.leaveIconX + currentLayout.iconWidth)) && (y >= currentLayout.leaveIconY) && (y <= currentLayout.leaveIconY + currentLayout.iconHeight)) {
			return 30;
		}

		return -1;
	}

	BoardLayout horizontalLayout;
	BoardLayout verticalLayout;
	BoardLayout currentLayout;

	/**
	 * The portrait literals below are in portrait design units and become pixels only through
	 * scaleCoordinates. Apart from those literals, horizontalLayout keeps the BoardLayout
	 * defaults.
	 */
	public BoardPosition(int iconWidth, int iconHeight, int digitWidth, int digitHeight, int labelDigitWidth, int labelDigitHeight, int pieceWidth, int pieceHeight) {
		horizontalLayout = new BoardLayout();
		verticalLayout = new BoardLayout();
		currentLayout = horizontalLayout;

		verticalLayout.laneX[1] = 360 + 360 + 102;
		verticalLayout.laneY[1] = 110 + 110 + 45;

		verticalLayout.laneX[2] = 285 + 360 + 110;
		verticalLayout.laneY[2] = 110 + 110 + 45;

		verticalLayout.laneX[3] = 360 + 360 + 102;
		verticalLayout.laneY[3] = 376 + 375 + 110;

		//status bar
		verticalLayout.statusBarX = 775 + 10;
		verticalLayout.statusBarY = 1231 + 105;
		//sound icon
		verticalLayout.soundIconX = 760 + 14;
		verticalLayout.soundIconY = 1320 + 105;
		//leave icon
		verticalLayout.leaveIconX = 760 + 14;
		verticalLayout.leaveIconY = 1325 + 180;
		//columnBoxFile
		verticalLayout.cellLeft = 705;
		verticalLayout.cellWidth = 110;
		//rowBoxRank
		verticalLayout.cellTop = 705;
		verticalLayout.cellHeight = 110;
		//free steps label
		verticalLayout.labelX = 778;
		verticalLayout.labelY = 125;
		verticalLayout.panelX = 47;
		verticalLayout.panelY = 23;
		verticalLayout.panelStepX = 200;
		verticalLayout.panelStepY = 0;
		verticalLayout.clockX = 58;
		verticalLayout.clockY = 22;
		//board
		verticalLayout.boardX = 594;
		verticalLayout.boardY = 207;
		// This negative step makes getSquareX and getSquareY swap which index drives x.
		verticalLayout.squareStepX = -146;
		verticalLayout.squareStepY = 151;

		// scaleCoordinates never touches iconWidth, iconHeight, digitStep, digitHeight, labelStepX,
		// labelStepY, pieceWidth or pieceHeight. The constructor arguments must therefore already
		// be in screen pixels.
		verticalLayout.iconWidth = iconWidth;
		verticalLayout.iconHeight = iconHeight;
		horizontalLayout.iconWidth = iconWidth;
		horizontalLayout.iconHeight = iconHeight;
		verticalLayout.digitStep = digitWidth;
		verticalLayout.digitHeight = digitHeight;
		horizontalLayout.digitStep = digitWidth;
		horizontalLayout.digitHeight = digitHeight;
		// Both layouts share this widened value, so labelDigitWidth 40 gives a 44 label step.
		verticalLayout.labelStepX = labelDigitWidth + 4;
		verticalLayout.labelStepY = labelDigitHeight;
		horizontalLayout.labelStepX = verticalLayout.labelStepX;
		horizontalLayout.labelStepY = labelDigitHeight;
		verticalLayout.pieceWidth = pieceWidth;
		verticalLayout.pieceHeight = pieceHeight;
		horizontalLayout.pieceWidth = pieceWidth;
		horizontalLayout.pieceHeight = pieceHeight;
	}
	public int orientation;

	/**
	 * Any value other than ORIENTATION_PORTRAIT selects the horizontal layout.
	 */
	public void setOrientation(int value) {
		this.orientation = value;
		this.currentLayout = value == Configuration.ORIENTATION_PORTRAIT ? this.verticalLayout : this.horizontalLayout;
	}

	/**
	 * Returns column + row*9 for a 9 by 5 board of 45 squares, or -1 outside the board's bounding
	 * box. A point inside the box but in a gap between cells leaves row or column at -99, so the
	 * result is some other negative number. Callers must treat any negative value as a miss.
	 */
	public int getSquareIndex(int x, int y) {
		int arraypos, row = -99, column = -99;
		int i;
		
		if(this.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// squareStepX is negative in portrait, so the left edge is boardX plus five negative
			// steps. Rows run leftward along x and columns run downward along y.
			if(x > (this.currentLayout.boardX + this.currentLayout.squareStepX * 5) && x <= (this.currentLayout.boardX + this.currentLayout.pieceWidth)
					&& y >= this.currentLayout.boardY && y <= (this.currentLayout.boardY + this.currentLayout.squareStepY * 9 + this.currentLayout.pieceHeight)) {
				for(i = 0; i < 45; i++) {
					// In portrait a cell's x extent is pieceHeight and its y extent is pieceWidth,
					// because the two are swapped.
					if(x >= this.getSquareX(i) && x <= (this.getSquareX(i) + this.currentLayout.pieceHeight)) {
						row = i/9;
						break;
					}
				}
					
				for(i = 0; i < 45; i++) {
					if(y >= this.getSquareY(i) && y <= (this.getSquareY(i) + this.currentLayout.pieceWidth)) {
						column = i%9;
						break;
					}
				}
					
				arraypos = column + (row*9);
			} else {
				arraypos = -1;
			}
		     return arraypos;
		} else {
	     if(x >= this.currentLayout.boardX && x <= (this.currentLayout.boardX + this.currentLayout.squareStepX * 9 + this.currentLayout.pieceWidth)
		     &&  y >= this.currentLayout.boardY && y <= (this.currentLayout.boardY + this.currentLayout.squareStepY * 5 + this.currentLayout.pieceHeight)) {
	    	for(i = 0; i < 45; i++) {
				if(x >= this.getSquareX(i) && x <= (this.getSquareX(i) + this.currentLayout.pieceWidth)) {
					column = i%9;
					break;
			   }
		    }
		
		 for(i = 0; i < 45; i++) {
				if(y >= this.getSquareY(i) && y <= (this.getSquareY(i) + this.currentLayout.pieceHeight)) {
					row = i/9;
					break;
			   }
		    }
		
		 arraypos = column + (row*9);
	     } else {
		     arraypos = -1;
	      }
             return arraypos;
		}
	}

	private int viewLeft;
	private int viewTop;
	private int viewRight;
	private int viewBottom;

	/**
	 * Scales in place and compounds on repeated calls. The int casts truncate toward zero, so 47 *
	 * 1.2 = 56.4 becomes 56.
	 */
	public void scaleCoordinates(float xscale,float yscale,float xvscale,float yvscale) {
		verticalLayout.laneX[1] = (int)(verticalLayout.laneX[1] * xvscale);
		verticalLayout.laneY[1] = (int)(verticalLayout.laneY[1] * yvscale);
		
		verticalLayout.laneX[2] = (int)(verticalLayout.laneX[2] * xvscale);
		verticalLayout.laneY[2] = (int)(verticalLayout.laneY[2] * yvscale);
		
		verticalLayout.laneX[3] = (int)(verticalLayout.laneX[3] * xvscale);
		verticalLayout.laneY[3] = (int)(verticalLayout.laneY[3] * yvscale);

		verticalLayout.laneStepX = (int)(verticalLayout.laneStepX * xvscale);
		verticalLayout.laneStepY = (int)(verticalLayout.laneStepY * yvscale);
		//status bar
		verticalLayout.statusBarX = (int)(verticalLayout.statusBarX * xvscale);
		verticalLayout.statusBarY = (int)(verticalLayout.statusBarY * yvscale);
		//sound icon
		verticalLayout.soundIconX = (int)(verticalLayout.soundIconX * xvscale);
		verticalLayout.soundIconY = (int)(verticalLayout.soundIconY * yvscale);
		//leave icon
		verticalLayout.leaveIconX = (int)(verticalLayout.leaveIconX * xvscale);
		verticalLayout.leaveIconY = (int)(verticalLayout.leaveIconY * yvscale);
		//columnBoxFile
		verticalLayout.cellLeft = (int)(verticalLayout.cellLeft * xvscale);
		verticalLayout.cellWidth = (int)(verticalLayout.cellWidth * yvscale);	
		//rowBoxRank
		verticalLayout.cellTop = (int)(verticalLayout.cellTop * xvscale);
		verticalLayout.cellHeight = (int)(verticalLayout.cellHeight * yvscale); 
		//free steps label
		verticalLayout.labelX = (int)(verticalLayout.labelX * xvscale);
		verticalLayout.labelY = (int)(verticalLayout.labelY * yvscale);
		verticalLayout.panelX = (int)(verticalLayout.panelX * xvscale);
		verticalLayout.panelY = (int)(verticalLayout.panelY * yvscale);
		verticalLayout.panelStepX = (int)(verticalLayout.panelStepX * xvscale);
		// panelStepY is a y step (see getPanelY), so it takes the y factor. clockX is an x step (see
		// getClockX), so it takes the x factor.
		verticalLayout.panelStepY = (int)(verticalLayout.panelStepY * yvscale);
		verticalLayout.clockX = (int)(verticalLayout.clockX * xvscale);
		verticalLayout.clockY = (int)(verticalLayout.clockY * yvscale);
		verticalLayout.digitsX = (int)(verticalLayout.digitsX * xvscale);
		verticalLayout.digitsY = (int)(verticalLayout.digitsY * yvscale);
		// digitRowStepX is the row step in getDigitX, so it is scaled along x.
		verticalLayout.digitRowStepX = (int)(verticalLayout.digitRowStepX *  xvscale);
		verticalLayout.digitRowStepY = (int)(verticalLayout.digitRowStepY * yvscale);
		verticalLayout.sideIconX = (int)(verticalLayout.sideIconX * xvscale);
		verticalLayout.sideIconY = (int)(verticalLayout.sideIconY * yvscale);
		//board
		verticalLayout.boardX = (int)(verticalLayout.boardX * xvscale);
		verticalLayout.boardY = (int)(verticalLayout.boardY * yvscale);
		// A negative step truncates toward zero: -146 * 1.2 = -175.2 becomes -175.
		verticalLayout.squareStepX = (int)(verticalLayout.squareStepX * xvscale);
		verticalLayout.squareStepY = (int)(verticalLayout.squareStepY * yvscale);


		horizontalLayout.laneX[1] = (int)(horizontalLayout.laneX[1] * xscale);
		horizontalLayout.laneY[1] = (int)(horizontalLayout.laneY[1] * yscale);
		
		horizontalLayout.laneX[2] = (int)(horizontalLayout.laneX[2] * xscale);
		horizontalLayout.laneY[2] = (int)(horizontalLayout.laneY[2] * yscale);
		
		horizontalLayout.laneX[3] = (int)(horizontalLayout.laneX[3] * xscale);
		horizontalLayout.laneY[3] = (int)(horizontalLayout.laneY[3] * yscale);

		horizontalLayout.laneStepX = (int)(horizontalLayout.laneStepX * xscale);
		horizontalLayout.laneStepY = (int)(horizontalLayout.laneStepY * yscale);
		//status bar
		horizontalLayout.statusBarX = (int)(horizontalLayout.statusBarX * xscale);
		horizontalLayout.statusBarY = (int)(horizontalLayout.statusBarY * yscale);
		//sound icon
		horizontalLayout.soundIconX = (int)(horizontalLayout.soundIconX * xscale);
		horizontalLayout.soundIconY = (int)(horizontalLayout.soundIconY * yscale);
		//leave icon
		horizontalLayout.leaveIconX = (int)(horizontalLayout.leaveIconX * xscale);
		horizontalLayout.leaveIconY = (int)(horizontalLayout.leaveIconY * yscale);
		//columnBoxFile
		horizontalLayout.cellLeft = (int)(horizontalLayout.cellLeft * xscale);
		horizontalLayout.cellWidth = (int)(horizontalLayout.cellWidth * yscale);
		//rowBoxRank
		horizontalLayout.cellTop = (int)(horizontalLayout.cellTop * xscale);
		horizontalLayout.cellHeight = (int)(horizontalLayout.cellHeight * yscale); 
		//free steps label
		horizontalLayout.labelX = (int)(horizontalLayout.labelX * xscale);
		horizontalLayout.labelY = (int)(horizontalLayout.labelY * yscale);
		horizontalLayout.panelX = (int)(horizontalLayout.panelX * xscale);
		horizontalLayout.panelY = (int)(horizontalLayout.panelY * yscale);
		horizontalLayout.panelStepX = (int)(horizontalLayout.panelStepX * xscale);
		horizontalLayout.panelStepY = (int)(horizontalLayout.panelStepY * yscale);
		horizontalLayout.clockX = (int)(horizontalLayout.clockX * xscale);
		horizontalLayout.clockY = (int)(horizontalLayout.clockY * yscale);
		horizontalLayout.digitsX = (int)(horizontalLayout.digitsX * xscale);
		horizontalLayout.digitsY = (int)(horizontalLayout.digitsY * yscale);
		horizontalLayout.digitRowStepX = (int)(horizontalLayout.digitRowStepX *  xscale);
		horizontalLayout.digitRowStepY = (int)(horizontalLayout.digitRowStepY * yscale);
		horizontalLayout.sideIconX = (int)(horizontalLayout.sideIconX * xscale);
		horizontalLayout.sideIconY = (int)(horizontalLayout.sideIconY * yscale);
		//board
		horizontalLayout.boardX = (int)(horizontalLayout.boardX * xscale);
		horizontalLayout.boardY = (int)(horizontalLayout.boardY * yscale);
		horizontalLayout.squareStepX = (int)(horizontalLayout.squareStepX * xscale);
		horizontalLayout.squareStepY = (int)(horizontalLayout.squareStepY * yscale);

	}

	public void setViewport(int left, int top, int right, int bottom) {
		this.viewLeft = left;
		this.viewTop = top;
		this.viewRight = right;
		this.viewBottom = bottom;
		// left and top act as the landscape target size, and right and bottom as the portrait
		// size. 1920, 1080, 1080, 1920 gives 1.2 for all four factors.
		float scaleX = (float)left/(float)BoardPosition.designWidth;
		float scaleY = (float)top/(float)BoardPosition.designHeight;
		float xvscale = (float)right/(float)BoardPosition.designHeight;
		float yvscale = (float)bottom/(float)BoardPosition.designWidth;
		scaleCoordinates(scaleX, scaleY, xvscale, yvscale);
	}

}
