/*
 * Runs the pre-race menu as a full-screen canvas with its own thread: an upgrade shop (screen
 * 2000), a road picker (2001), an opponent and bet picker (2002) and a loading screen (2003). The
 * thread calls update, which reads held game keys through getKeyStates and routes them to the
 * handler for the current screen, then repaints. Soft keys arrive instead through keyPressed and
 * keyReleased and go to handleAction, which moves between screens, spends money from the
 * PlayerRecord and, on leaving, saves the profile and hands control to the Racha3D midlet. The
 * screen, cursor, category, bet and page fields are shared by both paths.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MenuCanvas extends GameCanvas implements Runnable {

   private PlayerRecord profile;
   private Racha3D midlet;
   private long lastFrameTime;
   private float deltaSeconds;
   private boolean running;
   private int screen;
   private Player menuMusic;
   /**
    * Player setup handed to the midlet when a race starts; handleAction puts zero in slot 0, the
    * profile state in slot 1 and the engine, wheel and nitro levels, each raised by that state, in
    * slots 2 to 4.
    */
   private short[] racerCounts;
   /**
    * Opponent setup handed to the midlet: slot 0 is the chosen page plus one, slot 1 the category
    * and slots 2 to 4 the bet index.
    */
   private short[] opponentCodes;
   private Image okImage;
   private Image backImage;
   private Image exitImage;
   private Sprite fontSprite;
   private Sprite boldSprite;
   private Sprite boldYellowSprite;
   /**
    * Each held flag turns its key into a one-shot press: a handler acts only on the frame the bit
    * first appears and clears the flag once it is gone, so holding a key moves the cursor a single
    * step.
    */
   private boolean upHeld;
   private boolean downHeld;
   private boolean leftHeld;
   private boolean rightHeld;
   private boolean fireHeld;
   private Image background = null;
   /**
    * Shared cursor: on the shop it runs 0 to 6 with selectedRow 0 to 2; on the road screen it runs
    * 0 to 2; handleAction resets it on every screen change.
    */
   private int selectedColumn = 0;
   private int selectedRow = 0;
   private Font smallFont;
   private Font defaultFont;
   private Font boldFont;
   private boolean soundEnabled;
   private Image levelsImage;
   private Image selectButton;
   private Image selectButtonOver;
   private Image cartImage;
   private Image cartBikeImage;
   /**
    * Outcome of the last shop action, drawn by paintHint: 1 shows nothing, 0 and the negative
    * codes come from tryPurchase, and 5 is set when money falls short of the price.
    */
   private int lastResult;
   private Image[] titleImages;
   private Image[] levelImages;
   private Image roadDisabledImage;
   private Image roadSelectedImage;
   private Image arrowImage;
   private Image arrowActiveImage;
   private Sprite arrowSprite;
   private Sprite arrowActiveSprite;
   /**
    * Road category, 0 or 1; each category holds two roads, so a road's index is category * 2 plus
    * its slot.
    */
   private short category;
   /**
    * Index of the highlighted road from 0 to 3, or -1 while the cursor rests on a category arrow;
    * it picks the row of GameData.bets and is compared with the profile tier.
    */
   private short betIndex;
   private Image[] bannerImages;
   private Image[] bannerSubImages;
   private Image enemyTextImage;
   /**
    * Opponent page on screen 2002, kept between 0 and 2 by handleCustomKeys.
    */
   private short customPage;
   /**
    * Set when the bet could not be paid; cleared on a page change or on going back.
    */
   private boolean notEnoughMoney;
   /**
    * Key code of the last press, compared on release so only a press this canvas saw triggers an
    * action.
    */
   private int pressedKey;
   public Thread thread;

   public MenuCanvas(PlayerRecord profile) {
      // Passing true suppresses key events for game keys, so directions and fire are read only
      // through getKeyStates while soft keys still reach keyPressed and keyReleased.
      super(true);
      this.running = true;
      this.screen = 2000;
      this.racerCounts = new short[5];
      this.opponentCodes = new short[5];
      this.upHeld = false;
      this.downHeld = false;
      this.leftHeld = false;
      this.rightHeld = false;
      this.fireHeld = false;
      // Proportional face, plain style, small size; boldFont below is proportional, bold, medium.
      this.smallFont = Font.getFont(32, 0, 8);
      this.defaultFont = Font.getDefaultFont();
      this.boldFont = Font.getFont(32, 1, 0);
      this.soundEnabled = false;
      this.lastResult = 1;
      this.titleImages = new Image[2];
      this.levelImages = new Image[4];
      this.category = 0;
      this.betIndex = 0;
      this.bannerImages = new Image[3];
      this.bannerSubImages = new Image[3];
      this.customPage = 0;
      this.notEnoughMoney = false;
      this.profile = profile;
      this.midlet = Racha3D.getInstance();
      this.setFullScreenMode(true);
      // The sound flag must be read before loadImages, which creates the menu music only when it
      // is set.
      this.soundEnabled = Racha3D.isSoundOn();
      this.loadImages();
      this.loadMenuBackground();
      this.lastFrameTime = System.currentTimeMillis();
      // The thread starts last, after every image is loaded, because paint and the screen painters
      // draw those images as soon as frames run.
      this.thread = new Thread(this);
      this.thread.start();
   }

   public void run() {
      // The loop ends once handleAction clears running before leaving the menu.
      while(this.running) {
         long now = System.currentTimeMillis();
         // Frame time in seconds: the millisecond difference is stored first and then divided, so
         // 40 ms gives 0.04.
         this.deltaSeconds = now - this.lastFrameTime;
         this.deltaSeconds /= 1000.0F;
         this.lastFrameTime = now;
         this.update();
         this.repaint();

         try {
            // A 20 ms pause between frames keeps the loop near 50 updates a second; an interrupt
            // only ends the pause early.
            Thread.sleep(20L);
         } catch (Exception e) {
            ;
         }
      }

   }

   public void paint(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      // Anchor 20 is TOP | LEFT; 16 | 4 below is the same anchor written out.
      g.drawImage(this.background, 0, 0, 20);

      // A failure while drawing the soft-key labels is swallowed so the screen body below still
      // paints.
      try {
         g.drawImage(this.okImage, this.getWidth() - this.okImage.getWidth(), this.getHeight() - this.okImage.getHeight(), 16 | 4);
         // The left soft key reads exit on the shop screen, where action 10 leaves the menu, and
         // back on the others.
         if (this.screen == 2000) {
            g.drawImage(this.exitImage, -12, this.getHeight() - this.exitImage.getHeight(), 16 | 4);
         } else {
            g.drawImage(this.backImage, 1, this.getHeight() - this.backImage.getHeight(), 16 | 4);
         }
      } catch (Exception e) {
         ;
      }

      if (this.screen == 2000) {
         this.paintLevelSelect(g);
      } else if (this.screen == 2001) {
         this.paintRoadSelect(g);
      } else if (this.screen == 2002) {
         this.paintCustomSelect(g);
      } else if (this.screen == 2003) {
         Racha3D.drawLoading(g, this.getWidth(), this.getHeight());
      }

   }

   /**
    * Screen 2003 has no key handler, so input is ignored while loading.
    */
   public void update() {
      int keys = this.getKeyStates();
      if (this.screen == 2000) {
         this.handleLevelKeys(keys);
      } else if (this.screen == 2001) {
         this.handleRoadKeys(keys);
      } else if (this.screen == 2002) {
         this.handleCustomKeys(keys);
      }

   }

   public void keyPressed(int keyCode) {
      // Only the code is recorded; the action waits for the matching release.
      this.pressedKey = keyCode;
   }

   public void keyReleased(int keyCode) {
      // -6 and -7 are the usual left and right soft key codes. Acting on release keeps a single
      // press from firing twice. A release whose press went to the screen before, as the new
      // profile form's Ok does, is not this screen's.
      if (keyCode != this.pressedKey) {
         return;
      }
      this.pressedKey = 0;
      if (keyCode == -6) {
         this.handleAction(10);
      } else if (keyCode == -7) {
         this.handleAction(11);
      }

   }

   /**
    * Key bits are the GameCanvas constants: 4 left, 32 right, 2 up, 64 down, 256 fire. Columns are
    * upgrade levels and rows are the three parts, nitro, wheels and engine, in the order
    * tryPurchase uses.
    */
   private void handleLevelKeys(int keys) {
      if ((keys & 4) != 0) {
         if (!this.leftHeld) {
            this.leftHeld = true;
            if (this.selectedColumn > 0) {
               --this.selectedColumn;
            }
         }
      } else {
         this.leftHeld = false;
      }

      if ((keys & 32) != 0) {
         if (!this.rightHeld) {
            this.rightHeld = true;
            if (this.selectedColumn < 6) {
               ++this.selectedColumn;
            }
         }
      } else {
         this.rightHeld = false;
      }

      if ((keys & 2) != 0) {
         if (!this.upHeld) {
            this.upHeld = true;
            if (this.selectedRow > 0) {
               --this.selectedRow;
            }
         }
      } else {
         this.upHeld = false;
      }

      if ((keys & 64) != 0) {
         if (!this.downHeld) {
            this.downHeld = true;
            if (this.selectedRow < 2) {
               ++this.selectedRow;
            }
         }
      } else {
         this.downHeld = false;
      }

      if ((keys & 256) != 0) {
         if (!this.fireHeld) {
            this.fireHeld = true;
            // The price is read as prices[row][column], the same cell tryPurchase charges, so the
            // check here covers the amount spent.
            if (this.profile.getMoney() >= GameData.prices[this.selectedRow][this.selectedColumn]) {
               this.lastResult = this.tryPurchase(this.selectedColumn, this.selectedRow);
            } else {
               this.lastResult = 5;
            }
         }
      } else {
         this.fireHeld = false;
      }

   }

   /**
    * Returns 0 on a purchase, -1 when the level is already owned, -2 when it would skip a level,
    * -3 when levels past 3 are locked by a profile state other than 1, and -4 for a negative
    * level; money is spent only when 0 is returned.
    */
   private int tryPurchase(int level, int item) {
      short owned;
      if (level < 3) {
         owned = 0;
         if (item == 0) {
            owned = this.profile.getNitroLevel();
         } else if (item == 1) {
            owned = this.profile.getWheelLevel();
         } else if (item == 2) {
            owned = this.profile.getEngineLevel();
         }

         // A level can be bought only as the next one: with owned 0, level 1 passes since 1 - 0 =
         // 1, while level 2 gives 2 - 0 = 2 and returns -2.
         if (owned >= level) {
            return -1;
         } else if (level - owned >= 2) {
            return -2;
         } else {
            this.profile.spendMoney(GameData.prices[item][level]);
            if (item == 0) {
               this.profile.upgradeNitro();
            } else if (item == 1) {
               this.profile.upgradeWheel();
            } else if (item == 2) {
               this.profile.upgradeEngine();
            }

            return 0;
         }
      } else if (level == 3) {
         if (this.profile.getState() == 1) {
            return -1;
         } else if (this.profile.upgradesMaxed()) {
            this.profile.spendMoney(GameData.prices[item][level]);
            return 0;
         } else {
            return -2;
         }
      } else if (level > 3) {
         if (this.profile.getState() == 1) {
            owned = 0;
            if (item == 0) {
               owned = this.profile.getNitroLevel();
            } else if (item == 1) {
               owned = this.profile.getWheelLevel();
            } else if (item == 2) {
               owned = this.profile.getEngineLevel();
            }

            if (owned >= level - 1) {
               return -1;
            } else if (level - 1 - owned >= 2) {
               return -2;
            } else {
               this.profile.spendMoney(GameData.prices[item][level]);
               if (item == 0) {
                  this.profile.upgradeNitro();
               } else if (item == 1) {
                  this.profile.upgradeWheel();
               } else if (item == 2) {
                  this.profile.upgradeEngine();
               }

               return 0;
            }
         } else {
            return -3;
         }
      } else {
         return -4;
      }
   }

   /**
    * Synchronized with handleAction, which runs on the key-event thread and reads betIndex;
    * without it handleAction could see the -1 written at the start of the recalculation. Category
    * 0 has roads in columns 0 and 1 and the forward arrow in column 2; category 1 has the back
    * arrow in column 0 and roads in columns 1 and 2.
    */
   private synchronized void handleRoadKeys(int keys) {
      if ((keys & 4) != 0) {
         if (!this.leftHeld) {
            this.leftHeld = true;
            if (this.selectedColumn > 0) {
               --this.selectedColumn;
            }
         }
      } else {
         this.leftHeld = false;
      }

      if ((keys & 32) != 0) {
         if (!this.rightHeld) {
            this.rightHeld = true;
            if (this.selectedColumn < 2) {
               ++this.selectedColumn;
            }
         }
      } else {
         this.rightHeld = false;
      }

      if ((keys & 256) != 0) {
         if (!this.fireHeld) {
            this.fireHeld = true;
            // Fire on an arrow flips the category and moves the cursor to the nearest road of the
            // new category; fire on a road does nothing here, since choosing a road is left to
            // handleAction.
            if (this.category == 0) {
               if (this.selectedColumn == 2) {
                  this.selectedColumn = 1;
                  this.category = 1;
               }
            } else if (this.category == 1 && this.selectedColumn == 0) {
               this.selectedColumn = 0;
               this.category = 0;
            }
         }
      } else {
         this.fireHeld = false;
      }

      // Recomputed every frame from category and column: category 1, column 2 gives 3, and an
      // arrow column leaves -1.
      this.betIndex = -1;
      if (this.category == 0) {
         if (this.selectedColumn == 0) {
            this.betIndex = 0;
         } else if (this.selectedColumn == 1) {
            this.betIndex = 1;
         }
      } else if (this.selectedColumn == 1) {
         this.betIndex = 2;
      } else if (this.selectedColumn == 2) {
         this.betIndex = 3;
      }

   }

   /**
    * Pages run from 0 to 2; any page change clears the shortage message, which concerned the
    * previous opponent's bet.
    */
   private void handleCustomKeys(int keys) {
      if ((keys & 32) != 0) {
         if (!this.rightHeld) {
            this.rightHeld = true;
            if (this.customPage != 2) {
               ++this.customPage;
               this.notEnoughMoney = false;
            }
         }
      } else {
         this.rightHeld = false;
      }

      if ((keys & 4) != 0) {
         if (!this.leftHeld) {
            this.leftHeld = true;
            if (this.customPage != 0) {
               --this.customPage;
               this.notEnoughMoney = false;
            }
         }
      } else {
         this.leftHeld = false;
      }

   }

   private void loadImages() {
      this.okImage = AssetCache.loadImage("/ok.png");
      this.backImage = AssetCache.loadImage("/back.png");
      this.exitImage = AssetCache.loadImage("/exit.png");
      Image fonts = AssetCache.loadImage("/fontes.png");
      // Each font sheet is cut into fixed-size frames that GameUtil.drawText picks characters
      // from.
      this.fontSprite = new Sprite(fonts, 6, 9);
      fonts = AssetCache.loadImage("/bold.png");
      this.boldSprite = new Sprite(fonts, 8, 12);
      fonts = AssetCache.loadImage("/bold_amarela.png");
      this.boldYellowSprite = new Sprite(fonts, 8, 11);
      if (this.soundEnabled) {
         try {
            // setLoopCount(-1) repeats the MIDI without end. If creating the player fails,
            // menuMusic stays null and the start below throws, which its own catch logs.
            this.menuMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/menu.midi"), "audio/midi");
            this.menuMusic.setLoopCount(-1);
         } catch (Exception e) {
            System.out.println("Erro ao carregar MIDI:/menu.midi");
         }

         try {
            this.menuMusic.start();
         } catch (Exception e) {
            System.out.println("Erro ao iniciar o arquivo MIDI: /menu.midi");
            e.printStackTrace();
         }
      }

      this.selectButton = AssetCache.loadImage("/select_but.png");
      this.selectButtonOver = AssetCache.loadImage("/select_but_over.png");
      this.levelsImage = AssetCache.loadImage("/levels.png");
      this.cartImage = AssetCache.loadImage("/carrito.png");
      this.cartBikeImage = AssetCache.loadImage("/carrito_mot.png");
      // One title per road category and one image per road, indexed as category * 2 plus slot in
      // paintRoadSelect.
      this.titleImages[0] = AssetCache.loadImage(GameData.roadImages[0]);
      this.titleImages[1] = AssetCache.loadImage(GameData.roadImages[1]);

      for(int i = 0; i < this.levelImages.length; ++i) {
         this.levelImages[i] = AssetCache.loadImage(GameData.classImages[i]);
      }

      this.roadDisabledImage = AssetCache.loadImage("/select_road_dis.png");
      this.arrowImage = AssetCache.loadImage("/seta.png");
      this.arrowActiveImage = AssetCache.loadImage("/setaA.png");
      this.arrowSprite = new Sprite(this.arrowImage);
      this.arrowActiveSprite = new Sprite(this.arrowActiveImage);
      // Transform 2 is Sprite.TRANS_MIRROR, turning the arrow to serve as the left-pointing back
      // arrow; the plain image is drawn directly at the right edge.
      this.arrowSprite.setTransform(2);
      this.arrowActiveSprite.setTransform(2);
      this.arrowSprite.setPosition(3, 170);
      this.arrowActiveSprite.setPosition(3, 170);
      this.roadSelectedImage = AssetCache.loadImage("/select_roadA.png");
      this.enemyTextImage = AssetCache.loadImage("/enemy_text.png");

      for(int i = 0; i < this.bannerImages.length; ++i) {
         this.bannerImages[i] = AssetCache.loadImage(GameData.enemyImages[i]);
         this.bannerSubImages[i] = AssetCache.loadImage(GameData.enemyCarImages[i]);
      }

   }

   public void loadMenuBackground() {
      // The same image serves screen 2002, since loadCustomBackground loads it too.
      this.background = AssetCache.loadImage("/select_custom.png");
   }

   public void paintLevelSelect(Graphics g) {
      g.drawImage(this.cartImage, this.background.getWidth() / 2 - this.cartImage.getWidth() / 2, 30, 20);
      // The bike overlay is drawn over the cart once the profile state is above 0.
      if (this.profile.getState() > 0) {
         g.drawImage(this.cartBikeImage, this.background.getWidth() / 2 - this.cartImage.getWidth() / 2, 30, 20);
      }

      int x = this.background.getWidth() / 2 - this.levelsImage.getWidth() / 2;
      g.drawImage(this.levelsImage, x, 105, 20);
      // Highlight for the cursor cell, placed by the per-cell offsets in GameData.trackPoints
      // relative to the levels image.
      g.drawImage(this.selectButtonOver, x + GameData.trackPoints[this.selectedRow][this.selectedColumn][0], 105 + GameData.trackPoints[this.selectedRow][this.selectedColumn][1], 20);
      GameUtil.drawText(this.boldYellowSprite, "$ " + this.profile.getMoney(), GameData.digitChars, g, 8, 4, 176, 0);
      GameUtil.drawText(this.fontSprite, "piece price:$" + GameData.prices[this.selectedRow][this.selectedColumn], GameData.fontChars, g, 8, 86, 176, 0);
      this.paintHint(this.lastResult, g);

      int i;
      // Marks each owned level of a part from 0 up to its current level; indices past 2 skip
      // column 3, so level 3 lands in column 4, matching the shift in tryPurchase.
      for(i = 0; i <= this.profile.getNitroLevel(); ++i) {
         if (i <= 2) {
            g.drawImage(this.selectButton, x + GameData.trackPoints[0][i][0] + 1, 105 + GameData.trackPoints[0][i][1] + 1, 20);
         } else {
            g.drawImage(this.selectButton, x + GameData.trackPoints[0][i + 1][0] + 1, 105 + GameData.trackPoints[0][i + 1][1] + 1, 20);
         }
      }

      for(i = 0; i <= this.profile.getWheelLevel(); ++i) {
         if (i <= 2) {
            g.drawImage(this.selectButton, x + GameData.trackPoints[1][i][0] + 1, 105 + GameData.trackPoints[1][i][1] + 1, 20);
         } else {
            g.drawImage(this.selectButton, x + GameData.trackPoints[1][i + 1][0] + 1, 105 + GameData.trackPoints[1][i + 1][1] + 1, 20);
         }
      }

      for(i = 0; i <= this.profile.getEngineLevel(); ++i) {
         if (i <= 2) {
            g.drawImage(this.selectButton, x + GameData.trackPoints[2][i][0] + 1, 105 + GameData.trackPoints[2][i][1] + 1, 20);
         } else {
            g.drawImage(this.selectButton, x + GameData.trackPoints[2][i + 1][0] + 1, 105 + GameData.trackPoints[2][i + 1][1] + 1, 20);
         }
      }

      // Column 3 of the first row is marked once the profile state is 1, the same test the column
      // 3 purchase makes.
      if (this.profile.getState() == 1) {
         g.drawImage(this.selectButton, x + GameData.trackPoints[0][3][0] + 1, 105 + GameData.trackPoints[0][3][1] + 1, 20);
      }

   }

   public void loadRoadBackground() {
      this.background = AssetCache.loadImage("/select_road.png");
   }

   public void paintRoadSelect(Graphics g) {
      // Left road sits at a quarter of the width and right road at three quarters; a road whose
      // index exceeds the profile tier gets the disabled overlay, the same test handleAction uses
      // before allowing it.
      g.drawImage(this.titleImages[this.category], this.background.getWidth() / 2 - this.titleImages[this.category].getWidth() / 2, 59, 20);
      g.drawImage(this.levelImages[this.category * 2], this.background.getWidth() / 4 - this.levelImages[this.category * 2].getWidth() / 2, 160, 20);
      if (this.profile.getTier() < this.category * 2) {
         g.drawImage(this.roadDisabledImage, this.background.getWidth() / 4 - this.levelImages[this.category * 2].getWidth() / 2, 160, 20);
      }

      g.drawImage(this.levelImages[this.category * 2 + 1], this.background.getWidth() / 4 * 3 - this.levelImages[this.category * 2 + 1].getWidth() / 2, 160, 20);
      if (this.profile.getTier() < this.category * 2 + 1) {
         g.drawImage(this.roadDisabledImage, this.background.getWidth() / 4 * 3 - this.levelImages[this.category * 2 + 1].getWidth() / 2, 160, 20);
      }

      // Category 0 shows the right arrow toward the next category, category 1 the mirrored left
      // arrow.
      if (this.category == 0) {
         g.drawImage(this.arrowImage, this.getWidth() - 3 - this.arrowImage.getWidth(), 170, 20);
      } else {
         this.arrowSprite.setPosition(3, 170);
         this.arrowSprite.paint(g);
      }

      // The highlight follows the column layout from handleRoadKeys, with the active arrow shown
      // when the cursor is on it.
      if (this.category == 0) {
         if (this.selectedColumn == 0) {
            g.drawImage(this.roadSelectedImage, this.background.getWidth() / 4 - this.roadSelectedImage.getWidth() / 2, 155, 20);
         } else if (this.selectedColumn == 1) {
            g.drawImage(this.roadSelectedImage, this.background.getWidth() / 4 * 3 - this.roadSelectedImage.getWidth() / 2, 155, 20);
         } else if (this.selectedColumn == 2) {
            g.drawImage(this.arrowActiveImage, this.getWidth() - 3 - this.arrowImage.getWidth(), 170, 20);
         }
      } else if (this.category == 1) {
         if (this.selectedColumn == 1) {
            g.drawImage(this.roadSelectedImage, this.background.getWidth() / 4 - this.roadSelectedImage.getWidth() / 2, 155, 20);
         } else if (this.selectedColumn == 2) {
            g.drawImage(this.roadSelectedImage, this.background.getWidth() / 4 * 3 - this.roadSelectedImage.getWidth() / 2, 155, 20);
         } else if (this.selectedColumn == 0) {
            this.arrowActiveSprite.paint(g);
         }
      }

   }

   public void loadCustomBackground() {
      this.background = AssetCache.loadImage("/select_custom.png");
   }

   public void paintCustomSelect(Graphics g) {
      // Reads bets and dialogues by betIndex, and handleAction opens this screen only with a road
      // index from 0 to 3.
      int x = this.background.getWidth() / 2 - this.enemyTextImage.getWidth() / 2;
      g.drawImage(this.enemyTextImage, x, 8, 20);
      g.drawImage(this.bannerImages[this.customPage], x + 7, 15, 20);
      g.drawImage(this.bannerSubImages[this.customPage], this.background.getWidth() / 2 - this.bannerSubImages[this.customPage].getWidth() / 2, 100, 20);
      this.paintStat(this.betIndex, this.customPage, g);
      GameUtil.drawText(this.boldSprite, "bet:$" + GameData.bets[this.betIndex][this.customPage], GameData.fontChars, g, 8, 84, 174, 0);
      GameUtil.drawText(this.boldYellowSprite, "$" + this.profile.getMoney(), GameData.digitChars, g, 0, 84, 172, 8);
      // Arrows show which way handleCustomKeys can still move: right on page 0, both on page 1,
      // left on page 2.
      if (this.customPage == 0) {
         g.drawImage(this.arrowImage, this.getWidth() - 3 - this.arrowImage.getWidth(), 177, 20);
      } else if (this.customPage == 1) {
         g.drawImage(this.arrowImage, this.getWidth() - 3 - this.arrowImage.getWidth(), 177, 20);
         this.arrowSprite.setPosition(3, 177);
         this.arrowSprite.paint(g);
      } else {
         this.arrowSprite.setPosition(3, 177);
         this.arrowSprite.paint(g);
      }

      if (this.profile.isWon(this.betIndex, this.customPage)) {
         GameUtil.drawText(this.fontSprite, "defeated", GameData.fontChars, g, 8, 104, 176, 0);
      }

      if (this.notEnoughMoney) {
         GameUtil.drawText(this.fontSprite, "you dont have enough money", GameData.fontChars, g, 16, 184, 176, 0);
      }

   }

   /**
    * Action 10 goes back one screen, or on the shop screen leaves the menu through the midlet; any
    * other action, in practice 11, goes forward. The running check keeps a second call from
    * leaving twice once the loop has been told to stop.
    */
   public synchronized void handleAction(int action) {
      if (action == 10) {
         if (this.screen == 2000) {
            if (this.running) {
               this.running = false;
               this.leaveMenu();
               this.midlet.returnToMenu();
            }
         } else if (this.screen == 2001) {
            this.loadMenuBackground();
            this.screen = 2000;
            this.selectedColumn = 0;
            this.selectedRow = 0;
         } else if (this.screen == 2002) {
            this.loadRoadBackground();
            this.screen = 2001;
            this.selectedColumn = 0;
            this.notEnoughMoney = false;
         }
      } else if (this.screen == 2000) {
         this.screen = 2001;
         this.loadRoadBackground();
         this.selectedColumn = 0;
      } else if (this.screen == 2001) {
         // Forward is refused while the cursor is on a category arrow or on a road above the
         // profile tier.
         if ((this.category != 0 || this.selectedColumn != 2) && (this.category != 1 || this.selectedColumn != 0)) {
            if (this.betIndex <= this.profile.getTier()) {
               this.midlet.setCategory(this.category);
               this.screen = 2002;
               this.loadCustomBackground();
               this.selectedColumn = 0;
            }
         }
      } else if (this.screen == 2002) {
         // The bet for this road and opponent must be covered; otherwise the shortage message
         // stays until the page changes or the player goes back.
         if (this.profile.getMoney() >= GameData.bets[this.betIndex][this.customPage]) {
            // Each part level is offset by the profile state before it is handed to the race
            // setup.
            this.racerCounts[1] = this.profile.getState();
            this.racerCounts[4] = (short) (this.profile.getNitroLevel() + this.profile.getState());
            this.racerCounts[2] = (short) (this.profile.getEngineLevel() + this.profile.getState());
            this.racerCounts[3] = (short) (this.profile.getWheelLevel() + this.profile.getState());
            this.racerCounts[0] = 0;
            this.midlet.setPlayerSetup(this.racerCounts);
            this.opponentCodes[1] = this.category;
            this.opponentCodes[4] = this.betIndex;
            this.opponentCodes[2] = this.betIndex;
            this.opponentCodes[3] = this.betIndex;
            this.opponentCodes[0] = (short) (this.customPage + 1);
            this.midlet.setOpponentSetup(this.opponentCodes);
            this.midlet.setCategory(this.category);
            this.midlet.setBet(GameData.bets[this.betIndex][this.customPage]);
            if (this.running) {
               this.running = false;
               this.leaveMenu();
               Racha3D.getInstance().startRace();
            }
         } else {
            this.notEnoughMoney = true;
         }
      }

   }

   public void leaveMenu() {
      // Order matters: music stops, the profile is written back to the DragRaceBD record store at
      // its selected slot, then screen 2003 is set and serviceRepaints forces the loading picture
      // to show before the caller moves on.
      if (Racha3D.isSoundOn()) {
         try {
            this.menuMusic.stop();
            this.menuMusic.close();
         } catch (Exception e) {
            System.out.println("Erro ao parar som do Menu: /menu.midi");
            e.printStackTrace();
         }
      }

      RecordStoreDatabase db = new RecordStoreDatabase("DragRaceBD");
      db.updateRecord(this.profile, this.profile.getSelected());
      db.closeStore();
      this.screen = 2003;
      this.repaint();
      this.serviceRepaints();
   }

   public void paintStat(int row, int column, Graphics g) {
      // Shows the first dialogue line for the given road row and opponent column.
      GameUtil.drawText(this.fontSprite, GameData.opponentDialogues[row][column][0], GameData.fontChars, g, 37, 12, 170, 0);
   }

   public void paintHint(int hintIndex, Graphics g) {
      // Result 1 means there is nothing to show.
      if (hintIndex != 1) {
         // Negative purchase results use their absolute value as the index into purchaseMessages.
         GameUtil.drawText(this.fontSprite, GameData.purchaseMessages[Math.abs(hintIndex)], GameData.fontChars, g, 10, 183, 176, 0);
      }

   }
}
