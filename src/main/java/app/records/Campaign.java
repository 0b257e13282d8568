/*
 * Builds a campaign record from one tab-separated line, parsing its grids with
 * GameEngine.parseIntGrid or IntTable.parseGrid. It tracks a status, and a change of that status
 * from 0 to 1 shows an event form through the shared GameEngine.
 */
package app.records;

import game.state.GameEngine;
import ralrarex.android.util.StringUtil;

public final class Campaign extends Entity {
  public String campaignName;
  public int campaignRound;
  public int[][] effects;
  public int[][] conditions;
  public int[][] requirements;
  public String banner;
  public int[][] schedule;
  public int status;
  public boolean active;

  public Campaign(int index, String line) {
    this.index = index;
    String[] fields = StringUtil.split(line, "\t", true);
    this.campaignName = fields[0];
    // Columns 1 and 7 must hold integers, or Integer.parseInt throws and the record is not built.
    this.campaignRound = Integer.parseInt(fields[1]);
    this.effects = GameEngine.parseIntGrid(fields[2]);
    this.conditions = IntTable.parseGrid(fields[3]);
    this.requirements = GameEngine.parseIntGrid(fields[4]);
    this.banner = fields[5];
    this.schedule = IntTable.parseGrid(fields[6]);
    this.flags = Integer.parseInt(fields[7]);
  }

  public final void setStatus(int status) {
    GameEngine engine = GameEngine.getInstance();
    // The form appears only on the 0-to-1 transition and only when save data exists; the new
    // status is stored in every case.
    if (this.status == 0 && status == 1) {
      if (engine.saveData != null) {
        engine.showEventForm(this.conditions, engine.saveData.texts[0] + "\t" + this.campaignName, null, 0);
      }
    }

    this.status = status;
  }
}
