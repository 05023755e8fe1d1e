import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Represents a form for creating a new player profile/record
 */
public class NewProfileForm extends Form implements CommandListener {
    private Command backCommand; /* command for going back */
    private Command okCommand; /* command for making ok */
    private TextField nameField; /* text field for the player name */
    private PlayerRecord profile = null;

    /**
     * Creates a new player profile
     */
    public NewProfileForm() {
        super("New Profile");
        // Prefilled name "Player", at most 15 characters.
        nameField = new TextField("Player Name", "Player", 15, TextField.ANY);
        append(nameField);
        backCommand = new Command("Back", Command.BACK, 1);
        okCommand = new Command("Ok", Command.OK, 1);
        addCommand(backCommand);
        addCommand(okCommand);
        setCommandListener(this);
    }

    /**
     * Performs the action that is depending on the passed in command
     *
     * @see CommandListener#commandAction(Command, Displayable)
     */
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {/* if the back command was passed */
            Racha3D.getInstance().returnToMenu();
        } else if (c == okCommand) { /* if an ok command is passed */
            RecordStoreDatabase database = new RecordStoreDatabase("DragRaceBD");
            // Only a store with fewer than five profiles accepts a new one; otherwise OK does
            // nothing.
            if (database.getRecordCount() < 5) { /* at most five profiles are stored */
                profile = new PlayerRecord(nameField.getString()); /* create a new player record */
                // The record id is only known after adding, so the profile is written a second
                // time to store its own id.
                int num = database.addRecord(profile); /* add the profile to the record store */
                profile.setSelected(num);
                database.updateRecord(profile, profile.getSelected());
                Racha3D.getInstance().onProfileCreated();
            }
        }
    }

    /**
     * gets the profile that was chosen, can be null
     *
     * @return Returns the profile.
     */
    public PlayerRecord getProfile() {
        return profile;
    }
}
