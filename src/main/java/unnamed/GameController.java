/*
 * Central event handler that moves the game between screens. Each scene gets an id and this
 * controller as listener, reports back through onEvent, and onEvent removes that layer from
 * GameCanvas, clears caches and adds or brings forward the next one. The first update() builds the
 * canvas and starts the chain: splash (52), timed screen (17), selection screen (50), main menu
 * (11), result screen (60), then the stage (10). Scene fields are nulled when removed and rebuilt
 * on demand, while the pause flags, level and record store are static and shared.
 */
package unnamed;

import basic.BeginMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Display;

public class GameController implements EventHandler {
    public BeginMidlet midlet;
    private GameCanvas gameCanvas;
    /**
     * Starts true, so only the first update() runs initGame and every later call goes to resume.
     */
    private static boolean firstRun;
    /**
     * paused and menuActive are flipped together by showPauseMenu and resume, so a second pause
     * without a resume in between is ignored.
     */
    private static boolean paused;
    private static boolean menuActive;
    public static int stage;
    private PressAnyKeyScene pauseDialog;
    private StageScreen stageScreen;
    private MainMenuScene mainMenu;
    private PlayScreen messageBox;
    private TimedReturnScreen returnTimer;
    private MessageScreen messageScreen;
    private ConfirmScene retryScreen;
    private PauseMenuScreen pauseMenu;
    private SplashScene gameSelect;
    private LogoScreen splash;
    private DialogScreen dialog;
    /**
     * The level counter persisted by loadRecord and saveRecord. The XUE_SHAN transition increments
     * it, wrapping from 10 through 0 to 1.
     */
    public static byte savedLevel;
    private LevelResultScreen levelSelect;
    static RecordStorage recordStore;
    private static String record;

    static {
        firstRun = true;
        stage = 1;
        savedLevel = 1;
        recordStore = null;
        record = "record";
    }


    /**
     * Opens the store named by the static record string. When the open succeeds, the first int
     * read becomes savedLevel, cast to a byte, and the store is closed. A read failure is only
     * printed and leaves savedLevel unchanged.
     */
    public void loadRecord(int record) {
        if (recordStore == null) {
            recordStore = new RecordStorage();
        }

        if(this.recordStore.open(this.record, 1)) {
            try {
                this.savedLevel = (byte)this.recordStore.readInt();
                this.recordStore.close();
            } catch (final IOException localIOException) {
                localIOException.printStackTrace();
            }
        }
    }

    /**
     * Deletes any existing store first, so the new one holds just the current savedLevel. A write
     * failure is only printed.
     */
    public static void saveRecord(int record) {
        recordStore = new RecordStorage();

        RecordStorage.delete(GameController.record);
        GameController.recordStore.open(GameController.record, 6);
        try {
            GameController.recordStore.writeInt(GameController.savedLevel);
            GameController.recordStore.close();
        }
        catch (final IOException localIOException) {
            localIOException.printStackTrace();
        }
    }

    public GameController(final BeginMidlet midlet) {
        this.midlet = midlet;
    }

    public void update() {
        if (GameController.firstRun) {
            GameController.firstRun = false;
            this.initGame();
        }
        else {
            this.resume();
        }
    }

    private void initLayout() {
        Viewport.setViewport(0, 0, ScreenSize.width, ScreenSize.height);
        Viewport.setFade(12904);
        Viewport.setScroll(7747, 16, 16);
    }

    /**
     * Order matters here. ScreenSize.init must precede initLayout and the scenes, which read its
     * width and height. The canvas is made current and started before the first layer is added to
     * it.
     */
    private void initGame() {
        KeyInput.loadKeyMap();
        ScreenSize.init();
        this.gameCanvas = new GameCanvas(this);
        Display.getDisplay(this.midlet).setCurrent(this.gameCanvas);
        this.gameCanvas.start();
        GameController.menuActive = true;
        this.initLayout();
        (this.splash = new LogoScreen()).loadAssets();
        this.splash.selectItem(640);
        this.splash.init(52, this);
        GameCanvas.addLayer(this.splash);
    }

