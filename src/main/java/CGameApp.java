/*
 * Creates the shared screen, image group 0 and game thread once, then follows the MIDlet
 * lifecycle: startApp starts the thread on its first call and shows the screen, pauseApp clears
 * updatePending, and destroyApp drops references before notifying destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CGameApp extends MIDlet {
	public static CGameApp m_GameApp;
	public GameScreen m_ui;
	private Display display;
	private boolean firstRun;
	
	private GameThread gameThread; 
	
	public CGameApp() {
		CGameApp.m_GameApp = this;
		display = Display.getDisplay(this);
		// Fills the static GameScreen.images before the thread and screen are built.
		GameScreen.loadImages(0);
		gameThread = new GameThread(CGameApp.m_GameApp);
		m_ui = new GameScreen(gameThread);
		this.firstRun = true;
	}

	public final void startApp() {
		// A Thread can be started only once, so a resume after pauseApp only sets updatePending again.
		if(firstRun) {
			gameThread.start();
			firstRun = false;
		}
		gameThread.updatePending = true;
		display.setCurrent(m_ui);
	}

	public final void pauseApp() {
		gameThread.updatePending = false;
	}
	
	public synchronized void quit() {
		display.setCurrent(null);
		gameThread = null;
		m_ui = null;
	}

	public final void destroyApp(boolean flag) {
		quit();
		notifyDestroyed();
	}

}
