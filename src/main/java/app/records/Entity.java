/*
 * Base record holding a position index and a flags bit mask that hasFlag tests.
 */
package app.records;

public class Entity {
  public int index;
  public int flags;

  public Entity() {
  }

  public final boolean hasFlag(int flag) {
    return (this.flags & flag) != 0;
  }
}
