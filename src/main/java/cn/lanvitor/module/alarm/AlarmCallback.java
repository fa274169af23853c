/*
 * Contract for jobs polled by the repeating alarm, where canTrigger gates each trigger call for an
 * id.
 */
package cn.lanvitor.module.alarm;

public interface AlarmCallback {
	public boolean canTrigger(int id);
	
	public void trigger(int id);
}
