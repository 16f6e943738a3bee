/*
 * Provides the canvas that paints through the game thread and turns device key codes into game
 * actions, along with static drawing helpers and fixed game tables. paint hands each Graphics to
 * gameThread.paint, keyPressed and keyReleased look up keyCodes and post the matching keyActions
 * entry with type 1 or 2, and flushScreen forces an immediate paint. loadImages fills the shared
 * images array from one imageGroupIndices row, and the clip helpers draw a sub-rectangle of an
 * image by narrowing the clip, drawing the whole image offset, then restoring the previous clip.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {
 
	/**
	 * Default size that drawImageClipped trims destination rectangles against; being static and
	 * non-final, a change applies to every caller.
	 */
	public static int screenWidth = 176;
	public static int screenHeight = 208;
	/**
	 * Counts paint calls; it is incremented only after gameThread.paint returns.
	 */
	public static int paintCount;
	public GameThread gameThread;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Holds the Graphics passed to the latest paint call, stored before the game thread draws.
	 */
	public static Graphics graphics;
	/**
	 * Filled by loadImages; position i holds the image for entry i of the chosen imageGroupIndices
	 * row, not for imageFileNames index i.
	 */
	public static Image[] images;

	/**
	 * The small system font is set on every call before delegating, so drawing code starts each
	 * frame with the same font.
	 */
	public final void paint(Graphics graphics) {
		GameScreen.graphics = graphics;
		graphics.setFont(font);
		gameThread.paint(graphics);
		paintCount++;
	}

	/**
	 * Keeps the thread that paint delegates to; images are loaded separately through loadImages.
	 */
	public GameScreen(GameThread gameThread) {
		this.gameThread = gameThread;
	}

	public final void keyPressed(int keyCode) {
		// Linear search over keyCodes; only the first match posts an event, and codes not in the
		// table are ignored. For example, KEY_NUM5 sits at position 13 and posts action 18, the
		// same action as -5 at position 4.
		for(int i = 0; i < keyCodes.length; i++) {
			if(keyCodes[i] == keyCode) {
				GameThread.postKeyEvent(1, keyActions[i]);
				return;
			}
		}
	}

	public final void keyReleased(int keyCode) {
		// Same lookup as keyPressed but posts type 2, so a key gives one type 1 event on press and
		// one type 2 event on release.
		for(int i = 0; i < keyCodes.length; i++) {
			if(keyCodes[i] == keyCode) {
				GameThread.postKeyEvent(2, keyActions[i]);
				return;
			}
		}
	}

	/**
	 * repaint only queues a request; serviceRepaints then blocks until paint has run, so the frame
	 * is drawn when this returns.
	 */
	public final void flushScreen() {
		repaint();
		serviceRepaints(); 
	}

	public static void loadImages(int groupIndex) {
		// Drops the references held by the previous group before the new array replaces it.
		if(images != null)for(int i = 0; i < images.length; i++)images[i] = null;
		// The array length equals the row length, duplicates included, so row 0 creates six images
		// with file indices 2 and 7 each loaded twice.
		images = new Image[imageGroupIndices[groupIndex].length];
		// A failed load ends the loop: earlier slots keep their images, later slots stay null, and
		// the exception is only printed.
		try {
			// Example: group 2 is {4, 5, 6, 9}, so images[0..3] become /res/menu.png,
			// /res/action.png, /res/item.png and /res/num.png.
			for(int i = 0; i < imageGroupIndices[groupIndex].length; i++)images[i] = Image.createImage(imageFileNames[imageGroupIndices[groupIndex][i]]);
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void drawOutlinedString(Graphics graphics, String text, int x, int y, int anchor,
			int borderColor, int fillColor) {
		// The four copies shifted one pixel left, right, down and up form the border; the fill
		// copy drawn last covers their centre.
		graphics.setColor(borderColor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.setColor(fillColor);
		graphics.drawString(text, x, y, anchor);
	}

	public static void drawImageClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h,
			int anchor, boolean useDirectGraphics) {
		// The current clip is saved here and restored at the end, so callers keep their own clip.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipW = graphics.getClipWidth();
		int clipH = graphics.getClipHeight();
		// Trims the destination rectangle at the right and bottom screen edges. For x 170 and w 16
		// the clip width becomes 176 - 170 = 6; when both edges overflow, the last setClip
		// replaces the two before it.
		if(x + w > screenWidth || y + h > screenHeight) {
			if(x + w > screenWidth)graphics.setClip(x, y, screenWidth - x, h);
			if(y + h > screenHeight)graphics.setClip(x, y, w, screenHeight - y);
			if(x + w > screenWidth && y + h > screenHeight)graphics.setClip(x, y,
					screenWidth - x, screenHeight - y);
		} else graphics.setClip(x, y, w, h);
		// Both branches draw the whole image shifted so the source rectangle lands at x, y, and
		// the clip hides the rest.
		if(useDirectGraphics) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
			int srcRight = srcX + w;
			// The horizontal flip moves source column srcX to image.getWidth()-srcX-w. For example,
			// width 64, srcX 16 and w 16 give flippedSrcX 32, so the image is drawn at x-32 and y
			// keeps srcY.
			int flippedSrcX = image.getWidth() - srcRight;
			dg.drawImage(image, x - flippedSrcX, y - srcY, anchor, DirectGraphics.FLIP_HORIZONTAL);
		} else {
			// For srcX 32, srcY 16 at x 10, y 20, the image is drawn at -22, 4, which puts source
			// pixel 32, 16 at 10, 20.
			graphics.drawImage(image, x - srcX, y - srcY, anchor);
		}
		graphics.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Unlike drawImageClipped, the clip is set to the full destination rectangle without trimming
	 * to the screen size.
	 */
	public static void drawImageClippedMirrored(Graphics graphics, Image image, int x, int y, int srcX, int srcY,
			int w, int h, int anchor, boolean mirrorH, boolean mirrorV) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipW = graphics.getClipWidth();
		int clipH = graphics.getClipHeight();
		graphics.setClip(x, y, w, h);
		if(mirrorH&& mirrorV) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
			// For a 64 by 48 image, srcX 16, srcY 8, w 16 and h 16 give offsets 32 and 24, so the
			// image is drawn at x - 32, y - 24.
			int srcRight = srcX + w;
			int srcBottom = srcY + h;
			int flippedSrcX = image.getWidth() - srcRight;
			int flippedSrcY = image.getHeight() - srcBottom;
			// With both flips, both offsets are measured from the far edges of the image.
			dg.drawImage(image, x - flippedSrcX, y - flippedSrcY, anchor,
					DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL);
		} else if(mirrorH) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
			// With the vertical flip only the y offset is mirrored and x keeps srcX.
			int flippedSrcY = image.getHeight() - srcY - h;
			dg.drawImage(image, x - srcX, y - flippedSrcY, anchor, DirectGraphics.FLIP_VERTICAL);
		} 
		graphics.setClip(clipX, clipY, clipW, clipH);
	}

	// device key codes; keyActions holds the game action for each entry
	public static final int[] keyCodes = new int[] {
			-1, -2, -3, -4, -5, -6, -7,
			KEY_STAR, KEY_NUM0, KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4,
			KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9
			};
	/**
	 * Entry i is the action for keyCodes[i], so both arrays must keep the same length and order.
	 * Several codes share an action; for example, -1 and KEY_NUM2 both give 1.
	 */
	public static final byte[] keyActions = new byte[] {
			1, 2, 3, 4, 18, 6, 7,
			12, 13, 14, 1, 16, 3,
			18, 4, 20, 2, 22
		};

	/**
	 * Resource paths kept by position; this class itself never reads them.
	 */
	public static String[] datFileNames = new String[] {
			"/res/actor.dat", "/res/guanyu.dat", "/res/zhangliao.dat",
			"/res/nvzei.dat", "/res/bubing.dat", "/res/qiangdao.dat",
			"/res/qiangbing.dat", "/res/nvdao.dat", "/res/fubing.dat",
			"/res/shibingzhang.dat", "/res/jinwei.dat", "/res/junzhu.dat",
			"/res/wuguan.dat", "/res/wenguan.dat", "/res/fujiang.dat",
			"/res/zeitou.dat", "/res/nvwang.dat" };
	/**
	 * loadImages reaches these paths only through imageGroupIndices, so reordering entries changes
	 * what every group loads.
	 */
	public static String[] imageFileNames = new String[] {
			"/res/map.png", 
			"/res/all.png",
			"/res/40cover.png", "/res/npc.png", "/res/menu.png",
			"/res/action.png", "/res/item.png", "/res/logo.png","/res/map2.png",
			"/res/num.png", "/res/title.png" };

	/**
	 * Each row is one image group; its values index imageFileNames, and the row order fixes the
	 * positions in images.
	 */
	public static byte[][] imageGroupIndices = new byte[][] {
			{ 4, 2, 7, 2, 7, 10 },
			{ 4, 0, 1, 3, 6, 8, 9 }, { 4,5, 6, 9 }, { 4, 0, 1, 3, 10 } 
			};

	/**
	 * Each entry holds four values and is known only by its position, so adding or removing one
	 * shifts every later index.
	 */
	public static final short[][] tileClips = new short[][] {
			{ 0, 0, 16, 16 }, { 16, 0, 16, 16 }, { 32, 0, 16, 16 },
			{ 48, 0, 16, 16 }, { 64, 0, 16, 16 }, { 80, 0, 16, 16 },
			{ 96, 0, 16, 16 },
			{ 75, 64, 16, 16 }, { 80, 64, 16, 16 },
			{ 144, 0, 16, 16 }, { 160, 0, 16, 16 },
			{ 0, 16, 16, 16 }, { 16, 16, 16, 16 }, { 32, 16, 16, 16 },
			{ 48, 16, 16, 16 }, { 64, 16, 16, 16 }, { 128, 16, 16, 16 },
			{ 96, 16, 16, 16 }, { 112, 16, 16, 16 }, { 160, 16, 16, 16 },
			{ 0, 32, 16, 16 }, { 16, 32, 16, 16 }, { 32, 32, 16, 16 },
			{ 48, 32, 16, 16 }, { 64, 32, 16, 16 }, { 80, 32, 16, 16 },
			{ 96, 32, 16, 16 }, { 112, 32, 16, 16 }, { 128, 32, 16, 16 },
			{ 144, 32, 16, 16 }, { 160, 32, 16, 16 },
			{ 0, 48, 16, 16 }, { 16, 48, 16, 16 }, { 32, 48, 16, 16 },
			{ 48, 48, 16, 16 }, { 64, 48, 16, 16 }, { 80, 48, 16, 16 },
			{ 96, 48, 16, 16 }, { 112, 48, 16, 16 }, { 128, 48, 16, 16 },
			{ 144, 48, 16, 16 }, { 160, 48, 16, 16 },			
			{ 112, 112, 16, 16 }, 
			
			{ 145, 64, 9, 16 }, 
			{ 64, 112, 16, 16 }, { 0, 64, 16, 16 },
			{ 13, 64, 16, 16 }, { 29, 64, 16, 16 },
			{ 43, 64, 16, 16 }, 
			{ 48, 112, 16, 16 },
			
			{ 144, 112, 16, 16 }, 
			{ 160, 108, 16, 16 },
			{ 96, 64, 16, 16 }, { 158, 84, 18, 22 }, 
			{ 59, 64, 16, 16 }, 
			{ 104, 96, 16, 16 },{ 88, 96, 16, 16},
			{ 55, 96, 16, 16 }, { 71, 96, 16, 16},
			{ 119, 80, 16, 16 }, { 130, 80, 16, 16 },			
			{ 128, 0, 16, 16 }, 
			{ 0, 80, 16, 16 }, { 71, 80, 16, 16 },
			{ 55, 80, 16, 16 }, 
			{ 103, 80, 16, 16 },
			{ 88, 80, 16, 16 }, 
			{ 16, 96, 16, 16 }, { 0, 96, 16, 16 },
			{ 16, 80, 16, 16 }, 
			{ 80, 112, 16, 16 }, 
			{ 128, 64, 16, 16 },
			{ 112, 0, 16, 16 }, 
			{ 128, 112, 16, 16 },
			{ 120, 96, 16, 16 },
			{ 96, 112, 16, 16 }, { 112, 64, 16, 16 },
			{ 32, 80, 23, 32 },
			{ 155, 64, 20, 20 },
			{ 32, 112, 16, 16 }, { 16, 112, 16, 16 },
			{ 0, 112, 16, 16 }, 
			{ 144, 16, 16, 16 },
			{ 147,96,16,16}, {136,96,11,16}, 
			{ 80, 16, 16, 16 },
			{ 0, 21, 16, 21 }, { 0, 42, 16, 21 },
			{ 0, 0, 16, 21 }, { 16, 0, 16, 21 }, { 32, 0, 16, 21 },
			{ 48, 0, 16, 21 }, { 64, 0, 16, 21 }, { 0, 21, 16, 21 },
			{ 16, 21, 16, 21 }, { 32, 21, 16, 21 }, { 48, 21, 16, 21 },
			{ 64, 21, 16, 21 },
			 { 1, 0, 15, 14 },
			{ 1, 21, 15, 14 },
			{ 1, 42, 15, 14 },
			{ 0, 0, 16, 14 }, { 16, 0, 16, 14 }, { 32, 0, 16, 14 },
			{ 48, 0, 16, 14 }, { 64, 0, 16, 14 }, { 0, 21, 16, 14 },
			{ 16, 21, 16, 14 }, { 32, 21, 16, 14 }, { 48, 21, 16, 14 },
			{ 64, 21, 16, 14 },
			{ 0, 0, 16, 16 },
			{ 16, 0, 16, 16 },
			{ 17,32,31,20}, {32,16,16,16}, {16,16,16,16}, {0,16,16,32}, 
			{ 48, 0, 16, 16 },  	{ 32, 0, 16, 16 },
			{ 48, 32, 16, 16 }, { 48, 16, 16, 16 }
			,{ 0, 0, 16, 21 }
			};
	
	/**
	 * Eleven entries of four values each.
	 */
	public static final byte[][] digitClips = { 
		{ 0, 0, 6, 7 }, { 6, 0, 5, 7 }, { 11, 0, 6, 7 }, { 17, 0, 6, 7 }, { 23, 0, 6, 7 },
		{ 0, 7, 6, 7 }, { 6, 7, 6, 7 }, { 12, 7, 6, 7 }, { 18, 7, 6, 7 }, { 24, 7, 6, 7 },
		{ 29, 0, 6, 7 } };
	
	/**
	 * Thirteen entries of four values; every value fits the byte range.
	 */
	public static final byte[][] uiClips = new byte[][] {  
		{ 0, 0, 16, 16 }, { 16, 0, 16, 16 }, 
		{ 32, 7, 15, 9 }, { 34,25, 15, 9}, {32,0,11,7}, {0,16,50,9},  
		{ 0, 25, 12, 12 }, { 12, 25, 12, 12 }, { 24, 37, 12, 11 }, {36,34,10,12},
		{0,37, 12, 12 }, { 24, 25, 10, 12 }, { 12, 37, 12, 11 } };
	
	/**
	 * Fourteen entries of four values; each position is a multiple of 12 from 0 to 72 and each
	 * size is 12.
	 */
	public static final short[][] iconRects = new short[][] { 
	   { 0, 0, 12, 12 }, { 12, 0, 12, 12 }, { 72, 0, 12, 12 }, { 72, 12, 12, 12 },
	   { 12, 12, 12, 12 }, { 0, 12, 12, 12 }, { 60, 12, 12, 12 }, { 48, 12, 12, 12 },
	   { 36, 12, 12, 12 }, { 24, 12, 12, 12 }, { 24, 0, 12, 12 }, { 36, 0, 12, 12 },
	   { 48, 0, 12, 12 }, { 60, 0, 12, 12 } };
	
	/**
	 * Five rows of five names each.
	 */
	public static final String[][] itemNames = new String[][] {
			{ "\u6734\u5200", "\u6708\u7259\u621f", "\u7cbe\u94a2\u65a7", "\u55dc\u8840\u9b54\u5200",
				"\u4e0a\u53e4\u9f99\u6587\u5251" },
			{ "\u517d\u76ae\u5934\u76d4", "\u9ec4\u94dc\u5934\u76d4", "\u5929\u96f7\u5934\u76d4", "\u9b54\u7eb9\u5934\u76d4", "\u7d2b\u91d1\u76d8\u9f99\u76d4" },
			{ "\u9769\u5e03\u670d", "\u76ae\u7532", "\u767d\u94f6\u94e0", "\u9f99\u738b\u94e0", "\u4e94\u8272\u9738\u738b\u94e0" },
			{ "\u5b5f\u5fb7\u65b0\u4e66", "\u5b59\u5b50\u5175\u6cd5", "\u9752\u56ca\u4e66", "\u9041\u7532\u5929\u4e66", "\u592a\u5e73\u8981\u672f" },
			{ "\u7684\u5362", "\u722a\u9ec4\u98de\u7535", "\u7edd\u5f71", "\u8d64\u5154", "\u6c49\u8840\u9a6c" }
	};
	  
	/**
	 * Five values rising by 10 from 10 to 50; helmetBase matches it and armorBase rises by 15
	 * instead.
	 */
	public static final short[] weaponBase = { 
		10, 20, 30, 40, 50
	};
	
	public static final short[] helmetBase = { 
		10, 20, 30, 40, 50
	};
	
	public static final short[] armorBase = {
		15,30,45,60,75
	};
	
	/**
	 * Five pairs whose two values are equal and rise by 5.
	 */
	public static final short[][] horseBase = {{5,5},{10,10},{15,15},{20,20},{25,25}};
	/**
	 * Rows have lengths 1, 2, 3, 3 and 4 and each ends in 1, so any reader must use each row's own
	 * length.
	 */
	public static final short[][] treasureBase = {{1},{10,1},{30,15,1},{30,20,1},{30,15,15,1}};
	
	/**
	 * 33 names; some strings repeat, so a name alone does not identify an entry.
	 */
	public static final String[] unitNames = new String[] {
			"\u5973\u8d3c", "\u6b65\u5175", "\u5f3a\u76d7", "\u67aa\u5175", "\u5973\u76d7",
			"\u65a7\u5175", "\u58eb\u5175\u957f", "\u7981\u536b\u5175", "\u66f9\u64cd",
			"\u5f90\u6643", "\u7a0b\u6631", "\u989c\u826f", "\u6587\u4e11",
			"\u90ed\u56fe", "\u8881\u7ecd", "\u8881\u5c1a", "\u526f\u5c06",
			"\u5b54\u79c0", "\u7259\u5c06", "\u97e9\u798f", "\u5b5f\u5766",
			"\u526f\u5c06", "\u535e\u559c", "\u526f\u5c06", "\u6b66\u5c06",
			"\u738b\u690d", "\u526f\u5c06", "\u526f\u5c06", "\u79e6\u742a",
			"\u526f\u5c06", "\u9ec4\u5dfe\u5c06\u9886", "\u5f20\u98de",
			"\u5973\u5927\u738b" 
			};
	
	/**
	 * 34 values from 0 to 13, with several repeating.
	 */
	public static final short[] unitTypeIds = { 
		0,  1,  2,  3,  4,  5,  6,  7,  8,  9,  10,
		9, 12, 10,  8, 11, 11,  9, 11,  8,  9,  11, 10,
	   11,  9, 10, 11, 11,  9, 11,  8, 12, 13, 13
		};

	/**
	 * 33 rows of three values each, the same count as unitNames.
	 */
	public static final short[][] unitStats = new short[][] {
			{ 81, 31, 71 }, { 85, 35, 83 }, { 89, 39, 95 },
			{ 105, 51, 119 }, { 109, 59, 143 }, { 125, 71, 167 },
			{ 129, 79, 191 }, { 149, 91, 215 }, { 999, 999, 20000 },
			{ 999, 999, 20000 }, { 999, 999, 20000 }, { 181, 127, 2000 }, 
			{ 239, 159, 3000 }, {297, 197, 2000}, {309, 209, 4000},
			{293, 189, 2000}, {413, 285, 4000}, {429,309,7500},
			{407, 295, 4000}, {517, 367, 8000}, {519,379,10000},
			{537, 401, 5000}, {569, 429, 10000}, {541, 399, 5000},
			{543, 419, 6000}, {573, 431, 10000}, {531, 407, 5000},
			{621, 507, 6000}, {669, 529, 12000}, {643, 499, 7500},
			{699,591,10000}, {731, 587, 20000}, {713,573,12000}
			};

	/**
	 * 15 rows of values from 0 to 32, each within the 33 entries of unitNames and unitStats; rows
	 * 3 and 4 are identical.
	 */
	public static final byte[][] formationIndices = new byte[][] {
			{ 0,  1,  2 }, { 0,  1,  2,  3,  4 }, 
			{ 0,  1,  2,  3,  4,  5,  6 }, { 0,  1,  2,  3, 
			  4,  5,  6,  7 }, { 0,  1,  2,  3,  4,  5,  6,  7}, 
			{ 8,  9, 10 }, { 11 }, { 12 }, 
			{ 13, 14, 15 }, { 16, 17, 18 }, 
			{ 19, 20 }, { 21, 22, 23 }, { 24, 25, 26 },
			{ 27, 28, 29 }, { 30, 31, 32 } 
			};
	
	public static final String[] heroNames = new String[] {"\u738b\u5409", "\u5173\u7fbd", "\u5f20\u8fbd"};

	/**
	 * heroBaseHp, heroBaseAttack and heroBaseDefense each hold three values, one per heroNames entry.
	 */
	public static final short[] heroBaseHp = new short[] { 87, 79, 93 };
	public static final short[] heroBaseAttack = new short[] { 73, 89, 69 };
	public static final short[] heroBaseDefense = new short[] { 81, 73, 77 };

	/**
	 * Each page is an array of lines; endingPages and introPages each hold one page.
	 */
	public static final String[][] endingPages = new String[][] {
			{ "\u5728\u738b\u5409\u548c\u5f20\u8fbd\u7684\u5e2e\u52a9", "\u4e0b\uff0c\u5173\u7fbd\u8fc75\u5173\u65a96\u5c06\uff0c",
				"\u7ec8\u4e8e\u4e0e\u5931\u6563\u7684\u5927\u54e5\u548c", "\u4e09\u5f1f\u4f1a\u5408\u4e86\u3002\u5f20\u8fbd\u8c22",
				"\u7edd\u4e86\u5218\u5907\u7684\u9080\u8bf7\uff0c\u7ee7", "\u7eed\u4ed6\u7684\u7530\u56ed\u9690\u5c45\u751f\u6d3b\uff1b",
				"\u800c\u738b\u5409\u5462\uff1f\u7b49\u5f85\u4ed6\u7684", "\u53c8\u4f1a\u662f\u4ec0\u4e48\u6837\u7684\u4e8b\u60c5", "\u5462\uff1f\u656c\u8bf7\u671f\u5f85:)" } };

	public static final String[][] introPages = new String[][] {
			{ "\u66f9\u64cd\u7684\u52bf\u529b\u8d8a\u6765\u8d8a\u5927\u3002", "\u631f\u5929\u5b50\u4ee4\u5929\u4e0b\uff0c\u5e76\u4e14", "\u8fc1\u90fd\u8bb8\u660c\u3002\u800c\u5218\u5907\u501f", "\u6740\u8881\u672f\u4e4b\u9645\u9003\u8131\u66f9\u64cd",
				"\u5e10\u524d\uff0c\u72ec\u5360\u5f90\u5dde\u3002\u5e76", "\u6b32\u8054\u5408\u6cb3\u5317\u8881\u7ecd\uff0c\u4e00",
				"\u8d77\u8ba8\u4f10\u66f9\u8d3c\u3002\u738b\u5409\u542c", "\u6b64\u6d88\u606f\u7acb\u5373\u8d76\u5f80\u5f90\u5dde",
				"\u6b32\u52a9\u7687\u53d4\u4e00\u81c2\u4e4b\u529b\u3002" } };

	/**
	 * Three pages of 8, 4 and 7 lines.
	 */
	public static final String[][] helpPages = new String[][] { 
			{ "==\u5173\u4e8e==", "\u793a\u4f8b\u53d1\u884c\u5546", "\u6709\u9650\u516c\u53f8", "\u4e2d\u56fd\u5730\u533a\u72ec\u5bb6\u53d1\u884c", "mobile.publisher.example",
			  "\u5ba2\u670d\u7535\u8bdd\uff1a", "010-00000000", "service@publisher.example" },
			{ "\u5185\u5bb9\u63d0\u4f9b\uff1a", "\u793a\u4f8b\u5f00\u53d1\u5546", "\u6709\u9650\u516c\u53f8", "www.developer.example" }, 
			{ "\u65b9\u5411\u5de6/4\u952e\uff1a\u5de6\u79fb\u52a8", "\u65b9\u5411\u53f3/6\u952e\uff1a\u53f3\u79fb\u52a8",
				"\u65b9\u5411\u4e0a/2\u952e\uff1a\u4e0a\u79fb\u52a8", "\u65b9\u5411\u4e0b/8\u952e\uff1a\u4e0b\u79fb\u52a8", "\u5de6\u8f6f\u952e\uff1a\u8c03\u51fa\u83dc\u5355",
				"\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de", "5\u952e\uff1a\u786e\u5b9a" } 
			};
	
}
