/*
 * Keeps an in-memory list of registered devices and controls the event-processing engine on each
 * one by pushing messages and XML commands through GCM_MessageUtil. Per-device operations find the
 * device with getDevice, check it with DeviceExist, send to that device's own registration and API
 * key, and then mirror the change in its rule map. The all-devices operations gather every
 * registration ID into one list and make a single multi-target send with the class-wide api_key.
 * Incoming notifications are stored and answered with an alert broadcast to every registered
 * device.
 */
package fr.Seltatec.inria.adam;

import com.ebmwebsourcing.easycommons.research.util.dom.DOMUtil;
import com.ebmwebsourcing.easycommons.xml.XMLPrettyPrinter;
import com.ebmwebsourcing.wsstar.basenotification.datatypes.api.utils.WsnbException;

import fr.Seltatec.inria.adam.Utils.GCM_MessageUtil;
import fr.Seltatec.inria.adam.Utils.UUID;
import fr.Seltatec.inria.adam.api.EarthquakeProxyInterfaces;
import fr.Seltatec.inria.adam.api.EarthquakeProxyPubSubInterfaces;
import fr.Seltatec.inria.adam.events.EarthquakeEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ws.rs.core.Response;
import javax.xml.parsers.ParserConfigurationException;

import org.oasis_open.docs.wsn.b_2.NotificationMessageHolderType;
import org.oasis_open.docs.wsn.b_2.Notify;
import org.osoa.sca.annotations.Init;
import org.osoa.sca.annotations.Scope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Scope("COMPOSITE")
public class EarthquakeProxyImpl implements EarthquakeProxyInterfaces, EarthquakeProxyPubSubInterfaces {
	/**
	 * Shared by every call. As a CopyOnWriteArrayList, each for-loop walks a snapshot, so an add
	 * or remove during a loop does not throw.
	 */
	public List<Device> devices = new CopyOnWriteArrayList<Device>();
	public static String registrationID;
	private final String TYPE_MESSAGE = "message";
	private final String TYPE_COMMAND = "command";
	private final String TYPE_ALERT = "alert";
	/**
	 * The broadcast methods send with this class-wide key. The per-device methods use each
	 * device's own key instead.
	 */
	private final String api_key = "YOUR_GCM_API_KEY";
	/**
	 * Generated once when the class loads. Every updateRuleOnAllDevices call therefore reuses this
	 * same rule name and overwrites the previous entry in each device map.
	 */
	private final static String uuid = UUID.uuid(15);

	/**
	 * Every notification is appended here and nothing is removed, so the list grows by one per
	 * notify call.
	 */
	private final List<Notify> notifications = Collections.synchronizedList(new ArrayList<>());

	@Init
	public void init() {
	}

	/***************************** Methods related to registering and unregistering devices **************************/

