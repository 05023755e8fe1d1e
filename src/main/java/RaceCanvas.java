import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class RaceCanvas extends GameCanvas implements Runnable {
	
	private static RaceCanvas instance = null;
	// estagio atual da corrida
	private int currentStage;
	// nivel de dificuldade do oponente
	private int opponentLevel;
	// Pega o base do player
	private short carSetup[] = new short[5];
	// Pega o base do inimigo 
	private short opponentSetup[] = new short[5];
	// short da pista
	private short selectedTrack;
	// Record salvado
	private PlayerRecord gameRecord;
	// Valor apostado na corrida
	private int bet;
	
	private long raceStartTime;
	private long pausePeriodStart;
	private long countdownTimer = 3500L; // tempo ate sair depois do fim da corrida
	
	private static long deltaMillis; // delta do quadro em milissegundos
	private static long elapsedTime = 0L; // tempo decorrida 
	private static long pauseTotalTime = 0L; // tempo total em pausa
	private static long pauseRequestedTime = 0L; // duracao da pausa atual
	private float fractionAccum = 0.0F;
	private float timeForDelay = 0.0F;
	private boolean isMidiPlaying = false;
	private boolean isRaceRunning = true;
	private boolean shiftUpKeyHeld = false;
	private boolean shiftDownKeyHeld = false;
	private boolean paused = false;
	
	private short selectedIndex = 0;
	private boolean lastScanUp = false;
	private boolean lastScanDown = false;
	private boolean pauseConfirmed = false;
	private boolean playerWon = false;
	private boolean raceConcluded = false;
	private boolean autoLaunch = false;
	private boolean vibrated = false;

	private Graphics3D render = new Graphics3D();
	private Graphics screenBuffer;
	private Racha3D app = null;
	
		
	private Racer playerMachine;
	private Racer enemyMachine;
	private AiDriver enemyBrain;
	private float playerFinishTime= 0.0f;
	private float aiFinishTime= 0.0f;
	
	private Actor3D[] roadPieces;
	private Actor3D[] advertisePieces;
	private ObstacleTrack trackRenderer;
	private Actor3D tachNeedle;
	private short lastNeedleAngle;
	private Actor3D[] roadObjects = new Actor3D[2]; //0-1 decorations
	private Actor3D startLine;
	private Actor3D[] shadows = new Actor3D[2]; //0-1
	private int nextSlot = 0;
	private static int screenWidth;
	private static int screenHeight;
	private static LightSetup mainLight;
	private static LightSetup ambientLight;
	
	private TrailEffect leftTrail;
	private TrailEffect rightTrail;
	
	public static Camera scene;
	
	private short cameraPull = 0;
	private boolean cameraBehindCar = false;
	
	private Texture carsTex;
	private Texture roadTex;
	private Texture shadowTexture;
	
	private RaceScreen overlay;
	private Image background;
	private Player midiPlayer;
	
	private Font font = Font.getDefaultFont();
	private Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
	private Font selectedFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private Font titleFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	public Thread gameThread;
	
	//Construtor
	//Constroi o mundo
	public RaceCanvas(short[] playerSetup,
			short[] enemySetup,
			short track,
			PlayerRecord record, int charge) {
		super(true);
		// Coloca no modo full screen
		this.setFullScreenMode(true);
		// Referencia de controle
		instance = this;
		// Application
		app = Racha3D.getInstance();
		
		screenWidth = getWidth();
		screenHeight = getHeight();
		screenBuffer = getGraphics();
		
		elapsedTime = 0L;
		pauseTotalTime = 0L;
		pauseRequestedTime = 0L;
		isMidiPlaying = Racha3D.isSoundOn();
		scene = new Camera();
		scene.resetAll();
		this.selectedTrack = track;
		this.carSetup = playerSetup;
		this.opponentSetup = enemySetup;
		this.gameRecord = record;
		this.bet = charge;
		
		// escolhe o estagio
		
		 currentStage = opponentSetup[2];
		 
		 // decide a dificuldade do oponente
		 opponentLevel = opponentSetup[0] - 1;
		 // carrega os recursos 3D da corrida 
		 loadRaceAssets();						
		 // liga o HUD aos dois carros
		 overlay = new RaceScreen(playerMachine,
				enemyMachine);
		 
		 // captura timer da ultima largada
		 raceStartTime = System.currentTimeMillis();		
		 startGameThread();
	}

	public void run() {		
			
		//Thread da Corrida
		while (isRaceRunning) {
			if (!paused) {
				if (pauseConfirmed) {
					// The pause length is folded into pauseTotalTime only on the first unpaused
					// frame after the menu is confirmed. This must happen before updatePlayTime
					// runs, or the whole pause would count as one frame of race time.
					pauseTotalTime += pauseRequestedTime;
					pauseConfirmed = false;
					playerMachine.setAccelerating(true);
				}
				
				try {
					//captura delta do tempo
					deltaMillis = updatePlayTime();
					
					// Race timeline by elapsed time: 0 to 3000 ms camera zoom-in, 3000 to 7000 ms
					// countdown with engine revving only, then the race until 120000 ms, after
					// which time is up.
					if(elapsedTime< 3000L) {
						//Zoom inicial da camera
						float perc = Math.min(elapsedTime / 2850.0F, 1.0F);
						scene.updateCamera(perc);
					}
					else if(elapsedTime< 7000L) {
						//Animacao depois contador
						if(!cameraBehindCar) {
							//A camera olha para traseira do carro
							cameraBehindCar = true;
							scene.setCameraPosition(playerMachine.getPositionX(), playerMachine.getPositionY() + 260, playerMachine.getPositionZ() - 440);
						}
						readThrottleKey();
						revEngine();
						scene.resetOrientation();
					} 
					else if(playerMachine.isEngineBlown()) {
						finishRace();
					}
					else if(playerMachine.getViewZ() > 170000L) {
						// a corrida e finalizada logo que o carro ultrapassa a linha de chegada
						finishRace();
					}
					else if (elapsedTime < 120000L) { //Limite de 2m da corrida
						// realiza a corrida em si
						raceTick();
						updateHud();
						enemyBrain.update();
					}
					else {
						// tempo limite esgotado
						finishRace();
					}
					recycleRoadTile();
					// define a nova matriz da camera
					scene.combineMatrices();
					//rotacao do ponteiro
					updateTachNeedle();
					//valida se jogador terminou a corrida
					checkFinishTimes();
					//renderizar o mundo
					renderWorld(screenBuffer);
					//desenha na tela o 3D
					flushGraphics();
					// coleta lixo 
					if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / 3L) {
						System.gc();
						Runtime.getRuntime().gc();
					}
				} catch (Exception e) { 
				// realiza tratamento de erro quando o jogo trava
					System.out.println("Erro na Thread Principal");
					e.printStackTrace();
					app.exitApp();
				}
			} else {
				try {					
					//Observa pausa
					updatePauseTime();
					//Verifica o tipo da escolha do player
					pauseMenuInteraction();
					// Inicia o menu de pausa
					renderPauseMenu(screenBuffer);
					//desenha na tela o 3D
					flushGraphics();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(5L);
			} catch (Exception e) {
			}
		}

		// Resources are released and the finish is reported only when the loop ended while not
		// paused. A loop that stops while paused skips this cleanup.
		if (!paused) {
			//libera memoria
			releaseRaceCanvasData();
			Racha3D.getInstance().raceFinished();
		}
	}
	
	private void finishRace() {
		//diminuindo o tempo para finalizacao da corrida
		if (countdownTimer <= 0L) {
			isRaceRunning = false;
		} else {
			countdownTimer -= deltaMillis;
		}
		// Verifica se o resultado foi calculado
		if (!raceConcluded) {
			// The win check depends on these rules: a blown engine (isEngineBlown) counts as a loss, a
			// missing or non-positive player time counts as a loss, and a faster positive AI time
			// counts as a loss. If the AI has no positive time, the player wins.
			if (playerMachine.isEngineBlown()) {
				playerWon = false;
			} else if (RaceCanvas.getInstance().getPlayerFinishTime() <= 0.0F) {
				playerWon = false;
			} else {
				// Carro inimigo terminou a corrida
				if (RaceCanvas.getInstance().getAiFinishTime() > 0.0F) {
					//ve quem chegou primeiro, o player ou o adversário
					if (RaceCanvas.getInstance().getAiFinishTime() <
						RaceCanvas.getInstance().getPlayerFinishTime()) {
						playerWon = false;
					} else {
						playerWon = true;
					}
				} else {
					playerWon = true;
				}
			}
			//grava resultado
			recordResult();
			// The result is written only once, so a long exit countdown cannot pay out or charge
			// credits twice.
			raceConcluded = true;
		}
		if (!vibrated) {
			// The vibration runs once no matter how many post-race frames call this method.
			vibrated = true;
			if (playerMachine.isEngineBlown() && Racha3D.isVibrationOn()) {
				//Vibra celular
				Racha3D.getInstance().getDisplay().vibrate(1000);
			}
		}
		//verifica se a saida foi pressionada
		this.checkExit();
		// avisa o HUD que a corrida acabou
		overlay.setFinished(true);
		// calcula posição do carro do player
		this.updateHud();
		// limpa qualquer injeção de nitro do jogador e oponente
		playerMachine.setNitro(false);
		enemyMachine.setNitro(false);
		// o carro do oponente para de acelerar e freia
		enemyMachine.setAccelerating(false);
		enemyMachine.setBraking(true);
		enemyBrain.update();
		// o carro do player para de acelerar e freia
		playerMachine.setAccelerating(false);
		playerMachine.setBraking(true);
	}

	private void checkExit() {
		if ((getKeyStates() & GAME_C_PRESSED) != 0) {
			this.isRaceRunning = false;
		}
	}

	private void pauseMenuInteraction() {
		int mudancaInteracao = getKeyStates();
		if ((mudancaInteracao & DOWN_PRESSED) != 0) {
			// Verifica se a ultima interacao foi realizada
			if (!this.lastScanDown) {
				// Atualiza a ultima interacao realizada
				this.lastScanDown = true;
				// nao passa da ultima opcao (indice 2)
				if (this.selectedIndex < 2) {
					// Atualiza o selecionado
					this.selectedIndex = (short) (this.selectedIndex + 1);
				}
			}
		} else {
			// troca a interacao
			this.lastScanDown = false;
		}
		// Verifica se foi pressionado o para cima
		if ((mudancaInteracao & UP_PRESSED) != 0) {
			// Teste se o ultimo pressionando foi o de cima
			if (!this.lastScanUp) {
				// Atualiza o ultimo pressionado
				lastScanUp = true;
				// nao passa da primeira opcao
				if (this.selectedIndex > 0) {
					this.selectedIndex = (short) (this.selectedIndex - 1);
				}
			}
		} else {
			this.lastScanUp = false;
		}
		// Se o pressionamento for o fire executa a opcao
		if (((mudancaInteracao & FIRE_PRESSED) != 0)
				&& (!this.pauseConfirmed)) {
			this.pauseConfirmed = true;
			applyPauseChoice();
		}
	}

	private void applyPauseChoice() {
		if (this.selectedIndex == 0) {
			// mantem a corrida acontecendo
			this.paused = false;
		} else if (this.selectedIndex == 1) {
			// volta ao menu de selecao de corrida
			this.paused = false;
			this.isRaceRunning = false;
			// A race whose result is already written is not counted again as a loss.
			if (!raceConcluded) {
				playerWon = false;
				recordResult();
			}
		} else if (this.selectedIndex == 2) {
			// sai do jogo
			if (!raceConcluded) {
				playerWon = false;
				recordResult();
			}
			// Leaving the game from here sets paused to false only through exitGame's own effects.
			// The index-0 and index-1 branches are the ones that clear paused.
			Racha3D.getInstance().exitApp();
		}
	}

	// Atualizacao das hud
	private void updateHud() {
		int cameraY;
		// In the first 700 ms after the start, the car is forced to accelerate once its rpm reading
		// (rpm x 100) passes 150000. The flag keeps that in place for the rest of the window.
		if ((elapsedTime > 7000L) && (elapsedTime < 7700L)) {
			if ((!autoLaunch) && (playerMachine.getRpm() > 150000)) {
				autoLaunch = true;
			}
			if (autoLaunch) {
				/**
				 * Aqui eh quando os carros acelerao
				 * */
				playerMachine.setAccelerating(true);
			}
		}
		
		
		// The camera is pitched flat for the moves along Z and pitched back by the same 100 at the
		// end. The two rotatePitch calls must stay paired.
		scene.rotatePitch(-100);
		scene.combineMatrices();
		
		//Verifica o movimento do carro
		if (playerMachine.isAccelerating()) {
			if (!playerMachine.isEngineBlown()) {
				playerMachine.applyGas();
				cameraY = cameraPullStep(2);
			} else {
				playerMachine.coastDown();
				cameraY = cameraPullStep(0);
			}
		} //se estiver freando 
		else if (playerMachine.isBraking()) {
			playerMachine.applyBrake();
			cameraY = cameraPullStep(1);
		} else {
			playerMachine.coastDown();
			cameraY = cameraPullStep(0);
		}
		// movimenta a camera na terceira pessoa
		scene.moveCamera(0, 0, cameraY);
		
		//Verifica se esta trocando de faixa
		if (playerMachine.isSteerLeft()) {
			playerMachine.changeLaneLeft();
		} else if (playerMachine.isSteerRight()) {
			playerMachine.changeLaneRight();
		}
		if (playerMachine.isNitroHeld()) {
			//Ganho da potencia do carro
			playerMachine.updateNitro();
		}
		playerMachine.updatePhysics();
		int carSpeed = playerMachine.getSpeed();
		// Speed / 100 is the forward rate in units per second. The car, the camera and the left
		// trail all move by the same step so the camera stays fixed relative to the car.
		cameraY = scaleFrames(timeForDelay, carSpeed / 100);
		playerMachine.translate(0, 0, cameraY);
		scene.moveCamera(0, 0, cameraY);
		leftTrail.moveBy(0, 0, cameraY);
		scene.rotatePitch(100);
	}

	public void renderWorld(Graphics g) {
		g.setColor(0, 0, 0);
		// The whole screen is cleared before the background is drawn. The extra pixel covers the
		// right and bottom edges.
		g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
		// desenha plano de fundo na tela
		g.drawImage(background, 0, 0, 20);
		try {
			render.bind(g);
			roadObjects[0].render();
			roadObjects[1].render();
			shadows[0].render();
			shadows[1].render();
			if (elapsedTime < 3000L) {

				startLine.render();
			}
			//Obstaculos
			trackRenderer.update();
			// The first flush draws the track and obstacles before the cars, so the cars are drawn
			// on top.
			render.flush();
			playerMachine.render();
			enemyMachine.render();
			render.flush();
			// desenha o HUD
			overlay.paint(g);
			//Fumacinha do Carro
			if (playerMachine.isNitroActive()) {
				leftTrail.update();
			}
			if (enemyMachine.isNitroActive()) {
				rightTrail.update();
			}

			if (enemyMachine.isNitroActive() || playerMachine.isNitroActive()) {
				render.flush();
			}
			// The tach needle is drawn only until the HUD is marked finished.
			if (!overlay.isFinished()) {
				tachNeedle.render();
				render.flush();
			}
		} catch (Exception e) {
			System.out.println("Erro ao renderizar o World");
			e.printStackTrace();
			app.exitApp();
			return;
		} finally {
			// The Graphics context is released even if a render step throws.
			render.release(g);
		}
	}

	public void renderPauseMenu(Graphics g) {
		g.setColor(20, 20, 20);
		g.fillRect(this.screenWidth / 2 - 50, this.screenHeight / 2 - 50, 100,
				100);
		g.setColor(255, 255, 255);
		g.drawRect(this.screenWidth / 2 - 50, this.screenHeight / 2 - 50, 100,
				100);
		g.setColor(255, 255, 255);
		g.setFont(this.titleFont);
		g.drawString("Paused", this.screenWidth / 2,
				this.screenHeight / 2 - 50 + 5, 17);
		if (this.selectedIndex == 0) {
			g.setFont(this.selectedFont);
		} else {
			g.setFont(this.smallFont);
		}
		g.drawString("Continue", this.screenWidth / 2,
				this.screenHeight / 2 - 50 + 35, 17);
		if (this.selectedIndex == 1) {
			g.setFont(this.selectedFont);
		} else {
			g.setFont(this.smallFont);
		}
		g.drawString("Quit Race", this.screenWidth / 2, this.screenHeight / 2
				- 50 + 55, 17);
		if (this.selectedIndex == 2) {
			g.setFont(this.selectedFont);
		} else {
			g.setFont(this.smallFont);
		}
		g.drawString("Quit Game", this.screenWidth / 2, this.screenHeight / 2
				- 50 + 75, 17);
		g.setFont(this.font);
	}

	// Responsavel por carregar a arena de corrida
	private void loadRaceAssets() {
		if (mainLight == null) {
			mainLight = new LightSetup();
		}
		if (ambientLight == null) {
			ambientLight = new LightSetup(1755, 4096, -3511, 731, 878, 0);
		}
		try {
			// Carrega a imagem de background
			background = AssetCache.loadImage(GameData.backgroundImages[selectedTrack]);
		} catch (Exception e) {
			// Mostra o erro
			System.out.println("Erro ao carregar background. File: "
					+ GameData.backgroundImages);
			e.printStackTrace();
		}
		//Pega o arquivo intero dos carros
		carsTex = AssetCache
				.loadTexture("/carros.bmp");

		//Pega o arquivo inteiro das pistas
		roadTex = AssetCache.loadTexture(GameData.stageImages[selectedTrack]);
		shadowTexture = AssetCache.loadTexture("/blends.bmp");
		
		// posicao inicial do player
		Vector3D player = new Vector3D(GameData.cameraOffsets[0],
				GameData.cameraOffsets[1],
				GameData.cameraOffsets[2]);
		Vector3D cameraSet = new Vector3D(0, 0, -2000); 
		Vector3D cameraUp = new Vector3D(0, 2048, 0);
		
		//Carrega os dados do carro pelo Racer
		playerMachine = new Racer(GameData.carModels[carSetup[0]],
				carsTex, player, cameraSet,
					cameraUp, render,
					GameData.carActions[carSetup[0]],
					carSetup[0], (short) 0, this,
					(short) 0);
		//Recebe o efeito do sol sobre o carro
		playerMachine.setEffect(ambientLight.getEffect());
		// Lembrando que o translate serve para transladar a posicao
		playerMachine.translate(GameData.carSizes[carSetup[0]][0],
						GameData.carSizes[carSetup[0]][1],
						GameData.carSizes[carSetup[0]][2]);
		//Recebe o tuning do player
		playerMachine.setTuning(carSetup[1], carSetup[2],
				carSetup[3], carSetup[4]);
		
		// posicao inicial do oponente
		Vector3D driver2Dir = new Vector3D(
				((GameData.cameraLimits[0])),
				((GameData.cameraLimits[1])),
				((GameData.cameraLimits[2])));
		//Carrega o carro do inimigo		
		enemyMachine = new Racer(GameData.carModels[opponentSetup[0]],
							carsTex, driver2Dir,
							cameraSet,
							cameraUp, render,
							GameData.carActions[opponentSetup[0]],
							opponentSetup[0], (short) 1,
							this, (short) 1);
		
		enemyMachine.setEffect(ambientLight.getEffect());
		
		// Lembrando que o translate serve para transladar a posicao
		enemyMachine.translate(GameData.carSizes[opponentSetup[0]][0],
				GameData.carSizes[opponentSetup[0]][1],
				GameData.carSizes[opponentSetup[0]][2]);
		
		enemyBrain = new AiDriver(enemyMachine, 
				(short) (currentStage * 3 + opponentLevel),
				currentStage, opponentLevel);
		
		
		// Recebe o tuning do inimigo
		enemyMachine.setTuning(opponentSetup[1],
				opponentSetup[2],
				opponentSetup[3],
				opponentSetup[4]);
		// blocos da pista
		Vector3D decorPos1 = new Vector3D(0, 0, 0);
		roadObjects[0] = new Actor3D(
				GameData.stageModels[selectedTrack], roadTex,
				decorPos1, cameraSet, cameraUp, render);

		Vector3D decorPos2 = new Vector3D(0, 0, 8961);
		roadObjects[1] = new Actor3D(
				GameData.stageModels[selectedTrack], roadTex,
				decorPos2, cameraSet, cameraUp, render);

		// bloco atras da largada
		Vector3D countdownPos = new Vector3D(0, 0, -8961);
		startLine = new Actor3D(
				GameData.stageModels[selectedTrack], roadTex,
				countdownPos, cameraSet, cameraUp, render);
		// camera atras do carro do player
		scene.moveCamera(playerMachine.getPositionX(),
				playerMachine.getPositionY() + 260,
				playerMachine.getPositionZ() - 440); 
		scene.rotatePitch(100);
		
		Vector3D s1Pos = new Vector3D(0, 0, 0);
		shadows[0] = new Actor3D(
				GameData.effectModels[selectedTrack],
				shadowTexture, s1Pos, cameraSet, cameraUp, render);
		shadows[0].setEffect(mainLight.getEffect());
		
		Vector3D s2Pos = new Vector3D(0, 0, 8961);
		shadows[1] = new Actor3D(
				GameData.effectModels[selectedTrack],
				shadowTexture, s2Pos, cameraSet, cameraUp, render);
		shadows[1].setEffect(mainLight.getEffect());
		
		
		buildTrack();
		Vector3D countdownBack = new Vector3D(-4,
				-275,
				415);
		
		Vector3D cntdBackDir = new Vector3D(0, 0, -2000);
		
		Vector3D cntdBackRot = new Vector3D(0,
				2048, 0);
		
		
		tachNeedle = new Actor3D(
				"/sieta.mbac", shadowTexture,
				countdownBack, cntdBackDir, cntdBackRot,
				render);
		tachNeedle.setFixedView(true);
		tachNeedle.rotateZ(1024);
		
		if (AssetCache.primarySkin == null) {
			leftTrail = new TrailEffect(40, null, null, null,
					AssetCache.tracks);
			leftTrail.setVelocity(roadObjects[0].getModelX(),
					roadObjects[0].getModelY(),
					roadObjects[0].getModelZ());
			leftTrail.setRelative(true);
			leftTrail.setSizeRange(12, 2);
		} else {
			leftTrail = AssetCache.primarySkin;
		}

		Vector3D smokeOffset = new Vector3D(0, 0, 0);

		leftTrail.reset(smokeOffset, render, AssetCache.tracks);

		leftTrail.moveBy(playerMachine.getViewX()
				+ GameData.carOffsets[carSetup[0]][0],
				playerMachine.getViewY()
				+ GameData.carOffsets[carSetup[0]][1],
				playerMachine.getViewZ()
				- GameData.carOffsets[carSetup[0]][2]);
		leftTrail.start();

		if (AssetCache.secondarySkin == null) {
			rightTrail = new TrailEffect(20, null, null, null,
			AssetCache.trackSets);
			rightTrail.setVelocity(roadObjects[0].getModelX(),
					roadObjects[0].getModelY(),
					roadObjects[0].getModelZ());
			rightTrail.setRelative(true);
			rightTrail.setSizeRange(12, 2);
		} else {
		rightTrail = AssetCache.secondarySkin;
		}
		Vector3D smokeOffset2 = new Vector3D(0, 0, 0);
		
		rightTrail.reset(smokeOffset2, render,
				AssetCache.trackSets);
		rightTrail.moveBy(enemyMachine.getViewX()
				+ GameData.carOffsets[opponentSetup[0]][0],
				enemyMachine.getViewY()
						+ GameData.carOffsets[opponentSetup[0]][1],
				enemyMachine.getViewZ()
						- GameData.carOffsets[opponentSetup[0]][2]);
		rightTrail.start();

		if (isMidiPlaying) {
			try {
				this.midiPlayer = Manager.createPlayer(getClass()
						.getResourceAsStream("/song1.midi"),
						"audio/midi");
				// A loop count of -1 keeps the music looping until it is stopped.
				this.midiPlayer.setLoopCount(-1);
			} catch (Exception loadException) {
				System.out.println("Erro ao carregar MIDI:/song1.midi");

				loadException.printStackTrace();
			}
			try {
				// If creating the player failed, midiPlayer is null here, and the resulting
				// exception is caught and logged.
				this.midiPlayer.start();
			} catch (Exception startException) {
				System.out.println("Erro ao iniciar o arquivo MIDI: /song1.midi");

				startException.printStackTrace();
			}
		}
	}
	
	// builds the track mesh and AI logic
	private void buildTrack() {
		// posicionar, girar e orientar um objeto dentro de uma cena 3D
		Vector3D cameraSet = new Vector3D(0, 0, -2000);
		Vector3D cameraUp = new Vector3D(0, 2048, 0);
		
		/**
		 * Events -- dados do mapa de cada estagio
		 * a lista termina no primeiro evento com tipo -1
		 * */
		int maxIdx = GameData.opponentEvents[currentStage][opponentLevel].length;
		int eventCount = 0;
		
		for (int i = 0; i < maxIdx; i++) {
			if (GameData.opponentEvents[currentStage][opponentLevel][i][0] == -1) {
				eventCount = i; 
				break;
			}
			eventCount = i;
		}

		// The first eventCount slots hold the left-hand copy of each event and the next eventCount
		// slots hold the right-hand copy.
		roadPieces = new Actor3D[eventCount * 2];
		Actor3D[] specialObjs = new Actor3D[10];
		Actor3D[] advertiseObjs = new Actor3D[4];
		advertisePieces = new Actor3D[4];
		
		
		for (int i = 0; i < eventCount; i++) {
			String mesh = null;
			int xMod = 0;
			// obtem eventos do deslocamento Z 
			int depth = GameData.opponentEvents[this.currentStage][this.opponentLevel][i][2];
			
			// Type 10 and 11 set the left X offset here, and a later step sets the right one. Any
			// other type leaves X at 0 for both copies.
			if (GameData.opponentEvents[this.currentStage][this.opponentLevel][i][0] == 10) {
				// lado esquerdo
				xMod = -150;
			} else if (GameData.opponentEvents[this.currentStage][this.opponentLevel][i][0] == 11) {
				xMod = -374;
			}
			// verifica tipo de modelo
			if (GameData.opponentEvents[this.currentStage][this.opponentLevel][i][1] == 0) {
				// Obtem o modelo tipo pista
				mesh = GameData.runwayModels[this.currentStage / 2];
			} else if (GameData.opponentEvents[this.currentStage][this.opponentLevel][i][1] == 2) {
				// Obtem o modelo tipo pedra
				mesh = GameData.stoneModels[this.currentStage / 2];
			}
			Vector3D eventOffset = new Vector3D(xMod, GameData.cameraOffsets[1],
					depth);
			if (GameData.opponentEvents[this.currentStage][this.opponentLevel][i][1] == 0) {
				// objeto de pista usa a textura de blends
				this.roadPieces[i] = new Actor3D(mesh,
						this.shadowTexture,
						eventOffset,
						cameraSet, cameraUp, this.render);
			} else {

				this.roadPieces[i] = new Actor3D(mesh,
						roadTex,
						eventOffset,
						cameraSet, cameraUp, this.render);
			}
			if (GameData.opponentEvents[this.currentStage][this.opponentLevel][i][0] == 10) {
				// lado direito
				xMod = 120;
			} else if (GameData.opponentEvents[this.currentStage][this.opponentLevel][i][0] == 11) {
				xMod = 344;
			}
			if (GameData.opponentEvents[this.currentStage][this.opponentLevel][i][1] == 0) {
				// Obtem o modelo tipo pista
				mesh = GameData.runwayModels[this.currentStage / 2];

			} else if (GameData.opponentEvents[this.currentStage][this.opponentLevel][i][1] == 2) {
				// Obtem o modelo tipo pedra
				mesh = GameData.stoneModels[this.currentStage / 2];
			}
			Vector3D eventOffset2 = new Vector3D(xMod, GameData.cameraOffsets[1],
					depth);
			if (GameData.opponentEvents[this.currentStage][this.opponentLevel][i][1] == 0) {
				this.roadPieces[(i + eventCount)] = new Actor3D(mesh,
						shadowTexture,
						eventOffset2,
						cameraSet, cameraUp, this.render);
			} else {
				this.roadPieces[(i + eventCount)] = new Actor3D(mesh,
						this.roadTex,
						eventOffset2,
						cameraSet, cameraUp, this.render);
			}
		}
		// 10 objetos extras com o modelo de pedra
		String specialMesh = GameData.stoneModels[(this.currentStage / 2)];
		for (int i = 0; i < 10; i++) {
			Vector3D adesivoPose = new Vector3D(0, 0, 0);
			specialObjs[i] = new Actor3D(specialMesh,
					this.roadTex,
					adesivoPose,
					cameraSet, cameraUp, this.render);
		}
		String advertiseMesh = GameData.runwayModels[(this.currentStage / 2)];
		for (int i = 0; i < 4; i++) {
			// posicao dos objetos
			Vector3D siloPose = new Vector3D(0, 0, 0);
			advertiseObjs[i] = new Actor3D(advertiseMesh,
					shadowTexture, siloPose,
					cameraSet, cameraUp, this.render);
		}

		String trafficMesh = GameData.trestleModels[(this.currentStage / 2)];
		for (int i = 0; i < 4; i++) {
			Vector3D signPose = new Vector3D(0, 0, 0);
			advertisePieces[i] = new Actor3D(trafficMesh,
					this.roadTex,
					signPose,
					cameraSet, cameraUp, this.render);
		}
		// Atribuir o trackRender (parte logica de construcao da pista etc)
		trackRenderer = new ObstacleTrack(this.roadPieces,
				specialObjs, advertiseObjs, this.advertisePieces,
				playerMachine,
				enemyMachine,
				render);
	}

	public void startGameThread() {

		gameThread = new Thread(this);
		isRaceRunning = true;
		gameThread.start();
	}

	// steps the camera along Z with the speed: mode 2 accelerating, 1 braking, 0 coasting
	private short cameraPullStep(int mode) {

		if (mode == 2) {

			// Once past the upper step, accelerating no longer pulls the camera.
			if (cameraPull > GameData.speedSteps[1]) {
				return 0;
			}
			short prev = cameraPull;
			cameraPull = (short) GameUtil.interpolate(0.0F, 100.0F,

					GameData.speedSteps[0], GameData.speedSteps[1],

					playerMachine.getSpeedKmh());

			return (short) -(cameraPull - prev);

		} else if ((mode == 1) || (mode == 0)) {

			// Only an offset that was already built up can be given back, so cameraPull
			// does not go below its mapped minimum through these modes.
			if ((cameraPull > 0) && (playerMachine.getSpeedKmh() <= 100)) {

				short prev = cameraPull;

				cameraPull = (short) GameUtil.interpolate(0.0F, 100.0F,

						GameData.speedSteps[0], GameData.speedSteps[1],

						playerMachine.getSpeedKmh());

				return (short) (prev - cameraPull);

			}

		}

		return 0;

	}
	// move para frente o bloco de pista que ficou para tras da camera
	private void recycleRoadTile() {
		
		// Once the camera passes a tile's far end, that tile jumps two tile lengths (2 x 8961 =
		// 17922) ahead of itself. The two tiles and their shadows then swap the leading role
		// through nextSlot.
		if (scene.getCameraZ() < -roadObjects[nextSlot].getViewZ() - 8961) {
			
			Vector3D decorPos = roadObjects[nextSlot].getPosition();
			decorPos.setZ(decorPos.getZ() + 17922);
			roadObjects[nextSlot].setPosition(decorPos);
			shadows[nextSlot].setPosition(decorPos);
			// The shadow with the same index shares the decoration's position, so both arrays must
			// keep the same length and order.
			nextSlot = (nextSlot + 1) % 2;
			
		}
		
	}
	
	private void checkFinishTimes() { 
		if (playerMachine.isEngineBlown() && playerFinishTime == 0.0f)
			playerFinishTime = -1; 
		if (enemyMachine.isEngineBlown() && aiFinishTime == 0.0f)
			aiFinishTime= -1; 
		// A car past the 170000 view Z mark gets a finish time in seconds minus 8, taking off the
		// 7000 ms start sequence plus a margin. The value -1 marks a car that finished without
		// crossing the line, and crossing later still replaces it.
		if (enemyMachine.getViewZ() > 170000L && (aiFinishTime == 0.0f || aiFinishTime == -1)) {
			aiFinishTime= elapsedTime;
			aiFinishTime = aiFinishTime/1000L;
			// Example: crossing at elapsedTime 23500 gives 23.5 - 8 = 15.5 seconds.
			aiFinishTime = aiFinishTime - 8;
		}		
		if (playerMachine.getViewZ() > 170000L && (playerFinishTime== 0.0f || playerFinishTime== -1)) {
			playerFinishTime= elapsedTime;
			playerFinishTime=  playerFinishTime/1000L;
			
			playerFinishTime =  playerFinishTime - 8;
		}
	} 

	// grava o resultado da corrida
	private void recordResult() {
		// Beating stage 0 at level 0 always pays a fixed 200 credits, and a loss there costs
		// nothing. Every other race pays or costs bet.
		if (playerWon) {
			if (currentStage == 0 && opponentLevel == 0) {
				gameRecord.addMoney(200);
			} else {
				gameRecord.addMoney(bet);
			}
			gameRecord.markWon(currentStage, opponentLevel);
			// The stage moves forward only when all three levels 0 to 2 of the current stage are
			// won. Stage 3 is treated as the last stage.
			if (gameRecord.isWon(currentStage, 0) && gameRecord.isWon(currentStage, 1)
					&& gameRecord.isWon(currentStage, 2)) {
				if (currentStage == 3) {
					overlay.setWon(true);
				}
				gameRecord.advanceTier();
			}
		} else if (currentStage != 0 || opponentLevel != 0) {
			gameRecord.spendMoney(bet);
		}
		// The record is saved on every call. Quitting from the pause menu before the result is
		// written also goes through here as a loss.
		RecordStoreDatabase database = new RecordStoreDatabase("DragRaceBD");
		database.updateRecord(gameRecord, gameRecord.getSelected());
		database.closeStore();
	}

	public void keyReleased(int keyCode) {
		if (!paused) {
			// The keys are handled on release: -7 is the right soft key that pauses, and 51 is the
			// '3' key that switches the camera.
			if (keyCode == -7) {
				pauseGame();
			}
			if (keyCode == 51 && playerMachine != null) {
				//Muda a camera em primeira ou terceira pessoa
				playerMachine.toggleCamera();
			}
		}
	}

	//Observa botoes da corrida
	//Pressionando Cima -- acelera
	//Pressionando baixo -- freia
	//Pressionado Esquerda / Direita
	//Game B -- acao do carro
	//Game D -- reduz a marcha
	//Fire Nitro
	
	public void raceTick() {
		int keyState = getKeyStates();
		// The masks are compared with the constant values of the GameCanvas key bits: UP 2, DOWN
		// 0x40, LEFT 4, RIGHT 0x20, GAME_B 1024, GAME_D 4096, FIRE 256.
		if ((keyState & UP_PRESSED) == 2) {
			playerMachine.setAccelerating(true);			
		} else {
			playerMachine.setAccelerating(false);
		}
		if ((keyState & DOWN_PRESSED) == 0x40) {
			playerMachine.setBraking(true);
		} else {
			playerMachine.setBraking(false);
		}
		if ((keyState & LEFT_PRESSED) == 4) {
			playerMachine.setSteerLeft(true);
		} else {
			playerMachine.setSteerLeft(false);
		}
		if ((keyState & RIGHT_PRESSED) == 0x20) {
			playerMachine.setSteerRight(true);
		} else {
			playerMachine.setSteerRight(false);
		}
		if ((playerMachine.getGear() != -1) && (!paused)) {
			if ((keyState & GAME_B_PRESSED) == 1024) {
				// The car action fires once per press of GAME_B. It is not available while the
				// gear index is -1.
				if (!shiftUpKeyHeld) {
					shiftUpKeyHeld = true;
					playerMachine.shiftUp();
				}
			} else {
				shiftUpKeyHeld = false;
			}
			// GAME_D shifts down once per press, under the same conditions.
			if ((keyState & GAME_D_PRESSED) == 4096) {
				if (!shiftDownKeyHeld) {
					shiftDownKeyHeld = true;
					playerMachine.shiftDown();
				}
			} else {
				shiftDownKeyHeld = false;
			}
		}
		if ((keyState & FIRE_PRESSED) == 256) {
			playerMachine.setNitro(true);
		} else {
			playerMachine.setNitro(false);
		}
	}
	// acelerador durante a largada
	public void readThrottleKey() {
		int keyState = getKeyStates();
		if ((keyState & RaceCanvas.UP_PRESSED) == 2) {
			playerMachine.setBoosting(true);
		} else {
			playerMachine.setBoosting(false);
		}
	
	}
	
	private void revEngine() {
		if (playerMachine.isBoosting()) {
			
			playerMachine.accelerate();
		} else {
			
			playerMachine.coast();
		}
		
	}
	
	// delta do tempo durante a pausa
	private long updatePauseTime() {
		long currentTime = System.currentTimeMillis();
		// Measures only the new part of the current pause: time since the pause began minus what
		// was already added to pauseRequestedTime. That total is later added to pauseTotalTime
		// when play resumes.
		deltaMillis = currentTime - pausePeriodStart - pauseRequestedTime;
		pauseRequestedTime  += deltaMillis;
		timeForDelay = deltaMillis / 1000.0F;
		return deltaMillis;
	}
	
	//captura delta do tempo
	private long updatePlayTime() {
		long currentTime = System.currentTimeMillis();
		// Frame delta is wall time since race start minus time already counted and minus all
		// confirmed pause time, so a pause never shows up as one huge frame. Example: start at
		// 1000, elapsed 4000, paused 2000, now 7050 gives a delta of 50.
		deltaMillis = currentTime - raceStartTime - elapsedTime - pauseTotalTime;
		elapsedTime += deltaMillis;
		timeForDelay = deltaMillis / 1000.0F;
		return deltaMillis;	
	}
	
	
	private void updateTachNeedle() {
		// The needle's rotation follows the rpm, and only the change since the last frame is
		// applied, because rotateZ adds to the current angle.
		int newAngle = GameUtil.scaleInt(8000, 2048,
				playerMachine.getRpm() / 100); 
		int deltaAngle = newAngle - lastNeedleAngle;
		lastNeedleAngle = (short) newAngle;
		tachNeedle.rotateZ(deltaAngle);
	}

	public static float getElapsedSeconds() {
		return deltaMillis / 1000.0F;
	}

	public static int getElapsedMillisInt() {
		return (int) deltaMillis;
	}

	// converte taxa por segundo em passo inteiro, acumulando a fracao
	public int scaleFrames(float seconds, int rate) {
		float f1 = rate * seconds;

		int i = (int) f1;
		this.fractionAccum += f1 - i;
		// At most one extra unit is added per call, so a carried fraction above 2 is drained over
		// several frames.
		if (this.fractionAccum >= 1.0F) {

			i++;
			this.fractionAccum -= 1.0F;
		}
		return i;
	}

	public void stopGame() {
		isRaceRunning = false;
	}

	private void releaseRaceCanvasData() {

		// desenha a tela de carregamento
		Racha3D.drawLoading(screenBuffer, getWidth(), getHeight());

		repaint();

		serviceRepaints();

		// guarda os rastros para a proxima corrida
		leftTrail.stop();
		rightTrail.stop();
		
		// The trails are stored in AssetCache so the next race reuses them instead of building new
		// ones. loadRaceAssets checks primarySkin and secondarySkin for this.
		AssetCache.primarySkin = leftTrail;
		AssetCache.secondarySkin = rightTrail;

		// instance is cleared here, so getInstance returns null after cleanup. The static lights
		// and the scene are also cleared, and the next constructor recreates them.
		instance = null;
		gameRecord = null;

		AssetCache.tracks = leftTrail.particles;
		AssetCache.trackSets = rightTrail.particles;

		// reinicializando as variaveis
		render.dispose();
		
		render = null; 
		app= null;
		playerMachine= null; 
		enemyMachine= null; 
		enemyBrain = null;

		for(int i = 0; i < roadPieces.length; i++) {
			roadPieces[i] = null;
		}

		for(int i = 0; i < advertisePieces.length; i ++) {
			advertisePieces[i] = null;
		}
		
		trackRenderer = null;
		tachNeedle = null;

		for(int i = 0; i< roadObjects.length; i++) {
			roadObjects[i] = null;
		}
		
		for(int i= 0; i< shadows.length; i++) {
			shadows[i] = null;
		}
		startLine = null;
		mainLight = null;
		ambientLight = null;
		scene = null;
		carsTex = null;
		roadTex = null;
		shadowTexture = null;
		overlay = null;
		background = null;

		if (Racha3D.isSoundOn()) {
			// Stopping depends on the sound setting at release time rather than at load time, so a
			// toggle in between can call stop on a null player. That exception is caught.
			try { midiPlayer.stop(); midiPlayer.close(); }
			catch (Exception e2) {
				System.out.println("Erro ao parar o player");
				e2.printStackTrace();
			}

		}
		gameThread= null;

	}

	public void pauseGame() {
		
		// The per-pause counter is reset here because updatePauseTime adds to it from
		// pausePeriodStart onward.
		pauseRequestedTime   = 0L;
		
		pausePeriodStart = System.currentTimeMillis();
		paused = true;
		
	}
	
	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static AffineTrans getSceneTransform() {
		return scene.getViewMatrix();
	}

	public static Camera getScene() {
		return scene;
	}
	
	
	public static long getElapsedTime() {
		return elapsedTime;
	}
	
	public TrailEffect getLeftTrail() { 
		return leftTrail;
	}
	public TrailEffect getRightTrail() {
		return rightTrail;
	}
	
	public static RaceCanvas getInstance() {
		return instance;
	}
	
	//Corrida do player
	public float getPlayerFinishTime() {
		return playerFinishTime;
	}
	
	//Corrida do inimigo
	public float getAiFinishTime() {
		return aiFinishTime;
	}

	public int getCurrentStage() {
		return currentStage;
	}

	public int getOpponentLevel() {
		return opponentLevel;
	}
	
	public void sizeChanged(int w, int h) {
		screenHeight = h;
		screenWidth = w;
	}

}
