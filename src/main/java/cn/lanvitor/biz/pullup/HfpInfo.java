/*
 * Holds one page and action record and renders it two ways: toString gives a compact debug form,
 * and describe gives a readable label that joins a page name and an action name with an arrow.
 */
package cn.lanvitor.biz.pullup;

public class HfpInfo {
  public int action;
  public int gameId;
  public String hash;
  public String page;
  public int pageType;

  public String toString() {
    // In this form g is gameId, b is pageType, m is action and p is page.
    return ((((((((((new StringBuilder("HfpInfo{g=")).append(this.gameId))
      .append(", b=")).append(this.pageType)).append(", m="))
      .append(this.action)).append(", p=\'")).append(this.page)).append('\'')
      .append(", hash=\'")).append(this.hash)).append('\'').append('}')
      .toString();
  }

  /**
   * Page type 14 splits on the action: action 12 names the list page and any other action names
   * the detail page, so pageType 14 with action 12 yields "gift list page-->follow". Codes with no
   * case append nothing, so pageType 99 with action 11 yields "-->view".
   */
  public String describe() {
    StringBuffer buffer = new StringBuffer();
    switch (this.pageType) {
      case 12:
        buffer.append("game detail page");
        break;
      case 13:
        buffer.append("article detail page");
        break;
      case 14:
        if (this.action == 12) {
          buffer.append("gift list page");
        } else {
          buffer.append("gift detail page");
        }

        break;
    }

    buffer.append("-->");
    switch (this.action) {
      case 11:
        buffer.append("view");
        break;
      case 12:
        buffer.append("follow");
        break;
      case 13:
        buffer.append("donwload");
        break;
      case 14:
        buffer.append("get");
        break;
      case 15:
        buffer.append("subcribe");
        break;
    }

    return buffer.toString();
  }
}
