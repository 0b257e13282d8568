/*
 * Recycles Effect objects. The pool list keeps every Effect ever created, and the active list
 * holds those currently running. spawn reuses the first pooled Effect that is not active, or grows
 * the pool if none is free, then resets it and makes it active. removeFor deactivates a panel's
 * effects.
 */
package app.menu;

public final class EffectPool {
  
	protected static EffectPool instance;
  
	private ralrarex.android.util.ObjectList<Effect> pool =
		new ralrarex.android.util.ObjectList<Effect>();
	
	public ralrarex.android.util.ObjectList<Effect> active =
		new ralrarex.android.util.ObjectList<Effect>();
	
	private EffectPool() {
	}
	
	public static EffectPool getInstance() {
		if(instance == null) {
			instance = new EffectPool();
		}
		return instance;
	}
	
	public final Effect spawn(ralrarex.android.layer.Panel panel,
			int kind, float x, float y, ralrarex.android.layer.TimedSource source, Object payload) {
		
		Effect e = null;
		
		// get available effect
		for(int i = 0; i < pool.size; i++) {

			e = (Effect)pool.items[i];

			if(!active.contains(e)) {
				break;
			}
			e = null;
		}
		
		if(e == null) {
			pool.add(e = new Effect());
		}

		e.reset(panel, kind, x, y, source, payload);
		active.add(e);
		return e;
	}
	
	public final void removeFor(ralrarex.android.layer.Panel panel) {
		// Walks backwards so that removing index i leaves the lower indices still to be visited in
		// place.
		for(int i = active.size - 1; i >= 0; i--) {
			Effect e = ((Effect)active.items[i]);
			if(e.target == panel) {
				active.remove(i);
			}
		}
	}
}
