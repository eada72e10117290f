/*
 * Holds device entries for JAXB marshalling, each stored as one string that joins a device ID and
 * its registration ID with "*", for example "dev1*regA".
 */
package fr.Seltatec.inria.adam;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AllDevicesIDsAndRegIDs {
	@XmlElement
	ArrayList<String> devicesIDsAndRegIDs;

	public ArrayList<String> getAllDevices() {
		return devicesIDsAndRegIDs;
	}

	public AllDevicesIDsAndRegIDs() {
		devicesIDsAndRegIDs = new ArrayList<String>();
	}

	public void addDevice(String deviceId, String regId) {
		devicesIDsAndRegIDs.add(deviceId + "*" + regId);
	}

}
