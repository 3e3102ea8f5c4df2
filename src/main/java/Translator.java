/*
 * Shows a full-screen two-column language list and lets the user pick the source or target
 * language by keys or touch. The constructor loads flags and calls layout, which builds thirty
 * TextCodec rows pairing language i with i+30, sizes images and rows for the screen and starts run
 * on a thread. Input callbacks only set flags and selection fields; run polls them every 50 ms and
 * requests repaints. finish stores the choice in TranslateCanvas statics, ends run through the
 * shared static running flag, and returns to the main canvas while starting Main.translateTask.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A language selector Canvas
 * @category GUI
 */
public final class Translator extends Canvas implements Runnable {

	/** The language rows shown by the selector */
	private Vector items;
	/** The width of a language column */
	private int columnWidth;
	/** The screen width the layout was made for */
	private int lastWidth;
	/** The gradient background for a selected item */
	private Image highlightImage;
	/** Gradient used on menu's header/footer */
	private Image headerImage;
	/** flag if the canvas is still running */
	public static boolean running = true;
	/** The flag images
	 * @see TranslateCanvas#languageCodes
	 */
	private Image[] flagImages = new Image[TranslateCanvas.languageCodes.length];
	/** booleans for the key presses and touch evnts */
	private boolean upPressed;
	/** booleans for the key presses and touch evnts */
	private boolean downPressed;
	/** booleans for the key presses and touch evnts */
	private boolean leftPressed;
	/** booleans for the key presses and touch evnts */
	private boolean rightPressed;
	/** booleans for the key presses and touch evnts */
	private boolean firePressed;
	/** booleans for the key presses and touch evnts */
	private boolean backPressed;	
	/** Set when the canvas needs a repaint */
	private boolean repaintNeeded = true;
	/** The title shown in the header */
	private String title;
	/** The max number of items that will be displayed at any given time for the current layout. */
	private int visibleRows;
	/** The current number of scrolled rows away from 0 */
	private int scrollOffset;
	/** The selected element's index, 0 is default*/
	private int selectedIndex = 0;
	/** The active column of the current row, 0 for the left language and 1 for the right one.
	 * @see selectedIndex
	 */
	private int selectedColumn = 0;
	/** The height of the scrollbar, a third of the screen height */
	private int scrollbarHeight;
	/** The y of the scrollbar itself */
	private int scrollbarY;
	/** Whether the scrollbar is being dragged */
	private boolean dragging = false;
	/** where the drag started */
	private int dragStartY;
	
	/**
	* The Displayable shown again when the selector closes
	*/
	private javax.microedition.lcdui.Displayable returnDisplay;
	
	/**
	* The chosen language index, or -1 when cancelled
	* @see TranslateCanvas#languageCodes
	*/
	private int resultIndex = 0;

	/** convenience method that keeps things nice and pretty
	@param item The TextCodec to be added */
	private void addItem(TextCodec item) {
		this.items.addElement(item);
	}
	
	//loads the country flag images
	private void loadFlags() {
		
 		System.out.println("inig");
 		
 		// Slot i holds the flag of languageCodes[i+1], so code 0 gets none and the last slot stays
 		// null; a missing image prints its trace and leaves its slot null.
 		for(int i=0;i<TranslateCanvas.languageCodes.length-1;i++) {
 			try {
 				flagImages[i] = Image.createImage("/countries/"+TranslateCanvas.languageCodes[i+1]+".png");
 			} catch (IOException e) {
 				e.printStackTrace();
 			}
 		}
		
 	}
	
	/**
	 * Needs Main.midlet set first, since the screen to return to is whatever the MIDlet's display
	 * shows at this moment.
	 */
	public Translator() {
		//set the return display
		returnDisplay = Display.getDisplay(Main.midlet).getCurrent();
		//load flags
		loadFlags();
		//build the layout
		layout();
	}
	
	/**
	 * Constructor that takes the Displayable to return to.
	 */
	public Translator(Displayable returningHome) {
		//set the return display
		this.returnDisplay = returningHome;
		//load flags
		loadFlags();
		//build the layout
		layout();
	}
			
