/*
 * Lays ListItems out top to bottom in a Vector, tracks a selected index and a scroll offset, and
 * draws the visible part with a scroll bar when the content outgrows the view. Adding an item
 * stacks it by contentHeight, while same-line and right-aligned adds share the last row's y
 * without growing it. update fires any deferred action and, if the list is active, reads keys: up
 * and down move the index, refresh clamps or wraps it, and scrollToSelection moves the offset.
 * paint records selectedItem, which navigation then consults.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list widget.
 * Handles selection highlighting, keyboard navigation, and scrolling over a
 * vector of ListItem entries.
 */
public class SelectableList extends Widget {

	private static javax.microedition.lcdui.Font defaultFont = AppFonts.listFont;

	// ── State ─────────────────────────────────────────────────────────────────
	public boolean fillSelection = true;
	public boolean active = true;
	public boolean closeWhenEmpty;
	public boolean wrapCursor = true;
	public boolean selectFirst = true;
	/**
	 * This takes fillSelection's value at construction (true) because that field is initialised
	 * first; later changes to fillSelection do not carry over.
	 */
	public boolean sideKeysEnabled = fillSelection;
	public boolean clipEnabled = true;

	public javax.microedition.lcdui.Font font2;

	/**
	 * -1 means nothing is selected; paintContent and scrollToSelection skip the selection then.
	 */
	public short
		selectedIndex = -1;

	public int
		originX,
		originY,
		scrollOffset,
		textWidth,
		contentHeight,
		width,
		viewHeight,
		height;

	public byte
		itemSpacing   = 0,
		leftPadding   = 0,
		rightPadding  = 0,
		topPadding    = 0,
		bottomPadding = 0;

	/**
	 * The constructor points both names at one Vector, so selection code reading itemList and
	 * layout code reading items see the same entries.
	 */
	public Vector items, itemList;

	private boolean visibleFlag = true;
	public boolean scrolling;

	private int highlightColor = 0x3F760A;

	public ListItem selectedItem = null;

	// ── Construction ──────────────────────────────────────────────────────────

	public SelectableList() {
		// This sets keySelect and keyBack to -1, which Widget.dispatchAction ignores, so the side
		// keys send nothing until real ids are assigned.
		setDefaultKeys();
		font2 = defaultFont;
		itemList = items = new Vector();
	}

	// ── Private helpers ───────────────────────────────────────────────────────

	private ListItem createItem(String text) {
		ListItem item = new ListItem();
		item.text = text;
		item.width = font2.stringWidth(text);
		item.height = font2.getHeight();
		return item;
	}

	/**
	 * With items present, a negative index closes the list when closeWhenEmpty is set, becomes 0
	 * when selectFirst is false, and otherwise falls through to the last index; past the end it
	 * wraps to 0 or sticks at the last. Example with three items and default flags: -1 becomes 2,
	 * and 3 becomes 0.
	 */
	public final void clampSelection() {
		if (itemList.size() == 0) {
			return;
		}
		if (selectedIndex < 0) {
			if (closeWhenEmpty) {
				active = false;
				selectedIndex = -1;
				return;
			}
			if (!selectFirst) {
				selectedIndex = 0;
				return;
			}
		} else if (selectedIndex > itemList.size() - 1) {
			if (wrapCursor) {
				selectedIndex = 0;
				return;
			}
		} else {
			return;
		}
		selectedIndex = (short) (itemList.size() - 1);
	}

	// ── Layout ────────────────────────────────────────────────────────────────

	/**
	 * Sets position and dimensions.
	 */
	public final void setBounds(int x, int y, int w, int h) {
		originX     = x;
		originY     = y;
		setWidth(w);
		setHeight(h);
	}

	public final void setWidth(int w) {
		width = w;
		// 5 = scrollbar width; subtract padding from both sides
		textWidth = width - 5 - leftPadding - rightPadding;
	}

	public final void setHeight(int h) {
		height     = h;
		viewHeight = height - topPadding - bottomPadding;
	}

	public final void fitToContent() {
		viewHeight = contentHeight;
		height     = viewHeight + topPadding + bottomPadding;
	}

	// ── Rendering ─────────────────────────────────────────────────────────────

