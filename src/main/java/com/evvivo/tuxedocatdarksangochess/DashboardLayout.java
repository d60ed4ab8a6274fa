/*
 * Keeps two sets of dashboard coordinates, a WideLayout used in landscape and a BaseLayout used in
 * portrait, both authored on a 1600 by 900 design grid, and converts them to screen pixels.
 * setDisplaySize must run before setScreenSize, because setScreenSize takes the portrait factors
 * from the stored screen size; if it has not run, those fields are still 0 and every portrait
 * coordinate collapses to 0. changeOrientation then picks which layout and which width and height
 * pair are current.
 */
package com.evvivo.tuxedocatdarksangochess;

import android.content.res.Configuration;
import android.util.Log;

public class DashboardLayout {

	public static int designWidth  = 1600;
	public static int designHeight  = 900;
	/**
	 * Static, so every instance shares the values the latest setDisplaySize call writes.
	 */
	public static float scaleX  = 1;
	public static float scaleY  = 1;
	/**
	 * Landscape size from setScreenSize; changeOrientation restores it as the current size outside
	 * portrait.
	 */
	private int baseHeight;
	private int baseWidth;
	public int orientation;

	BaseLayout horizontalLayout;
	BaseLayout verticalLayout;
	BaseLayout currentLayout;
	/**
	 * Size from setDisplaySize; it supplies the portrait scale factors and the portrait current
	 * size.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Holds whichever size pair changeOrientation last selected, or the setScreenSize arguments
	 * until it first runs.
	 */
	private int currentWidth;

	private int currentHeight;
	public DashboardLayout()  {
		horizontalLayout = new WideLayout();
		verticalLayout = new BaseLayout();
		// This reads columnX[0], so WideLayout must start with a non-empty columnX.
		Log.d("dashboardlayoutObj hori","modex:"+horizontalLayout.columnX[0]);
		currentLayout = horizontalLayout;
	}