	/** Marks the pressed key */
	protected final void keyPressed(int keyCode) {
		// Only records state for run's next tick; run clears up, down and fire once handled, while
		// left and right stay set until keyReleased and are reapplied each tick.
		switch (this.getGameAction(keyCode)) {
			case UP:
				this.upPressed = true;	
				break;
			case DOWN:
				this.downPressed = true;	
				break;
			case LEFT:
				this.leftPressed = true;	
				break;
			case RIGHT:
				this.rightPressed = true;	
				break;
			case FIRE:
				this.firePressed = true;	
				break;
		}
		
		//soft key
		if(keyCode == -7) {
			// Raw code -7 is taken as the back soft key regardless of game action; run turns it
			// into a cancel.
			backPressed = true;
		}
	}
	
	/** Clears the released key */
	protected final void keyReleased(int keyCode) {
		switch (this.getGameAction(keyCode)) {
			case UP:
				this.upPressed = false;	
				break;
			case DOWN:
				this.downPressed = false;	
				break;
			case LEFT:
				this.leftPressed = false;	
				break;
			case RIGHT:
				this.rightPressed = false;	
				break;
			case FIRE:
				this.firePressed = false;	
				break;
		}
		
		//soft key
		if(keyCode == -7) {
			backPressed = false;
		}
	}

	protected final void pointerPressed(int x, int y) {
		// The list band excludes the top and bottom 26 pixels; its rightmost 20 pixels grab the
		// scrollbar rather than a row.
		if(y >= (15+11) && y < this.getHeight() - (15+11)) {
			//menu click
			if(x < this.getWidth() - 20) {
					// Reverses paint's row placement: remove the centring margin and the 26-pixel
					// top, divide by the 22-pixel row height, add the scroll offset and clamp. For
					// height 320, 12 rows fit with margin 2, so a tap at y=80 gives (80-2-26)/22 =
					// 2, row 2 at offset 0.
					int newIndex = Math.min(Math.max(0, (((y-((this.getHeight()-52-22*visibleRows)/2)-26)/22) + scrollOffset)), items.size()-1);
					// Tapping the cell already selected applies it, as the fire key does.
					if(newIndex == selectedIndex && (x > columnWidth ? 1 : 0) == selectedColumn) {
						finish(true);
					}
					selectedIndex = newIndex;
					selectedColumn = x > columnWidth ? 1 : 0;
					// The last row has no right language, so the left column is kept there.
					if((((TextCodec)items.elementAt(selectedIndex)).labels[1]).length() == 0) selectedColumn = 0;
					repaintNeeded = true;
			} else {
				//draggable scrollbar
				dragging = true;
				// Keeps the grip point relative to the bar's top so dragging does not make the bar
				// jump.
				dragStartY = y - scrollbarY;
				repaintNeeded = true;
			}
		}
		
		//cancel button
		if(y >= this.getHeight()-24 && x >= (this.getWidth()/3)<<1) {
			// The footer is split in thirds: the right third cancels and the middle third applies.
			finish(false);
		}
		
		//apply button
		if(y >= this.getHeight()-24 && x < (this.getWidth()/3)<<1 && x > this.getWidth()/3) {
			finish(true);
		}
		
	}
	
	protected final void pointerDragged(int x, int y) {
		if(dragging) {
			int s;
			// Pixels per row is the free track, height-52-scrollbarHeight, over the rows that do
			// not fit; the bar's new top below the 26-pixel header divided by it gives the
			// offset, clamped to 0..size-visibleRows. For height 320 the bar is 106, the track
			// 162, and 18 extra rows give 9 pixels per row. When all rows fit the offset stays 0 and no division happens.
			if(items.size() > visibleRows)
				s = Math.min(Math.max(0,((y - dragStartY - 26)/((this.getHeight()-52-scrollbarHeight)/(items.size() - visibleRows)))),items.size() - visibleRows);
			else
				s = 0;
			System.out.println("s="+s);
			scrollOffset = s;
			repaintNeeded = true;
		}
	}
	
