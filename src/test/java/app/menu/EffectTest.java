/*
 * Checks that an effect spawned at rest at (50, 50), given negative X and positive Y acceleration,
 * has moved that way after two advances twenty milliseconds apart.
 */
package app.menu;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EffectTest {
	@Test
	public void anEffectAtRestMovesWhichEverWayItIsPushed() throws Exception {
		Effect effect = EffectPool.getInstance().spawn(null, 0, 50, 50, null, null);
		effect.accelX = -500;
		effect.accelY = 500;
		Thread.sleep(20);
		effect.advance();
		Thread.sleep(20);
		effect.advance();
		assertTrue(effect.velX < 0 && effect.posX < 50);
		assertTrue(effect.velY > 0 && effect.posY > 50);
	}
}
