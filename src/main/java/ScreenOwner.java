/*
 * A full-screen file browser canvas that lists storage roots, then folders and .txt files, and
 * lets the user open a text file or save TranslateCanvas.translatedText as a new .txt file. Key and
 * pointer handlers only set flags, the selection or the scroll offset. The run loop, on its own
 * thread, polls those flags every 50 ms, moves the selection, navigates through changeDirectory
 * and reloadDirectory, and schedules repaints. paint lays rows out at 22 px between 26 px header
 * and footer bands. closeEditor ends the loop, sets TranslateCanvas.running, starts a new
 * thread on Main.canv and shows the screen captured at construction.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ScreenOwner extends Canvas implements Runnable, CommandListener {
    private int canvasWidth; // Cached screen width
    private TextBox nameBox; // Save name input
    private Command saveCommand; // Save command
    private Command backCommand; // Back command
    private Vector entries = new Vector(); // File/folder entries
    private int itemWidth; // UI row width
    private boolean running = true; // Browser loop flag
    private Image selectionBackground; // Selected row background
    private Image headerImage; // Header/footer strip
    private Image upIcon; // Parent folder icon
    private Image folderIcon; // Folder icon
    private Image fileIcon; // Text file icon
    private Image diskIcon; // Disk icon
    private boolean moveUpPressed; // Move cursor up
    private boolean moveDownPressed; // Move cursor down
    private boolean selectPressed; // Select current item
    private boolean backPressed; // Exit browser
    private boolean saveRequested; // Show save dialog
    private boolean needsRedraw = true; // Repaint scheduled
    private String statusText = "Выберите"; // Current path/status text
    private int visibleRows; // Visible items per screen
    private int scrollOffset; // First visible item
    private int selectedIndex = 0; // Selected item index
    private int scrollbarHeight; // Scrollbar thumb height
    private int scrollThumbY; // Scrollbar thumb y position
    private boolean dragging = false; // Scrollbar drag state
    private int dragStartOffset; // Drag anchor pixel
    private String currentPath = "/"; // Current filesystem path
    /**
     * Set true on opening a folder while TranslateCanvas.translatedText is non-empty, and false when
     * listing the roots; it gates both the save key and the footer save button.
     */
    private boolean canSave = false; // Save command shown
    private Displayable returnScreen; // Screen to restore

    /**
     * Rebuilds entries for currentPath and resets selection and scroll. At "/" the storage roots
     * are listed in the order given, with disk icons. Elsewhere the folder is opened through
     * FileConnection, and sorted folders come before sorted .txt files. ".." is always the first
     * entry. If the folder cannot be opened, the list holds only ".." and the method returns
     * early.
     */
    private synchronized void reloadDirectory()
    {
        int i;
        Enumeration enumerator = null;
        FileConnection fc = null;
        boolean rootMode = false;
        selectedIndex = 0;
        scrollOffset = 0;
        statusText = currentPath;
        entries.removeAllElements();

        if ("/".equals(currentPath)) {
            addEntry("..", upIcon);
            enumerator = FileSystemRegistry.listRoots();
            rootMode = true;
            canSave = false;
        } else {
            try {
            	System.out.println("file:///" + currentPath + nameBox);
                fc = (FileConnection) Connector.open("file:///" + currentPath);
                enumerator = fc.list();
                rootMode = false;
                if (!"".equals(TranslateCanvas.translatedText)) {
                    canSave = true;
                }
            } catch (IOException ignored) {
            }
            addEntry("..", upIcon);
        }

        if (enumerator == null) {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        Vector folders = new Vector();
        Vector files = new Vector();

        while (enumerator.hasMoreElements()) {
            String name = (String) enumerator.nextElement();
            // Names ending in '/' are directories; at the root level they are the drive roots and
            // are added at once, without sorting.
            if (name.charAt(name.length() - 1) == '/') {
                if (rootMode) {
                    addEntry(name, diskIcon);
                } else {
                    folders.addElement(name);
                }
                continue;
            }
            // The match is case-sensitive, so only names ending in lowercase ".txt" are listed and
            // all other files are skipped.
            if (name.endsWith(".txt")) {
                files.addElement(name);
            }
        }
        
     // Сортировка папок
        for (i = 1; i < folders.size();) {
            if (folders.elementAt(i - 1).toString().compareTo(folders.elementAt(i).toString()) > 0) {
                String tmp = folders.elementAt(i - 1).toString();
                folders.setElementAt(folders.elementAt(i).toString(), i - 1);
                folders.setElementAt(tmp, i);
                i--;
                if (i == 0)
                    i++;
            } else {
                i++;
            }
        }
        // Сортировка файлов
        for (i = 1; i < files.size();) {
            if (files.elementAt(i - 1).toString().compareTo(files.elementAt(i).toString()) > 0) {
                String tmp = files.elementAt(i - 1).toString();
                files.setElementAt(files.elementAt(i).toString(), i - 1);
                files.setElementAt(tmp, i);
                i--;
                if (i == 0)
                    i++;
            } else {
                i++;
            }
        }
        

        // Folders are appended before files, so every folder row sits above every file row.
        for (i = 0; i < folders.size(); i++) {
            addEntry((String) folders.elementAt(i), folderIcon);
        }

        for (i = 0; i < files.size(); i++) {
            addEntry((String) files.elementAt(i), fileIcon);
        }

        System.gc();
        repaint();
        if (fc != null)
            try {
                fc.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
    }

    /**
     * At the root, ".." closes the browser and skips the reload; any other name is a root such as
     * "E:/" and becomes the path. Deeper down, ".." cuts the last segment by searching for '/'
     * before the trailing one: "E:/music/" becomes "E:/", and "E:/" becomes "/". Other names are
     * appended as-is and rely on their trailing '/'.
     */
    public final void changeDirectory(String name) { // Открыть папку нажата
        boolean closed = false;
        if (currentPath.equals("/")) {
            if (name.equals("..")) {
                closeEditor(false);
                closed = true;
            }
            currentPath = name;
        } else {
            if (name.equals("..")) {
                int lastSlash = currentPath.lastIndexOf('/', currentPath.length() - 2);
                if (lastSlash != -1) {
                    currentPath = currentPath.substring(0, lastSlash + 1);
                } else {
                    currentPath = "/";
                }
            } else {
                currentPath = currentPath + name;
            }
        }

        if (!closed) {
            reloadDirectory();
        }
    }

    /**
     * The byte array is sized from the file's size and filled to its end, and the file is decoded
     * as UTF-8. Non-blank text goes into TranslateCanvas.sourceText, and the browser closes before
     * Main.translateTask starts on a new thread. Blank text or any exception only closes the browser.
     */
    private void loadFile(String fileUrl)
    {
    	int i = 0;
    	FileConnection fc = null;
    	DataInputStream dis = null;
    	try {
    		fc = (FileConnection) Connector.open(fileUrl);
    		dis = fc.openDataInputStream();
    		byte[] data = new byte[(int) fc.fileSize()];
    		while (i < data.length) {
    			data[i] = dis.readByte();
    			i++;
    		}
    		dis.close();
    		fc.close();
    		String content = TextCodec.decode(data, "UTF-8");
    		if (!"".equals(content.trim())) {
    			TranslateCanvas.sourceText = content;
    			TranslateCanvas.translatedText = "Загрузка..";
    			closeEditor(false);
    			new Thread(Main.translateTask).start();
    		} else {
    			closeEditor(false);
    		}
    	} catch (Exception e) {
    		try {
    			if (dis != null) dis.close();
    			if (fc != null) fc.close();
    		} catch (IOException ex) {
    		}
    		closeEditor(false);
    	}
    }

    /**
     * paint reads each LanguageIcon's label and icon fields to draw a row.
     */
    private void addEntry(String label, Image icon)
    {
        entries.addElement(new LanguageIcon(this, label, icon));
    }

    /**
     * Handles only the name box. Back returns to the browser without closing it. With a non-empty
     * name, the encoded translatedText is written to currentPath + name + ".txt" only if that file
     * does not yet exist, and the browser closes. An existing file or a failed write keeps the
     * name box open, asking for another name or showing the error. With an empty name nothing
     * happens.
     */
    public final void commandAction(Command cmd, Displayable disp) // Событие: комманды
    {
        if (disp == nameBox) {
            if (cmd == backCommand) {
                Main.display.setCurrent(this);
            }
            if (cmd == saveCommand) {
                if (!"".equals(nameBox.getString())) {
                    nameBox.setTitle("Сохранение...");
                    String folderUrl = "file:///" + currentPath;
                    byte[] inData = TextCodec.encode(TranslateCanvas.translatedText);
                    FileConnection fc = null;
                    boolean saved = false;

                    try {
                        fc = (FileConnection) Connector.open(folderUrl + nameBox.getString() + ".txt");

                        if (!fc.exists()) {
                            fc.create();
                            DataOutputStream os = fc.openDataOutputStream();
                            os.write(inData, 0, inData.length);
                            os.flush();
                            os.close();
                            fc.close();
                            saved = true;
                        } else {
                            nameBox.setTitle("Введите название для файла (без расширения):");
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        nameBox.setTitle(ex.toString());
                    } finally {
                        try {
                            if (fc != null) fc.close();
                        } catch (IOException ex) {
                        }
                        if (saved) {
                            closeEditor(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * With no argument, the screen shown at creation time is the one closeEditor restores.
     */
    public ScreenOwner() {
        returnScreen = Display.getDisplay(Main.midlet).getCurrent();
        initLayout();
    }

    public ScreenOwner(Displayable displayable) {
        returnScreen = displayable;
        initLayout();
    }

    /**
     * Only flags are set here, for run to act on. The raw key code -6 requests the save dialog and
     * -7 requests exit, in addition to the game-action keys.
     */
    protected final void keyPressed(int keyCode) // Клавиша нажата
    {
        switch (getGameAction(keyCode)) {
            case UP:
                moveUpPressed = true;
                break;
            case DOWN:
                moveDownPressed = true;
                break;
            case FIRE:
                selectPressed = true;
                break;
            default:
                break;
        }
        if (keyCode == -6) {
            saveRequested = true;
        }
        if (keyCode == -7) {
            backPressed = true;
        }
    }

    /**
     * run clears the movement and select flags itself after one step, so holding a key does not
     * repeat. The save flag stays set until release, or until run handles it while saving is
     * allowed.
     */
    protected final void keyReleased(int keyCode) // Клавиша отпущена
    {
        switch (getGameAction(keyCode)) {
            case UP:
                moveUpPressed = false;
                break;
            case DOWN:
                moveDownPressed = false;
                break;
            case FIRE:
                selectPressed = false;
                break;
            default:
                break;
        }
        if (keyCode == -6) {
            saveRequested = false;
        }
        if (keyCode == -7) {
            backPressed = false;
        }
    }

    /**
     * The list spans y from 26 to height-26, and the right 20 px there belong to the scrollbar.
     * Row = scrollOffset + (y - 26 - pad) / 22, where pad centres the rows. Example: height 320
     * gives 12 rows and pad 2, so y = 80 with offset 0 hits row 2. Tapping the row that is already
     * selected opens it. The bottom 24 px split into thirds: save, open and back.
     */
    protected final void pointerPressed(int x, int y) { // Нажатие пальцем
        if (y >= 26 && y < getHeight() - 26) {
            if (x < getWidth() - 20) {
                int row = Math.max(0, scrollOffset + (y - 26 - (getHeight() - 52 - 22 * visibleRows) / 2) / 22);
                row = Math.min(row, entries.size() - 1);
                if (row == selectedIndex) {
                    selectPressed = true;
                }
                selectedIndex = row;
                needsRedraw = true;
            } else {
                dragging = true;
                // Storing the grip's distance from the thumb top keeps the thumb from jumping to
                // the finger during the drag.
                dragStartOffset = y - scrollThumbY;
                needsRedraw = true;
            }
        }

        if (y >= getHeight() - 24 && x >= getWidth() / 3 * 2) { // Кнопка "Назад"
            closeEditor(false);
        }

        if (y >= getHeight() - 24 && x < getWidth() / 3 * 2 && x > getWidth() / 3) { // Кнопка "Открыть"
            selectPressed = true;
        }

        if (y >= getHeight() - 24 && (x <= getWidth() / 3)) { // Кнопка "Сохранить"
            if (canSave) {
                Main.display.setCurrent(nameBox);
            }
        }
    }

    /**
     * The thumb position is divided by the pixels per scroll step, (height - 52 - scrollbarHeight)
     * / (size - visibleRows), and clamped to 0..size-visibleRows. Example: height 320, thumb 106,
     * 20 entries and 12 rows give 162 / 8 = 20 px per step, so a thumb top of y - anchor = 106,
     * 80 px below the 26 px header, scrolls to 4; a track shorter than the extra rows moves one
     * row per pixel. A list that fits on one screen stays at offset 0.
     */
    protected final void pointerDragged(int x, int y) // Тащить пальцем
    {
        int offset = 0;
        if (dragging) {
            if (entries.size() > visibleRows) {
                offset = (y - dragStartOffset - 26) / Math.max(1, (getHeight() - 52 - scrollbarHeight) / (entries.size() - visibleRows));
                offset = Math.max(0, offset);
                offset = Math.min(offset, entries.size() - visibleRows);
            }
            System.out.println("s=" + offset);
            scrollOffset = offset;
            needsRedraw = true;
        }
    }

    protected final void pointerReleased(int x, int y) // Отпущено
    {
        dragging = false;
        needsRedraw = true;
    }

    /**
     * Rows are drawn first, then the header and footer strips over them. The footer image is
     * anchored at the bottom edge (BOTTOM|LEFT = 36). The thumb y uses the same per-step pixel
     * size as pointerDragged, so dragging and drawing agree.
     */
    protected final synchronized void paint(Graphics g) { // Отрисовка
        // Fonts 22 px or taller would fill a whole row, so the small system font is used instead.
        if (g.getFont().getHeight() >= 22) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        }
        g.setColor(14282448);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        // Rows are centred vertically by splitting the leftover height between the header and
        // footer bands.
        int y = (getHeight() - 52 - 22 * visibleRows) / 2;
        int maxVisibleItem = Math.min(scrollOffset + visibleRows, entries.size());
        for (int i = scrollOffset; i < maxVisibleItem; i++) {
            if (i == selectedIndex) {
                g.drawImage(selectionBackground, 1, 26 + (i - scrollOffset) * 22 + y, 0);
                g.setColor(16777215);
            } else {
                g.setColor(3170597);
            }
            int textOffset = (22 - g.getFont().getHeight()) / 2;
            if (((LanguageIcon) entries.elementAt(i)).icon != null) {
                int iconOffset = (22 - ((LanguageIcon) entries.elementAt(i)).icon.getHeight()) / 2;
                g.drawImage(((LanguageIcon) entries.elementAt(i)).icon, 2, iconOffset + 26 + (i - scrollOffset) * 22 + y, 0);
            }
            String label = ((LanguageIcon) entries.elementAt(i)).label;
            int labelY = textOffset + 26 + (i - scrollOffset) * 22 + y;
            drawClippedText(label, itemWidth - 20, labelY, g);
        }
        g.drawImage(headerImage, 0, 0, 0);
        g.drawImage(headerImage, 0, getHeight(), 36);
        g.setColor(16777215);
        drawEllipsisStart(statusText, getWidth() / 2, (24 - g.getFont().getHeight()) / 2, getWidth() - 4, g);
        g.drawString("Открыть", getWidth() / 2, getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Назад", getWidth() - 2, getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, Graphics.RIGHT | Graphics.TOP);
        if (canSave) {
            g.drawString("Сохр.", 2, getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
        if (!dragging) {
            g.setColor(7970414);
        } else {
            g.setColor(10077835);
        }

        scrollThumbY = 26;

        if (scrollOffset == 0) {
            scrollThumbY = 26;
        } else {
            scrollThumbY = 26 + (getHeight() - 52 - scrollbarHeight) / (entries.size() - visibleRows) * scrollOffset;
        }

        g.fillRect(getWidth() - 4, scrollThumbY, 3, scrollbarHeight);
        if (!dragging) {
            g.setColor(10534806);
        } else {
            g.setColor(12442802);
        }
        g.fillRect(getWidth() - 4, scrollThumbY, 1, 1);
        g.fillRect(getWidth() - 2, scrollThumbY, 1, 1);
        g.fillRect(getWidth() - 4, scrollThumbY + scrollbarHeight - 1, 1, 1);
        g.fillRect(getWidth() - 2, scrollThumbY + scrollbarHeight - 1, 1, 1);
    }

    /**
     * Keeps the end of the text, which for a path is the deepest folder. The loop grows a suffix
     * from the end, and the first suffix that no longer fits with "..." sets trimIndex one
     * character later, giving the longest suffix that does fit. If even the suffix from index 1
     * fits, the whole string is drawn, centred on x.
     */
    private static void drawEllipsisStart(String source, int x, int y, int maxWidth, Graphics g)
    {
        int trimIndex = -1;
        for (int i = source.length(); i > 0; i--) {
            String sub = "..." + source.substring(i);
            if (g.getFont().stringWidth(sub) > maxWidth) {
                trimIndex = i + 1;
                break;
            }
        }

        if (trimIndex != -1) {
            String trimmed = "..." + source.substring(trimIndex);
            g.drawString(trimmed, x, y, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawString(source, x, y, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void closeEditor(boolean callReturnScreen)
    {
        running = false;
        TranslateCanvas.running = true;
        new Thread(Main.canv).start();
        Display.getDisplay(Main.midlet).setCurrent(returnScreen);
    }

    /**
     * Builds the name box and its commands, the tiled selection and header images, and the icons.
     * visibleRows is the number of 22 px rows between the two 26 px bands, and the scrollbar thumb
     * is a third of the screen height. Image loading errors are swallowed, so the images may stay
     * null. run calls this again whenever the width changes.
     */
    private void initLayout()
    {
        setFullScreenMode(true);
        canvasWidth = getWidth();
        itemWidth = getWidth() - 6;

        nameBox = new TextBox("Введите название для файла (без расширения):", "", 1024, TextField.ANY);
        saveCommand = new Command("Ок", Command.OK, 1); // Save command
        backCommand = new Command("Назад", Command.BACK, 2); // Back button
        nameBox.addCommand(saveCommand);
        nameBox.addCommand(backCommand);
        nameBox.setCommandListener(this);
        try {
            // Работа с изображением на фоне выделения
            Image cursorImage = Image.createImage("/res/el.png");
            selectionBackground = Image.createImage(itemWidth, 22);
            Graphics g = selectionBackground.getGraphics();
            // The 1 px steps tile the cursor image across the full row width; the corner pixels
            // are then painted in the background colour to round the bar.
            for (int k = 0; k < itemWidth; k++) {
                g.drawImage(cursorImage, k, 0, 0);
            }
            g.setColor(14282448);
            g.fillRect(0, 0, 1, 1); // top-left corner
            g.fillRect(0, 21, 1, 1); // bottom-left corner
            g.fillRect(itemWidth - 1, 0, 1, 1); // top-right corner
            g.fillRect(itemWidth - 1, 21, 1, 1); // bottom-right corner
            // Работа с изображением на заднем фоне
            Image headTile = Image.createImage("/res/head.png");
            headerImage = Image.createImage(getWidth(), 24);
            g = headerImage.getGraphics();
            for (int k = 0; k < headerImage.getWidth(); k++) {
                g.drawImage(headTile, k, 0, 0);
            }
            // Work with icons
            upIcon = Image.createImage("/res/up.png"); // Parent dir icon
            diskIcon = Image.createImage("/res/disk.png"); // Disk icon
            folderIcon = Image.createImage("/res/folder.png"); // Folder icon
            fileIcon = Image.createImage("/res/mp3.png"); // Text file icon
            // Work with scrollbar
            visibleRows = (getHeight() - 52) / 22;
            scrollbarHeight = getHeight() / 3;
            System.out.println("Max items:" + visibleRows);
        } catch (Exception processError) {
            // Resource loading errors are ignored
        }
    }

    /**
     * Text starts at x = 19, past the icon, and is clipped to one font height. The first prefix
     * that overflows with "..." appended fixes the cut one character earlier. If no tested prefix
     * overflows, the full text is drawn and the clip cuts any excess. The caller's clip is
     * restored at the end, because paint draws more after each row.
     */
    private void drawClippedText(String text, int maxItemWidth, int textY, Graphics g) {
        int x = 19;
        int clipx = g.getClipX(), clipy = g.getClipY(), clipw = g.getClipWidth(), cliph = g.getClipHeight();
        g.setClip(x, textY, maxItemWidth, g.getFont().getHeight());
        int trimIndex = -1;
        for (int i = 1; i < text.length() - 1; i++) {
            String sub = text.substring(0, i) + "...";
            if (g.getFont().stringWidth(sub) > maxItemWidth) {
                trimIndex = i - 1;
                break;
            }
        }
        if (trimIndex != -1) {
            String trimmed = text.substring(0, trimIndex) + "...";
            g.drawString(trimmed, x, textY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(text, x, textY, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(clipx, clipy, clipw, cliph);
    }

    /**
     * One pass per 50 ms acts on the flags set by the input handlers. Moving up from the first row
     * wraps to the last and scrolls to show the last page (20 entries and 12 rows give offset 8).
     * Moving down from the last row wraps to the top. The window scrolls by one when the selection
     * leaves it. Labels ending in '/' and ".." navigate, and any other label is opened as a file
     * under currentPath.
     */
    public final void run()
    {
        while (running) {
            if (canvasWidth != getWidth()) {
                initLayout();
                repaint();
            }

            if (moveUpPressed) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = entries.size() - 1;
                    scrollOffset = Math.max(0, -(visibleRows - entries.size()));
                }

                if (selectedIndex < scrollOffset) {
                    scrollOffset--;
                }
                needsRedraw = true;
                moveUpPressed = false;
            }

            if (moveDownPressed) {
                selectedIndex++;
                if (selectedIndex > entries.size() - 1) {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }

                if (selectedIndex == scrollOffset + visibleRows) {
                    scrollOffset++;
                }
                needsRedraw = true;
                moveDownPressed = false;
            }
            
            if (selectPressed) {
                if (((LanguageIcon) entries.elementAt(selectedIndex)).label.endsWith("/") || ((LanguageIcon) entries.elementAt(selectedIndex)).label.equals("..")) {
                    changeDirectory(((LanguageIcon) entries.elementAt(selectedIndex)).label);
                } else {
                    // Выбран файл с расширением .txt
                	loadFile("file:///" + currentPath + ((LanguageIcon) entries.elementAt(selectedIndex)).label);
                }
                selectPressed = false;
            }
            
            if (backPressed) {
                closeEditor(false);
                backPressed = false;
            }
            
            if (saveRequested) { // Save Requested
                if (canSave) {
                    Main.display.setCurrent(nameBox);
                    saveRequested = false;
                }
            }
            
            if (needsRedraw) {
                repaint();
                needsRedraw = false;
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }

            System.gc();
        }
    }
}
