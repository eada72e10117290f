/*
 * Starts GcmServer and a single deployment of the proxy for the whole class. Each test then sends
 * requests through call and reads the pushes GcmServer queued, in arrival order, through push.
 * emptyRegistry runs before every test and clears both the device map of the deployed
 * EarthquakeProxyImpl and the push queue, so a test sees only its own devices and pushes. The
 * queue is first-in first-out, so a test that doesn't check a push still takes it with push();
 * otherwise the next assertion would read that older push. Tests that prove no push was sent use a
 * poll that doesn't wait and gives null.
 */
package fr.Seltatec.inria.adam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.fractal.api.Component;

import gcm.GcmServer;

/**
 * Deploys the service as MainEarthquakeProxy does, with the stand-in GCM server, and calls it over
 * HTTP and SOAP. Each answer is "status body"; each push is what the stand-in GCM server received.
 */
public class EarthquakeProxyTest {

	/**
	 * Prefix of every XML answer: status 200 and the standalone declaration, followed directly,
	 * with no whitespace, by the root element each test expects.
	 */
	private static final String XML = "200 <?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";

	private static String base;

	@BeforeClass
	public static void deploy() throws Exception {
		GcmServer.main(new String[0]);
		// Port 0 makes the system choose a free port; the socket is closed at the end of the try
		// so that the proxy can bind the same port next.
		try (ServerSocket socket = new ServerSocket(0)) {
			base = "http://localhost:" + socket.getLocalPort();
		}
		MainEarthquakeProxy.main(new String[] { base });
	}

	/**
	 * The FraSCAti class under stubs returns the implementation object itself for a service name,
	 * which is why the cast to EarthquakeProxyImpl works and its devices can be cleared directly.
	 */
	@Before
	public void emptyRegistry() throws Exception {
		((EarthquakeProxyImpl) MainEarthquakeProxy.composite.getFcInterface("EarthquakeProxyInterfaces")).devices.clear();
		GcmServer.PUSHES.clear();
	}

	/**
	 * Returns the status code, a space and the whole body read as UTF-8; for example, a 204 with
	 * no body gives "204 ". Only the first soap element is used, posted as a text/xml body.
	 */
	private static String call(String method, String path, String... soap) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept", "*/*");
		if (soap.length > 0) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(soap[0].getBytes(StandardCharsets.UTF_8));
			}
		}
		// HttpURLConnection throws from getInputStream for status 400 and above, so the error
		// stream is read there instead; this is how "404 Device not found" comes back as a string
		// rather than an exception.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return connection.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Both helpers put /EarthquakeProxy/ before the path and send no body.
	 */
	private static String get(String path) throws IOException {
		return call("GET", "/EarthquakeProxy/" + path);
	}

	private static String post(String path) throws IOException {
		return call("POST", "/EarthquakeProxy/" + path);
	}

	/**
	 * Waits at most five seconds and gives null if nothing came, so a missing push makes the
	 * assertEquals fail rather than hang.
	 */
	private static String push() throws InterruptedException {
		return GcmServer.PUSHES.poll(5, TimeUnit.SECONDS);
	}

	/**
	 * Builds the expected rule listing; for example, rules("a", "b") gives XML +
	 * "<allRules><allRules>a</allRules><allRules>b</allRules></allRules>".
	 */
	private static String rules(String... rules) {
		return XML + "<allRules><allRules>"
				+ String.join("</allRules><allRules>", rules) + "</allRules></allRules>";
	}

	/** Takes the push of the named rule command with the given key, registration ids and rule, and returns its rule id. */
	private static String ruleCommand(String name, String keyAndIds, String rule) throws InterruptedException {
		// Everything is matched literally through Pattern.quote, so characters such as [ and >
		// keep their meaning as text. The only exception is the rule id, which must be exactly 15
		// characters from the same letters and digits UUID.uuid draws from.
		Matcher command = Pattern.compile(Pattern.quote(keyAndIds + " data={command=<" + name + "><name>") + "([A-Za-z0-9]{15})"
				+ Pattern.quote("</name><rule>" + rule + "</rule></" + name + ">}")).matcher(push());
		assertTrue(command.matches());
		return command.group(1);
	}

	/** Registers d1 (r1, k1) and d2 (r2, k2) and takes their pushes. */
	private static void registerTwo() throws Exception {
		post("register?deviceId=d1&registrationId=r1&api_key=k1&status=on");
		post("register?deviceId=d2&registrationId=r2&api_key=k2&status=on");
		// Each registration sends one welcome push; both are taken here so the test starts with an
		// empty queue.
		push();
		push();
	}

