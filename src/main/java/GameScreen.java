import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Main menu and profile selection screen
 */
public class GameScreen extends GameCanvas implements Runnable {
    // Resource files used dynamically
    private Image logoImage, gameLogoImage, blendImage, titleImage;
    private Image okImage, backImage;

    // Menu images (loaded dynamically)
    private Image[] menuImages = new Image[GameData.menuImages.length];

    private Image[] menuSelectedImages = new Image[GameData.menuImagesFocused.length];

    // Arrow sprite
    private Sprite arrowSprite = null;
    private Sprite arrowSpriteFlipped = null;
    private Image arrowImage = null;

    // Input states
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean selectPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;

    // Screen dimensions
    private int screenWidth;
    private int screenHeight;

    // Timing
    private long startTime;
    private long currentTime;
    private boolean running = true;

    // Menu state (starts in the main menu)
    private int state = 1000;
    /**
     * Reset to 0 on every state change, because each screen uses its own range.
     */
    private int selectedIndex = 0;

    // Command code (10 = back, 11 = ok, -8 = delete)
    private int commandCode = 10;

    // Player profiles database
    private RecordStoreDatabase profileStore;

    // Profile slots matching database record IDs
    private int[] slotProfiles = new int[5];

    // Selected profile for returning to SetupScreen
    private PlayerRecord selectedProfile;

    // Settings
    private boolean soundOn;
    private boolean vibrationOn;

    // Fonts
    private Font largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font defaultFont = Font.getDefaultFont();

    // Text drawing using font sprites
    private Sprite fontSprite;  // Regular text font
    private Sprite boldFontSprite;  // Bold text font

    // Anchor for text
    private int textAnchor = Graphics.LEFT | Graphics.TOP;

    public Thread gameThread;

    public GameScreen() {
        // Passing true suppresses key events for game actions. UP, DOWN, LEFT, RIGHT and FIRE are
        // therefore polled through getKeyStates in handleInput. The softkeys and the delete key
        // are not game actions, so they still arrive through keyReleased.
        super(true);

        // Read the persisted sound/vibration settings
        soundOn = Racha3D.isSoundOn();
        vibrationOn = Racha3D.isVibrationOn();

        // Load font sprites for text rendering
        Image fontImage = AssetCache.loadImage("/fontes.png");
        // Glyph frames are 6 x 9 px. The bold sheet below uses 8 x 12.
        fontSprite = new Sprite(fontImage, 6, 9);

        Image boldImage = AssetCache.loadImage("/bold.png");
        boldFontSprite = new Sprite(boldImage, 8, 12);

        // Load resources dynamically
        logoImage = RaceScreen.loadImage("/benderlogo.png");
        gameLogoImage = RaceScreen.loadImage("/gamelogo.png");
        blendImage = RaceScreen.loadImage("/blend.png");
        titleImage = RaceScreen.loadImage("/gamelogo.png");
        okImage = RaceScreen.loadImage("/ok.png");
        backImage = RaceScreen.loadImage("/back.png");
        
        // Load arrow sprite for profile selection
        Image seta = RaceScreen.loadImage("/seta.png");
        // Centered on the title image width. The two arrows are placed 24 px right and 8 px left
        // of that point.
        int setaX = titleImage.getWidth() / 2 - seta.getWidth() / 2;
        arrowImage = seta;
        arrowSprite = new Sprite(seta);
        arrowSprite.setPosition(setaX + 24, 150);
        arrowSpriteFlipped = new Sprite(seta);
        arrowSpriteFlipped.setPosition(setaX - 8, 150);
        arrowSpriteFlipped.setTransform(Sprite.TRANS_MIRROR);

        // Load menu images dynamically
        for (int i = 0; i < GameData.menuImages.length; i++) {
            menuImages[i] = RaceScreen.loadImage(GameData.menuImages[i]);
            menuSelectedImages[i] = RaceScreen.loadImage(GameData.menuImagesFocused[i]);
        }

        startTime = System.currentTimeMillis();
        // Read before full-screen mode is set. sizeChanged replaces these when the canvas size
        // changes.
        screenHeight = getHeight();
        screenWidth = getWidth();

        // Initialize profiles database
        profileStore = new RecordStoreDatabase("DragRaceBD");

        setFullScreenMode(true);

        // Start game thread
        gameThread = new Thread(this);
        // Started last, so every field the loop and paint use is already set.
        gameThread.start();
    }

