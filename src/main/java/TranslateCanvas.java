/*
 * A single full-screen canvas for a two-language text translator with speech input and spoken
 * output. The constructor loads the saved interface language and images, and paint draws whichever
 * layer is open: the main screen, language chooser, about page, side menu, speak popup or
 * microphone dialog. Key handling is polled: keyPressed stores a code, and the run loop reads it,
 * changes shared static state such as selectedIndex, menuOpen and optionsOpen, and repaints. Touch
 * input applies the same state changes directly in pointerPressed. Other screens and worker
 * threads are reached through Main's static fields, and the running flag is cleared before control
 * passes to them.
 */
import java.util.Random;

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
import javax.microedition.rms.RecordStore;

/**
 * It runs as the polling thread (run), receives commands from its own text boxes (commandAction)
 * and paints everything itself. Most UI state is static, so it is shared with other classes that
 * read sourceLang, targetLang, forward, running and the text fields.
 */
public final class TranslateCanvas extends Canvas implements Runnable, CommandListener {
	private int screenWidth;
	private int screenHeight;
	/**
	 * Set just before the language picker is shown: true when the picker serves the source
	 * language, false for the target.
	 */
	public static boolean forward;
	private Image headImage;
	private Image toImage;
	private Image popupBackground;
	private Image tileImage;
	private Image openImage;
	private Image openIconScaled;
	private Image menuBackground;
	private Image continueImage;
	private Image continueSelectedImage;
	/**
	 * Holds a menu or popup strip only while it is being built, then is set back to null.
	 */
	private Image scratchImage;
	private Image waitImage;
	private Image shadowImage;
	private Image micImage;
	private Image buttonImage;
	private Image smallButtonsSheet;
	private Image leftButton;
	private Image leftButtonActive;
	private Image bottomButton;
	private Image rightButton;
	private Image rightButtonActive;
	private Image bottomRightButton;
	/**
	 * The last key code from keyPressed. run reads it and sets it back to 0 once it has been
	 * handled, so each press acts at most once.
	 */
	private int keyCode;
	/**
	 * Starting size of the microphone and loading dialogs. The constructor and paint shrink it to
	 * the screen, and paint widens it to fit the prompt text.
	 */
	private int speechDialogWidth = 149;
	private int speechDialogHeight = 215;
	/**
	 * 0 or 1 flags for the side menu, the speak popup and the microphone dialog. Each one chooses
	 * which branch of paint, run and pointerPressed handles input.
	 */
	private static int menuOpen;
	private static int optionsOpen;
	private static int speechDialogOpen;
	/**
	 * Focused element on the main screen: 1 source text box, 2 source language button, 3 target
	 * language button, 4 translation box, 5 bottom-left speak button, 6 bottom-right microphone
	 * button. 0 means nothing is focused yet, so the first down key moves to 1.
	 */
	private static int selectedIndex;
	/**
	 * Indexes into languageCodes and the display-name arrays. The constructor starts them at 3
	 * ("en") and 41 ("ru").
	 */
	public static int sourceLang;
	public static int targetLang;
	/**
	 * Hit-test geometry written by paint and read by pointerPressed. These stay 0 until the main
	 * screen has been painted once.
	 */
	private static int menuLabelWidth;
	private static int listHeight;
	private static int translationTop;
	private static int sourceButtonRight;
	private static int targetButtonLeft;
	private static int buttonTop;
	private static int buttonHeight;
	/**
	 * Speak popup row: 1 speaks the source text in the source language, 2 speaks the translation
	 * in the target language.
	 */
	private static int optionIndex;
	private static int bottomLabelWidth;
	/**
	 * Side menu row, kept between 1 and 5: File, change direction, About, Settings, Exit, in the
	 * order drawLeftMenu draws them.
	 */
	private static int menuIndex;
	/**
	 * The three language arrays run in parallel: the same index gives the Russian name, the code
	 * sent to workers and the English name. Each has 59 entries, and any new language must go into
	 * all three at the same position.
	 */
	private String[] russianLanguageNames = new String[]{
		"Авто",
		"Азербайджанский",
		"Албанский",
		"Английский",
		"Арабский",
		"Армянский",
		"Африкаанс",
		"Баскский",
		"Белорусский",
		"Болгарский",
		"Валлийский",
		"Венгерский",
		"Вьетнамский",
		"Галисийский",
		"Голландский",
		"Греческий",
		"Грузинский",
		"Датский",
		"Иврит",
		"Идиш",
		"Индонезийский",
		"Ирландский",
		"Исландский",
		"Испанский",
		"Итальянский",
		"Каталанский",
		"Китайский",
		"Корейский",
		"Креольский (Гаити)",
		"Латынь",
		"Латышский",
		"Литовский",
		"Македонский",
		"Малайский",
		"Мальтийский",
		"Немецкий",
		"Норвежский",
		"Персидский",
		"Польский",
		"Португальский",
		"Румынский",
		"Русский",
		"Сербский",
		"Словацкий",
		"Словенский",
		"Суахили",
		"Тагальский",
		"Тайский",
		"Турецкий",
		"Украинский",
		"Урду",
		"Финский",
		"Французский",
		"Хинди",
		"Хорватский",
		"Чешский",
		"Шведский",
		"Эстонский",
		"Японский"
	};

	/**
	 * Points at either the Russian or the English name array, depending on the chosen interface
	 * language.
	 */
	public static String[] displayLanguageNames;
	public static String[] languageCodes = new String[]{
		"auto",
		"az",
		"sq",
		"en",
		"ar",
		"hy",
		"af",
		"eu",
		"be",
		"bg",
		"cy",
		"hu",
		"vi",
		"gl",
		"nl",
		"el",
		"ka",
		"da",
		"iw",
		"yi",
		"id",
		"ga",
		"is",
		"es",
		"it",
		"ca",
		"zh-CN",
		"ko",
		"ht",
		"la",
		"lv",
		"lt",
		"mk",
		"ms",
		"mt",
		"de",
		"no",
		"fa",
		"pl",
		"pt",
		"ro",
		"ru",
		"sr",
		"sk",
		"sl",
		"sw",
		"tl",
		"th",
		"tr",
		"uk",
		"ur",
		"fi",
		"fr",
		"hi",
		"hr",
		"cs",
		"sv",
		"et",
		"ja"
	};

	private String[] englishLanguageNames = new String[]{
		"Auto",
		"Azerbaijani",
		"Albanian",
		"English",
		"Arabic",
		"Armenian",
		"Afrikaans",
		"Basque",
		"Belorussian",
		"Bulgarian",
		"Welsh",
		"Hungarian",
		"Vietnamese",
		"Galisijskij",
		"Dutch",
		"Greek",
		"Georgian",
		"Danish",
		"Hebrew",
		"Yiddish",
		"Indonesian",
		"Irish",
		"Icelandic",
		"Spanish",
		"Italian",
		"Catalan",
		"Chinese",
		"Korean",
		"Creole",
		"Latin",
		"Latvian",
		"Lithuanian",
		"Macedonian",
		"Malay",
		"Maltese",
		"German",
		"Norwegian",
		"Persian",
		"Polish",
		"Portuguese",
		"Romanian",
		"Russian",
		"Serbian",
		"Slovak",
		"Slovenian",
		"Swahili",
		"Tagalog",
		"Thai",
		"Turkish",
		"Ukrainian",
		"Urdu",
		"Finnish",
		"French",
		"Hindi",
		"Croatian",
		"Czech",
		"Swedish",
		"Estonian",
		"Japanese"
	};

	/**
	 * The active interface strings. They are swapped between the two parallel 33-entry arrays
	 * below, and code reads them by fixed index, for example 18 for the loading text and 10 for
	 * the menu label.
	 */
	public static String[] uiStrings = new String[0];
	private static String[] russianUiStrings = new String[]{
		"Ок",
		"Назад",
		"Введите текст для перевода:",
		"Перевод:",
		"Изм. напр. перевода",
		"Файл",
		"О программе",
		"Выход",
		"Оригинал",
		"Перевод",
		"Меню",
		"Отм.",
		"Отмена",
		"Нажмите старт",
		"Говорите",
		"Стоп",
		"Старт",
		"Переводчик Google",
		"Загрузка...",
		"Сервер перегружен. Попробуйте позднее",
		"Выберите язык",
		"Выбрать",
		"Сохранение...",
		"Открыть",
		"Сохр.",
		"Введите название для файла (без расширения):",
		"Выберите",
		"Настройки",
		"Скачать",
		"Доступна новая",
		"версия программы",
		"Проверка",
		"обновлений.."
	};