    public void showMainMenu() {
        if (this.mainMenu == null) {
            this.mainMenu = new MainMenuScene();
        }
        this.mainMenu.finished = true;
        this.mainMenu.onEnter();
        this.mainMenu.init(11, this);
        GameCanvas.addLayer(this.mainMenu);
        // LifeBar stats are reset whenever the main menu appears, including on return from a
        // stage.
        LifeBar.resetStats();
    }

    public void showGameSelect() {
        if (this.gameSelect == null) {
            this.gameSelect = new SplashScene();
        }
        this.gameSelect.onEnter();
        this.gameSelect.init(50, this);
        GameCanvas.addLayer(this.gameSelect);
    }

    /**
     * Settings reuse the timed screen under id 16; when its timer fires, onEvent removes it.
     */
    public void showSettings() {
        if (this.returnTimer == null) {
            this.returnTimer = new TimedReturnScreen();
        }
        this.returnTimer.start();
        this.returnTimer.init(16, this);
        this.returnTimer.finished = true;
        GameCanvas.bringToFront(this.returnTimer);
    }

    /**
     * Help and about share messageBox under ids 12 and 15, and each id simply removes it when its
     * screen reports.
     */
    public void showHelp() {
        if (this.messageBox == null) {
            this.messageBox = new PlayScreen();
        }
        this.messageBox.initLevel();
        this.messageBox.showText("\u6309\u952e\u63a7\u5236:\\n\u65b9\u5411\u952e \u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u6216 \u6570\u5b57\u952e 2\u30014\u30016\u30018\\n\u5de6\u8df3\uff1a\u6570\u5b57\u952e1\\n\u53f3\u8df3 \uff1a\u6570\u5b57\u952e3\\n\u786e\u5b9a:\\n\u786e\u5b9a\u952e\u6216\u6570\u5b57\u952e5\\n\u7cfb\u7edf\u83dc\u5355\uff1a\\n\u5de6\u8f6f\u952e\\n\u8fd4\u56de\u6216\u53d6\u6d88:\\n\u53f3\u8f6f\u952e");
        this.messageBox.showText("\u6309 \u952e \u63a7 \u5236:\\n\u65b9 \u5411 \u952e  \u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3 \u6216  \u6570 \u5b57 \u952e  2\u30014\u30016\u3001 8\\n\u5de6 \u8df3\uff1a\u6570 \u5b57 \u952e  1\\n\u53f3 \u8df3 \uff1a\u6570 \u5b57 \u952e  3\\n\u786e \u5b9a : \\n\u786e \u5b9a \u952e \u6216 \u6570 \u5b57 \u952e 5\\n\u7cfb \u7edf \u83dc \u5355\uff1a\\n\u5de6 \u8f6f \u952e \\n\u8fd4 \u56de \u6216 \u53d6 \u6d88  :\\n\u53f3 \u8f6f \u952e");
        this.messageBox.finished = true;
        this.messageBox.init(12, this);
        GameCanvas.bringToFront(this.messageBox);
    }

    public void showAbout() {
        if (this.messageBox == null) {
            this.messageBox = new PlayScreen();
        }
        this.messageBox.initLevel();
        this.messageBox.showText(" S A M P L E N E T \u793a \u4f8b \u7f51 \u7edc \u516c \u53f8  \\n\u660e \u65e5 \u5728 \u7ebf \u4eca \u65e5 \u518d \u73b0  \\n w w w . s a m p l e n e t . e x a m p l e \\n\u5ba2 \u670d \u7535 \u8bdd \uff1a \\n 0 0 0 - 0 0 0 0 0   0 0 0 \\n s u p p o r t @ s a m p l e n e t . e x a m p l e \\n\u5185 \u5bb9 \u63d0 \u4f9b \uff1a\\n\u793a \u4f8b \u5de5 \u4f5c \u5ba4");
        this.messageBox.finished = true;
        this.messageBox.init(15, this);
        GameCanvas.bringToFront(this.messageBox);
    }