    public synchronized void paint(Graphics g) {
        // Always clear the screen first
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // currentTime is written only by the run loop, so this is the elapsed time as of the
        // latest loop pass rather than of this paint call.
        long currentStart = currentTime - startTime;

        if (currentStart < 2000 && !Racha3D.gameRunning) {
            // Logo screen - first 2 seconds
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(logoImage, getWidth() / 2 - logoImage.getWidth() / 2,
                    getHeight() / 2 - logoImage.getHeight() / 2, textAnchor);
        } else if (currentStart < 4000 && !Racha3D.gameRunning) {
            // Game logo screen - next 2 seconds
            g.drawImage(gameLogoImage, 0, 0, textAnchor);
        } else {
            // Setting the flag here makes every later GameScreen skip both splash phases and go
            // straight to the menu.
            if (!Racha3D.gameRunning) {
                Racha3D.gameRunning = true;
            }

            // Draw title background at top (at y=0) to provide background for entire screen
            g.drawImage(titleImage, 0, 0, textAnchor);

            // Draw blend image at y=86
            drawBlend(g);

            // Draw based on current state
            switch (state) {
                case 1000:
                    // Main menu with dynamically loaded images
                    for (int i = 0; i < GameData.menuImages.length; i++) {
                        // Rows are 17 px apart starting at y = 93, so row 2 sits at 127.
                        int yMain = 93 + (17 * i);
                        g.drawImage(menuImages[i], 54, yMain, textAnchor);
                    }
                    // The focused image is drawn over the plain one at the same position.
                    int yMainSelected = 93 + (17 * selectedIndex);
                    g.drawImage(menuSelectedImages[selectedIndex], 54, yMainSelected, textAnchor);
                    break;

                case 1001:
                    // Profiles loading screen
                    // Draw arrow at selected slot position
                    int yArrow = 94 + (20 * selectedIndex);
                    // Profile rows are 20 px apart starting at y = 94, so slot 4 is at 174. In
                    // MIDP an anchor of 0 means TOP | LEFT.
                    g.drawImage(arrowImage, 1, yArrow, 0);

                    // Draw profile slot numbers (1-5)
                    for (int i = 0; i < 5; i++) {
                        g.drawString("" + (i + 1) + ": ", 15, 94 + (20 * i), 0);
                    }
                    drawProfileList(g);

                    // Draw back and ok buttons
                    g.drawImage(backImage, 1, titleImage.getHeight() - backImage.getHeight(), textAnchor);
                    g.drawImage(okImage, titleImage.getWidth() - okImage.getWidth(),
                            titleImage.getHeight() - okImage.getHeight(), textAnchor);

                    g.setFont(defaultFont);
                    break;

                // This hands over from inside paint and ends the loop. shutdown then skips the
                // setup screen for this state.
                case 1002:
                    // Hand over to Racha3D and stop this screen
                    Racha3D.getInstance().showNewProfileForm();
                    running = false;
                    break;

                case 1003:
                    // Settings screen
                    // Draw "sound" and "vibra" texts
                    GameUtil.drawText(boldFontSprite, "sound ", GameData.fontChars, 
                        g, 20, 100, 168, 0);
                    if (soundOn) {
                        GameUtil.drawText(boldFontSprite, "on", GameData.fontChars, 
                            g, 68, 100, 168, 0);
                    } else {
                        GameUtil.drawText(boldFontSprite, "off", GameData.fontChars, 
                            g, 68, 100, 168, 0);
                    }
                    GameUtil.drawText(boldFontSprite, "vibra ", GameData.fontChars, 
                        g, 20, 120, 168, 0);
                    if (vibrationOn) {
                        GameUtil.drawText(boldFontSprite, "on", GameData.fontChars, 
                            g, 68, 120, 168, 0);
                    } else {
                        GameUtil.drawText(boldFontSprite, "off", GameData.fontChars, 
                            g, 68, 120, 168, 0);
                    }

                    // Draw arrow next to selected option
                    if (selectedIndex == 0) {
                        arrowSprite.setPosition(5, 95);
                    } else {
                        arrowSprite.setPosition(5, 115);
                    }
                    arrowSprite.paint(g);

                    // Draw back and OK buttons at bottom corners
                    g.drawImage(backImage, 1, titleImage.getHeight() - backImage.getHeight(), textAnchor);
                    g.drawImage(okImage, titleImage.getWidth() - okImage.getWidth(),
                            titleImage.getHeight() - okImage.getHeight(), textAnchor);
                    break;

                // Ends the loop. shutdown then skips the setup screen for this state, as it does
                // for 1002.
                case 1004:
                    // Return to SetupScreen to show help menu
                    running = false;
                    Racha3D.getInstance().showHelp();
                    break;

                case 1005:
                    // About screen
                    String[] aboutText = {
                            "drag race 3d",
                            "game developed by:",
                            "acme",
                            "game studio",
                            "for more information:",
                            "www.acme.example"
                    };

                    // Draw game title
                    GameUtil.drawText(boldFontSprite, aboutText[0], GameData.fontChars, 
                        g, titleImage.getWidth() / 2 - 48, 94, 168, 0);
                    // Draw version
                    GameUtil.drawText(fontSprite, "v1.0.0", GameData.fontChars, 
                        g, titleImage.getWidth() / 2 - 18, 106, 168, 0);
                    // Draw "game developed by:"
                    GameUtil.drawText(fontSprite, aboutText[1], GameData.fontChars, 
                        g, titleImage.getWidth() / 2 - 52, 126, 168, 0);
                    // Draw developer name
                    GameUtil.drawText(boldFontSprite, aboutText[2], GameData.fontChars, 
                        g, titleImage.getWidth() / 2 - 24, 144, 168, 0);
                    // Draw developer name, second line
                    GameUtil.drawText(fontSprite, aboutText[3], GameData.fontChars, 
                        g, titleImage.getWidth() / 2 - 48, 156, 168, 0);
                    // Draw "for more information:"
                    GameUtil.drawText(fontSprite, aboutText[4], GameData.fontChars, 
                        g, titleImage.getWidth() / 2 - 63, 180, 168, 0);
                    // Draw website
                    GameUtil.drawText(fontSprite, aboutText[5], GameData.fontChars, 
                        g, titleImage.getWidth() / 2 - 69, 188, 168, 0);

                    // Draw back button - bottom left corner only
                    g.drawImage(backImage, 1, titleImage.getHeight() - backImage.getHeight(), textAnchor);
                    break;

                case 1006:
                    // Exit the application
                    Racha3D.getInstance().exitApp();
                    break;

                case 1007:
                    // Delete confirmation popup
                    int delCenterX = titleImage.getWidth() / 2;
                    String line1 = "do you want to erase";
                    String line2 = "this file?";

                    // First row using font sprite
                    GameUtil.drawText(fontSprite, line1, GameData.fontChars, 
                        g, 28, 93, 176, 0);

                    // Second row using font sprite
                    GameUtil.drawText(fontSprite, line2, GameData.fontChars, 
                        g, 57, 105, 146, 0);

                    // Third row - profile name, centered
                    String profileNameStr = profileStore.readRecord(slotProfiles[selectedIndex]).getName();
                    g.setFont(largeBoldFont);
                    g.drawString(profileNameStr, delCenterX, 132, Graphics.TOP | Graphics.HCENTER);
                    g.setFont(defaultFont);

                    // Fourth row - warning text using font sprite
                    GameUtil.drawText(fontSprite, "all data will be lost", 
                        GameData.fontChars, g, 28, 176, 166, 0);

                    // Draw OK and BACK buttons at bottom corners
                    g.drawImage(okImage, titleImage.getWidth() - okImage.getWidth() - 1,
                            titleImage.getHeight() - okImage.getHeight() - 1, textAnchor);
                    g.drawImage(backImage, 1, titleImage.getHeight() - backImage.getHeight() - 1, textAnchor);
                    break;

                case 1008:
                    // Max profiles reached
                    String maxProfilesRow1 = "you can't create more profiles because the slots are full.";
                    String maxProfilesRow2 = "you can erase an existing record pressing 'c key' on it in the loading menu.";

                    // Draw text using font sprite
                    GameUtil.drawText(fontSprite, maxProfilesRow1, GameData.fontChars, 
                        g, 8, 93, 168, 0);
                    GameUtil.drawText(fontSprite, maxProfilesRow2, GameData.fontChars, 
                        g, 8, 144, 168, 0);

                    // Draw back button only
                    g.drawImage(backImage, 1, titleImage.getHeight() - backImage.getHeight() - 1, textAnchor);
                    break;

                case 2003:
                    // Loading screen shown while leaving this screen
                    Racha3D.drawLoading(g, getWidth(), getHeight());
                    break;

                default:
                    break;
            }

            g.setColor(0xFFFFFF);
        }
    }

