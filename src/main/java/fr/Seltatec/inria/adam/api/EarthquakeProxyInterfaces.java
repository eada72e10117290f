package fr.Seltatec.inria.adam.api;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.osoa.sca.annotations.Service;

/**
 * This interface represents the EarthquakeProxy services. 
 * These services can be accessed from Mobile Devices through REST.
 */
@Service
public interface EarthquakeProxyInterfaces 
{
	/**
	 * Directive to verify the running Service. 
	 * @param Name the name
	 * 
	 * @return ping response from EartquakeProxy
	 **/
	@GET
	@Path ("/ping")
	String ping (@QueryParam("name") String Name);
		
	/**
	 * This service displays a simple message to a device !! (Just for testing)
	 * @param deviceId the deviceId
	 * 
	 * @return a simple Hello-String
	 **/
	@GET
	@Path("/say_hello")	
	String sayHello(@QueryParam("deviceId") String deviceId);
	
	/**
	 * This service send register command to EarthquakeProxy
	 * 
	 * @param deviceId 
	 * @param registrationId
	 * @param API_key
	 * @param status
	 * 
	 **/
	@POST
	@Path("/register")
	void register(@QueryParam("deviceId") String deviceId, @QueryParam("registrationId") String registrationId,
				  @QueryParam("api_key") String API_key, @QueryParam("status") String status);
	
	/**
	 * This service send unregister command to EarthquakeProxy
	 * 
	 * @param deviceId
	 * 
	 **/
	@POST
	@Path("/unregister")
	void unregister (@QueryParam("deviceId") String deviceId);
	
	/**
	 * This service send removeDevice command to EarthquakeProxy
	 * 
	 * @param deviceId
	 * @param registrationId
	 * @param API_key	 
	 * 
	 **/
	@POST
	@Path("/removeDevice")
	void removeDevice (@QueryParam("deviceId") String deviceId, @QueryParam("registrationId") String registrationId,
					   @QueryParam("api_key") String API_key);
	
	/**
	 * This service send get all deviceIDs from EarthquakeProxy
	 * 
	 **/
	@GET
	@Path("/AllDevices")
	@Produces({"application/XML"})
	Response getAlldeviceIDs();
	
	/**
	 * This service send get all deviceIDs and Reg.IDs from EarthquakeProxy
	 * 
	 **/
	@GET
	@Path("/getAllDevices")
	@Produces({"application/XML"})
	Response getDevicesIDsAndRegIDs();
	
	/**
	 * This service commands EarthquakeProxy to Start Engine.
	 * 
	 * @param deviceId
	 * 
	 **/	
	@POST
	@Path("/startEngine")
	String startEngine(@QueryParam("deviceId") String deviceId);
	
	/**
	 * This service commands EarthquakeProxy to Start Engines.
	 * 
	 * 
	 **/	
	@POST
	@Path("/startEngines")
	String startEngines();
	
	/**
	 * This service commands EarthquakeProxy to Stop Engine.
	 * 
	 * @param deviceId
	 * 
	 **/
	@POST
	@Path("/stopEngine")
	String stopEngine(@QueryParam("deviceId") String deviceId);
	
	/**
	 * This service commands EarthquakeProxy to Stop Engines.
	 * 
	 * 
	 **/
	@POST
	@Path("/stopEngines")
	String stopEngines();
	
	/**
	 * This service commands EarthquakeProxy to Update given Rule on the specific Device.
	 * 
	 * @param deviceId
	 * @param rule_xml
	 * 
	 **/
	@POST
	@Path("/updateRule")
	String updateRule(@QueryParam("deviceId") String deviceId, @QueryParam("rule") String rule_xml);
	
	/**
	 * This service commands EarthquakeProxy to Update given Rule on all Devices.
	 * 
	 * @param rule_xml
	 * 
	 **/
	@POST
	@Path("/updateRuleOnAllDevices")
	String updateRuleOnAllDevices(@QueryParam("rule") String rule_xml);
	
	
	/**
	 * This service commands EarthquakeProxy to Add given Rule to the specific Device.
	 * 
	 * @param deviceId
	 * @param rule_XML_String
	 * 
	 **/
	@POST
	@Path("/addRule")
	String addRule(@QueryParam("deviceId") String deviceId,@QueryParam("rule") String rule_XML_String);
	
	/**
	 * This service commands EarthquakeProxy to Add given Rule in all Devices.
	 * 
	 * @param rule_XML_String
	 * 
	 **/
	@POST
	@Path("/addRuleToAllDevices")
	String addRuleToAllDevices(@QueryParam("rule") String rule_XML_String);
	
	/**
	 * This service commands EarthquakeProxy to Delete the Rule from the specific Device.
	 * 
	 * @param deviceId
	 * 
	 **/
	@POST
	@Path("/deleteRule")
	String deleteRule(@QueryParam("deviceId") String deviceId);
	
	/**
	 * This service commands EarthquakeProxy to Delete given Rule from all Device.
	 * 
	 * @param rule_XML_String
	 * 
	 **/
	@POST
	@Path("/deleteRuleOnAllDevices")
	String deleteRuleOnAllDevices(@QueryParam("rule") String rule_XML_String);
	
	/**
	 * This service commands EarthquakeProxy to Set given Rule on the Device.
	 * If there is a rule, it will be overwritten.
	 * 
	 * @param deviceId
	 * @param rule_XML_String
	 * 
	 **/
	@POST
	@Path("/setDeviceRule")
	String setDeviceRule(@QueryParam("deviceId") String deviceId, @QueryParam("rule") String rule_XML_String);
	
	/**
	 * This service retrieves the rule of the given device ID.
	 * 
	 * @param deviceId
	 * 
	 * @return The rule of the given device ID
	 * 
	 **/
	@GET
	@Path("/getDeviceRule")
	Response getDeviceRule(@QueryParam("deviceId") String deviceId);
	
	/**
	 * This service retrieves the rules of all devices. 
	 * 
	 * @return The rules of all devices
	 * 
	 **/
	@GET
	@Path("/getAllDeviceRules")
	Response getAllDeviceRules();
	
	/**
	 * This service sends HelloMessage command to EarthquakeProxy
	 * 
	 * @param deviceId
	 * 
	 **/
	@POST
	@Path("/sendHelloMessage")
	String sendHelloMessage (@QueryParam("deviceId") String deviceId);
	
	/**
	 * This service Publish Single Event by EarthquakeProxy.
	 * 
	 * @param DeviceId
	 * @param time
	 * @param latitude
	 * @param longitude
	 * @param magnitude
	 * 
	 **/
	@POST
	@Path("/sendEvent")
	String sendEvent(@QueryParam("deviceId") String DeviceId, @QueryParam("time") String time, @QueryParam("latitude") String latitude,
			  		@QueryParam("longitude") String longitude,@QueryParam("magnitude") String magnitude);
}
