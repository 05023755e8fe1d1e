import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Heads-up display for the race, drawn over the 3D scene on every frame by paint, with the player
 * and opponent racers read fresh on each frame.
 */
public class RaceScreen {
	private Image[] gearImages = new Image[3]; /* images of a traffic light */
	private Image[] countdownImages = new Image[4]; /* images for a countdown */
	private Racer race; /* the player racer */
	private Racer opponent; /* the opponent racer */
	private int playerHeat; /* player marker position on the progress bar */
	private int opponentHeat; /* opponent marker position on the progress bar */
	private Image marchImage; /* stores the gear image */
	private Image marchDotImage; /* stores the gear image dot */
	private Sprite gearSprite; /* draws the current gear of the player */
	private Image speedometer; /* speedometer background */
	private Sprite[] digitSprites = new Sprite[3]; /* sprites for displaying the speed values */
	private short[] digits = new short[3]; /* sprite tiles used for the display values */

	private Sprite[] nitroSprites = new Sprite[8]; /* segments of the nitro bar */
	private float[] thresholds = new float[8]; /* nitro fuel needed to light each segment */
	private short gearHint = -1; /* hint for shifting gears */
	private Image arrows; /* frame of the lane arrows */
	private Image greenArrows; /* right green arrow */
	private Image leftArrows; /* left green arrow */
	private Image redArrow; /* red arrow: avoid this lane */
	private boolean showRightArrow = false; /* if RightArrow is to be shown */
	private boolean showLeftArrow = false; /* if LeftArrow is to be shown */
	private boolean showRedArrow = false; /* if RedArrow is to be shown i.e. avoid this lane now */

	private Image transparency; /* transparency */

	private boolean finished = false; /* if race is finished */
	private boolean won = false; /* if the congratulations message is to be shown */
	private int screenHeight = RaceCanvas.getScreenHeight(); /* screen height of the canvas */
	private int screenWidth = RaceCanvas.getScreenWidth(); /* screen width of the canvas */
	private Font defaultFont = Font.getDefaultFont(); /* the default font */
	private Font largeFont; /* a larger sized font */

	/*
	 * a screen that represents the actual race play screen
	 * @param race1 the player racer
	 * @param opp the opponent racer (ai comp)
	 */
	public RaceScreen(Racer race1, Racer opp) {
		gearImages[0] = AssetCache.loadImage("/lanterna_verde.png");
		gearImages[1] = AssetCache.loadImage("/lanterna_amarela.png");
		gearImages[2] = AssetCache.loadImage("/lanterna_vermelha.png");
		/* load countdown images */
		for (short i = 0; i < 4; i++) {
			countdownImages[i] = AssetCache.loadImage(GameData.carIcons[i]);
		}
		speedometer = AssetCache.loadImage("/velocimetro.png");
		Image temp = AssetCache.loadImage("/numeros.png");
		for (short i = 0; i < 3; i++) {
			// The number strip is cut into 7x12 frames, so frame n shows digit n; the speed digits
			// and the gear readout share this layout.
			digitSprites[i] = new Sprite(temp, 7, 12);
			digitSprites[i].setPosition(
					GameData.menuPositions[i][0]
							+ screenWidth / 2
							- (speedometer.getWidth() / 2),
					GameData.menuPositions[i][1]);
		}
		// Slots 3 down to 0 take nitroImages 0 to 3 in reverse, mirrored with transform 2
		// (Sprite.TRANS_MIRROR), so the two halves of the bar face each other.
		for (short i = 0; i < 4; i++) {
			Image t = AssetCache.loadImage(GameData.nitroImages[i]);
			nitroSprites[3 - i] = new Sprite(t);
			nitroSprites[3 - i].setTransform(Sprite.TRANS_MIRROR);
		}
		// Slots 4 to 7 reuse the same images unmirrored, in the order 1, 0, 3, 2.
		nitroSprites[4] = new Sprite(AssetCache.loadImage(GameData.nitroImages[1]));
		nitroSprites[5] = new Sprite(AssetCache.loadImage(GameData.nitroImages[0]));
		nitroSprites[6] = new Sprite(AssetCache.loadImage(GameData.nitroImages[3]));
		nitroSprites[7] = new Sprite(AssetCache.loadImage(GameData.nitroImages[2]));
		for (short i = 0; i < 8; i++) {
			nitroSprites[i].setPosition(screenWidth / 2
					- (speedometer.getWidth() / 2)
					+ GameData.hudFrames[i][0], GameData.hudFrames[i][1]);
		}
		float max = GameData.nitroFuel[race1.getCarIndex()][race1
				.getNitroLevel()];
		// thresholds[0] is never read: the first segment lights as soon as the nitro fuel is
		// above zero.
		for (short i = 0; i < 8; i++) {
			thresholds[i] = GameUtil.scaleFloat(100, max, 12 * i);
		}

		marchImage = AssetCache.loadImage("/marcha.png");
		marchDotImage = AssetCache.loadImage("/marcha_ponto.png");
		temp = AssetCache.loadImage("/numeros.png");
		gearSprite = new Sprite(temp, 7, 12);
		gearSprite.setPosition(5 + GameData.hudPositions[5][0],
				GameData.hudPositions[5][1]
						+ RaceCanvas.getScreenHeight()
						- marchImage.getHeight() - 21);

		transparency = AssetCache.loadImage("/transparencia.png");

		greenArrows = AssetCache.loadImage("/setas_fuga_verde_d.png");
		arrows = AssetCache.loadImage("/setas_fuga.png");
		leftArrows = AssetCache.loadImage("/setas_fuga_verde_e.png");
		redArrow = AssetCache.loadImage("/setas_fuga_vermelho.png");

        largeFont = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_LARGE);

