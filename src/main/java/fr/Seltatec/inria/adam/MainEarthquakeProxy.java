package fr.Seltatec.inria.adam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.fractal.api.Component;
import org.ow2.frascati.FraSCAti;
import org.ow2.frascati.util.FrascatiException;

/**
 * MainEarthquakeProxy class.
 * 
 * MainEarthquakeProxy is used to deploy EarthquakeProxy Project on FraSCAti.
 * 
 */
public class MainEarthquakeProxy 
{
	/**
	 * Path of the sca composite file, which dedicates the SCA configuration and the 
	 * input interface of EarthquakeProxy.
	 */
	public final static String COMPOSITE 	 = "Earthquake-Proxy.composite";
	
	public static FraSCAti frascati 		 = null;
	public static Component composite 	     = null;
	
	/**
	 * MainEarthquakeProxy constructor
	 */
	public MainEarthquakeProxy()
	{
		super();
	}

	/**
	 * This main method deploy EarthqueProxy Project on FraSCAti platform
	 * 
	 * @param args this array contains the EarthquakeProxy address 
	 */
	public static void main( String[] args )
	{
		// Exactly one argument is accepted. With none or several, nothing is deployed and only the
		// message below is printed.
		if (args.length == 1)
		{
			// Setting the URL properties
			System.setProperty("org.ow2.frascati.binding.uri.base",getURL(args[0]));
		    
			try
			{
				// Initialize the FraSCAti instance.
			    frascati = FraSCAti.newFraSCAti();
				// Get the SCA component.
			    composite = frascati.getComposite(COMPOSITE);
			}
			catch(FrascatiException e)
			{
				// Failures are only printed. composite stays null, and frascati stays null too if
				// creating the instance failed.
				e.printStackTrace();
			}
		}
		else
		{
			System.err.println("Argument must be the EarthquakeProxy address!");
		}
	}
	
	/**
	 * Extracts and concatenates all URLs found in the given text.
	 * 
	 * @param Token the text to search
	 * 
	 * @return URL 
	 */
	private static String getURL(String Token)
	{
		String result = new String();		
		
		String regex = "\\b(https?|ftp|file)://" +
                "[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*" +
                "[0-9+&@#]";
		Matcher m = Pattern.compile(regex).matcher(Token);
				
		while (m.find())
		{			
			// Matches are joined with no separator, and no match leaves an empty base URI.
			result += m.group();
	    }	
		System.out.println(result); 
		return result;
	}
}
