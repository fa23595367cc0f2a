/*
 * Keeps a tree of ListNodes under a hidden root and shows only the nodes whose ancestors are all
 * checked. Every paint walks the tree again and scrolls so the selection stays in view. For each
 * row it asks the decorator for an icon, image, text and font, and indents the row by its depth.
 * Up and down move the selection over visible rows only.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A tree shown as rows: the children of a checked node are shown below it, indented. The decorator
 * tells how each visible node is painted.
 */
public class ItemListScreen extends BaseScreen {
	/**
	 * The root is not shown itself; it is the parent of the top-level nodes and ends the depth
	 * count in paint.
	 */
	private final ListNode root = new ListNode(null, null);
	private ItemDecorator decorator;
	private ListNode selected;
	private int indent;
	private int top;
	/**
	 * One RenderInfo is reused for every row, which is why paint resets its fields before each
	 * decorator call.
	 */
	private final RenderInfo info = new RenderInfo();

	public ItemListScreen(String title) {
		this.caption = title;
	}

	/** The indent of each tree level, in pixels. */
	public final void setIndent(int indent) {
		this.indent = indent;
	}

	public final void setItemDecorator(ItemDecorator decorator) {
		this.decorator = decorator;
	}

	public final ListNode getRoot() {
		return root;
	}

	/** Adds a node under parent, or under the root when parent is null. */
	public final ListNode addNode(ListNode parent, Object data) {
		ListNode p = parent == null ? root : parent;
		ListNode node = new ListNode(p, data);
		p.children.addElement(node);
		// The first node added becomes the selection, so a new list starts with a highlighted row.
		if (selected == null) {
			selected = node;
		}
		return node;
	}

	public final void removeAllItems() {
		root.children.removeAllElements();
		selected = null;
		top = 0;
	}

	/** All nodes, shown or not, in tree order. */
	private Vector allNodes(boolean visibleOnly) {
		Vector out = new Vector();
		collect(root, out, visibleOnly);
		return out;
	}

	private static void collect(ListNode node, Vector out, boolean visibleOnly) {
		for (int i = 0; i < node.childCount(); i++) {
			ListNode child = node.getChild(i);
			out.addElement(child);
			if (!visibleOnly || child.checked) {
				collect(child, out, visibleOnly);
			}
		}
	}

	public final int itemCount() {
		// itemCount and getItemAt also count hidden nodes, so index i need not match a row on
		// screen.
		return allNodes(false).size();
	}

	public final ListNode getItemAt(int i) {
		return (ListNode) allNodes(false).elementAt(i);
	}

	public final void setNodeChecked(ListNode node, boolean checked) {
		node.checked = checked;
	}

	/** The parent of the node. */
	public final ListNode findParent(ListNode root, ListNode node) {
		// The root argument is returned for a null node or a node with no parent.
		return node == null || node.parent == null ? root : node.parent;
	}

	public final ListNode getSelected() {
		return selected;
	}

	public final void updateSelection(ListNode node) {
		selected = node;
		repaint();
	}

	/** Moves the selection by delta visible rows, staying within the list. */
	public final void moveSelection(int delta) {
		Vector visible = allNodes(true);
		if (visible.isEmpty()) {
			return;
		}
		// indexOf gives -1 when the selection is hidden, so a delta of 1 picks the first row. For
		// example, 5 rows, selection 3 and delta 4 give 7, which is clamped to 4.
		int i = Math.max(0, Math.min(visible.size() - 1, visible.indexOf(selected) + delta));
		selected = (ListNode) visible.elementAt(i);
		repaint();
	}

	public final int getRowHeight() {
		return getFontHeight() + 2;
	}

	/** 0: the font of text rows, 1: the font of headers. */
	public final Font getItemFont(int kind) {
		return getFont(kind == 0 ? 1 : 2);
	}

	protected boolean handleKey(int key, int type, int action) {
		// Key type 3 is left to BaseScreen, along with every key other than up and down.
		if (type != 3 && (action == UP || action == DOWN)) {
			moveSelection(action == UP ? -1 : 1);
			return true;
		}
		return super.handleKey(key, type, action);
	}

	public void paint(Graphics g) {
		int y = drawTitle(g);
		int rows = getLineCount();
		Vector visible = allNodes(true);
		int sel = visible.indexOf(selected);
		if (sel >= 0) {
			// The list scrolls only as far as needed. Selection 9 with 4 rows and top 2 gives top
			// 6; a selection above top becomes the top row.
			top = Math.max(Math.min(top, sel), sel - rows + 1);
		}
		// For an empty list, min gives -1 and max brings it back to 0.
		top = Math.max(0, Math.min(top, visible.size() - 1));
		int rowHeight = getRowHeight();
		for (int i = top; i < visible.size() && i < top + rows; i++, y += rowHeight) {
			ListNode node = (ListNode) visible.elementAt(i);
			int depth = 0;
			// A top-level node has depth 0, and each further level adds one indent.
			for (ListNode p = node.parent; p != root; p = p.parent) {
				depth++;
			}
			info.font = getItemFont(0);
			info.icon = null;
			info.image = null;
			info.text = null;
			if (decorator != null) {
				decorator.decorateItem(node, info);
			}
			if (i == sel) {
				fillRect(g, 0, y, getWidth(), rowHeight, getColor(5));
			}
			int x = 2 + depth * indent;
			if (info.icon != null) {
				info.icon.draw(g, x, y + 1);
				if (info.icon instanceof GaugeData) {
					// After a GaugeData icon the row ends, and no image or text is drawn.
					continue;
				}
				x += info.icon.getWidth() + 2;
			}
			if (info.image != null) {
				g.drawImage(info.image, x, y + 1, Graphics.TOP | Graphics.LEFT);
				x += info.image.getWidth() + 2;
			}
			g.setFont(info.font);
			g.setColor(getColor(3));
			// info.text stays null unless the decorator sets it, so it is passed through
			// StringUtils.notNull.
			drawString(g, StringUtils.notNull(info.text), x, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		drawSoftKeyBar(g, getHeight(), getWidth(), 0);
	}
}
