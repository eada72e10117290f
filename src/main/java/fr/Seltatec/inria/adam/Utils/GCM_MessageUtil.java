package fr.Seltatec.inria.adam.Utils;

import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.MulticastResult;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;

import java.io.IOException;
import java.util.List;

/**
 * This Class uses for sending Messages From GCM API to Devices (e.g. Mobiles).
 */
public class GCM_MessageUtil {

	/** 
	 * Send Massage to GCM then to Single Device.
	 * 
	 * @param Name the name of the variable which carries out the message.
	 * @param API_key
	 * @param registrationId
	 * @param Message that you need to send to Device.
	 * 
	 * */
	public static void sendMessageToGCM_ThenToDevice(String Name, String API_key, String registrationId, String Message)
	{									
		Sender sender = new Sender(API_key);
		
		// The payload holds a single data entry whose key is Name.
		Message message = new Message.Builder().addData(Name,Message).build();		
		try {
			// The last argument is the retry count, and the multicast send uses 5. An IOException
			// is only printed, so callers get no failure signal.
			Result result = sender.send(message, registrationId, 3);
			System.out.println(result.toString());
		} catch (IOException e) 
		{			
			e.printStackTrace();
		}	    
	}
	
	/** 
	 * Send Massage to GCM then to Multiple Devices.
	 * 
	 * @param Name the name of the variable which carries out the message.
	 * @param API_key
	 * @param registrationIds
	 * @param Message that you need to send to Devices.
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static void sendMultipleMessagesToGCM_ThenToDevices(String Name, String API_key, List<String> registrationIds, String Message)
	{									
		Sender sender = new Sender(API_key);
		
		Message message = new Message.Builder().addData(Name,Message).build();		
		try 
		{
			// Sends one message to every id in the list, with up to 5 retries.
			MulticastResult result = sender.send(message, registrationIds, 5);
			System.out.println(result.toString());
		} 
		catch (IOException e) 
		{			
			e.printStackTrace();
		}	    
	}
	
}
