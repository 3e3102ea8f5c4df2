/*
 * Draws a phone translator's main screen and runs its keypad and touch input. The screen has a 24
 * px header and bottom bar, source and target text areas, two language boxes around a swap icon,
 * and bottom-bar buttons for speaking text aloud and for the microphone. Over it go overlays: a
 * five-row menu, a two-row speak popup, a microphone box, a waiting box, and the about, update and
 * language-choice screens. keyPressed only stores a key code in pendingKey, and run() acts on it
 * in a loop that polls every 10 ms while the static running flag holds; pointerPressed acts on
 * taps at once, using geometry that paint stored in static fields. The open/closed state lives in
 * static 0/1 ints, and focusIndex and the language indexes are shared the same way. The interface
 * language comes from a one-byte record saved under "GTSet" and swaps uiStrings and
 * displayLangNames between parallel Russian and English arrays.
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
 * Acts as its own CommandListener for the two text boxes it builds. Its run method is the
 * key-handling loop, so keys do nothing until some thread runs it, and nothing after that loop
 * ends.
 */
public final class TranslatorCanvas extends Canvas implements Runnable, CommandListener {
   private int canvasWidth;
   private int canvasHeight;
   /**
    * Set to true before the language picker opens for the source box and to false before it opens
    * for the target box.
    */
   public static boolean leftToRight;
   private Image headerImage;
   private Image swapImage;
   private Image popupBackground;
   private Image tileImage;
   private Image openIcon;
   private Image openIconScaled;
   private Image menuBackground;
   private Image menuItemSelected;
   private Image menuItemIdle;
   private Image tempImage;
   private Image waitImage;
   private Image shadowImage;
   private Image micImage;
   private Image micButtonImage;
   private Image buttonSheet;
   private Image buttonLeft;
   private Image buttonLeftPressed;
   private Image buttonLeftBase;
   private Image buttonRight;
   private Image buttonRightPressed;
   private Image buttonCenterPressed;
   /**
    * Holds the last key code from keyPressed. keyReleased clears it to 0, and run clears it after
    * acting on it, so 0 means no key is waiting.
    */
   private int pendingKey;
   /**
    * The microphone and waiting boxes start at 149x215. The constructor and a size change in paint
    * clamp them to the canvas, and paint widens the width when the uiStrings[13] label is wider.
    */
   private int micBoxWidth = 149;
   private int micBoxHeight = 215;
   /**
    * menuOpen, popupOpen and micOpen are used as 0/1 flags; paint draws the matching overlay when
    * one is 1.
    */
   private static int menuOpen;
   private static int popupOpen;
   private static int micOpen;
   /**
    * 0 means no focus, 1 the source text area, 2 the source language box, 3 the target language
    * box, 4 the target text area, 5 the speak button left of centre and 6 the microphone button
    * right of centre; paint highlights whichever is set.
    */
   private static int focusIndex;
   /**
    * Indexes into langCodes and displayLangNames. The constructor starts them at 3 and 41, which
    * are "en" and "ru" in langCodes.
    */
   public static int sourceLangIndex;
   public static int targetLangIndex;
   /**
    * Written by paint as the width of the uiStrings[10] label plus 10. It is measured before paint
    * sets its own font, and pointerPressed uses it as the tap width of the Menu soft key.
    */
   private static int menuButtonWidth;
   /**
    * Height of the source text area as last painted. It is also used as the drawing and tap height
    * of the target area.
    */
   private static int sourceAreaHeight;
   /**
    * Written by paint as the top of the target area in pixels. pointerPressed tests taps from here
    * down to sourceAreaHeight below it.
    */
   private static int targetAreaTop;
   /**
    * sourceLangRight, targetLangLeft, langRowTop and langRowHeight hold the language-box edges
    * from the last paint, for tap tests in pointerPressed.
    */
   private static int sourceLangRight;
   private static int targetLangLeft;
   private static int langRowTop;
   private static int langRowHeight;
   /**
    * 1 selects the original text in the speak popup and 2 the translation; paint reads it when it
    * handles a speak request.
    */
   private static int popupSelection;
   /**
    * Width plus 10 of whichever soft-key label paint drew last: Back on the about screen, Cancel
    * on the update screen or the popup. pointerPressed uses it as the soft-key tap width.
    */
   private static int softKeyWidth;
   /**
    * Menu row from 1 to 5: File, change direction, About, Settings, Exit, drawn top to bottom in
    * that order.
    */
   private static int menuSelection;
   /**
    * Parallel to langCodes and englishLangNames: the same index names the same language in all
    * three, so an entry added to one must go at the same position in the others.
    */
   private String[] russianLangNames = new String[]{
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
           "Японский"};
   /**
    * Points at russianLangNames or englishLangNames; the constructor sets it before the first
    * paint reads it.
    */
   public static String[] displayLangNames = null;
   /**
    * Language code for each index. Index 0, "auto", is the default first entry of both name lists.
    */
   public static String[] langCodes = new String[]{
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
           "ja"};
   private String[] englishLangNames = new String[]{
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
           "Japanese"};
   /**
    * Empty until the constructor assigns one of the two tables. The code reads entries by fixed
    * position, for example [10] for the Menu label and [18] for the loading text shown as a
    * placeholder.
    */
   public static String[] uiStrings = new String[0];
   private static String[] russianUiStrings = new String[]{
           "Ок", "Назад", "Введите текст для перевода:", "Перевод:", "Изм. напр. перевода",
           "Файл", "О программе", "Выход", "Оригинал", "Перевод", "Меню", "Отм.", "Отмена",
           "Нажмите старт", "Говорите", "Стоп", "Старт", "Переводчик Google", "Загрузка...",
           "Сервер перегружен. Попробуйте позднее", "Выберите язык", "Выбрать", "Сохранение...",
           "Открыть", "Сохр.", "Введите название для файла (без расширения):", "Выберите",
           "Настройки", "Скачать", "Доступна новая", "версия программы", "Проверка", "обновлений.."
   };
   /**
    * Must keep the same 33 positions as russianUiStrings, because every use reads a fixed index up
    * to 32.
    */
   private static String[] englishUiStrings = new String[]{
           "Ok", "Back", "Enter the text:", "Translation:", "Change direction", "File",
           "About", "Exit", "Original", "Translation", "Menu", "Canc.", "Cancel",
           "Click Start", "Speak", "Stop", "Start", "Google Translate", "Loading...",
           "The server is overloaded. Try again later", "Select a language",
           "Choose", "Saving...", "Open", "Save", "Enter the file name (without extension):",
           "Select", "Settings", "Download", "There is a new version",
           "of program available", "Check", "updates.."};
   /**
    * Both text boxes and both commands are built with the current labels; resetUi rebuilds them
    * after a language change so their titles follow it.
    */
   private TextBox sourceTextBox;
   private TextBox targetTextBox;
   private Command okCommand;
   private Command backCommand;
   /**
    * Static, so other classes can read and set the texts. targetText is set to uiStrings[18] as a
    * placeholder while a translation is started.
    */
   public static String sourceText = "";
   public static String targetText = "";
   private int dragX;
   private int dragY;
   /**
    * aboutVisible works as a 0/1 flag. dragX and dragY keep the last drag point on the about
    * screen, which is where paint starts its random line.
    */
   private int aboutVisible;
   /**
    * 0 picks Russian and 1 English on the language-choice screen; up and down keys keep it within
    * 0 and 1.
    */
   private int settingsLangChoice;
   /**
    * Set to 1 by a drag on the about screen. While it is 1, paint skips the background fill so its
    * random lines pile up. Closing the about screen or a size change resets it.
    */
   private int dragActive;
   /**
    * Set when the speak popup is confirmed and consumed by the next paint, so the waiting box is
    * drawn before any work starts.
    */
   private boolean speakRequested = false;
   private boolean micListening = false;
   /**
    * The constructor sets it to true only when no saved settings exist, so the first launch opens
    * on the language choice.
    */
   private boolean settingsVisible = false;
   private static Random random;
   private static FileSelector fileSelector;
   /**
    * Controls run's loop. It is set to false before another screen takes the display, and
    * pointerPressed ignores taps while it is false.
    */
   public static boolean running = true;
   private Image englishFlag;
   private Image russianFlag;
   public static int reserved = 303;
   /**
    * While true, every paint starts a new thread on Main.noOpTask.
    */
   public static boolean startupPending = false;
   /**
    * Makes paint draw the waiting box with the two update-check lines instead of the loading text.
    */
   public static boolean showWaitScreen = false;
   /**
    * Shows the update notice. run and pointerPressed handle it before any other state.
    */
   public static boolean updateVisible = false;