    public void drawBlend(Graphics g) {
        g.drawImage(blendImage, 0, 86, textAnchor);
    }

    /**
     * Draw profile list in the loading screen
     */
    private void drawProfileList(Graphics g) {
        if (profileStore != null) {
            // Draw all 5 slots - empty or with records
            for (int i = 0; i < 5; i++) {
                int y = 94 + (20 * i);
                // -1 marks an empty slot. Any other value is a record ID, read from the store on
                // every frame.
                if (slotProfiles[i] == -1) {
                    // Empty slot
                    g.drawString("Empty", 30, y, textAnchor);
                } else {
                    // Load record from database by ID and display name
                    PlayerRecord player = profileStore.readRecord(slotProfiles[i]);
                    g.drawString(player.getName(), 30, y, textAnchor);
                }
            }
        }
    }

    /**
     * Load profile slots from database
     */
    private void loadSlots() {
        if (profileStore != null) {
            int recordCount = profileStore.getRecordCount();
            // Slots are filled from index recordCount - 1 downward, so the first record in store
            // order lands in the highest used slot. With 3 records, slots 2, 1 and 0 get the
            // first, second and third IDs, and slots 3 and 4 become -1. More than 5 records would
            // index past the array.
            int i = recordCount - 1;  // Filled from the last used slot down to 0

            if (recordCount > 0) {
                slotProfiles[i--] = profileStore.firstRecordId();
            }

            // Walk through remaining records in store order
            for (int j = 1; j < profileStore.getRecordCount(); j++) {
                // Assign subsequent records sequentially to lower slots
                slotProfiles[i--] = profileStore.nextRecordId();
            }

            // Fill remaining slots with -1 (empty)
            if (recordCount < 5) {
                // Slots at or above recordCount become -1. With 0 records, all five slots are
                // empty.
                for (int k = 5 - 1; k > recordCount - 1; k--) {
                    slotProfiles[k] = -1;
                }
            }
        }
    }

