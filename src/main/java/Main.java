/*
 * Entry MIDlet that builds the shared objects once and publishes them through static fields for
 * the rest of the program, then shows the translation canvas and runs it on its own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * J2ME application that translates text.
 * @category Text
 * 
 */
public class Main extends MIDlet {
	
	//fields
	/** Singleton canvas of the program */
	public static TranslateCanvas canv = null;
	/** Display singleton for running and giving to the Canvas */
	public static Display display;
	/** Global reference to the MIDlet itself */
	public static Main midlet;
	/** A singleton voiceRecorder */
	public static VoiceRecorder voiceRecorder;
	/** The singleton NoOpTask */
	public static NoOpTask noOpTask;
	
	public static TranslateTask translateTask = new TranslateTask();
	
	/** The singleton TtsLoader */
	public static TtsLoader ttsLoader = new TtsLoader();
	/** the Translator Canvas singleton */
	public static Translator translator;
			
	//constructor
	public Main() {
		canv = new TranslateCanvas();
		noOpTask = new NoOpTask();
		voiceRecorder = new VoiceRecorder();
		midlet = this;
		translator = new Translator(canv);
		// Constructing the selector calls layout, which starts its run thread; clearing the shared
		// static flag here makes that thread leave its loop.
		Translator.running = false;
		
		//store the display to be able to switch views
		display = Display.getDisplay(this);
	}
	
	/**
	 * Each call starts another thread on canv.
	 */
	public void startApp() {
		//tell the display to show our canvas and start its thread
		Main.display.setCurrent(canv);
		(new Thread(canv)).start();
		canv.repaint();
	}
	
	/**
	 * The proxy that the MIDlet attribute Proxy-URL names, or the request's own without it.
	 */
	public static String proxy(String own) {
		String url = midlet.getAppProperty("Proxy-URL");
		return url != null ? url : own;
	}
	
	public void pauseApp() {}
	
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

}