   /**
    * Reads the saved interface language, sets default state, loads images and builds the
    * text-entry screens. A saved record skips the language-choice screen.
    */
   public TranslatorCanvas() {
      // Full-screen mode, because the canvas draws its own header and soft-key bar.
      this.setFullScreenMode(true);
      // Russian is the default until a saved byte of 1 switches to English.
      displayLangNames = this.russianLangNames;
      uiStrings = russianUiStrings;
      // A saved settings store means the language was already chosen, so the chooser stays hidden
      // and startupPending is set instead.
      if (hasRecordStore("GTSet")) {
         startupPending = true;
         settingsVisible = false;
         byte[] savedSettings;
         // first byte of the saved settings: 1 selects the English interface
         if ((savedSettings = loadRecord("GTSet"))[0] == 1) {
            displayLangNames = this.englishLangNames;
            uiStrings = englishUiStrings;
            System.out.println(new String(savedSettings));
         }
      } else {
         // No store: first launch, so the language-choice screen opens.
         settingsVisible = true;
         System.out.println("Set Lang");
      }

      // The size is cached; paint compares it with getWidth to notice a size change.
      this.canvasWidth = this.getWidth();
      this.canvasHeight = this.getHeight();
      // Start state: English to Russian, no overlay open, nothing focused, and the first row
      // selected in the menu and the popup.
      sourceLangIndex = 3;
      targetLangIndex = 41;
      menuOpen = 0;
      popupSelection = 1;
      menuSelection = 1;
      this.aboutVisible = 0;
      micOpen = 0;
      popupOpen = 0;
      focusIndex = 0;

      // Any failing load ends the try quietly, and every image after it stays null.
      try {
         this.englishFlag = Image.createImage("/eng.png");
         this.russianFlag = Image.createImage("/rus.png");
         this.headerImage = Image.createImage("/res/head.png");
         this.buttonSheet = Image.createImage("/res/small_buttons.png");
         this.buttonLeft = Image.createImage(38, 24);
         this.buttonLeftPressed = Image.createImage(38, 24);
         this.buttonLeftBase = Image.createImage(38, 24);
         this.buttonRight = Image.createImage(38, 24);
         this.buttonRightPressed = Image.createImage(38, 24);
         this.buttonCenterPressed = Image.createImage(38, 24);
         this.micImage = Image.createImage("/res/micr.png");
         this.micButtonImage = Image.createImage("/res/button.png");
         this.shadowImage = Image.createImage("/res/shadow.png");
         this.waitImage = Image.createImage("/res/wait.png");
         this.swapImage = Image.createImage("/res/to.png");
         this.tileImage = Image.createImage("/res/el.png");
         this.openIcon = Image.createImage("/res/open.png");
         this.menuItemSelected = Image.createImage("/res/cont.png");
         this.menuItemIdle = Image.createImage("/res/contt.png");
      } catch (Exception e) {
      }

      // cut the 38x24 buttons out of the sprite sheet
      this.buttonLeft.getGraphics().drawImage(this.buttonSheet, 0, 0, 0);
      // The sprite sheet holds 38 px frames side by side. Drawing it at -38·k copies frame k into
      // a 38x24 image; for example, -190 = -5·38 gives the sixth frame to buttonCenterPressed.
      this.buttonLeftPressed.getGraphics().drawImage(this.buttonSheet, -38, 0, 0);
      this.buttonLeftBase.getGraphics().drawImage(this.buttonSheet, -76, 0, 0);
      this.buttonRight.getGraphics().drawImage(this.buttonSheet, -114, 0, 0);
      this.buttonRightPressed.getGraphics().drawImage(this.buttonSheet, -152, 0, 0);
      this.buttonCenterPressed.getGraphics().drawImage(this.buttonSheet, -190, 0, 0);
      // The header is stretched to the canvas width at 24 px; paint uses it for both the top and
      // bottom bars.
      this.headerImage = scaleImage(this.headerImage, this.canvasWidth, 24);
      this.shadowImage = scaleImage(this.shadowImage, this.canvasWidth, this.canvasHeight);
      // Keeps the overlay boxes inside the screen on small displays.
      if (this.micBoxWidth > this.getWidth()) {
         this.micBoxWidth = this.getWidth();
      }

      if (this.micBoxHeight > this.getHeight()) {
         this.micBoxHeight = this.getHeight();
      }

      // The source box gets OK and Back, the target box only Back, so commandAction handles only
      // Back for the target box.
      this.okCommand = new Command(uiStrings[0], Command.OK, 1);
      this.backCommand = new Command(uiStrings[1], Command.BACK, 2);
      // Both boxes start with a 1024-character limit; before a box is shown, setMaxSize raises it
      // to the current text length when the text is longer.
      this.sourceTextBox = new TextBox(uiStrings[2], "", 1024, TextField.ANY);
      this.targetTextBox = new TextBox(uiStrings[3], "", 1024, TextField.ANY);
      this.sourceTextBox.addCommand(this.okCommand);
      this.sourceTextBox.addCommand(this.backCommand);
      this.targetTextBox.addCommand(this.backCommand);
      this.sourceTextBox.setCommandListener(this);
      this.targetTextBox.setCommandListener(this);
   }

   /**
    * Rebuilds the commands and text boxes with the current uiStrings and drops the cached menu and
    * popup backgrounds, so paint regenerates them at the width of the new labels. It also closes
    * the menu, which the language-choice code relies on after a confirm.
    */
   private void resetUi() {
      menuOpen = 0;
      this.menuBackground = null;
      this.popupBackground = null;
      this.okCommand = new Command(uiStrings[0], Command.OK, 1);
      this.backCommand = new Command(uiStrings[1], Command.BACK, 2);
      this.sourceTextBox = new TextBox(uiStrings[2], "", 1024, TextField.ANY);
      this.targetTextBox = new TextBox(uiStrings[3], "", 1024, TextField.ANY);
      this.sourceTextBox.addCommand(this.okCommand);
      this.sourceTextBox.addCommand(this.backCommand);
      this.targetTextBox.addCommand(this.backCommand);
      this.sourceTextBox.setCommandListener(this);
      this.targetTextBox.setCommandListener(this);
   }

