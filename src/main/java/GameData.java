/**
 * Constant game tables held as public static arrays. The class has no methods, so all indexing
 * happens in callers. Most per-car tables have four rows, as many as carModels has paths, and
 * per-stage tables have two entries, as many as stageModels. The opponent tables share one nesting
 * of four groups of three lists. Several lookup tables stay sorted on their first column or end in
 * a sentinel row, so a scan can stop without a separate length. fontChars and digitChars are not
 * final, so their references and contents can be changed at run time.
 */
public class GameData {

	/**
	 * Six x,y pairs, so an index into this table must stay in 0..5.
	 */
	public static final short[][] hudPositions = { { 0, 0 }, { 0, 28 }, { 11, 0 }, { 11, 28 }, { 20, 0 }, { 20, 19 } };

	/**
	 * Eight pairs: indices 0 to 3 all hold {21, 0} and indices 4 to 7 all hold {49, 0}, so any
	 * index within one half yields the same pair.
	 */
	public static final short[][] hudFrames = { { 21, 0 }, { 21, 0 }, { 21, 0 }, { 21, 0 }, { 49, 0 }, { 49, 0 }, { 49, 0 }, { 49, 0 } };

	/**
	 * Three pairs that share the second value 2, with the first value rising by 7 at each step
	 * (38, 45, 52).
	 */
	public static final short[][] menuPositions = { { 38, 2 }, { 45, 2 }, { 52, 2 } };

	/**
	 * Three rows of seven points each. Every row has {78, 23} as its fourth point. The other
	 * points keep their row's second coordinate (1, 23 or 47) and use the same first coordinates
	 * in every row.
	 */
	public static final int[][][] trackPoints = { { { 23, 1 }, { 39, 1 }, { 55, 1 }, { 78, 23 }, { 102, 1 }, { 118, 1 }, { 134, 1 } }, { { 23, 23 }, { 39, 23 }, { 55, 23 }, { 78, 23 }, { 102, 23 }, { 118, 23 }, { 134, 23 } }, { { 23, 47 }, { 39, 47 },
			{ 55, 47 }, { 78, 23 }, { 102, 47 }, { 118, 47 }, { 134, 47 } } };

	/**
	 * Two stage paths. stageImages, runwayModels, stoneModels, trestleModels, backgroundImages and
	 * roadImages also hold two entries each, so one stage index of 0 or 1 is valid in all of them.
	 */
	public static final String[] stageModels = { "/mundo.mbac", "/ponte.mbac" };

	public static final String[] stageImages = { "/teste.bmp", "/ponte.bmp" };

	/**
	 * Four car paths. carActions, carIcons, carSizes, carOffsets and the per-car physics tables
	 * below also have four rows, so a car index from 0 to 3 is valid in each.
	 */
	public static final String[] carModels = { "/car_princ.mbac", "/car_vaca.mbac", "/car_nego.mbac", "/car_gordo.mbac" };

	public static final String[] carActions = { "/carprinc.mtra", "/carvaca.mtra", "/carnego.mtra", "/cargordo.mtra" };

	public static final String[] carIcons = { "/Go.png", "/um.png", "/dois.png", "/tres.png" };

	public static final String[] runwayModels = { "/corre_p1.mbac", "/corre_p2.mbac" };

	public static final String[] stoneModels = { "/pedras_p1.mbac", "/pedras_p2.mbac" };

	public static final String[] trestleModels = { "/cavalete_p1.mbac", "/cavalete_p2.mbac" };

	public static final String[] nitroImages = { "/nitro1.png", "/nitro2.png", "/nitro3.png", "/nitro4.png" };

	public static final String[] backgroundImages = { "/sky.png", "/fundo_ponte.png" };

	public static final String[] effectModels = { "/blend.mbac", "/sprite2.mbac" };

