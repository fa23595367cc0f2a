package unnamed;

/**
 * Fills in how an ItemListScreen paints each visible node.
 */
public interface ItemDecorator {
	void decorateItem(ListNode node, RenderInfo info);
}
