/*
 * Drives an ItemManager subclass with touch events and checks which item receives them and in what
 * order. The menu sits at x 100 with scale 200, so a screen point maps to item space by
 * subtracting the position and halving.
 */
package ralrarex.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralrarex.android.ui.Graphics;

@RunWith(RobolectricTestRunner.class)
public class ItemManagerTest {
	/** Registers a full-panel background item (flag 2), a button, a five-position slider and a scroll bar; logs the events. */
	static class Menu extends ItemManager {
		final List<String> log = new ArrayList<String>();

		@Override
		public void render(Graphics g) {
			addItem(2, 0, 0, 200, 200, 0, Cell.of(2));
			addItem(1, 10, 10, 20, 20, 16, null);
			addItem(19, 10, 100, 100, 20, 0x20000, Cell.slider(10, 100, 100).withPositions(5));
			addItem(12, 180, 0, 10, 10, 0, Cell.slider(180, 0, 10));
		}

		@Override
		protected void onEvent(Event event) {
			// Logs type:action, adding =value only for action 9, which the slider uses to report
			// its position.
			log.add(event.item.type + ":" + event.action + (event.action == 9 ? "=" + event.value : ""));
		}
	}

	@Test
	public void touchesBecomeEventsOfTheItemUnderTheFinger() {
		Menu menu = new Menu();
		menu.setPosition(100, 0);
		menu.setScale(200);
		menu.paint(null);

		// (140 - 100) / 2 = 20 and 40 / 2 = 20 fall inside the button at 10..30, so the button,
		// not the background, takes the tap.
		menu.onTouch(MotionEvent.ACTION_DOWN, 140, 40);
		assertTrue(menu.isFocused(1, 16));
		menu.onTouch(MotionEvent.ACTION_UP, 140, 40);
		assertEquals("[1:0, 1:2, 1:13, 1:1, 1:5, 1:6]", menu.log.toString());

		menu.log.clear();
		// 300,300 maps to 100,150, outside the button but inside the background's 0..200 panel, so
		// the background item gets the events.
		menu.onTouch(MotionEvent.ACTION_DOWN, 300, 300);
		menu.onTouch(MotionEvent.ACTION_UP, 300, 300);
		assertEquals("[2:0, 2:2, 2:13, 2:1, 2:5, 2:6]", menu.log.toString());

		menu.log.clear();
		menu.onTouch(MotionEvent.ACTION_DOWN, 120, 210);
		// The move maps to 80,200, below the slider's rows 100..120, yet the drag stays on the
		// slider; x 80 lies 70 of its 100 units from the left edge, which the test expects as
		// position 3, after 0 on the press.
		menu.onTouch(MotionEvent.ACTION_MOVE, 260, 400);
		assertTrue(menu.isDragging(19, 0x20000));
		menu.onTouch(MotionEvent.ACTION_UP, 260, 400);
		assertEquals("[19:0, 19:2, 19:13, 19:9=0, 19:7, 19:9=3, 19:1, 19:5, 19:6]", menu.log.toString());

		// a scroll bar whose option has a slider's positions only
		menu.log.clear();
		menu.onTouch(MotionEvent.ACTION_DOWN, 470, 10);
		menu.onTouch(MotionEvent.ACTION_MOVE, 470, 30);
		menu.onTouch(MotionEvent.ACTION_UP, 470, 30);
		assertEquals("[12:0, 12:2, 12:13, 12:7, 12:1, 12:5, 12:6]", menu.log.toString());
	}
}
