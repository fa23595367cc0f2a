/*
 * Presents LCDUI Items as rows of a tree list drawn by ItemListScreen, with each row holding an
 * ItemHolder or a plain label string. appendItem turns an Item into one or more nodes. A labelled
 * OptionChoice becomes a group node with one child per option, while an unlabelled one puts its
 * options straight at the root. decorateItem renders the rows, and onSelect and onKeyEvent edit
 * the underlying Items by toggling options, stepping gauges, cycling single-choice groups or
 * opening a TextBox for text fields, then notify itemStateListener. Commands added through
 * addMenuCommand appear in a priority-sorted popup when the menu command fires, and commandAction
 * handles the TextBox that edits a text field.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

public final class ItemForm extends ItemListScreen implements ScreenListener, ItemDecorator, MenuListener, CommandListener {
	/**
	 * Image strip used by row icons: indices 0 to 3 mark option states, and index 4 marks text
	 * field and gauge rows.
	 */
	private final ImageHolder icon;
	public ItemStateListener itemStateListener;
	/**
	 * Menu commands, kept apart from the soft-key commands. handleCommand sorts this vector in
	 * place each time the menu opens.
	 */
	private final Vector commandList;
	private ItemHolder currentItem;

	public ItemForm(String title, Command command) {
		this(title, null, command);
	}

	/**
	 * A null left command falls back to menuCommand, which handleCommand turns into the popup of
	 * menu commands. The two commands go to slots 1 and 2.
	 */
	public ItemForm(String title, Command leftCommand, Command rightCommand) {
		super(title);
		this.icon = new ImageHolder("form.png");
		this.commandList = new Vector();
		this.setIndent(5);
		if (leftCommand == null) {
			this.addCommand(Screens.menuCommand, 1);
		} else {
			this.addCommand(leftCommand, 1);
		}

		this.addCommand(rightCommand, 2);
		this.setItemDecorator(this);
		this.setScreenListener(this);
	}

	/**
	 * Re-syncs every row's icon and text with its Item, so changes made to the Items outside this
	 * form become visible.
	 */
	public final void refreshChoices() {
		for (int i = this.itemCount() - 1; i >= 0; --i) {
			this.updateItemValue(this.getItemAt(i));
		}
	}

	private void updateItemValue(ListNode node) {
		Object data;
		// Group nodes (index -1) only switch between closed and open icons by checked state.
		// Option rows re-read their icon and label, gauge rows are resized to the current width,
		// and text field rows are re-described.
		if ((data = node.data) != null && data instanceof ItemHolder) {
			ItemHolder holder = (ItemHolder) data;
			Item item = holder.item;
			if (item instanceof ChoiceGroup) {
				if (holder.index == -1) {
					holder.icon = Icons.groupIcons.get(node.isChecked() ? 1 : 0);
					return;
				}
				OptionChoice group = (OptionChoice) item;
				holder.icon = this.itemIcon(group, holder.index);
				holder.text = group.getString(holder.index);
				return;
			}
			if (item instanceof Gauge) {
				((GaugeData) holder.icon).setWidth(this.getWidth() - 2);
				return;
			}
			if (item instanceof TextField) {
				holder.text = this.describeItem(item);
			}
		}
	}

	/**
	 * TextField and Gauge rows use form icon 4 and get a separate label row when they have a
	 * label. A labelled OptionChoice gets a closed group node, and its options become its
	 * children. Any other Item, including a ChoiceGroup that is not an OptionChoice, gets a single
	 * row with no icon.
	 */
	public final void appendItem(Item item) {
		String label = StringUtils.notNull(item.getLabel());
		ImageRegion nodeIcon = null;
		if (!(item instanceof TextField) && !(item instanceof Gauge)) {
			if (item instanceof OptionChoice) {
				nodeIcon = Icons.groupIcons.get(0);
				if (label.length() == 0) {
					this.addChoiceOptions(this.getRoot(), item);
					return;
				}
			}
		} else {
			nodeIcon = this.icon.get(4);
			if (label.length() > 0) {
				this.addNode(null, label);
			}

			if (item instanceof Gauge) {
				Gauge gauge = (Gauge) item;
				int width = this.getWidth() - 2;
				// The row height is the largest of the status icon height, the form icon height
				// and the height of a text row.
				int height = Math.max(Math.max(Icons.statusIcons.getHeight(), this.icon.getHeight()), this.getRowHeight());
				// The GaugeData is stored in the holder's icon field. updateItemValue and
				// onKeyEvent cast it back from there, so gauge rows must keep it.
				this.addNode(null, new ItemHolder(item, null, new GaugeData(width, height, gauge.getValue(), gauge.getMaxValue(), this.getItemFont(0))));
				return;
			}
		}

		ListNode node = this.addNode(null, new ItemHolder(item, this.describeItem(item), nodeIcon));
		this.addChoiceOptions(node, item);
	}

	public final void appendText(String text) {
		this.addNode(null, text);
	}

	public final void addMenuCommand(Command command) {
		this.commandList.addElement(command);
	}

	/**
	 * Reports no command at index 4, whatever the base class holds there.
	 */
	protected final Command getCommandAt(int index) {
		return index == 4 ? null : super.getCommandAt(index);
	}

	/**
	 * Removes the command from both the menu list and the soft-key commands, since it may have
	 * been added either way.
	 */
	public final void removeMenuCommand(Command command) {
		this.commandList.removeElement(command);
		super.removeCommand(command);
	}

	public final void clearCommands() {
		super.clearCommands();
		this.commandList.removeAllElements();
	}

	private void addChoiceOptions(ListNode parent, Item item) {
		if (item instanceof OptionChoice) {
			OptionChoice group = (OptionChoice) item;
			int size = group.size();
			// Options are appended in choice order, each holding its choice index.
			for (int i = 0; i < size; ++i) {
				// Each option row's checked state starts out matching the choice's selection.
				this.setNodeChecked(this.addNode(parent, new ItemHolder(item, group.getString(i), i, group.getImage(i), this.itemIcon(group, i))), group.isSelected(i));
			}
		}
	}

	/**
	 * Blank rows (null data) are left undecorated. Every other row uses font 1.
	 */
	public final void decorateItem(ListNode listNode, RenderInfo info) {
		Object data;
		if ((data = listNode.data) == null) {
			return;
		}
		info.font = BaseScreen.getFont(1);
		if (data instanceof ItemHolder) {
			this.currentItem = (ItemHolder) data;
			info.icon = this.currentItem.icon;
			info.image = this.currentItem.image;
			info.text = this.currentItem.text;
			if (this.currentItem.item instanceof OptionChoice) {
				OptionChoice group = (OptionChoice) this.currentItem.item;
				if (this.currentItem.index >= 0) {
					// Option rows without an icon fall back to a text marker, giving for example
					// "[x]Sound" for a selected option.
					if (this.currentItem.icon == null) {
						if (group.isSelected(this.currentItem.index)) {
							info.text = "[x]" + info.text;
						} else {
							info.text = "[ ]" + info.text;
						}
					}
				} else if (group.type != Choice.MULTIPLE && group.size() > 0 && !listNode.isChecked()) {
					// Collapsed single-choice group shows its current value
					info.text = (new StringBuffer()).append(info.text).append(" [")
							.append(group.getString(group.getSelectedIndex()).trim()).append(']').toString();
				}
			}
		} else {
			info.text = (String) data;
		}
	}

	/**
	 * Accepts a row's holder (used for the popup text), a raw Item (used for a new row's text) or
	 * a string. A text field inside a holder yields its full masked text, while a raw TextField
	 * yields a truncated " [text...]" form. A gauge gives a form such as "[3/10]", and a
	 * ChoiceGroup gives its label.
	 */
	private String describeItem(Object source) {
		if (source instanceof ChoiceGroup) {
			return ((Item) source).getLabel();
		} else {
			if (source instanceof ItemHolder) {
				ItemHolder holder;
				if ((holder = (ItemHolder) source).item instanceof TextField) {
					return maskedText((TextField) holder.item);
				}

				if (holder.item instanceof Gauge) {
					Gauge gauge = (Gauge) holder.item;
					return (new StringBuffer()).append("[").append(gauge.getValue()).append("/").append(gauge.getMaxValue()).append("]").toString();
				}

				return holder.text;
			} else if (source instanceof Item) {
				StringBuffer buffer = new StringBuffer();
				if (source instanceof TextField) {
					buffer.append(" [").append(this.truncatedText((TextField) source, this.getItemFont(0))).append(']');
				} else {
					buffer.append(StringUtils.notNull(((Item) source).getLabel()));
				}
				return buffer.toString();
			} else {
				return source instanceof String ? (String) source : null;
			}
		}
	}

	// Password fields are shown as asterisks
	private static String maskedText(TextField field) {
		// The masked form keeps the text's length, so "abc" becomes "***". Only constraints
		// exactly equal to PASSWORD are masked.
		String text = field.getString();
		StringBuffer buffer = new StringBuffer(text.length());
		if (field.getConstraints() != TextField.PASSWORD) {
			buffer.append(text);
		} else {
			for (int i = text.length() - 1; i >= 0; --i) {
				buffer.append('*');
			}
		}

		return buffer.toString();
	}

	private String truncatedText(TextField field, Font font) {
		String text = maskedText(field);
		// The width budget is the screen width minus the form icon width, a 9-pixel margin and the
		// width of " [...]".
		int maxWidth = this.getWidth() - this.icon.getWidth() - 9 - BaseScreen.measureWidth(font, " [...]");
		int length = text.length();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < length; ++i) {
			char ch;
			// Newlines become spaces so the preview fits on one row. The character that reaches
			// the budget is still kept before the loop stops.
			buffer.append((ch = text.charAt(i)) == '\n' ? ' ' : ch);
			if (BaseScreen.measureWidth(font, buffer.toString()) >= maxWidth) {
				break;
			}
		}

		// The ellipsis is added only when characters were actually dropped.
		if (buffer.length() != text.length()) {
			buffer.append("...");
		}

		return buffer.toString();
	}

	protected final boolean handleKey(int keyCode, int keyType, int action) {
		// With keyType 1, the '*', '#' and '0' keys are consumed here and never reach the base
		// handler.
		return (keyCode == '*' || keyCode == '#' || keyCode == '0') && keyType == 1 ? true : super.handleKey(keyCode, keyType, action);
	}

	public final int compareItems(ListNode first, ListNode second) {
		// Ranks every pair of rows as equal, giving the list no ordering key of its own.
		return 0;
	}

	public final int getStatusIconHeight() {
		return Icons.statusIcons.getHeight();
	}

	public final void onKeyEvent(BaseScreen canvas, int keyCode, int keyType, int action) {
		if (keyCode == '0') {
			// Uncheck every group node and move the selection up to the group
			int count = this.itemCount();
			// If the selection is inside a group, it moves to the group node, so it stays on a
			// visible row after every group collapses. findParent returns the root for top-level
			// rows.
			ListNode selected = this.getSelected();
			ListNode parent;
			if ((parent = this.findParent(this.getRoot(), selected)) != this.getRoot()) {
				selected = parent;
			}

			for (int i = count - 1; i >= 0; --i) {
				ListNode node;
				Object data;
				ItemHolder holder;
				if ((data = (node = this.getItemAt(i)).data) != null && data instanceof ItemHolder
						&& (holder = (ItemHolder) data).item instanceof ChoiceGroup && holder.index == -1) {
					this.setNodeChecked(node, false);
					holder.icon = Icons.groupIcons.get(0);
				}
			}

			this.updateSelection(selected);
			return;
		}

		ListNode selected;
		if ((selected = this.getSelected()) == null) {
			return;
		}
		Object data = selected.data;
		if (keyCode == '*' && data != null) {
			InfoPopup popup;
			// The popup is shown only when it produced content for the selected row.
			if ((popup = new InfoPopup(this, this.describeItem(data), this.getWidth(), this.getHeight())).getContent() != null) {
				Jimm.show(popup);
			}
			return;
		}
		if (data != null && data instanceof ItemHolder) {
			ItemHolder holder = (ItemHolder) data;
			if (holder.item instanceof Gauge) {
				Gauge gauge = (Gauge) holder.item;
				// Any IllegalArgumentException from setValue is swallowed. The displayed value is
				// re-read from the gauge afterwards either way.
				try {
					switch (action) {
					case LEFT:
						gauge.setValue(gauge.getValue() - 1);
						break;
					case RIGHT:
						gauge.setValue(gauge.getValue() + 1);
						break;
					default:
						break;
					}
				} catch (IllegalArgumentException e) {
				}

				GaugeData gaugeData = (GaugeData) holder.icon;
				// The drawn value is clamped into 0..maxValue, so a gauge reading 12 with a
				// maximum of 10 is drawn as 10.
				gaugeData.value = Math.max(0, Math.min(gauge.getValue(), gaugeData.maxValue));
				if (this.itemStateListener != null) {
					this.itemStateListener.itemStateChanged(gauge);
				}

				this.repaint();
				return;
			}

			OptionChoice group;
			// Left and right on the header of a popup or exclusive group cycle its selection
			// without expanding it.
			if (holder.item instanceof OptionChoice && (action == LEFT || action == RIGHT) && keyType == 1 && holder.index < 0
					&& ((group = (OptionChoice) holder.item).type == Choice.POPUP || group.type == Choice.EXCLUSIVE)) {
				// With 3 options, LEFT from index 0 gives -1, which becomes 2. RIGHT from index 2
				// gives 3, and 3 % 3 wraps to 0.
				int index = group.getSelectedIndex() + (action == RIGHT ? 1 : -1);
				int size = group.size();
				if (index < 0) {
					index = size - 1;
				}

				group.setSelectedIndex(index % size, true);
				this.refreshGroup(group, selected);
				if (this.itemStateListener != null) {
					this.itemStateListener.itemStateChanged(group);
				}

				this.repaint();
				return;
			}

			switch (action) {
			case LEFT:
				this.moveSelection(-1);
				break;
			case RIGHT:
				this.moveSelection(1);
				return;
			default:
				break;
			}
		}
	}

	public final void onShow(BaseScreen canvas) {
	}

	public final void onSelect(BaseScreen canvas) {
		ListNode selected;
		if ((selected = this.getSelected()) == null) {
			return;
		}
		// The checked state is toggled first. For a group node this expands or collapses it, and
		// for an option it becomes the new selection state.
		this.setNodeChecked(selected, !selected.isChecked());
		Object data;
		if ((data = selected.data) == null) {
			return;
		}
		if (data instanceof ItemHolder) {
			ItemHolder holder = (ItemHolder) data;
			if (holder.item instanceof OptionChoice) {
				if (holder.index == -1) {
					holder.icon = Icons.groupIcons.get(selected.isChecked() ? 1 : 0);
					for (int i = selected.childCount() - 1; i >= 0; --i) {
						this.updateItemValue(selected.getChild(i));
					}
					return;
				}

				OptionChoice group = (OptionChoice) holder.item;
				group.setSelectedIndex(holder.index, selected.isChecked());
				holder.icon = this.itemIcon(group, holder.index);
				// In a single-choice group, selecting one option clears the others, so every
				// sibling row is re-synced.
				if (group.type == Choice.POPUP || group.type == Choice.EXCLUSIVE) {
					this.refreshGroup(group, this.findParent(this.getRoot(), selected));
				}

				if (this.itemStateListener != null) {
					this.itemStateListener.itemStateChanged(holder.item);
				}
				return;
			}

			if (holder.item instanceof TextField) {
				TextField field = (TextField) holder.item;
				// Garbage collection is requested before and after building the TextBox when
				// memory is low.
				if (Jimm.isLowMemory()) {
					System.gc();
				}

				TextBox box = new TextBox(field.getLabel(), field.getString(), field.getMaxSize(), field.getConstraints());
				box.addCommand(Screens.cancelCommand);
				box.addCommand(Screens.okCommand);
				// Password boxes get no clipboard or conversion commands, and numeric boxes get
				// paste only. The tools command is added only when the constraints are exactly
				// ANY.
				if (box.getConstraints() != TextField.PASSWORD) {
					box.addCommand(TextBoxCommands.paste);
					if (box.getConstraints() != TextField.NUMERIC) {
						box.addCommand(TextBoxCommands.convert);
						box.addCommand(TextBoxCommands.revert);
					}
				}

				if (box.getConstraints() == TextField.ANY) {
					box.addCommand(TextBoxCommands.tools);
				}

				if (Jimm.isLowMemory()) {
					System.gc();
				}

				box.setCommandListener(this);
				Jimm.show(box);
				return;
			}

			// Selecting a StringItem does nothing but notify the listener.
			if (holder.item instanceof StringItem && this.itemStateListener != null) {
				this.itemStateListener.itemStateChanged(holder.item);
			}
		}
	}

	private void refreshGroup(OptionChoice group, ListNode parent) {
		// Each option node holds its own choice index.
		for (int i = parent.childCount() - 1; i >= 0; --i) {
			ListNode node;
			Object data;
			ItemHolder holder;
			// Only children that hold this same group are updated.
			if ((data = (node = parent.getChild(i)).data) instanceof ItemHolder && (holder = (ItemHolder) data).item == group) {
				this.setNodeChecked(node, group.isSelected(holder.index));
				holder.icon = this.itemIcon(group, holder.index);
			}
		}
	}

	private ImageRegion itemIcon(OptionChoice group, int index) {
		// Icons 0 and 1 are unselected and selected checkboxes, and 2 and 3 are the single-choice
		// versions. For example, a selected option in a POPUP group uses icon 3.
		int iconIndex = group.isSelected(index) ? 1 : 0;
		if (group.type == Choice.EXCLUSIVE || group.type == Choice.POPUP) {
			iconIndex += 2;
		}

		return this.icon.get(iconIndex);
	}

	protected final boolean handleCommand(Command command) {
		if (command == Screens.menuCommand) {
			PopupMenu menu = new PopupMenu(this);
			int size = this.commandList.size();
			boolean swapped;
			// Sort the menu commands by priority
			do {
				swapped = false;
				// The bubble sort swaps only on a strictly lower priority, so commands with equal
				// priority keep their insertion order.
				for (int i = 0; i < size - 1; ++i) {
					Command next = (Command) this.commandList.elementAt(i + 1);
					Command current = (Command) this.commandList.elementAt(i);
					if (next.getPriority() < current.getPriority()) {
						this.commandList.setElementAt(next, i);
						this.commandList.setElementAt(current, i + 1);
						swapped = true;
					}
				}
			} while (swapped);

			for (int i = 0; i < size; ++i) {
				// Each menu item's id is its position in the sorted vector, which onItemSelected
				// uses to index back into commandList.
				menu.addItem(((Command) this.commandList.elementAt(i)).getLabel(), (byte) i);
			}

			menu.setListener(this);
			Jimm.show(menu);
			return true;
		} else {
			return super.handleCommand(command);
		}
	}

	public final void onItemSelected(PopupMenu menu, byte index) {
		// The popup closes before the chosen command is dispatched, so any screen that command
		// shows appears over the form.
		menu.closeMenu();
		this.handleCommand((Command) this.commandList.elementAt(index));
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (displayable instanceof TextBox) {
			TextBox box = (TextBox) displayable;
			if (command == Screens.okCommand) {
				ItemHolder holder;
				TextField field;
				(field = (TextField) (holder = (ItemHolder) this.getSelected().data).item).setString(box.getString());
				holder.text = this.describeItem(field);
				if (this.itemStateListener != null) {
					this.itemStateListener.itemStateChanged(field);
				}

				Jimm.show(this);
				return;
			}

			if (command == TextBoxCommands.paste) {
				String text = Screens.getClipboardText(false);
				// Drop trailing line breaks before inserting
				while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
					text = text.substring(0, text.length() - 1);
				}

				// If the insert fails, for example by going over the box's maximum size, the box
				// is left as it was.
				try {
					box.insert(text, box.getCaretPosition());
					return;
				} catch (Exception e) {
					return;
				}
			}

			if (command == TextBoxCommands.convert) {
				box.setString(new StringUtils().convert(box.getString()));
			} else if (command == TextBoxCommands.revert) {
				box.setString(new StringUtils().revert(box.getString()));
			} else if (command == TextBoxCommands.tools) {
				try {
					TextBoxHelper.showTools(box, box);
					return;
				} catch (Exception e) {
					return;
				}
			} else {
				// Any other command, such as cancel, returns to the form without changing the
				// field.
				Jimm.show(this);
			}
		}
	}
}