	public String sayHello(String deviceId) {
		// Returns "1" for a known device and "2" otherwise. A welcome-back message is pushed only
		// in the "1" case.
		Device device = getDevice(deviceId);
		if (device != null && (DeviceExist(device))) {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " is back!");
			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_MESSAGE, device.getApi_key(),
					device.getRegistrationId(), "This is the serve, welcome back!");
			return "1";
		} else {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " is not registred!");
			return "2";
		}
	}

	public void register(String deviceId, String registrationId, String api_key, String status) {
		Device device = new Device(deviceId, registrationId, api_key, status);

		// Duplicates are detected by device ID alone. A second register with the same ID leaves
		// the stored device, with its old registration ID and key, unchanged, and only sends a
		// notice to the new registration.
		if (DeviceExist(device)) {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " is already registred!");
			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_MESSAGE, device.getApi_key(),
					device.getRegistrationId(), "Your device is already registred!");
		} else {
			devices.add(device);
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " is registred!");

			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_MESSAGE, device.getApi_key(),
					device.getRegistrationId(), "Your device is registred!");
		}
	}

	public void unregister(String deviceId) {

		Device device = getDevice(deviceId);
		if (device != null && DeviceExist(device)) {

			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " is unregistred!");
			// The notice goes out before the removal, while the device's registration and key can
			// still be read. Removal uses Device's default equals, which is identity, and that
			// matches because the object came from getDevice.
			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_MESSAGE, device.getApi_key(),
					device.getRegistrationId(), "Your device is unregistred!");
			devices.remove(device);

		} else {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " is already unregistred!");
		}

	}

	/**
	 * Matches on device ID with equals, so two Device objects with the same ID count as the same
	 * device. Once getDevice has returned a non-null device, this normally returns true.
	 */
	private boolean DeviceExist(Device device) {
		if (devices.isEmpty() == false) {

			for (Device d : devices) {

				if (d.getDeviceId().equals(device.getDeviceId())) {
					return true;    //device already exists
				}
			}

		}
		return false;       //device doesn't exists
	}

	/**
	 * This is a linear scan that returns the first match or null. Every public per-device
	 * operation relies on it.
	 */
	public Device getDevice(String deviceId) {

		for (Device d : devices) {
			if (d.getDeviceId().equals(deviceId)) {
				return d;
			}
		}

		System.out.println("EarthquakeProxyImpl : getDevice ERROR!! Device not found");
		return null;
	}

	public void removeDevice(String deviceId, String registrationId, String api_key) {

		Device device = getDevice(deviceId);
		if (device != null && DeviceExist(device)) {

			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " is removed!");
			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_MESSAGE, device.getApi_key(),
					device.getRegistrationId(), "Your device is removed!");
			devices.remove(device);
		} else {
			System.out.println(
					"EarthquakeProxyImpl : device with ID = " + deviceId + " Device doesn't exist on server!");
			// The device is unknown here, so the reply uses the registration ID and key the caller
			// passed in.
			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_MESSAGE, api_key, registrationId,
					"Device doesn't exist on server!");
		}

	}

	/**************************** Methods related to updating rules on the CEP engines ********************************/

	public String addRule(String deviceId, String rule) {        // Adding a rule on the EPE of a specific device
		Device device = getDevice(deviceId);
		if (device != null && DeviceExist(device)) {
			try {
				// Callers send the rule URL-encoded. If decoding fails, the rule keeps its encoded
				// form and the method continues.
				rule = URLDecoder.decode(rule, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println(
					"EarthquakeProxyImpl : adding rule \"" + rule + "\" to the cep engine within the device = " + deviceId);
			// Each rule gets a fresh 15-character ID. That ID becomes the rule's name in the
			// command and its key in the device's rule map, so later delete commands can refer to
			// it.
			String ruleId = UUID.uuid(15);
			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_COMMAND, device.getApi_key(),
					device.getRegistrationId(),
					"<addRule><name>" + ruleId + "</name><rule>" + rule + "</rule></addRule>");
			getDevice(deviceId).addRule(ruleId, rule);
			return "rule added";
		} else {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " not found on server!");
			return "Device not found";
		}
	}

	public String addRuleToAllDevices(String rule) {        // Adding a rule on the EPE of all devices
		// Registration IDs are gathered first so that one send reaches every device. One rule ID
		// is then shared by all devices, so a later delete by that ID removes it everywhere.
		List<String> registrationIds = new ArrayList<>();
		if (devices.isEmpty() == false) {
			for (Device device : devices) {
				registrationIds.add(device.getRegistrationId());
			}

			try {
				rule = URLDecoder.decode(rule, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println("EarthquakeProxyImpl : adding rule \"" + rule + "\" to all cep engines");
			String ruleId = UUID.uuid(15);
			GCM_MessageUtil.sendMultipleMessagesToGCM_ThenToDevices(TYPE_COMMAND, api_key, registrationIds,
					"<addRule><name>" + ruleId + "</name><rule>" + rule + "</rule></addRule>");
			for (Device device : devices) {
				device.addRule(ruleId, rule);
			}
			return "rule added";
		} else {
			System.out.println("EarthquakeProxyImpl : No device registred on the server!");
			return "Device not found";
		}

	}

	/********************************************************************************************************/
	public String deleteRule(String deviceId) {        // deleting a rule from the EPE of a specific device

		Device device = getDevice(deviceId);
		if (device != null && DeviceExist(device)) {

			System.out.println(
					"EarthquakeProxyImpl : deleting rules within the cep engine of the device = " + deviceId);
			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_COMMAND, device.getApi_key(),
					device.getRegistrationId(), "<deleteRule><name>" + deviceId + "</name></deleteRule>");
			// The key removed is the device ID itself, which is the entry that setDeviceRule and
			// updateRule store. Rules added under generated IDs stay in the map.
			getDevice(deviceId).deleteRule(deviceId);
			return "Rule deleted";
		} else {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " not found on server!");
			return "Device not found";
		}

	}

	/********************************************************************************************************/
	@Override
	public String deleteRuleOnAllDevices(String rule) {        // deleting a rule from the EPE of all devices
		List<String> registrationIds = new ArrayList<>();

		if (devices.isEmpty() == false) {
			for (Device device : devices) {
				registrationIds.add(device.getRegistrationId());
			}

			try {
				rule = URLDecoder.decode(rule, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Expects the "id|text" form produced by Device.getRules and keeps only the ID part,
			// so "r1|select x" becomes "r1". Input without a pipe is used whole as the ID.
			String[] tokens = rule.split("[|]");
			System.out.println("EarthquakeProxyImpl : deleting rules within the cep engines of the involved devices");
			GCM_MessageUtil.sendMultipleMessagesToGCM_ThenToDevices(TYPE_COMMAND, api_key, registrationIds,
					"<deleteRule><name>" + tokens[0] + "</name></deleteRule>");
			for (Device device : devices) {
				// Removal is by ID on each device, and devices without that ID are left as they
				// are.
				device.deleteRule(tokens[0]);
			}
			return "rule deleted";

		} else {
			System.out.println("EarthquakeProxyImpl : No device registred on the server!");
			return "No registred device";
		}
	}

	/********************************************************************************************************/

	public String updateRule(String deviceId, String rule) {

		Device device = getDevice(deviceId);
		if (device != null && DeviceExist(device)) {
			try {
				rule = URLDecoder.decode(rule, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println("EarthquakeProxyImpl : updating rule within the cep engine of the device = " + deviceId);
			System.out.println("EarthquakeProxyImpl : The new rule is = " + rule);

			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_COMMAND, device.getApi_key(),
					device.getRegistrationId(),
					"<updateRule><name>" + deviceId + "</name><rule>" + rule + "</rule></updateRule>");
			// Removing and then adding under the device ID leaves exactly one entry keyed by that
			// ID, which holds the new text.
			getDevice(deviceId).deleteRule(deviceId);
			getDevice(deviceId).addRule(deviceId, rule);
			return "Rule updated";
		} else {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " not found on server!");
			return "Device not found";
		}
	}

	public String updateRuleOnAllDevices(String rule) {        // Updating the rule of the proxy on the EPE of all devices
		List<String> registrationIds = new ArrayList<>();
		if (devices.isEmpty() == false) {
			for (Device device : devices) {
				registrationIds.add(device.getRegistrationId());
			}
			try {
				rule = URLDecoder.decode(rule, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println("EarthquakeProxyImpl : updating rule \"" + rule + "\" on all cep engines");
			// The rule name is the static uuid, so repeated calls on all devices replace one
			// shared entry rather than adding new ones.
			GCM_MessageUtil.sendMultipleMessagesToGCM_ThenToDevices(TYPE_COMMAND, api_key, registrationIds,
					"<updateRule><name>" + uuid + "</name><rule>" + rule + "</rule></updateRule>");
			for (Device device : devices) {
				device.addRule(uuid, rule);
			}
			return "rule added";
		} else {
			System.out.println("EarthquakeProxyImpl : No device registred on the server!");
			return "Device not found";
		}

	}

	/*********************** Methods related to stopping and starting the CEP engine on devices ************/

	public String stopEngine(String deviceId) {

		Device device = getDevice(deviceId);
		if (device != null && DeviceExist(device)) {

			System.out.println("EarthquakeProxyImpl : cep engine of the device = " + deviceId + " is stoped!");

			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_COMMAND, device.getApi_key(),
					device.getRegistrationId(), "<stopEngine></stopEngine>");
			return "CEP Engine stopped";
		} else {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " not found on server!");
			return "Device not found";
		}
	}

	public String stopEngines() {

		List<String> registrationIds = new ArrayList<>();

		if (devices.isEmpty() == false) {
			for (Device device : devices) {
				registrationIds.add(device.getRegistrationId());
			}
			System.out.println("EarthquakeProxyImpl : cep engine of devices = ");
			for (Device device : devices) {
				System.out.println(device.getDeviceId() + "  ");
			}
			// Uses print rather than println, so this suffix lands on the same line as the next
			// console output.
			System.out.print(" will be stopped!");

			GCM_MessageUtil.sendMultipleMessagesToGCM_ThenToDevices(TYPE_COMMAND, api_key, registrationIds,
					"<stopEngine></stopEngine>");
			return "CEP Engines are stopped";
		} else {
			System.out.println("EarthquakeProxyImpl : No device is available on server!");
			return "No device is available on server!";
		}
	}

	public String startEngine(String deviceId) {

		Device device = getDevice(deviceId);
		if (device != null && DeviceExist(device)) {

			System.out.println("EarthquakeProxyImpl : cep engine of the device = " + deviceId + " is started!");
			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_COMMAND, device.getApi_key(),
					device.getRegistrationId(), "<startEngine></startEngine>");
			try {
				// Blocks the calling thread for 7 seconds after sending the start command and
				// before reading the stored rules. An interrupt only prints the stack trace, and
				// the method then carries on.
				Thread.sleep(7000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Returns the first "id|text" entry in HashMap order. A device with no rules yields an
			// empty array, and rules[0] then throws ArrayIndexOutOfBoundsException.
			String[] rules = device.getRules();
			System.out.println("EarthquakeProxyImpl : cep engine of the device = " + deviceId + " has sent this rule: "
					+ rules[0]);

			return rules[0];

		} else {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " not found on server!");
			return "Device not found";
		}
	}

	public String startEngines() {

		List<String> registrationIds = new ArrayList<>();

		if (devices.isEmpty() == false) {
			for (Device device : devices) {
				registrationIds.add(device.getRegistrationId());
			}
			System.out.println("EarthquakeProxyImpl : cep engine of devices = ");
			for (Device device : devices) {
				System.out.println(device.getDeviceId() + "  ");
			}
			System.out.print(" are started!");

			GCM_MessageUtil.sendMultipleMessagesToGCM_ThenToDevices(TYPE_COMMAND, api_key, registrationIds,
					"<startEngine></startEngine>");
			try {
				// Holds the reply for 7 seconds after the broadcast start command.
				Thread.sleep(7000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return "CEP Engines Started";
		} else {
			System.out.println("EarthquakeProxyImpl : No device is available on server!");
			return "No device is available on server!";
		}
	}

	/**
	 * Despite the name, this fills the array with registration IDs. The array is sized before the
	 * loop from the list's size.
	 */
	public String[] getAllIDs() {
		String ids[] = new String[devices.size()];
		int i = 0;
		for (Device p : devices) {
			ids[i++] = p.getRegistrationId();
		}
		return ids;
	}

	@Override
	public Response getAlldeviceIDs() {        // returns the IDs of all registered devices
		AllDevices allDevices = new AllDevices();
		for (Device d : devices) {
			allDevices.addDeviceID(d.getDeviceId());
		}
		// The log line builds a separate Response just to print it. The returned Response is built
		// again on the next line.
		System.out.println("EarthquakeProxyImpl : Response: all devices = " + Response.ok(allDevices).build().toString());
		return Response.ok(allDevices).build();
	}

	/********************************************************************************************************/

	@Override
	public Response getDevicesIDsAndRegIDs() {
		AllDevicesIDsAndRegIDs allDevices = new AllDevicesIDsAndRegIDs();
		for (Device d : devices) {
			allDevices.addDevice(d.getDeviceId(), d.getRegistrationId());
		}
		return Response.ok(allDevices).build();
	}

	/********************************************************************************************************/
	/** Saves a rule for the device on the server, keyed by the device ID ***********/

	@Override
	public String setDeviceRule(String deviceId, String rule) {

		Device device = getDevice(deviceId);
		if (device != null && DeviceExist(device)) {
			// Stored under the device ID as key, which is the same key that deleteRule and
			// updateRule act on.
			device.setRule(deviceId, rule);
			System.out.println("EarthquakeProxyImpl : Rule within the device Id = " + deviceId + " is saved on the server... ");
			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_MESSAGE, device.getApi_key(),
					device.getRegistrationId(), "The default rule is saved on the server");
			return "Rule saved";
		} else {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " not found on server!");
			return "Device not found";
		}
	}


	/********************************************************************************************************/
	@Override
	public Response getDeviceRule(String deviceId) {
		Device device = getDevice(deviceId);
		AllRules allRules =new AllRules();

		if (device != null && DeviceExist(device)) {

			// A device with no rules still contributes one line, "<deviceId>| *** No Rule ***", so
			// the receiver can tell it apart from an unknown device.
			if(!(device.isRulesEmpty())){
				String[] rules = device.getRules();
				for (String rule : rules) {
					allRules.addRule(rule);
				}
				System.out.println("EarthquakeProxyImpl : Rules within the device Id = "+ deviceId + " are sent to the CEP Manager... ");
			}
			else {
				System.out.println("No rule with the device : " + device.getDeviceId());
				allRules.addRule(device.getDeviceId()+"|"+" *** No Rule ***");
			}
			return Response.ok(allRules).build();

		} else {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " not found on server!");
			// An unknown device gets HTTP 404 with a plain text body instead of an AllRules
			// entity.
			return Response.status(Response.Status.NOT_FOUND).entity("Device not found").build();
		}
	}
	
	/********************************************************************************************************/

	@Override
	public Response getAllDeviceRules() {
		AllRules allRules =new AllRules();

		for (Device d : devices) {
			// Rules from all devices are flattened into one list. Only the ID part of each
			// "id|text" entry shows which rule it is, and for rules saved with setDeviceRule that
			// ID is the device ID.
			if(!(d.isRulesEmpty())){
				String[] rules = d.getRules();
				for (String rule : rules) {
					allRules.addRule(rule);
				}
			}
			else {
				System.out.println("No rule with the device : " + d.getDeviceId());
				allRules.addRule(d.getDeviceId()+"|"+" *** No Rule ***");
			}
		}
		return Response.ok(allRules).build();
	}
	
	/********************************************************************************************************/

	@Override
	public String sendHelloMessage(String deviceId) {

		Device device = getDevice(deviceId);
		if (device != null && DeviceExist(device)) {

			System.out.println("EarthquakeProxyImpl : Hello message sent to the device = " + deviceId);
			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_MESSAGE, device.getApi_key(),
					device.getRegistrationId(), "This is the server and this is a Hello message!!!");
		
			return "Message sent to the device";
		} else {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " not found on server!");
			return "Device not found";
		}
	}

	@Override
	public String sendEvent(String deviceId, String Time, String Latitude, String Longitude, String Magnitude) {
		Device device = getDevice(deviceId);
		if (device != null && DeviceExist(device)) {

			// Latitude and longitude are parsed as double and magnitude as float. Text that isn't
			// a number throws NumberFormatException out of this method before any reply is sent.
			EarthquakeEvent event = new EarthquakeEvent(deviceId, Time, Double.parseDouble(Latitude),
					Double.parseDouble(Longitude), Float.parseFloat(Magnitude));
			System.out.println("EarthquakeProxyImpl : The server received an event = " + event);
			GCM_MessageUtil.sendMessageToGCM_ThenToDevice(TYPE_MESSAGE, device.getApi_key(),
					device.getRegistrationId(), "This is the server: I received your event!");
			System.out.println("EarthquakeProxyImpl : sending the event to the SeaCloud... ");

			return "Event received!";
		} else {
			System.out.println("EarthquakeProxyImpl : device with ID = " + deviceId + " not found on server!");
			return "Device not found";
		}
	}

	@Override
	public String ping(String name) {
		return "Hello " + name;
	}

	/********************************************************************************************************/
	@Override
	public void notify(Notify notify) {
		System.out.println("*********************** NEW NOTIFICATION ***********************");
		// The notification is stored before any parsing, so it is kept even if extraction fails
		// later.
		notifications.add(notify);
		System.out.println("****** Number of notifications received oc DiCEPE:" + notifications.size());

		try {
			// The event is extracted and pretty-printed before the broadcast. If either step
			// throws, the catch below skips the alert to devices.
			Document event = getEventInNotify(notify);
			System.out.println("****** Notify on Earthquake Proxy: \n" + XMLPrettyPrinter.prettyPrint(event));

			if (devices.isEmpty() == false) {
				List<String> registrationIds = new ArrayList<>();
				for (Device device : devices) {
					registrationIds.add(device.getRegistrationId());
				}

				// Every registered device gets the same fixed alert text through the class-wide
				// key, whatever the notification contains.
				GCM_MessageUtil.sendMultipleMessagesToGCM_ThenToDevices(TYPE_ALERT, api_key, registrationIds,
						"ALERT!!! Potential Earthquake");

			} else {
				System.out.println("EarthquakeProxyImpl : No device registred on the server!");
			}

		} catch (Exception e1) {
			// Catching all exceptions keeps a bad notification from propagating to the caller. It
			// is logged, and no alert is sent.
			e1.printStackTrace();
		}

	}


	/**
	 * Builds a new DOM document around the payload element of each notification message and
	 * returns the last one built, so with several messages only the last survives. With no
	 * messages it returns null. A ParserConfigurationException is wrapped in WsnbException.
	 */
	private Document getEventInNotify(Notify notify) throws WsnbException {

		Document doc = null;
		final DOMUtil domUtil = DOMUtil.getInstance();
		try {


			for (NotificationMessageHolderType msgh : notify.getNotificationMessage()) {


				Element elmt = (Element) msgh.getMessage().getAny();
				doc = domUtil.getDocumentBuilderFactory().newDocumentBuilder().newDocument();
				// adoptNode moves the payload element out of its original owner document and into
				// the new one, so it can be appended as the root.
				doc.appendChild(doc.adoptNode(elmt));

			}

			return doc;

		} catch (ParserConfigurationException e) {
			throw new WsnbException(e);
		}
	}

}