	/**
	 * A SOAP 1.1 envelope for the notify operation, wrapping a WS-BaseNotification Notify whose
	 * message is a single quake element.
	 */
	private static String notifyXml() {
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<api:notify xmlns:api=\"http://api.adam.inria.Seltatec.fr/\">"
				+ "<wsnt:Notify xmlns:wsnt=\"http://docs.oasis-open.org/wsn/b-2\"><wsnt:NotificationMessage><wsnt:Message>"
				+ "<quake xmlns=\"urn:quake\"><magnitude>6.1</magnitude></quake>"
				+ "</wsnt:Message></wsnt:NotificationMessage></wsnt:Notify></api:notify></soap:Body></soap:Envelope>";
	}

	@Test
	public void ping() throws Exception {
		assertEquals("200 Hello ann", get("ping?name=ann"));
	}

	@Test
	public void registerTellsTheDeviceOnceAndAgainWhenAlreadyRegistered() throws Exception {
		// register answers 204 with an empty body, hence the trailing space added by call.
		assertEquals("204 ", post("register?deviceId=d1&registrationId=r1&api_key=k1&status=on"));
		assertEquals("key=k1 to=[r1] data={message=Your device is registred!}", push());
		post("register?deviceId=d1&registrationId=r1&api_key=k1&status=on");
		assertEquals("key=k1 to=[r1] data={message=Your device is already registred!}", push());
		// The second registration of d1 gave a different message but did not add a second entry.
		assertEquals(XML + "<allDevices><devicesIDs>d1</devicesIDs></allDevices>",
				get("AllDevices"));
	}

	@Test
	public void registerKeepsEveryDeviceOfConcurrentRequests() throws Exception {
		// Sends 64 registrations with distinct device ids over 16 threads. The pushes they leave
		// in the queue are cleared by the next emptyRegistry.
		ExecutorService pool = Executors.newFixedThreadPool(16);
		List<Future<String>> answers = new ArrayList<>();
		for (int i = 0; i < 64; i++) {
			String path = "register?deviceId=c" + i + "&registrationId=r&api_key=k&status=on";
			answers.add(pool.submit(() -> post(path)));
		}
		for (Future<String> answer : answers) {
			assertEquals("204 ", answer.get());
		}
		pool.shutdown();
		// Splitting on the tag yields one more piece than there are tags; for example, two ids
		// give three pieces, so one is subtracted.
		assertEquals(64, get("AllDevices").split("<devicesIDs>").length - 1);
	}

	@Test
	public void sayHelloAnswersOneForARegisteredDeviceAndTwoOtherwise() throws Exception {
		registerTwo();
		// 1 means the device is known, and a welcome-back push follows; 2 means it is unknown.
		assertEquals("200 1", get("say_hello?deviceId=d1"));
		assertEquals("key=k1 to=[r1] data={message=This is the serve, welcome back!}", push());
		assertEquals("200 2", get("say_hello?deviceId=d9"));
	}

	@Test
	public void unregisterAndRemoveDeviceTakeTheDeviceOff() throws Exception {
		registerTwo();
		post("unregister?deviceId=d1");
		assertEquals("key=k1 to=[r1] data={message=Your device is unregistred!}", push());
		post("removeDevice?deviceId=d2&registrationId=r2&api_key=k2");
		assertEquals("key=k2 to=[r2] data={message=Your device is removed!}", push());
		assertEquals(XML + "<allDevices/>", get("AllDevices"));
		// An unknown device still gets a push, addressed with the key and registration id taken
		// from the request itself.
		post("removeDevice?deviceId=d9&registrationId=r9&api_key=k9");
		assertEquals("key=k9 to=[r9] data={message=Device doesn't exist on server!}", push());
	}

	@Test
	public void allDevicesListsTheIdsAndGetAllDevicesTheirRegistrationIds() throws Exception {
		registerTwo();
		assertEquals(XML + "<allDevices><devicesIDs>d1</devicesIDs>"
				+ "<devicesIDs>d2</devicesIDs></allDevices>", get("AllDevices"));
		// Each entry joins a device id to its registration id with an asterisk.
		assertEquals(XML + "<allDevicesIDsAndRegIDs>"
				+ "<devicesIDsAndRegIDs>d1*r1</devicesIDsAndRegIDs><devicesIDsAndRegIDs>d2*r2</devicesIDsAndRegIDs>"
				+ "</allDevicesIDsAndRegIDs>", get("getAllDevices"));
	}

