/*
 * Shows a popup or full-screen menu of labelled items with optional icons over a parent screen,
 * and reports the chosen item's type byte to a listener. Items are appended one at a time and
 * measured as they are added. layoutMenu then sizes and places the box against the parent's free
 * area and the soft-key bar, and it must run before paint because it sets the position, size,
 * bottom margin, fade level and scroll window that paint reads. handleKey and commandAction move
 * the selection, keep the scroll window around it through updateScroll, and either fire the
 * selection or slide back to the parent.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jimm.Jimm;

/*
 * Popup menu screen with a list of selectable items.
 */
public class PopupMenu extends BaseScreen implements CommandListener {
	/**
	 * Screen painted under a popup and shown again on close; layoutMenu also takes alignment and
	 * free width and height from it.
	 */
	private BaseScreen parent;
	/**
	 * Starts empty so length checks and loops work before anything is added; appendItem replaces
	 * it with a longer copy.
	 */
	private MenuItem[] items = new MenuItem[0];
	private MenuListener listener;
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, BaseScreen.getFontStyle(), BaseScreen.getFontSize());
	private int menuWidth = 0, menuHeight = 1, scrollTop = 0, selected = 0, posY = 0, posX;
	private int bottomMargin;
	/**
	 * Below zero places the box at the left, above zero at the right edge and zero centres it; its
	 * sign also picks the slide direction.
	 */
	private byte align = -1;
	/**
	 * Option 105 scaled from 0..10 to 0..255, so option 4 gives 4 * 255 / 10 = 102.
	 */
	private int fadeLevel;
	/**
	 * Set only by the align constructor; it stops layoutMenu from taking the alignment from the
	 * parent.
	 */
	private boolean alignFixed;
	/**
	 * Chosen in layoutMenu: true only when option 189 is off and a title is set.
	 */
	private boolean fullScreen = false;
	private String title;

	public PopupMenu(BaseScreen parent, byte align) {
		this(parent);
		// With option 191 on, the alignment argument is ignored and the menu is centred.
		if (!Options.getBoolean(191))
			this.align = align;
		else
			this.align = 0;
		alignFixed = true;
	}

	public PopupMenu(BaseScreen parent, boolean animated) {
		this(parent);
		// A non-animated menu starts with the flag set, so its first transitionTo takes the second
		// branch and skips the slide-in.
		super.transitioning = !animated;
	}

	public PopupMenu(BaseScreen parent) {
		// Registers OK and Cancel with this screen as their listener; commandAction decides what
		// each one does.
		this.parent = parent;
		this.addCommand(Screens.okCommand, 1);
		this.addCommand(Screens.cancelCommand, 2);
		this.setCommandListener(this);
	}

	public final void addItem(String text, byte data) {
		addItemWithIcon(text, null, data);
	}

	public final void addTextItem(int text, byte data) {
		addItemWithIcon(Texts.get(text), null, data);
	}

	public final void addTextItemWithIcon(int text, ImageRegion icon, byte data) {
		appendItem(Texts.get(text), data, icon == null ? null : new ImageRegion[] { icon });
	}

	public final void addItemWithIcon(String text, ImageRegion icon, byte data) {
		appendItem(text, data, icon == null ? null : new ImageRegion[] { icon });
	}

	public final void addCloseItem(ImageRegion[] icons) {
		// Close entry with text 99 and type byte 3.
		appendItem(Texts.get(99), (byte) 3, icons);
	}

	/**
	 * Each call copies the whole array once to add a single item. Width and height are measured
	 * only when the new item reports a negative size.
	 */
	public final void appendItem(String text, byte data, ImageRegion[] icons) {
		synchronized (items) {
			int length = items.length;
			MenuItem[] newItems = new MenuItem[length + 1];
			System.arraycopy(items, 0, newItems, 0, length);
			newItems[length] = new MenuItem(text, icons, data);
			MenuItem item = newItems[length];
			// width: label plus icons
			if (item.width < 0) {
				// With a 40 px label and icons 16 and 12 wide, the width is 40 + 2 + 16 + 12 + 3 =
				// 73.
				item.width = BaseScreen.measureWidth(font, item.label) + 2;
				if (item.icons != null) {
					for (int i = item.icons.length - 1; i >= 0; i--)
						if (item.icons[i] != null)
							item.width += item.icons[i].getWidth();
					item.width += 3;
				}
			}
			// height: tallest of font and icons
			if (item.height < 0) {
				int iconHeight = 0;
				if (item.icons != null) {
					for (int i = item.icons.length - 1; i >= 0; i--)
						if (item.icons[i] != null)
							iconHeight = Math.max(iconHeight, item.icons[i].getHeight());
				}
				// Icons 16 high and a 14 px font give 16 + 2 = 18, raised to ImageRegion.minHeight
				// if that is larger.
				item.height = Math.max(iconHeight, BaseScreen.fontHeight(font)) + 2;
				item.height = Math.max(item.height, ImageRegion.minHeight);
			}
			items = newItems;
		}
	}

	public final String getSelectedLabel() {
		// Reading the label stops horizontal label scrolling; returns null when the selection is
		// past the end, as in an empty menu.
		super.scrolling = false;
		if (selected < items.length)
			return items[selected].label;
		return null;
	}
	public final void clear() {
		items = new MenuItem[0];
		selected = 0;
	}

	public final void setSelected(int item) {
		selected = item;
		// Clamps to the last index; on an empty menu min gives -1 and max turns it into 0.
		selected = Math.max(0, Math.min(selected, items.length - 1));
	}

	public final void selectLast() {
		// Picks the last item whose type is 0 and leaves the selection unchanged when there is
		// none.
		for (int i = items.length - 1; i >= 0; --i)
			if (items[i].type == 0) {
				selected = i;
				return;
			}
	}

	public final int getSelected() {
		return selected;
	}

	public final void setParent(BaseScreen parent) {
		this.parent = parent;
	}

	public final BaseScreen getParent() {
		return this.parent;
	}

	public final byte getSelectedType() {
		// Needs at least one item, since selected is used as an index without a check.
		return items[selected].type;
	}

	public final void setListener(MenuListener listener) {
		this.listener = listener;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	protected int adjust(int margin, int h, int posY, int maxHeight) {
		// Default hook; layoutMenu adds the 1 back, so without an override the margin is
		// unchanged.
		return margin - 1;
	}

	/**
	 * Drops items from the end of the height until the menu fits above the bottom margin.
	 */
	private void trimHeight(int count) {
		// posY is the room left above the box. With screen 100, menuHeight 120 and margin 10 it
		// starts at -30; dropping two 20 px rows gives -10 and then 10.
		while ((posY = ScreenSize.getHeight() - menuHeight - bottomMargin) < 0)
			menuHeight -= items[--count].height;
	}
	protected final void scheduleRefresh() {
		try {
			// Shows the parent after one second and then every second; any exception from
			// scheduling is swallowed.
			Jimm.getTimer().schedule(new ShowScreenTask(this.parent), 1000, 1000);
		} catch (Exception exception)
		{}
	}

	public final void layoutMenu() {
		// Swaps the left and right soft commands whenever option 183 differs from the current swap
		// state.
		if (super.commandsSwapped != Options.getBoolean(183)) {
			Command tmp = super.leftCommand;
			super.leftCommand = super.rightCommand;
			super.rightCommand = tmp;
			super.commandsSwapped = Options.getBoolean(183);
		}
		fullScreen = !Options.getBoolean(189) && title != null;
		if (parent instanceof PopupMenu)
			((PopupMenu)parent).layoutMenu();
		menuWidth = menuHeight = 0;
		// Each layout restarts the sum at 1 before adding item heights.
		menuHeight = 1;
		posY = 0;
		final int screenWidth = ScreenSize.getWidth();
		int w = screenWidth;
		if (!alignFixed) {
			if (parent instanceof JimmMain) {
				align = ((JimmMain)parent).getAlignment();
				w = ((JimmMain)parent).getAvailableWidth();
			} else if (parent instanceof PopupMenu) {
				align = ((PopupMenu)parent).align;
				// A submenu opens on the side opposite its parent menu; a centred parent keeps it
				// centred.
				if (align != 0)
					align = (byte)-align;
			}
		}
		if (!fullScreen) {
			int i = items.length;
			while (--i >= 0) {
				MenuItem item = items[i];
				menuWidth = Math.max(menuWidth, item.width);
				menuHeight += item.height;
			}
			bottomMargin = 1 + this.getSoftKeyBarHeight();

			int screenHeight = ScreenSize.getHeight();
			int h = screenHeight;

			if (parent instanceof JimmMain) {
				h = ((JimmMain)parent).getAvailableBottom();
				// Adds the strip below the parent's available bottom, so the box stays above it.
				bottomMargin += screenHeight - h;
			}
			
			// Trims once, lets adjust change the margin, then trims again because the new margin
			// may need fewer rows.
			trimHeight(items.length);
			bottomMargin = adjust(bottomMargin, menuHeight, posY, h) + 1;
			trimHeight(items.length);
			// Adds scrollbar width and 4 px padding, then caps the result at the available width.
			menuWidth += getScrollbarWidth() + 4;
			menuWidth = Math.min(w, menuWidth);
			if (align < 0) {
				posX = 0;
			} else if (align > 0) {
				// With w 240 and menuWidth 100 this gives posX 139.
				posX = (w - menuWidth) - 1;
			} else {
				posX = (w - menuWidth) / 2;
			}
			posX = Math.max(0, posX);
		} else {
			// A full-screen menu fills the width below the title row, which is one font height
			// plus 2.
			menuWidth = ScreenSize.getWidth();
			posX = 0;
			posY = 0;
			if (title != null)
				posY = BaseScreen.fontHeight(font) + 2;
			bottomMargin = super.getSoftKeyBarHeight() + posY;
			menuHeight = ScreenSize.getHeight() - bottomMargin;
		}
		fadeLevel = Options.getInt(105) * 255 / 10;
		updateScroll();
		// With option 179 on and no transition marked, the transition is ended at once.
		if (Options.getBoolean(179) && !super.transitioning)
			this.endTransition();
	}

	public final void pauseParent() {
		if (parent != null)
			parent.pauseParent();
	}

	public final void onEnter() {
	}

	public final void lock() {
		super.transitioning = true;
	}
	public final boolean transitionTo(BaseScreen screen) {
		if (!super.transitioning) {
			super.transitioning = true;
			// The start offset comes from the alignment: with align -1 and width 80 it is (-80,
			// 0), so the box slides in from the left. A centred menu uses (0, menuHeight +
			// bottomMargin) and rises from below.
			final int sx = align * this.menuWidth, sy = (this.menuHeight + this.bottomMargin) * (1 - Math.abs(this.align));
			Jimm.show(new SlideTransition(this, parent, this, sx, sy, -sx, -sy, posX, posY));
			this.beginTransition();
			return false;
		}
		// Once a transition is marked, moving to a screen other than the parent clears the flag
		// and defers to the base class. Null or the parent returns true.
		if (screen != null && !screen.equals(parent)) {
			super.transitioning = false;
			return super.transitionTo(screen);
		}
		return true;
	}
	public final int getSoftKeyBarHeight() {
		// A popup uses its parent's soft-key bar height, or 0 with no parent; only the full-screen
		// menu has its own bar.
		if (fullScreen)
			return super.getSoftKeyBarHeight();
		if (parent == null)
			return 0;
		return parent.getSoftKeyBarHeight();
	}
	/**
	 * The first call marks a transition and renders the whole screen. A later call renders only
	 * the box, one pixel larger for the border, translated so posX, posY lands at the origin.
	 */
	public final Image capture() {
		Image image = null;
		if (!super.transitioning)
			super.transitioning = true;
		else
			image = Image.createImage(this.menuWidth + 1, this.menuHeight + 1);
		Graphics g;
		if (image == null) {
			image = Image.createImage(ScreenSize.getWidth(), ScreenSize.getHeight());
			g = image.getGraphics();
		} else {
			g = image.getGraphics();
			g.translate(-this.posX, -this.posY);
		}
		this.beginTransition();
		// Zeroing the fade level makes paint take the gradient branch; the layout value is
		// restored straight after.
		this.fadeLevel = 0;
		this.paint(g);
		this.fadeLevel = Options.getInt(105) * 255 / 10;
		this.endTransition();
		return image;
	}
	@Override
	public final void paint(Graphics g) {
		if (this.isHidden())
			return;
		int x = this.posX;
		int y = this.posY;
		int h = this.menuHeight;
		int w = this.menuWidth;
		if (!this.fullScreen) {
			// A popup draws its parent first and then overlays the box on it.
			if (this.parent != null)
				this.parent.paint(g);
		} else {
			y = 0;
			x = 0;
			h = ScreenSize.getHeight();
			w = ScreenSize.getWidth();
		}
		// Draws a gradient when the fade level is 0 or the menu is full screen, otherwise blends
		// colour 4 with alpha 255 - fadeLevel. Colour 25 is used only when the fade level equals
		// the raw option value, which the scaling gives only for option 0.
		if (this.fadeLevel == 0 || fullScreen) {
			BaseScreen.fillGradient(g, BaseScreen.getColor(4), this.fadeLevel == Options.getInt(105) ? BaseScreen.getColor(25) : BaseScreen.getColor(4), x, y, w, h);
			if (fullScreen)
				g.drawImage(BaseScreen.getLogoImage(), w / 2, (h + BaseScreen.getTitleBarHeight()) / 2, Graphics.VCENTER | Graphics.HCENTER);
		}		else
			BaseScreen.fillBlended(g, BaseScreen.getColor(4), x, y, x + w, y + h, 255 - this.fadeLevel);
		BaseScreen.drawScrollbar(g, this.scrollTop, this.posY, this.getVisibleCount(), this.posX + this.menuWidth - BaseScreen.scrollbarWidth, this.menuHeight, this.items.length, true);
		if (!this.fullScreen) {
			g.setColor(BaseScreen.getColor(1));
			g.drawRect(this.posX, this.posY, this.menuWidth, this.menuHeight);
		}

		// Clip saved here is restored after rows narrow it for scrolling labels.
		int backupClipX = g.getClipX();
		int backupClipY = g.getClipY();
		int backupClipWidth = g.getClipWidth();
		int backupClipHeight = g.getClipHeight();
		int itemCount = this.items.length;
		int rowY = this.posY;
		int bottomY = this.posY + this.menuHeight;
		final int fontHeight = BaseScreen.fontHeight(font);
		if (!this.fullScreen)
		    g.setClip(this.posX, rowY, this.menuWidth - this.getScrollbarWidth(), this.menuHeight);
		g.setFont(font);
		for (int i = this.scrollTop; i < itemCount; ++i) {
			final int rowX = this.posX + 1;
			final MenuItem item = this.items[i];
			final int height = item.height;
			final int width = item.width;
			int labelOffset = 0;
			if (i == this.selected) {
				// Only the selected row carries the base screen's horizontal scroll offset.
				labelOffset += this.scrollOffset;
				BaseScreen.fillRect(g, rowX, rowY + 1, this.menuWidth - 1 - this.getScrollbarWidth(), height - 1, BaseScreen.getColor(5));
				g.setColor(BaseScreen.getColor(13));
				g.drawRect(rowX, rowY + 1, this.menuWidth - 2 - this.getScrollbarWidth(), height - 1);
			}

			// The y is passed doubled and drawIcons halves it, so the row's half height is rounded only
			// once. With rowY 10 and height 17 the icon gets y 39 / 2 = 19.
			final int iconsWidth = drawIcons(g, rowX, (rowY << 1) + height + 2, item.icons);
			int textX = rowX + (iconsWidth + 3);
			g.setColor(BaseScreen.getColor(26));
			int labelX;
			if (labelOffset != 0) {
				final int stringWidth = BaseScreen.measureWidth(font, item.label);
				// Scrolling stays on while the shifted label still ends inside the room to the
				// right of textX.
				this.scrolling = (stringWidth + labelOffset < g.getClipWidth() - textX + this.posX);
				if (stringWidth <= g.getClipWidth() - textX + this.posX)
					labelOffset = 0;
				// Only align 0 centres the label in the spare width. With textX 20, menuWidth 100,
				// width 60 and align 0 the x is max(20, (40 + 40) / 2) = 40.
				labelX = labelOffset + Math.max(textX, (2 * textX + (this.menuWidth - width) * (1 - Math.abs(this.align))) / 2);
			} else {
				labelX = labelOffset + Math.max(textX, (2 * textX + (this.menuWidth - width) * (1 - Math.abs(this.align))) / 2);
			}
			if (labelOffset != 0) {
				// Clips to the text area while the label is shifted, so it does not spill over the
				// icons.
				g.setClip(textX, (rowY * 2 + height - fontHeight + 2) / 2, g.getClipWidth() - textX, height);
			}
			// Centres the text vertically in the row. With rowY 10, height 20 and fontHeight 14 the
			// top is (20 + 20 - 14 + 2) / 2 = 14.
			BaseScreen.drawString(g, item.label, labelX, (rowY * 2 + height - fontHeight + 2) / 2, Graphics.TOP | Graphics.LEFT);
			if (labelOffset != 0) {
				if (!this.fullScreen)
					g.setClip(this.posX, rowY, this.menuWidth - this.getScrollbarWidth(), this.menuHeight);
				else
					g.setClip(backupClipX, backupClipY, backupClipWidth, backupClipHeight);
			}
			rowY += height;
			// The row that crosses the bottom is still drawn, cut by the clip, and then the loop
			// stops.
			if (rowY > bottomY)
				break;
		}

		g.setClip(backupClipX, backupClipY, backupClipWidth, backupClipHeight);
		if (this.fullScreen) {
			this.drawSoftKeyBar(g, this.menuHeight + this.bottomMargin, this.menuWidth, 0);
			// The title bar is drawn as an image, a flat panel with a divider line, or an alpha
			// gradient, depending on the title settings.
			if (this.title != null && this.fullScreen) {
				final int titleHeight = BaseScreen.fontHeight(font) + 2;
				if (BaseScreen.imageTitleBar) {
					backupClipX = g.getClipX();
					backupClipY = g.getClipY();
					backupClipWidth = g.getClipWidth();
					backupClipHeight = g.getClipHeight();
					g.setClip(0, 0, this.menuWidth, titleHeight);
					g.drawImage(BaseScreen.getLogoImage(),
							this.menuWidth / 2, titleHeight + 1, Graphics.BOTTOM | Graphics.HCENTER);
					g.setClip(backupClipX, backupClipY, backupClipWidth, backupClipHeight);
				} else if (BaseScreen.titleFade == 0) {
					BaseScreen.fillPanel(g, BaseScreen.getColor(0), 0, 0, this.menuWidth, titleHeight);
					g.setColor(BaseScreen.withAlpha(BaseScreen.getColor(0), -128));
					g.drawLine(0, titleHeight, this.menuWidth, titleHeight);
				} else {
					BaseScreen.fillGradientAlpha(g, 0, 0, this.menuWidth, titleHeight, BaseScreen.getColor(0), 0, -48,
							255 - BaseScreen.titleFade);
				}
				g.setFont(font);
				g.setColor(BaseScreen.getColor(14));
				BaseScreen.drawString(g, this.title, this.menuWidth / 2, 1, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Draws the icons in a row and returns their total width.
	 */
	private static int drawIcons(Graphics g, int x, int y, final ImageRegion[] icons) {
		// The y arrives doubled and is halved here. Null icons are skipped and add no width.
		if (icons == null)
			return 0;
		final int startX = x;
		for (final ImageRegion img : icons) {
			if (img != null) {
				img.draw(g, x + 1, y / 2);
				x += img.getWidth();
			}
		}
		return x - startX;
	}

	private int getScrollbarWidth() {
		// Returns 0 when every item fits, otherwise the scrollbar plus a 1 px gap.
		if (this.items.length - this.getVisibleCount() == 0)
			return 0;
		return BaseScreen.scrollbarWidth + 1;
	}

	/**
	 * Counts rows that fit from the clamped scrollTop. If all rows up to the second-to-last fit,
	 * it instead counts how many fit back from the end. With five 20 px rows and menuHeight 61,
	 * scrollTop 0 gives 3 because 80 > 61. scrollTop 3 also gives 3, since 61 minus three rows
	 * leaves 1.
	 */
	private int getVisibleCount() {
		final int itemsLength = this.items.length;
		int visibleCount = 0;
		int usedHeight = 0;
		final int scrollTop = this.scrollTop;
		if (itemsLength == 0)
			return 0;
		int index = scrollTop;
		if (index < 0)
			index = 0;
		else if (index >= itemsLength)
			index = itemsLength - 1;
		for (; index < itemsLength - 1; ++index) {
			usedHeight += this.items[index].height;
			if (usedHeight > this.menuHeight)
				return visibleCount;
			++visibleCount;
		}
		int room = this.menuHeight;
		int fromEnd = 0;
		int last = itemsLength - 1;
		while (last >= 0) {
			room -= this.items[last].height;
			if (room < 0)
				break;
			++fromEnd;
			--last;
		}
		return fromEnd;
	}

	private void updateScroll() {
		final int itemsLength = this.items.length;
		final int visibleCount = this.getVisibleCount();
		if (itemsLength == 0) {
			this.scrollTop = 0;
			return;
		}
		// Moves the window so the selection is its last row: with 3 visible rows and selected 3,
		// scrollTop becomes 1. A selection above the window becomes its top row.
		if (this.selected >= this.scrollTop + visibleCount - 1)
			this.scrollTop = this.selected - visibleCount + 1;
		else if (this.selected < this.scrollTop)
			this.scrollTop = this.selected;
		// When the remaining rows fit, the window is pinned to the end so no empty space shows
		// below.
		if (itemsLength - this.scrollTop <= visibleCount) {
			this.scrollTop = ((itemsLength > visibleCount) ? (itemsLength - visibleCount) : 0);
		}
		if (this.scrollTop < 0) {
			this.scrollTop = 0;
		}
	}

	public final void closeMenu() {
		if (Options.getBoolean(179)) {
			// Mirrors the slide-in offsets, running from the box position back off screen, with
			// the parent as the target.
			final int startX = this.align * this.menuWidth;
			final int startY = (this.menuHeight + this.bottomMargin) * (1 - Math.abs(this.align));
			Jimm.show(new SlideTransition(this, this.parent, this.parent, 0, 0, startX, startY, posX, posY));
		} else {
			Jimm.show(parent);
		}
	}
	protected void onOptions() {
	}

	protected void fireSelected() {
		if (listener != null)
			listener.onItemSelected(this, items[selected].type);
	}

	public final void handleKey(int key, int type) {
		final int action = BaseScreen.getAction(key);
		// Type 3 skips navigation, and actions other than movement run only for type 1. UP wraps
		// from the first row to the last, and DOWN wraps by modulo.
		if (type != 3) {
			switch (action) {
			case Canvas.UP:
				if (--this.selected < 0) {
					this.selected = this.items.length - 1;
					break;
				}
				break;
			case Canvas.DOWN:
				this.selected = ++this.selected % this.items.length;
				break;
			case 1048576:
				if (type == 1)
					this.moveUp();
				break;
			case 1048577:
				if (type == 1)
					this.moveDown();
				break;
			case Canvas.FIRE:
			case Canvas.RIGHT:
				if (type == 1)
					this.fireSelected();
				break;
			case Canvas.LEFT:
			case 1048579:
				if (type == 1)
					this.closeMenu();
				break;
			case 1048580:
				if (type == 1)
					this.onOptions();
				break;
			}
			this.updateScroll();
		}
		if (type == 1) {
			switch (key) {
			default:
				break;
			case Canvas.KEY_STAR:
				Screens.copyText(items[selected].label);
				break;
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM7:
				// Key 1 jumps to the first row and key 7 to the last.
				this.selected = (key == Canvas.KEY_NUM1) ? 0 : Math.max(0, this.items.length - 1);
				break;
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM9:
				// Keys 3 and 9 page by the visible count from scrollTop: with scrollTop 2 and 4
				// visible rows, key 9 selects min(last index, 6).
				this.selected = Math.min(this.items.length - 1, Math.max(this.scrollTop + this.getVisibleCount() * (key == Canvas.KEY_NUM3 ? -1 : 1), 0));
				break;
			}
		}
		this.updateScroll();
		this.repaint();
	}
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	@Override
	public void commandAction(Command command, Displayable displayable) {
		// In a popup any command closes it. In full screen OK fires the selection and Cancel
		// closes.
		if (!fullScreen) {
			closeMenu();
			return;
		}		if (command == Screens.okCommand)
			fireSelected();
		else if (command == Screens.cancelCommand)
			closeMenu();
	}
}