	/**
	 * Any value other than ORIENTATION_PORTRAIT selects the horizontal layout.
	 */
	public void changeOrientation(int value) {
		orientation = value;

		if(value == Configuration.ORIENTATION_PORTRAIT) {
			currentLayout = verticalLayout;
			currentWidth = screenWidth;
			currentHeight = screenHeight;
			Log.d("dashboardPosObj changeOrientation","vertical");
		} else {
			currentLayout = horizontalLayout;
			currentWidth = baseWidth;
			currentHeight = baseHeight;


			Log.d("dashboardPosObj changeOrientation","horizontal");
		}
	}
	/**
	 * Scales in place, so each call multiplies values that earlier calls already scaled. The int
	 * cast truncates: yscale 1.2 turns 37 into 44.4 and then 44.
	 */
	public void scaleLayouts( float xscale, float yscale, float xvscale, float yvscale) {
		Log.d("dashboardPosObj resize","scaling:"+xscale+","+yscale+","+xvscale+","+yvscale);
		// each x array is scaled together with its y array, bounded by the x array's length
		int i = 0;
		// Each y array must be at least as long as its paired x array, or the y index runs past
		// its end.
		while(i < horizontalLayout.columnX.length) {
			horizontalLayout.columnX[i] = (int)((float)horizontalLayout.columnX[i] * xscale);
			horizontalLayout.columnY[i] = (int)((float)horizontalLayout.columnY[i] * yscale);
			i++;
		}
		i = 0;
		while(i < horizontalLayout.sideX.length) {
			horizontalLayout.sideX[i] = (int)((float)horizontalLayout.sideX[i] * xscale);
			horizontalLayout.sideY[i] = (int)((float)horizontalLayout.sideY[i] * yscale);
			i++;
		}
		i = 0;
		while(i < horizontalLayout.labelX.length) {
			horizontalLayout.labelX[i] = (int)((float)horizontalLayout.labelX[i] * xscale);
			horizontalLayout.labelY[i] = (int)((float)horizontalLayout.labelY[i] * yscale);
			i++;
		}
		i = 0;
		while(i < horizontalLayout.moveX.length) {
			horizontalLayout.moveX[i] = (int)((float)horizontalLayout.moveX[i] * xscale);
			horizontalLayout.moveY[i] = (int)((float)horizontalLayout.moveY[i] * yscale);
			i++;
		}
		i = 0;
		while(i < horizontalLayout.menuXs.length) {
			horizontalLayout.menuXs[i] = (int)((float)horizontalLayout.menuXs[i] * xscale);
			horizontalLayout.menuYs[i] = (int)((float)horizontalLayout.menuYs[i] * yscale);
			i++;
		}
		// The play and exit anchors are single points, so they are scaled outside the loops.
		horizontalLayout.playY = (int)(horizontalLayout.playY * yscale);
		horizontalLayout.exitY = (int)(horizontalLayout.exitY * yscale);
		horizontalLayout.playX = (int)(horizontalLayout.playX * xscale);
		horizontalLayout.exitX = (int)(horizontalLayout.exitX * xscale);

//scale VERTICAL
		
		i = 0;
		// The portrait layout is laid out on a 900-wide by 1600-high grid, so its factors come
		// from that grid.
		while(i < verticalLayout.columnX.length) {
			verticalLayout.columnX[i] = (int)((float)verticalLayout.columnX[i] * xvscale);
			verticalLayout.columnY[i] = (int)((float)verticalLayout.columnY[i] * yvscale);
			i++;
		}
		i = 0;
		while(i < verticalLayout.sideX.length) {
			verticalLayout.sideX[i] = (int)((float)verticalLayout.sideX[i] * xvscale);
			verticalLayout.sideY[i] = (int)((float)verticalLayout.sideY[i] * yvscale);
			i++;
		}
		i = 0;
		while(i < verticalLayout.labelX.length) {
			verticalLayout.labelX[i] = (int)((float)verticalLayout.labelX[i] * xvscale);
			verticalLayout.labelY[i] = (int)((float)verticalLayout.labelY[i] * yvscale);
			i++;
		}
		i = 0;
		while(i < verticalLayout.moveX.length) {
			verticalLayout.moveX[i] = (int)((float)verticalLayout.moveX[i] * xvscale);
			verticalLayout.moveY[i] = (int)((float)verticalLayout.moveY[i] * yvscale);
			i++;
		}
		i = 0;
		while(i < verticalLayout.menuXs.length) {
			verticalLayout.menuXs[i] = (int)((float)verticalLayout.menuXs[i] * xvscale);
			verticalLayout.menuYs[i] = (int)((float)verticalLayout.menuYs[i] * yvscale);
			i++;
		}
		verticalLayout.playY = (int)(verticalLayout.playY * yvscale);
		verticalLayout.exitY = (int)(verticalLayout.exitY * yvscale);
		verticalLayout.playX = (int)(verticalLayout.playX * xvscale);
		verticalLayout.exitX = (int)(verticalLayout.exitX * xvscale);
	}
	/**
	 * tempwidth and tempheight do not affect the result.
	 */
	public void setScreenSize(int width, int height, int tempwidth, int tempheight) {
		currentWidth = width;
		currentHeight = height;

		// width and height are the landscape size: kept as baseWidth and baseHeight, which
		// changeOrientation restores and the horizontal factors come from.
		baseWidth = width;
		baseHeight = height;
		float xScale = (float)baseWidth/(float)designWidth;
		float yScale = (float)baseHeight/(float)designHeight;
		// A 1080 by 1920 display gives 1080/900 = 1.2 and 1920/1600 = 1.2.
		float xvScale = (float)screenWidth/(float)designHeight;
		float yvScale = (float)screenHeight/(float)designWidth;
		Log.i("setScreenSize", "xscale:" + xScale  + ",yscale:" + yScale + ",xvscale:" + xvScale + ",yvscale:" + yvScale);
		scaleLayouts(xScale,yScale,xvScale,yvScale);
	}
	/**
	 * Sets only the size and static factors; nothing is rescaled until setScreenSize runs.
	 */
	public void setDisplaySize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		this.scaleY = (float)width/(float)this.designWidth;
		this.scaleX = (float)height/(float)this.designHeight;
	}

}