	public final void paintContent(Graphics g) {
		int viewRegionH   = contentHeight;
		// Without scrolling the clip covers the whole content; once contentHeight exceeds
		// viewHeight it is cut to the view and the bar is drawn.
		scrolling         = contentHeight > viewHeight;
		int contentX      = originX + leftPadding;
		int scrollBarX    = originX + width - 5;

		if (scrolling) {
			viewRegionH = viewHeight;
		}

		int viewRegionY = originY + topPadding;
		int viewRegionW = textWidth;

		if (items.size() != 0) {
			if (clipEnabled) {
				Resources.saveClip(g);
				g.setClip(contentX, viewRegionY, viewRegionW, viewRegionH);
			}
			// After this translate, item coordinates are content-relative and scrolled up by
			// scrollOffset; the matching reverse translate below must run before the scroll bar is
			// drawn in screen coordinates.
			g.translate(contentX, viewRegionY - scrollOffset);

			if (active && selectedIndex != -1 && visibleFlag
					&& itemList.size() > 0) {
				// selectedItem is refreshed on each paint, and handleDirection and processKeys
				// read it, so it reflects the last frame drawn.
				selectedItem = (ListItem) itemList.elementAt(selectedIndex);
				if (Resources.overlapsView(scrollOffset, viewRegionH,
						selectedItem.y, selectedItem.height)) {
					// The highlight is filled before the item loop so that the row's text is drawn
					// over it.
					if (fillSelection) {
						g.setColor(0xEBEBEB);
						g.fillRect(leftPadding, selectedItem.y,
								textWidth - leftPadding - 1, selectedItem.height);
					} else {
						selectedItem.fillBackground(g, highlightColor);
					}
				}
			} else {
				selectedItem = null;
			}

			for (int i = 0; i < items.size(); ++i) {
				ListItem item = (ListItem) items.elementAt(i);
				int top    = item.y;
				int itemHeight = item.height;

				if (Resources.overlapsView(scrollOffset, viewRegionH,
						top, itemHeight)) {
					g.setFont(font2);
					if (fillSelection) {
						// With a filled highlight the selected row goes through paintOnDark, which
						// sets 0xFFFFFF; other rows use paintText and take whatever colour is set
						// at that point.
						if (selectedItem == item) {
							item.paintOnDark(g);
						} else {
							item.paintText(g);
						}
					} else if (selectedItem == item) {
						item.paintSelected(g);
					} else {
						item.paintColored(g);
					}
				}
			}

			g.translate(-contentX, -viewRegionY + scrollOffset);
			if (clipEnabled) {
				Resources.restoreClip(g);
			}
		}

		if (scrolling) {
			if (clipEnabled) {
				Resources.saveClip(g);
			}
			ScrollBar.draw(g, scrollBarX, originY + topPadding,
					viewHeight, scrollOffset, contentHeight, viewHeight);
			if (clipEnabled) {
				Resources.restoreClip(g);
			}
		}
	}

	// ── Item management ───────────────────────────────────────────────────────

	/** Appends item below all existing items; allocates space by item.height. */
	public final void addItem(ListItem item) {
		// Spacing goes only between rows. Example: itemSpacing 2 and height 12 put the first item
		// at y 0 (content 12) and the second at y 14 (content 26).
		if (items.size() > 0) {
			contentHeight += itemSpacing;
		}
		item.y = contentHeight;
		items.addElement(item);
		contentHeight += item.height;
		item.owner = this;
	}

	public final void centerItem(ListItem item) {
		// Shift binds looser than minus, so this is (textWidth - width) / 2; a textWidth of 100
		// and a width of 40 give x 30.
		item.x = textWidth - item.width >> 1;
	}

	/** Adds to collection without adjusting layout (for pre-positioned items). */
	public final void appendItem(ListItem item) {
		items.addElement(item);
		item.owner = this;
	}

	public final ListItem addText(String text) {
		ListItem item = createItem(text);
		addItem(item);
		return item;
	}

	public final ListItem addColoredText(String text, int color) {
		ListItem item = addText(text);
		item.color = color;
		return item;
	}

	public final ListItem addFontText(String text, javax.microedition.lcdui.Font font) {
		ListItem item = addText(text);
		item.color = 0x000000;
		item.font = font;
		return item;
	}

	public final ListItem addStyledText(String text, int color,
			javax.microedition.lcdui.Font font) {
		ListItem item = createItem(text);
		item.color = color;
		item.font = font;

		if (items.size() > 0) {
			ListItem last = (ListItem) items.lastElement();
			// The item fits when its text ends within textWidth after the last item; otherwise it
			// starts a new row.
			if (last.x + last.width + item.width <= textWidth) {
				addSameLine(item);
				return item;
			}
		}
		addItem(item);
		return item;
	}

