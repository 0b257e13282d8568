package app.menu;

public final class Effect {

	public ralrarex.android.layer.Panel target;
	
	public float posX, posY;
	
	public float velX, velY;

	public float accelX, accelY;
	
	public Object payload;
	
	public int kind;

	protected long lastUpdate;
	
	public long startTime, duration;
	
	public final void reset(ralrarex.android.layer.Panel panel, int kind, float x, float y, ralrarex.android.layer.TimedSource source, Object payload) {
		
		target = panel;
		this.kind = kind;
		
		posX = x;
		posY = y;
		
		// Both clocks start together, so the first advance measures elapsed time from the spawn.
		lastUpdate = startTime = System.currentTimeMillis();

		this.payload = payload;

		duration = 0;
		
		if (source != null) {
			duration = source.getDuration();
		}
		
		// Motion is zeroed so a reused effect keeps none of its previous movement. duration stays
		// 0 without a source.
		velX = velY = accelX = accelY = 0;
	}
	
	public final boolean advance() {

		// steps counts 50 ms ticks since reset. Once it reaches 8 (400 ms), true is returned and
		// the caller drops the effect.
		final int steps = (int)(System.currentTimeMillis() - startTime) / 50;

		if (steps >= 8) {
			return true;
		}
		
		double oldVelX = velX,
			oldVelY = velY;
		//The amount of time since the last update in seconds
		double elapsedS = (System.currentTimeMillis() - lastUpdate) / 1000.0;
	
		//Adjust the positions by the velocity
		posX += velX * elapsedS;
		posY += velY * elapsedS;
		//Adjust the velocity by the acceleration
		velX += accelX * elapsedS;
		velY += accelY * elapsedS;
		
		//Before we update the last updated time, check for velocity change
		if((oldVelX > 0 && velX < 0) ||
				(velX >= 0 && oldVelX < 0)) {
			//Velocity has changed sign in one frame
			velX = 0;
		}
		
		// As for X, a velocity that crosses zero within one update is stopped at 0, so
		// deceleration ends the motion instead of reversing it.
		if((oldVelY > 0 && velY < 0) ||
				(velY >= 0 && oldVelY < 0)) {
			//Velocity has changed sign in one frame
			velY = 0;
		}
		
		lastUpdate = System.currentTimeMillis();

		return false;
	}
}
