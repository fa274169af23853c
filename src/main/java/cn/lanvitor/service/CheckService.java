/*
 * Re-exposes the system package's periodic check receiver here, unchanged.
 */
package cn.lanvitor.service;

public class CheckService extends cn.lanvitor.system.service.CheckService {
}