	private static String[] englishUiStrings = new String[]{
		"Ok",
		"Back",
		"Enter the text:",
		"Translation:",
		"Change direction",
		"File",
		"About",
		"Exit",
		"Original",
		"Translation",
		"Menu",
		"Canc.",
		"Cancel",
		"Click Start",
		"Speak",
		"Stop",
		"Start",
		"Google Translate",
		"Loading...",
		"The server is overloaded. Try again later",
		"Select a language",
		"Choose",
		"Saving...",
		"Open",
		"Save",
		"Enter the file name (without extension):",
		"Select",
		"Settings",
		"Download",
		"There is a new version",
		"of program available",
		"Check",
		"updates.."
	};

	/**
	 * The two full-screen editors. resetUi rebuilds them so their titles and commands follow the
	 * current language.
	 */
	private TextBox sourceTextBox;
	private TextBox translationTextBox;
	private Command okCommand;
	private Command backCommand;
	/**
	 * Shared with other classes. The canvas only draws these strings; it also writes the loading
	 * string into them while work is in progress.
	 */
	public static String sourceText = "";
	public static String translatedText = "";
	/**
	 * Last drag point in the about screen. While dragActive is 1, paint skips clearing the
	 * background, so the random lines drawn from this point build up on screen.
	 */
	private int dragX;
	private int dragY;
	/**
	 * 1 while the about page is shown.
	 */
	private int aboutMode;
	/**
	 * Row highlighted in the language chooser: 0 Russian, 1 English.
	 */
	private int languageChoice;
	private int dragActive;
	/**
	 * Set to ask the next paint to show the loading dialog and start speech output.
	 */
	private boolean speakRequested;
	private boolean recording;
	/**
	 * True while the language chooser is shown. The constructor sets it when no settings record
	 * exists yet.
	 */
	private boolean inLanguageMenu;
	private static Random random;
	private static FileBrowser fileBrowser;
	/**
	 * While true, the run loop keeps polling and pointer input is accepted. It is cleared just
	 * before another screen or worker takes over.
	 */
	public static boolean running = true;
	private Image englishFlag;
	private Image russianFlag;
	/**
	 * While set, every paint starts a new thread on Main.noOpTask. Nothing in this class clears
	 * it.
	 */
	private static boolean updateCheckPending;
	private static boolean sessionActive;
	private static boolean unusedFlag;

	/**
	 * Reads the "GTSet" record to choose the interface language. Russian is the default, and
	 * English is used when the first byte is 1. When there is no record, the language chooser
	 * opens first.
	 */
	public TranslateCanvas() {
		this.languageChoice = 0;
		this.speakRequested = false;
		this.recording = false;
		this.inLanguageMenu = false;
		this.setFullScreenMode(true);
		displayLanguageNames = this.russianLanguageNames;
		uiStrings = russianUiStrings;
		if (recordExists("GTSet")) {
			updateCheckPending = true;
			this.inLanguageMenu = false;
			byte[] settings;
			// The record holds one byte, written by the chooser code: 1 means English, anything
			// else keeps Russian.
			if ((settings = loadRecord("GTSet"))[0] == 1) {
				displayLanguageNames = this.englishLanguageNames;
				uiStrings = englishUiStrings;
				System.out.println(new String(settings));
			}
		} else {
			this.inLanguageMenu = true;
			System.out.println("Set Lang");
		}

		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		sourceLang = 3;
		targetLang = 41;
		optionIndex = 1;
		menuIndex = 1;
		this.aboutMode = 0;
		menuOpen = 0;
		optionsOpen = 0;
		selectedIndex = 0;
		speechDialogOpen = 0;

		// If an image fails to load, the exception is swallowed and the field stays null; any
		// later use of it will fail.
		try {
			this.englishFlag = Image.createImage("/eng.png");
			this.russianFlag = Image.createImage("/rus.png");
			this.headImage = Image.createImage("/res/head.png");
			this.smallButtonsSheet = Image.createImage("/res/small_buttons.png");
			this.leftButton = Image.createImage(38, 24);
			this.leftButtonActive = Image.createImage(38, 24);
			this.bottomButton = Image.createImage(38, 24);
			this.rightButton = Image.createImage(38, 24);
			this.rightButtonActive = Image.createImage(38, 24);
			this.bottomRightButton = Image.createImage(38, 24);
			this.micImage = Image.createImage("/res/micr.png");
			this.buttonImage = Image.createImage("/res/button.png");
			this.shadowImage = Image.createImage("/res/shadow.png");
			this.waitImage = Image.createImage("/res/wait.png");
			this.toImage = Image.createImage("/res/to.png");
			this.tileImage = Image.createImage("/res/el.png");
			this.openImage = Image.createImage("/res/open.png");
			this.continueImage = Image.createImage("/res/cont.png");
			this.continueSelectedImage = Image.createImage("/res/contt.png");
		} catch (Exception e) {
		}

		// cut the six 38x24 buttons out of the sprite sheet
		this.leftButton.getGraphics().drawImage(this.smallButtonsSheet, 0, 0, 0);
		// Drawing the sheet at a negative x offset into a 38x24 image copies one slice. For
		// example, -114 copies sheet columns 114 to 151 into rightButton.
		this.leftButtonActive.getGraphics().drawImage(this.smallButtonsSheet, -38, 0, 0);
		this.bottomButton.getGraphics().drawImage(this.smallButtonsSheet, -76, 0, 0);
		this.rightButton.getGraphics().drawImage(this.smallButtonsSheet, -114, 0, 0);
		this.rightButtonActive.getGraphics().drawImage(this.smallButtonsSheet, -152, 0, 0);
		this.bottomRightButton.getGraphics().drawImage(this.smallButtonsSheet, -190, 0, 0);
		// The header strip is stretched to the screen width. It is drawn both as the top bar and
		// as the bottom bar.
		this.headImage = scaleImage(this.headImage, this.screenWidth, 24);
		this.shadowImage = scaleImage(this.shadowImage, this.screenWidth, this.screenHeight);
		// Clamps the dialog to the screen so its centring arithmetic in paint stays on screen.
		if (this.speechDialogWidth > this.getWidth()) {
			this.speechDialogWidth = this.getWidth();
		}

		if (this.speechDialogHeight > this.getHeight()) {
			this.speechDialogHeight = this.getHeight();
		}

		// These builds are the same as in resetUi, but use the language chosen above.
		this.okCommand = new Command(uiStrings[0], Command.OK, 1);
		this.backCommand = new Command(uiStrings[1], Command.BACK, 2);
		this.sourceTextBox = new TextBox(uiStrings[2], "", 1024, TextField.ANY);
		this.translationTextBox = new TextBox(uiStrings[3], "", 1024, TextField.ANY);
		this.sourceTextBox.addCommand(this.okCommand);
		this.sourceTextBox.addCommand(this.backCommand);
		this.translationTextBox.addCommand(this.backCommand);
		this.sourceTextBox.setCommandListener(this);
		this.translationTextBox.setCommandListener(this);
	}

	/**
	 * Called after the interface language changes. The cached menu and popup strips are dropped
	 * because their widths come from string widths in the old language; they are rebuilt on the
	 * next draw. The text boxes and commands are recreated with the new labels.
	 */
	private void resetUi() {
		menuOpen = 0;
		this.menuBackground = null;
		this.popupBackground = null;
		this.okCommand = new Command(uiStrings[0], Command.OK, 1);
		this.backCommand = new Command(uiStrings[1], Command.BACK, 2);
		this.sourceTextBox = new TextBox(uiStrings[2], "", 1024, TextField.ANY);
		this.translationTextBox = new TextBox(uiStrings[3], "", 1024, TextField.ANY);
		this.sourceTextBox.addCommand(this.okCommand);
		this.sourceTextBox.addCommand(this.backCommand);
		this.translationTextBox.addCommand(this.backCommand);
		this.sourceTextBox.setCommandListener(this);
		this.translationTextBox.setCommandListener(this);
	}