    private void resume() {
        // Only undoes a pause made by showPauseMenu; otherwise it does nothing.
        if (GameController.paused) {
            this.gameCanvas.resume();
            GameController.menuActive = true;
            GameController.paused = false;
        }
    }

    /**
     * Guarded by menuActive, so repeated calls pause the canvas only once. The notice reports
     * under id 200, which only removes it, so the canvas is resumed by the next update().
     */
    public void showPauseMenu() {
        if (GameController.menuActive) {
            this.gameCanvas.pause();
            GameController.menuActive = false;
            GameController.paused = true;
            if (this.pauseDialog == null) {
                this.pauseDialog = new PressAnyKeyScene();
            }
            this.pauseDialog.init(200, this);
            this.pauseDialog.finished = true;
            GameCanvas.bringToFront(this.pauseDialog);
        }
    }

    /**
     * Stops the canvas and clears caches before telling the midlet it is destroyed.
     */
    public void exitGame() {
        this.gameCanvas.stop();
        Resources.clearCaches();
        this.midlet.notifyDestroyed();
    }

    /**
     * Reuses stageScreen when it is still set. init(10) runs before enterStage, so the stage
     * reports under id 10.
     */
    public void loadMap(final String fileName) {
        if (this.stageScreen == null) {
            this.stageScreen = new StageScreen();
        }
        this.stageScreen.init(10, this);
        this.stageScreen.enterStage(fileName);
        GameCanvas.addLayer(this.stageScreen);
    }

