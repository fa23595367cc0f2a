package unnamed;

import java.util.Vector;

/**
 * One node of an ItemListScreen tree. A checked node with children shows them.
 */
public final class ListNode {
	public Object data;
	ListNode parent;
	boolean checked;
	final Vector children = new Vector();

	ListNode(ListNode parent, Object data) {
		this.parent = parent;
		this.data = data;
	}

	public final boolean isChecked() {
		return checked;
	}

	public final int childCount() {
		return children.size();
	}

	public final ListNode getChild(int i) {
		return (ListNode) children.elementAt(i);
	}
}
