/*
 * Declares how to store string key/value pairs and fetch a vehicle-details map through a network
 * service.
 */
package com.lansavel;

import java.util.HashMap;

public interface RTO {
	
	public void setValuePairs(String key, String value);
	public HashMap<String, String> getVehicleDetials(HS_NetworkService ns);
}