	// record stores are named after the hash code of the key
	private static boolean recordExists(String name) {
		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore(name.hashCode() + "", false)) != null) {
				store.closeRecordStore();
			}

			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Deletes any existing store and creates a fresh one, so the data always becomes record 1, the
	 * record loadRecord reads. Failures are silently ignored.
	 */
	private static void saveRecord(String name, byte[] data) {
		try {
			// The open with create set to true makes sure the store exists, so the delete that
			// follows has a target.
			RecordStore.openRecordStore(name.hashCode() + "", true).closeRecordStore();
			RecordStore.deleteRecordStore(name.hashCode() + "");
		} catch (Throwable e) {
		}

		try {
			RecordStore store;
			(store = RecordStore.openRecordStore(name.hashCode() + "", true)).addRecord(data, 0, data.length);
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Throwable e) {
		}

	}

	/**
	 * Returns record 1 of the store, or null if the store is missing or unreadable.
	 */
	private static byte[] loadRecord(String name) {
		byte[] data = null;

		try {
			RecordStore store;
			data = (store = RecordStore.openRecordStore(name.hashCode() + "", false)).getRecord(1);
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Throwable e) {
		}

		return data;
	}

	/**
	 * Draws the five-row side menu above the bottom bar. The panel is 113 px tall, and its rows
	 * are 22 px apart starting at screenHeight - 24 - 110.
	 */
	private void drawLeftMenu(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		g.setColor(163, 226, 131);
		// The row width comes from the change-direction label in the current language plus 5, so
		// the cached strip must be rebuilt after a language switch.
		int itemWidth = g.getFont().stringWidth(uiStrings[4]) + 5;
		if (this.menuBackground == null) {
			// Builds the highlight strip once by tiling the element image across every column. Its
			// four corner pixels are painted in the panel colour to round the corners.
			this.scratchImage = Image.createImage(itemWidth, 22);
			Graphics buffer = this.scratchImage.getGraphics();

			for (int x = 0; x < itemWidth; ++x) {
				buffer.drawImage(this.tileImage, x, 0, 20);
				buffer.setColor(163, 226, 131);
				buffer.fillRect(0, 0, 1, 1);
				buffer.fillRect(itemWidth - 1, 0, 1, 1);
				buffer.fillRect(0, 21, 1, 1);
				buffer.fillRect(itemWidth - 1, 21, 1, 1);
			}

			this.menuBackground = this.scratchImage;
			this.scratchImage = null;
		}

		g.fillRoundRect(1, this.screenHeight - 24 - 112, itemWidth + 3, 113, 5, 5);
		// Highlight y is the first row plus 22 per step. For example, on a 320-high screen
		// menuIndex 3 gives 320 - 24 - 66 = 230.
		int highlightY = this.screenHeight - 24 - 110;
		if (menuIndex == 2) {
			highlightY = this.screenHeight - 24 - 88;
		}

		if (menuIndex == 3) {
			highlightY = this.screenHeight - 24 - 66;
		}

		if (menuIndex == 4) {
			highlightY = this.screenHeight - 24 - 44;
		}

		if (menuIndex == 5) {
			highlightY = this.screenHeight - 24 - 22;
		}

		g.drawImage(this.menuBackground, 3, highlightY, 0);
		if (menuIndex == 1) {
			// The continue image sits at the right of the first row and switches to its alternate
			// version once the highlight leaves row 1.
			g.drawImage(this.continueImage, this.menuBackground.getWidth() - this.continueImage.getWidth() - 5, this.screenHeight - 24 - 112 + this.continueImage.getHeight(), 0);
		} else {
			g.drawImage(this.continueSelectedImage, this.menuBackground.getWidth() - this.continueImage.getWidth() - 5, this.screenHeight - 24 - 112 + this.continueImage.getHeight(), 0);
		}

		g.setColor(33, 112, 0);
		g.drawRoundRect(1, this.screenHeight - 24 - 112, itemWidth + 3, 113, 5, 5);
		// Keeps the medium font if it fits a 22 px row; otherwise falls back to the small font.
		if (g.getFont().getHeight() <= 22) {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		} else {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		}

		// The highlighted row is drawn in white on the strip, and the other rows in dark green.
		if (menuIndex == 1) {
			g.setColor(255, 255, 255);
		} else {
			g.setColor(33, 112, 0);
		}

		g.drawString(uiStrings[5], 4, this.screenHeight - 24 - 108, 0);
		if (menuIndex == 2) {
			g.setColor(255, 255, 255);
		} else {
			g.setColor(33, 112, 0);
		}

		g.drawString(uiStrings[4], 4, this.screenHeight - 24 - 86, 0);
		if (menuIndex == 3) {
			g.setColor(255, 255, 255);
		} else {
			g.setColor(33, 112, 0);
		}

		g.drawString(uiStrings[6], 4, this.screenHeight - 24 - 64, 0);
		if (menuIndex == 4) {
			g.setColor(255, 255, 255);
		} else {
			g.setColor(33, 112, 0);
		}

		g.drawString(uiStrings[27], 4, this.screenHeight - 24 - 42, 0);
		if (menuIndex == 5) {
			g.setColor(255, 255, 255);
		} else {
			g.setColor(33, 112, 0);
		}

		g.drawString(uiStrings[7], 4, this.screenHeight - 24 - 20, 0);
	}

	/**
	 * Draws the speak popup: the bottom-centre button turns into the pressed image, and a two-row
	 * panel above it offers the Original and Translation rows.
	 */
	private void drawModeBar(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		g.drawImage(this.bottomButton, this.screenWidth / 2 - this.leftButton.getWidth(), this.screenHeight - 24, 0);
		// The panel width is the Original label width plus 50 pixels, and the strip is cached like
		// the menu strip.
		int itemWidth = g.getFont().stringWidth(uiStrings[8]) + 50;
		if (this.popupBackground == null) {
			this.scratchImage = Image.createImage(itemWidth, 22);
			Graphics buffer = this.scratchImage.getGraphics();

			for (int x = 0; x < itemWidth; ++x) {
				buffer.drawImage(this.tileImage, x, 0, 20);
				buffer.setColor(217, 238, 208);
				buffer.fillRect(0, 0, 1, 1);
				buffer.fillRect(itemWidth - 1, 0, 1, 1);
				buffer.fillRect(0, 21, 1, 1);
				buffer.fillRect(itemWidth - 1, 21, 1, 1);
			}

			this.popupBackground = this.scratchImage;
			this.scratchImage = null;
		}

		g.setColor(163, 226, 131);
		g.fillRoundRect(this.screenWidth / 2 - this.popupBackground.getWidth() / 2 - 2, g.getClipHeight() - 24 - 46, g.getFont().stringWidth(uiStrings[8]) + 53, 47, 5, 5);
		// A line in the panel colour over the top edge of the left button joins the panel and the
		// button visually.
		g.drawLine(this.screenWidth / 2 - 38, this.screenHeight - 23, this.screenWidth / 2, this.screenHeight - 23);
		g.setColor(33, 112, 0);
		// Row 1 is highlighted 44 px above the bottom bar and row 2 22 px above it, which matches
		// the tap zones in pointerPressed.
		if (optionIndex == 1) {
			g.drawImage(this.popupBackground, this.screenWidth / 2 - this.popupBackground.getWidth() / 2, g.getClipHeight() - 24 - 44, 0);
		} else {
			g.drawImage(this.popupBackground, this.screenWidth / 2 - this.popupBackground.getWidth() / 2, g.getClipHeight() - 24 - 22, 0);
		}

		g.drawRoundRect(this.screenWidth / 2 - this.popupBackground.getWidth() / 2 - 2, g.getClipHeight() - 24 - 46, g.getFont().stringWidth(uiStrings[8]) + 53, 47, 5, 5);
		if (optionIndex == 1) {
			g.setColor(255, 255, 255);
		} else {
			g.setColor(33, 112, 0);
		}

		if (g.getFont().getHeight() <= 22) {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		} else {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		}

		g.drawString(uiStrings[8], this.screenWidth / 2 - g.getFont().stringWidth(uiStrings[8]) / 2, this.screenHeight - 24 - 42, 0);
		if (optionIndex == 2) {
			g.setColor(255, 255, 255);
		} else {
			g.setColor(33, 112, 0);
		}

		g.drawString(uiStrings[9], this.screenWidth / 2 - g.getFont().stringWidth(uiStrings[9]) / 2, this.screenHeight - 24 - 20, 0);
		g.setColor(163, 226, 131);
		g.drawLine(this.screenWidth / 2 - 37, this.screenHeight - 23, this.screenWidth / 2 - 1, this.screenHeight - 23);
	}

	/**
	 * Returns text cut so that the kept prefix plus "..." fits maxWidth. It finds the first prefix
	 * length end that no longer fits and keeps end - 1 characters; for example, if "Azerb..."
	 * first overflows at end 6, the result is "Azerb...". Blank text gives "". The loop stops
	 * before the full length, so when no shorter prefix overflows, the text is returned unchanged.
	 */
	private static String ellipsize(String text, int maxWidth, Graphics g) {
		int cut = -1;
		if (text.trim().length() == 0) {
			return "";
		} else {
			for (int end = 1; end < text.length(); ++end) {
				if (g.getFont().stringWidth(text.substring(0, end) + "...") > maxWidth) {
					cut = end - 1;
					break;
				}
			}

			if (cut != -1) {
				return text.substring(0, cut) + "...";
			} else {
				return text;
			}
		}
	}

	// draws text wrapped into lines of maxWidth, ending with "..." once the height runs out
	private void drawWrappedText(String text, int x, int y, int maxWidth, int maxHeight, Graphics g) {
		// Each pass keeps the longest prefix that fits with two dots of slack, draws it, and moves
		// down one font line. When two lines or fewer of height remain, it appends "..." and
		// stops. Text that fits whole is drawn as is, which ends the loop.
		int cut;
		while (text.trim().length() != 0) {
			cut = -1;

			for (int end = 1; end < text.length(); ++end) {
				if (g.getFont().stringWidth(text.substring(0, end) + "..") > maxWidth) {
					cut = end - 1;
					break;
				}
			}

			if (cut == -1) {
				g.drawString(text, x, y, 0);
				return;
			}

			g.drawString(text.substring(0, cut), x, y, 0);
			// maxHeight is compared with twice the font height, so the ellipsis line is the last
			// one that still fits inside the box.
			if (maxHeight <= g.getFont().getHeight() << 1) {
				g.drawString("...", x + g.getFont().stringWidth(text.substring(0, cut)), y, 0);
				return;
			}

			// The remaining text starts exactly at the cut, so no character is lost between lines.
			text = text.substring(cut, text.length());
			y += g.getFont().getHeight();
			maxHeight -= g.getFont().getHeight();
		}

	}

	// nearest-neighbour resize
	private static Image scaleImage(Image source, int width, int height) {
		// Each target pixel takes its source pixel by integer scaling: srcRow = row * srcHeight /
		// height, and the same for columns. For example, shrinking 200x48 to 100x24 maps target
		// (10, 5) to source (20, 10). The result keeps alpha.
		int[] pixels = new int[source.getWidth() * source.getHeight()];
		source.getRGB(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		int[] scaled = new int[width * height];

		for (int row = 0; row < height; ++row) {
			int srcRow = row * srcHeight / height;

			for (int col = 0; col < width; ++col) {
				scaled[width * row + col] = pixels[srcWidth * srcRow + col * srcWidth / width];
			}
		}

		return Image.createRGBImage(scaled, width, height, true);
	}

	/**
	 * Redraws the whole screen each time. Several static layout values used by pointerPressed are
	 * also updated here, and a pending speak request is started from here.
	 */
	protected final void paint(Graphics g) {
		// A width change, such as a rotation, resets the drag state, refits the header and shadow
		// images to the new size, and clamps the dialogs.
		if (this.screenWidth != this.getWidth()) {
			this.screenWidth = this.getWidth();
			this.dragActive = 0;
			this.screenHeight = this.getHeight();
			this.headImage = scaleImage(this.headImage, this.screenWidth, 24);
			this.shadowImage = scaleImage(this.shadowImage, this.screenWidth, this.screenHeight);
			if (this.speechDialogWidth > this.getWidth()) {
				this.speechDialogWidth = this.getWidth();
			}

			if (this.speechDialogHeight > this.getHeight()) {
				this.speechDialogHeight = this.getHeight();
			}
		}

		// Measured with the font g carries on entry, before the medium font is set below; it is
		// the tap width of the Menu label.
		menuLabelWidth = g.getFont().stringWidth(uiStrings[10]) + 10;
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		g.setColor(217, 238, 208);
		// During a drag in the about screen the background is not cleared, so earlier lines stay
		// visible.
		if (this.dragActive != 1) {
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		}

		g.drawImage(this.headImage, 0, 0, 0);
		g.drawImage(this.headImage, 0, this.screenHeight - 24, 0);
		g.setColor(255, 255, 255);
		// Anchor 17 is TOP|HCENTER. The loop walks suffixes from the end until "..." plus the
		// suffix is too wide, then keeps one character fewer, so a long title shows its tail after
		// a leading "...".
		int titleX = this.getWidth() / 2;
		int titleY = (24 - g.getFont().getHeight()) / 2;
		int titleMaxWidth = this.getWidth() - 4;
		String title = "GT Mobile Tools";
		int cutIndex = -1;

		for (int start = title.length(); start > 0; --start) {
			if (g.getFont().stringWidth("..." + title.substring(start)) > titleMaxWidth) {
				cutIndex = start + 1;
				break;
			}
		}

		if (cutIndex != -1) {
			g.drawString("..." + title.substring(cutIndex), titleX, titleY, 17);
		} else {
			g.drawString(title, titleX, titleY, 17);
		}

		if (this.aboutMode == 1 || this.inLanguageMenu) {
			if (this.aboutMode == 1) {
				// Width of the Back label. pointerPressed uses it to close the about page when the
				// bottom-left corner is tapped.
				bottomLabelWidth = g.getFont().stringWidth(uiStrings[1]) + 10;
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				g.drawString(uiStrings[1], 2, g.getClipHeight() - 24 + (24 - g.getFont().getHeight()) / 2 + 1, 0);
				String appName = uiStrings[17];
				String authors = "by Dev Alpha & Dev Beta";
				String updateNote = "10.2025 update";
				String motto = "Лан ты не учи";
				int textTop = this.screenHeight / 4 - g.getFont().getHeight() / 2;
				if (this.dragActive == 1) {
					// random coloured line from the drag point
					int red;
					// Each colour channel is the low byte of a value below 200 plus 55, clamped at
					// 0. The line endpoint is built the same way from the screen size.
					if ((red = (byte) (((random = new Random()).nextInt() & Integer.MAX_VALUE) % 200) + 55) < 0) {
						red = 0;
					}

					int green;
					if ((green = (byte) ((random.nextInt() & Integer.MAX_VALUE) % 200) + 55) < 0) {
						green = 0;
					}

					int blue;
					if ((blue = (byte) ((random.nextInt() & Integer.MAX_VALUE) % 200) + 55) < 0) {
						blue = 0;
					}

					g.setColor(red, green, blue);
					int endX;
					if ((endX = (byte) ((random.nextInt() & Integer.MAX_VALUE) % this.screenWidth - 100) + 100) < 0) {
						endX = 0;
					}

					int endY;
					if ((endY = (byte) ((random.nextInt() & Integer.MAX_VALUE) % this.screenHeight - 100) + 100) < 0) {
						endY = 0;
					}

					g.drawLine(this.dragX, this.dragY, endX, endY);
				}

				g.setColor(33, 112, 0);
				g.drawString(appName, this.screenWidth / 2 - g.getFont().stringWidth(appName) / 2, textTop, 0);
				g.drawString(authors, this.screenWidth / 2 - g.getFont().stringWidth(authors) / 2, textTop + g.getFont().getHeight(), 0);
				g.drawString(updateNote, this.screenWidth / 2 - g.getFont().stringWidth(updateNote) / 2, textTop + (g.getFont().getHeight() << 1), 0);
				g.drawString(motto, this.screenWidth / 2 - g.getFont().stringWidth(motto) / 2, textTop + g.getFont().getHeight() * 3, 0);
			}

			// The chosen row is drawn in red. Each flag and its label are centred together as a
			// unit, with the Russian row just above mid-height and the English row just below,
			// matching the tap bands in pointerPressed.
			if (this.inLanguageMenu) {
				g.setColor(33, 112, 0);
				if (this.languageChoice == 0) {
					g.setColor(255, 0, 0);
				}

				g.drawString("Русский", (this.screenWidth - this.russianFlag.getWidth() - g.getFont().stringWidth("Русский") - 3) / 2 + this.russianFlag.getWidth() + 3, this.screenHeight / 2 - 5 - this.russianFlag.getHeight() + (this.russianFlag.getHeight() - g.getFont().getHeight()) / 2, 20);
				g.drawImage(this.russianFlag, (this.screenWidth - this.russianFlag.getWidth() - g.getFont().stringWidth("Русский") - 3) / 2, this.screenHeight / 2 - 5 - this.russianFlag.getHeight(), 20);
				g.setColor(33, 112, 0);
				if (this.languageChoice == 1) {
					g.setColor(255, 0, 0);
				}

				g.drawString("English", (this.screenWidth - this.englishFlag.getWidth() - g.getFont().stringWidth("English") - 3) / 2 + this.englishFlag.getWidth() + 3, this.screenHeight / 2 + 5 + (this.englishFlag.getHeight() - g.getFont().getHeight()) / 2, 20);
				g.drawImage(this.englishFlag, (this.screenWidth - this.englishFlag.getWidth() - g.getFont().stringWidth("English") - 3) / 2, this.screenHeight / 2 + 5, 20);
				g.setColor(16777215);
				g.drawString("ОК", this.getWidth() / 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 17);
			}
		} else {
			// Main screen. The two bottom buttons show their active images when focus is on 5 or
			// 6.
			if (selectedIndex == 5) {
				g.drawImage(this.leftButtonActive, this.screenWidth / 2 - this.leftButton.getWidth(), this.screenHeight - 24, 0);
			} else {
				g.drawImage(this.leftButton, this.screenWidth / 2 - this.leftButton.getWidth(), this.screenHeight - 24, 0);
			}

			if (selectedIndex == 6) {
				g.drawImage(this.rightButtonActive, this.screenWidth / 2, this.screenHeight - 24, 0);
			} else {
				g.drawImage(this.rightButton, this.screenWidth / 2, this.screenHeight - 24, 0);
			}

			g.drawImage(this.toImage, this.screenWidth / 2 - this.toImage.getWidth() / 2, this.screenHeight / 2 - this.toImage.getHeight() / 2, 0);
			g.setColor(164, 202, 148);
			g.fillRoundRect(2, this.screenHeight / 2 - g.getFont().getHeight() / 2 - 2, (this.screenWidth - this.toImage.getWidth()) / 2 - 2, g.getFont().getHeight() + 3, 5, 5);
			g.fillRoundRect(this.screenWidth / 2 - this.toImage.getWidth() / 2 + this.toImage.getWidth() + 1, this.screenHeight / 2 - g.getFont().getHeight() / 2 - 2, (this.screenWidth - this.toImage.getWidth()) / 2 - 3, g.getFont().getHeight() + 3, 5, 5);
			if (selectedIndex == 2) {
				g.setColor(255, 112, 0);
			} else {
				g.setColor(33, 112, 0);
			}

			g.drawRoundRect(2, this.screenHeight / 2 - g.getFont().getHeight() / 2 - 2, (this.screenWidth - this.toImage.getWidth()) / 2 - 2, g.getFont().getHeight() + 3, 5, 5);
			// Stores the language button geometry. The source button spans x from 2 to
			// sourceButtonRight, and the target button starts at targetButtonLeft; both start at
			// buttonTop and are buttonHeight tall.
			sourceButtonRight = (this.screenWidth - this.toImage.getWidth()) / 2 - 2;
			buttonHeight = g.getFont().getHeight() + 3;
			buttonTop = this.screenHeight / 2 - g.getFont().getHeight() / 2 - 2;
			if (selectedIndex == 3) {
				g.setColor(255, 112, 0);
			} else {
				g.setColor(33, 112, 0);
			}

			g.drawRoundRect(this.screenWidth / 2 - this.toImage.getWidth() / 2 + this.toImage.getWidth() + 1, this.screenHeight / 2 - g.getFont().getHeight() / 2 - 2, (this.screenWidth - this.toImage.getWidth()) / 2 - 3, g.getFont().getHeight() + 3, 5, 5);
			targetButtonLeft = this.screenWidth / 2 - this.toImage.getWidth() / 2 + this.toImage.getWidth() + 1;
			if (selectedIndex == 1) {
				g.setColor(255, 112, 0);
			} else {
				g.setColor(33, 112, 0);
			}

			// Source box height: from y 26 down to just above the language buttons. The
			// translation text reuses this height as its line limit.
			listHeight = this.screenHeight / 2 - g.getFont().getHeight() / 2 - 31;
			g.drawRoundRect(2, 26, this.screenWidth - 5, listHeight, 5, 5);
			g.drawRoundRect(1, 25, this.screenWidth - 3, listHeight + 2, 8, 8);
			if (selectedIndex == 4) {
				g.setColor(255, 112, 0);
			} else {
				g.setColor(33, 112, 0);
			}

			// The translation box fills the space from below the language buttons to 27 px above
			// the bottom edge.
			int translationBoxHeight = this.screenHeight - 27 - (this.screenHeight / 2 - g.getFont().getHeight() / 2 - 2 + g.getFont().getHeight() + 6);
			g.drawRoundRect(2, this.screenHeight / 2 - g.getFont().getHeight() / 2 - 2 + g.getFont().getHeight() + 6, this.screenWidth - 5, translationBoxHeight, 5, 5);
			g.drawRoundRect(1, this.screenHeight / 2 - g.getFont().getHeight() / 2 - 2 + g.getFont().getHeight() + 5, this.screenWidth - 3, translationBoxHeight + 2, 8, 8);
			translationTop = this.screenHeight / 2 + g.getFont().getHeight() / 2 + 5;
			g.setColor(255, 255, 255);
			// Scaled once to the Menu label width; it is only redrawn while the side menu is open
			// on screens wider than 170 px.
			if (this.openIconScaled == null) {
				this.openIconScaled = scaleImage(this.openImage, g.getFont().stringWidth(uiStrings[10]) + 3, 22);
			}

			if (menuOpen == 1 && this.screenWidth > 170) {
				g.drawImage(this.openIconScaled, 0, this.screenHeight - 24, 0);
			}

			// The bottom-left Menu label is shown only on screens wider than 170 px. While the
			// speak popup is open, a cancel label drawn at the bottom right replaces it, using the
			// short form below 180 px.
			if (optionsOpen != 1) {
				if (this.screenWidth > 170) {
					g.drawString(uiStrings[10], 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 20);
				}
			} else {
				String cancelLabel;
				if (this.screenWidth < 180) {
					cancelLabel = uiStrings[11];
				} else {
					cancelLabel = uiStrings[12];
				}

				bottomLabelWidth = g.getFont().stringWidth(cancelLabel) + 10;
				g.drawString(cancelLabel, this.getWidth() - 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 24);
			}

			g.setColor(33, 112, 0);
			this.drawWrappedText(sourceText, 5, 27, this.screenWidth - 10, listHeight, g);
			this.drawWrappedText(translatedText, 5, translationTop + 1, this.screenWidth - 10, listHeight, g);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			// Language names are drawn in small bold type and cut to fit half the screen minus the
			// arrow image width.
			String sourceName = ellipsize(displayLanguageNames[sourceLang], (this.screenWidth - this.toImage.getWidth()) / 2 - 3, g);
			String targetName = ellipsize(displayLanguageNames[targetLang], (this.screenWidth - this.toImage.getWidth()) / 2 - 3, g);
			g.drawString(sourceName, this.screenWidth / 4 - g.getFont().stringWidth(sourceName) / 2, this.screenHeight / 2 - g.getFont().getHeight() / 2, 0);
			g.drawString(targetName, this.screenWidth / 4 - g.getFont().stringWidth(targetName) / 2 + this.screenWidth / 2 - this.toImage.getWidth() / 2 + this.toImage.getWidth() - 2, this.screenHeight / 2 - g.getFont().getHeight() / 2, 0);
			// Overlays are drawn last so they sit above the main screen: popup, then menu, then
			// microphone dialog.
			if (optionsOpen == 1) {
				this.drawModeBar(g);
			}

			if (menuOpen == 1) {
				this.drawLeftMenu(g);
			}

			if (speechDialogOpen == 1) {
				g.drawImage(this.bottomRightButton, this.screenWidth / 2, this.screenHeight - 24, 0);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				// Widens the dialog when the prompt would not fit. The dialog is drawn over the
				// shadow image.
				if (this.speechDialogWidth < g.getFont().stringWidth(uiStrings[13])) {
					this.speechDialogWidth = g.getFont().stringWidth(uiStrings[13]) + 5;
				}

				g.drawImage(this.shadowImage, 0, 0, 0);
				g.setColor(16053492);
				g.fillRect((this.screenWidth - this.speechDialogWidth) / 2 + 1, (this.screenHeight - this.speechDialogHeight) / 2 + 1, this.speechDialogWidth, this.speechDialogHeight);
				g.setColor(8421504);
				g.drawRoundRect((this.screenWidth - this.speechDialogWidth) / 2, (this.screenHeight - this.speechDialogHeight) / 2, this.speechDialogWidth + 1, this.speechDialogHeight + 1, 4, 4);
				g.drawImage(this.micImage, (this.screenWidth - this.micImage.getWidth()) / 2, (this.screenHeight - this.micImage.getHeight()) / 2, 0);
				g.drawImage(this.buttonImage, (this.screenWidth - this.buttonImage.getWidth()) / 2, (this.screenHeight + this.speechDialogHeight) / 2 - this.buttonImage.getHeight() - 5, 0);
				// While recording, the prompt and button labels change to Speak and Stop;
				// otherwise they show Click Start and Start.
				if (this.recording) {
					g.setColor(100, 100, 100);
					g.drawString(uiStrings[14], this.screenWidth / 2 - g.getFont().stringWidth(uiStrings[14]) / 2, (this.screenHeight - this.speechDialogHeight) / 2 + 15, 0);
					g.setColor(255, 255, 255);
					g.drawString(uiStrings[15], this.screenWidth / 2 - g.getFont().stringWidth(uiStrings[15]) / 2, (this.screenHeight + this.speechDialogHeight) / 2 - this.buttonImage.getHeight() - 5 + (24 - g.getFont().getHeight()) / 2, 0);
				} else {
					g.setColor(100, 100, 100);
					g.drawString(uiStrings[13], this.screenWidth / 2 - g.getFont().stringWidth(uiStrings[13]) / 2, (this.screenHeight - this.speechDialogHeight) / 2 + 15, 0);
					g.setColor(255, 255, 255);
					g.drawString(uiStrings[16], this.screenWidth / 2 - g.getFont().stringWidth(uiStrings[16]) / 2, (this.screenHeight + this.speechDialogHeight) / 2 - this.buttonImage.getHeight() - 5 + (24 - g.getFont().getHeight()) / 2, 0);
				}
			}
		}

		// The loading dialog is drawn first, and then the request is handed off. optionIndex
		// chooses which text and which language code go to TtsLoader, and running is cleared so
		// the key loop stops. With empty text it only repaints, which now draws without the dialog
		// because the flag was just cleared.
		if (this.speakRequested) {
			if (this.speechDialogWidth < g.getFont().stringWidth(uiStrings[13])) {
				this.speechDialogWidth = g.getFont().stringWidth(uiStrings[13]) + 10;
			}

			g.drawImage(this.shadowImage, 0, 0, 0);
			g.setColor(16053492);
			g.fillRect((this.screenWidth - this.speechDialogWidth) / 2 + 1, (this.screenHeight - this.speechDialogHeight) / 2 + 1, this.speechDialogWidth, this.speechDialogHeight);
			g.setColor(8421504);
			g.drawRoundRect((this.screenWidth - this.speechDialogWidth) / 2, (this.screenHeight - this.speechDialogHeight) / 2, this.speechDialogWidth + 1, this.speechDialogHeight + 1, 4, 4);
			g.drawImage(this.waitImage, this.screenWidth / 2 - this.waitImage.getWidth() / 2, this.screenHeight / 2 - this.waitImage.getHeight() / 2, 0);
			g.setColor(100, 100, 100);
			g.drawString(uiStrings[18], this.screenWidth / 2 - g.getFont().stringWidth(uiStrings[18]) / 2, this.screenHeight / 2 - this.waitImage.getHeight() / 2 + 35, 0);
			if (this.speakRequested) {
				this.speakRequested = false;
				if (optionIndex == 1) {
					if (!"".equals(sourceText)) {
						running = false;
						TtsLoader.text = sourceText;
						TtsLoader.language = languageCodes[sourceLang];
						(new Thread(Main.ttsLoader)).start();
					} else {
						this.repaint();
					}
				} else if (!"".equals(translatedText)) {
					running = false;
					TtsLoader.text = translatedText;
					TtsLoader.language = languageCodes[targetLang];
					(new Thread(Main.ttsLoader)).start();
				} else {
					this.repaint();
				}
			}
		}

		if (updateCheckPending == true) {
			(new Thread(Main.noOpTask)).start();
		}
		// Requests garbage collection after every paint.
		System.gc();
	}

	/**
	 * Polls keyCode about every 10 ms until running is cleared. Key codes are paired with number
	 * keys: -5/5 activate, -2/8 down, -1/2 up, -4/6 right, -3/4 left. -6 and -7 open or close
	 * overlays.
	 */
	public final void run() {
		while (running) {
			byte[] settings;
			if (this.inLanguageMenu) {
				switch (this.keyCode) {
					case -5:
					case KEY_NUM5:
						settings = new byte[1];
						// Leaving this labelled block early (Russian chosen outside the menu)
						// skips the language switch and resetUi, because the constructor already
						// set Russian. The choice is still saved below.
						applyLanguage: {
							if (this.languageChoice == 0) {
								settings[0] = 0;
								// menuOpen is still 1 when the chooser was opened from the side
								// menu. In that case Russian must be applied explicitly, because
								// English may be active.
								if (menuOpen != 1) {
									this.inLanguageMenu = false;
									updateCheckPending = true;
									this.repaint();
									break applyLanguage;
								} else {
									uiStrings = russianUiStrings;
									displayLanguageNames = this.russianLanguageNames;
									// Lets the translator screen redo its layout for the newly
									// selected language arrays.
									Main.translator.layout();
								}
							} else {
								settings[0] = 1;
								uiStrings = englishUiStrings;
								displayLanguageNames = this.englishLanguageNames;
								Main.translator.layout();
								if (menuOpen != 1) {
									updateCheckPending = true;
								}
							}
							this.resetUi();
							this.repaint();
							this.inLanguageMenu = false;
							this.repaint();
						}
						// Saved on every confirm, so the next start skips the chooser.
						saveRecord("GTSet", settings);
						this.keyCode = 0;
						break;

					case -2:
					case KEY_NUM8:
						// Only two rows exist, so the choice stays between 0 and 1.
						if (this.languageChoice <= 0) {
							++this.languageChoice;
						}

						this.keyCode = 0;
						this.repaint();
						break;

					case -1:
					case KEY_NUM2:
						if (this.languageChoice > 0) {
							--this.languageChoice;
						}

						this.keyCode = 0;
						this.repaint();
				}
			} else {
				// Microphone dialog: -7 closes it. Activate starts recording, and a second press
				// stops it, shows the loading text, runs the recorder on a new thread and closes
				// the dialog.
				if (speechDialogOpen == 1) {
					switch (this.keyCode) {
						case -7:
							speechDialogOpen = 0;
							this.repaint();
							break;
						case -5:
						case KEY_NUM5:
							if (!this.recording) {
								this.recording = true;
								Main.voiceRecorder.startRecording();
							} else {
								this.recording = false;
								Main.voiceRecorder.stopRecording();
								sourceText = uiStrings[18];
								(new Thread(Main.voiceRecorder)).start();
								speechDialogOpen = 0;
							}

							this.keyCode = 0;
							this.repaint();
					}
				}

				// While the about page is open, every key is consumed; -6 also closes it and
				// clears the drag and menu state. The case falls through to default to clear the
				// key.
				if (this.aboutMode == 1) {
					switch (this.keyCode) {
						case -6:
							this.aboutMode = 0;
							optionsOpen = 0;
							menuOpen = 0;
							this.dragActive = 0;
							this.repaint();
						default:
							this.keyCode = 0;
					}
				}

				// The key is cleared after this block so the main-screen blocks below do not act
				// on the same press in this pass.
				if (optionsOpen == 1) {
					switch (this.keyCode) {
						case -7:
							optionsOpen = 0;
							this.repaint();
							break;
						case -6:
							optionsOpen = 0;
							this.repaint();
							break;
						case -5:
						case KEY_NUM5:
							// Activate closes the popup and leaves the actual speaking to the next
							// paint through speakRequested.
							optionsOpen = 0;
							this.speakRequested = true;
							this.repaint();
							break;
						case -2:
						case KEY_NUM8:
							if (optionIndex < 2) {
								++optionIndex;
							}

							this.repaint();
							break;
						case -1:
						case KEY_NUM2:
							if (optionIndex > 1) {
								--optionIndex;
							}

							this.repaint();
					}

					this.keyCode = 0;
				}

				// Clearing keyCode here matters: closing with -6 sets menuOpen to 0, and without
				// the clear the main-screen block below would see -6 again and reopen the menu.
				if (menuOpen == 1) {
					switch (this.keyCode) {
						case -6:
							menuOpen = 0;
							this.repaint();
							break;

						case -5:
						case KEY_NUM5:
							// Change direction swaps the two language indexes and retranslates on
							// Main.translateTask. The loading text is shown only when there is
							// source text.
							if (menuIndex == 2) {
								if (sourceText.trim().length() != 0) {
									translatedText = uiStrings[18];
								}

								int previousSource = sourceLang;
								sourceLang = targetLang;
								targetLang = previousSource;
								menuOpen = 0;
								this.repaint();
								(new Thread(Main.translateTask)).start();
							}

							if (menuIndex == 1) {
								// Opening a file starts a FileBrowser on its own thread at "/" and
								// stops this loop before showing it.
								fileBrowser = new FileBrowser(this);
								(new Thread(fileBrowser)).start();
								fileBrowser.changeDirectory("/");
								running = false;
								Main.display.setCurrent(fileBrowser);
								menuOpen = 0;
							}

							if (menuIndex == 4) {
								// menuOpen stays 1 here, and the chooser uses that to know it was
								// reached from the menu.
								this.inLanguageMenu = true;
								this.repaint();
							}

							if (menuIndex == 5) {
								Main.midlet.destroyApp(true);
							}

							if (menuIndex == 3) {
								this.aboutMode = 1;
								this.repaint();
							}
							break;

						case -2:
						case KEY_NUM8:
							// Menu navigation wraps: down from 5 goes to 1, and up from 1 goes to
							// 5.
							menuIndex = menuIndex < 5 ? menuIndex + 1 : 1;
							this.repaint();
							break;
						case -1:
						case KEY_NUM2:
							menuIndex = menuIndex > 1 ? menuIndex - 1 : 5;
							this.repaint();
					}

					this.keyCode = 0;
				}

				// # and * are shortcuts that open the microphone dialog or the speak popup, moving
				// focus to their buttons.
				if (optionsOpen == 0 && menuOpen == 0 && this.aboutMode == 0 && speechDialogOpen == 0) {

					switch (this.keyCode) {
						case KEY_POUND:
							speechDialogOpen = 1;
							selectedIndex = 6;
							this.repaint();
							break;
						case KEY_STAR:
							optionsOpen = 1;
							selectedIndex = 5;
							this.repaint();
					}
				}

				// Main screen with no overlay open: -6 opens the menu, and activate acts on the
				// focused element.
				if (this.aboutMode == 0 && menuOpen == 0 && optionsOpen == 0 && speechDialogOpen == 0) {
					switch (this.keyCode) {
						case -6:
							menuOpen = 1;
							this.repaint();
							break;
						case -5:
						case KEY_NUM5:
							if (selectedIndex == 1) {
								Main.display.setCurrent(this.sourceTextBox);
								// The limit is at least 1024 characters, but raised to the current
								// length so setString does not overflow the box.
								this.sourceTextBox.setMaxSize(Math.max(1024, sourceText.length()));
								this.sourceTextBox.setString(sourceText);
							}

							if (selectedIndex == 4 && translatedText.trim().length() != 0) {
								Main.display.setCurrent(this.translationTextBox);
								this.translationTextBox.setMaxSize(Math.max(1024, translatedText.length()));
								this.translationTextBox.setString(translatedText);
							}

							// Opening a language picker stops this loop, starts the translator
							// thread, marks which side it serves and preselects the current
							// language before showing it.
							if (selectedIndex == 2) {
								running = false;
								Translator.running = true;
								(new Thread(Main.translator)).start();
								forward = true;
								Main.translator.selectIndex(sourceLang);
								Display.getDisplay(Main.midlet).setCurrent(Main.translator);
							}

							if (selectedIndex == 3) {
								running = false;
								Translator.running = true;
								(new Thread(Main.translator)).start();
								forward = false;
								Main.translator.selectIndex(targetLang);
								Display.getDisplay(Main.midlet).setCurrent(Main.translator);
							}

							if (selectedIndex == 5) {
								optionsOpen = 1;
								this.repaint();
							}

							if (selectedIndex == 6) {
								speechDialogOpen = 1;
								this.repaint();
							}
							break;

						case -4:
						case KEY_NUM6:
							// Horizontal moves only happen inside a row: 2 and 3 are the language
							// buttons, and 5 and 6 are the bottom buttons.
							if (selectedIndex == 2) {
								selectedIndex = 3;
							}

							if (selectedIndex == 5) {
								selectedIndex = 6;
							}

							this.repaint();
							break;
						case -3:
						case KEY_NUM4:
							if (selectedIndex == 3) {
								selectedIndex = 2;
							}

							if (selectedIndex == 6) {
								selectedIndex = 5;
							}

							this.repaint();
							break;
						case -2:
						case KEY_NUM8:
							// Vertical moves walk the focus order 1 to 6 without wrapping.
							if (selectedIndex < 6) {
								++selectedIndex;
							}

							this.repaint();
							break;
						case -1:
						case KEY_NUM2:
							if (selectedIndex > 1) {
								--selectedIndex;
							}

							this.repaint();
					}
				}

				// Anything left unhandled is dropped, so a key held down does not repeat.
				this.keyCode = 0;

				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
				}
			}

			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Only stores the code; the run loop acts on it.
	 */
	public final void keyPressed(int keyCode) {
		this.keyCode = keyCode;
	}

	/**
	 * Releasing clears the code, so a press shorter than one polling pass can be missed.
	 */
	public final void keyReleased(int keyCode) {
		this.keyCode = 0;
	}

	/**
	 * Drags only count in the about screen, and only at positive coordinates.
	 */
	protected final void pointerDragged(int x, int y) {
		if (this.aboutMode == 1 && x > 0 && y > 0) {
			this.dragActive = 1;
			this.dragX = x;
			this.dragY = y;
			this.repaint();
		}

	}

	/**
	 * Touch counterpart of run, active only while running is true. Once a handler acts it sets the
	 * coordinates to 0, so the hit tests further down, which need positive values, ignore the same
	 * tap.
	 */
	protected final void pointerPressed(int pointerX, int pointerY) {
		if (running) {

			if (this.inLanguageMenu) {
				// The Russian row band runs from the top of its flag to the middle of the screen
				// minus 5. The first tap only selects the row, and a tap on an already selected
				// row applies it.
				if (pointerY > this.screenHeight / 2 - 5 - this.russianFlag.getHeight() && pointerY < this.screenHeight / 2 - 5 - this.russianFlag.getHeight() + this.russianFlag.getHeight()) {
					if (this.languageChoice == 0) {
						if (menuOpen == 1) {
							byte[] settings;
							(settings = new byte[1])[0] = 0;
							uiStrings = russianUiStrings;
							displayLanguageNames = this.russianLanguageNames;
							Main.translator.layout();
							this.resetUi();
							this.repaint();
							this.inLanguageMenu = false;
							saveRecord("GTSet", settings);
						} else {
							this.inLanguageMenu = false;
							updateCheckPending = true;
							byte[] settings;
							(settings = new byte[1])[0] = 0;
							saveRecord("GTSet", settings);
						}
					} else {
						this.languageChoice = 0;
					}

					pointerY = 0;
					this.repaint();
				}

				// The English band starts 5 px below the middle and is one flag height tall. A tap
				// on the bottom bar applies whichever row is selected.
				if (pointerY > this.screenHeight / 2 + 5 && pointerY < this.screenHeight / 2 + 5 + this.englishFlag.getHeight()) {
					byte[] settings;
					if (this.languageChoice == 1) {
						(settings = new byte[1])[0] = 1;
						uiStrings = englishUiStrings;
						displayLanguageNames = this.englishLanguageNames;
						Main.translator.layout();
						if (menuOpen != 1) {
							updateCheckPending = true;
						}
						this.resetUi();
						this.repaint();
						this.inLanguageMenu = false;
						this.repaint();
						saveRecord("GTSet", settings);
					} else {
						this.languageChoice = 1;
					}

					this.repaint();
				} else if (pointerY >= this.getHeight() - 24) {
					byte[] settings;
					if (this.languageChoice == 0) {
						(settings = new byte[1])[0] = 0;
						uiStrings = russianUiStrings;
						displayLanguageNames = this.russianLanguageNames;
					} else {
						(settings = new byte[1])[0] = 1;
						uiStrings = englishUiStrings;
						displayLanguageNames = this.englishLanguageNames;
					}

					Main.translator.layout();
					this.resetUi();
					this.inLanguageMenu = false;
					saveRecord("GTSet", settings);
					this.repaint();
				}
			} else {
				if (speechDialogOpen == 1) {
					// A tap inside the dialog rectangle toggles recording, the same as the
					// activate key; a tap anywhere else closes the dialog.
					if (pointerX > (this.screenWidth - this.speechDialogWidth) / 2 + 1 && pointerY > (this.screenHeight - this.speechDialogHeight) / 2 + 1 && pointerX < (this.screenWidth - this.speechDialogWidth) / 2 + 1 + this.speechDialogWidth && pointerY < (this.screenHeight - this.speechDialogHeight) / 2 + 1 + this.speechDialogHeight) {
						if (!this.recording) {
							this.recording = true;
							Main.voiceRecorder.startRecording();
						} else {
							this.recording = false;
							Main.voiceRecorder.stopRecording();
							sourceText = uiStrings[18];
							(new Thread(Main.voiceRecorder)).start();
							speechDialogOpen = 0;
							selectedIndex = 0;
						}
					} else {
						speechDialogOpen = 0;
					}

					pointerY = 0;
					pointerX = 0;
					this.repaint();
				}

				// Closes the about page when the Back label in the bottom-left corner is tapped;
				// bottomLabelWidth is set by paint.
				if (this.aboutMode == 1 && pointerX > 0 && pointerX < bottomLabelWidth && pointerY > this.getHeight() - 24) {
					this.aboutMode = 0;
					this.dragActive = 0;
					menuOpen = 0;
					this.repaint();
					pointerY = 0;
					pointerX = 0;
				}

				if (optionsOpen == 1) {
					// A tap left or right of the popup column, or above its top row, closes the
					// popup.
					if (pointerX < this.screenWidth / 2 - this.popupBackground.getWidth() / 2 || pointerY < this.screenHeight - 24 - 44 || pointerX > this.screenWidth / 2 - this.popupBackground.getWidth() / 2 + this.popupBackground.getWidth()) {
						optionsOpen = 0;
						pointerX = 0;
						pointerY = 0;
						this.repaint();
					}

					if (pointerX > this.screenWidth / 2 - this.leftButton.getWidth() / 2 && pointerX < this.screenWidth / 2 - this.leftButton.getWidth() / 2 + this.leftButton.getWidth() && pointerY > this.screenHeight - 24) {
						optionsOpen = 0;
						this.repaint();
						pointerX = 0;
						pointerY = 0;
					}

					if (pointerX > 0 && pointerX < bottomLabelWidth && pointerY > this.getHeight() - 24) {
						optionsOpen = 0;
						this.repaint();
						pointerX = 0;
						pointerY = 0;
					}

					// Popup rows: 46 to 24 px above the bottom edge is Translation, and 68 to 46
					// px is Original. The first tap selects a row; tapping the selected row starts
					// speaking.
					if (pointerX > this.screenWidth / 2 - this.popupBackground.getWidth() / 2 && pointerX < this.screenWidth / 2 - this.popupBackground.getWidth() / 2 + this.popupBackground.getWidth() && pointerY > this.screenHeight - 46 && pointerY < this.screenHeight - 24) {
						if (optionIndex == 2) {
							optionsOpen = 0;
							this.speakRequested = true;
							this.repaint();
						} else {
							optionIndex = 2;
						}

						pointerX = 0;
						pointerY = 0;
						this.repaint();
					}

					if (pointerX > this.screenWidth / 2 - this.popupBackground.getWidth() / 2 && pointerX < this.screenWidth / 2 - this.popupBackground.getWidth() / 2 + this.popupBackground.getWidth() && pointerY > this.screenHeight - 68 && pointerY < this.screenHeight - 24 - 22) {
						if (optionIndex == 1) {
							optionsOpen = 0;
							this.speakRequested = true;
							this.repaint();
						} else {
							optionIndex = 1;
						}

						pointerX = 0;
						pointerY = 0;
						this.repaint();
					}
				}

				if (menuOpen == 1 && this.aboutMode == 0) {
					// Tapping the Menu label again closes the menu.
					if (pointerX > 0 && pointerX < menuLabelWidth && pointerY > this.getHeight() - 24) {
						menuOpen = 0;
						this.repaint();
						pointerX = 0;
						pointerY = 0;
					}

					// A tap right of the menu strip or above its first row closes the menu.
					if (pointerX > this.menuBackground.getWidth() + 2 || pointerY < this.screenHeight - 24 - 110) {
						menuOpen = 0;
						pointerX = 0;
						pointerY = 0;
						this.repaint();
					}

					// Each menu row is 22 px tall. A tap selects the row, and a tap on the already
					// selected row runs it, matching the key handler.
					if (pointerX > 0 && pointerX < this.menuBackground.getWidth() + 2 && pointerY > this.screenHeight - 24 - 110 && pointerY < this.screenHeight - 24 - 88) {
						if (menuIndex == 1) {
							fileBrowser = new FileBrowser(this);
							(new Thread(fileBrowser)).start();
							fileBrowser.changeDirectory("/");
							running = false;
							Main.display.setCurrent(fileBrowser);
							menuOpen = 0;
							pointerX = 0;
							pointerY = 0;
						} else {
							menuIndex = 1;
						}

						this.repaint();
					}

					if (pointerX > 0 && pointerX < this.menuBackground.getWidth() + 2 && pointerY > this.screenHeight - 24 - 88 && pointerY < this.screenHeight - 24 - 66) {
						if (menuIndex == 2) {
							if (sourceText.trim().length() != 0) {
								translatedText = uiStrings[18];
							}

							int previousSource = sourceLang;
							sourceLang = targetLang;
							targetLang = previousSource;
							(new Thread(Main.translateTask)).start();
							menuOpen = 0;
							pointerX = 0;
							pointerY = 0;
						}

						// menuIndex is set to 2 even after the swap runs, so the row stays
						// highlighted the next time the menu opens.
						menuIndex = 2;
						this.repaint();
					}

					if (pointerX > 0 && pointerX < this.menuBackground.getWidth() + 2 && pointerY > this.screenHeight - 24 - 66 && pointerY < this.screenHeight - 24 - 44) {
						if (menuIndex == 3) {
							this.aboutMode = 1;
						}

						menuIndex = 3;
						this.repaint();
					}

					if (pointerX > 0 && pointerX < this.menuBackground.getWidth() + 2 && pointerY > this.screenHeight - 24 - 44 && pointerY < this.screenHeight - 24 - 22) {
						if (menuIndex == 4) {
							this.inLanguageMenu = true;
						}

						menuIndex = 4;
						this.repaint();
					}

					if (pointerX > 0 && pointerX < this.menuBackground.getWidth() + 2 && pointerY > this.screenHeight - 24 - 22 && pointerY < this.screenHeight - 24) {
						if (menuIndex == 5) {
							Main.midlet.destroyApp(true);
						}

						menuIndex = 5;
						this.repaint();
					}
				}

				if (optionsOpen == 0 && menuOpen == 0 && this.aboutMode == 0 && speechDialogOpen == 0) {
					if (pointerX > 0 && pointerX < menuLabelWidth && pointerY > this.getHeight() - 24) {
						menuOpen = 1;
						this.repaint();
						pointerX = 0;
						pointerY = 0;
					}

					// The two bottom buttons sit left and right of the screen centre, each one
					// button image wide.
					if (pointerX > this.screenWidth / 2 - this.leftButton.getWidth() && pointerX < this.screenWidth / 2 && pointerY > this.screenHeight - 24) {
						optionsOpen = 1;
						selectedIndex = 5;
						this.repaint();
						pointerX = 0;
						pointerY = 0;
					}

					if (pointerX > this.screenWidth / 2 && pointerX < this.screenWidth / 2 + this.leftButton.getWidth() && pointerY > this.screenHeight - 24) {
						selectedIndex = 6;
						speechDialogOpen = 1;
						pointerX = 0;
						pointerY = 0;
						this.repaint();
					}

					// A tap in the source box loads its text. The editor opens only when the box
					// was already focused, so the first tap just focuses it.
					if (pointerX > 2 && pointerX < this.screenWidth - 2 && pointerY > 24 && pointerY < 24 + listHeight) {
						pointerX = 0;
						pointerY = 0;
						if (selectedIndex == 1) {
							Main.display.setCurrent(this.sourceTextBox);
						}

						this.sourceTextBox.setMaxSize(Math.max(1024, sourceText.length()));
						this.sourceTextBox.setString(sourceText);
						selectedIndex = 1;
						this.repaint();
					}

					// The translation box opens its editor only on a second tap and only when a
					// translation exists.
					if (pointerX > 2 && pointerX < this.screenWidth - 2 && pointerY > translationTop && pointerY < listHeight + translationTop) {
						if (selectedIndex == 4 && translatedText.trim().length() != 0) {
							Main.display.setCurrent(this.translationTextBox);
						}

						this.translationTextBox.setMaxSize(Math.max(1024, translatedText.length()));
						this.translationTextBox.setString(translatedText);
						selectedIndex = 4;
						this.repaint();
						pointerX = 0;
						pointerY = 0;
					}

					// The first tap on a language button focuses it; a second tap opens the
					// picker, the same as pressing activate in run.
					if (pointerX > 2 && pointerX < sourceButtonRight && pointerY > buttonTop && pointerY < buttonTop + buttonHeight) {
						pointerX = 0;
						pointerY = 0;
						if (selectedIndex == 2) {
							forward = true;
							running = false;
							Translator.running = true;
							(new Thread(Main.translator)).start();
							Main.translator.selectIndex(sourceLang);
							Display.getDisplay(Main.midlet).setCurrent(Main.translator);
						} else {
							selectedIndex = 2;
							this.repaint();
						}
					}

					if (pointerX > targetButtonLeft && pointerX < this.screenWidth - 2 && pointerY > buttonTop && pointerY < buttonTop + buttonHeight) {
						pointerX = 0;
						pointerY = 0;
						if (selectedIndex == 3) {
							running = false;
							Translator.running = true;
							(new Thread(Main.translator)).start();
							forward = false;
							Main.translator.selectIndex(targetLang);
							Display.getDisplay(Main.midlet).setCurrent(Main.translator);
						} else {
							selectedIndex = 3;
							this.repaint();
						}
					}

					// Tapping the arrow image between the language buttons swaps the languages and
					// retranslates, like the menu entry.
					if (pointerX > this.screenWidth / 2 - this.toImage.getWidth() / 2 && pointerX < this.screenWidth / 2 - this.toImage.getWidth() / 2 + this.toImage.getWidth() && pointerY > this.screenHeight / 2 - this.toImage.getHeight() / 2 && pointerY < this.screenHeight / 2 - this.toImage.getHeight() / 2 + this.toImage.getHeight()) {
						if (sourceText.trim().length() != 0) {
							translatedText = uiStrings[18];
						}

						int previousSource = sourceLang;
						sourceLang = targetLang;
						targetLang = previousSource;
						this.repaint();
						(new Thread(Main.translateTask)).start();
					}

				}
			}
		}

	}

	/**
	 * Handles the commands of the two text boxes. Back returns to the canvas. OK on the source box
	 * saves the text and starts Main.translateTask.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (displayable == this.sourceTextBox) {
			if (command == this.backCommand) {
				Main.display.setCurrent(Main.canv);
			}

			if (command == this.okCommand) {
				// Non-empty text shows the loading string and returns to the canvas. With blank
				// text the editor stays on screen, but the translate task is still started.
				if ((sourceText = this.sourceTextBox.getString()).trim().length() != 0) {
					translatedText = uiStrings[18];
					Main.display.setCurrent(Main.canv);
					this.repaint();
				}
				this.repaint();
				(new Thread(Main.translateTask)).start();
			}
		}

		// The translation box only offers Back, which returns to the canvas.
		if (displayable == this.translationTextBox && command == this.backCommand) {
			Main.display.setCurrent(Main.canv);
		}

	}
}
