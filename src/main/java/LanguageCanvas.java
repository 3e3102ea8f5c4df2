/*
 * Shows a full-screen, two-column list of languages, each cell a flag and a name, and lets the
 * user pick one by keys or touch. Key handlers only set flags; a thread started by init polls them
 * every 50 ms, moves the selection, scrolls and repaints, while pointer handlers change the
 * selection directly. A cell's index is its row plus 30 times its column, so the left column holds
 * 0 to 29 and the right column 30 to 58. Closing stores that index, or -1 on cancel, in TranslateCanvas,
 * clears the shared running flag and restores the previous screen.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LanguageCanvas extends Canvas implements Runnable

{
	/**
	 * Indexed so that flags[i] holds the image named by TranslateCanvas.languageCodes[i + 1]; LanguageItem
	 * therefore reads flag number n at n - 1.
	 */
	private Image[] flags;
	private Vector items;
	private int columnWidth;
	/**
	 * Width seen by the last init; paint rebuilds the layout when the current width differs.
	 */
	private int lastWidth;
	private Image rowBackground;
	private Image headerImage;
	/**
	 * Static, so every instance and polling thread shares it; close sets it false, which ends all
	 * run loops.
	 */
	public static boolean running = true;

	private boolean upPressed;
	private boolean downPressed;
	private boolean leftPressed;
	private boolean rightPressed;
	private boolean firePressed;
	private boolean cancelPressed;
	private boolean repaintNeeded;
	private String title;

	private int visibleRows;
	private int topIndex;
	private int selectedRow;
	private int selectedColumn;
	private int scrollbarHeight;
	/**
	 * Thumb top computed by paint and read by pointerPressed to keep the grab offset during a
	 * drag.
	 */
	private int scrollbarY;
	private boolean dragging;
	private int dragOffset;
	private Displayable returnScreen;
	/**
	 * Holds -1 after a cancel, otherwise selectedRow + 30 * selectedColumn.
	 */
	private int chosenIndex;
	private void addItem (LanguageItem item) {
		items.addElement(item);
	}
	private void loadFlags() {
		System.out.println("inig");
		 for(int i = 0; i < TranslateCanvas.languageCodes.length-1; ++i) {
		        try {
		            this.flags[i] = Image.createImage("/countries/" + TranslateCanvas.languageCodes[i+1]+ ".png");
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
	}
	/**
	 * Returns to whatever screen is current when this is built. Flags must load before init,
	 * because every LanguageItem built there reads them through getFlags.
	 */
	public LanguageCanvas () {
		this.repaintNeeded = true;
		this.flags = new Image[TranslateCanvas.languageCodes.length];
		this.selectedRow = 0;
		this.selectedColumn = 0;
		this.dragging = false;
		this.chosenIndex = 0;
		returnScreen = Display.getDisplay(Main.midlet).getCurrent();
		loadFlags();
		init();
	}
	public LanguageCanvas (Displayable returnScreen) {
		this.repaintNeeded = true;
		this.flags = new Image[TranslateCanvas.languageCodes.length];
		this.selectedRow = 0;
		this.selectedColumn = 0;
		this.dragging = false;
		this.returnScreen = returnScreen;
		this.chosenIndex = 0;
		loadFlags();
		init();
	}
	/**
	 * Only records which key is down; the run loop acts on it. Raw key code -7 sets the cancel
	 * flag whatever its game action.
	 */
	protected final void keyPressed (final int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case Canvas.UP: {
			this.upPressed = true;
			break;
		}
		case Canvas.DOWN: {
			this.downPressed = true;
			break;
		}
		case Canvas.LEFT: {
			this.leftPressed = true;
			break;
		}
		case Canvas.RIGHT: {
			this.rightPressed = true;
			break;
		}
		case Canvas.FIRE: {
			this.firePressed = true;
		}
		}
		if (keyCode == -7) {
			this.cancelPressed = true;
		}
	}

	/**
	 * Clears the flags set by keyPressed. run already clears up, down, fire and cancel after
	 * acting, so holding those keys acts only once.
	 */
	protected final void keyReleased (final int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case Canvas.UP: {
			this.upPressed = false;
			break;
		}
		case Canvas.DOWN: {
			this.downPressed = false;
			break;
		}
		case Canvas.LEFT: {
			this.leftPressed = false;
			break;
		}
		case Canvas.RIGHT: {
			this.rightPressed = false;
			break;
		}
		case Canvas.FIRE: {
			this.firePressed = false;
		}
		}
		if (keyCode == -7) {
			this.cancelPressed = false;
		}
	}

	protected final void pointerPressed (final int x, final int y) {
		// Rows lie between the 26-pixel bands at top and bottom; the rightmost 20 pixels are the
		// scrollbar strip.
		if (y >= 26 && y < this.getHeight() - 26) {
			if (x < this.getWidth() - 20) {
				final int visibleRowsHeight = this.getHeight() - 52;
				final int startY = (visibleRowsHeight - this.visibleRows * 22) / 2;
				// With height 320, visibleRows is 12 and startY is (268 - 264) / 2 = 2, so a tap
				// at y 100 gives row (100 - 2 - 26) / 22 = 3 plus topIndex, then clamped to
				// existing rows.
				int row = (y - startY - 26) / 22 + this.topIndex;
				row = Math.min(Math.max(0, row), this.items.size() - 1);
				// A second tap on the cell that is already selected confirms it.
				if (row == this.selectedRow && ((x > this.columnWidth) ? 1 : 0) == this.selectedColumn) {
					this.close(true);
				}
				this.selectedRow = row;
				this.selectedColumn = ((x > this.columnWidth) ? 1 : 0);
				// The last row has an empty right name, so a tap there always selects the left
				// column.
				if (((LanguageItem)this.items.elementAt(this.selectedRow)).names[1].length() == 0) {
					this.selectedColumn = 0;
				}
				this.repaintNeeded = true;
			}
			else {
				this.dragging = true;
				this.dragOffset = y - this.scrollbarY;
				this.repaintNeeded = true;
			}
		}
		// The bottom 24-pixel bar is split in thirds, and / binds tighter than <<, so the bound is
		// (width / 3) * 2. With width 240, x from 160 up cancels and x between 80 and 160
		// confirms.
		if (y >= this.getHeight() - 24 && x >= this.getWidth() / 3 << 1) {
			this.close(false);
		}
		if (y >= this.getHeight() - 24 && x < this.getWidth() / 3 << 1 && x > this.getWidth() / 3) {
			this.close(true);
		}
	}

	protected final void pointerDragged (final int x, int y) {
		if (this.dragging) {
			int s;
			if (this.items.size() > this.visibleRows) {
				// Each scrolled row moves the thumb by (height - 52 - scrollbarHeight) / (items -
				// visibleRows) pixels, so the thumb position below the 26-pixel header is divided
				// by that step and clamped.
				// With height 320, 30 items and 12 visible rows, the step is (268 - 106) / 18 = 9.
				s = (y - this.dragOffset - 26) / ((this.getHeight() - 52 - this.scrollbarHeight) / (this.items.size() - this.visibleRows));
				s = Math.min(Math.max(0, s), this.items.size() - this.visibleRows);
			}
			else {
				s = 0;
			}
			System.out.println("s=" + s);
			this.topIndex = s;
			this.repaintNeeded = true;
		}
	}

	protected final void pointerReleased (final int x, final int y) {
		this.dragging = false;
		this.repaintNeeded = true;
	}

	protected final void paint (final Graphics g) {
		// A width change, such as a rotation, rebuilds the items, column width and images before
		// drawing.
		if (this.lastWidth != this.getWidth()) {
			this.init();
		}
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		g.setColor(14282448);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0);
		final int visibleRowsHeight = this.getHeight() - 52;
		final int startY = (visibleRowsHeight - this.visibleRows * 22) / 2;
		final int endRow = Math.min(this.topIndex + this.visibleRows, this.items.size());
		int row = this.topIndex;
		while (row < endRow) {
			for (int column = 0; column < 2; ++column) {
				if (row == this.selectedRow && column == this.selectedColumn) {
					// Only the selected cell gets the row background image and the white text
					// colour.
					g.drawImage(this.rowBackground, 1 + this.columnWidth * column, 26 + (row - this.topIndex) * 22 + startY, 0);
					g.setColor(16777215);
				}
				else {
					g.setColor(3170597);
				}
				final int textY = (22 - g.getFont().getHeight()) / 2;
				if (((LanguageItem)this.items.elementAt(row)).flags[column] != null) {
					// Centres the flag vertically in the 22-pixel row; the name starts 19 pixels
					// into the column.
					final int flagY = (22 - ((LanguageItem)this.items.elementAt(row)).flags[column].getHeight()) / 2;
					g.drawImage(((LanguageItem)this.items.elementAt(row)).flags[column], 2 + this.columnWidth * column, flagY + 26 + (row - this.topIndex) * 22 + startY, 0);
				}
				final String text = ((LanguageItem)this.items.elementAt(row)).names[column];
				final int maxWidth = this.columnWidth - 20;
				final int textX = 19 + this.columnWidth * column;
				final int y = textY + 26 + (row - this.topIndex) * 22 + startY;
				final int clipX = g.getClipX();
				final int clipY = g.getClipY();
				final int clipWidth = g.getClipWidth();
				final int clipHeight = g.getClipHeight();
				// Clips text to the column width minus 20 and the font height; the old clip is
				// restored afterwards so later drawing is not cut.
				g.setClip(textX, y, maxWidth, g.getFont().getHeight());
				// Shorten the name with an ellipsis when it does not fit the column
				int cut = -1;
				// Finds the first prefix that no longer fits with "..." added and keeps one
				// character less. If even one character is too wide, cut is 0 and only "..." is
				// drawn; names of two characters or fewer never enter the loop and are never
				// shortened.
				for (int i = 1; i < text.length() - 1; ++i) {
					if (g.getFont().stringWidth(text.substring(0, i) + "...") > maxWidth) {
						cut = i - 1;
						break;
					}
				}
				if (cut != -1) {
					g.drawString(text.substring(0, cut) + "...", textX, y, 20);
				}
				else {
					g.drawString(text, textX, y, 20);
				}
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
			++row;
		}
        // Headers are drawn after the rows so rows reaching into the top or bottom band are
        // covered. Anchor 36 (BOTTOM | LEFT) at the screen height places the second copy at the
        // bottom; anchor 17 centres the texts horizontally.
        g.drawImage(this.headerImage, 0, 0, 0);
        g.drawImage(this.headerImage, 0, this.getHeight(), 36);
        g.setColor(0xFFFFFF);
        g.drawString(this.title, this.getWidth() / 2, (24 - g.getFont().getHeight()) / 2, 17);
        g.drawString(TranslateCanvas.uiStrings[21], this.getWidth() / 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 17);

		if (!this.dragging) {
			g.setColor(7970414);
		}
		else {
			g.setColor(10077835);
		}
		// Uses the same pixels-per-row step as pointerDragged, so the thumb follows topIndex; the
		// result is kept for pointerPressed.
		this.scrollbarY=26;
		if (this.topIndex == 0) {
			this.scrollbarY = 26;
		}
		else {
			this.scrollbarY = 26 + (this.getHeight() - 52 - this.scrollbarHeight) / (this.items.size() - this.visibleRows) * this.topIndex;
		}
		g.fillRect(this.getWidth() - 4, this.scrollbarY, 3, this.scrollbarHeight);
		if (!this.dragging) {
			g.setColor(10534806);
		}
		else {
			g.setColor(12442802);
		}
		// Marks the four corners of the 3-pixel-wide thumb in a second colour.
		g.fillRect(this.getWidth() - 4, this.scrollbarY, 1, 1);
		g.fillRect(this.getWidth() - 2, this.scrollbarY, 1, 1);
		g.fillRect(this.getWidth() - 4, this.scrollbarY + this.scrollbarHeight - 1, 1, 1);
		g.fillRect(this.getWidth() - 2, this.scrollbarY + this.scrollbarHeight - 1, 1, 1);
	}

		/**
		 * Called from both the polling thread and the pointer handler. running is cleared before
		 * the display switches back, then threads on Main.canv and Main.translateTask are started.
		 */
		private void close (final boolean select) {
		if (!select) {
			this.chosenIndex = -1;
		}
		else {
			this.chosenIndex = this.selectedRow + 30 * this.selectedColumn;
			// The index goes to TranslateCanvas.sourceLang when TranslateCanvas.forward is set, else to
			// TranslateCanvas.targetLang.
			if(TranslateCanvas.forward)
			{
				TranslateCanvas.sourceLang = this.chosenIndex;
			}
			else
				TranslateCanvas.targetLang = this.chosenIndex;
		}
        running = false;
        TranslateCanvas.running = true;
        if(TranslateCanvas.sourceText.length()!=0)
            TranslateCanvas.translatedText = TranslateCanvas.uiStrings[18];
        new Thread(Main.canv).start();
        Display.getDisplay(Main.midlet).setCurrent(this.returnScreen);
        new Thread(Main.translateTask).start();
	}


	/**
	 * Inverts the index encoding by finding row i and column j with i + 30 * j equal to index, and
	 * scrolls that row into view. With 12 visible rows, index 45 gives row 15, column 1; each time
	 * the count of passed rows reaches topIndex + 12, topIndex rises, ending at 4 so rows 4 to 15
	 * show.
	 */
	public final void selectIndex (final int index) {
		this.topIndex = 0;
		this.selectedRow = -1;
		this.selectedColumn = 0;
		int n = 0;
		boolean b = false;
		for (int i = 0; i < this.items.size(); ++i) {
			for (int j = 0; j < 2; ++j) {
				if (i + j * 30 == index) {
					this.selectedRow = i;
					this.selectedColumn = j;
					b = true;
				}
			}
			if (b) {
				break;
			}
			++n;
			if (n == this.topIndex + this.visibleRows) {
				++this.topIndex;
			}
		}
		// An index matching no cell falls back to the first row and left column.
		if (this.selectedRow == -1) {
			this.selectedRow = 0;
			this.topIndex = 0;
			this.selectedColumn = 0;
		}
		this.repaintNeeded = true;
	}

	/**
	 * Rebuilds the list from TranslateCanvas.displayLanguageNames, so flags must already be loaded. Each row pairs
	 * index i with i + 30; the third and sixth arguments are 1-based flag numbers. An exception,
	 * such as a missing image, is printed and skips the rest of setup.
	 */
	public final void init () {
		this.setFullScreenMode(true);
		this.title = TranslateCanvas.uiStrings[20];
		this.columnWidth = (this.getWidth() - 6) / 2;
		this.lastWidth = this.getWidth();
		final boolean first = this.items == null;
		this.items = new Vector();
		try {
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[0],"auto", 0, TranslateCanvas.displayLanguageNames[30],"lv", 30));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[1],"az", 1, TranslateCanvas.displayLanguageNames[31],"lt", 31));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[2],"sq", 2, TranslateCanvas.displayLanguageNames[32],"mk", 32));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[3],"en", 3, TranslateCanvas.displayLanguageNames[33],"ms", 33));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[4],"ar", 4, TranslateCanvas.displayLanguageNames[34],"mt", 34));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[5],"hy", 5, TranslateCanvas.displayLanguageNames[35],"de", 35));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[6],"af", 6, TranslateCanvas.displayLanguageNames[36],"no", 36));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[7],"eu", 7, TranslateCanvas.displayLanguageNames[37],"fa", 37));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[8],"be", 8, TranslateCanvas.displayLanguageNames[38],"pl", 38));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[9],"bg", 9, TranslateCanvas.displayLanguageNames[39],"pt", 39));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[10],"cy", 10, TranslateCanvas.displayLanguageNames[40],"ro", 40));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[11],"hu", 11, TranslateCanvas.displayLanguageNames[41],"ru", 41));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[12],"vi", 12, TranslateCanvas.displayLanguageNames[42],"sr", 42));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[13],"gl", 13, TranslateCanvas.displayLanguageNames[43],"sk", 43));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[14],"nl", 14, TranslateCanvas.displayLanguageNames[44],"sl", 44));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[15],"el", 15, TranslateCanvas.displayLanguageNames[45],"sw", 45));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[16],"ka", 16, TranslateCanvas.displayLanguageNames[46],"tl", 46));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[17],"da", 17, TranslateCanvas.displayLanguageNames[47],"th", 47));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[18],"iw", 18, TranslateCanvas.displayLanguageNames[48],"tr", 48));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[19],"yi", 19, TranslateCanvas.displayLanguageNames[49],"uk", 49));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[20],"id", 20, TranslateCanvas.displayLanguageNames[50],"ur", 50));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[21],"ga", 21, TranslateCanvas.displayLanguageNames[51],"fi", 51));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[22],"is", 22, TranslateCanvas.displayLanguageNames[52],"fr", 52));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[23],"es", 23, TranslateCanvas.displayLanguageNames[53],"hi", 53));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[24],"it", 24, TranslateCanvas.displayLanguageNames[54],"hr", 54));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[25],"ca", 25, TranslateCanvas.displayLanguageNames[55],"cs", 55));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[26],"zh-CN", 26, TranslateCanvas.displayLanguageNames[56],"sv", 56));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[27],"ko", 27, TranslateCanvas.displayLanguageNames[57],"et", 57));
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[28],"ht", 28, TranslateCanvas.displayLanguageNames[58],"ja", 58));
			// Only 59 entries exist, so the last row has an empty right cell with flag -1, which
			// LanguageItem turns into no image.
			this.addItem(new LanguageItem(this, TranslateCanvas.displayLanguageNames[29],"la", 29, "", "", -1));
			final Image rowImage = Image.createImage("/res/el.png");
			this.rowBackground = Image.createImage(this.columnWidth, 22);
			final Graphics g = this.rowBackground.getGraphics();
			// Draws the source image at every x across the column to fill a 22-pixel strip, then
			// paints the four corner pixels in the background colour.
			for (int i = 0; i < this.columnWidth; ++i) {
				g.drawImage(rowImage, i, 0, 0);
			}
			g.setColor(14282448);
			g.fillRect(0, 0, 1, 1);
			g.fillRect(0, 21, 1, 1);
			g.fillRect(this.columnWidth - 1, 0, 1, 1);
			g.fillRect(this.columnWidth - 1, 21, 1, 1);
			final Image headSrc = Image.createImage("/res/head.png");
			this.headerImage = Image.createImage(this.getWidth(), 24);
			final Graphics g3 = this.headerImage.getGraphics();
			for (int i = 0; i < this.headerImage.getWidth(); ++i) {
				g3.drawImage(headSrc, i, 0, 0);
			}
			// The 52 pixels are the two 26-pixel bands; the thumb is a third of the screen height.
			this.visibleRows = (this.getHeight() - 52) / 22;
			this.scrollbarHeight = this.getHeight() / 3;
			System.out.println("Max items:" + this.visibleRows);
			// One polling thread per list, started by the first init; a later one only rebuilds.
			if (first) {
				running = true;
				new Thread(this).start();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls the key flags until running is cleared, acting at most once per 50 ms pass.
	 */
	public final void run () {
		while (LanguageCanvas.running) {
			if (this.upPressed) {
				--this.selectedRow;
				if (this.selectedRow < 0) {
					this.selectedRow = this.items.size() - 1;
					// Wrapping from the top shows the last page; with 30 items and 12 visible
					// rows, topIndex becomes 18.
					this.topIndex = Math.max(0, -(this.visibleRows - this.items.size()));
				}
				if (this.selectedRow < this.topIndex) {
					--this.topIndex;
				}
				if (((LanguageItem)this.items.elementAt(this.selectedRow)).names[1].length() == 0) {
					this.selectedColumn = 0;
				}
				this.repaintNeeded = true;
				this.upPressed = false;
			}
			if (this.downPressed) {
				++this.selectedRow;
				if (this.selectedRow > this.items.size() - 1) {
					// Wrapping past the last row returns to row 0 at the top.
					this.topIndex = (this.selectedRow = 0);
				}
				if (this.selectedRow == this.topIndex + this.visibleRows) {
					++this.topIndex;
				}
				if (((LanguageItem)this.items.elementAt(this.selectedRow)).names[1].length() == 0) {
					this.selectedColumn = 0;
				}
				this.repaintNeeded = true;
				this.downPressed = false;
			}
			if (this.leftPressed) {
				this.selectedColumn = 0;
				this.repaintNeeded = true;
			}
			if (this.rightPressed) {
				// Right takes effect only on rows that have a second name.
				this.selectedColumn = ((((LanguageItem)this.items.elementAt(this.selectedRow)).names[1].length() == 0) ? 0 : 1);
				this.repaintNeeded = true;
			}
			if (this.firePressed) {
				this.close(true);
				this.firePressed = false;
			}
			if (this.cancelPressed) {
				this.close(false);
				this.cancelPressed = false;
			}
			if (this.repaintNeeded) {
				this.repaint();
				this.repaintNeeded = false;
			}
			try {
				Thread.sleep(50L);
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Gives LanguageItem access to the private flags array.
	 */
	static Image[] getFlags(LanguageCanvas canvas) {
		return canvas.flags;
	}
}
