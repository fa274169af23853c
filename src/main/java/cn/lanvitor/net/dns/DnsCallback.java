/*
 * Receives one DnsRequest's outcome: its response body, or failure.
 */
package cn.lanvitor.net.dns;

public interface DnsCallback {
	void onSuccess(DnsRequest request, String body);
	
	void onFailure(DnsRequest request);
}