	public final ListItem wrapText(String text, int unused) {
		ListItem item = createItem(text);
		item.color = 0;

		if (items.size() > 0) {
			ListItem last = (ListItem) items.lastElement();
			// Only when the text overflows the current row: widths are summed from the end of the
			// last item, and the first character reaching textWidth starts the second part.
			if (last.x + last.width + item.width > textWidth) {
				int cursor = last.x + last.width;
				int breakIndex = 0;
				for (int i = 0; i < text.length(); ++i) {
					char ch = text.charAt(i);
					// Example: the last item ends at 80, textWidth is 100 and characters are 8
					// pixels wide. The sums are 88, 96, then 104 at index 2, so two characters
					// stay on the row and the rest go to a new one.
					if ((cursor += font2.charWidth(ch)) >= textWidth) {
						breakIndex = i;
						break;
					}
				}
				item = createItem(text.substring(0, breakIndex));
				item.color = 0;
				addSameLine(item);
				// The remainder becomes a new row through addItem, while the returned item is the
				// part left on the existing row.
				addColoredText(text.substring(breakIndex), 0);
				return item;
			}
		}

		// When the text fits, or the list is empty, it is placed as in addSameLine, which falls
		// back to addItem for an empty list.
		addSameLine(item);
		return item;
	}

	public final ListItem addInlineText(String text, int color) {
		ListItem item = createItem(text);
		item.color = color;

		if (items.size() > 0) {
			ListItem last = (ListItem) items.lastElement();
			if (last.x + last.width + item.width <= textWidth) {
				// If the item fits on the last row it goes to that row's right edge; otherwise it
				// starts a new row.
				addRightAligned(item);
			} else {
				addItem(item);
			}
		} else {
			addItem(item);
		}

		return item;
	}

	public final ListItem addRightAlignedText(String text) {
		ListItem item = createItem(text);
		item.color = 0x3F760A;
		addRightAligned(item);
		return item;
	}

	public final ListItem addRightAligned(ListItem item) {
		if (items.size() > 0) {
			ListItem last = (ListItem) items.lastElement();
			// The item sits flush with the right edge of the text area, on the last row's y.
			// contentHeight is not grown, so the row keeps the height counted when it was added.
			item.x = textWidth - item.width;
			item.y = last.y;
			appendItem(item);
		} else {
			addItem(item);
		}
		return item;
	}

	public final void addSameLine(ListItem item) {
		if (items.size() > 0) {
			ListItem last = (ListItem) items.lastElement();
			// The item continues right after the last item on its row, with no spacing and no wrap
			// check.
			item.x = last.x + last.width;
			item.y = last.y;
			appendItem(item);
		} else {
			addItem(item);
		}
	}

	public final void addSameLineText(String text) {
		ListItem item = createItem(text);
		item.color = 0x3F760A;
		addSameLine(item);
	}

	public final void addSameLineFont(String text,
			javax.microedition.lcdui.Font font) {
		ListItem item = createItem(text);
		item.color = 0x3F760A;
		item.font = font;
		addSameLine(item);
	}

	// ── Removal ───────────────────────────────────────────────────────────────

	public final void removeSelected() {
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			ListItem target = (ListItem) items.elementAt(selectedIndex);
			if (items.size() != 0) {
				// Later items move up by the removed height, plus one spacing when items remain.
				// Example: three rows of height 12 and spacing 2; removing index 0 takes 14 and
				// moves y 14 and 28 to 0 and 14.
				int idx = items.indexOf(target);
				items.removeElement(target);

				int removedHeight = target.height;
				if (items.size() > 0) {
					removedHeight += itemSpacing;
				}
				contentHeight -= removedHeight;

				for (int j = idx; j < items.size(); ++j) {
					((ListItem) items.elementAt(j)).y -= removedHeight;
				}

				// The scroll offset drops by the same amount and is floored at 0.
				scrollOffset -= removedHeight;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
			}
		}

