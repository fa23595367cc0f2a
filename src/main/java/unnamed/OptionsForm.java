/*
 * Builds and runs the settings screens: a popup menu of sections, one reusable form that is
 * refilled for each section, and separate lists for key bindings and colors. Opening a section in
 * onItemSelected reads the current values from Options or from the protocol's settings into new
 * choice, text and gauge items. The back command in commandAction reads those same items back,
 * writes them, saves, and shows the menu again. Cancel on a section returns to the menu; cancel on
 * the menu itself reloads Options and drops the menu. Key map and color edits stay in keyActions
 * and colorValues until the save action of their own menu, and options file import and export run
 * on a separate thread through run().
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

/**
 * This one object listens to every screen it creates, so commandAction, onItemSelected and
 * onSelect tell screens apart by checking which one is shown, or by action code, rather than by
 * the Displayable passed in.
 */
public final class OptionsForm implements ScreenListener, ChoiceListener, MenuListener, FileSelectListener, Runnable,
		CommandListener, ItemStateListener 
{
    /**
     * Snapshots of options 136, 130 and 3 taken by showOptionsMenu; the section 4 back handler
     * compares against them to decide whether to relayout and whether to set option 148.
     */
    private boolean originalRotate;
    private boolean originalBrief;
    /**
     * Hour of day from the device clock when section 11 opened; the section 11 back handler stores
     * the chosen hour as an offset from it.
     */
    private int startHour;
    private String originalLanguage;
    private IcqProtocol protocol;
    /**
     * Shared by the form and the key map menu; in commandAction it means save the current section,
     * and its label also names the key map's save entry.
     */
    public static final Command backCommand = new Command(Texts.get(8), Command.SCREEN, 1);

    /**
     * Section menu; the type byte of its selected item tells the back handler which section's
     * fields to read. It is set to null when cancel is pressed on the menu itself.
     */
    private PopupMenu optionsMenu;
    /**
     * Key map list, non-null only while the key map section is in use; showOptionsMenu clears it.
     */
    private ListScreen keyList;
    /**
     * Action picker, created by buildActionPicker and set back to null once a pick is made or
     * cancelled.
     */
    private ListScreen actionList;
    /**
     * Key code just entered on the key input screen and still waiting for an action; 0 means the
     * picker edits the key selected in keyList instead.
     */
    private int pendingKey;
    /**
     * Maps key code (Integer) to action code (Integer). Edits stay here until the key map menu's
     * save action writes them to option 14; cancel reloads them from Options.
     */
    private final Hashtable keyActions = new Hashtable();
    /**
     * One form instance is reused by every section; prepareForm empties it before each section
     * fills it, and cancel sets it to null so the next section builds a fresh one.
     */
    private ItemForm form;    // options form

    /**
     * Per-account fields, index i for account i. They are non-null only while the account section
     * is on the form, since prepareForm clears the UIN array, and itemStateChanged relies on that
     * to know the account form is active.
     */
    private TextField[] accountUinFields;
    private TextField[] accountPasswordFields;
    private TextField[] accountNickFields;
    /**
     * Items of each section are created anew when that section opens and are read only by the
     * matching case of the back handler, so a field means something only while its section is the
     * selected one.
     */
    private TextField hostField;
    private TextField portField;
    private OptionChoice fileServerGroup;
    private OptionChoice netSettings;
    private TextField option13Field;
    private OptionChoice netSet2;
    private OptionChoice connectionTypeGroup;
    private TextField ikqRetry, ikqTimeout;
    private OptionChoice languageList;
    /**
     * skinOptionsGroup, sortGroup and viewOptionsGroup are built only on the first visit to
     * section 4 and kept afterwards, so their ticked rows carry over between visits of this object
     * instead of being reread from Options.
     */
    private OptionChoice skinOptionsGroup;
    private TextField maxFileSizeTextField;
    private OptionChoice themeList;
    private OptionChoice sortGroup;
    private OptionChoice displayModeList;
    private OptionChoice chatList;
    private OptionChoice option127Group;
    private OptionChoice option125Group;
    private OptionChoice option120Group;
    private OptionChoice option121Group;
    private OptionChoice option107Group;
    private OptionChoice option241Group;
    private OptionChoice option240Group;
    private TextField keepAliveField;
    private OptionChoice notifyModeList;
    private OptionChoice roomFont;
    private OptionChoice fileList;
    private OptionChoice accountChoice;
    private OptionChoice timeZoneGroup;
    private OptionChoice hourGroup;
    private OptionChoice fontSelector;
    private OptionChoice fileBrowseMode;
    private OptionChoice roomOp;
    private OptionChoice showCallButton;
    private TextField userNameField;
    private Gauge volumeGauge;
    private Gauge speechProfile;
    private TextField option5Field;
    private TextField option63Field;
    private TextField option16Field;
    private OptionChoice clientIdGroup;
    private OptionChoice icqOptionsGroup;
    private OptionChoice extraOptionsGroup;
    private TextField option93Field;
    private TextField silenceVolume;
    private TextField passwordField;
    private TextField passwordConfirmField;
    private OptionChoice passwordGroup;
    private OptionChoice backgroundGroup;
    private OptionChoice iconSourceGroup;
    private TextField nChats;
    private OptionChoice autoDetectGroup;
    private Gauge bandwidthLevel;
    private Gauge brightnessLevel;
    private TextField option116Field;
    private TextField quickConnect;
    private TextField requestTimeout;
    private Gauge option102Gauge;
    private Gauge option103Gauge;
    private Gauge option104Gauge;
    private Gauge menuFadeGauge;
    private Gauge option117Gauge;
    private TextField mchatUrl;
    private TextField mchatMessage;
    private TextField mchatFooter;
    private OptionChoice viewOptionsGroup;
    private OptionChoice orientationGroup;
    private TextField transport;
    private OptionChoice clientList;
    private OptionChoice proxyTypeGroup;
    private TextField proxyHostField;
    private TextField proxyPortField;
    private TextField proxyLoginField;
    private TextField proxyPasswordField;
    private TextField option10Field;
    private OptionChoice snapshotSizeGroup;
    private OptionChoice snapshotFormatGroup;
    private OptionChoice mchatFlags;
    private TextField vmStart;
    private TextField vmFinish;
    private TextField vmDuration;
    private TextField vmServer;
    /**
     * These four items are compared by identity in itemStateChanged and run to choose load or save
     * and options or colors; their labels are taken from Texts once, when this object is made.
     */
    private final StringItem loadOptionsItem = new StringItem(Texts.getForm(184, 2), null);
    private final StringItem loadColorsItem = new StringItem(Texts.get(271), null);
    private final StringItem saveOptionsItem = new StringItem(Texts.get(322), null);
    private final StringItem saveColorsItem = new StringItem(Texts.get(330), null);
    /**
     * The transfer item last activated; run reads it on the worker thread to decide what to do.
     */
    private StringItem selectedItem;
    /**
     * Color list, built by section 14 and set back to null when colors are applied or cancelled.
     */
    private ListScreen colorList;
    /**
     * actionTexts and actionCodes are parallel, 22 entries each; index i pairs text key i with
     * action code i. Changing one array means changing the other.
     */
    private final String[] actionTexts = StringUtil.split("347|16|18|67|372|98|338|319|282|4|36|292|11|22|116|3|99|280|275|97|290|227", '|');
    private final int[] actionCodes = {
    		-1,0,1,2,3,4,5,7,8,9,10,11,12,13,14,15,17,18,19,20,21,22
    };
    
    // Local skins
    private int[] skinIds;
    /**
     * Parallel to skinIds: skinFiles holds the second field of each skins.txt record and is what
     * the background list displays, while skinPaths holds the trimmed third field, which is the
     * resource path loaded and stored in option 34.
     */
    private String[] skinFiles;
    private String[] skinPaths;
    // Skin image buffer after loading
    public Image skinImage;
    /**
     * Path chosen for custom icons; the section 6 back handler stores it in option 43 only when it
     * is set, and clears it afterwards.
     */
    public String selectedPath;
    // Previous color setting
    private int rememberedColor = -1;
    /**
     * Working copy of the 27 colors while the color list is open; null otherwise, which makes
     * buildColorList refill it from BaseScreen.getDefaultColor.
     */
    private int[] colorValues;
    /**
     * Text ids for the 27 color rows, in color index order; the length must stay 27 to match the
     * loop in buildColorList.
     */
    private final int[] menuIds = StringUtil.splitInts(
            "367|366|365|364|363|362|361|360|359|226|225|223|221|220|219|218|217|216|215|211|210|209|208|207|206|205|204",
            '|');
    /**
     * Position in the section menu, saved in onItemSelected and restored when the menu is shown
     * again.
     */
    private int lastMenuIndex = 0;
    /**
     * Add and remove account entries on the account form; the key map menu reuses their labels for
     * adding and removing keys.
     */
    private final Command addEntryCommand = new Command(Texts.get(87), Command.ITEM, 3);
    private final Command removeEntryCommand = new Command(Texts.getForm(86, 1), Command.ITEM, 3);
    /**
     * Index of the chosen account in the working vectors, loaded from and saved to int option 86.
     */
    private int selectedAccount;
    /**
     * Working copies of the account UINs, passwords and nicknames, kept parallel by index; Options
     * changes only in saveAccounts.
     */
    private Vector accountUins = new Vector();
    private Vector accountPasswords = new Vector();
    private Vector accountNicks = new Vector();
    /**
     * Path chosen in the file selector, set before the worker thread starts and cleared by
     * finishTransfer.
     */
    private String transferPath;

    /**
     * Sets up the section menu, loads the key map, then reads the optional /skins.txt resource.
     * Each record is three fields separated by comma, tab or newline: a numeric id, a display
     * field and a path field. If the resource is missing the constructor returns early and the
     * skin arrays stay null, which section 6 checks for.
     */
    public OptionsForm(IcqProtocol protocol) {
        this.protocol = protocol;
        optionsMenu = new PopupMenu(Device.getParentScreen());
        optionsMenu.setTitle(Texts.get(98));
        Options.loadKeyMap(keyActions);
        InputStream in = getClass().getResourceAsStream("/skins.txt");
        if (in == null) {
            return;
        }
        Vector localSkinInfo = new Vector();
        try {
            DataInputStream di = new DataInputStream(in);
            StringBuffer token = new StringBuffer();
            boolean eof = false;
            // Reads records until the third field of one reaches end of file. A record cut short
            // in its first or second field, or an id that is not a number, throws out of the loop
            // into the outer catch, and the records collected so far are kept.
            do {
                readField(token, di);
                Integer id = Integer.valueOf(token.toString());
                readField(token, di);
                String f = token.toString();
                // End of file while reading the third field still keeps this record, with whatever
                // text was read before the end.
                try {
                    readField(token, di);
                } catch (EOFException ignored) {
                    eof = true;
                }
                // Only the third field is trimmed; the id and display fields are used as read.
                String n = new String(token).trim();
                localSkinInfo.addElement(new Object[] { id, n, f });
            } while (!eof);
            di.close();
        } catch (Exception ignored) {
        }
        // The stream is closed here as well, because an exception inside the loop skips di.close.
        try {
            in.close();
        } catch (Exception ignored) {
        }
        // Copies the records into the three parallel arrays; an empty or unreadable resource gives
        // arrays of length 0.
        int count = localSkinInfo.size();
        skinIds = new int[count];
        skinPaths = new String[count];
        skinFiles = new String[count];
        for (int i = 0; i < count; i++) {
            Object[] rec = (Object[]) localSkinInfo.elementAt(i);
            skinIds[i] = ((Integer) rec[0]).intValue();
            skinPaths[i] = (String) rec[1];
            skinFiles[i] = (String) rec[2];
        }
    }

    /** Reads comma-separated field from stream */
    private static boolean readField(StringBuffer sb, DataInputStream stream) throws IOException {
        sb.setLength(0);
        byte b;
        while ((b = stream.readByte()) != ',' && b != '\n' && b != '\t') {
            if (b >= ' ') {
                sb.append((char) b);
            }
        }
        return b == '\n';
    }

    /**
     * Shows the shared form as it stands, without rebuilding it.
     */
    public final void showCurrentForm() {
        Jimm.show(form);
    }

    /**
     * Receives a color from the picker and stores it as color i for the entry selected in
     * colorList, then refreshes that entry's icon and shows the list again. Icon slot c + 1
     * matches the i + 1 used by buildColorList.
     */
    public final void setColorAt(int i) {
        int c = colorList.getSelectedValue();
        colorValues[c] = i;
        // Editing a color turns off boolean option 171, the first row of the autoDetectGroup in
        // section 6, and saves it at once instead of waiting for the colors to be applied.
        if (Options.getBoolean(171)) {
            Options.setBoolean(171, false);
            Options.save();
        }
        colorList.setItemImage(c + 1, createColorIcon(c), false);
        colorList.show();
    }

    public final void showColorList() {
        colorList.show();
    }

    /**
     * Rebuilds all 27 rows, each with an icon and the text id from menuIds, with the item value
     * equal to the color index. colorValues is created and filled from defaults only when it is
     * null, so a list rebuilt during an edit keeps the colors changed so far.
     */
    private void buildColorList() {
        colorList.clear();
        boolean init = colorValues == null;
        if (init) {
            colorValues = new int[27];
        }
        for (int i = 0; i < 27; i++) {
            if (init) {
                colorValues[i] = BaseScreen.getDefaultColor(i);
            }
            colorList.putItemImage(createColorIcon(i), i, i + 1);
            Screens.addItem(colorList, menuIds[i], null, i);
        }
        colorList.addCommand(Screens.cancelCommand, 2);
        colorList.addCommand(Screens.menuCommand, 1);
        colorList.setScreenListener(this);
        colorList.setCommandListener(this);
        colorList.show();
    }

    /**
     * Draws a 16 by 16 swatch: the whole square in the contrast color, then a 12 by 12 rounded
     * square inset by 2 pixels in the color itself, so a color close to the list background still
     * stands out.
     */
    private ImageRegion createColorIcon(int i) {
        Image img = Image.createImage(16, 16);
        Graphics g = img.getGraphics();
        g.setColor(BaseScreen.getContrastColor(colorValues[i]));
        g.fillRect(0, 0, 16, 16);
        g.setColor(colorValues[i]);
        g.fillRoundRect(2, 2, 12, 12, 6, 6);
        return new ImageRegion(img, 0, 0, 16, 16);
    }

    private String getKeyLabel(int keyCode) {
        // Precondition: keyCode must be a key of keyActions, or the unboxing below fails;
        // buildKeyList only passes keys it got from keyActions.
        int index = ((Integer) keyActions.get(new Integer(keyCode))).intValue();
        String name = Device.getKeyName(keyCode);
        String check = name.toLowerCase();
        // Keys without a usable name, meaning an empty name, one reading unmapped, or one equal to
        // text 312 plus unicode, are shown by hex code; key code -7 gives 0xfffffff9, since
        // toHexString prints the two's complement.
        if (name.length() == 0
                || check.equals("unmapped")
                || check.equals(Texts.get(312) + " unicode")) {
            name = "0x" + Integer.toHexString(keyCode);
        }
        StringBuffer sb = new StringBuffer();
        // With boolean option 154 on, keys whose game action is up, down, left, right, fire or one
        // of three further action codes, and the digit keys 1, 3, 7, 9, 0 and star, get a [#+]
        // prefix.
        if (Options.getBoolean(154)) {
            int f = Device.getGameAction(keyCode, true);
            if (f == Canvas.UP || f == Canvas.DOWN || f == Canvas.LEFT || f == Canvas.RIGHT || f == Canvas.FIRE
                    || f == 1048576 || f == 1048577 || f == 1048580
                    || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM7
                    || keyCode == Canvas.KEY_NUM9 || keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_STAR) {
                sb.append("[#+]");
            }
        }
        sb.append(name).append(": ");
        String label;
        // The action code is turned into a label through its position; for example code 17 sits at
        // index 16, so text id 99 is used. An entry that does not parse as a number is looked up
        // as a text key instead.
        int key = findActionIndex(index);
        try {
            label = Texts.get(Integer.parseInt(actionTexts[key]));
        } catch (Exception ignored) {
            label = Texts.getByKey(actionTexts[key]);
        }
        sb.append(label);
        return sb.toString();
    }

    /**
     * Searches from the end and falls back to index 0, the -1 entry, when the action is not in
     * actionCodes.
     */
    private int findActionIndex(int target) {
        // The loop bound comes from actionTexts but the loop indexes actionCodes, so both arrays
        // must keep the same length.
        for (int i = actionTexts.length - 1; i >= 0; i--) {
            if (actionCodes[i] == target) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Rebuilds the list from keyActions, one row per bound key with the key code as item value,
     * and restores the previous selection by value. Rows follow the Hashtable's enumeration order,
     * not key order. Resetting pendingKey here means the next pick in the action picker edits the
     * selected row.
     */
    private void buildKeyList() {
        pendingKey = 0;
        int c = keyList.getSelectedValue();
        keyList.clear();
        for (Enumeration k = keyActions.keys(); k.hasMoreElements();) {
            Integer keyCode = (Integer) k.nextElement();
            Screens.addTextItem(keyList, getKeyLabel(keyCode.intValue()), null, keyCode.intValue(), true);
        }
        keyList.selectValue(c);
        keyList.addCommand(Screens.menuCommand, 1);
        keyList.addCommand(Screens.cancelCommand, 2);
        keyList.show();
    }

    /**
     * Builds a fresh list of all 22 actions on every call. When pendingKey is 0 the row of the
     * selected key's current action is preselected; for a newly entered key it preselects value 0,
     * the first entry.
     */
    private void buildActionPicker() {
        actionList = new ListScreen(Texts.get(224), (byte) 0);
        actionList.setCommandListener(this);
        for (int i = 0; i < actionTexts.length; i++) {
            String label;
            try {
                label = Texts.get(Integer.parseInt(actionTexts[i]));
            } catch (Exception ignored) {
                label = Texts.getByKey(actionTexts[i]);
            }
            // Item values are shifted by one so the -1 entry gets value 0; buildActionPicker and
            // the select handler both rely on this shift.
            Screens.addTextItem(actionList, label, null, actionCodes[i] + 1, true);
        }
        actionList.addCommand(Screens.selectCommand, 1);
        actionList.addCommand(Screens.cancelCommand, 2);
        // Adding 1 undoes the shift in item values, so a current action of 5 selects item value 6.
        int selected = pendingKey == 0
                ? ((Integer) keyActions.get(new Integer(keyList.getSelectedValue()))).intValue()
                : -1;
        actionList.selectValue(selected + 1);
        actionList.show();
    }

    /**
     * Fills the working vectors from Options so the form edits copies, and takes selectedAccount
     * from int option 86.
     */
    private void loadAccounts() {
        accountUins.removeAllElements();
        accountPasswords.removeAllElements();
        accountNicks.removeAllElements();
        copyVector(accountUins, Options.accountIds);
        copyVector(accountPasswords, Options.accountPasswords);
        copyVector(accountNicks, Options.accountNicks);
        selectedAccount = Options.getInt(86);
    }

    /** Copies elements from source vector to destination */
    private static void copyVector(Vector dst, Vector src) {
        int len = src.size();
        for (int i = 0; i < len; i++) {
            dst.addElement(src.elementAt(i));
        }
    }

    private static String formatUin(String name) {
        // Null or empty names show as "---", which saveAccounts and isRemovable treat as
        // blank.
        if (name == null || name.length() == 0) {
            return "---";
        }
        return name;
    }

    /**
     * Adds the account items to the emptied form: a chooser of accounts when there is not exactly
     * one, then a UIN, password and nickname field per account. With several accounts the field
     * labels get the suffixes -1, -2 and so on, and a --- node separates the accounts. It ends by
     * replacing the form commands with the menu variant that holds back, add and, when allowed,
     * remove.
     */
    private void buildAccountForm() {
        int count = accountUins.size();
        if (count != 1) {
            accountChoice = new OptionChoice(Texts.get(327), Choice.EXCLUSIVE);
            for (int i = 0; i < count; i++) {
                accountChoice.append(
                        formatUin((String) accountUins.elementAt(i)),
                        null);
            }
            // Clamps a stale index to the last account, for example index 3 after an account was
            // removed and 3 remain.
            if (selectedAccount >= count) {
                selectedAccount = count - 1;
            }
            accountChoice.setSelectedIndex(selectedAccount, true);
            // An IllegalStateException from appending the chooser is ignored, and the rest of the
            // form is still built.
            try {
                form.appendItem(accountChoice);
            } catch (IllegalStateException ignored) {
            }
        }
        accountUinFields = new TextField[count];
        accountPasswordFields = new TextField[count];
        accountNickFields = new TextField[count];
        TextField uinField = null;
        int visibility = Accounts.getMode();
        for (int i = 0; i < count; i++) {
            String suffix = count == 1 ? "" : ("-" + (i + 1));
            String name = (String) accountUins.elementAt(i);
            uinField = new TextField(Texts.get(298) + suffix, name, 12, TextField.NUMERIC);
            TextField passField = new TextField(Texts.get(268) + suffix,
                    (String) accountPasswords.elementAt(i), 32, TextField.PASSWORD);
            TextField nickField = new TextField(Texts.get(295) + suffix,
                    (String) accountNicks.elementAt(i), 32, TextField.ANY);
            if (count > 1) {
                form.addNode(null, "---");
            }
            // Login fields stay hidden for an account that isRemovable rejects and whose UIN is
            // not empty, which includes the current account and accounts that are connected or
            // connecting. The current account gets them back while its own protocol is neither
            // connected nor connecting.
            boolean showLogin = true;
            if (!isRemovable(name) && name.length() != 0) {
                showLogin = false;
            }
            if (!showLogin && name.equals(protocol.getUin())) {
                Account account = Accounts.find(name);
                if (account != null) {
                    IcqProtocol accountProtocol = account.getProtocol();
                    if (!accountProtocol.isConnected() && !account.isConnecting()) {
                        showLogin = true;
                    }
                }
            }
            if (showLogin) {
                // The UIN field of the current account is shown only when Accounts.getMode() is 1;
                // the password field follows showLogin alone.
                if (visibility == 1 || !name.equals(protocol.getUin())) {
                    form.appendItem(uinField);
                }
                form.appendItem(passField);
            }
            form.appendItem(nickField);
            // All three arrays get every field, appended or not, so readAccountFields can read each
            // entry by index.
            accountUinFields[i] = uinField;
            accountPasswordFields[i] = passField;
            accountNickFields[i] = nickField;
        }
        form.clearCommands();
        form.addCommand(Screens.menuCommand, 1);
        form.addCommand(Screens.cancelCommand, 2);
        form.addMenuCommand(backCommand);
        form.addMenuCommand(addEntryCommand);
        // The remove entry is offered only when at least one account qualifies and more than one
        // exists, so the last account can't be removed from this form.
        if (getRemovableUins().length > 0 && count > 1) {
            form.addMenuCommand(removeEntryCommand);
        }
    }

    /**
     * Writes the working vectors back to Options as tab-joined strings: UINs to string option 0,
     * passwords to 225 and nicknames to 28. Blank entries and repeats of an earlier UIN are left
     * out, so UINs 111, blank, 111, 222 are saved as 111 tab 222, together with the password and
     * nickname at those same positions. It then stores the selected index, saves the account
     * records and reloads Accounts.
     */
    private void saveAccounts() {
        int count = accountUins.size();
        int saved = 0;
        StringBuffer names = new StringBuffer();
        StringBuffer desc = new StringBuffer();
        StringBuffer codes = new StringBuffer();
        for (int i = 0; i < count; i++) {
            String uin = (String) accountUins.elementAt(i);
            boolean skip = false;
            // formatUin turns both null and empty into ---, so this one test catches either.
            if (formatUin(uin).equals("---")) {
                skip = true;
            }
            for (int j = i - 1; j >= 0; j--) {
                Object o = accountUins.elementAt(j);
                if (o.toString().equals(uin)) {
                    skip = true;
                    break;
                }
            }
            if (!skip) {
                saved++;
                String password = (String) accountPasswords.elementAt(i);
                // Passwords are cut to their first 8 characters before saving.
                if (password.length() > 8) {
                    password = password.substring(0, 8);
                }
                // A separator goes before every saved entry after the first, so no leading or
                // trailing tab is written.
                if (saved > 1) {
                    names.append('\t');
                }
                names.append(uin);
                if (saved > 1) {
                    codes.append('\t');
                }
                codes.append(accountNicks.elementAt(i));
                if (saved > 1) {
                    desc.append('\t');
                }
                desc.append(password);
            }
        }
        Options.setString(0, names.toString());
        Options.setString(225, desc.toString());
        Options.setString(28, codes.toString());
        // If fewer accounts are saved than the selected index needs, the last saved one is chosen;
        // with none saved the index is 0.
        if (selectedAccount >= saved) {
            selectedAccount = Math.max(0, saved - 1);
        }
        Options.setInt(86, selectedAccount);
        Options.saveAccounts();
        Accounts.reload();
    }

    /**
     * Rebuilds the working vectors from the current field texts in index order, including fields
     * that were never appended to the form, whose text is still the value they were created with.
     * It must run before any change to the vectors so typed edits are kept.
     */
    private void readAccountFields() {
        accountUins.removeAllElements();
        accountPasswords.removeAllElements();
        accountNicks.removeAllElements();
        for (int i = 0; i < accountUinFields.length; i++) {
            accountUins.addElement(accountUinFields[i].getString());
            accountPasswords.addElement(accountPasswordFields[i].getString());
            accountNicks.addElement(accountNickFields[i].getString());
        }
        // Without a chooser the index is 0.
        selectedAccount =
                accountChoice == null ? 0 : accountChoice.getSelectedIndex();
    }

    /**
     * Reacts to edits on the form. The form is made the back screen first, so any screen opened
     * from here returns to it.
     */
    public final void itemStateChanged(Item item) {
    	Screens.setBackScreen(form);
        // A non-null UIN array means the account section is on the form, and typing a UIN renames
        // the matching chooser row at once. With one account there is no chooser, so nothing is
        // done.
        if (accountUinFields != null) {
            int len = accountUinFields.length;
            if (len == 1) {
            	return;
            }
            for (int i = 0; i < len; i++) {
                if (accountUinFields[i] == item) {
                    accountChoice.set(i, formatUin(accountUinFields[i].getString()), null);
                    break;
                }
            }
        } else if (item == backgroundGroup && backgroundGroup.isSelected(1)) {
            String[] parts = StringUtil.split(Options.getString(34), '/');
            String line = parts.length < 2 ? null : joinPath(parts, parts.length - 1);
            new FileBrowser(null).open(line);
        } else if (item == iconSourceGroup && iconSourceGroup.isSelected(1)) {
            String[] parts2 = StringUtil.split(Options.getString(43), '/');
            String line2 = parts2.length < 2 ? null : joinPath(parts2, parts2.length - 2);
            new FileBrowser().open(line2);
        } else if (item == loadOptionsItem || item == saveOptionsItem || item == saveColorsItem
                || item == loadColorsItem) {
            selectedItem = (StringItem) item;
            FileSelector selector = new FileSelector();
            selector.setListener(this);
            selector.setSaveMode(item == saveOptionsItem || item == saveColorsItem);
            selector.show();
        }
    }

    /**
     * Closes the file and clears transferPath; run reaches it on every way out, including after an
     * exception.
     */
    private void finishTransfer(FileAccess file) {
        file.close();
        transferPath = null;
    }

    /**
     * Worker thread body for startImport and startExport, branching on selectedItem. Loads open
     * transferPath as a file, while saves treat it as a folder prefix and add options.opt or
     * color_scheme.txt, so a prefix /x/ writes /x/options.opt. Any exception is printed, and the
     * transfer still ends by closing the file and showing the options menu, except that a finished
     * load returns before that.
     */
    public final void run() {
        FileAccess file = new FileAccess();
        try {
            if (selectedItem == loadOptionsItem) {
                file.open(transferPath);
                InputStream is = file.openInputStream();
                DataInputStream dis = new DataInputStream(is);
                Options.importOptions(dis);
                // After importing, the back command handler saves Options and shows the options
                // menu again, which is why this path returns before the menu call at the end.
                commandAction(backCommand, null);
                is.close();
                finishTransfer(file);
                return;
            }
            if (selectedItem == loadColorsItem) {
                file.open(transferPath);
                InputStream is2 = file.openInputStream();
                DataInputStream dis2 = new DataInputStream(is2);
                Options.importColors(dis2);
                // Loaded colors go through the color menu's apply action, -3, which also shows the
                // options menu.
                onItemSelected(null, (byte) -3);
                is2.close();
                finishTransfer(file);
                return;
            }
            OutputStream os = null;
            if (selectedItem == saveColorsItem) {
                file.open(transferPath + "color_scheme.txt");
                os = file.openOutputStream();
                Options.exportColors(new DataOutputStream(os));
            } else if (selectedItem == saveOptionsItem) {
                file.open(transferPath + "options.opt");
                os = file.openOutputStream();
                Options.exportOptions(new DataOutputStream(os), true);
            }
            // os stays null when selectedItem matches none of the four items, and then nothing is
            // written.
            if (os != null) {
                os.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        finishTransfer(file);
        showOptionsMenu();
    }

    /**
     * Both entry points only record the path and start run on a new thread; selectedItem, set
     * earlier in itemStateChanged, decides between import and export.
     */
    public final void startImport(String path) {
        transferPath = path;
        (new Thread(this)).start();
    }

    /**
     * Same as startImport; the direction comes from selectedItem, not from which method is called.
     */
    public final void startExport(String path) {
        transferPath = path;
        (new Thread(this)).start();
    }

    /**
     * Joins parts 1 to limit - 1 with a slash before each and after the last, so the result starts
     * and ends with /; a limit of 1 or less gives just /.
     */
    private static String joinPath(String[] parts, int limit) {
        StringBuffer sb = new StringBuffer();
        sb.append('/');
        for (int i = 1; i < limit; i++) {
            sb.append(parts[i]).append('/');
        }
        return sb.toString();
    }

    /**
     * Fills and shows the section menu. Each item's type byte is the section code that
     * onItemSelected and the back handler switch on, which is why the codes are not in display
     * order. The snapshots taken first are compared later in the section 4 back handler.
     */
    public final void showOptionsMenu() {
    	Screens.setBackScreen(Jimm.getMainView());
        originalLanguage = Options.getString(3);
        originalBrief = Options.getBoolean(130);
        originalRotate = Options.getBoolean(136);
        optionsMenu.clear();
        optionsMenu.addTextItemWithIcon(97, Icons.common.get(12), (byte) 0);
        optionsMenu.addTextItemWithIcon(343, Icons.common.get(13), (byte) 1);
        // The proxy section appears only when int option 83, the connection type chosen in section
        // 1, is 1.
        if (Options.getInt(83) == 1) {
            optionsMenu.addTextItemWithIcon(299, Icons.common.get(21), (byte) 2);
        }
        // Icon of the client that is currently being imitated
        int clientIcon = -1;
        // Maps client id (protocol setting 3) to a client icon. The order must match clientIdGroup
        // in onItemSelected; any id outside 0..15 uses common icon 10.
        switch (protocol.getSettings().getValue((byte) 3)) {
            case 0:
                clientIcon = 28;
                break;
            case 1:
                clientIcon = 1;
                break;
            case 2:
                clientIcon = 0;
                break;
            case 3:
                clientIcon = 12;
                break;
            case 4:
                clientIcon = 13;
                break;
            case 5:
                clientIcon = 14;
                break;
            case 6:
                clientIcon = 18;
                break;
            case 7:
                clientIcon = 15;
                break;
            case 8:
                clientIcon = 8;
                break;
            case 9:
                clientIcon = 11;
                break;
            case 10:
                clientIcon = 21;
                break;
            case 11:
                clientIcon = 2;
                break;
            case 12:
                clientIcon = 3;
                break;
            case 13:
                clientIcon = 6;
                break;
            case 14:
                clientIcon = 22;
                break;
            case 15:
                clientIcon = 27;
                break;
            default:
                break;
        }
        optionsMenu.addItemWithIcon("ICQ", clientIcon >= 0 ? Icons.clients.get(clientIcon) : Icons.common.get(10), (byte) 3);
        optionsMenu.addTextItemWithIcon(194, Icons.common.get(14), (byte) 4);
        // The camera snapshot section appears only when the platform reports snapshot encodings
        // through this system property, which section 15 then parses.
        if (System.getProperty("video.snapshot.encodings") != null) {
            optionsMenu.addTextItemWithIcon(274, Icons.common.get(23), (byte) 15);
        }
        optionsMenu.addTextItemWithIcon(352, Icons.common.get(32), (byte) 7);
        optionsMenu.addTextItemWithIcon(310, Icons.common.get(36), (byte) 5);
        optionsMenu.addTextItemWithIcon(320, Icons.common.get(34), (byte) 6);
        optionsMenu.addTextItemWithIcon(281, Icons.common.get(20), (byte) 14);
        optionsMenu.addTextItemWithIcon(380, Icons.common.get(22), (byte) 8);
        optionsMenu.addTextItemWithIcon(317, Icons.common.get(15), (byte) 9);
        optionsMenu.addTextItemWithIcon(102, Icons.common.get(25), (byte) 10);
        optionsMenu.addTextItemWithIcon(336, Icons.common.get(26), (byte) 11);
        optionsMenu.addTextItemWithIcon(115, Icons.common.get(0), (byte) 13);
        optionsMenu.addTextItemWithIcon(314, Icons.common.get(0), (byte) 12);
        optionsMenu.addTextItemWithIcon(183, Icons.common.get(8), (byte) 17);
        // Reselects the section used last, as saved in onItemSelected.
        optionsMenu.setSelected(lastMenuIndex);
        optionsMenu.setListener(this);
        Jimm.show(optionsMenu);
        // Dropped so Screens.isShown(keyList) cannot match a stale list.
        keyList = null;
        UiState.setChanged(true);
    }

    /**
     * Appends rows from a pipe-separated list stored as text labelId.
     */
    private static void appendLocalizedItems(OptionChoice list, int labelId) {
        appendPipeItems(list, Texts.get(labelId));
    }

    /**
     * Splits on | and appends one row per part. A part that parses as a number is a text id;
     * anything else, including literal strings and file names, is looked up with Texts.getByKey.
     * For example 351|350|263 gives three rows from those three text ids.
     */
    private static void appendPipeItems(OptionChoice list, String pipeList) {
        String[] items = StringUtil.split(pipeList, '|');
        for (int i = 0; i < items.length; i++) {
            String s;
            try {
                s = Texts.get(Integer.parseInt(items[i]));
            } catch (Exception ignored) {
                s = Texts.getByKey(items[i]);
            }
            list.append(s, null);
        }
    }

    private static OptionChoice createSelectedGroupByKey(int labelKey, String pipeList, int settingIndex) {
        String label = Texts.get(labelKey);
        return createSelectedGroup(label, pipeList, settingIndex);
    }

    /**
     * Selects the row given by int option settingIndex modulo the row count, so a stored 4 in a
     * three-row list selects row 1.
     */
    private static OptionChoice createSelectedGroup(String label, String pipeList, int settingIndex) {
        OptionChoice list = createGroup(label, pipeList);
        list.setSelectedIndex(Options.getInt(settingIndex) % list.size(), true);
        return list;
    }

    private static OptionChoice createGroupByKey(int labelKey, String pipeList) {
        return createGroup(Texts.get(labelKey), pipeList);
    }

    /**
     * The label is passed through Texts.getByKey even when a caller hands over already translated
     * text, and the rows come from appendPipeItems; every list made here is a popup.
     */
    public static OptionChoice createGroup(String label, String pipeList) {
        OptionChoice list = new OptionChoice(Texts.getByKey(label), Choice.POPUP);
        appendPipeItems(list, pipeList);
        return list;
    }

    private static void appendItemSelectedByKey(OptionChoice list, int labelKey, boolean selected) {
        appendItemSelected(list, Texts.get(labelKey), selected);
    }

    /**
     * Appends the rows of label, then sets or clears the last appended row; in a multiple choice
     * list this ticks or unticks it, which is how boolean options become rows.
     */
    private static void appendItemSelected(OptionChoice list, String label, boolean selected) {
        appendPipeItems(list, label);
        list.setSelectedIndex(list.size() - 1, selected);
    }

    /**
     * The row state mirrors boolean option settingIndex, and the matching back handler reads the
     * row at the same position.
     */
    private static void appendBoolItem(OptionChoice list, int labelKey, int settingIndex) {
        appendItemSelected(list, Texts.get(labelKey), Options.getBoolean(settingIndex));
    }

    /**
     * Returns null for a missing icon so the row is added without an image.
     */
    private static Image getIconImage(ImageRegion item) {
        if (item == null) {
            return null;
        }
        return item.getImage();
    }

    /**
     * Handles both the section menu and the small popup menus of the key map and color lists.
     * Negative codes act on those lists and return; codes 0 to 17 build one section on the emptied
     * form and show it. lastMenuIndex is taken from optionsMenu even for the popup actions.
     */
    public final void onItemSelected(PopupMenu menu, byte action) {
        // Runs for every action, including the key map and color submenu actions, so the shared
        // form is always emptied first.
        prepareForm();
        lastMenuIndex = optionsMenu.getSelected();
        switch (action) {
            // Actions -6 to -4 come from the key list menu and -3 to -1 from the color list
            // menu, both built in commandAction.
            case -6:
                // Encodes the edited key map into string option 14; the back command handler then
                // saves Options and shows the section menu, which drops keyList.
                Options.setString(14, Options.encodeKeyMap(keyActions));
                commandAction(backCommand, null);
                return;
            case -5:
                // Removes the selected key from the working map only; the stored map in option 14
                // changes only with the save action.
                keyActions.remove(new Integer(keyList.getSelectedValue()));
                buildKeyList();
                return;
            case -4: {
                // Opens a key input screen whose back screen is keyList; the KeyInput callback is
                // given this form.
                KeyInput callback = new KeyInput(this);
                Jimm.show(new InputScreen(keyList, Texts.get(369), callback));
                return;
            }
            case -3:
                // Applies the working colors and sets the large background flag when the current
                // background image is taller than 64 pixels, then discards the working copy so the
                // next visit starts from getDefaultColor again.
                BaseScreen.setColors(colorValues);
                Options.setLargeBackground(BaseScreen.getBackground().getHeight() > 64);
                colorValues = null;
                rememberedColor = -1;
                showOptionsMenu();
                colorList = null;
                return;
            case -2:
                // Remembers the selected entry's color for a later restore with action -1.
                rememberedColor = colorValues[colorList.getSelectedValue()];
                menu.closeMenu();
                return;
            case -1: {
                // Writes back the remembered color; if none was remembered since the list opened,
                // the value written is -1.
                int idx = colorList.getSelectedValue();
                colorValues[idx] = rememberedColor;
                colorList.setItemImage(idx + 1, createColorIcon(idx), false);
                menu.closeMenu();
                return;
            }
            case 0:
                optionsMenu.lock();
                loadAccounts();
                buildAccountForm();
                break;
            case 1:
                // Section 1: server, port, file server, connection type, network flags and retry
                // and timeout fields.
                hostField = new TextField(Texts.get(242), Options.getString(1), 255, TextField.ANY);
                portField = new TextField(Texts.get(382), Options.getString(2), 5, TextField.NUMERIC);
                connectionTypeGroup = new OptionChoice(Texts.get(247), Choice.EXCLUSIVE);
                appendLocalizedItems(connectionTypeGroup, 269);
                appendLocalizedItems(connectionTypeGroup, 299);
                // Connection type rows come from two pipe texts appended in turn, so their
                // combined index is what int option 83 holds.
                connectionTypeGroup.setSelectedIndex(Options.getInt(83), true);
                fileServerGroup = createGroup("Web server (for files)", "mirror-one.example|mirror-two.example");
                // Option 15 selects the first host string only on an exact match; any other value
                // selects the second row.
                fileServerGroup.setSelectedIndex(Options.getString(15).equals("mirror-one.example") ? 0 : 1, true);
                netSettings = new OptionChoice(Texts.get(306), Choice.MULTIPLE);
                appendBoolItem(netSettings, 213, 128);
                option13Field = new TextField(Texts.get(285), Options.getString(13), 4, TextField.NUMERIC);
                netSet2 = new OptionChoice(Texts.get(252), Choice.MULTIPLE);
                appendPipeItems(netSet2, "371|341|296|228");
                netSet2.setSelectedIndex(0, Options.getBoolean(144));
                // Row 1 is backed by int option 64 rather than a boolean: any non-zero value ticks
                // it, and the back handler writes 1 or 0.
                netSet2.setSelectedIndex(1, Options.getInt(64) != 0);
                netSet2.setSelectedIndex(2, Options.getBoolean(138));
                netSet2.setSelectedIndex(3, Options.getBoolean(149));
                ikqRetry = new TextField(Texts.get(187), String.valueOf(Options.getInt(91)), 2, TextField.NUMERIC);
                ikqTimeout = new TextField(Texts.get(251), String.valueOf(Options.getInt(94)), 2, TextField.NUMERIC);
                form.appendItem(hostField);
                form.appendItem(portField);
                form.appendItem(fileServerGroup);
                form.appendItem(connectionTypeGroup);
                form.appendItem(netSettings);
                form.appendItem(option13Field);
                form.appendItem(netSet2);
                form.appendItem(ikqRetry);
                form.appendItem(ikqTimeout);
                break;
            case 2:
                // Section 2: proxy type from int option 76 modulo 3, then host, port, login,
                // password and option 10 fields.
                proxyTypeGroup = createSelectedGroupByKey(334, "351|350|263", 76);
                proxyHostField = new TextField(Texts.get(212), Options.getString(8), 32, TextField.ANY);
                proxyPortField = new TextField(Texts.get(370), Options.getString(9), 5, TextField.NUMERIC);
                proxyLoginField = new TextField(Texts.get(305), Options.getString(11), 32, TextField.ANY);
                proxyPasswordField = new TextField(Texts.get(316), Options.getString(12), 32, TextField.PASSWORD);
                option10Field = new TextField(Texts.get(325), Options.getString(10), 5, TextField.NUMERIC);
                form.appendItem(proxyTypeGroup);
                form.appendItem(proxyHostField);
                form.appendItem(proxyPortField);
                form.appendItem(proxyLoginField);
                form.appendItem(proxyPasswordField);
                form.appendItem(option10Field);
                break;
            case 3:
                // Rows 0 to 5 mirror protocol flags 1, 2, 4, 8, 16 and 32 in that order, and the
                // back handler reads them by the same positions.
                icqOptionsGroup = new OptionChoice(Texts.get(273), Choice.MULTIPLE);
                appendItemSelected(icqOptionsGroup, "Web Aware", protocol.getSettings().getFlag((byte) 1));
                appendItemSelectedByKey(icqOptionsGroup, 357, protocol.getSettings().getFlag((byte) 2));
                appendItemSelectedByKey(icqOptionsGroup, 344, protocol.getSettings().getFlag((byte) 4));
                appendItemSelected(icqOptionsGroup, "XTraz", protocol.getSettings().getFlag((byte) 8));
                appendItemSelectedByKey(icqOptionsGroup, 308, protocol.getSettings().getFlag((byte) 16));
                appendItemSelectedByKey(icqOptionsGroup, 353, protocol.getSettings().getFlag((byte) 32));
                // Rows follow client id order 0 to 15 with a final Unknown row, matching the icon
                // switch in showOptionsMenu; the selected row is protocol setting 3.
                clientIdGroup = new OptionChoice(Texts.get(198), Choice.POPUP);
                clientIdGroup.append(" D[i]Chat", getIconImage(Icons.clients.get(28)));
                clientIdGroup.append(" Miranda", getIconImage(Icons.clients.get(1)));
                clientIdGroup.append(" QIP 2005a", getIconImage(Icons.clients.get(0)));
                clientIdGroup.append(" QIP PDA (Symbian)", getIconImage(Icons.clients.get(12)));
                clientIdGroup.append(" QIP PDA (Windows)", getIconImage(Icons.clients.get(13)));
                clientIdGroup.append(" QIP Infium", getIconImage(Icons.clients.get(14)));
                clientIdGroup.append(" ICQ 5.1", getIconImage(Icons.clients.get(18)));
                clientIdGroup.append(" ICQ 6", getIconImage(Icons.clients.get(15)));
                clientIdGroup.append(" StICQ", getIconImage(Icons.clients.get(8)));
                clientIdGroup.append(" VmICQ", getIconImage(Icons.clients.get(11)));
                clientIdGroup.append(" mChat", getIconImage(Icons.clients.get(21)));
                clientIdGroup.append(" &RQ", getIconImage(Icons.clients.get(2)));
                clientIdGroup.append(" R&Q", getIconImage(Icons.clients.get(3)));
                clientIdGroup.append(" Kopete", getIconImage(Icons.clients.get(6)));
                clientIdGroup.append(" Mac ICQ", getIconImage(Icons.clients.get(22)));
                clientIdGroup.append(" bayanICQ", getIconImage(Icons.clients.get(27)));
                clientIdGroup.append(" Unknown", getIconImage(Icons.common.get(10)));
                clientIdGroup.setSelectedIndex(protocol.getSettings().getValue((byte) 3), true);
                form.appendItem(icqOptionsGroup);
                form.appendItem(clientIdGroup);
                break;
            case 4:
                buildAdvancedForm();
                break;
            case 5: {
                String pipe = "315|186|378";
                // Section 5: three pairs of popups built from the same two pipe lists. Options
                // 125, 127, 120 and 121 are taken modulo the row count, while bytes 240 and 241
                // are used directly as indexes.
                option127Group = createSelectedGroupByKey(313, pipe, 127);
                option125Group = createSelectedGroupByKey(313, pipe, 125);
                option240Group = createGroupByKey(313, pipe);
                option240Group.setSelectedIndex(Options.getByte(240), true);
                String pipe2 = "329|354|297";
                option120Group = createSelectedGroupByKey(178, pipe2, 120);
                option121Group = createSelectedGroupByKey(178, pipe2, 121);
                option241Group = createGroupByKey(178, pipe2);
                option241Group.setSelectedIndex(Options.getByte(241), true);
                form.appendText(Texts.get(36));
                form.appendItem(option125Group);
                form.appendItem(option120Group);
                form.appendText(Texts.get(283));
                form.appendItem(option127Group);
                form.appendItem(option121Group);
                form.appendText(Texts.getForm(273, 2));
                form.appendItem(option240Group);
                form.appendItem(option241Group);
                break;
            }
            case 6: {
                // Section 6 clears any image or path left from an earlier visit.
                skinImage = null;
                selectedPath = null;
                // The list text is --- followed by text 246 and then the display field of each
                // skin, one row each, so there are 2 rows more than skins.
                StringBuffer sb = new StringBuffer("---");
                sb.append(" |").append(Texts.get(246));
                if (skinFiles != null) {
                    for (int i = 0; i < skinFiles.length; i++) {
                        sb.append('|').append(skinFiles[i]);
                    }
                }
                backgroundGroup = createSelectedGroup(Texts.get(279) + "/" + Texts.get(281), sb.toString(), 123);
                autoDetectGroup = new OptionChoice(null, Choice.MULTIPLE);
                appendBoolItem(autoDetectGroup, 200, 171);
                appendBoolItem(autoDetectGroup, 301, 163);
                bandwidthLevel = new Gauge(Texts.get(243), true, 10, Options.getInt(112));
                // Brightness gauge from 0 to 96, backed by byte option 245.
                brightnessLevel = new Gauge(Texts.get(233), true, 96, Options.getByte(245));
                // A stored background path starting with / overrides the saved index and selects
                // the custom row.
                if (Options.getString(34).indexOf('/') == 0) {
                    backgroundGroup.setSelectedIndex(1, true);
                }
                iconSourceGroup = new OptionChoice(Texts.get(257), Choice.EXCLUSIVE);
                iconSourceGroup.append(Texts.get(331), null);
                iconSourceGroup.append(Texts.get(213), null);
                // Icon source row 0 means option 43 is exactly /; any other value selects row 1.
                if (Options.getString(43).equals("/")) {
                    iconSourceGroup.setSelectedIndex(0, true);
                } else {
                    iconSourceGroup.setSelectedIndex(1, true);
                }
                form.appendItem(backgroundGroup);
                form.appendItem(brightnessLevel);
                // Read-only lines report the main view's font height, its line count less one and
                // the canvas size, for example 240x320.
                form.appendText(Texts.get(185) + Jimm.getMainView().getFontHeight());
                form.appendText(Texts.get(256) + (Jimm.getMainView().getLineCount() - 1));
                form.appendText(Texts.get(182) + Device.getCanvas().getWidth() + "x"
                        + Device.getCanvas().getHeight());
                nChats = new TextField(Texts.get(239), Integer.toString(Options.getInt(115)), 3, TextField.NUMERIC);
                form.appendItem(nChats);
                form.appendItem(autoDetectGroup);
                form.appendItem(bandwidthLevel);
                form.appendItem(iconSourceGroup);
                break;
            }
            case 7:
                // Section 7: five gauges from 0 to 10, each tied to one int option.
                option102Gauge = new Gauge(Texts.get(229), true, 10, Options.getInt(102));
                option103Gauge = new Gauge(Texts.get(346), true, 10, Options.getInt(103));
                option104Gauge = new Gauge(Texts.get(260), true, 10, Options.getInt(104));
                menuFadeGauge = new Gauge(Texts.get(348), true, 10, Options.getInt(105));
                option117Gauge = new Gauge(Texts.get(321), true, 10, Options.getInt(117));
                form.appendItem(option102Gauge);
                form.appendItem(option103Gauge);
                form.appendItem(option104Gauge);
                form.appendItem(menuFadeGauge);
                form.appendItem(option117Gauge);
                break;
            case 8:
                // Section 8: the key map list gets this form as both command and screen listener,
                // so selecting a row goes through onSelect.
                keyList = new ListScreen(Texts.get(385), (byte) 0);
                keyList.setCommandListener(this);
                keyList.setScreenListener(this);
                buildKeyList();
                // The key map and color sections show their own lists and return without
                // displaying the form.
                return;
            case 9:
                // Section 9 mixes text fields, popups, two multiple choice lists and two gauges.
                silenceVolume = new TextField(Texts.get(381), Integer.toString(Options.getInt(126)), 5, TextField.NUMERIC);
                fileBrowseMode = createSelectedGroupByKey(311, "331|324|258", 68);
                roomOp = createSelectedGroupByKey(270, "331|324|258", 113);
                option5Field = new TextField(null, Options.getString(5), 32, TextField.ANY);
                option63Field = new TextField(null, Options.getString(63), 32, TextField.ANY);
                extraOptionsGroup = new OptionChoice(null, Choice.MULTIPLE);
                appendBoolItem(extraOptionsGroup, 190, 156);
                appendBoolItem(extraOptionsGroup, 286, 157);
                option93Field = new TextField(Texts.get(356), String.valueOf(Options.getInt(93)), 3, TextField.NUMERIC);
                fontSelector = createSelectedGroupByKey(241, "331|324|258", 66);
                userNameField = new TextField(null, Options.getString(4), 32, TextField.ANY);
                // The volume gauge shows option 67 divided by 10 on a 0 to 10 range, and the back
                // handler multiplies by 10, so 73 shows as 7 and is saved as 70.
                volumeGauge = new Gauge(Texts.get(304), true, 10, Options.getInt(67) / 10);
                option16Field = new TextField(null, Options.getString(16), 32, TextField.ANY);
                // Built with two rows, then more rows are appended from the pipe lists in texts
                // 324 and 258. The first selection was taken modulo 2 at creation, so it is set
                // again from the raw option 88 once all rows exist.
                showCallButton = createSelectedGroupByKey(288, "331|349", 88);
                appendLocalizedItems(showCallButton, 324);
                appendLocalizedItems(showCallButton, 258);
                showCallButton.setSelectedIndex(Options.getInt(88), true);
                roomFont = createSelectedGroupByKey(3, "331|213|253", 75);
                notifyModeList = createSelectedGroupByKey(340, "331|266|318|248|342", 84);
                form.appendItem(volumeGauge);
                form.appendItem(fontSelector);
                form.appendItem(userNameField);
                form.appendItem(roomFont);
                form.appendItem(silenceVolume);
                form.appendItem(fileBrowseMode);
                form.appendItem(option5Field);
                form.appendItem(roomOp);
                form.appendItem(option63Field);
                form.appendItem(extraOptionsGroup);
                form.appendItem(option93Field);
                form.appendItem(showCallButton);
                form.appendItem(option16Field);
                form.appendItem(notifyModeList);
                fileList = new OptionChoice(Texts.get(273), Choice.MULTIPLE);
                appendBoolItem(fileList, 232, 151);
                appendBoolItem(fileList, 328, 152);
                appendBoolItem(fileList, 291, 168);
                appendBoolItem(fileList, 294, 177);
                form.appendItem(fileList);
                // Gauge from 0 to 50 backed by byte option 243.
                speechProfile = new Gauge(Texts.get(373), true, 50, Options.getByte(243));
                form.appendItem(speechProfile);
                break;
            case 10:
                // Section 10 times are shown with StringUtil.formatTime and parsed back with
                // parseTime. The duration field shows option 72 divided by 1024 and is saved
                // shifted left by 10, so 5120 shows as 5, while 5000 shows as 4 and is saved as
                // 4096.
                vmStart = new TextField(Texts.get(323), StringUtil.formatTime(Options.getInt(70)), 6, TextField.ANY);
                vmFinish = new TextField(Texts.get(326), StringUtil.formatTime(Options.getInt(71)), 6, TextField.ANY);
                vmDuration = new TextField(Texts.get(358), String.valueOf(Options.getInt(72) / 1024), 4, TextField.NUMERIC);
                vmServer = new TextField(Texts.get(254), Options.getString(6), 4, TextField.ANY);
                form.appendItem(vmStart);
                form.appendItem(vmFinish);
                form.appendItem(vmDuration);
                form.appendItem(vmServer);
                break;
            case 11: {
                // Section 11: 26 zones from GMT-12:00 to GMT+13:00, with row index equal to offset
                // + 12. setLength(3) keeps only the GMT prefix between rows, so -5 gives GMT-5:00,
                // 0 gives GMT0:00 and 3 gives GMT+3:00.
                timeZoneGroup = new OptionChoice(Texts.get(336), Choice.POPUP);
                StringBuffer tz = new StringBuffer("GMT");
                for (int i = -12; i <= 13; i++) {
                    if (i > 0) {
                        tz.append('+');
                    }
                    tz.append(i).append(":00");
                    timeZoneGroup.append(tz.toString(), null);
                    tz.setLength(3);
                }
                timeZoneGroup.setSelectedIndex(Options.getInt(87) + 12, true);
                // Hour rows 0 to 23 all carry the current minute from field 1 of
                // TimeUtil.toFields, and field 2 picks the preselected row. startHour, taken from
                // the device Calendar, is the base for the offset saved later.
                int[] dt = TimeUtil.toFields(TimeUtil.now());
                hourGroup = new OptionChoice(Texts.get(236), Choice.POPUP);
                int min = dt[1];
                int sel = dt[2];
                for (int i = 0; i < 24; i++) {
                    hourGroup.append(new StringBuffer()
                            .append(i).append(":").append(StringUtil.twoDigits(min)).toString(), null);
                }
                hourGroup.setSelectedIndex(sel, true);
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                startHour = cal.get(Calendar.HOUR_OF_DAY);
                form.appendItem(timeZoneGroup);
                form.appendItem(hourGroup);
                break;
            }
            case 12:
                // Section 12: both password fields start with the stored password, and the rows
                // stand for bits 0x2, 0x1 and 0x4 of byte option 237.
                passwordField = new TextField(Texts.get(268), Options.getString(38), 20, TextField.PASSWORD);
                passwordConfirmField = new TextField(Texts.get(379), Options.getString(38), 20, TextField.PASSWORD);
                passwordGroup = new OptionChoice(null, Choice.MULTIPLE);
                appendItemSelectedByKey(passwordGroup, 383, Options.hasFlag(237, 2));
                appendItemSelectedByKey(passwordGroup, 287, Options.hasFlag(237, 1));
                appendItemSelectedByKey(passwordGroup, 300, Options.hasFlag(237, 4));
                form.appendItem(passwordGroup);
                form.appendItem(passwordField);
                form.appendItem(passwordConfirmField);
                // With no flags and no stored password the form is shown directly.
                if (Options.getByte(237) == 0 && Options.getString(38).length() == 0) {
                    break;
                }
                // A password is already set: ask for it before showing the form
                new PasswordPrompt(Jimm.getInstance(), form).show(false);
                // Returning skips the Jimm.show below, so the form appears only through the
                // prompt.
                return;
            case 13:
                // Section 13: three text options plus four rows over bits 0x1, 0x4, 0x8 and 0x2 of
                // byte option 239, in that row order.
                mchatUrl = new TextField(Texts.get(222), Options.getString(35), 255, TextField.ANY);
                mchatMessage = new TextField(Texts.get(244), Options.getString(37), 255, TextField.ANY);
                mchatFooter = new TextField(Texts.get(375), Options.getString(36), 255, TextField.ANY);
                mchatFlags = new OptionChoice(null, Choice.MULTIPLE);
                appendItemSelectedByKey(mchatFlags, 376, Options.hasFlag(239, 1));
                appendItemSelectedByKey(mchatFlags, 245, Options.hasFlag(239, 4));
                appendItemSelectedByKey(mchatFlags, 201, Options.hasFlag(239, 8));
                appendItemSelectedByKey(mchatFlags, 192, Options.hasFlag(239, 2));
                form.appendItem(mchatUrl);
                form.appendItem(mchatMessage);
                form.appendItem(mchatFooter);
                form.appendItem(mchatFlags);
                break;
            case 14:
                // Section 14: the color list, with this form as command listener; buildColorList
                // also makes it the screen listener.
                colorList = new ListScreen(Texts.get(281), (byte) 0);
                colorList.setMode(0);
                colorList.setCommandListener(this);
                buildColorList();
                return;
            case 15: {
                // Section 15 parses the encodings property: entries are split on spaces, each into
                // name=value pairs split on &. Each new encoding value adds one format row, and an
                // entry with both width and height adds a size row. For
                // encoding=jpeg&width=160&height=120 encoding=png the formats are jpeg and png and
                // the only size is 160 x 120.
                snapshotFormatGroup = new OptionChoice(Texts.get(293), Choice.POPUP);
                snapshotSizeGroup = new OptionChoice(Texts.get(302), Choice.POPUP);
                String options = System.getProperty("video.snapshot.encodings");
                String[] modes = StringUtil.split(options, ' ');
                for (int i = 0; i < modes.length; i++) {
                    String[] params = StringUtil.split(modes[i], '&');
                    String width = null;
                    String height = null;
                    for (int j = 0; j < params.length; j++) {
                        String[] kv = StringUtil.split(params[j], '=');
                        if (kv[0].equals("encoding")) {
                            boolean exists = false;
                            for (int k = 0; k < snapshotFormatGroup.size(); k++) {
                                if (snapshotFormatGroup.getString(k).equals(kv[1])) {
                                    exists = true;
                                }
                            }
                            if (!exists) {
                                snapshotFormatGroup.append(kv[1], null);
                            }
                        } else if (kv[0].equals("width")) {
                            width = kv[1];
                        } else if (kv[0].equals("height")) {
                            height = kv[1];
                        }
                    }
                    if (width != null && height != null) {
                        snapshotSizeGroup.append(new StringBuffer()
                                .append(width).append(" x ").append(height).toString(), null);
                    }
                }
                // Stored indexes 110 and 111 may be out of range for this device's lists; the
                // exception is ignored and the default selection stays.
                try {
                    if (snapshotSizeGroup.size() > 0) {
                        snapshotSizeGroup.setSelectedIndex(Options.getInt(110), true);
                    }
                    if (snapshotFormatGroup.size() > 0) {
                        snapshotFormatGroup.setSelectedIndex(Options.getInt(111), true);
                    }
                } catch (Exception ignored) {
                }
                form.appendItem(snapshotFormatGroup);
                form.appendItem(snapshotSizeGroup);
                break;
            }
            case 17:
                // Section 17: the four transfer items, which act through itemStateChanged; the
                // back entry is removed from the form's menu commands.
                form.appendItem(loadOptionsItem);
                form.appendItem(loadColorsItem);
                form.appendItem(saveOptionsItem);
                form.appendItem(saveColorsItem);
                form.removeMenuCommand(backCommand);
                break;
            default:
                break;
        }
        // Reached by every section except 8, 14 and a section 12 that needs the password prompt,
        // which show their own screens.
        Jimm.show(form);
        UiState.setChanged(true);
    }

    public final void onKeyEvent(BaseScreen screen, int keyCode, int keyType, int action) {
    }

    public final void onShow(BaseScreen screen) {
    }

    /**
     * Any list other than keyList is treated as the color list: the color picker opens on the
     * selected color, with the color list as its back screen.
     */
    public final void onSelect(BaseScreen screen) {
        if (screen == keyList) {
            commandAction(Screens.selectCommand, null);
        } else {
            Screens.setBackScreen(colorList);
            ColorPickerCallback callback = new ColorPickerCallback(this);
            Jimm.show(new ColorPicker(colorValues[colorList.getSelectedValue()], callback));
        }
    }

    /**
     * Checks run in a fixed order: key list, color list, action picker, then the form's own
     * commands. Any other command on the color list is ignored.
     */
    public final void commandAction(Command c, Displayable d) {
        // Collected by the section 3 and 9 save cases and checked after saving.
        byte resendBits = 0;
        if (Screens.isShown(keyList)) {
            // The key list's menu offers add, remove and save, reusing the labels of the account
            // commands; the choices arrive in onItemSelected as -4, -5 and -6.
            if (c == Screens.menuCommand) {
                PopupMenu opMenu = new PopupMenu(keyList);
                opMenu.addItem(addEntryCommand.getLabel(), (byte) -4);
                opMenu.addItem(removeEntryCommand.getLabel(), (byte) -5);
                opMenu.addItem(backCommand.getLabel(), (byte) -6);
                opMenu.setListener(this);
                Jimm.show(opMenu);
                return;
            }
            // Cancel leaves the key map and reloads keyActions from Options, dropping edits not
            // saved with action -6.
            if (c == Screens.cancelCommand) {
                showOptionsMenu();
                Options.loadKeyMap(keyActions);
                return;
            }
            // Select comes from onSelect on a key row and opens the action picker for that key.
            if (c == Screens.selectCommand) {
                buildActionPicker();
                return;
            }
        }
        if (Screens.isShown(colorList)) {
            // Cancel drops the working colors without applying them.
            if (c == Screens.cancelCommand) {
                colorValues = null;
                rememberedColor = -1;
                showOptionsMenu();
                colorList = null;
                return;
            }
            if (c == Screens.menuCommand) {
                // The color menu offers apply, remember and restore as actions -3, -2 and -1.
                PopupMenu opMenu = new PopupMenu(colorList);
                opMenu.addTextItem(8, (byte) -3);
                opMenu.addTextItem(15, (byte) -2);
                opMenu.addTextItem(37, (byte) -1);
                opMenu.setListener(this);
                Jimm.show(opMenu);
                return;
            }
            return;
        }
        if (Screens.isShown(actionList)) {
            if (c == Screens.selectCommand) {
                // A non-zero pendingKey means a new key code was just entered; otherwise the
                // pick replaces the action of the key selected in keyList. List values are
                // action + 1, so subtracting 1 restores codes such as -1.
                int idx = pendingKey != 0 ? pendingKey : keyList.getSelectedValue();
                keyActions.put(new Integer(idx),
                        new Integer(actionList.getSelectedValue() - 1));
            }
            // Both a pick and any other command close the picker; only select changes keyActions.
            actionList = null;
            buildKeyList();
            return;
        }
        // Cancel while the form is not shown comes from the section menu itself: the pending image
        // and path are dropped, the form is detached, Options.reload discards unsaved changes, and
        // the menu is closed and dropped.
        if (c == Screens.cancelCommand) {
            if (!Screens.isShown(form)) {
                skinImage = null;
                selectedPath = null;
                if (form != null) {
                    form.setCommandListener(null);
                    form = null;
                }
                Options.reload();
                optionsMenu.closeMenu();
                optionsMenu = null;
                return;
            }
            // When the menu hangs under another popup menu, that parent is rebuilt from the main
            // view and laid out before the section menu is shown again.
            if (optionsMenu.getParent() instanceof PopupMenu) {
                PopupMenu previous = Jimm.getMainView().buildMenu(false);
                previous.layoutMenu();
                optionsMenu.setParent(previous);
            }
            showOptionsMenu();
            // Dropping the form makes prepareForm build a new ItemForm for the next section.
            form = null;
        } else if (c == backCommand) {
            // Flag byte for sections 12 and 13, built from their ticked rows.
            byte flagBits = 0;
            // Reads the fields of the section selected in the menu, which must be the section
            // whose items were built last.
            switch (optionsMenu.getSelectedType()) {
                case 0:
                    // readAccountFields has to come first, because saveAccounts works from the
                    // vectors, not from the fields.
                    readAccountFields();
                    saveAccounts();
                    break;
                case 1:
                    Options.setString(1, hostField.getString());
                    Options.setString(2, portField.getString());
                    Options.setInt(83, connectionTypeGroup.getSelectedIndex());
                    Options.setBoolean(128, netSettings.isSelected(0));
                    Options.setString(13, option13Field.getString());
                    Options.setBoolean(144, netSet2.isSelected(0));
                    if (netSet2.isSelected(1)) {
                        Options.setInt(64, 1);
                    } else {
                        Options.setInt(64, 0);
                    }
                    Options.setBoolean(138, netSet2.isSelected(2));
                    Options.setBoolean(149, netSet2.isSelected(3));
                    // Integer.parseInt throws NumberFormatException on an empty or non-numeric
                    // field, which leaves this handler before Options.save is reached.
                    Options.setInt(91, Integer.parseInt(ikqRetry.getString()));
                    Options.setInt(94, Integer.parseInt(ikqTimeout.getString()));
                    // Writes back one of the two host strings by row index.
                    Options.setString(15, (fileServerGroup.getSelectedIndex() == 0) ? "mirror-one.example" : "mirror-two.example");
                    break;
                case 2:
                    Options.setInt(76, proxyTypeGroup.getSelectedIndex());
                    Options.setString(8, proxyHostField.getString());
                    Options.setString(9, proxyPortField.getString());
                    Options.setString(11, proxyLoginField.getString());
                    Options.setString(12, proxyPasswordField.getString());
                    Options.setString(10, option10Field.getString());
                    break;
                case 3:
                    // A change to flag 1, 8, 16 or 32 or to the client id sets resend bit 0x1, a
                    // change to flag 2 sets 0x10, and flag 4 is saved without a resend. Each
                    // comparison runs before its setFlag, so it sees the old value.
                    if (icqOptionsGroup.isSelected(0) != protocol.getSettings().getFlag((byte) 1)) {
                        resendBits = 1;
                    }
                    protocol.getSettings().setFlag((byte) 1, icqOptionsGroup.isSelected(0));
                    if (icqOptionsGroup.isSelected(1) != protocol.getSettings().getFlag((byte) 2)) {
                        resendBits |= 0x10;
                    }
                    protocol.getSettings().setFlag((byte) 2, icqOptionsGroup.isSelected(1));
                    protocol.getSettings().setFlag((byte) 4, icqOptionsGroup.isSelected(2));
                    if (icqOptionsGroup.isSelected(3) != protocol.getSettings().getFlag((byte) 8)) {
                        resendBits |= 1;
                    }
                    protocol.getSettings().setFlag((byte) 8, icqOptionsGroup.isSelected(3));
                    if (icqOptionsGroup.isSelected(4) != protocol.getSettings().getFlag((byte) 16)) {
                        resendBits |= 1;
                    }
                    protocol.getSettings().setFlag((byte) 16, icqOptionsGroup.isSelected(4));
                    if (icqOptionsGroup.isSelected(5) != protocol.getSettings().getFlag((byte) 32)) {
                        resendBits |= 1;
                    }
                    protocol.getSettings().setFlag((byte) 32, icqOptionsGroup.isSelected(5));
                    if (clientIdGroup.getSelectedIndex() != protocol.getSettings().getValue((byte) 3)) {
                        resendBits |= 1;
                    }
                    protocol.getSettings().setValue((byte) 3, clientIdGroup.getSelectedIndex());
                    break;
                case 4: {
                    // The language list exists only with more than one language, and its index
                    // maps into Texts.languages.
                    if (Texts.languages.length > 1) {
                        Options.setString(3, Texts.languages[languageList.getSelectedIndex()]);
                    }
                    // Rows 0 to 13 map to boolean options in the order they were appended in
                    // buildAdvancedForm; a reorder there must be mirrored here.
                    if (skinOptionsGroup != null) {
                        Options.setBoolean(129, skinOptionsGroup.isSelected(0));
                        Options.setBoolean(155, skinOptionsGroup.isSelected(1));
                        Options.setBoolean(169, skinOptionsGroup.isSelected(2));
                        Options.setBoolean(166, skinOptionsGroup.isSelected(3));
                        Options.setBoolean(167, skinOptionsGroup.isSelected(4));
                        Options.setBoolean(183, skinOptionsGroup.isSelected(5));
                        Options.setBoolean(185, skinOptionsGroup.isSelected(6));
                        Options.setBoolean(186, skinOptionsGroup.isSelected(7));
                        Options.setBoolean(135, skinOptionsGroup.isSelected(8));
                        Options.setBoolean(154, skinOptionsGroup.isSelected(9));
                        Options.setBoolean(191, skinOptionsGroup.isSelected(10));
                        Options.setBoolean(179, skinOptionsGroup.isSelected(11));
                        Options.setBoolean(180, skinOptionsGroup.isSelected(12));
                        Options.setBoolean(189, skinOptionsGroup.isSelected(13));
                    }
                    // The popup shows 1 to 5, so the stored value is index + 1.
                    Options.setInt(107, option107Group.getSelectedIndex() + 1);
                    int theme = themeList.getSelectedIndex();
                    // Starting from the saved values keeps them valid when the view group is
                    // absent.
                    boolean brief = Options.getBoolean(130);
                    boolean rotate = Options.getBoolean(136);
                    boolean autoHide = Options.getBoolean(182);
                    Options.setInt(65, theme);
                    if (viewOptionsGroup != null) {
                        brief = viewOptionsGroup.isSelected(1);
                        rotate = viewOptionsGroup.isSelected(0);
                        Options.setBoolean(130, brief);
                        Options.setBoolean(134, viewOptionsGroup.isSelected(2));
                        // autoHide ends up true only when row 3 differs from the old option 182,
                        // for example old false and the row ticked.
                        autoHide ^= viewOptionsGroup.isSelected(3);
                        Options.setBoolean(182, viewOptionsGroup.isSelected(3));
                        Jimm.getMainView().relayout();
                        Options.setBoolean(173, viewOptionsGroup.isSelected(4));
                        Options.setBoolean(187, viewOptionsGroup.isSelected(5));
                        Options.setBoolean(176, viewOptionsGroup.isSelected(6));
                        Options.setBoolean(190, viewOptionsGroup.isSelected(7));
                        Options.setBoolean(161, viewOptionsGroup.isSelected(8));
                    }
                    // sortGroup rows 0 to 11 likewise follow the append order in
                    // buildAdvancedForm.
                    if (sortGroup != null) {
                        Options.setBoolean(184, sortGroup.isSelected(0));
                        Options.setBoolean(172, sortGroup.isSelected(1));
                        Options.setBoolean(164, sortGroup.isSelected(2));
                        Options.setBoolean(165, sortGroup.isSelected(3));
                        Options.setBoolean(174, sortGroup.isSelected(4));
                        Options.setBoolean(178, sortGroup.isSelected(5));
                        Options.setBoolean(141, sortGroup.isSelected(6));
                        Options.setBoolean(170, sortGroup.isSelected(7));
                        Options.setBoolean(131, sortGroup.isSelected(8));
                        Options.setBoolean(137, sortGroup.isSelected(9));
                        Options.setBoolean(142, sortGroup.isSelected(10));
                        Options.setBoolean(133, sortGroup.isSelected(11));
                    }
                    Options.setByte(244, (byte) displayModeList.getSelectedIndex());
                    Options.setBoolean(136, rotate);
                    Options.setInt(116, Integer.parseInt(option116Field.getString()));
                    if (maxFileSizeTextField != null) {
                        Options.setInt(95, Integer.parseInt(maxFileSizeTextField.getString()));
                    }
                    // A second relayout runs when rotation or brief mode differ from the values
                    // saved by showOptionsMenu, or when auto-hide changed.
                    if (rotate != originalRotate || brief != originalBrief || autoHide) {
                        Jimm.getMainView().relayout();
                    }
                    Options.setInt(74, Integer.parseInt(transport.getString()));
                    Options.setBoolean(140, clientList.isSelected(0));
                    // A language different from the one saved when the menu opened sets boolean
                    // option 148.
                    if (!originalLanguage.equals(Options.getString(3))) {
                        Options.setBoolean(148, true);
                    }
                    Options.setBoolean(175, chatList.isSelected(0));
                    Options.setBoolean(147, chatList.isSelected(1));
                    Options.setBoolean(153, chatList.isSelected(2));
                    Options.setInt(109, Integer.parseInt(keepAliveField.getString()));
                    Options.setInt(92, Integer.parseInt(quickConnect.getString()));
                    Options.setInt(89, Integer.parseInt(requestTimeout.getString()));
                    // Keep-alive is stored in minutes and converted to milliseconds here, so 5
                    // becomes 300000.
                    IcqProtocol.keepAliveInterval = Options.getInt(109) * 60 * 1000;
                    // Orientation index 0, 1 or 2 stands for 0, 90 or 270, and is applied at once.
                    Options.setByte(242, (byte) orientationGroup.getSelectedIndex());
                    Device.applyOrientation();
                    break;
                }
                case 5:
                    // Section 5 stores each popup's index and then resorts the main view.
                    Options.setInt(127, option127Group.getSelectedIndex());
                    Options.setInt(125, option125Group.getSelectedIndex());
                    Options.setInt(120, option120Group.getSelectedIndex());
                    Options.setInt(121, option121Group.getSelectedIndex());
                    Options.setByte(241, (byte) option241Group.getSelectedIndex());
                    Options.setByte(240, (byte) option240Group.getSelectedIndex());
                    Jimm.getMainView().resort();
                    break;
                case 6:
                    // Section 6 saves the list and gauge values; the brightness value also goes
                    // straight into ImageRegion.alpha.
                    Options.setInt(123, backgroundGroup.getSelectedIndex());
                    Options.setBoolean(171, autoDetectGroup.isSelected(0));
                    Options.setBoolean(163, autoDetectGroup.isSelected(1));
                    Options.setInt(115, Integer.parseInt(nChats.getString()));
                    Options.setInt(112, bandwidthLevel.getValue());
                    Options.setByte(245, (byte) brightnessLevel.getValue());
                    ImageRegion.alpha = brightnessLevel.getValue();
                    // Index 1 keeps a custom file (a path starting with '/'). Index 0
                    // stores "none". Indexes from 2 map to skinPaths[index - 2], since the list
                    // starts with two fixed entries.
                    if (backgroundGroup.isSelected(1) && Options.getString(34).indexOf('/') == 0) {
                        // With the custom row and a stored path starting with /, a copy of the
                        // current background is used when no image was loaded; a missing
                        // background makes createImage throw NullPointerException, which leaves
                        // skinImage null.
                        if (skinImage == null) {
                            try {
                                skinImage = Image.createImage(BaseScreen.getBackground());
                            } catch (NullPointerException e) {
                            }
                        }
                    } else if (backgroundGroup.getSelectedIndex() == 0) {
                        Options.setString(34, "none");
                        skinImage = null;
                    } else if (!backgroundGroup.isSelected(1)) {
                        Options.setString(34, skinPaths[backgroundGroup.getSelectedIndex() - 2]);
                        try {
                            // A failed resource load, including running out of memory, leaves
                            // skinImage as it was.
                            skinImage = Image.createImage("/" + skinPaths[backgroundGroup.getSelectedIndex() - 2]);
                        } catch (Exception ignored) {
                        } catch (OutOfMemoryError ignored) {
                        }
                    }
                    // The same image, possibly null, becomes both the screen and menu background,
                    // and the field is cleared afterwards so this object keeps no image.
                    BaseScreen.setBackground(skinImage);
                    BaseScreen.setMenuBackground(skinImage);
                    BaseScreen.invalidateAll();
                    skinImage = null;
                    // Custom icons take selectedPath only when one was chosen; switching back to
                    // row 0 resets option 43 to / and reloads icons only if it held another path.
                    if (iconSourceGroup.isSelected(1)) {
                        if (selectedPath != null) {
                            Options.setString(43, selectedPath);
                            Icons.reloadCustom();
                        }
                    } else if (!Options.getString(43).equals("/")) {
                        Options.setString(43, "/");
                        Icons.reloadCustom();
                    } else {
                        Options.setString(43, "/");
                    }
                    selectedPath = null;
                    break;
                case 7:
                    // Section 7 saves the gauge values 0 to 10 and redraws all screens.
                    Options.setInt(102, option102Gauge.getValue());
                    Options.setInt(103, option103Gauge.getValue());
                    Options.setInt(104, option104Gauge.getValue());
                    Options.setInt(105, menuFadeGauge.getValue());
                    Options.setInt(117, option117Gauge.getValue());
                    BaseScreen.invalidateAll();
                    break;
                case 9:
                    Options.setInt(66, fontSelector.getSelectedIndex());
                    Options.setInt(68, fileBrowseMode.getSelectedIndex());
                    Options.setInt(113, roomOp.getSelectedIndex());
                    // A changed call button setting sets resend bit 0x1.
                    if (Options.getInt(88) != showCallButton.getSelectedIndex()) {
                        resendBits = 1;
                    }
                    Options.setInt(88, showCallButton.getSelectedIndex());
                    Options.setInt(75, roomFont.getSelectedIndex());
                    Options.setString(4, userNameField.getString());
                    Options.setInt(67, volumeGauge.getValue() * 10);
                    Options.setString(5, option5Field.getString());
                    Options.setString(63, option63Field.getString());
                    Options.setString(16, option16Field.getString());
                    Options.setBoolean(156, extraOptionsGroup.isSelected(0));
                    Options.setBoolean(157, extraOptionsGroup.isSelected(1));
                    Options.setInt(93, Integer.parseInt(option93Field.getString()));
                    Options.setInt(84, notifyModeList.getSelectedIndex());
                    Options.setInt(126, Integer.parseInt(silenceVolume.getString()));
                    Options.setBoolean(151, fileList.isSelected(0));
                    Options.setBoolean(152, fileList.isSelected(1));
                    Options.setBoolean(168, fileList.isSelected(2));
                    Options.setBoolean(177, fileList.isSelected(3));
                    Options.setByte(243, (byte) speechProfile.getValue());
                    BaseScreen.invalidateAll();
                    break;
                case 10:
                    // Each time is parsed and written back formatted, so the field shows the
                    // normalized form of what was typed.
                    Options.setInt(70, StringUtil.parseTime(vmStart.getString()));
                    vmStart.setString(StringUtil.formatTime(Options.getInt(70)));
                    Options.setInt(71, StringUtil.parseTime(vmFinish.getString()));
                    vmFinish.setString(StringUtil.formatTime(Options.getInt(71)));
                    Options.setInt(72, Integer.parseInt(vmDuration.getString()) << 10);
                    Options.setString(6, vmServer.getString());
                    break;
                case 11: {
                    // Example: row 15 is GMT+3, and picking hour 14 gives clock hour 11; with
                    // startHour 9 the saved offset is 2. Picking hour 1 with +3 gives -2, wrapped
                    // to 22; with startHour 0 the difference 22 is folded to -2. The saved value
                    // always ends in the range -12 to 11.
                    int tzOffset = timeZoneGroup.getSelectedIndex() - 12;
                    Options.setInt(87, tzOffset);
                    int clockHour = hourGroup.getSelectedIndex() - tzOffset;
                    if (clockHour < 0) {
                        clockHour += 24;
                    }
                    if (clockHour >= 24) {
                        clockHour -= 24;
                    }
                    int hourOff = clockHour - startHour;
                    while (hourOff >= 12) {
                        hourOff -= 24;
                    }
                    while (hourOff < -12) {
                        hourOff += 24;
                    }
                    Options.setInt(90, hourOff);
                    break;
                }
                case 12:
                    // The password changes only when both fields match; otherwise the old one
                    // stays, though the flag bits are still saved.
                    if (passwordField.getString().equals(passwordConfirmField.getString())) {
                        Options.setString(38, passwordField.getString());
                    }
                    // The bit order differs from the row order: row 0 is 0x2, row 1 is 0x1 and row
                    // 2 is 0x4, matching the hasFlag calls in onItemSelected.
                    if (passwordGroup.isSelected(0)) {
                        flagBits = (byte) (flagBits | 0x2);
                    }
                    if (passwordGroup.isSelected(1)) {
                        flagBits = (byte) (flagBits | 0x1);
                    }
                    if (passwordGroup.isSelected(2)) {
                        flagBits = (byte) (flagBits | 0x4);
                    }
                    Options.setByte(237, flagBits);
                    break;
                case 13:
                    Options.setString(35, mchatUrl.getString());
                    Options.setString(37, mchatMessage.getString());
                    Options.setString(36, mchatFooter.getString());
                    // Rows map to bits 0x1, 0x4, 0x8 and 0x2 in that order, as read in
                    // onItemSelected.
                    if (mchatFlags.isSelected(0)) {
                        flagBits = (byte) (flagBits | 0x1);
                    }
                    if (mchatFlags.isSelected(1)) {
                        flagBits = (byte) (flagBits | 0x4);
                    }
                    if (mchatFlags.isSelected(2)) {
                        flagBits = (byte) (flagBits | 0x8);
                    }
                    if (mchatFlags.isSelected(3)) {
                        flagBits = (byte) (flagBits | 0x2);
                    }
                    Options.setByte(239, flagBits);
                    break;
                case 15:
                    // Indexes are stored as they are; which format or size they mean depends on
                    // the property text on this device.
                    Options.setInt(111, snapshotFormatGroup.getSelectedIndex());
                    Options.setInt(110, snapshotSizeGroup.getSelectedIndex());
                    break;
                default:
                    break;
            }
            // Section 3 changes live in the protocol settings and are saved there; every other
            // section saves Options.
            if (optionsMenu.getSelectedType() != 3) {
                Options.save();
            } else {
                protocol.getSettings().save();
            }
            if (optionsMenu.getParent() instanceof PopupMenu) {
                PopupMenu previous = Jimm.getMainView().buildMenu(false);
                previous.layoutMenu();
                optionsMenu.setParent(previous);
            }
            // The menu layout and the main view are refreshed before the menu is shown again, so
            // changed display options are visible at once.
            optionsMenu.layoutMenu();
            Jimm.getMainView().updateStatus();
            Jimm.getMainView().updateLayout();
            Jimm.getMainView().refresh();
            showOptionsMenu();
            // Bit 0x1 resends the flags and status, bit 0x10 the privacy packet
            if (protocol.isConnected() && resendBits > 0) {
                // Each send has its own try, so a failure on one packet does not stop the others.
                try {
                    if ((resendBits & 0x1) != 0) {
                        protocol.send(Packets.createFlagsPacket(protocol));
                    }
                } catch (Exception ignored) {
                }
                try {
                    if ((resendBits & 0x1) != 0) {
                        protocol.send(Packets.createStatusPacket(protocol.getSettings().getValue((byte) 0), protocol));
                    }
                } catch (Exception ignored) {
                }
                try {
                    if ((resendBits & 0x10) != 0) {
                        protocol.send(Packets.createPrivacyPacket(protocol));
                    }
                } catch (Exception ignored) {
                }
            }
            return;
        } else if (c == addEntryCommand) {
            // Current field text is read first so typed values survive the rebuild, and one blank
            // entry is added to each vector to keep them parallel.
            readAccountFields();
            accountUins.addElement(Options.blank);
            accountPasswords.addElement(Options.blank);
            accountNicks.addElement(Options.blank);
            prepareForm();
            buildAccountForm();
            return;
        }
        // onChoice is called back with the chosen label once the choice screen closes.
        if (c == removeEntryCommand) {
            readAccountFields();
            Screens.setBackScreen(form);
            Screens.showChoice(getRemovableUins(), this);
        }
    }

    /** Returns the UINs of the accounts that can be removed */
    private String[] getRemovableUins() {
        int count = accountUins.size();
        // The array is sized as count minus the entries that fail isRemovable.
        int reserved = 0;
        for (int i = 0; i < count; i++) {
            if (!isRemovable((String) accountUins.elementAt(i))) {
                reserved++;
            }
        }
        String[] result = new String[count - reserved];
        int idx = 0;
        // Labels go through formatUin; onChoice later strips a chosen label back to its digits.
        for (int i = 0; i < count; i++) {
            String name = (String) accountUins.elementAt(i);
            if (isRemovable(name)) {
                result[idx++] = formatUin(name);
            }
        }
        return result;
    }

    /** Tells whether the account can be removed: not the current one, not empty and not in use */
    private boolean isRemovable(String name) {
        if (name.equals(protocol.getUin())
        		|| name.length() == 0
        		|| "---".equals(name)) {
            return false;
        }
        // An account not known to Accounts qualifies, as does one whose protocol is neither
        // connected nor connecting.
        Account account = Accounts.find(name);
        if (account == null) {
            return true;
        }
        IcqProtocol accountProtocol = account.getProtocol();
        if (!accountProtocol.isConnected() && !account.isConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Called with the chosen label. It trims non-digit characters from both ends to recover the
     * UIN, so " 12345 " gives 12345, then removes that entry from all three vectors at the same
     * index and rebuilds the account form. Fields are read first so edits to other accounts are
     * kept.
     */
    public final void onChoice(int l, int k, Object o) {
        String label = (String) o;
        int end = label.length();
        int start = 0;
        while (label.charAt(end - 1) < '0'
                || label.charAt(end - 1) > '9') {
            end--;
        }
        while (label.charAt(start) < '0' || label.charAt(start) > '9') {
            start++;
        }
        String uin = label.substring(start, end);
        readAccountFields();
        int idx = accountUins.indexOf(uin);
        accountUins.removeElementAt(idx);
        accountPasswords.removeElementAt(idx);
        accountNicks.removeElementAt(idx);
        prepareForm();
        buildAccountForm();
        Jimm.show(form);
    }

    /**
     * Section 4's items, created from current Options except for the three cached groups. The
     * language list is added only with more than one language, and it preselects the row whose
     * code equals string option 3.
     */
    private void buildAdvancedForm() {
        if (Texts.languages.length > 1) {
            languageList = new OptionChoice(Texts.get(259), Choice.EXCLUSIVE);
            for (int i = 0; i < Texts.languages.length; i++) {
                languageList.append(
                        Texts.getByKey("lang_" + Texts.languages[i]), null);
                if (Texts.languages[i].equals(Options.getString(3))) {
                    languageList.setSelectedIndex(i, true);
                }
            }
        }
        themeList = createSelectedGroupByKey(202, "181|276|214", 65);
        option107Group = new OptionChoice(Texts.get(193), Choice.POPUP);
        option107Group.append("1", null);
        option107Group.append("2", null);
        option107Group.append("3", null);
        option107Group.append("4", null);
        option107Group.append("5", null);
        // Option 107 is stored 1-based, so a value of 3 selects row 2.
        option107Group.setSelectedIndex(Options.getInt(107) - 1, true);
        transport = new TextField(Texts.get(230), String.valueOf(Options.getInt(74)), 2, TextField.NUMERIC);
        clientList = new OptionChoice(Texts.get(234), Choice.MULTIPLE);
        appendBoolItem(clientList, 213, 140);
        chatList = new OptionChoice(Texts.get(303), Choice.MULTIPLE);
        appendBoolItem(chatList, 249, 175);
        appendBoolItem(chatList, 203, 147);
        appendBoolItem(chatList, 235, 153);
        keepAliveField = new TextField(Texts.get(307), String.valueOf(Options.getInt(109)), 3, TextField.NUMERIC);
        // Field sizes cap the digits typed: 2 for option 116 and transport, 3 for keep-alive, 4
        // for the two timeouts and 5 for the file size.
        maxFileSizeTextField = new TextField(Texts.get(339), String.valueOf(Options.getInt(95)), 5, TextField.NUMERIC);
        option116Field = new TextField(Texts.get(265), String.valueOf(Options.getInt(116)), 2, TextField.NUMERIC);
        quickConnect = new TextField(Texts.get(289), String.valueOf(Options.getInt(92)), 4, TextField.NUMERIC);
        requestTimeout = new TextField(Texts.get(355), String.valueOf(Options.getInt(89)), 4, TextField.NUMERIC);
        // Orientation rows for 0, 90 and 270, with the index taken from byte option 242.
        orientationGroup = createGroup(Texts.get(264), " 0| 90| 270");
        orientationGroup.setSelectedIndex(Options.getByte(242), true);
        if (languageList != null) {
            form.appendItem(languageList);
        }
        if (viewOptionsGroup == null) {
            viewOptionsGroup = new OptionChoice(Texts.get(36), Choice.MULTIPLE);
            appendBoolItem(viewOptionsGroup, 280, 136);
            appendBoolItem(viewOptionsGroup, 250, 130);
            appendBoolItem(viewOptionsGroup, 238, 134);
            appendBoolItem(viewOptionsGroup, 191, 182);
            appendBoolItem(viewOptionsGroup, 196, 173);
            appendBoolItem(viewOptionsGroup, 267, 187);
            appendBoolItem(viewOptionsGroup, 272, 176);
            appendBoolItem(viewOptionsGroup, 384, 190);
            appendBoolItem(viewOptionsGroup, 337, 161);
        }
        form.appendItem(viewOptionsGroup);
        form.appendItem(themeList);
        form.appendItem(option107Group);
        form.appendItem(orientationGroup);
        if (sortGroup == null) {
            sortGroup = new OptionChoice(Texts.get(283), Choice.MULTIPLE);
            appendBoolItem(sortGroup, 188, 184);
            appendBoolItem(sortGroup, 277, 172);
            appendBoolItem(sortGroup, 333, 164);
            appendBoolItem(sortGroup, 195, 165);
            appendBoolItem(sortGroup, 284, 174);
            appendBoolItem(sortGroup, 262, 178);
            appendBoolItem(sortGroup, 40, 141);
            appendBoolItem(sortGroup, 189, 170);
            appendBoolItem(sortGroup, 261, 131);
            appendBoolItem(sortGroup, 2, 137);
            appendBoolItem(sortGroup, 374, 142);
            appendBoolItem(sortGroup, 278, 133);
        }
        // Display mode rows come from three texts joined with |, and byte option 244 holds the
        // index.
        displayModeList = createGroup(Texts.get(197),
                Texts.get(315) + "|" + Texts.get(44) + "|" + Texts.get(41));
        displayModeList.setSelectedIndex(Options.getByte(244), true);
        form.appendItem(sortGroup);
        form.appendItem(displayModeList);
        form.appendItem(option116Field);
        if (skinOptionsGroup == null) {
            skinOptionsGroup = new OptionChoice(Texts.get(273), Choice.MULTIPLE);
            appendBoolItem(skinOptionsGroup, 255, 129);
            appendBoolItem(skinOptionsGroup, 332, 155);
            appendBoolItem(skinOptionsGroup, 368, 169);
            appendBoolItem(skinOptionsGroup, 116, 166);
            appendBoolItem(skinOptionsGroup, 5, 167);
            appendBoolItem(skinOptionsGroup, 377, 183);
            appendBoolItem(skinOptionsGroup, 309, 185);
            appendBoolItem(skinOptionsGroup, 386, 186);
            appendBoolItem(skinOptionsGroup, 231, 135);
            appendBoolItem(skinOptionsGroup, 335, 154);
            appendBoolItem(skinOptionsGroup, 199, 191);
            appendBoolItem(skinOptionsGroup, 240, 179);
            appendBoolItem(skinOptionsGroup, 345, 180);
            appendBoolItem(skinOptionsGroup, 237, 189);
        }
        form.appendItem(skinOptionsGroup);
        // A node with text 240 separates the groups above from the fields below.
        form.addNode(null, Texts.get(240));
        form.appendItem(quickConnect);
        form.appendItem(requestTimeout);
        if (maxFileSizeTextField != null) {
            form.appendItem(maxFileSizeTextField);
        }
        form.appendItem(transport);
        form.appendItem(clientList);
        form.appendItem(chatList);
        form.appendItem(keepAliveField);
    }

    /** Creates the form if needed and clears its items and commands */
    private void prepareForm() {
        if (form == null) {
            form = new ItemForm(Texts.get(98), backCommand, Screens.cancelCommand);
            form.setCommandListener(this);
            form.itemStateListener = this;
        }
        form.clearCommands();
        form.removeAllItems();
        // Clearing the UIN array tells itemStateChanged that the account section is gone, until
        // buildAccountForm sets it again.
        accountUinFields = null;
        // Back and cancel are added again after clearing because every section needs them;
        // buildAccountForm later swaps them for its menu variant.
        form.addCommand(backCommand, 1);
        form.addCommand(Screens.cancelCommand, 2);
    }

    /**
     * Lets other classes in the package set pendingKey; returns the value it was given.
     */
    static int setPendingKey(OptionsForm optionsForm, int value) {
        optionsForm.pendingKey = value;
        return value;
    }

    /**
     * Opens the action picker from outside the class; with pendingKey set, the first entry is
     * preselected.
     */
    static void showActionPicker(OptionsForm optionsForm) {
        optionsForm.buildActionPicker();
    }
}
