/*
 * Holds a room record parsed from a tab-separated line and builds its display text. The name is
 * the single shop item's unitName when exactly one type id is listed. The label is either a fixed
 * translated phrase, when hasFlag(1) holds, or a template filled with that name.
 */
package app.records;

import app.game.GameForm;
import game.state.GameEngine;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;

public final class Room extends Entity {
  public int[] typeIds;
  public int[] groupIds;
  public int[] zoneBonus;
  public String roomName;
  public boolean reserved;
  public int selectedIndex;

  public Room(int index, String line) {
    this.index = index;
    String[] fields = StringUtil.split(line, "\t", true);
    this.typeIds = GameEngine.parseIntArray(fields[0]);
    this.groupIds = GameEngine.parseIntArray(fields[1]);
    this.zoneBonus = GameEngine.parseIntArray(fields[2]);
    this.roomName = fields[3];
    // Column 4 must hold an integer, or Integer.parseInt throws and the record is not built.
    this.flags = Integer.parseInt(fields[4]);
  }

  public final String getRoomName() {
    GameEngine engine = GameEngine.getInstance();
    // With zero type ids or several, a fixed translated text is returned instead of an item name.
    return this.typeIds.length == 1 ? engine.shopItems[this.typeIds[0]].unitName : LocaleUtil.translate("\u5ba2\u5ba4");
  }

  public final String getLabel() {
    // Both branches go through localization helpers, so the text shown depends on LocaleUtil and
    // GameForm.formatTemplate.
    return this.hasFlag(1) ? LocaleUtil.translate("お互いに") : GameForm.formatTemplate("<0>\u5074\u306e", this.getRoomName());
  }

  public final void setSelected(int selectedIndex) {
    GameEngine.getInstance();
    this.selectedIndex = selectedIndex;
  }
}