	@Test
	public void addRuleSendsTheRuleUnderANewIdAndKeepsIt() throws Exception {
		registerTwo();
		// %3E is >. The push carries the rule raw, while the XML answer shows it escaped as &gt;
		// in the form id|rule.
		assertEquals("200 rule added", post("addRule?deviceId=d1&rule=magnitude%3E5"));
		String id = ruleCommand("addRule", "key=k1 to=[r1]", "magnitude>5");
		assertEquals(rules(id + "|magnitude&gt;5"), get("getDeviceRule?deviceId=d1"));
	}

	@Test
	public void addRuleToAllDevicesAndDeleteRuleOnAllDevices() throws Exception {
		registerTwo();
		assertEquals("200 rule added", post("addRuleToAllDevices?rule=magnitude%3E5"));
		// Commands for all devices go out as one multicast push with the key YOUR_GCM_API_KEY
		// rather than the keys the devices registered with, and both devices keep the same rule
		// id.
		String id = ruleCommand("addRule", "key=YOUR_GCM_API_KEY to=[r1, r2]", "magnitude>5");
		assertEquals(rules(id + "|magnitude&gt;5", id + "|magnitude&gt;5"), get("getAllDeviceRules"));
		// %7C is |, so the rule is named by the id|rule text that getAllDeviceRules showed.
		// Afterwards each device lists its own id with *** No Rule ***.
		assertEquals("200 rule deleted", post("deleteRuleOnAllDevices?rule=" + id + "%7Cmagnitude%3E5"));
		assertEquals("key=YOUR_GCM_API_KEY to=[r1, r2] data={command=<deleteRule><name>" + id + "</name></deleteRule>}", push());
		assertEquals(rules("d1| *** No Rule ***", "d2| *** No Rule ***"), get("getAllDeviceRules"));
	}

	@Test
	public void updateRuleReplacesTheRuleOfTheDevice() throws Exception {
		registerTwo();
		post("setDeviceRule?deviceId=d1&rule=old");
		// Takes the unchecked "rule saved" push from setDeviceRule.
		push();
		assertEquals("200 Rule updated", post("updateRule?deviceId=d1&rule=new"));
		// A rule stored through setDeviceRule is named by the device id, not by a random id.
		assertEquals("key=k1 to=[r1] data={command=<updateRule><name>d1</name><rule>new</rule></updateRule>}", push());
		assertEquals(rules("d1|new"), get("getDeviceRule?deviceId=d1"));
	}

	@Test
	public void updateRuleOnAllDevicesReplacesTheRuleOnEveryDevice() throws Exception {
		registerTwo();
		assertEquals("200 rule added", post("updateRuleOnAllDevices?rule=old"));
		String id = ruleCommand("updateRule", "key=YOUR_GCM_API_KEY to=[r1, r2]", "old");
		post("updateRuleOnAllDevices?rule=new");
		// The second update reuses the id from the first rather than making a new one.
		assertEquals(id, ruleCommand("updateRule", "key=YOUR_GCM_API_KEY to=[r1, r2]", "new"));
		assertEquals(rules(id + "|new", id + "|new"), get("getAllDeviceRules"));
	}

	@Test
	public void deleteRuleDeletesTheRuleSavedForTheDevice() throws Exception {
		registerTwo();
		post("setDeviceRule?deviceId=d1&rule=old");
		push();
		assertEquals("200 Rule deleted", post("deleteRule?deviceId=d1"));
		assertEquals("key=k1 to=[r1] data={command=<deleteRule><name>d1</name></deleteRule>}", push());
		assertEquals(rules("d1| *** No Rule ***"), get("getDeviceRule?deviceId=d1"));
	}

	@Test
	public void setDeviceRuleSavesTheRuleThatGetDeviceRuleAndGetAllDeviceRulesShow() throws Exception {
		registerTwo();
		assertEquals(rules("d1| *** No Rule ***"), get("getDeviceRule?deviceId=d1"));
		assertEquals("200 Rule saved", post("setDeviceRule?deviceId=d1&rule=magnitude%3E5"));
		assertEquals("key=k1 to=[r1] data={message=The default rule is saved on the server}", push());
		assertEquals(rules("d1|magnitude&gt;5"), get("getDeviceRule?deviceId=d1"));
		assertEquals(rules("d1|magnitude&gt;5", "d2| *** No Rule ***"), get("getAllDeviceRules"));
	}

