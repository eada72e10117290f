/*
 * Holds one earthquake report (device, time, coordinates and magnitude) as a value object that
 * JAXB can turn into XML and back. Because access is by field, JAXB reads and writes the fields
 * directly rather than the getters and setters. The element order follows propOrder, whose entries
 * must match the field names exactly.
 */
package fr.Seltatec.inria.adam.events;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This EarthquakeEvent simply makes it possible to serialize
 * the Earthquake event.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "earthquakeEvent", namespace="http://fr/Seltatec/inria/adam/events", propOrder = { "DeviceId", "Time", "Latitude", "Longitude", "Magnitude"})
public class EarthquakeEvent
{
	// Every element sits in a namespace nested under the type's own namespace, and each is marked
	// required in the generated schema.
	@XmlElement(namespace="http://fr/Seltatec/inria/adam/events/earthquakeEvent", required = true)
	String DeviceId;
	@XmlElement(namespace="http://fr/Seltatec/inria/adam/events/earthquakeEvent", required = true)
	String Time;
	@XmlElement(namespace="http://fr/Seltatec/inria/adam/events/earthquakeEvent", required = true)
	double Latitude;
	@XmlElement(namespace="http://fr/Seltatec/inria/adam/events/earthquakeEvent", required = true)
	double Longitude;
	@XmlElement(namespace="http://fr/Seltatec/inria/adam/events/earthquakeEvent", required = true)
	float Magnitude;
		
	// JAXB needs this no-argument constructor to create an empty instance before it fills the
	// fields.
	public EarthquakeEvent()
	{
		super();
	}

	// Latitude, longitude and magnitude are numeric, so string input must be parsed before calling
	// this constructor.
	public EarthquakeEvent(String DeviceId, String Time, double latitude, double longitude, float magnitude)
	{
		this.DeviceId = DeviceId;
		this.Time = Time;
		this.Latitude = latitude;
		this.Longitude = longitude;
		this.Magnitude = magnitude;		
	}
	
	public String getDeviceId() {
		return DeviceId;
	}
	public void setDeviceId(String deviceId) {
		this.DeviceId = deviceId;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		this.Time = time;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		this.Latitude = latitude;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		this.Longitude = longitude;
	}
	public float getMagnitude() {
		return Magnitude;
	}
	public void setMagnitude(float magnitude) {
		this.Magnitude = magnitude;
	}
	
	@Override
	public String toString()
	{
	  // For example, with DeviceId d1 and Magnitude 4.5f this yields "Event [DeviceId= d1, ...,
	  // Magnitude= 4.5]".
	  return "Event [DeviceId= " + DeviceId + ", Time= " + Time + ", Latitude= " + Latitude + ", Longitude= " +Longitude+ ", Magnitude= " +Magnitude+ "]";
	}
}
