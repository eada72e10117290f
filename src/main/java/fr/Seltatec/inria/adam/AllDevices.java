/*
 * Holds a list of device ID strings that JAXB turns into an XML root element, so one response body
 * can carry the IDs of every device.
 */
package fr.Seltatec.inria.adam;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AllDevices {
	@XmlElement
	ArrayList<String> devicesIDs;

	public ArrayList<String> getAllDevices() {
		return devicesIDs;
	}

	public AllDevices() {
		devicesIDs = new ArrayList<String>();
	}
	public void addDeviceID(String deviceId) {
		devicesIDs.add(deviceId);
	}

}
