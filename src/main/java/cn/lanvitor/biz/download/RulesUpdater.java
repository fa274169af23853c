/*
 * Background task that parses a rules JSON string and installs the result on the manager, keeping
 * the current rules when parsing yields null.
 */
package cn.lanvitor.biz.download;

import cn.lanvitor.module.debug.Logger;

class RulesUpdater implements Runnable {
	
	
	final UrlDirectManager manager;
	final String rulesJson;
	
	
	
	
	RulesUpdater(UrlDirectManager manager, String rulesJson) {
		
		this.manager = manager;
		this.rulesJson = rulesJson;
	}
	
	
	@Override
	public void run() {
		
		UrlRules rules = UrlRules.parse(rulesJson);
		
		if (rules != null) {
			
			manager.setRules(rules);
		}
		else {
			
			Logger.debug("updateRules rules is null");
		}
	}
	
	
	
}
