package com.evvivo.tuxedocatdarksangochess;

public class BoardPosition {

	public static int designWidth  = 1600;
	public static int designHeight  = 900;

	/**
	 * square is 1-based. In group 3, squares above 10 start a second line, with square 11 as its
	 * first entry. Landscape example: stepSizes[3] = 100 and originX = 20 put square 13 at 100 +
	 * 2*20 = 140. In portrait the line moves left by originX instead, and squares step along y.
	 */
	public int getPieceX(int dialogbackground, int square) {
		if(orientation == 1) {
			if(dialogbackground == 3 && square > 10) {
				return currentLayout.stepSizes[dialogbackground] - currentLayout.originX;
			} else {
				return currentLayout.stepSizes[dialogbackground];
			}
		} else {
			if(dialogbackground == 3 && square > 10) {
				return currentLayout.stepSizes[dialogbackground] + ((square-11) * currentLayout.originX);
			} else {
				return currentLayout.stepSizes[dialogbackground] + ((square-1) * currentLayout.originX);
			}
		}
	}

	/**
	 * This mirrors getPieceX: portrait steps along y, and landscape moves the second line of group
	 * 3 down by originY.
	 */
	public int getPieceY(int dialogbackground, int square) {
		if(orientation == 1) {
			if(dialogbackground == 3 && square > 10) {
				return currentLayout.stepOffsets[dialogbackground] + ((square-11) * currentLayout.originY);
			} else {
				return currentLayout.stepOffsets[dialogbackground] + ((square-1) * currentLayout.originY);
			}
		} else {
			if(dialogbackground == 3 && square > 10) {
				return currentLayout.stepOffsets[dialogbackground] + currentLayout.originY;
			} else {
				return currentLayout.stepOffsets[dialogbackground];
			}
		}
	}

	// a negative column step means the board is laid out rotated
	public int getSquareX(int square){
		// Example in portrait design units: square 20 gives 20/9 = 2 steps, so x = 594 + 2 * -146
		// = 302.
		return  currentLayout.dialogWidth + ((currentLayout.dialogX<0?square/9:square%9) * currentLayout.dialogX);
	}
	/**
	 * The branch tests dialogX, not dialogY, so that it stays paired with getSquareX. Square 20 in
	 * portrait gives y = 207 + (20%9) * 151 = 509.
	 */
	public int getSquareY(int square){
		return  currentLayout.dialogHeight + ((currentLayout.dialogX<0?square%9:square/9) * currentLayout.dialogY);
	}

	public int getBoardLeft(){
		return currentLayout.gridWidth;
	}
	public int getBoardTop(){
		return currentLayout.gridHeight;
	}
	
	public int getLabelX(int square){
		return currentLayout.markX + (square * currentLayout.pieceWidth);
	}
	public int getLabelY(int square){
		return currentLayout.markY + (square * currentLayout.pieceHeight);
	}
	
	/**
	 * In portrait scoreX is 0, so both sides share one y and sit selectedIndex (200 before
	 * scaling) apart in x.
	 */
	public int getCounterX(int side){
		return currentLayout.pieceInset + (side * currentLayout.selectedIndex);
	}
	public int getCounterY(int side){
		return currentLayout.boxTop + (side * currentLayout.scoreX);
	}
	
	public int getRowHeight(){
		return currentLayout.highlightIndex;
	}
	public int getHighlightX(int side,int row,int col){
		return currentLayout.pieceInset + (side * currentLayout.selectedIndex) + currentLayout.buttonTop + (row * currentLayout.highlightIndex) + (col * currentLayout.listGap);
	}
	public int getHighlightY(int side,int row){
		return currentLayout.boxTop + (side * currentLayout.scoreX) + currentLayout.buttonHeight + (row * currentLayout.iconSize);
	}
	public int getMarkerX(int side,int col){
		return currentLayout.pieceInset + (side * currentLayout.selectedIndex) + currentLayout.scoreY + (col * currentLayout.listGap);
	}
	public int getMarkerY(int side){
		return currentLayout.boxTop + (side * currentLayout.scoreX) + currentLayout.textOffset;
	}
	
	public int getCaptureX(int col){
		return currentLayout.pieceInset + (col * currentLayout.selectedIndex) + currentLayout.iconInset; 
	}
	public int getCaptureY(int col){
		return currentLayout.boxTop + (col * currentLayout.scoreX) + currentLayout.listTop; 
	}

	public int getPanelLeft(){
		return currentLayout.frameWidth;
	}
	public int getPanelTop(){
		return currentLayout.frameHeight;
	}
	