		race = race1;
		opponent = opp;
	}

	/**
	 * gets an image file: to reduce code
	 *
	 * @param path the path of the image
	 * @return returns the image
	 */
	public static Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (Exception ex) {
			System.out.println("Error Loading Image2D: " + path);
			ex.printStackTrace();
		}
		return img;
	}

	/**
	 * splits up the digits of the player's current speed
	 *
	 * @param value the value to be converted to digits
	 * @param digits the digits array used as a reference
	 *
	 */
	public void splitDigits(int value, short digits[]) {
		// Splits a value of up to three digits, for example 127 into 1, 2, 7. A value of 1000 or
		// more leaves a first digit above 9, which has no frame in the strip.
		digits[0] = (byte) (value / 100);
		value = value % 100;
		digits[1] = (byte) (value / 10);
		value = value % 10;
		digits[2] = (byte) (value / 1);
	}

	/* information to display as the player */
	public void paint(Graphics g) {
		// Must run before drawing so the hint, markers, digits and arrows all come from the same
		// frame.
		updateState(); /* update the information before it is to be displayed */

		/* gear hints */
		if (gearHint != -1) {
			/* will render gear hint based on the shiftIndex */
			g.drawImage(gearImages[gearHint], screenWidth / 2 - 15, 50,
					Graphics.TOP | Graphics.LEFT);
		}

		/* progress bars */
		g.setColor(0, 0, 0); /* meter */
		g.drawRect(screenWidth - 11, 30, 1, 164);

		g.setColor(255, 255, 255); /* meter background */
		g.drawRect(screenWidth - 12, 30, 3, 164);

		g.setColor(255, 0, 0); /* player and opponent markers */
		// A marker's y is 190 minus its position, so 0 sits at the bottom of the bar (y 190) and
		// the clamped maximum of 160 at the top (y 30).
		g.fillRect(screenWidth - 8, 160 - playerHeat + 30, 4, 4);
		g.fillRect(screenWidth - 16, 160 - opponentHeat + 30, 4, 4);
		g.setColor(255, 255, 255); /* marker outlines */
		g.drawRect(screenWidth - 9, 160 - playerHeat + 29, 5, 5);
		g.drawRect(screenWidth - 17, 160 - opponentHeat + 29, 5, 5);

		/* gears */
		g.drawImage(marchImage, 5, RaceCanvas.getScreenHeight()
				- marchImage.getHeight() - 25, Graphics.TOP | Graphics.LEFT);
		// A shift index of -1 shows frame 10 and no dot; otherwise frame index+1, so index 0 reads
		// as gear 1.
		if (race.getGear() >= 0) {
			g.drawImage(marchDotImage, 5 + GameData.hudPositions[race
					.getGear()][0] + 1,
					GameData.hudPositions[race.getGear()][1] + 1
							+ RaceCanvas.getScreenHeight()
							- marchImage.getHeight() - 25,
					Graphics.TOP | Graphics.LEFT);
			gearSprite.setFrame(race.getGear() + 1);
			gearSprite.paint(g);
		} else {
			gearSprite.setFrame(10);
			gearSprite.paint(g);
		}

		/* speed */
		g.drawImage(speedometer, screenWidth / 2 - speedometer.getWidth() / 2,
				0, Graphics.TOP | Graphics.LEFT);
		for (short i = 0; i < 3; i++) {
			digitSprites[i].setFrame(digits[i]);
			digitSprites[i].paint(g);
		}
		float frac = race.getNitroFuel();
		// Each segment is tested only when the one before it is lit, so the bar always fills
		// without gaps, from slot 7 towards slot 0.
		if (frac > 0) {
			nitroSprites[7].paint(g);
			if (frac > thresholds[1]) {
				nitroSprites[6].paint(g);
				if (frac > thresholds[2]) {
					nitroSprites[5].paint(g);
					if (frac > thresholds[3]) {
						nitroSprites[4].paint(g);
						if (frac > thresholds[4]) {
							nitroSprites[3].paint(g);
							if (frac > thresholds[5]) {
								nitroSprites[2].paint(g);
								if (frac > thresholds[6]) {
									nitroSprites[1].paint(g);
									if (frac > thresholds[7]) {
										nitroSprites[0].paint(g);
									}
								}
							}
						}
					}
				}
			}
		}

		/* lights */
		if (RaceCanvas.getElapsedTime() < 8500
				&& RaceCanvas.getElapsedTime() >= 4000) {
			if (RaceCanvas.getElapsedTime() < 5000) {
				g.drawImage(countdownImages[3], screenWidth / 2
						- countdownImages[3].getWidth() / 2, 90,
						Graphics.TOP | Graphics.LEFT);
			} else if (RaceCanvas.getElapsedTime() < 6000) {
				countdownImages[3] = null;
				g.drawImage(countdownImages[2], screenWidth / 2
						- countdownImages[2].getWidth() / 2, 90,
						Graphics.TOP | Graphics.LEFT);
			} else if (RaceCanvas.getElapsedTime() < 7000) {
				countdownImages[2] = null;
				g.drawImage(countdownImages[1], screenWidth / 2
						- countdownImages[1].getWidth() / 2, 90,
						Graphics.TOP | Graphics.LEFT);
			} else if (RaceCanvas.getElapsedTime() < 8000) {
				countdownImages[1] = null;

				g.drawImage(countdownImages[0], screenWidth / 2
						- countdownImages[0].getWidth() / 2, 80,
						Graphics.TOP | Graphics.LEFT);
			} else if (RaceCanvas.getElapsedTime() < 8500) {
				countdownImages[0] = null;
				System.gc();
			}
		}

		/* upcoming lane markers */
		int left = (screenWidth / 2) - (arrows.getWidth() / 2);
		// The arrow frame is drawn only when at least one arrow is due, and the arrows are placed
		// inside it.
		if (showRightArrow || showLeftArrow || showRedArrow) {
			/* draw stationary arrows */
			g.drawImage(arrows, left, 120, Graphics.TOP | Graphics.LEFT);
			/* if arrow is to be displayed draw it */
			if (showRightArrow) {
				g.drawImage(greenArrows, left + arrows.getWidth()
						- greenArrows.getWidth() - 1, 121, Graphics.TOP
						| Graphics.LEFT);
			}
			if (showLeftArrow) {
				g.drawImage(leftArrows, left + 1, 121, Graphics.TOP
						| Graphics.LEFT);
			}
			if (showRedArrow) {
				g.drawImage(redArrow, left + (arrows.getWidth() / 2)
						- (redArrow.getWidth() / 2), 120 + arrows.getHeight()
						- redArrow.getHeight() - 1, Graphics.TOP
						| Graphics.LEFT);
			}
		}

		int x = screenWidth - 10;
		int y = screenHeight - 7;
		g.setColor(0xffffff);
		g.fillTriangle(x - 4, y - 5, x + 4, y - 5, x, y + 1);
		g.setColor(0x000000);
		g.fillTriangle(x - 2, y - 4, x + 2, y - 4, x, y);

		/* if the race is finished then output winning information */
		if (finished) {
			// Tiles the translucent image down the screen to dim the race behind the result text.
			for (int i = 0; (i * transparency.getHeight()) < RaceCanvas
					.getScreenHeight(); i++) {
				g.drawImage(transparency, 0, i * transparency.getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}

			g.setColor(255, 255, 245);
            g.setFont(largeFont);
			if (race.isEngineBlown()) {
				g.drawString("You blow up", RaceCanvas.getScreenWidth() / 2,
						(RaceCanvas.getScreenHeight() / 2) - 7, Graphics.TOP
								| Graphics.HCENTER);
				g.drawString("your engine...", RaceCanvas.getScreenWidth() / 2,
						(RaceCanvas.getScreenHeight() / 2) + 7, Graphics.TOP
								| Graphics.HCENTER);
			} else {
				/* if player finishes slower than opponent */
				if (RaceCanvas.getInstance().getAiFinishTime() > 0) {
					if ((RaceCanvas.getInstance().getAiFinishTime() < RaceCanvas
							.getInstance().getPlayerFinishTime())
							|| (RaceCanvas.getInstance()
									.getPlayerFinishTime() <= 0)) {
						g.drawString("You Lose!", RaceCanvas
								.getScreenWidth() / 2, RaceCanvas
								.getScreenHeight() / 2, Graphics.TOP
								| Graphics.HCENTER);
					} else {
						if (won) {
							g.drawString("Congratulations!", RaceCanvas
									.getScreenWidth() / 2, (RaceCanvas
									.getScreenHeight() / 2) - 7, Graphics.TOP
									| Graphics.HCENTER);
							g.drawString("You rule the streets!", RaceCanvas
									.getScreenWidth() / 2, (RaceCanvas
									.getScreenHeight() / 2) + 7, Graphics.TOP
									| Graphics.HCENTER);
						} else {
							g.drawString("You Win!", RaceCanvas
									.getScreenWidth() / 2, RaceCanvas
									.getScreenHeight() / 2, Graphics.TOP
									| Graphics.HCENTER);
						}
					}
				} else {
					if (won) {
						g.drawString("Congratulations!", RaceCanvas
								.getScreenWidth() / 2, (RaceCanvas
								.getScreenHeight() / 2) - 7, Graphics.TOP
								| Graphics.HCENTER);
						g.drawString("You rule the streets!", RaceCanvas
								.getScreenWidth() / 2, (RaceCanvas
								.getScreenHeight() / 2) + 7, Graphics.TOP
								| Graphics.HCENTER);
					} else {
						g.drawString("You Win!", RaceCanvas.getScreenWidth() / 2,
								(RaceCanvas.getScreenHeight() / 2), Graphics.TOP
										| Graphics.HCENTER);
					}
				}
			}
			// Restores the default font so the large font does not carry into the next frame.
			g.setFont(defaultFont);
		}
	}

	/*
	 * updates the state of the current player
	 */
	private void updateState() {
		/* gear information */

		int localRpm = race.getRpm() / 100;
		// localRpm is rpm/100. gearHint indexes gearImages, in file order green, yellow, red.
		// While the shift index is -1 the bands are lower: 4500 to 5750, 5750 to 6250, then above
		// 6250. In any other gear they are 6000 to 6800, 6800 to 7200, then above 7200.
		if (race.getGear() == -1) {
			if (localRpm > 4500 && !race.isEngineBlown()) {
				if (localRpm > 4500 && localRpm <= 5750) {
					gearHint = 1;
				} else if (localRpm > 5750 && localRpm <= 6250) {
					gearHint = 0;
				} else if (localRpm > 6250) {
					gearHint = 2;
				}
			} else {
				gearHint = -1;
			}
		} else {
			if (localRpm > 6000 && !race.isEngineBlown()) {

				if (localRpm > 6000 && localRpm <= 6800) {
					gearHint = 1;
				} else if (localRpm > 6800 && localRpm <= 7200) {
					gearHint = 0;
				} else if (localRpm > 7200) {
					gearHint = 2;
				}
			} else {
				gearHint = -1;
			}
		}

		/* progress information */
		playerHeat = GameUtil.scaleInt(
				100,
				GameUtil.scaleInt(170000,
						100, race.getViewZ()), 160);
		// Clamped to 160 so a marker never passes the top of the bar.
		if (playerHeat > 160) {
			playerHeat = 160;
		}
		opponentHeat = GameUtil.scaleInt(
				100,
				GameUtil.scaleInt(
						170000, 100,
						opponent.getViewZ()), 160);
		if (opponentHeat > 160) {
			opponentHeat = 160;
		}

		/* speed digits */
		splitDigits(race.getSpeedKmh(), digits);

		if (!race.isEngineBlown()) {
			// Events are listed per stage and per opponent, and the opponent's car index is
			// 1-based here.
			int[][] oppData = GameData.opponentEvents[opponent.getNitroLevel()][opponent.getCarIndex() - 1];
			/* index of the end marker, or of the last entry when there is none */
			int i = 0;
			for (int k = 0; k < oppData.length; k++) {
				i = k;
				if (oppData[k][0] == -1) {
					break;
				}
			}

			// All three flags are cleared on each frame so that only events still ahead can turn
			// an arrow on.
			showRedArrow = false;
			showRightArrow = false;
			showLeftArrow = false;

			for (int j = 0; j < i; j++) {
				// Only events ahead of the player and less than 15000 distance units away count.
				if (oppData[j][2] > race.getViewZ()
						&& oppData[j][2] - race.getViewZ() < 15000) {
					// In lane 0, a type 10 event with value 2 shows red and a type 11 event with
					// value 0 shows the right arrow. Lane 1 swaps the two types and shows the left
					// arrow instead.
					if (race.getLaneSide() == 0) {
						if (oppData[j][0] == 10) {
							if (oppData[j][1] == 2) {
								showRedArrow = true;
							}
						} else if (oppData[j][0] == 11 && oppData[j][1] == 0) {
							showRightArrow = true;
						}
					} else if (race.getLaneSide() == 1) {
						if (oppData[j][0] == 11) {
							if (oppData[j][1] == 2) {
								showRedArrow = true;
							}
						} else if (oppData[j][0] == 10 && oppData[j][1] == 0) {
							showLeftArrow = true;
						}
					}
				}
			}
		}
	}

	/* accessors */

	/**
	 * if the race is currently finished
	 *
	 * @param b
	 *            the value to set the finished to
	 */
	public void setFinished(boolean b) {
		finished = b;
	}

	/**
	 * if the congratulations message is shown instead of the plain win message
	 *
	 * @param b
	 *            the value to to set the won to
	 */
	public void setWon(boolean b) {
		won = b;
	}

	/**
	 * if the race is finished
	 *
	 * @return true if the race is finished
	 */
	public boolean isFinished() {
		return finished;
	}
}
