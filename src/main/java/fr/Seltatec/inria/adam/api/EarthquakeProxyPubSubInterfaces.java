package fr.Seltatec.inria.adam.api;

import org.oasis_open.docs.wsn.b_2.Notify;
import org.osoa.sca.annotations.Service;

/**
 * This interface represents the EarthquakeProxy listener services. 
 */
@Service
public interface EarthquakeProxyPubSubInterfaces {
    /**
    * This service is the listener part of the WS-notification.
    * 
    * @param event the Notify event message
    * 
    */
    void notify(final Notify event);
}