		// This also runs when nothing was removed. After the last item is removed, the selection
		// steps back onto the new last item, or to -1 when the list is empty.
		if (selectedIndex >= items.size()) {
			--selectedIndex;
		}
	}

	// ── Navigation ────────────────────────────────────────────────────────────

	/** Clamps the cursor then scrolls to show the selected item. */
	public final void refresh() {
		clampSelection();
		if (active) {
			scrollToSelection();
		}
	}

	// ── Input ─────────────────────────────────────────────────────────────────

	protected void processKeys() {
		if (selectedItem != null) {
			selectedItem.update();
		}

		// altKeys picks GameCanvas.repeatAction over pressAction, the same choice
		// Widget.dispatchKeys makes.
		int action = altKeys ? GameCanvas.repeatAction : GameCanvas.pressAction;
		switch (action) {
		case Canvas.UP:
		case Canvas.DOWN:
			handleDirection(action);
			break;
		default:
			// After a long hold the held action drives navigation and the action keys
			if (GameCanvas.holdTicks > 6) {
				// The held action replaces action here, so the side-key switch below also sees it.
				action = altKeys ? GameCanvas.currentAction
						: GameCanvas.heldAction;
				handleDirection(action);
			}
			break;
		}

		if (!sideKeysEnabled) {
			return;
		}

		// LEFT and RIGHT send keyBack and keySelect at once; a keySelect of -2 becomes the
		// selected index in dispatchAction.
		switch (action) {
		case Canvas.LEFT:
			dispatchAction(false, keyBack);
			return;
		case Canvas.RIGHT:
			dispatchAction(false, keySelect);
			return;
		default:
			return;
		}
	}

	public void update() {
		// Deferred actions still fire while the list is inactive; only key handling stops.
		tickPending();
		if (!active) {
			return;
		}
		dispatchKeys();
		processKeys();
	}

	public final void dispatchAction(boolean deferred, int actionId) {
		// -2 stands for the currently selected index
		if (actionId == -2) {
			super.dispatchAction(deferred, selectedIndex);
		} else {
			super.dispatchAction(deferred, actionId);
		}
	}

	private void handleDirection(int direction) {
		switch (direction) {
		case Canvas.UP:
		case Canvas.DOWN:
			if (direction == Canvas.UP) {
				// Move up
				if (selectedItem != null && !selectedItem.canMoveUp()) {
					return;
				}
				// The index may reach -1 or go past the end here; refresh then wraps or clamps it.
				--selectedIndex;
			} else {
				// Move down
				if (selectedItem != null && !selectedItem.canMoveDown()) {
					return;
				}
				++selectedIndex;
			}
			refresh();
			break;
		}
	}

	/** Scrolls minimally so the selected item is fully visible. */
	public void scrollToSelection() {
		if (selectedIndex != -1 && itemList.size() > 0) {
			ListItem selected = (ListItem) itemList.elementAt(selectedIndex);

			// relTop and relBot are the item's edges relative to the view top. Example: viewHeight
			// 50, item y 60, height 12 and offset 0 give 60 and 72.
			int relTop = selected.y - scrollOffset;
			int relBot = selected.y + selected.height - scrollOffset;

			boolean visTop = Resources.inView(relTop, viewHeight);
			boolean visBot = Resources.inView(relBot, viewHeight);

			boolean scrollUp   = false;
			boolean scrollDown = false;

			// With neither edge visible, the item lies wholly above or below the view, or spans
			// it; only the first two cases scroll.
			if (!visTop && !visBot) {
				if (relBot < 0) {
					scrollUp = true;
				} else if (viewHeight < relTop) {
					scrollDown = true;
				}
			} else {
				scrollUp   = !visTop;
				scrollDown = !visBot;
			}

			if (scrollUp) {
				// Scrolling up brings the item's top to the view top.
				scrollOffset += relTop;
			}
			if (scrollDown) {
				// Scrolling down brings the item's bottom to the view bottom; for an item below
				// the view, as in the example, the offset becomes 72 - 50 = 22.
				scrollOffset += relBot - viewHeight;
			}
		}
	}

	// ── Selection helpers ─────────────────────────────────────────────────────

	public final void selectFirstItem() {
		if (items.size() > 0) {
			selectIndex(0);
		}
	}

	public final void selectIndex(int index) {
		if (index == -1) {
			// -1 scrolls as though the first item were selected and then clears the selection,
			// leaving the view on the first item with nothing highlighted.
			selectedIndex = 0;
			refresh();
			selectedIndex = -1;
		} else {
			selectedIndex = (short) index;
			refresh();
		}
	}

	// ── Query ─────────────────────────────────────────────────────────────────

	public final boolean isAtTop() {
		return scrollOffset == 0;
	}

	public final boolean isAtBottom() {
		// This is also true when all the content fits in the view.
		return scrollOffset + viewHeight >= contentHeight;
	}

	public final ListItem getSelectedItem() {
		// The check uses items rather than itemList; the constructor makes them the same Vector.
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			return (ListItem) items.elementAt(selectedIndex);
		}
		return null;
	}

	// ── Widget override ───────────────────────────────────────────────────────

	public void paint(Graphics g) {
		paintContent(g);
	}
}
