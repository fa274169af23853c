/*
 * Per-row state whose checked flag starts false and decides whether a group 0 row shows expanded.
 */
package cn.lanvitor.biz.download2;

class UpgradeItemState {
    final MyGamesUpgradePage owner;
    boolean checked;
    
    byte kind;
    
    UpgradeItemState (MyGamesUpgradePage owner, byte kind) {
        this.owner = owner;
        checked = false;
        this.kind = kind;
    }
}