	/**
	 * The regions are tested in order, so on overlap the first match wins. All three share offsetX
	 * by offsetY as their size and use inclusive bounds. Returns -1 if no region matches.
	 */
	public int hitTestRegion(int x, int y) {
		//statusbar
		if((x >= currentLayout.panelWidth) && (x <= (currentLayout.panelWidth + currentLayout.offsetX)) && (y >= currentLayout.panelHeight) && (y <= currentLayout.panelHeight + currentLayout.offsetY)) {
			return 10;
		}
		//toolbar
		if((x >= currentLayout.frameWidth) && (x <= (currentLayout.frameWidth + currentLayout.offsetX)) && (y >= currentLayout.frameHeight) && (y <= currentLayout.frameHeight + currentLayout.offsetY)) {
			return 20;
		}
		//background
		if((x >= currentLayout.gridWidth) && (x <= (currentLayout.gridWidth + currentLayout.offsetX)) && (y >= currentLayout.gridHeight) && (y <= currentLayout.gridHeight + currentLayout.offsetY)) {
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
	public BoardPosition(int width, int height, int xOffset, int yOffset, int pleft, int ptop, int pright, int pbottom) {
		horizontalLayout = new BoardLayout();
		verticalLayout = new BoardLayout();
		currentLayout = horizontalLayout;

		verticalLayout.stepSizes[1] = 360 + 360 + 102;
		verticalLayout.stepOffsets[1] = 110 + 110 + 45;

		verticalLayout.stepSizes[2] = 285 + 360 + 110;
		verticalLayout.stepOffsets[2] = 110 + 110 + 45;

		verticalLayout.stepSizes[3] = 360 + 360 + 102;
		verticalLayout.stepOffsets[3] = 376 + 375 + 110;

		//outerBoardPanel
		verticalLayout.panelWidth = 775 + 10;
		verticalLayout.panelHeight = 1231 + 105;
		//outerBoardFrame
		verticalLayout.frameWidth = 760 + 14;
		verticalLayout.frameHeight = 1320 + 105;
		//boardPanel
		verticalLayout.gridWidth = 760 + 14;
		verticalLayout.gridHeight = 1325 + 180;
		//columnBoxFile
		verticalLayout.cellLeft = 705;
		verticalLayout.cellWidth = 110;
		//rowBoxRank
		verticalLayout.cellTop = 705;
		verticalLayout.cellHeight = 110;
		//labelFile
		verticalLayout.markX = 778;
		verticalLayout.markY = 125;
		verticalLayout.pieceInset = 47;
		verticalLayout.boxTop = 23;
		verticalLayout.selectedIndex = 200;
		verticalLayout.scoreX = 0;
		verticalLayout.scoreY = 58;
		verticalLayout.textOffset = 22;
		//dialog
		verticalLayout.dialogWidth = 594;
		verticalLayout.dialogHeight = 207;
		// This negative step makes getSquareX and getSquareY swap which index drives x.
		verticalLayout.dialogX = -146;
		verticalLayout.dialogY = 151;

		// scaleCoordinates never touches offsetX, offsetY, listGap, rowHeight, pieceWidth,
		// pieceHeight, viewWidth or viewHeight. The constructor arguments must therefore already
		// be in screen pixels.
		verticalLayout.offsetX = width;
		verticalLayout.offsetY = height;
		horizontalLayout.offsetX = width;
		horizontalLayout.offsetY = height;
		verticalLayout.listGap = xOffset;
		verticalLayout.rowHeight = yOffset;
		horizontalLayout.listGap = xOffset;
		horizontalLayout.rowHeight = yOffset;
		// Both layouts share this widened value, so pleft 40 gives a 44 label step.
		verticalLayout.pieceWidth = pleft + 4;
		verticalLayout.pieceHeight = ptop;
		horizontalLayout.pieceWidth = verticalLayout.pieceWidth;
		horizontalLayout.pieceHeight = ptop;
		verticalLayout.viewWidth = pright;
		verticalLayout.viewHeight = pbottom;
		horizontalLayout.viewWidth = pright;
		horizontalLayout.viewHeight = pbottom;
	}
	public int orientation;

	/**
	 * Any value other than 1 selects the horizontal layout.
	 */
	public void setOrientation(int value) { //0 = hori , 1 = verti
		this.orientation = value;
		this.currentLayout = value == 1 ? this.verticalLayout : this.horizontalLayout;
	}

	/**
	 * Returns column + row*9 for a 9 by 5 board of 45 squares, or -1 outside the board's bounding
	 * box. A point inside the box but in a gap between cells leaves row or column at -99, so the
	 * result is some other negative number. Callers must treat any negative value as a miss.
	 */
	public int getSquareIndex(int x, int y) {
		int arraypos, row = -99, column = -99;
		int i;
		
		if(this.orientation == 1) {
			// dialogX is negative in portrait, so the left edge is dialogWidth plus five negative
			// steps. Rows run leftward along x and columns run downward along y.
			if(x > (this.currentLayout.dialogWidth + this.currentLayout.dialogX * 5) && x <= (this.currentLayout.dialogWidth + this.currentLayout.viewWidth)
					&& y >= this.currentLayout.dialogHeight && y <= (this.currentLayout.dialogHeight + this.currentLayout.dialogY * 9 + this.currentLayout.viewHeight)) {
				for(i = 0; i < 45; i++) {
					// In portrait a cell's x extent is viewHeight and its y extent is viewWidth,
					// because the two are swapped.
					if(x >= this.getSquareX(i) && x <= (this.getSquareX(i) + this.currentLayout.viewHeight)) {
						row = i/9;
						break;
					}
				}
					
				for(i = 0; i < 45; i++) {
					if(y >= this.getSquareY(i) && y <= (this.getSquareY(i) + this.currentLayout.viewWidth)) {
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
	     if(x >= this.currentLayout.dialogWidth && x <= (this.currentLayout.dialogWidth + this.currentLayout.dialogX * 9 + this.currentLayout.viewWidth)
		     &&  y >= this.currentLayout.dialogHeight && y <= (this.currentLayout.dialogHeight + this.currentLayout.dialogY * 5 + this.currentLayout.viewHeight)) {
	    	for(i = 0; i < 45; i++) {
				if(x >= this.getSquareX(i) && x <= (this.getSquareX(i) + this.currentLayout.viewWidth)) {
					column = i%9;
					break;
			   }
		    }
		
		 for(i = 0; i < 45; i++) {
				if(y >= this.getSquareY(i) && y <= (this.getSquareY(i) + this.currentLayout.viewHeight)) {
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
		verticalLayout.stepSizes[1] = (int)(verticalLayout.stepSizes[1] * xvscale);
		verticalLayout.stepOffsets[1] = (int)(verticalLayout.stepOffsets[1] * yvscale);
		
		verticalLayout.stepSizes[2] = (int)(verticalLayout.stepSizes[2] * xvscale);
		verticalLayout.stepOffsets[2] = (int)(verticalLayout.stepOffsets[2] * yvscale);
		
		verticalLayout.stepSizes[3] = (int)(verticalLayout.stepSizes[3] * xvscale);
		verticalLayout.stepOffsets[3] = (int)(verticalLayout.stepOffsets[3] * yvscale);

		verticalLayout.originX = (int)(verticalLayout.originX * xvscale);
		verticalLayout.originY = (int)(verticalLayout.originY * yvscale);
		//outerBoardPanel
		verticalLayout.panelWidth = (int)(verticalLayout.panelWidth * xvscale);
		verticalLayout.panelHeight = (int)(verticalLayout.panelHeight * yvscale);
		//outerBoardFrame
		verticalLayout.frameWidth = (int)(verticalLayout.frameWidth * xvscale);
		verticalLayout.frameHeight = (int)(verticalLayout.frameHeight * yvscale);
		//boardPanel
		verticalLayout.gridWidth = (int)(verticalLayout.gridWidth * xvscale);
		verticalLayout.gridHeight = (int)(verticalLayout.gridHeight * yvscale);
		//columnBoxFile
		verticalLayout.cellLeft = (int)(verticalLayout.cellLeft * xvscale);
		verticalLayout.cellWidth = (int)(verticalLayout.cellWidth * yvscale);	
		//rowBoxRank
		verticalLayout.cellTop = (int)(verticalLayout.cellTop * xvscale);
		verticalLayout.cellHeight = (int)(verticalLayout.cellHeight * yvscale); 
		//labelFile
		verticalLayout.markX = (int)(verticalLayout.markX * xvscale);
		verticalLayout.markY = (int)(verticalLayout.markY * yvscale);
		verticalLayout.pieceInset = (int)(verticalLayout.pieceInset * xvscale);
		verticalLayout.boxTop = (int)(verticalLayout.boxTop * yvscale);
		verticalLayout.selectedIndex = (int)(verticalLayout.selectedIndex * xvscale);
		// scoreX is a y step (see getCounterY), so it takes the y factor. scoreY is an x step (see
		// getMarkerX), so it takes the x factor.
		verticalLayout.scoreX = (int)(verticalLayout.scoreX * yvscale);
		verticalLayout.scoreY = (int)(verticalLayout.scoreY * xvscale);
		verticalLayout.textOffset = (int)(verticalLayout.textOffset * yvscale);
		verticalLayout.buttonTop = (int)(verticalLayout.buttonTop * xvscale);
		verticalLayout.buttonHeight = (int)(verticalLayout.buttonHeight * yvscale);
		// highlightIndex is the row step in getHighlightX, so it is scaled along x.
		verticalLayout.highlightIndex = (int)(verticalLayout.highlightIndex *  xvscale);
		verticalLayout.iconSize = (int)(verticalLayout.iconSize * yvscale);
		verticalLayout.iconInset = (int)(verticalLayout.iconInset * xvscale);
		verticalLayout.listTop = (int)(verticalLayout.listTop * yvscale);
		//dialog
		verticalLayout.dialogWidth = (int)(verticalLayout.dialogWidth * xvscale);
		verticalLayout.dialogHeight = (int)(verticalLayout.dialogHeight * yvscale);
		// A negative step truncates toward zero: -146 * 1.2 = -175.2 becomes -175.
		verticalLayout.dialogX = (int)(verticalLayout.dialogX * xvscale);
		verticalLayout.dialogY = (int)(verticalLayout.dialogY * yvscale);


		horizontalLayout.stepSizes[1] = (int)(horizontalLayout.stepSizes[1] * xscale);
		horizontalLayout.stepOffsets[1] = (int)(horizontalLayout.stepOffsets[1] * yscale);
		
		horizontalLayout.stepSizes[2] = (int)(horizontalLayout.stepSizes[2] * xscale);
		horizontalLayout.stepOffsets[2] = (int)(horizontalLayout.stepOffsets[2] * yscale);
		
		horizontalLayout.stepSizes[3] = (int)(horizontalLayout.stepSizes[3] * xscale);
		horizontalLayout.stepOffsets[3] = (int)(horizontalLayout.stepOffsets[3] * yscale);

		horizontalLayout.originX = (int)(horizontalLayout.originX * xscale);
		horizontalLayout.originY = (int)(horizontalLayout.originY * yscale);
		//outerBoardPanel
		horizontalLayout.panelWidth = (int)(horizontalLayout.panelWidth * xscale);
		horizontalLayout.panelHeight = (int)(horizontalLayout.panelHeight * yscale);
		//outerBoardFrame
		horizontalLayout.frameWidth = (int)(horizontalLayout.frameWidth * xscale);
		horizontalLayout.frameHeight = (int)(horizontalLayout.frameHeight * yscale);
		//boardPanel
		horizontalLayout.gridWidth = (int)(horizontalLayout.gridWidth * xscale);
		horizontalLayout.gridHeight = (int)(horizontalLayout.gridHeight * yscale);
		//columnBoxFile
		horizontalLayout.cellLeft = (int)(horizontalLayout.cellLeft * xscale);
		horizontalLayout.cellWidth = (int)(horizontalLayout.cellWidth * yscale);
		//rowBoxRank
		horizontalLayout.cellTop = (int)(horizontalLayout.cellTop * xscale);
		horizontalLayout.cellHeight = (int)(horizontalLayout.cellHeight * yscale); 
		//labelFile
		horizontalLayout.markX = (int)(horizontalLayout.markX * xscale);
		horizontalLayout.markY = (int)(horizontalLayout.markY * yscale);
		horizontalLayout.pieceInset = (int)(horizontalLayout.pieceInset * xscale);
		horizontalLayout.boxTop = (int)(horizontalLayout.boxTop * yscale);
		horizontalLayout.selectedIndex = (int)(horizontalLayout.selectedIndex * xscale);
		horizontalLayout.scoreX = (int)(horizontalLayout.scoreX * yscale);
		horizontalLayout.scoreY = (int)(horizontalLayout.scoreY * xscale);
		horizontalLayout.textOffset = (int)(horizontalLayout.textOffset * yscale);
		horizontalLayout.buttonTop = (int)(horizontalLayout.buttonTop * xscale);
		horizontalLayout.buttonHeight = (int)(horizontalLayout.buttonHeight * yscale);
		horizontalLayout.highlightIndex = (int)(horizontalLayout.highlightIndex *  xscale);
		horizontalLayout.iconSize = (int)(horizontalLayout.iconSize * yscale);
		horizontalLayout.iconInset = (int)(horizontalLayout.iconInset * xscale);
		horizontalLayout.listTop = (int)(horizontalLayout.listTop * yscale);
		//dialog
		horizontalLayout.dialogWidth = (int)(horizontalLayout.dialogWidth * xscale);
		horizontalLayout.dialogHeight = (int)(horizontalLayout.dialogHeight * yscale);
		horizontalLayout.dialogX = (int)(horizontalLayout.dialogX * xscale);
		horizontalLayout.dialogY = (int)(horizontalLayout.dialogY * yscale);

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
