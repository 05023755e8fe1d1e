import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A screen containing information on how to play the game - the help screen
 */
public class HelpForm extends Form implements CommandListener {

    /**
     * the back command
     */
    private Command backCommand = new Command("Back", Command.EXIT, 1);

    /**
     * Creates the help screen
     */
    public HelpForm() {
        // Static help text. Every append becomes its own item on the form, so the "\n\n" items act
        // as spacers between sections.
        super("Help");
        append("1. Objective:");
        append("\n\n"); /* add for readability */
        append("Beat all the challengers running on city streets");
        append("\n\n"); /* add for readability */
        append("2. In Game Commands");
        append("\n\n"); /* add for readability */
        append("Up Arrow: Accelerate\n");
        append("Down Arrow: Break\n");
        append("Left Arrow: Turn Left\n");
        append("Right Arrow: Turn Right\n");
        append("Fire Key/ 5 key: Nitro\n");
        append("3 Key: Gear Up\n");
        append("9 Key: Gear Down\n");
        append("Right SoftKey: Pause");
        append("\n\n"); /* add for readability */
        append("3. In Game Play");
        append("\n\n"); /* add for readability */
        append("You have to make a bet with some driver to run. If you win the race, enemy money will be yours. If you don't win, you lose your money bet. \nTo win the race, you have to arrive first avoiding the obstacles and trying to go over the Boost Arrows to increase your speed.\nIf you change the car gear too late, your engine will blow and you will lose the race");
        append("\n\n");/* add for readability */
        append("4. Menus");
        append("\n\n"); /* add for readability */
        append("You have the possibility to buy pieces to increase your car performance.\nYou can buy them in the first menu if you have enough money.\nYou can increase your Engine power, Nitro Power or Wheeling Speed.\nTo buy PRO items, you have to get all Level 1 Items.");


        addCommand(backCommand);/* add the back command */
        setCommandListener(this);/* add the listener */
    }

    /**
     * If the back command is pressed then return to the main screen
     *
     * @see CommandListener#commandAction(Command, Displayable)
     */
    public void commandAction(Command c, Displayable d) {
        // Back is the only command this form has, and it returns to the main menu.
        if (c == backCommand) {/* if the back command is pressed */
            Racha3D.getInstance().showMenu();
        }
    }
}