    /**
     * Dispatches first on the reporting scene's id, then on cmd or on the param string. The
     * branches for ids 23, 55, 11 and for id 10 with cmd 30 call param.equals, so those scenes
     * must send a non-null param. Branches that leave a screen remove its layer and null the
     * field, so the next visit builds a fresh instance.
     */
    public void onEvent(final int scene, final int cmd, final int param1, final int param2, final String param) {
        if (scene == 50) {
            if (cmd == 10) {
                // Leaving the selection screen also drops any stageScreen layer and clears caches
                // before the main menu loads.
                GameCanvas.removeLayer(this.stageScreen);
                GameCanvas.removeLayer(this.gameSelect);
                this.gameSelect = null;
                Resources.clearCaches();
                this.showMainMenu();
            }
        }
        else if (scene == 23) {// pause menu
            if (param.equals("游戏帮助")) {
                this.showHelp();
            }
            else if (param.equals("关于游戏")) {
                this.showAbout();
            }
            else if (param.equals("回主菜单")) {
                // Layers are enabled while the mode-1 confirm dialog is up; the 不返回主菜单 answer
                // disables them again.
                this.gameCanvas.setLayersEnabled(true);
                GameCanvas.removeLayer(this.dialog);
                this.dialog = null;
                this.dialog = new DialogScreen();
                DialogScreen.mode = 1;
                this.dialog.finished = true;
                this.dialog.init(55, this);
                GameCanvas.bringToFront(this.dialog);
            }
            else if (param.equals("游戏设置")) {
                this.showSettings();
            }
            else if (param.equals("继续游戏")) {
                GameCanvas.removeLayer(this.pauseMenu);
                this.pauseMenu = null;
                Resources.clearCaches();
            }
        }
        else if (scene == 55) {// return-to-main-menu confirmation
            if (param.equals("是返回主菜单")) {
                // Confirming the return tears down the stage, pause menu and dialog, then clears
                // every layer so nothing from the stage stays on the canvas.
                this.stageScreen.releaseCongrats();
                GameCanvas.removeLayer(this.stageScreen);
                GameCanvas.removeLayer(this.pauseMenu);
                GameCanvas.removeLayer(this.dialog);
                this.gameCanvas.clearLayers();
                this.dialog = null;
                this.stageScreen = null;
                Resources.clearCaches();
                this.showMainMenu();
            }
            else if (param.equals("不返回主菜单")) {
                System.out.println("GameManaher:不返回主菜单");
                GameCanvas.removeLayer(this.dialog);
                this.dialog = null;
                this.gameCanvas.setLayersEnabled(false);
            }
        }
        else if (scene == 54) {// exit confirmation
            if (cmd == 1) {// back to main menu
                GameCanvas.removeLayer(this.dialog);
                this.dialog = null;
                Resources.clearCaches();
                this.showMainMenu();
            }
            else if (cmd == 0) {// show the more-games prompt
                GameCanvas.removeLayer(this.dialog);
                this.dialog = null;
                Resources.clearCaches();
                this.gameCanvas.clearLayers();
                // A fresh dialog is built and load() is called before mode 3 is set, because the
                // mode-3 layout draws the logo.
                this.dialog = new DialogScreen();
                this.dialog.load();
                DialogScreen.mode = 3;
                this.dialog.init(53, this);
                GameCanvas.addLayer(this.dialog);
            }
        }
        else if (scene == 53) {// more-games prompt
            if (cmd == 1) {
                // Both answers stop the canvas; this one first sets the static openPromoOnExit
                // flag.
                GameCanvas.openPromoOnExit = true;
                this.gameCanvas.stop();
            }
            else if (cmd == 0) {
                this.gameCanvas.stop();
            }
        }
        else if (scene == 200) {
            // Removing the pause notice leaves paused set until resume runs.
            GameCanvas.removeLayer(this.pauseDialog);
            this.pauseDialog = null;
        }
        else if (scene == 60) {// game start
            GameCanvas.removeLayer(this.levelSelect);
            this.levelSelect = null;
            // The first stage always uses mushroom variant 1; later XUE_SHAN transitions pick it
            // at random.
            StageScreen.loadPending = true;
            StageScreen.messageVisible = true;
            EnemySpawner.mushroomVariant = 1;
            this.loadMap("/map/map11.txt");
        }
        else if (scene == 11) {// main menu
            if (param.equals("游戏帮助")) {
                this.showHelp();
            }
            else if (param.equals("关于游戏")) {
                this.showAbout();
            }
            else if (param.equals("退出游戏")) {
                // The exit prompt is mode 2 and is initialised with id 53, but its answers arrive
                // as scene 54, the id DialogScreen itself uses for mode 2.
                this.dialog = null;
                this.gameCanvas.setLayersEnabled(true);
                if (this.dialog == null) {
                    this.dialog = new DialogScreen();
                }
                DialogScreen.mode = 2;
                this.dialog.init(53, this);
                GameCanvas.bringToFront(this.dialog);
            }
            else if (param.equals("游戏设置")) {
                this.showSettings();
            }
            else if (param.equals("开始游戏")) {
                // The main menu is released before the result screen (id 60) is shown; that
                // screen's event then loads the first map.
                GameCanvas.removeLayer(this.mainMenu);
                this.mainMenu = null;
                Resources.clearCaches();
                (this.levelSelect = new LevelResultScreen()).init(60, this);
                GameCanvas.bringToFront(this.levelSelect);
            }
            else if (param.equals("更多游戏")) {
                // Same exit path as the more-games confirm: set the flag, then stop the canvas.
                GameCanvas.openPromoOnExit = true;
                this.gameCanvas.stop();
            }
        }
        else if (scene == 12) {
            GameCanvas.removeLayer(this.messageBox);
            this.messageBox = null;
        }
        else if (scene == 15) {
            GameCanvas.removeLayer(this.messageBox);
            this.messageBox = null;
        }
        else if (scene == 16) {
            GameCanvas.removeLayer(this.returnTimer);
            this.returnTimer = null;
        }
        else if (scene == 52) {
            // After the splash, a timed screen under id 17 is created and started. start() must
            // come before rendering, because it creates the timer.
            GameCanvas.removeLayer(this.splash);
            this.splash = null;
            (this.returnTimer = new TimedReturnScreen()).finished = true;
            this.returnTimer.init(17, this);
            this.returnTimer.start();
            GameCanvas.addLayer(this.returnTimer);
        }
        else if (scene == 17) {
            GameCanvas.removeLayer(this.returnTimer);
            this.returnTimer = null;
            this.showGameSelect();
        }
        else if (scene == 10) {
            if (cmd == 20) {
                // cmd 20 opens a message with param as its text. A later cmd 21 adds an icon
                // loaded from param and is ignored when no message is open.
                if (this.messageScreen == null) {
                    this.messageScreen = new MessageScreen();
                }
                this.messageScreen.init(20, this);
                this.messageScreen.setText(param);
                this.messageScreen.finished = true;
                GameCanvas.bringToFront(this.messageScreen);
            }
            else if (cmd == 21) {
                if (this.messageScreen != null) {
                    this.messageScreen.showIcon(param);
                }
            }
            else if (cmd == 22) {
                // The stage is dropped before the retry screen (id 22) appears. Its answer either
                // re-enters StageScreen.stageName or returns to the menu.
                GameCanvas.removeLayer(this.stageScreen);
                this.stageScreen = null;
                Resources.clearCaches();
                if (this.retryScreen == null) {
                    this.retryScreen = new ConfirmScene();
                }
                this.retryScreen.init(22, this);
                this.retryScreen.onEnter();
                this.retryScreen.finished = true;
                GameCanvas.bringToFront(this.retryScreen);
                LifeBar.resetStats();
            }
            else if (cmd == 23) {
                if (this.pauseMenu == null) {
                    this.pauseMenu = new PauseMenuScreen();
                }
                // Two different init calls: the first sets the id and listener, the second loads
                // the arrows and options and resets the selection.
                this.pauseMenu.init(23, this);
                this.pauseMenu.init();
                this.pauseMenu.finished = true;
                GameCanvas.bringToFront(this.pauseMenu);
            }
            else if (cmd == 30) {
                if (param.equals("STAGE_SELECT")) {
                    StageScreen.loadPending = true;
                    StageScreen.messageVisible = true;
                    // The stage's trigger text decides the next step; only XUE_SHAN is handled in
                    // this branch.
                    final String trigger = this.stageScreen.getTriggerText();
                    Resources.clearCaches();
                    if (trigger.equals("XUE_SHAN")) {
                        // Wrap example: at 10, savedLevel becomes 0, the main menu is added, and
                        // the increment below leaves it at 1. At 3 it simply becomes 4.
                        if (GameController.savedLevel == 10) {
                            GameController.savedLevel = 0;
                            this.showMainMenu();
                        }
                        ++GameController.savedLevel;
                        // The parity of randomInt(1, 100) picks the variant: 42 gives 1 and 57
                        // gives 2.
                        if (MathUtil.randomInt(1, 100) % 2 == 0) {
                            EnemySpawner.mushroomVariant = 1;
                        }
                        else {
                            EnemySpawner.mushroomVariant = 2;
                        }
                        // stageScreen is still set here, so loadMap reuses it instead of building
                        // a new one.
                        this.loadMap("/map/map11.txt");
                    }
                }
                else if (param.equals("LOAD_MAP")) {
                    // The trigger is read before stageScreen is nulled, because it becomes the next
                    // map path.
                    final String trigger = this.stageScreen.getTriggerText();
                    GameCanvas.removeLayer(this.stageScreen);
                    this.stageScreen = null;
                    Resources.clearCaches();
                    this.loadMap(trigger);
                }
            }
        }
        else if (scene == 20) {// message box
            GameCanvas.removeLayer(this.messageScreen);
            this.messageScreen = null;
        }
        else if (scene == 22) {
            if (cmd == 0) {// continue game
                GameCanvas.removeLayer(this.retryScreen);
                this.retryScreen = null;
                Resources.clearCaches();
                // Retrying re-enters the stage whose name StageScreen.stageName still holds.
                if (this.stageScreen == null) {
                    this.stageScreen = new StageScreen();
                }
                this.stageScreen.init(10, this);
                this.stageScreen.enterStage(StageScreen.stageName);
                GameCanvas.addLayer(this.stageScreen);
            }
            else if (cmd == 1) {// to main menu
                GameCanvas.removeLayer(this.stageScreen);
                this.stageScreen = null;
                GameCanvas.removeLayer(this.retryScreen);
                this.retryScreen = null;
                Resources.clearCaches();
                this.showMainMenu();
            }
        }
    }
}