	protected final void pointerReleased(int x, int y) {
		dragging = false;
		repaintNeeded = true;
	}
	
	
	/**
	 * @see javax.microedition.lcdui.Canvas#paint(Graphics)
	 * @param graphics The Graphics object the menu will be drawn upon.
	 */
	protected final void paint(Graphics graphics) {
		
		//is the layout changed or somethink?
		if(this.lastWidth != this.getWidth()) {
			// A width change, such as rotation, rebuilds rows, images and sizes before drawing;
			// the run thread that is already polling goes on.
			layout();
		}
		
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		
		//clear screen
		graphics.setColor(217*65536 + 238*256 + 208);
		graphics.fillRect(0,0,this.getWidth(),this.getHeight());
		
		//menu rows
		graphics.setColor(0);
		// Leftover height below whole 22-pixel rows is split above and below the list;
		// pointerPressed uses the same formula to map taps back to rows.
		int topMargin = (this.getHeight()-52-22*visibleRows)/2;
		int lastRow = Math.min(scrollOffset+visibleRows, items.size());
		for(int row=scrollOffset; row<lastRow; row++) {
			for(int col=0; col<2; col++) {
				if(row == selectedIndex && col == selectedColumn) {
					graphics.drawImage(highlightImage, 1+columnWidth*col, 26+(row-scrollOffset)*22+topMargin, 0);
					graphics.setColor(16777215);
				} else {
					graphics.setColor(0x306125);
				}
				// Centres the text in the 22-pixel row, as flagOffset does for each flag; text
				// starts 19 pixels into the column, right of the flag.
				int textOffset = (22-graphics.getFont().getHeight())/2;
				TextCodec item = (TextCodec)items.elementAt(row);
				if(item.flags[col] != null) {
					int flagOffset = (22-item.flags[col].getHeight())/2;
					graphics.drawImage(item.flags[col], 2+columnWidth*col, flagOffset+26+(row-scrollOffset)*22+topMargin, 0);
				}
				String label = item.labels[col];
				int textX = 19+columnWidth*col;
				int textY = textOffset+26+(row-scrollOffset)*22+topMargin;
				int textWidth = columnWidth-20;
				
				//clip the label to its column and cut it with "..." when too wide
				int clipX = graphics.getClipX();
				int clipY = graphics.getClipY();
				int clipWidth = graphics.getClipWidth();
				int clipHeight = graphics.getClipHeight();
				// The clip, with the previous one saved just above and restored after drawing,
				// keeps the label inside its column while header, footer and scrollbar stay
				// unclipped.
				graphics.setClip(textX, textY, textWidth, graphics.getFont().getHeight());
				int cut = -1;
				// Finds the first prefix that no longer fits with "..." and keeps one character
				// fewer: if "Portu..." overflows at k=5, "Port..." is drawn. When no prefix up to
				// length-2 overflows, the full label is drawn and the clip trims any excess.
				for(int k=1; k<label.length()-1; k++) {
					if(graphics.getFont().stringWidth(label.substring(0,k)+"...") > textWidth) {
						cut = k-1;
						break;
					}
				}
				if(cut != -1) {
					graphics.drawString(label.substring(0,cut)+"...", textX, textY, Graphics.LEFT|Graphics.TOP);
				} else {
					graphics.drawString(label, textX, textY, Graphics.LEFT|Graphics.TOP);
				}
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}
		
		// Drawn after the rows so the header and footer strips cover them; the footer reuses the
		// header image anchored at the bottom edge.
		graphics.drawImage(headerImage, 0, 0, Graphics.LEFT|Graphics.TOP);
		graphics.drawImage(headerImage, 0, this.getHeight(), Graphics.LEFT|Graphics.BOTTOM);
		
		//draw the title
		graphics.setColor(16777215);
		// Anchor 17 is HCENTER|TOP, centring the text horizontally.
		graphics.drawString(this.title, this.getWidth()/2, (24-graphics.getFont().getHeight())/2, 17);
		
		//footer label
		graphics.drawString(TranslateCanvas.uiStrings[21], this.getWidth()/2, this.getHeight()-24+((24-graphics.getFont().getHeight())/2), 17);
		
		//scrollbar background
			if(!dragging) {
				graphics.setColor(121*65536 + 158*256 + 110);
			} else {
				graphics.setColor(0x99c68b);
			}
			
			// The bar's top is 26 plus pixels-per-row times the offset, the scale pointerDragged
			// uses; with 9 pixels per row and offset 4 it is at 62. The division only happens at a
			// non-zero offset, which needs more rows than fit.
			this.scrollbarY = 26;
			//position of the scrollbar
			if(scrollOffset == 0)
				scrollbarY = 26;
			else
				scrollbarY = (26+((((this.getHeight()-52-scrollbarHeight)/(items.size() - visibleRows))*scrollOffset)));
		
			graphics.fillRect(this.getWidth()-4,scrollbarY,3,scrollbarHeight);
			
			if(!dragging) {
				graphics.setColor(0xa0bf96);
			} else {
				graphics.setColor(0xbddcb2);
			}
			
			//corners of the scrollbar
			graphics.fillRect(this.getWidth()-4,scrollbarY,1,1);
			// Lighter corner pixels round the ends of the 3-pixel-wide bar.
			graphics.fillRect(this.getWidth()-4+2,scrollbarY,1,1);
			
			graphics.fillRect(this.getWidth()-4,scrollbarY+(scrollbarHeight-1),1,1);
			graphics.fillRect(this.getWidth()-4+2,scrollbarY+(scrollbarHeight-1),1,1);
		
	}
	
	/**
	 * Applying stores selectedIndex+30*selectedColumn, the numbering the rows were built with (row
	 * 3, right column gives 33), into sourceLang when TranslateCanvas.forward is set and
	 * targetLang otherwise; cancelling only sets resultIndex to -1. Either way it stops run,
	 * restarts the main canvas thread, shows returnDisplay and starts a thread on
	 * Main.translateTask.
	 */
	private void finish(boolean doIt) {
		
		if(doIt) {
			resultIndex = selectedIndex+(30*selectedColumn);
			if(TranslateCanvas.forward)
				TranslateCanvas.sourceLang = resultIndex; 
			else
				TranslateCanvas.targetLang = resultIndex;
		} else {
			resultIndex = -1;
		}
				
		// The static flag is shared by every selector thread, so all of them leave their loops
		// after the current tick.
		running = false;
		TranslateCanvas.running = true;
		
		// Any old translation is replaced with uiStrings[18] only when there is source text.
		if(TranslateCanvas.sourceText.length() != 0)
			TranslateCanvas.translatedText = TranslateCanvas.uiStrings[18];
		
		new Thread(Main.canv).start();
		Display.getDisplay(Main.midlet).setCurrent(returnDisplay);
		
		new Thread(Main.translateTask).start();
	
	}
	
	/**
	 * Selects the cell, numbered row plus 30 per column, that equals index, raising the offset
	 * whenever the scan passes the window, so a row beyond the first page ends up last visible.
	 * With 12 visible rows, index 45 is row 15, column 1; the offset rises at rows 11 to 14 to 4,
	 * showing rows 4 to 15. An unmatched index selects row 0.
	 */
	public final void selectIndex(int index) {
		scrollOffset = 0;
		selectedIndex = -1;
		selectedColumn = 0;
		int shown = 0;
		boolean found = false;
		//check for row
		for(int i=0; i<items.size(); i++) {
			for(int c=0; c<2; c++) {
				if(i+c*30 == index) {
					selectedIndex = i;
					selectedColumn = c;
					found = true;
				}
			}
			if(found) break;
			//incrementy
			shown++;
			if(shown == scrollOffset+visibleRows) {
				scrollOffset++;
			}
		}
		
		//fall back to the first item
		if(selectedIndex == -1) {
			scrollOffset = 0;
			selectedIndex = 0;
			selectedColumn = 0;
		}
		
		//needs repaint
		repaintNeeded = true;
	}
	
	/** Builds the rows, images and sizes for the current screen size.
	*/
	public final void layout() {
		
		//set fullscreen mode
		this.setFullScreenMode(true);
		
		//set the title
		this.title = TranslateCanvas.uiStrings[20];
		
		//what's the width of each language?
		columnWidth = (this.getWidth()-6)/2;
		
		//the last width for onresize
		this.lastWidth = this.getWidth();
		
		// A new list on every call; selectedIndex and scrollOffset keep their values across a
		// relayout. Only the first call, from the constructor, starts a run thread.
		boolean first = items == null;
		items = new Vector<TextCodec>();
		try {
			// Row i pairs name and code i on the left with i+30 on the right, matching finish's
			// selectedIndex+30*selectedColumn; the last row has an empty right label and -1, which
			// the labels[1].length()==0 checks use to keep the left column.
			addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[0],
				"auto",
				0,
				TranslateCanvas.displayLanguageNames[30],
				"lv",
				30
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[1],
				"az",
				1,
				TranslateCanvas.displayLanguageNames[31],
				"lt",
				31
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[2],
				"sq",
				2,
				TranslateCanvas.displayLanguageNames[32],
				"mk",
				32
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[3],
				"en",
				3,
				TranslateCanvas.displayLanguageNames[33],
				"ms",
				33
				));
			addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[4],
				"ar",
				4,
				TranslateCanvas.displayLanguageNames[34],
				"mt",
				34
				));
			addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[5],
				"hy",
				5,
				TranslateCanvas.displayLanguageNames[35],
				"de",
				35
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[6],
				"af",
				6,
				TranslateCanvas.displayLanguageNames[36],
				"no",
				36
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[7],
				"eu",
				7,
				TranslateCanvas.displayLanguageNames[37],
				"fa",
				37
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[8],
				"be",
				8,
				TranslateCanvas.displayLanguageNames[38],
				"pl",
				38
				));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[9],
				"bg",
				9,
				TranslateCanvas.displayLanguageNames[39],
				"pt",
				39
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[10],
				"cy",
				10,
				TranslateCanvas.displayLanguageNames[40],
				"ro",
				40
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[11],
				"hu",
				11,
				TranslateCanvas.displayLanguageNames[41],
				"ru",
				41
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[12],
				"vi",
				12,
				TranslateCanvas.displayLanguageNames[42],
				"sr",
				42
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[13],
				"gl",
				13,
				TranslateCanvas.displayLanguageNames[43],
				"sk",
				43
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[14],
				"nl",
				14,
				TranslateCanvas.displayLanguageNames[44],
				"sl",
				44
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[15],
				"el",
				15,
				TranslateCanvas.displayLanguageNames[45],
				"sw",
				45
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[16],
				"ka",
				16,
				TranslateCanvas.displayLanguageNames[46],
				"tl",
				46
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[17],
				"da",
				17,
				TranslateCanvas.displayLanguageNames[47],
				"th",
				47
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[18],
				"iw",
				18,
				TranslateCanvas.displayLanguageNames[48],
				"tr",
				48
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[19],
				"yi",
				19,
				TranslateCanvas.displayLanguageNames[49],
				"uk",
				49
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[20],
				"id",
				20,
				TranslateCanvas.displayLanguageNames[50],
				"ur",
				50
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[21],
				"ga",
				21,
				TranslateCanvas.displayLanguageNames[51],
				"fi",
				51
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[22],
				"is",
				22,
				TranslateCanvas.displayLanguageNames[52],
				"fr",
				52
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[23],
				"es",
				23,
				TranslateCanvas.displayLanguageNames[53],
				"hi",
				53
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[24],
				"it",
				24,
				TranslateCanvas.displayLanguageNames[54],
				"hr",
				54
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[25],
				"ca",
				25,
				TranslateCanvas.displayLanguageNames[55],
				"cs",
				55
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[26],
				"zh-CN",
				26,
				TranslateCanvas.displayLanguageNames[56],
				"sv",
				56
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[27],
				"ko",
				27,
				TranslateCanvas.displayLanguageNames[57],
				"et",
				57
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[28],
				"ht",
				28,
				TranslateCanvas.displayLanguageNames[58],
				"ja",
				58
			));addItem(new TextCodec(
				this,
				TranslateCanvas.displayLanguageNames[29],
				"la",
				29,
				"",
				"",
				-1
			));
			
			//highlights
			Image tmpEl = Image.createImage("/res/el.png");
			
			//create highlight
			highlightImage = Image.createImage(columnWidth,22);
			
			// The texture is drawn at every x, one pixel apart, to stretch it into a columnWidth
			// by 22 bar; its corner pixels are then painted in the background colour to round it.
			Graphics tmpGr = highlightImage.getGraphics();
			
			//repeat the texture
			for(int c=0;c<columnWidth;c++) {
				tmpGr.drawImage(tmpEl,c,0,Graphics.LEFT|Graphics.TOP);
			}
			
			//corners
			tmpGr.setColor(217*65536 + 238*256 + 208);
			tmpGr.fillRect(0,0,1,1);
			tmpGr.fillRect(0,22-1,1,1);
			tmpGr.fillRect(columnWidth-1,0,1,1);
			tmpGr.fillRect(columnWidth-1,22-1,1,1);
			
			//header background
			Image headTile = Image.createImage("/res/head.png");
			// The header strip is built the same way, full screen width by 24 pixels.
			headerImage = Image.createImage(this.getWidth(),24);
			tmpGr = headerImage.getGraphics();
			
			for(int c=0;c<headerImage.getWidth();c++) {
				tmpGr.drawImage(headTile,c,0,Graphics.LEFT|Graphics.TOP);
			}
						
			//calculate the max items for this menu
			visibleRows = (this.getHeight()-52)/22;
			
			//scrollbar height
			scrollbarHeight = this.getHeight()/3;
			System.out.println("Max items:"+visibleRows);
			
						
			//start doing stuff
			if(first) (new Thread(this)).start();			
			
			return;
			
		} catch (Exception e) {
			// A failure, such as a missing image, only prints a trace; later steps are skipped, so
			// visibleRows, scrollbarHeight or images keep old values and this call starts no run
			// thread.
			e.printStackTrace();
		}
		
	}
	
	/** Handles the pressed keys and repaints until the selector is closed.
	 * @category Scrolling stuff
	 */
	public final void run() {
		// Polls every 50 ms until running is cleared, reading the flags the input callbacks set.
		while(running) {
			
			//scrooler
			if(upPressed) {
				// Wrapping above the first row jumps to the last and scrolls to the last full
				// page: 30 rows with 12 visible give offset 18.
				selectedIndex--;
				//wrap around to the last page
				if(selectedIndex < 0) {
					selectedIndex = (items.size()-1);
					scrollOffset = Math.max(0,-(visibleRows-items.size()));
				}
				//calculate offset
				if(selectedIndex < scrollOffset) {
					//show earlier
					scrollOffset--;
				}
				if((((TextCodec)items.elementAt(selectedIndex)).labels[1]).length() == 0) selectedColumn = 0;
				repaintNeeded = true;
				upPressed = false;
			}
			//scrolling down..
			if(downPressed) {
				// Wrapping past the end returns to the top; otherwise the window moves down once
				// the selection reaches the row just below it.
				selectedIndex++;
				//show the first page
				if(selectedIndex > (items.size()-1)) {
					selectedIndex = 0;
					scrollOffset = 0;
				}
				//calculate offset
				if(selectedIndex == (scrollOffset)+(visibleRows)) {
					//show later
					scrollOffset++;
				}
				if((((TextCodec)items.elementAt(selectedIndex)).labels[1]).length() == 0) selectedColumn = 0;
				repaintNeeded = true;
				downPressed = false;
			}
			//scrolling left
			if(leftPressed) {
				selectedColumn = 0;
				repaintNeeded = true;
			}
			//scrolling right
			if(rightPressed) {
				// Right selects the second column only where the row has one.
				selectedColumn = (((TextCodec)items.elementAt(selectedIndex)).labels[1]).length() == 0 ? 0 : 1;
				repaintNeeded = true;
			}
			//select
			if(firePressed) {
				finish(true);
				firePressed = false;
			}
			//cancel
			if(backPressed) {
				finish(false);
				backPressed = false;
			}
			
			// Several changes in one tick cause a single repaint.
			if(repaintNeeded) {
				this.repaint();
				repaintNeeded = false;
			}
			
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/** Returns the flag images of the given selector. */
	static Image[] getFlagImages(Translator translator) {
		// Returns the field itself, not a copy, so callers share the slots loadFlags filled.
		return translator.flagImages;
	}
	
}
