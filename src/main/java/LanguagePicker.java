/*
 * Shows a full-screen, two-column, scrollable list of languages and writes the chosen one into
 * TranslateCanvas. Key events only set held flags; the background loop in run reads them every 50
 * ms, moves the selection and asks for a repaint, while pointer events change the selection and
 * scroll position directly. Each cell maps to the code row + 30 * column, which selectByCode
 * reverses. confirmSelection ends the loop through the static running flag, switches back to the
 * return screen and starts the canvas and translation threads. paint calls init again whenever the
 * width changes, rebuilding the list and the images.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LanguagePicker extends Canvas implements Runnable {
	/**
	 * Holds CountryEntry rows, two languages per row; the row with index i in column k has
	 * language code i + 30 * k.
	 */
	private Vector items; //Контейнер для языков
	private void addItem(CountryEntry e) { //Добавление языка
		items.addElement(e);
	}
	private int columnWidth;
	/**
	 * Width that init last used; paint compares it with getWidth() to know when the layout must be
	 * rebuilt.
	 */
	private int lastWidth;
	private Image highlightImage;
	private Image headerImage;
	/**
	 * Static, so it is shared by every picker: init sets it true before starting the loop, and
	 * confirmSelection sets it false to end run.
	 */
	public static boolean running=true;

	/**
	 * Set by keyPressed and read by run; up, down, fire and soft key are cleared after one use,
	 * while left and right stay set until keyReleased.
	 */
	private boolean upHeld = false;
	private boolean downHeld = false;
	private boolean leftHeld = false;
	private boolean rightHeld = false;
	private boolean fireHeld = false;
	private boolean softKeyHeld = false; //Возврат к предыдущему экрану

	private boolean needsRepaint = true;
	private String titleText="Выберите язык";

	private int visibleRows; //максимальное число видимых строк
	/**
	 * Index of the first visible row; paint draws rows scrollOffset to scrollOffset + visibleRows
	 * - 1.
	 */
	private int scrollOffset;
	private int selectedIndex=0, selectedColumn=0;

	private int scrollbarLength;
	/**
	 * Top of the scrollbar thumb as last drawn by paint; pointerPressed uses it to remember where
	 * inside the thumb the drag began.
	 */
	private int scrollbarY;

	private boolean dragging = false;
	/**
	 * Distance from the top of the thumb to the touch point, so the thumb does not jump to the
	 * finger while dragging.
	 */
	private int dragStartY;
	private Displayable returnScreen;
	
	private int selected=0;

	/**
	 * Takes the screen shown right now as the one to return to, so it must be built before this
	 * canvas is made current.
	 */
	public LanguagePicker(){
		returnScreen = Display.getDisplay(Main.midlet).getCurrent();
		init();
	}
	public LanguagePicker(Displayable returnScreen){
		this.returnScreen = returnScreen;
		init();
	}
	
	protected final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);

		switch(action){
		case UP: upHeld=true;
		break;
		case DOWN: downHeld=true;
		break;
		case LEFT: leftHeld=true;
		break;
		case RIGHT: rightHeld=true;
		break;
		case FIRE: fireHeld=true;
		break;
		}
		
		// The raw code -7 is checked apart from the game actions and becomes a cancel in run.
		switch (keyCode){
		case -7: softKeyHeld = true;
		break;
		}
	}

	protected final void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);
		switch(action){
		case UP: upHeld=false;
		break;
		case DOWN: downHeld=false;
		break;
		case LEFT: leftHeld=false;
		break;
		case RIGHT: rightHeld=false;					
		break;
		case FIRE: fireHeld=false;
		break;
		}

		switch (keyCode){
		case -7: softKeyHeld = false;
		break;
		}
	}
	
	protected final void pointerPressed(int x, int y) {
		// Only taps between the 26-pixel top bar and the 26-pixel bottom bar touch the list.
		if (y>=26 && y<getHeight()-26) {
			if (x < getWidth() - 20) {
				// Row from tap height, with topMargin as in paint. At height 320: visibleRows 12,
				// margin (268 - 264) / 2 = 2, so y = 100 gives (100 - 28) / 22 = 3, row
				// scrollOffset + 3, clamped to the list.
				int newIndex = Math.min(Math.max(0, scrollOffset + (y - 26 -
						(getHeight()-52-22*visibleRows)/2) / 22), items.size() - 1);

				// A second tap on the cell already selected confirms it; any other tap only moves
				// the selection.
				if (newIndex == selectedIndex && ((x > columnWidth) ? 1 : 0) == selectedColumn)
					confirmSelection(true);
				selectedIndex = newIndex;
				selectedColumn = (x > columnWidth) ? 1 : 0;

				// The last row has an empty right label, so its right cell cannot be selected.
				if (((CountryEntry)items.elementAt(selectedIndex)).labels[1].equals(""))
					selectedColumn = 0;

				needsRepaint = true;
			} else {
				dragging = true;
				dragStartY = y - scrollbarY;
				needsRepaint = true;
			}
		}
		// Bottom bar: `getWidth()/3<<1` is 2 * (width / 3), e.g. 160 at width 240; the right third
		// cancels and the middle third confirms.
		if (y>=getHeight()-24&& x >= getWidth()/3<<1) confirmSelection(false);
		else {
			if (y>=getHeight()-24 && x<getWidth()/3<<1 &&  x>getWidth()/3) confirmSelection(true);
		}
	}

	protected final void pointerDragged(int x, int y) {
		if (dragging) {
			int s=0;
	    if (items.size() > visibleRows)
		    s = Math.min(Math.max(0, (y - dragStartY - 26) / ((getHeight()-52-scrollbarLength)/ (items.size()-visibleRows))), items.size()-visibleRows);
		    System.out.println("s="+s); 

				scrollOffset = s;
				needsRepaint = true;
			
		}
	}

	protected final void pointerReleased(int x, int y) {
		dragging = false;
		needsRepaint = true;
	}

	protected final void paint(Graphics g) {
		// A new width (e.g. rotation) needs new column widths and images before drawing.
		if (lastWidth != getWidth())
			init();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

		g.setColor(0xD9EED0);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(0);
		// Leftover pixels after whole 22-pixel rows are split evenly above and below the list.
		int topMargin = (getHeight() - 52 - 22 * (visibleRows)) / 2;

		int lastVisibleIndex = Math.min(scrollOffset + visibleRows, items.size());
		int column;

		int offsetY;
		for (int i=scrollOffset; i<lastVisibleIndex; i++){
			for (column=0; column<2; column++){
				if (i == selectedIndex && column == selectedColumn){
					g.drawImage(highlightImage, column*columnWidth+1, 26 + topMargin +
							(i-scrollOffset) * 22, Graphics.TOP | Graphics.LEFT);
					g.setColor(0xFFFFFF);
				} else {
					g.setColor(0x306125);
				}

				// Text and flag are centred vertically inside the 22-pixel row.
				offsetY = (22 - g.getFont().getHeight()) / 2;
				if (((CountryEntry)items.elementAt(i)).flags[column] != null){

					int flagOffset = (22 - ((CountryEntry)items.elementAt(i)).
							flags[column].getHeight()) / 2;

					g.drawImage(((CountryEntry)items.elementAt(i)).flags[column],
							column * columnWidth + 2,
							26 + flagOffset
							+ topMargin + (i - scrollOffset) * 22,
							Graphics.TOP | Graphics.LEFT);
				}

				String label = ((CountryEntry)items.elementAt(i)).labels[column];
				int textX = 19 + column * columnWidth;
				int textY = 26 + offsetY + topMargin + (i-scrollOffset) * 22;
				int textWidth = columnWidth - 20;
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipWidth = g.getClipWidth();
				int clipHeight = g.getClipHeight();
				g.setClip(textX, textY, textWidth, g.getFont().getHeight());
				// Обрезаем подпись с многоточием, если она не помещается в колонку
				int cut = -1;
				// Finds the first prefix that no longer fits with "..." and keeps one character
				// less; if even one character overflows, cut is 0 and only "..." is drawn. Labels
				// of two or fewer characters are never shortened.
				for (int n = 1; n < label.length() - 1; n++) {
					if (g.getFont().stringWidth(label.substring(0, n) + "...") > textWidth) {
						cut = n - 1;
						break;
					}
				}
				if (cut != -1)
					g.drawString(label.substring(0, cut) + "...", textX, textY, Graphics.TOP | Graphics.LEFT);
				else
					g.drawString(label, textX, textY, Graphics.TOP | Graphics.LEFT);
				// Restores the clip saved before the label so later rows, headers and the
				// scrollbar are not cut off.
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}

		g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The same bar is drawn at the bottom, anchored by its lower edge.
		g.drawImage(headerImage, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);

		g.setColor(0xFFFFFF);
		g.drawString(titleText, getWidth()/2, (24 - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Выбрать", getWidth()/2, getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);

		if (!dragging)
			g.setColor(0x799E6E);
		else 
			g.setColor(0x99C68B);

		// Thumb top uses the same 9-pixel step as pointerDragged, e.g. 26 + 9 * 5 = 71 for
		// scrollOffset 5, so dragging and drawing agree.
		scrollbarY = 26;
		if (scrollOffset == 0)
			scrollbarY = 26;
		else scrollbarY = 26+((getHeight()-52-scrollbarLength)/(items.size()-visibleRows))*(scrollOffset);
		
		g.fillRect(getWidth()-4, scrollbarY, 3, scrollbarLength);
		if (!dragging)
			g.setColor(0xA0BF96);
		else
			g.setColor(0xBDDCB2);

		// Lighter single pixels on the four corners round the thumb.
		g.fillRect(getWidth()-4, scrollbarY, 1, 1);
		g.fillRect(getWidth()-2, scrollbarY, 1, 1);

		g.fillRect(getWidth()-4, scrollbarY+scrollbarLength-1, 1, 1);
		g.fillRect(getWidth()-2, scrollbarY+scrollbarLength-1, 1, 1);

	}

	private void confirmSelection(boolean confirm) {
		if (confirm){
			// Encodes the cell as row + 30 * column, so the right-column code for row 3 is 33.
			int code=(selectedIndex+30*selectedColumn); 
			
			selected=code;
			if (TranslateCanvas.forward) TranslateCanvas.sourceLang=code;
			else TranslateCanvas.targetLang=code;
		} else selected=-1;
	
		// Stops this picker's loop; the soft key reaches here with confirm false and leaves both
		// languages unchanged.
		running=false;
		TranslateCanvas.running = true;
		
		// The translation is replaced by the loading text only when there is source text.
		if (!TranslateCanvas.sourceText.equals(""))
			TranslateCanvas.translatedText = "Загрузка...";
		// TranslateCanvas.running is set above before its thread starts, and the screen switches
		// before the translation task begins.
		new Thread(Main.canv).start();
		Display.getDisplay(Main.midlet).setCurrent(returnScreen);
		new Thread(Main.translateTask).start();
	}
	
	/**
	 * Selects the cell whose code matches and scrolls so it ends up as the last visible row. With
	 * 5 visible rows, code 37 is row 7 column 1; the loop raises scrollOffset at rows 4, 5 and 6,
	 * ending at 3 so rows 3 to 7 show.
	 */
	public final void selectByCode(int code) {
		scrollOffset = 0;
		selectedIndex = -1;
		selectedColumn = 0;

		int realIndex = 0;
		boolean quit=false;
		for (int i=0; i<items.size(); i++) {
			for (int k=0; k<2; k++) {
				if (i+k*30 == code) {
					selectedIndex = i;
					selectedColumn = k;
					quit=true;
				}
			}
			if (quit) break;
        	realIndex++;
            if (realIndex == scrollOffset + visibleRows) scrollOffset++;
		}
		// An unknown code falls back to the first cell at the top of the list.
		if (selectedIndex == -1) {
			scrollOffset = 0;
			selectedIndex = 0;
			selectedColumn = 0;
		}
		needsRepaint = true;
	}
	
	private void init() {
		this.setFullScreenMode(true);

		// Six pixels are kept out of the two columns, e.g. width 240 gives columns of 117.
		columnWidth = (getWidth()-6) / 2;
		lastWidth = getWidth();

		// Only the first call starts the loop thread, because paint calls init again with the list
		// already built.
		boolean first = items == null;
		items = new Vector();
		try {			
			addItem(new CountryEntry(this,"Авто","auto","Латышский","lv"));
			addItem(new CountryEntry(this,"Азербайджанский","az","Литовский","lt"));
			addItem(new CountryEntry(this,"Албанский","sq","Македонский","mk"));
			addItem(new CountryEntry(this,"Английский","en","Малайский","ms"));
			addItem(new CountryEntry(this,"Арабский","ar","Мальтийский","mt"));
			addItem(new CountryEntry(this,"Армянский","hy","Немецкий","de"));
			addItem(new CountryEntry(this,"Африкаанс","af","Норвежский","no"));
			addItem(new CountryEntry(this,"Баскский","eu","Персидский","fa"));
			addItem(new CountryEntry(this,"Белорусский","be","Польский","pl"));
			addItem(new CountryEntry(this,"Болгарский","bg","Португальский","pt"));
			addItem(new CountryEntry(this,"Валлийский","cy","Румынский","ro"));
			addItem(new CountryEntry(this,"Венгерский","hu","Русский","ru"));
			addItem(new CountryEntry(this,"Вьетнамский","vi","Сербский","sr"));
			addItem(new CountryEntry(this,"Галисийский","gl","Словацкий","sk"));
			addItem(new CountryEntry(this,"Голландский","nl","Словенский","sl"));
			addItem(new CountryEntry(this,"Греческий","el","Суахили","sw"));
			addItem(new CountryEntry(this,"Грузинский","ka","Тагальский","tl"));
			addItem(new CountryEntry(this,"Датский","da","Тайский","th"));
			addItem(new CountryEntry(this,"Иврит","iw","Турецкий","tr"));
			addItem(new CountryEntry(this,"Идиш","yi","Украинский","uk"));
			addItem(new CountryEntry(this,"Индонезийский","id","Урду","ur"));
			addItem(new CountryEntry(this,"Ирландский","ga","Финский","fi"));
			addItem(new CountryEntry(this,"Исландский","is","Французский","fr"));
			addItem(new CountryEntry(this,"Испанский","es","Хинди","hi"));
			addItem(new CountryEntry(this,"Итальянский","it","Хорватский","hr"));
			addItem(new CountryEntry(this,"Каталанский","ca","Чешский","cs"));
			addItem(new CountryEntry(this,"Китайский","zh-CN","Шведский","sv"));
			addItem(new CountryEntry(this,"Корейский","ko","Эстонский","et"));
			addItem(new CountryEntry(this,"Креольский (Гаити)","ht","Японский","ja"));
			addItem(new CountryEntry(this,"Латынь","la","",""));
			
			Image tile=Image.createImage("/res/el.png");

			highlightImage = Image.createImage(columnWidth, 22);
			Graphics toDraw = highlightImage.getGraphics();
			// Fills the highlight by drawing the tile at every x position across the column.
			for (int i = 0; i < columnWidth; i++)
				toDraw.drawImage(tile, i, 0, Graphics.TOP | Graphics.LEFT);

			toDraw.setColor(0xD9EED0);

			// Corners painted in the background colour give the highlight rounded corners.
			toDraw.fillRect(0, 0, 1, 1);
			toDraw.fillRect(0, 21, 1, 1);
			toDraw.fillRect(columnWidth - 1, 0, 1, 1);
			toDraw.fillRect(columnWidth - 1, 21, 1, 1);

			Image headTile = Image.createImage("/res/head.png");

			headerImage = Image.createImage(getWidth(), 24);
			toDraw = headerImage.getGraphics();
			for (int i = 0; i < headerImage.getWidth(); i++)
				toDraw.drawImage(headTile, i, 0, Graphics.TOP | Graphics.LEFT);
			// Whole 22-pixel rows that fit between the two 26-pixel bars.
			visibleRows = (getHeight()-52) / 22;
			scrollbarLength = getHeight() / 3;

			System.out.println("Max items:"+visibleRows);
			// Starts the input loop once per picker; the list and images are ready before it runs.
			if (first) {
				running = true;
				new Thread(this).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls the held flags every 50 ms until running turns false.
	 */
	public final void run (){
	
		while (running){

			// Здесь обрабатываем нажатие кнопок
			if (upHeld) {
				selectedIndex--;
				//*	Если уже вышли за границы 
    if (selectedIndex <0) 
    {
    	//селект индекс переходит на последний элемент
        selectedIndex=items.size()-1;
        // число элементов минус видимый лимит строк
        scrollOffset=Math.max(0,-(visibleRows-items.size()));
    }
    //если выделение ушло выше видимой области
    if (selectedIndex < scrollOffset)
        scrollOffset--;

				if (((CountryEntry)items.elementAt(selectedIndex)).labels[1].equals(""))
					selectedColumn = 0;
				needsRepaint = true;
				upHeld = false;
			}
			if (downHeld) {
				selectedIndex++;
				//*	Если уже вышли за границы 
            if (selectedIndex>items.size()-1) 
            {
                //селект индекс переходит сначала
                selectedIndex=0;
                scrollOffset=0;
            }       	
            // Moving past the last visible row scrolls the list by one.
            if (selectedIndex== scrollOffset+visibleRows) scrollOffset++;
				
				if (((CountryEntry)items.elementAt(selectedIndex)).labels[1].equals(""))
					selectedColumn = 0;
				needsRepaint = true;

				downHeld = false;
			}
			if (leftHeld) {
				selectedColumn = 0;
				needsRepaint = true;
			}
			if (rightHeld) {
				// Right moves to column 1 only if the row has a right language.
				selectedColumn = ((CountryEntry)items.elementAt(selectedIndex)).labels[1].equals("") ? 0 : 1;
				needsRepaint = true;

			}
			if (fireHeld) {
				confirmSelection(true);
				fireHeld = false;
			}
			if (softKeyHeld){
				confirmSelection(false);
				softKeyHeld = false;
			}

			if (needsRepaint) {
				repaint();
				needsRepaint = false;
			}

			try {				
				// Sets the poll rate; without the pause the loop would keep the CPU busy.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