    public void run() {
        while (running) {
            currentTime = System.currentTimeMillis();
            handleInput();
            repaint();

            try {
                // With 20 ms between passes there are at most about 50 polls and repaints per
                // second. An interrupted sleep just starts the next pass early.
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }
        // Runs once on the loop thread, after running has been cleared by a selection or by paint.
        shutdown();
    }

    public void handleInput() {
        int input = getKeyStates();

        // Check key states (polling)
        if ((input & GameCanvas.UP_PRESSED) != 0) {
            // The pressed flags turn a held key into a single press: the action fires only on the
            // first poll that sees the key down.
            if (!upPressed) {
                upPressed = true;
                if (state == 1000 || state == 1001 || state == 1003) {
                    if (selectedIndex > 0)
                        selectedIndex--;
                }
            }
        } else {
            upPressed = false;
        }

        if ((input & GameCanvas.DOWN_PRESSED) != 0) {
            if (!downPressed) {
                downPressed = true;
                // Limits are the last main-menu row, the 5 profile slots (0 to 4) and the 2
                // settings rows.
                if (state == 1000) {
                    if (selectedIndex < GameData.menuImages.length - 1)
                        selectedIndex++;
                } else if (state == 1001) {
                    if (selectedIndex < 4)
                        selectedIndex++;
                } else if (state == 1003) {
                    if (selectedIndex < 1)
                        selectedIndex++;
                }
            }
        } else {
            downPressed = false;
        }

        if ((input & GameCanvas.LEFT_PRESSED) != 0) {
            if (state == 1003) {
                if (!leftPressed) {
                    leftPressed = true;
                    if (selectedIndex == 0)
                        soundOn = false;
                    else if (selectedIndex == 1)
                        vibrationOn = false;
                }
            }
        } else {
            leftPressed = false;
        }

        if ((input & GameCanvas.RIGHT_PRESSED) != 0) {
            if (state == 1003 && !rightPressed) {
                rightPressed = true;
                if (selectedIndex == 0)
                    soundOn = true;
                else if (selectedIndex == 1)
                    vibrationOn = true;
            }
        } else {
            rightPressed = false;
        }

        if ((input & GameCanvas.FIRE_PRESSED) != 0) {
            if (!selectPressed) {
                selectPressed = true;
                // FIRE = OK (code 11), except in main menu and about screen
                if (state == 1000 || state == 1005) {
                    // Keep commandCode as is
                } else {
                    // Everywhere else FIRE means OK (11). In 1000 and 1005 the code is left alone.
                    // Leaving the main menu always resets it to 10, so FIRE on the about screen
                    // goes back. The main menu does not read commandCode.
                    commandCode = 11; // OK
                }
                handleSelect();
            }
        } else {
            selectPressed = false;
        }
    }

    /**
     * Runs on the UI event thread, separately from the polling loop. Each of these keys acts once,
     * when it is released.
     */
    public void keyReleased(int keyCode) {
        // Handle delete key - only in profile load screen
        if (keyCode == -8) {
            if (state == 1001) {
                commandCode = -8; // DELETE
                handleSelect();
            }
            return;
        }

        // Handle left softkey = back (code 10)
        if (keyCode == -6) {
            // In 1000 and 1005 both softkeys leave commandCode unchanged. The main menu then opens
            // the selected row either way, and the about screen returns because commandCode is 10
            // there.
            if (state == 1000 || state == 1005) {
                // Keep commandCode as is
            } else {
                commandCode = 10; // BACK
            }
            handleSelect();
            return;
        }

        // Handle right softkey = ok (code 11)
        if (keyCode == -7) {
            if (state == 1000 || state == 1005) {
                // Keep commandCode as is
            } else {
                commandCode = 11; // OK
            }
            handleSelect();
            return;
        }
    }

    private synchronized void handleSelect() {
        // Selection is ignored for the first 4000 ms after construction, which matches the two
        // 2000 ms splash phases. The window is counted from startTime even when the splash is
        // skipped because Racha3D.gameRunning is already set.
        if (currentTime - startTime > 4000) {  // Only allow select after logo sequence

            if (state == 1000) {
                // Set state based on selected menu option
                state = GameData.menuActionIds[selectedIndex];
                selectedIndex = 0;
                // Every screen entered from the main menu starts with commandCode 10 (back).
                commandCode = 10;
                // Load slots when entering profile loading screen
                if (state == 1001) {
                    loadSlots();
                } else if (state == 1002) {
                    // All 5 profile slots are used
                    if (profileStore.getRecordCount() == 5) {
                        // With all 5 slots in use, the 1002 entry shows the slots-full screen
                        // instead.
                        state = 1008;
                    }
                }
            } else if (state == 1005 || state == 1008) {
                // Back from about or max-profiles screen
                if (commandCode == 10) {
                    state = 1000;
                    selectedIndex = 0;
                }
            } else if (state == 1001) {
                if (commandCode == 10) {
                    // Back to main menu
                    state = 1000;
                    selectedIndex = 0;
                } else if (commandCode == 11) {
                    // OK on an empty (-1) slot does nothing. On a filled slot the record is kept
                    // for getSelectedProfile and the loop ends. shutdown then shows the setup
                    // screen, because state is still 1001.
                    if (slotProfiles[selectedIndex] != -1) {
                        // Get the selected profile and store it
                        selectedProfile = profileStore.readRecord(slotProfiles[selectedIndex]);
                        running = false;
                    }
                } else if (commandCode == -8) {
                    // Delete key: only works on non-empty slots
                    if (slotProfiles[selectedIndex] != -1) {
                        // The confirmation screen reads slotProfiles[selectedIndex], so it is
                        // entered only from a filled slot. commandCode is cleared so that only a
                        // fresh OK (11) confirms, and any other code backs out.
                        state = 1007;
                        commandCode = 0;
                    }
                }
            } else if (state == 1002) {
                if (commandCode == 10) {
                    state = 1000;
                    selectedIndex = 0;
                } else if (commandCode == 11) {
                    // OK does nothing here
                }
            } else if (state == 1003) {
                // Settings screen
                if (commandCode == 11) {
                    // OK - apply changes
                    Racha3D.setSoundOn(soundOn);
                    Racha3D.setVibrationOn(vibrationOn);
                } else {
                    // Back - restore from persisted settings
                    soundOn = Racha3D.isSoundOn();
                    vibrationOn = Racha3D.isVibrationOn();
                }
                // OK and back both return to the main menu, but only OK writes the values to
                // Racha3D.
                state = 1000;
                selectedIndex = 0;
            } else if (state == 1007) {
                if (commandCode == 11) {
                    // Delete the record from database
                    // selectedIndex is slot index (0-4), slotProfiles[selectedIndex] is the record ID
                    profileStore.deleteRecord(slotProfiles[selectedIndex]);
                    // Mark slot as empty
                    slotProfiles[selectedIndex] = -1;
                    // Return to profiles loading
                    state = 1001;
                    // The other slots keep their record IDs and positions. The list is rebuilt
                    // only when loadSlots runs again on the next entry from the main menu.
                    selectedIndex = 0;
                } else {
                    // Back - return to profiles loading
                    state = 1001;
                    selectedIndex = 0;
                }
            }
        }
    }

    private void shutdown() {
        // Close the profile data store
        profileStore.closeStore();

        // Determine if we should show setup screen
        // Skip setup if leaving from state 1002 or the help menu
        boolean shouldShowSetup = true;
        // This is decided before state is overwritten with 2003. In 1002 and 1004, paint has
        // already handed control to Racha3D.
        if (state == 1002 || state == 1004) {
            shouldShowSetup = false;
        }

        // Set loading state and force final repaint
        state = 2003;
        repaint();
        serviceRepaints();

        // Now show setup screen if needed
        if (shouldShowSetup) {
            Racha3D.getInstance().showSetup();
        }
    }

    /**
     * These size the white clear at the start of paint. The menu screens lay themselves out
     * against the title image instead.
     */
    public void sizeChanged(int w, int h) {
        screenHeight = h;
        screenWidth = w;
    }

    /**
     * Get the selected profile for returning to SetupScreen
     */
    public PlayerRecord getSelectedProfile() {
        // null until OK is pressed on a filled profile slot.
        return selectedProfile;
    }
}
