/*
 * Declares an empty class with no members.
 */
package cn.lanvitor.biz.account.core.database;

public class DbHolder {

}