	@Test
	public void startEngineStartsTheEngineAndAnswersTheDeviceRule() throws Exception {
		registerTwo();
		post("setDeviceRule?deviceId=d1&rule=old");
		push();
		// startEngine answers with the device's saved rule as id|rule.
		assertEquals("200 d1|old", post("startEngine?deviceId=d1"));
		assertEquals("key=k1 to=[r1] data={command=<startEngine></startEngine>}", push());
	}

	@Test
	public void startEnginesStartsEveryEngine() throws Exception {
		registerTwo();
		assertEquals("200 CEP Engines Started", post("startEngines"));
		assertEquals("key=YOUR_GCM_API_KEY to=[r1, r2] data={command=<startEngine></startEngine>}", push());
	}

	@Test
	public void stopEngineAndStopEngines() throws Exception {
		registerTwo();
		assertEquals("200 CEP Engine stopped", post("stopEngine?deviceId=d2"));
		assertEquals("key=k2 to=[r2] data={command=<stopEngine></stopEngine>}", push());
		assertEquals("200 CEP Engines are stopped", post("stopEngines"));
		assertEquals("key=YOUR_GCM_API_KEY to=[r1, r2] data={command=<stopEngine></stopEngine>}", push());
	}

	@Test
	public void sendHelloMessageAndSendEventAnswerTheDevice() throws Exception {
		registerTwo();
		assertEquals("200 Message sent to the device", post("sendHelloMessage?deviceId=d1"));
		assertEquals("key=k1 to=[r1] data={message=This is the server and this is a Hello message!!!}", push());
		assertEquals("200 Event received!", post("sendEvent?deviceId=d1&time=12:00&latitude=43.6&longitude=7.1&magnitude=6.1"));
		assertEquals("key=k1 to=[r1] data={message=This is the server: I received your event!}", push());
	}

	@Test
	public void notifyAlertsEveryRegisteredDevice() throws Exception {
		registerTwo();
		// The notify endpoint lies outside /EarthquakeProxy/, so call is used directly, and only
		// the status is checked.
		assertTrue(call("POST", "/EarthquakeProxyPubSub", notifyXml()).startsWith("200 "));
		assertEquals("key=YOUR_GCM_API_KEY to=[r1, r2] data={alert=ALERT!!! Potential Earthquake}", push());
	}

	@Test
	public void anUnknownDeviceIsNotFoundAndGetsNoPush() throws Exception {
		registerTwo();
		// Each job ends with ? or & so that deviceId can be appended. The job is also the
		// assertion message, so a failure names the endpoint.
		for (String job : new String[] { "addRule?rule=r&", "updateRule?rule=r&", "deleteRule?", "setDeviceRule?rule=r&",
				"startEngine?", "stopEngine?", "sendHelloMessage?",
				"sendEvent?time=t&latitude=1&longitude=1&magnitude=1&" }) {
			assertEquals(job, "200 Device not found", post(job + "deviceId=d9"));
		}
		// Unlike the POST jobs above, which answer 200, getDeviceRule reports an unknown device
		// with status 404.
		assertEquals("404 Device not found", get("getDeviceRule?deviceId=d9"));
		post("unregister?deviceId=d9");
		assertNull(GcmServer.PUSHES.poll());
	}

	@Test
	public void anEmptyRegistryAnswersNoDeviceAndGetsNoPush() throws Exception {
		assertEquals("200 Device not found", post("addRuleToAllDevices?rule=r"));
		assertEquals("200 Device not found", post("updateRuleOnAllDevices?rule=r"));
		// With no devices, deleteRuleOnAllDevices gives a different text from the add and update
		// calls.
		assertEquals("200 No registred device", post("deleteRuleOnAllDevices?rule=id%7Cr"));
		assertEquals("200 No device is available on server!", post("startEngines"));
		assertEquals("200 No device is available on server!", post("stopEngines"));
		assertEquals(XML + "<allRules/>", get("getAllDeviceRules"));
		// Its answer isn't checked here; the test only asserts that no push follows.
		call("POST", "/EarthquakeProxyPubSub", notifyXml());
		assertNull(GcmServer.PUSHES.poll());
	}

	@Test
	public void mainDeploysNothingWithoutExactlyOneArgument() {
		// The deployed composite is saved and restored in finally so that emptyRegistry still
		// reaches it in later tests; main must leave composite null when given zero or two
		// arguments.
		Component deployed = MainEarthquakeProxy.composite;
		MainEarthquakeProxy.composite = null;
		try {
			MainEarthquakeProxy.main(new String[0]);
			MainEarthquakeProxy.main(new String[] { base, base });
			assertNull(MainEarthquakeProxy.composite);
		} finally {
			MainEarthquakeProxy.composite = deployed;
		}
	}
}
