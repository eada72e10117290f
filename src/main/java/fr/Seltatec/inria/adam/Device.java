/*
 * Holds one device's identity, its GCM registration and API key, a status, and a map of rules from
 * rule ID to rule text. The rule methods synchronize on the device, so callers can read the map
 * while others change it.
 */
package fr.Seltatec.inria.adam;

import java.util.HashMap;

public class Device {
	private String deviceId;
	private String registrationId;
	private String status;

	private String api_key;

	private HashMap<String, String> rules;

	public Device() {				// Default constructor (with empty fields)

		this.deviceId = "";
		this.registrationId = "";
		this.api_key = "";
		this.status = "";
		rules = new HashMap<String, String>();
	}

	public Device(String deviceId, String registrationId, String api_key, String status) {

		this.deviceId = deviceId;
		this.registrationId = registrationId;
		this.api_key = api_key;
		this.status = status;
		rules = new HashMap<String, String>();
	}

	public String getApi_key() {
		return api_key;
	}

	public void setApi_key(String api_key) {
		this.api_key = api_key;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	/**
	 * Adding an existing rule ID replaces its text, because the map keeps one entry per key.
	 */
	public synchronized void addRule(String ruleId, String rule) {
		rules.put(ruleId, rule);
	}
	
	
	// Tells whether the device has no rule at all
	public synchronized Boolean isRulesEmpty() {
		if(rules.isEmpty())
			return true;
		else
			return false;
	}

	/**
	 * Each entry comes out as "id|text", for example "r1|select x". The array order follows
	 * HashMap iteration order, which is unspecified, so callers can't rely on which entry comes
	 * first.
	 */
	public synchronized String[] getRules() {
		String[] r = new String[rules.size()];
		int i = 0;
		for (String s : rules.keySet()) {
			r[i++] = s + "|" + rules.get(s);
		}
		return r;
	}

	/**
	 * Replaces the map reference itself rather than copying entries into it. Unlike the other rule
	 * methods, it is not synchronized.
	 */
	public void setRules(HashMap<String, String> rules) {
		this.rules = rules;
	}

	/**
	 * Same effect as addRule. The proxy calls it with the device ID as the key, so this device's
	 * saved rule is stored under its own ID.
	 */
	public synchronized void setRule(String deviceId, String rule) {
		rules.put(deviceId, rule);
	}

	public synchronized void deleteRule(String ruleId) {
		rules.remove(ruleId);
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "Device [deviceId=" + deviceId + ", registrationId=" + registrationId + ", status=" + status
				+ ", api_key=" + api_key + "]";
	}
}