   // record stores are named after the hash code of the key
   private static boolean hasRecordStore(String name) {
      try {
         RecordStore store;
         // The store name is the key's hashCode in decimal, so saveRecord and loadRecord must
         // build the name the same way to meet the same store.
         if ((store = RecordStore.openRecordStore((new StringBuffer()).append(name.hashCode()).append("").toString(), false)) != null) {
            store.closeRecordStore();
         }

         return true;
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * Replaces the store with a fresh one holding only data, so data always becomes record 1, which
    * is the one loadRecord reads. All failures are ignored.
    */
   private static void saveRecord(String name, byte[] data) {
      try {
         // Creating before deleting means the delete has a store to remove even on first use.
         RecordStore.openRecordStore((new StringBuffer()).append(name.hashCode()).append("").toString(), true).closeRecordStore();
         RecordStore.deleteRecordStore((new StringBuffer()).append(name.hashCode()).append("").toString());
      } catch (Throwable e) {
      }

      try {
         RecordStore store;
         (store = RecordStore.openRecordStore((new StringBuffer()).append(name.hashCode()).append("").toString(), true)).addRecord(data, 0, data.length);
         if (store != null) {
            store.closeRecordStore();
         }
      } catch (Throwable e) {
      }

   }

   /**
    * Returns record 1 of the named store, or null when the store or the record cannot be read.
    */
   private static byte[] loadRecord(String name) {
      byte[] data = null;

      try {
         RecordStore store;
         data = (store = RecordStore.openRecordStore((new StringBuffer()).append(name.hashCode()).append("").toString(), false)).getRecord(1);
         if (store != null) {
            store.closeRecordStore();
         }
      } catch (Throwable e) {
      }

      return data;
   }

   /**
    * Draws the five-row menu above the bottom bar, starting 112 px above it, with the selected row
    * on a tiled strip and the selected row's label in white.
    */
   private void drawMenu(Graphics g) {
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      g.setColor(163, 226, 131);
      // The width comes from the change-direction label plus 5, and that label is taken as the
      // widest of the five.
      int menuWidth = g.getFont().stringWidth(uiStrings[4]) + 5;
      // The strip is built once, cached until resetUi clears it, and tiled a pixel column at a
      // time from tileImage. Its four corner pixels are painted in the panel colour to round them
      // off.
      if (menuBackground == null) {
         tempImage = Image.createImage(menuWidth, 22);
         Graphics tempGraphics = tempImage.getGraphics();

         for(int x = 0; x < menuWidth; ++x) {
            tempGraphics.drawImage(this.tileImage, x, 0, 20);
            tempGraphics.setColor(163, 226, 131);
            tempGraphics.fillRect(0, 0, 1, 1);
            tempGraphics.fillRect(menuWidth - 1, 0, 1, 1);
            tempGraphics.fillRect(0, 21, 1, 1);
            tempGraphics.fillRect(menuWidth - 1, 21, 1, 1);
         }

         menuBackground = tempImage;
         tempImage = null;
      }

      // The panel is 113 px tall, starting 112 px above the 24 px bar, and holds five 22 px rows.
      g.fillRoundRect(1, this.canvasHeight - 24 - 112, menuWidth + 3, 113, 5, 5);
      // Row n is highlighted 22·(n−1) px below the top row; for example, with a 320 px canvas, row
      // 2 sits at 320 − 24 − 88 = 208.
      int highlightY = this.canvasHeight - 24 - 110;
      if (menuSelection == 2) {
         highlightY = this.canvasHeight - 24 - 88;
      }

      if (menuSelection == 3) {
         highlightY = this.canvasHeight - 24 - 66;
      }

      if (menuSelection == 4) {
         highlightY = this.canvasHeight - 24 - 44;
      }

      if (menuSelection == 5) {
         highlightY = this.canvasHeight - 24 - 22;
      }

      // Anchor 0 means top-left. The labels below are drawn at 2 px below each row's highlight.
      g.drawImage(menuBackground, 3, highlightY, 0);
      // Only the File row carries this icon, in its selected or idle form. Both forms are placed
      // by menuItemSelected's size.
      if (menuSelection == 1) {
         g.drawImage(this.menuItemSelected, menuBackground.getWidth() - this.menuItemSelected.getWidth() - 5, this.canvasHeight - 24 - 112 + this.menuItemSelected.getHeight(), 0);
      } else {
         g.drawImage(this.menuItemIdle, menuBackground.getWidth() - this.menuItemSelected.getWidth() - 5, this.canvasHeight - 24 - 112 + this.menuItemSelected.getHeight(), 0);
      }

      g.setColor(33, 112, 0);
      g.drawRoundRect(1, this.canvasHeight - 24 - 112, menuWidth + 3, 113, 5, 5);
      // The font is medium at this point, so this picks the small font only when the medium one is
      // taller than a 22 px row.
      if (g.getFont().getHeight() <= 22) {
         g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      } else {
         g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      }

      if (menuSelection == 1) {
         g.setColor(255, 255, 255);
      } else {
         g.setColor(33, 112, 0);
      }

      g.drawString(uiStrings[5], 4, this.canvasHeight - 24 - 108, 0);
      if (menuSelection == 2) {
         g.setColor(255, 255, 255);
      } else {
         g.setColor(33, 112, 0);
      }

      g.drawString(uiStrings[4], 4, this.canvasHeight - 24 - 86, 0);
      if (menuSelection == 3) {
         g.setColor(255, 255, 255);
      } else {
         g.setColor(33, 112, 0);
      }

      g.drawString(uiStrings[6], 4, this.canvasHeight - 24 - 64, 0);
      if (menuSelection == 4) {
         g.setColor(255, 255, 255);
      } else {
         g.setColor(33, 112, 0);
      }

      g.drawString(uiStrings[27], 4, this.canvasHeight - 24 - 42, 0);
      if (menuSelection == 5) {
         g.setColor(255, 255, 255);
      } else {
         g.setColor(33, 112, 0);
      }

      g.drawString(uiStrings[7], 4, this.canvasHeight - 24 - 20, 0);
   }

   /**
    * Draws the two-row speak popup centred above the bottom bar, with the original text in the top
    * row and the translation in the bottom one. The speak button slot is redrawn in its base frame
    * while the popup is open.
    */
   private void drawPopup(Graphics g) {
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      g.drawImage(this.buttonLeftBase, this.canvasWidth / 2 - this.buttonLeft.getWidth(), this.canvasHeight - 24, 0);
      // The width comes from the uiStrings[8] label plus 50; the strip is built and cached like
      // the menu's, until resetUi clears it.
      int popupWidth = g.getFont().stringWidth(uiStrings[8]) + 50;
      if (popupBackground == null) {
         tempImage = Image.createImage(popupWidth, 22);
         Graphics tempGraphics = tempImage.getGraphics();

         for(int x = 0; x < popupWidth; ++x) {
            tempGraphics.drawImage(this.tileImage, x, 0, 20);
            tempGraphics.setColor(217, 238, 208);
            tempGraphics.fillRect(0, 0, 1, 1);
            tempGraphics.fillRect(popupWidth - 1, 0, 1, 1);
            tempGraphics.fillRect(0, 21, 1, 1);
            tempGraphics.fillRect(popupWidth - 1, 21, 1, 1);
         }

         popupBackground = tempImage;
         tempImage = null;
      }

      g.setColor(163, 226, 131);
      // The panel and highlight rows take their height from the clip. This equals canvasHeight
      // only when the whole screen is repainted.
      g.fillRoundRect(this.canvasWidth / 2 - popupBackground.getWidth() / 2 - 2, g.getClipHeight() - 24 - 46, g.getFont().stringWidth(uiStrings[8]) + 53, 47, 5, 5);
      // Draws a 1 px line in the panel colour along the top edge of the speak button, under the
      // popup.
      g.drawLine(this.canvasWidth / 2 - 38, this.canvasHeight - 23, this.canvasWidth / 2, this.canvasHeight - 23);
      g.setColor(33, 112, 0);
      // Row 1 is highlighted 44 px above the bar and row 2 22 px above it; the labels sit 2 px
      // lower, centred on the screen.
      if (popupSelection == 1) {
         g.drawImage(popupBackground, this.canvasWidth / 2 - popupBackground.getWidth() / 2, g.getClipHeight() - 24 - 44, 0);
      } else {
         g.drawImage(popupBackground, this.canvasWidth / 2 - popupBackground.getWidth() / 2, g.getClipHeight() - 24 - 22, 0);
      }

      g.drawRoundRect(this.canvasWidth / 2 - popupBackground.getWidth() / 2 - 2, g.getClipHeight() - 24 - 46, g.getFont().stringWidth(uiStrings[8]) + 53, 47, 5, 5);
      if (popupSelection == 1) {
         g.setColor(255, 255, 255);
      } else {
         g.setColor(33, 112, 0);
      }

      if (g.getFont().getHeight() <= 22) {
         g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      } else {
         g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      }

      g.drawString(uiStrings[8], this.canvasWidth / 2 - g.getFont().stringWidth(uiStrings[8]) / 2, this.canvasHeight - 24 - 42, 0);
      if (popupSelection == 2) {
         g.setColor(255, 255, 255);
      } else {
         g.setColor(33, 112, 0);
      }

      g.drawString(uiStrings[9], this.canvasWidth / 2 - g.getFont().stringWidth(uiStrings[9]) / 2, this.canvasHeight - 24 - 20, 0);
      g.setColor(163, 226, 131);
      // Redraws the line just inside the button edge after the labels.
      g.drawLine(this.canvasWidth / 2 - 37, this.canvasHeight - 23, this.canvasWidth / 2 - 1, this.canvasHeight - 23);
   }

   // cuts the text with "..." so that it fits into maxWidth
   private static String fitText(String text, int maxWidth, Graphics g) {
      // cutIndex stays −1 when every shorter prefix still fits with "...", and then the text is
      // returned whole.
      int cutIndex = -1;
      if (text.trim().length() == 0) {
         return "";
      } else {
         // Grows the prefix until prefix plus "..." is wider than maxWidth, then keeps one
         // character less. For example, if the first 7 characters plus "..." are too wide, the
         // result is the first 6 plus "...".
         for(int i = 1; i < text.length(); ++i) {
            if (g.getFont().stringWidth((new StringBuffer()).append(text.substring(0, i)).append("...").toString()) > maxWidth) {
               cutIndex = i - 1;
               break;
            }
         }

         // Blank text returns "" above, so the language box shows nothing for a whitespace-only
         // name.
         return cutIndex != -1 ? (new StringBuffer()).append(text.substring(0, cutIndex)).append("...").toString() : text;
      }
   }

   // draws the text line by line, ending with "..." when the height runs out
   private void drawWrappedText(String text, int x, int y, int maxWidth, int maxHeight, Graphics g) {
      // Lines break at characters, not at spaces, and newlines in the text get no special
      // handling.
      int cutIndex = -1;
      if (text.trim().length() != 0) {
         // Finds the longest prefix that fits with ".." added; that prefix becomes the current
         // line.
         for(int i = 1; i < text.length(); ++i) {
            if (g.getFont().stringWidth((new StringBuffer()).append(text.substring(0, i)).append("..").toString()) > maxWidth) {
               cutIndex = i - 1;
               break;
            }
         }

         if (cutIndex != -1) {
            g.drawString(text.substring(0, cutIndex), x, y, 0);
            // Recurses only while more than two line heights remain. For example, with a 16 px
            // font and maxHeight 40, the first line recurses with 24 left, and since 24 is not
            // above 32, the second line ends in "...".
            if (maxHeight > g.getFont().getHeight() << 1) {
               this.drawWrappedText(text.substring(cutIndex, text.length()), x, y + g.getFont().getHeight(), maxWidth, maxHeight - g.getFont().getHeight(), g);
               return;
            }

            // "..." goes right after the last drawn line to show that text was cut.
            g.drawString("...", x + g.getFont().stringWidth(text.substring(0, cutIndex)), y, 0);
         } else {
            g.drawString(text, x, y, 0);
         }

      }
   }

   // nearest-neighbour scaling
   private static Image scaleImage(Image source, int width, int height) {
      // Reads every source pixel once, then builds each target pixel from a source pixel.
      int[] sourcePixels = new int[source.getWidth() * source.getHeight()];
      source.getRGB(sourcePixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
      int sourceWidth = source.getWidth();
      int sourceHeight = source.getHeight();
      int[] scaledPixels = new int[width * height];

      // Each target row and column maps back by integer division. For example, scaling 120 px to
      // 240 px maps column 7 to 7·120/240 = 3, so each source column repeats twice.
      for(int row = 0; row < height; ++row) {
         int sourceRow = row * sourceHeight / height;

         for(int col = 0; col < width; ++col) {
            int sourceCol = col * sourceWidth / width;
            scaledPixels[width * row + col] = sourcePixels[sourceWidth * sourceRow + sourceCol];
         }
      }

      // true keeps the alpha channel, so transparent parts of the header and shadow stay
      // transparent.
      return Image.createRGBImage(scaledPixels, width, height, true);
   }

   /**
    * Draws the header, then either one of the full-screen about, settings or update views or the
    * main layout with its overlays. It then draws the waiting box and may start a speak request.
    * It also stores the geometry that pointerPressed needs.
    */
   protected final void paint(Graphics g) {
      // A width change means the screen was resized or rotated. The header and shadow are rescaled
      // from their earlier scaled copies, because the originals are not kept.
      if (this.canvasWidth != this.getWidth()) {
         this.canvasWidth = this.getWidth();
         this.dragActive = 0;
         this.canvasHeight = this.getHeight();
         this.headerImage = scaleImage(this.headerImage, this.canvasWidth, 24);
         this.shadowImage = scaleImage(this.shadowImage, this.canvasWidth, this.canvasHeight);
         if (this.micBoxWidth > this.getWidth()) {
            this.micBoxWidth = this.getWidth();
         }

         if (this.micBoxHeight > this.getHeight()) {
            this.micBoxHeight = this.getHeight();
         }
      }

      // Measured before setFont, so it uses whatever font the Graphics had on entry.
      menuButtonWidth = g.getFont().stringWidth(uiStrings[10]) + 10;
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      g.setColor(217, 238, 208);
      // Skipped during an about-screen drag so earlier random lines stay visible.
      if (this.dragActive != 1) {
         g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
      }

      g.drawImage(this.headerImage, 0, 0, 0);
      // The header image doubles as the bottom soft-key bar.
      g.drawImage(this.headerImage, 0, this.canvasHeight - 24, 0);
      g.setColor(255, 255, 255);
      int titleX = this.getWidth() / 2;
      int titleY = (24 - g.getFont().getHeight()) / 2;
      int titleMaxWidth = this.getWidth() - 4;
      String title = "GT Mobile Tools";
      int cutIndex = -1;

      // the title is shortened from the left when it does not fit
      for(int i = title.length(); i > 0; --i) {
         if (g.getFont().stringWidth((new StringBuffer()).append("...").append(title.substring(i)).toString()) > titleMaxWidth) {
            cutIndex = i + 1;
            break;
         }
      }

      // Anchor 17 is top plus horizontal centre, so the title is centred at titleX.
      if (cutIndex != -1) {
         g.drawString((new StringBuffer()).append("...").append(title.substring(cutIndex)).toString(), titleX, titleY, 17);
      } else {
         g.drawString(title, titleX, titleY, 17);
      }

      // These views replace the whole main layout; the main screen's fields and overlays are not
      // drawn under them.
      if (this.aboutVisible == 1 || settingsVisible || updateVisible) {
         if (this.aboutVisible == 1) {
            // Sets the tap width of the Back soft key, which pointerPressed tests on the about
            // screen.
            softKeyWidth = g.getFont().stringWidth(uiStrings[1]) + 10;
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            g.drawString(uiStrings[1], 2, g.getClipHeight() - 24 + (24 - g.getFont().getHeight()) / 2 + 1, 0);
            String header = uiStrings[17];
            String authors = "by NorthPine & GreyOtter";
            String version = "10.2025 update";
            String motto = "Лан ты не учи";
            // Four lines centred horizontally, starting a quarter of the way down and one font
            // height apart.
            int textTop = this.canvasHeight / 4 - g.getFont().getHeight() / 2;
            // Each paint during a drag draws one line in a random colour. A channel is the
            // remainder % 200, cast to byte, plus 55: a remainder of 100 gives 155, while 150
            // casts to −106 and gives −51, which is clamped to 0.
            if (this.dragActive == 1) {
               int red;
               if ((red = (byte)(((random = new Random()).nextInt() & Integer.MAX_VALUE) % 200) + 55) < 0) {
                  red = 0;
               }

               int green;
               if ((green = (byte)((random.nextInt() & Integer.MAX_VALUE) % 200) + 55) < 0) {
                  green = 0;
               }

               int blue;
               if ((blue = (byte)((random.nextInt() & Integer.MAX_VALUE) % 200) + 55) < 0) {
                  blue = 0;
               }

               g.setColor(red, green, blue);
               int endX;
               // The end point goes through the same byte cast, so after the clamp each coordinate
               // falls between 0 and 227.
               if ((endX = (byte)((random.nextInt() & Integer.MAX_VALUE) % this.canvasWidth - 100) + 100) < 0) {
                  endX = 0;
               }

               int endY;
               if ((endY = (byte)((random.nextInt() & Integer.MAX_VALUE) % this.canvasHeight - 100) + 100) < 0) {
                  endY = 0;
               }

               g.drawLine(this.dragX, this.dragY, endX, endY);
            }

            // The about text is drawn after the random line, so it stays on top.
            g.setColor(33, 112, 0);
            g.drawString(header, this.canvasWidth / 2 - g.getFont().stringWidth(header) / 2, textTop, 0);
            g.drawString(authors, this.canvasWidth / 2 - g.getFont().stringWidth(authors) / 2, textTop + g.getFont().getHeight(), 0);
            g.drawString(version, this.canvasWidth / 2 - g.getFont().stringWidth(version) / 2, textTop + (g.getFont().getHeight() << 1), 0);
            g.drawString(motto, this.canvasWidth / 2 - g.getFont().stringWidth(motto) / 2, textTop + g.getFont().getHeight() * 3, 0);
         }

         // The two choices sit 5 px above and below the middle. Each is centred as a group of
         // flag, a 3 px gap and the label, and the current choice is drawn in red.
         if (settingsVisible) {
            g.setColor(33, 112, 0);
            if (this.settingsLangChoice == 0) {
               g.setColor(255, 0, 0);
            }

            // The label is centred vertically against its flag. Anchor 20 is top-left.
            g.drawString("Русский", (this.canvasWidth - this.russianFlag.getWidth() - g.getFont().stringWidth("Русский") - 3) / 2 + this.russianFlag.getWidth() + 3, this.canvasHeight / 2 - 5 - this.russianFlag.getHeight() + (this.russianFlag.getHeight() - g.getFont().getHeight()) / 2, 20);
            g.drawImage(this.russianFlag, (this.canvasWidth - this.russianFlag.getWidth() - g.getFont().stringWidth("Русский") - 3) / 2, this.canvasHeight / 2 - 5 - this.russianFlag.getHeight(), 20);
            g.setColor(33, 112, 0);
            if (this.settingsLangChoice == 1) {
               g.setColor(255, 0, 0);
            }

            g.drawString("English", (this.canvasWidth - this.englishFlag.getWidth() - g.getFont().stringWidth("English") - 3) / 2 + this.englishFlag.getWidth() + 3, this.canvasHeight / 2 + 5 + (this.englishFlag.getHeight() - g.getFont().getHeight()) / 2, 20);
            g.drawImage(this.englishFlag, (this.canvasWidth - this.englishFlag.getWidth() - g.getFont().stringWidth("English") - 3) / 2, this.canvasHeight / 2 + 5, 20);
            g.setColor(16777215);
            // The confirm label sits in the middle of the bottom bar, where pointerPressed accepts
            // any tap along the bar.
            g.drawString("ОК", this.getWidth() / 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 17);
         }

         // Update notice: four centred lines, Download in the middle of the bar and a cancel label
         // on the right.
         if (updateVisible) {
            g.setColor(33, 112, 0);
            String firstLine = uiStrings[29];
            String secondLine = uiStrings[30];
            String siteLine = "http://mobile-tools.example/";
            String fileLine = "GT_Mobile_Tools.jar";
            int textTop = this.canvasHeight / 4 - g.getFont().getHeight() / 2;
            g.drawString(firstLine, this.canvasWidth / 2 - g.getFont().stringWidth(firstLine) / 2, textTop, 0);
            g.drawString(secondLine, this.canvasWidth / 2 - g.getFont().stringWidth(secondLine) / 2, textTop + g.getFont().getHeight(), 0);
            g.drawString(siteLine, this.canvasWidth / 2 - g.getFont().stringWidth(siteLine) / 2, textTop + (g.getFont().getHeight() << 1), 0);
            g.drawString(fileLine, this.canvasWidth / 2 - g.getFont().stringWidth(fileLine) / 2, textTop + g.getFont().getHeight() * 3, 0);
            g.setColor(16777215);
            String cancelLabel;
            // Screens narrower than 180 px get the short cancel label.
            if (this.canvasWidth < 180) {
               cancelLabel = uiStrings[11];
            } else {
               cancelLabel = uiStrings[12];
            }

            // Sets the right soft key's tap width, measured from the screen's right edge.
            softKeyWidth = g.getFont().stringWidth(cancelLabel) + 10;
            g.drawString(cancelLabel, this.getWidth() - 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 24);
            // A tap anywhere else in the bar, left of the cancel label, counts as Download.
            g.drawString(uiStrings[28], this.getWidth() / 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 17);
         }
      } else {
         // The bottom bar holds two 38 px buttons meeting at the screen's centre. Focus 5 or 6
         // shows the pressed frame.
         if (focusIndex == 5) {
            g.drawImage(this.buttonLeftPressed, this.canvasWidth / 2 - this.buttonLeft.getWidth(), this.canvasHeight - 24, 0);
         } else {
            g.drawImage(this.buttonLeft, this.canvasWidth / 2 - this.buttonLeft.getWidth(), this.canvasHeight - 24, 0);
         }

         if (focusIndex == 6) {
            g.drawImage(this.buttonRightPressed, this.canvasWidth / 2, this.canvasHeight - 24, 0);
         } else {
            g.drawImage(this.buttonRight, this.canvasWidth / 2, this.canvasHeight - 24, 0);
         }

         // The swap icon sits at the exact centre. The two language boxes fill the space on either
         // side, each (canvasWidth − icon width)/2 wide minus a small margin.
         g.drawImage(this.swapImage, this.canvasWidth / 2 - this.swapImage.getWidth() / 2, this.canvasHeight / 2 - this.swapImage.getHeight() / 2, 0);
         g.setColor(164, 202, 148);
         // The box fills come first so the outlines and labels drawn later stay on top.
         g.fillRoundRect(2, this.canvasHeight / 2 - g.getFont().getHeight() / 2 - 2, (this.canvasWidth - this.swapImage.getWidth()) / 2 - 2, g.getFont().getHeight() + 3, 5, 5);
         g.fillRoundRect(this.canvasWidth / 2 - this.swapImage.getWidth() / 2 + this.swapImage.getWidth() + 1, this.canvasHeight / 2 - g.getFont().getHeight() / 2 - 2, (this.canvasWidth - this.swapImage.getWidth()) / 2 - 3, g.getFont().getHeight() + 3, 5, 5);
         if (focusIndex == 2) {
            g.setColor(255, 112, 0);
         } else {
            g.setColor(33, 112, 0);
         }

         g.drawRoundRect(2, this.canvasHeight / 2 - g.getFont().getHeight() / 2 - 2, (this.canvasWidth - this.swapImage.getWidth()) / 2 - 2, g.getFont().getHeight() + 3, 5, 5);
         // Stored for pointerPressed: the right edge of the source box and the top and height of
         // the language row.
         sourceLangRight = (this.canvasWidth - this.swapImage.getWidth()) / 2 - 2;
         langRowHeight = g.getFont().getHeight() + 3;
         langRowTop = this.canvasHeight / 2 - g.getFont().getHeight() / 2 - 2;
         if (focusIndex == 3) {
            g.setColor(255, 112, 0);
         } else {
            g.setColor(33, 112, 0);
         }

         g.drawRoundRect(this.canvasWidth / 2 - this.swapImage.getWidth() / 2 + this.swapImage.getWidth() + 1, this.canvasHeight / 2 - g.getFont().getHeight() / 2 - 2, (this.canvasWidth - this.swapImage.getWidth()) / 2 - 3, g.getFont().getHeight() + 3, 5, 5);
         // The target box starts 1 px right of the swap icon.
         targetLangLeft = this.canvasWidth / 2 - this.swapImage.getWidth() / 2 + this.swapImage.getWidth() + 1;
         if (focusIndex == 1) {
            g.setColor(255, 112, 0);
         } else {
            g.setColor(33, 112, 0);
         }

         // The source area runs from y 26 down to just above the language row. For example, with a
         // 320 px canvas and a 16 px font: 160 − 8 − 31 = 121, with the row starting at 150.
         sourceAreaHeight = this.canvasHeight / 2 - g.getFont().getHeight() / 2 - 31;
         g.drawRoundRect(2, 26, this.canvasWidth - 5, sourceAreaHeight, 5, 5);
         g.drawRoundRect(1, 25, this.canvasWidth - 3, sourceAreaHeight + 2, 8, 8);
         if (focusIndex == 4) {
            g.setColor(255, 112, 0);
         } else {
            g.setColor(33, 112, 0);
         }

         // The target area starts 6 px below the language row and ends 27 px above the bottom. For
         // example, with the numbers above: top 150 + 16 + 6 = 172 and height 320 − 27 − 172 =
         // 121.
         int targetAreaHeight = this.canvasHeight - 27 - (this.canvasHeight / 2 - g.getFont().getHeight() / 2 - 2 + g.getFont().getHeight() + 6);
         g.drawRoundRect(2, this.canvasHeight / 2 - g.getFont().getHeight() / 2 - 2 + g.getFont().getHeight() + 6, this.canvasWidth - 5, targetAreaHeight, 5, 5);
         g.drawRoundRect(1, this.canvasHeight / 2 - g.getFont().getHeight() / 2 - 2 + g.getFont().getHeight() + 5, this.canvasWidth - 3, targetAreaHeight + 2, 8, 8);
         // With the numbers above this is 160 + 8 + 5 = 173, the top edge used for tap tests on
         // the target area.
         targetAreaTop = this.canvasHeight / 2 + g.getFont().getHeight() / 2 + 5;
         g.setColor(255, 255, 255);
         // Scaled once to the Menu label's width, and resetUi leaves it, so it keeps the width of
         // the label at first paint.
         if (openIconScaled == null) {
            openIconScaled = scaleImage(openIcon, g.getFont().stringWidth(uiStrings[10]) + 3, 22);
         }

         // The Menu highlight and label appear only on screens wider than 170 px. The tap area at
         // the left of the bar is tested whatever the width.
         if (menuOpen == 1 && this.canvasWidth > 170) {
            g.drawImage(openIconScaled, 0, this.canvasHeight - 24, 0);
         }

         // While the popup is open, the right soft key shows Cancel instead of the Menu label on
         // the left.
         if (popupOpen != 1) {
            if (this.canvasWidth > 170) {
               g.drawString(uiStrings[10], 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 20);
            }
         } else {
            String cancelLabel;
            if (this.canvasWidth < 180) {
               cancelLabel = uiStrings[11];
            } else {
               cancelLabel = uiStrings[12];
            }

            softKeyWidth = g.getFont().stringWidth(cancelLabel) + 10;
            g.drawString(cancelLabel, this.getWidth() - 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 24);
         }

         g.setColor(33, 112, 0);
         // Both texts are limited to sourceAreaHeight; with the numbers above, both areas are 121
         // px.
         this.drawWrappedText(sourceText, 5, 27, this.canvasWidth - 10, sourceAreaHeight, g);
         this.drawWrappedText(targetText, 5, targetAreaTop + 1, this.canvasWidth - 10, sourceAreaHeight, g);
         // The language names use a small bold font, are cut to their box width and are centred at
         // a quarter and three quarters of the width.
         g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
         String sourceLangLabel = fitText(displayLangNames[sourceLangIndex], (this.canvasWidth - this.swapImage.getWidth()) / 2 - 3, g);
         String targetLangLabel = fitText(displayLangNames[targetLangIndex], (this.canvasWidth - this.swapImage.getWidth()) / 2 - 3, g);
         g.drawString(sourceLangLabel, this.canvasWidth / 4 - g.getFont().stringWidth(sourceLangLabel) / 2, this.canvasHeight / 2 - g.getFont().getHeight() / 2, 0);
         g.drawString(targetLangLabel, this.canvasWidth / 4 - g.getFont().stringWidth(targetLangLabel) / 2 + this.canvasWidth / 2 - this.swapImage.getWidth() / 2 + this.swapImage.getWidth() - 2, this.canvasHeight / 2 - g.getFont().getHeight() / 2, 0);
         // The popup goes first, then the menu, then the microphone box, which covers the whole
         // screen with its shadow.
         if (popupOpen == 1) {
            this.drawPopup(g);
         }

         if (menuOpen == 1) {
            this.drawMenu(g);
         }

         // The centre-pressed frame marks the microphone button. The box shows the listening
         // prompt and Stop while recording, and the start prompt and Start otherwise.
         if (micOpen == 1) {
            g.drawImage(this.buttonCenterPressed, this.canvasWidth / 2, this.canvasHeight - 24, 0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            // Widens the box when the start prompt does not fit.
            if (this.micBoxWidth < g.getFont().stringWidth(uiStrings[13])) {
               this.micBoxWidth = g.getFont().stringWidth(uiStrings[13]) + 5;
            }

            // The shadow was scaled to the full canvas, so it dims everything drawn before it.
            g.drawImage(this.shadowImage, 0, 0, 0);
            g.setColor(16053492);
            g.fillRect((this.canvasWidth - this.micBoxWidth) / 2 + 1, (this.canvasHeight - this.micBoxHeight) / 2 + 1, this.micBoxWidth, this.micBoxHeight);
            g.setColor(8421504);
            g.drawRoundRect((this.canvasWidth - this.micBoxWidth) / 2, (this.canvasHeight - this.micBoxHeight) / 2, this.micBoxWidth + 1, this.micBoxHeight + 1, 4, 4);
            g.drawImage(this.micImage, (this.canvasWidth - this.micImage.getWidth()) / 2, (this.canvasHeight - this.micImage.getHeight()) / 2, 0);
            g.drawImage(this.micButtonImage, (this.canvasWidth - this.micButtonImage.getWidth()) / 2, (this.canvasHeight + this.micBoxHeight) / 2 - this.micButtonImage.getHeight() - 5, 0);
            if (this.micListening) {
               g.setColor(100, 100, 100);
               g.drawString(uiStrings[14], this.canvasWidth / 2 - g.getFont().stringWidth(uiStrings[14]) / 2, (this.canvasHeight - this.micBoxHeight) / 2 + 15, 0);
               g.setColor(255, 255, 255);
               g.drawString(uiStrings[15], this.canvasWidth / 2 - g.getFont().stringWidth(uiStrings[15]) / 2, (this.canvasHeight + this.micBoxHeight) / 2 - this.micButtonImage.getHeight() - 5 + (24 - g.getFont().getHeight()) / 2, 0);
            } else {
               g.setColor(100, 100, 100);
               g.drawString(uiStrings[13], this.canvasWidth / 2 - g.getFont().stringWidth(uiStrings[13]) / 2, (this.canvasHeight - this.micBoxHeight) / 2 + 15, 0);
               g.setColor(255, 255, 255);
               g.drawString(uiStrings[16], this.canvasWidth / 2 - g.getFont().stringWidth(uiStrings[16]) / 2, (this.canvasHeight + this.micBoxHeight) / 2 - this.micButtonImage.getHeight() - 5 + (24 - g.getFont().getHeight()) / 2, 0);
            }
         }
      }

      // The waiting box covers every view, including the about, settings and update screens.
      if (this.speakRequested | showWaitScreen) {
         if (this.micBoxWidth < g.getFont().stringWidth(uiStrings[13])) {
            this.micBoxWidth = g.getFont().stringWidth(uiStrings[13]) + 10;
         }

         g.drawImage(this.shadowImage, 0, 0, 0);
         g.setColor(16053492);
         g.fillRect((this.canvasWidth - this.micBoxWidth) / 2 + 1, (this.canvasHeight - this.micBoxHeight) / 2 + 1, this.micBoxWidth, this.micBoxHeight);
         g.setColor(8421504);
         g.drawRoundRect((this.canvasWidth - this.micBoxWidth) / 2, (this.canvasHeight - this.micBoxHeight) / 2, this.micBoxWidth + 1, this.micBoxHeight + 1, 4, 4);
         g.drawImage(this.waitImage, this.canvasWidth / 2 - this.waitImage.getWidth() / 2, this.canvasHeight / 2 - this.waitImage.getHeight() / 2, 0);
         g.setColor(100, 100, 100);
         // When update checking is shown, the box shows the two check-updates lines instead of the
         // loading text.
         if (showWaitScreen) {
            String checkLine = uiStrings[31];
            String updatesLine = uiStrings[32];
            g.drawString(checkLine, this.canvasWidth / 2 - g.getFont().stringWidth(checkLine) / 2, this.canvasHeight / 2 - this.waitImage.getHeight() / 2 + 35, 0);
            g.drawString(updatesLine, this.canvasWidth / 2 - g.getFont().stringWidth(updatesLine) / 2, this.canvasHeight / 2 - this.waitImage.getHeight() / 2 + 35 + g.getFont().getHeight(), 0);
         } else {
            g.drawString(uiStrings[18], this.canvasWidth / 2 - g.getFont().stringWidth(uiStrings[18]) / 2, this.canvasHeight / 2 - this.waitImage.getHeight() / 2 + 35, 0);
         }

         // The request is handled in paint, after the waiting box is drawn, so the box is on
         // screen first. Clearing the flag before anything else keeps it from being handled twice.
         if (this.speakRequested) {
            this.speakRequested = false;
            // Row 1 speaks sourceText with its language code, row 2 targetText with its code.
            // running = false ends run's loop before Main.ttsLoader starts on its own thread.
            if (popupSelection == 1) {
               if (!"".equals(sourceText)) {
                  running = false;
                  TtsLoader.text = sourceText;
                  TtsLoader.language = langCodes[sourceLangIndex];
                  (new Thread(Main.ttsLoader)).start();
               } else {
                  this.repaint();
               }
            } else if (!"".equals(targetText)) {
               running = false;
               TtsLoader.text = targetText;
               TtsLoader.language = langCodes[targetLangIndex];
               (new Thread(Main.ttsLoader)).start();
            } else {
               this.repaint();
            }
         }
      }

      // Runs again on every paint while the flag stays set.
      if (startupPending) {
         (new Thread(Main.noOpTask)).start();
      }

      // Asks for garbage collection after every frame.
      System.gc();
   }

   /**
    * Polls pendingKey every 10 ms while running is true. The update screen is checked first, then
    * settings, microphone, about, popup, menu and finally the main screen. A handler that consumes
    * a key clears pendingKey, so the later checks in the same pass see 0.
    */
   public final void run() {
      while(running) {
         // Every branch ends with continue, which skips the rest of the pass, including the final
         // reset and the 10 ms sleep.
         if (updateVisible) {
            switch(this.pendingKey) {
            // -6 and -7 are the left and right soft keys, -5 is fire, and -1/-2/-3/-4 are
            // up/down/left/right. The digits 2/4/5/6/8 act as the same directions and select.
            case -7:
               updateVisible = false;
               this.pendingKey = 0;
               this.repaint();
               continue;
            // Either soft key closes the notice without downloading.
            case -6:
               updateVisible = false;
               this.pendingKey = 0;
               this.repaint();
               continue;
            // Fire or 5 passes the download address to platformRequest, then closes the notice.
            case -5:
            case KEY_NUM5:
               try {
                  Main.midlet.platformRequest("http://mobile-tools.example/GT_Mobile_Tools.jar");
               } catch (Exception e) {
                  e.printStackTrace();
               }

               updateVisible = false;
               this.pendingKey = 0;
               this.repaint();
               continue;
            default:
               continue;
            }
         }

         // Up and down move the choice, and fire confirms it. Each case ends with continue, so no
         // other screen sees these keys.
         if (settingsVisible) {
            switch(this.pendingKey) {
            case -5:
            case KEY_NUM5:
               byte[] settings = new byte[1];
               // Byte 0 is saved for Russian and 1 for English; the constructor reads the byte on
               // the next launch.
               if (this.settingsLangChoice == 0) {
                  settings[0] = 0;
                  // menuOpen still 1 means the chooser was opened from the menu. Otherwise it is
                  // the first launch, where Russian is already active, so the screen only closes
                  // and sets startupPending.
                  if (menuOpen != 1) {
                     settingsVisible = false;
                     startupPending = true;
                     this.repaint();
                  } else {
                     uiStrings = russianUiStrings;
                     displayLangNames = this.russianLangNames;
                     Main.translator.layout();
                     this.resetUi();
                     this.repaint();
                     settingsVisible = false;
                     this.repaint();
                  }
               } else {
                  // English always swaps both tables, relays out Main.translator and rebuilds the
                  // text boxes. startupPending is set only on the first launch.
                  settings[0] = 1;
                  uiStrings = englishUiStrings;
                  displayLangNames = this.englishLangNames;
                  Main.translator.layout();
                  if (menuOpen != 1) {
                     startupPending = true;
                  }

                  this.resetUi();
                  this.repaint();
                  settingsVisible = false;
                  this.repaint();
               }

               // Runs for both choices, replacing the stored byte.
               saveRecord("GTSet", settings);
               this.pendingKey = 0;
               continue;
            // Moves the choice between 0 and 1 without wrapping.
            case -2:
            case KEY_NUM8:
               if (this.settingsLangChoice <= 0) {
                  ++this.settingsLangChoice;
               }

               this.pendingKey = 0;
               this.repaint();
               continue;
            case -1:
            case KEY_NUM2:
               if (this.settingsLangChoice > 0) {
                  --this.settingsLangChoice;
               }

               this.pendingKey = 0;
               this.repaint();
               continue;
            default:
               continue;
            }
         }

         // The right soft key closes the box; fire or 5 toggles recording.
         if (micOpen == 1) {
            switch(this.pendingKey) {
            case -7:
               micOpen = 0;
               this.repaint();
               break;
            case -5:
            case KEY_NUM5:
               if (!this.micListening) {
                  this.micListening = true;
                  Main.voiceRecorder.startRecording();
               } else {
                  // The second press stops recording, shows the loading text as the source and
                  // starts Main.voiceRecorder on its own thread. The box closes, so the result
                  // arrives through other code.
                  this.micListening = false;
                  Main.voiceRecorder.stopRecording();
                  sourceText = uiStrings[18];
                  (new Thread(Main.voiceRecorder)).start();
                  micOpen = 0;
               }

               this.pendingKey = 0;
               this.repaint();
            }
         }

         // Any key is consumed while the about screen is up, so the menu handler below, still open
         // behind it, sees nothing. Only the left soft key closes it.
         if (this.aboutVisible == 1) {
            switch(this.pendingKey) {
            // Falls through into default to clear the key. It also closes the menu that opened the
            // about screen.
            case -6:
               this.aboutVisible = 0;
               popupOpen = 0;
               menuOpen = 0;
               this.dragActive = 0;
               this.repaint();
            default:
               this.pendingKey = 0;
            }
         }

         // Both soft keys close the popup; up and down move between rows 1 and 2 without wrapping.
         if (popupOpen == 1) {
            switch(this.pendingKey) {
            case -7:
               popupOpen = 0;
               this.repaint();
               break;
            case -6:
               popupOpen = 0;
               this.repaint();
               break;
            // Only sets the request; paint shows the waiting box and then starts the speaking
            // thread.
            case -5:
            case KEY_NUM5:
               popupOpen = 0;
               this.speakRequested = true;
               this.repaint();
               break;
            case -2:
            case KEY_NUM8:
               if (popupSelection < 2) {
                  ++popupSelection;
               }

               this.repaint();
               break;
            case -1:
            case KEY_NUM2:
               if (popupSelection > 1) {
                  --popupSelection;
               }

               this.repaint();
            }

            // Cleared whatever the key was, so the main-screen handler below never sees a key
            // meant for the popup.
            this.pendingKey = 0;
         }

         // The left soft key closes the menu. Up and down wrap: down from 5 goes to 1, and up from
         // 1 goes to 5.
         if (menuOpen == 1) {
            switch(this.pendingKey) {
            case -6:
               menuOpen = 0;
               this.repaint();
               break;
            // Fire acts on the selected row. About and Settings leave menuOpen at 1; the about and
            // settings handlers close it later and use it to tell a menu visit from the first
            // launch.
            case -5:
            case KEY_NUM5:
               // Swaps the two languages and starts Main.translateTask. The placeholder replaces
               // the target only when there is source text to translate.
               if (menuSelection == 2) {
                  if (sourceText.trim().length() != 0) {
                     targetText = uiStrings[18];
                  }

                  int swap = sourceLangIndex;
                  sourceLangIndex = targetLangIndex;
                  targetLangIndex = swap;
                  menuOpen = 0;
                  this.repaint();
                  (new Thread(Main.translateTask)).start();
               }

               // Starts the file selector's thread, enters "/", ends this loop and hands the
               // display to the selector.
               if (menuSelection == 1) {
                  fileSelector = new FileSelector(this);
                  (new Thread(fileSelector)).start();
                  fileSelector.enterDirectory("/");
                  running = false;
                  Main.display.setCurrent(fileSelector);
                  menuOpen = 0;
               }

               // Reopens the language chooser over the main screen.
               if (menuSelection == 4) {
                  settingsVisible = true;
                  this.repaint();
               }

               // Exit calls destroyApp(true) on Main.midlet.
               if (menuSelection == 5) {
                  Main.midlet.destroyApp(true);
               }

               // Shows the about screen; its handler closes the menu when leaving.
               if (menuSelection == 3) {
                  this.aboutVisible = 1;
                  this.repaint();
               }
               break;
            // menuSelection wraps within 1 to 5, matching the five rows drawn.
            case -2:
            case KEY_NUM8:
               menuSelection = menuSelection < 5 ? menuSelection + 1 : 1;
               this.repaint();
               break;
            // Up wraps from row 1 to row 5.
            case -1:
            case KEY_NUM2:
               menuSelection = menuSelection > 1 ? menuSelection - 1 : 5;
               this.repaint();
            }

            this.pendingKey = 0;
         }

         // Main screen with no overlay. # opens the microphone box and * opens the speak popup,
         // each also moving the focus onto its button.
         if (popupOpen == 0 && menuOpen == 0 && this.aboutVisible == 0 && micOpen == 0) {
            // This switch handles only # and *; the next switch handles the soft keys, fire and
            // the arrows.
            switch(this.pendingKey) {
            case KEY_POUND:
               micOpen = 1;
               focusIndex = 6;
               this.repaint();
               break;
            case KEY_STAR:
               popupOpen = 1;
               focusIndex = 5;
               this.repaint();
            }

            // The left soft key opens the menu; the arrows and fire act on focusIndex.
            switch(this.pendingKey) {
            case -6:
               menuOpen = 1;
               this.repaint();
               break;
            // Fire acts on the focused item: a text area opens its text box, a language box opens
            // the picker, and a bottom button opens its overlay.
            case -5:
            case KEY_NUM5:
               // The text box is raised to at least the text length before the text is set, so a
               // long text is not rejected.
               if (focusIndex == 1) {
                  Main.display.setCurrent(this.sourceTextBox);
                  this.sourceTextBox.setMaxSize(Math.max(1024, sourceText.length()));
                  this.sourceTextBox.setString(sourceText);
               }

               // The target box opens only when there is non-blank text to show.
               if (focusIndex == 4 && targetText.trim().length() != 0) {
                  Main.display.setCurrent(this.targetTextBox);
                  this.targetTextBox.setMaxSize(Math.max(1024, targetText.length()));
                  this.targetTextBox.setString(targetText);
               }

               // The picker needs both flags set: this loop ends while Translator's runs.
               // leftToRight tells the picker which box it is filling, and selectIndex starts it
               // on the current language.
               if (focusIndex == 2) {
                  running = false;
                  Translator.running = true;
                  (new Thread(Main.translator)).start();
                  leftToRight = true;
                  Main.translator.selectIndex(sourceLangIndex);
                  Display.getDisplay(Main.midlet).setCurrent(Main.translator);
               }

               if (focusIndex == 3) {
                  running = false;
                  Translator.running = true;
                  (new Thread(Main.translator)).start();
                  leftToRight = false;
                  Main.translator.selectIndex(targetLangIndex);
                  Display.getDisplay(Main.midlet).setCurrent(Main.translator);
               }

               if (focusIndex == 5) {
                  popupOpen = 1;
                  this.repaint();
               }

               // Focus 6 falls through to open the microphone box; any other focus stops here.
               if (focusIndex != 6) {
                  break;
               }

               micOpen = 1;
               this.repaint();
               break;
            // Right and left move only within the pairs 2↔3 (language boxes) and 5↔6 (bottom
            // buttons); other focus values stay put.
            case -4:
            case KEY_NUM6:
               if (focusIndex == 2) {
                  focusIndex = 3;
               }

               if (focusIndex == 5) {
                  focusIndex = 6;
               }

               this.repaint();
               break;
            case -3:
            case KEY_NUM4:
               if (focusIndex == 3) {
                  focusIndex = 2;
               }

               if (focusIndex == 6) {
                  focusIndex = 5;
               }

               this.repaint();
               break;
            // Down steps focus through 1 to 6 and stops at 6. From 0, the first press focuses the
            // source area.
            case -2:
            case KEY_NUM8:
               if (focusIndex < 6) {
                  ++focusIndex;
               }

               this.repaint();
               break;
            case -1:
            case KEY_NUM2:
               // Up stops at 1, so from 0 it stays at 0.
               if (focusIndex > 1) {
                  --focusIndex;
               }

               this.repaint();
            }
         }

         // Clears any key that no handler took, so it does not repeat on the next pass.
         this.pendingKey = 0;

         try {
            // The 10 ms sleep sets the polling rate; a key pressed and released within one pass
            // can be missed.
            Thread.sleep(10L);
         } catch (InterruptedException e) {
         }
      }

   }

   /**
    * Stores only the latest key; a second press before the loop reads the first replaces it.
    */
   public final void keyPressed(int keyCode) {
      this.pendingKey = keyCode;
   }

   /**
    * Clears the key on release, so run only sees a key that is still held down or not yet handled.
    */
   public final void keyReleased(int keyCode) {
      this.pendingKey = 0;
   }

   /**
    * Drags matter only on the about screen. Each one stores the point and repaints, and paint
    * draws a line from it.
    */
   protected final void pointerDragged(int x, int y) {
      if (this.aboutVisible == 1 && x > 0 && y > 0) {
         this.dragActive = 1;
         this.dragX = x;
         this.dragY = y;
         this.repaint();
      }

   }

   /**
    * Acts on a tap at once. Handled checks set x and y to 0, so the later checks in the same call,
    * which need x > 0 or y inside a range, fail.
    */
   protected final void pointerPressed(int x, int y) {
      // Taps are ignored while another screen holds the display and run's loop is not active.
      if (running) {
         // On the update screen, a tap on the right soft key cancels and a tap anywhere else in
         // the bottom bar downloads.
         if (updateVisible) {
            // The cancel area is softKeyWidth wide from the right edge.
            if (x < this.canvasWidth && x > this.canvasWidth - softKeyWidth && y > this.getHeight() - 24) {
               updateVisible = false;
               // Zeroing x keeps the download check below from also matching.
               x = 0;
               this.repaint();
            }

            // Passes the download address to platformRequest and closes the notice; a failure is
            // ignored.
            if (x > 0 && x < this.canvasWidth - softKeyWidth && y > this.getHeight() - 24) {
               try {
                  Main.midlet.platformRequest("http://mobile-tools.example/GT_Mobile_Tools.jar");
               } catch (Exception e) {
               }

               updateVisible = false;
               this.repaint();
               return;
            }
         } else if (settingsVisible) {
            // Tap on the Russian row, as tall as its flag. The first tap selects it and a second
            // tap confirms.
            if (y > this.canvasHeight / 2 - 5 - this.russianFlag.getHeight() && y < this.canvasHeight / 2 - 5 - this.russianFlag.getHeight() + this.russianFlag.getHeight()) {
               // A confirm from the menu swaps the tables back and rebuilds. On the first launch
               // Russian is already active, so only the screen closes and the byte is saved.
               if (this.settingsLangChoice == 0) {
                  if (menuOpen == 1) {
                     byte[] russianChoice;
                     (russianChoice = new byte[1])[0] = 0;
                     uiStrings = russianUiStrings;
                     displayLangNames = this.russianLangNames;
                     Main.translator.layout();
                     this.resetUi();
                     this.repaint();
                     settingsVisible = false;
                     saveRecord("GTSet", russianChoice);
                  } else {
                     settingsVisible = false;
                     startupPending = true;
                     byte[] firstChoice;
                     (firstChoice = new byte[1])[0] = 0;
                     saveRecord("GTSet", firstChoice);
                  }
               } else {
                  this.settingsLangChoice = 0;
               }

               // Zeroing y stops the English-row and bottom-bar checks from firing on the same
               // tap.
               y = 0;
               this.repaint();
            }

            // Tap on the English row, as tall as its flag: the first tap selects it, and a second
            // tap switches the interface and saves byte 1.
            if (y > this.canvasHeight / 2 + 5 && y < this.canvasHeight / 2 + 5 + this.englishFlag.getHeight()) {
               if (this.settingsLangChoice == 1) {
                  byte[] englishChoice;
                  (englishChoice = new byte[1])[0] = 1;
                  uiStrings = englishUiStrings;
                  displayLangNames = this.englishLangNames;
                  Main.translator.layout();
                  if (menuOpen != 1) {
                     startupPending = true;
                  }

                  this.resetUi();
                  this.repaint();
                  settingsVisible = false;
                  this.repaint();
                  saveRecord("GTSet", englishChoice);
               } else {
                  this.settingsLangChoice = 1;
               }

               this.repaint();
               return;
            }

            // A tap anywhere in the bottom bar confirms the current choice, like fire does in run.
            if (y >= this.getHeight() - 24) {
               byte[] settings;
               if (this.settingsLangChoice == 0) {
                  (settings = new byte[1])[0] = 0;
                  uiStrings = russianUiStrings;
                  displayLangNames = this.russianLangNames;
               } else {
                  (settings = new byte[1])[0] = 1;
                  uiStrings = englishUiStrings;
                  displayLangNames = this.englishLangNames;
               }

               Main.translator.layout();
               if (menuOpen != 1) {
                  startupPending = true;
               }

               this.resetUi();
               settingsVisible = false;
               saveRecord("GTSet", settings);
               this.repaint();
            }
         } else {
            // A tap inside the box toggles recording the same way fire does; a tap outside only
            // closes the box.
            if (micOpen == 1) {
               // The box spans micBoxWidth by micBoxHeight, centred and offset by 1 px, matching
               // the fill that paint draws.
               if (x > (this.canvasWidth - this.micBoxWidth) / 2 + 1 && y > (this.canvasHeight - this.micBoxHeight) / 2 + 1 && x < (this.canvasWidth - this.micBoxWidth) / 2 + 1 + this.micBoxWidth && y < (this.canvasHeight - this.micBoxHeight) / 2 + 1 + this.micBoxHeight) {
                  if (!this.micListening) {
                     this.micListening = true;
                     Main.voiceRecorder.startRecording();
                  } else {
                     this.micListening = false;
                     Main.voiceRecorder.stopRecording();
                     sourceText = uiStrings[18];
                     (new Thread(Main.voiceRecorder)).start();
                     micOpen = 0;
                     focusIndex = 0;
                  }
               } else {
                  micOpen = 0;
               }

               // Clearing both coordinates keeps the rest of this call from acting on the same
               // tap.
               x = 0;
               y = 0;
               this.repaint();
            }

            // On the about screen, a tap on the Back soft key closes it and the menu behind it.
            if (this.aboutVisible == 1 && x > 0 && x < softKeyWidth && y > this.getHeight() - 24) {
               this.aboutVisible = 0;
               this.dragActive = 0;
               menuOpen = 0;
               this.repaint();
               x = 0;
               y = 0;
            }

            // A tap left or right of the popup, or above its top row, closes it. It uses the
            // cached popupBackground from drawPopup.
            if (popupOpen == 1) {
               // Zeroing x and y after closing makes the row checks below fail for this tap.
               if (x < this.canvasWidth / 2 - popupBackground.getWidth() / 2 || y < this.canvasHeight - 24 - 44 || x > this.canvasWidth / 2 - popupBackground.getWidth() / 2 + popupBackground.getWidth()) {
                  popupOpen = 0;
                  x = 0;
                  y = 0;
                  this.repaint();
               }

               // A tap in the bar within 19 px either side of the centre also closes the popup.
               if (x > this.canvasWidth / 2 - this.buttonLeft.getWidth() / 2 && x < this.canvasWidth / 2 - this.buttonLeft.getWidth() / 2 + this.buttonLeft.getWidth() && y > this.canvasHeight - 24) {
                  popupOpen = 0;
                  this.repaint();
                  x = 0;
                  y = 0;
               }

               // A tap on the left part of the bar, up to softKeyWidth, closes it too.
               if (x > 0 && x < softKeyWidth && y > this.getHeight() - 24) {
                  popupOpen = 0;
                  this.repaint();
                  x = 0;
                  y = 0;
               }

               // Bottom row, 46 to 24 px above the screen bottom: a tap on an already selected row
               // confirms it, and a tap on the other row only selects it.
               if (x > this.canvasWidth / 2 - popupBackground.getWidth() / 2 && x < this.canvasWidth / 2 - popupBackground.getWidth() / 2 + popupBackground.getWidth() && y > this.canvasHeight - 46 && y < this.canvasHeight - 24) {
                  if (popupSelection == 2) {
                     popupOpen = 0;
                     this.speakRequested = true;
                     this.repaint();
                  } else {
                     popupSelection = 2;
                  }

                  x = 0;
                  y = 0;
                  this.repaint();
               }

               // Top row, 68 to 46 px above the bottom. The bottom-row check zeroes x and y first,
               // so one tap cannot hit both rows.
               if (x > this.canvasWidth / 2 - popupBackground.getWidth() / 2 && x < this.canvasWidth / 2 - popupBackground.getWidth() / 2 + popupBackground.getWidth() && y > this.canvasHeight - 68 && y < this.canvasHeight - 24 - 22) {
                  if (popupSelection == 1) {
                     popupOpen = 0;
                     this.speakRequested = true;
                     this.repaint();
                  } else {
                     popupSelection = 1;
                  }

                  x = 0;
                  y = 0;
                  this.repaint();
               }
            }

            // The about screen takes priority over taps on the menu behind it.
            if (menuOpen == 1 && this.aboutVisible == 0) {
               // A tap on the Menu label closes the menu.
               if (x > 0 && x < menuButtonWidth && y > this.getHeight() - 24) {
                  menuOpen = 0;
                  this.repaint();
                  x = 0;
                  y = 0;
               }

               // A tap right of the panel or above its top row closes the menu.
               if (x > menuBackground.getWidth() + 2 || y < this.canvasHeight - 24 - 110) {
                  menuOpen = 0;
                  x = 0;
                  y = 0;
                  this.repaint();
               }

               // Each row is a 22 px band; the first tap selects a row and a second tap activates
               // it. For example, with a 320 px canvas, row 1 covers y 186 to 208.
               if (x > 0 && x < menuBackground.getWidth() + 2 && y > this.canvasHeight - 24 - 110 && y < this.canvasHeight - 24 - 88) {
                  if (menuSelection == 1) {
                     fileSelector = new FileSelector(this);
                     (new Thread(fileSelector)).start();
                     fileSelector.enterDirectory("/");
                     running = false;
                     Main.display.setCurrent(fileSelector);
                     menuOpen = 0;
                     x = 0;
                     y = 0;
                  } else {
                     menuSelection = 1;
                  }

                  this.repaint();
               }

               // Swaps the languages and starts translating. menuSelection ends at 2 either way.
               if (x > 0 && x < menuBackground.getWidth() + 2 && y > this.canvasHeight - 24 - 88 && y < this.canvasHeight - 24 - 66) {
                  if (menuSelection == 2) {
                     if (sourceText.trim().length() != 0) {
                        targetText = uiStrings[18];
                     }

                     int swap = sourceLangIndex;
                     sourceLangIndex = targetLangIndex;
                     targetLangIndex = swap;
                     (new Thread(Main.translateTask)).start();
                     menuOpen = 0;
                     x = 0;
                     y = 0;
                  }

                  // Set on every tap in this band, so the first tap only selects the row.
                  menuSelection = 2;
                  this.repaint();
               }

               // A second tap on About opens it; the menu stays open behind it until about closes.
               if (x > 0 && x < menuBackground.getWidth() + 2 && y > this.canvasHeight - 24 - 66 && y < this.canvasHeight - 24 - 44) {
                  if (menuSelection == 3) {
                     this.aboutVisible = 1;
                  }

                  menuSelection = 3;
                  this.repaint();
               }

               // A second tap on Settings opens the chooser. menuOpen stays 1, which the chooser
               // uses to tell this from the first launch.
               if (x > 0 && x < menuBackground.getWidth() + 2 && y > this.canvasHeight - 24 - 44 && y < this.canvasHeight - 24 - 22) {
                  if (menuSelection == 4) {
                     settingsVisible = true;
                  }

                  menuSelection = 4;
                  this.repaint();
               }

               // A second tap on Exit calls destroyApp(true).
               if (x > 0 && x < menuBackground.getWidth() + 2 && y > this.canvasHeight - 24 - 22 && y < this.canvasHeight - 24) {
                  if (menuSelection == 5) {
                     Main.midlet.destroyApp(true);
                  }

                  menuSelection = 5;
                  this.repaint();
               }
            }

            // Main-screen taps go to the Menu label, the two bottom buttons, the two text areas,
            // the two language boxes or the swap icon.
            if (popupOpen == 0 && menuOpen == 0 && this.aboutVisible == 0 && micOpen == 0) {
               // The Menu label area is tested whatever the screen width, even when paint does not
               // draw the label.
               if (x > 0 && x < menuButtonWidth && y > this.getHeight() - 24) {
                  menuOpen = 1;
                  this.repaint();
                  x = 0;
                  y = 0;
               }

               // The speak button spans the 38 px left of the centre; the microphone button spans
               // the 38 px right of it.
               if (x > this.canvasWidth / 2 - this.buttonLeft.getWidth() && x < this.canvasWidth / 2 && y > this.canvasHeight - 24) {
                  popupOpen = 1;
                  focusIndex = 5;
                  this.repaint();
                  x = 0;
                  y = 0;
               }

               if (x > this.canvasWidth / 2 && x < this.canvasWidth / 2 + this.buttonLeft.getWidth() && y > this.canvasHeight - 24) {
                  focusIndex = 6;
                  micOpen = 1;
                  x = 0;
                  y = 0;
                  this.repaint();
               }

               // The first tap only focuses the source area. A tap while it is already focused
               // opens the text box, which this and earlier taps have already filled.
               if (x > 2 && x < this.canvasWidth - 2 && y > 24 && y < sourceAreaHeight + 24) {
                  x = 0;
                  y = 0;
                  // x and y are already zeroed, so the later checks skip this tap whichever branch
                  // runs.
                  if (focusIndex == 1) {
                     Main.display.setCurrent(this.sourceTextBox);
                  }

                  // Runs on every tap here, so the box always holds the current text when it is
                  // shown.
                  this.sourceTextBox.setMaxSize(Math.max(1024, sourceText.length()));
                  this.sourceTextBox.setString(sourceText);
                  focusIndex = 1;
                  this.repaint();
               }

               // The target band starts at targetAreaTop and is sourceAreaHeight tall. A second
               // tap opens the box only when there is non-blank text.
               if (x > 2 && x < this.canvasWidth - 2 && y > targetAreaTop && y < sourceAreaHeight + targetAreaTop) {
                  if (focusIndex == 4 && targetText.trim().length() != 0) {
                     Main.display.setCurrent(this.targetTextBox);
                  }

                  this.targetTextBox.setMaxSize(Math.max(1024, targetText.length()));
                  this.targetTextBox.setString(targetText);
                  focusIndex = 4;
                  this.repaint();
                  x = 0;
                  y = 0;
               }

               // The first tap focuses the source language box; a second opens the language picker
               // with leftToRight set, as fire does in run.
               if (x > 2 && x < sourceLangRight && y > langRowTop && y < langRowTop + langRowHeight) {
                  x = 0;
                  y = 0;
                  if (focusIndex == 2) {
                     leftToRight = true;
                     running = false;
                     Translator.running = true;
                     (new Thread(Main.translator)).start();
                     Main.translator.selectIndex(sourceLangIndex);
                     Display.getDisplay(Main.midlet).setCurrent(Main.translator);
                  } else {
                     focusIndex = 2;
                     this.repaint();
                  }
               }

               // Same for the target box, with leftToRight false and the picker starting on
               // targetLangIndex.
               if (x > targetLangLeft && x < this.canvasWidth - 2 && y > langRowTop && y < langRowTop + langRowHeight) {
                  x = 0;
                  y = 0;
                  if (focusIndex == 3) {
                     running = false;
                     Translator.running = true;
                     (new Thread(Main.translator)).start();
                     leftToRight = false;
                     Main.translator.selectIndex(targetLangIndex);
                     Display.getDisplay(Main.midlet).setCurrent(Main.translator);
                  } else {
                     focusIndex = 3;
                     this.repaint();
                  }
               }

               // A tap on the swap icon swaps the languages at once, puts the placeholder in the
               // target when there is source text, and starts Main.translateTask.
               if (x > this.canvasWidth / 2 - this.swapImage.getWidth() / 2 && x < this.canvasWidth / 2 - this.swapImage.getWidth() / 2 + this.swapImage.getWidth() && y > this.canvasHeight / 2 - this.swapImage.getHeight() / 2 && y < this.canvasHeight / 2 - this.swapImage.getHeight() / 2 + this.swapImage.getHeight()) {
                  if (sourceText.trim().length() != 0) {
                     targetText = uiStrings[18];
                  }

                  int swap = sourceLangIndex;
                  sourceLangIndex = targetLangIndex;
                  targetLangIndex = swap;
                  this.repaint();
                  (new Thread(Main.translateTask)).start();
               }
            }
         }

      }
   }

   /**
    * Handles the two text-entry screens: OK on the source box stores the text and starts a
    * translation, and Back on either box returns to Main.canv.
    */
   public final void commandAction(Command command, Displayable displayable) {
      // Back leaves sourceText unchanged, so edits in the box are dropped.
      if (displayable == this.sourceTextBox) {
         if (command == this.backCommand) {
            Main.display.setCurrent(Main.canv);
         }

         // OK always stores the box's text as sourceText, even when it is blank.
         if (command == this.okCommand) {
            // For non-blank text, the target shows the loading placeholder and the display returns
            // to Main.canv.
            if ((sourceText = this.sourceTextBox.getString()).trim().length() != 0) {
               targetText = uiStrings[18];
               Main.display.setCurrent(Main.canv);
               this.repaint();
            }

            // Main.translateTask starts for blank text too; in that case the text box stays on
            // screen.
            this.repaint();
            (new Thread(Main.translateTask)).start();
         }
      }

      // The target box has only Back, which returns to Main.canv.
      if (displayable == this.targetTextBox && command == this.backCommand) {
         Main.display.setCurrent(Main.canv);
      }

   }
}
