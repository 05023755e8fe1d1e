/**
 This class holds a player profile that is saved to a record store.
 * <li>name: used to store the player name
 * <li>state: 0 for a standard profile, 1 for pro
 * <li>engineLevel: used to store engine level
 * <li>nitroLevel: used to store nitro level
  * <li>wheelLevel: used to store wheel level
  * <li>money: used to store the amount of money the player has
  * <li>wins: used to mark the opponents the player has beaten
  * <li>selected: the id of the record in the store
 */
public class PlayerRecord {
    private String name; /* the player's name */
    private short state; /* 0 for a standard profile, 1 for pro */
    private short engineLevel; /* stored engineLevel*/
    private short nitroLevel; /* stored nitroLevel*/
    private short wheelLevel; /* stored wheelLevel*/
    private int money; /* player's money */
    /**
     * Current tier, used as the row index into wins. advanceTier keeps it between 0 and 3.
     */
    private short tier;
    /**
     * Four tiers by three opponents. The name-only constructor keeps these all-false defaults.
     */
    private boolean wins[][] = {{false, false, false}, {false, false, false}, {false, false, false}, {false, false, false}}; /* beaten opponents*/
    private int selected = -1; /* the id of the record in the store */

    /**This function is used to initialize the class with all the information to store*/
    public PlayerRecord(String name, short state, short engineLevel, short nitroLevel, short wheelLevel, int money, short tier, boolean[][] wins) {
        /* set player name */
        this.name = name;
        this.state = state;
        /* set other values */
        this.engineLevel = engineLevel;
        this.nitroLevel = nitroLevel;
        this.wheelLevel = wheelLevel;
        this.money = money;
        this.tier = tier;
        // Keeps the caller's array rather than a copy, so later edits to either one show up in
        // both.
        this.wins = wins;
    }

    /**This function is used to initialize the class with all the information to store*/
    public PlayerRecord(String name) {
        /* set player name */
        this.name = name;
        /* default values for constructing a player record from scratch, i.e. a player has no upgrades */
        this.state = 0;
        this.engineLevel = 0;
        this.nitroLevel = 0;
        this.wheelLevel = 0;
        this.money = 0;
        this.tier = 0; /* starter at first tier */
    }

    /**
     * Sets the id of the record in the store
     *
     * @param num the record id
     */
    public void setSelected(int num) {
        selected = num;
    }

    /**
     * Once engine, wheel and nitro are all at 2, also switches the profile to pro (state 1) as a
     * side effect.
     */
    public boolean upgradesMaxed() {
        if (engineLevel == 2 && wheelLevel == 2 && nitroLevel == 2) {
            state = 1;
            return true;
        } else {
            return false;
        }
    }

    /**
     * raises the engine level by one; past level 2 only for a pro profile
     *
     * @return if the upgrade was done
     */
    public boolean upgradeEngine() {
        // A standard profile (state 0) stops at engine level 2.
        if (engineLevel >= 2) {
            if (state == 0) {
                return false;
            } else {
                /* if the engine level is 5 or more then don't upgrade */
                if (engineLevel >= 5) {
                    return false; /* not done */
                }
            }
        }
        /* upgrade done */
        engineLevel++;
        return true;
    }

    /**
     * raises the wheel level by one
     *
     * @return if the upgrade was done
     */
    public boolean upgradeWheel() {
        if (wheelLevel >= 2) { /* if wheelLevel has reached level 2 */
            if (state == 0) {
                return false; /* not done */
            } else {
                /* if the level is 5 or more then don't upgrade */
                if (wheelLevel >= 5) {
                    return false; /* not done */
                }
            }
        }
        /* upgrade done */
        wheelLevel++;
        return true;
    }

    /**
     * raises the nitro level by one
     *
     * @return if the upgrade was done
     */
    public boolean upgradeNitro() {
        if (nitroLevel >= 2) {
            if (state == 0) {
                return false; /* not done */
            } else {

                if (nitroLevel >= 5) {
                    return false; /* not done */
                }
            }
        }
        /* upgrade done */
        nitroLevel++;
        return true;
    }

    /* marks an opponent as beaten */
    public void markWon(int i, int j) {
        wins[i][j] = true;
    }

    /* add money for the player */
    public void addMoney(int i) {
        money += i;
    }

    /* removes money from the player */
    public void spendMoney(int i) {
        // The balance is not checked here and can go below zero.
        money -= i;
    }

    /**
     * attempts an upgrade of tiers
     *
     * @return if the upgrade was done
     */
    public boolean advanceTier() {
        // Moves up one tier only when all three opponents of the current tier's row are beaten; the
        // tier < 3 check keeps tier+1 within the four rows.
        if (tier < 3 && wins[tier][0] && wins[tier][1] && wins[tier][2]) {
            tier++;
            return true;
        }
        return false;
    }

    /**
     * Asks if the opponent was beaten using the passed in values
     *
     * @param i the i index for the inquiry
     * @param j the j index fo the inquiry
     * @return true if the opponent was beaten
     */
    public boolean isWon(int i, int j) {
        return wins[i][j];
    }

    /**
     * The win flags of the record
     *
     * @return the wins boolean 2d array
     */
    public boolean[][] getWins() {
        return wins;
    }

    /**
     * the tier the user is currently using
     *
     * @return Returns the tier.
     */
    public int getTier() {
        return tier;
    }

    /**
     * if the player has a pro record
     *
     * @return Returns the state.
     */
    public short getState() {
        return state;
    }

    /**
     * the player's current engine level
     *
     * @return Returns the engine level.
     */
    public short getEngineLevel() {
        return engineLevel;
    }

    /**
     * the player's current nitro level
     *
     * @return Returns the nitroLevel level.
     */
    public short getNitroLevel() {
        return nitroLevel;
    }


    /**
     * the player's current wheeling level
     *
     * @return Returns the wheelLevel level.
     */
    public short getWheelLevel() {
        return wheelLevel;
    }


    /**
     * the player's current balance
     *
     * @return Returns the money.
     */
    public int getMoney() {
        return money;
    }


    /**
     * gets the player's name
     *
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }


    /**
     * the id of the record in the store
     *
     * @return Returns the selected.
     */
    public int getSelected() {
        return selected;
    }
}