	/**
	 * Fifty-one characters with no space among them. When this array is passed as the alphabet to
	 * GameUtil.drawText, a character's index becomes its sprite frame: 'a' is 0, 'z' is 25, '0' is
	 * 31, '$' is 41 and 'ç' is 50.
	 */
	public static char[] fontChars = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '?', ',', '.', '\'', '!', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '$', ':', 'é', 'ê', 'á', 'ã', 'í', 'õ', '-', 'ç' };

	/**
	 * Eleven characters in the same order as fontChars from index 31 on. Digit d sits at index d
	 * and '$' at index 10.
	 */
	public static char[] digitChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '$' };

	public static final short[] raceTimes = { 0, 60 };

	/**
	 * Three values. cameraLimits below also has three, and the two arrays differ only in the first
	 * entry (-150 against 120).
	 */
	public static final short[] cameraOffsets = { -150, 0, 400 };

	public static final short[] cameraLimits = { 120, 0, 400 };

	/**
	 * One row of three values per car. The first two columns are 100 and 105 for every car, and
	 * only the third varies, from 84 to 114.
	 */
	public static final short[][] carSizes = { { 100, 105, 84 }, { 100, 105, 104 }, { 100, 105, 104 }, { 100, 105, 114 } };

	public static final short[][] carOffsets = { { 33, 30, 94 }, { -13, 10, 20 }, { 13, 0, 20 }, { 13, 0, 30 } };

	/**
	 * A single row, so only index 0 is valid.
	 */
	public static final short[][] playerOffsets = { { 55, 56, 55 } };

	/**
	 * Twelve thresholds in strictly descending order, from 3000 to 100. The array has the same
	 * length as speedSteps, so an index found here is also valid there.
	 */
	public static final short[] speedThresholds = { 3000, 2700, 2400, 2000, 1600, 1400, 1000, 700, 500, 300, 250, 100 };

	public static final short[] speedSteps = { 20, 10, 5, 20, 5, 0, 5, 1, 1, 1, 1, 0 };

	// Event lists, each ending with an entry whose first value is -1
	public static final int[][][][] opponentEvents = {

			{
					{ { 10, 2, 16000 }, { 11, 0, 18000 }, { 11, 2, 45000 }, { 10, 0, 50000 },
							{ 11, 0, 70000 }, { 10, 0, 120000 }, { 10, 2, 150000 }, { 11, 0, 160000 },
							{ -1, 0, 200000 } },
					{ { 10, 2, 20000 }, { 11, 2, 40000 }, { 10, 0, 42000 }, { 10, 0, 60000 },
							{ 11, 2, 62000 }, { 10, 2, 80000 }, { 10, 2, 88000 }, { 10, 0, 92000 },
							{ 11, 0, 140000 }, { 11, 2, 160000 }, { -1, 0, 200000 } },
					{ { 10, 0, 16000 }, { 10, 2, 30000 }, { 11, 0, 32000 }, { 11, 0, 50000 },
							{ 10, 2, 52000 }, { 10, 0, 64000 }, { 11, 0, 88000 }, { 10, 0, 130000 },
							{ 10, 2, 158000 }, { -1, 0, 200000 } }
			},

			{
					{ { 10, 2, 16000 }, { 11, 0, 17000 }, { 11, 2, 40000 }, { 10, 2, 62000 },
							{ 11, 0, 70000 }, { 11, 2, 80000 }, { 10, 2, 120000 }, { 10, 0, 155000 },
							{ -1, 0, 200000 } },
					{ { 10, 2, 8000 }, { 11, 2, 14000 }, { 10, 2, 22000 }, { 11, 0, 23000 },
							{ 10, 0, 40000 }, { 11, 0, 44000 }, { 11, 2, 48000 }, { 10, 2, 70000 },
							{ 11, 0, 80000 }, { 10, 0, 82000 }, { 11, 2, 125000 }, { 10, 2, 150000 },
							{ 11, 0, 155000 }, { -1, 0, 200000 } },
					{ { 11, 0, 14000 }, { 11, 2, 26000 }, { 10, 0, 36000 }, { 10, 2, 42000 },
							{ 11, 2, 58000 }, { 10, 2, 80000 }, { 11, 2, 120000 }, { 10, 2, 133000 },
							{ 11, 0, 136000 }, { 11, 2, 150000 }, { -1, 0, 200000 } }
			},

			{
					{ { 11, 0, 15000 }, { 10, 0, 25000 }, { 11, 0, 35000 }, { 11, 2, 42000 },
							{ 11, 0, 70000 }, { 11, 2, 85000 }, { 10, 2, 110000 }, { 11, 2, 130000 },
							{ 11, 0, 160000 }, { -1, 0, 200000 } },
					{ { 11, 0, 20000 }, { 10, 2, 70000 }, { 11, 2, 87000 }, { 10, 2, 100000 },
							{ 10, 0, 110000 }, { 10, 2, 130000 }, { 11, 0, 150000 }, { -1, 0, 200000 } },
					{ { 11, 0, 20000 }, { 10, 2, 20000 }, { 11, 2, 40000 }, { 10, 0, 40000 },
							{ 11, 0, 60000 }, { 10, 2, 60000 }, { 11, 2, 80000 }, { 10, 0, 80000 },
							{ 11, 0, 100000 }, { 10, 2, 100000 }, { 11, 0, 120000 }, { 10, 2, 120000 },
							{ 11, 0, 140000 }, { 10, 2, 140000 }, { 11, 2, 160000 }, { 10, 0, 160000 },
							{ -1, 0, 200000 } }
			},

			{
					{ { 10, 2, 8000 }, { 10, 0, 9000 }, { 10, 2, 10000 }, { 11, 2, 15000 },
							{ 10, 2, 35000 }, { 11, 0, 40000 }, { 10, 2, 45000 }, { 10, 0, 70000 },
							{ 11, 0, 86000 }, { 10, 0, 96000 }, { 11, 0, 120000 }, { 10, 2, 145000 },
							{ 10, 0, 150000 }, { -1, 0, 200000 } },
					{ { 10, 2, 5000 }, { 11, 2, 10000 }, { 10, 2, 16000 }, { 11, 2, 27000 },
							{ 10, 2, 40000 }, { 10, 2, 50000 }, { 11, 2, 80000 }, { 10, 2, 105000 },
							{ 11, 2, 123000 }, { 10, 2, 135000 }, { 11, 2, 160000 }, { -1, 2, 200000 } },
					{ { 10, 2, 3000 }, { 11, 2, 7000 }, { 10, 2, 15000 }, { 10, 0, 22000 },
							{ 10, 2, 24000 }, { 11, 0, 35000 }, { 11, 2, 38000 }, { 10, 2, 50000 },
							{ 10, 2, 69000 }, { 10, 0, 72000 }, { 10, 2, 75000 }, { 11, 0, 90000 },
							{ 10, 0, 110000 }, { 11, 2, 125000 }, { 10, 2, 160000 }, { -1, 0, 200000 } }
			}
	};

	/**
	 * Uses the same 4 by 3 nesting as opponentEvents. Each list holds pairs whose first value
	 * rises strictly and ends at 3000000, far above the 200000 that closes every opponentEvents
	 * list. Second values lie between 5 and 95.
	 */
	public static final int[][][][] opponentTimings = {
			{
					{ { 10000, 20 }, { 37000, 80 }, { 45000, 90 }, { 65000, 85 }, { 110000, 75 }, { 138000, 20 }, { 3000000, 20 } },
					{ { 12000, 10 }, { 30000, 90 }, { 45000, 90 }, { 53000, 90 }, { 68000, 30 }, { 74500, 70 }, { 125000, 20 }, { 148000, 80 }, { 3000000, 20 } },
					{ { 8000, 90 }, { 20000, 10 }, { 36000, 10 }, { 53000, 88 }, { 68000, 10 }, { 110000, 90 }, { 135000, 10 }, { 3000000, 20 } }
			},
			{
					{ { 8000, 10 }, { 30000, 85 }, { 50000, 20 }, { 68000, 89 }, { 105000, 15 }, { 138000, 90 }, { 3000000, 20 } },
					{ { 4000, 10 }, { 9000, 80 }, { 16000, 15 }, { 26000, 85 }, { 34000, 88 }, { 58000, 10 }, { 68000, 15 }, { 70000, 15 }, { 80100, 20 }, { 110000, 75 }, { 132000, 10 }, { 3000000, 10 } },
					{ { 8000, 5 }, { 16000, 90 }, { 26500, 10 }, { 42200, 90 }, { 64000, 8 }, { 104000, 88 }, { 121000, 10 }, { 137000, 95 }, { 3000000, 20 } }
			},
			{
					{ { 8000, 15 }, { 15000, 80 }, { 24000, 15 }, { 35000, 85 }, { 55000, 10 }, { 70000, 40 }, { 95000, 15 }, { 115000, 87 }, { 145000, 12 }, { 3000000, 20 } },
					{ { 10000, 12 }, { 45000, 12 }, { 72000, 86 }, { 87200, 14 }, { 100500, 90 }, { 115000, 15 }, { 132000, 15 }, { 3000000, 20 } },
					{ { 10000, 10 }, { 25000, 90 }, { 45000, 10 }, { 65000, 88 }, { 84000, 14 }, { 103000, 14 }, { 122000, 14 }, { 142000, 87 }, { 3000000, 20 } }
			},
			{
					{ { 4000, 20 }, { 10000, 81 }, { 20000, 18 }, { 29000, 18 }, { 58000, 81 }, { 72000, 18 }, { 86500, 84 }, { 100000, 12 }, { 146000, 83 }, { 3000000, 20 } },
					{ { 2500, 10 }, { 6000, 85 }, { 11500, 35 }, { 19000, 70 }, { 27500, 30 }, { 60000, 80 }, { 90000, 5 }, { 108000, 85 }, { 123000, 10 }, { 140000, 90 }, { 3000000, 20 } },
					{ { 800, 5 }, { 3500, 95 }, { 9000, 5 }, { 26000, 95 }, { 38500, 5 }, { 52000, 5 }, { 76000, 5 }, { 92000, 95 }, { 111000, 95 }, { 135000, 5 }, { 3000000, 20 } }
			}
	};

	/**
	 * Row index is the car, matching carModels, and the column its nitro level. Cars 1 to 3 use only
	 * 4 levels, and the 1 and 0.1 entries fill the unused slots so every row has 7 columns.
	 */
	public static final int[][] nitroPower = {
			{ 4000, 7000, 15000, 20000, 25000, 30000, 35000 },
			{ 3000, 8000, 15000, 25000, 1, 1, 1 },
			{ 3500, 10000, 15000, 30000, 1, 1, 1 },
			{ 4000, 16000, 27000, 35000, 1, 1, 1 }
	};

	/**
	 * Same 4 by 7 shape as nitroPower, with 0.1 in the unused columns 4 to 6 of rows 1 to 3. Row 0
	 * is the only row whose seven values are all in use.
	 */
	public static final float[][] nitroFuel = {
			{ 4.0f, 3.2f, 4.8f, 5.5f, 6.0f, 7.0f, 7.5f },
			{ 3.0f, 4.0f, 5.0f, 6.0f, 0.1f, 0.1f, 0.1f },
			{ 3.5f, 4.5f, 5.5f, 7.0f, 0.1f, 0.1f, 0.1f },
			{ 4.0f, 5.0f, 5.9f, 7.5f, 0.1f, 0.1f, 0.1f }
	};

	/**
	 * Same 4 by 7 shape. Within each row, the used values fall as the level rises; for example,
	 * row 3 goes 1.3, 1.2, 0.9, 0.7 and then 0.1 fills the rest.
	 */
	public static final float[][] laneChangeTimes = {
			{ 1.4f, 1.3f, 1.2f, 1.0f, 0.9f, 0.8f, 0.7f },
			{ 1.5f, 1.3f, 1.1f, 0.9f, 0.1f, 0.1f, 0.1f },
			{ 1.4f, 1.2f, 1.0f, 0.8f, 0.1f, 0.1f, 0.1f },
			{ 1.3f, 1.2f, 0.9f, 0.7f, 0.1f, 0.1f, 0.1f }
	};

	/**
	 * Unused levels here are filled with 1.0. Code that walks this row must stop at the car's real
	 * level count, because the values drop after it.
	 */
	public static final float[][] engineBonuses = {
			{ 0.0f, 20.0f, 40.0f, 70.0f, 90.0f, 110.0f, 150.0f },
			{ 0.0f, 40.0f, 70.0f, 100.0f, 1.0f, 1.0f, 1.0f },
			{ 0.0f, 50.0f, 80.0f, 115.0f, 1.0f, 1.0f, 1.0f },
			{ 0.0f, 60.0f, 90.0f, 135.0f, 1.0f, 1.0f, 1.0f }
	};

	/**
	 * Four rows of three amounts, rising along each row and from row to row. The last entry of a
	 * row is always below the first of the next (800 < 1200, 4200 < 8000, 30000 < 50000), and only
	 * the first entry of row 0 is 0.
	 */
	public static final int[][] bets = {
			{ 0, 300, 800 },
			{ 1200, 2000, 4200 },
			{ 8000, 12000, 30000 },
			{ 50000, 100000, 300000 }
	};

	/**
	 * All four entries equal 1500, so this table gives every car the same mass.
	 */
	public static final float[] carMasses = { 1500.0f, 1500.0f, 1500.0f, 1500.0f };

	/**
	 * All four factors are negative. Car 3 has the largest magnitude at -7.9, and cars 1 and 2
	 * share -6.0.
	 */
	public static final float[] brakeFactors = { -6.5f, -6.0f, -6.0f, -7.9f };

	/**
	 * Five ratios per car, the same for all four cars, falling from 2.8 to 0.8. A gear index
	 * therefore runs from 0 to 4.
	 */
	public static final float[][] gearRatios = {
			{ 2.8f, 1.98f, 1.5f, 1.2f, 0.8f },
			{ 2.8f, 1.98f, 1.5f, 1.2f, 0.8f },
			{ 2.8f, 1.98f, 1.5f, 1.2f, 0.8f },
			{ 2.8f, 1.98f, 1.5f, 1.2f, 0.8f }
	};

	/**
	 * One value per car: 3.47, 3.50, 3.47 and 3.45.
	 */
	public static final float[] finalDriveRatios = { 3.47f, 3.50f, 3.47f, 3.45f };

	/**
	 * Seven (x, y) points with x ascending from 0 to 9999, so neighbouring rows bracket any x in
	 * that range. GameUtil.interpolate(5500, 6000, 0.8, 1.0, 5750) returns 0.9 between the second
	 * and third rows. y peaks at 1.0 at x 6000 and settles at 0.5 from 8400 on.
	 */
	public static final float[][] launchCurve = {
			{ 0.0f, 0.4f },
			{ 5500.0f, 0.8f },
			{ 6000.0f, 1.0f },
			{ 6500.0f, 0.8f },
			{ 6600.0f, 0.6f },
			{ 8400.0f, 0.5f },
			{ 9999.0f, 0.5f }
	};

	/**
	 * Four identical seven-point curves, one per car, with the first column ascending from 1000 to
	 * 8000. The second column peaks at 480 at 4600 and drops to 30 at 8000.
	 */
	public static final float[][][] engineCurves = {
			{ { 1000.0f, 400.0f }, { 2000.0f, 435.0f }, { 3100.0f, 460.0f }, { 4600.0f, 480.0f }, { 5900.0f, 445.0f }, { 7200.0f, 400.0f }, { 8000.0f, 30.0f } },
			{ { 1000.0f, 400.0f }, { 2000.0f, 435.0f }, { 3100.0f, 460.0f }, { 4600.0f, 480.0f }, { 5900.0f, 445.0f }, { 7200.0f, 400.0f }, { 8000.0f, 30.0f } },
			{ { 1000.0f, 400.0f }, { 2000.0f, 435.0f }, { 3100.0f, 460.0f }, { 4600.0f, 480.0f }, { 5900.0f, 445.0f }, { 7200.0f, 400.0f }, { 8000.0f, 30.0f } },
			{ { 1000.0f, 400.0f }, { 2000.0f, 435.0f }, { 3100.0f, 460.0f }, { 4600.0f, 480.0f }, { 5900.0f, 445.0f }, { 7200.0f, 400.0f }, { 8000.0f, 30.0f } }
	};

	/**
	 * Six ids from 1001 to 1006. menuImages and menuImagesFocused also hold six paths each, so one
	 * menu index in 0..5 is valid in all three arrays.
	 */
	public static final int[] menuActionIds = { 1001, 1002, 1003, 1004, 1005, 1006 };

	public static final String[] menuImages = { "/loadgame.png", "/newgame.png", "/options.png", "/help.png", "/about.png", "/exit.png" };

	public static final String[] menuImagesFocused = { "/loadgameA.png", "/newgameA.png", "/optionsA.png", "/helpA.png", "/aboutA.png", "/exitA.png" };

	/**
	 * Three rows of seven prices, each starting at 0 and rising strictly along the row. Seven
	 * columns is also the number of level columns in nitroPower.
	 */
	public static final int[][] prices = { { 0, 290, 530, 1800, 5500, 22000, 90000 }, { 0, 200, 520, 1800, 5200, 15000, 80000 }, { 0, 150, 550, 1800, 6000, 20000, 100000 } };

	/**
	 * Six messages, addressed by an index from 0 to 5.
	 */
	public static final String[] purchaseMessages = { "it's yours!", "you already have this!", "you can't buy this yet.", "you're not pro yet.", "you can't do this.", "you don't have money." };

	public static final String[] roadImages = { "/road1.png", "/road2.png" };

	/**
	 * Four entries, as many as the rows of bets and the top-level groups of opponentEvents.
	 */
	public static final String[] classImages = { "/d_class.png", "/c_class.png", "/b_class.png", "/pro_class.png" };

	/**
	 * Three entries, as many as enemyCarImages holds and as many as the lists inside each opponent
	 * group.
	 */
	public static final String[] enemyImages = { "/enemy_1.png", "/enemy_2.png", "/enemy_3.png" };

	public static final String[] enemyCarImages = { "/enemy_1_car.png", "/enemy_2_car.png", "/enemy_3_car.png" };

	/**
	 * Four groups of three single-string arrays, the same 4 by 3 nesting as opponentEvents and
	 * opponentTimings. One group index and one list index therefore select an entry in all three
	 * tables.
	 */
	public static final String[][][] opponentDialogues = {
			{ { "hi handsome!i've heard about your abilities, i'll give you some cash if you beat me... driving of course." }, { "hey dude! do you really think you can beat me? so, lets make a bet, and run. loser!" }, { "hey, what do you want 'gringo'? race with me? so, put some cash on my hand when i smash your head..." } },
			{ { "hi pretty boy! now i will show you how to race. i need some cash to retouch my nails. so, let me beat you!" }, { "do you wanna race? so what? you will lose! come on... i'll show the power of my machine!" }, { "your money is my money right, 'amigo'? i'll beat you... i'm needing some money for some 'tacos'." } },
			{ { "i like you. you are so fast. but not too fast to beat me! beliave me... you're not 'that' good." }, { "hey man. did you try to learn how to race? don't make me laugh! you're a complete loser!" }, { "hey 'cabron'. i know you have some money. what do you think to gave that money to me? uh?" } },
			{ { "so... what can i say? you are proving to be a really good driver. are you ready for real challenge now?" }, { "you won't defeat me! you really piss me off! you'll eat my dust now! get ready to the worst!!" }, { "'hola chick'! do you wanna know why you can't win? because you are scorn. do you see, 'gringo'?" } }
	};
}
