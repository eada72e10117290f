/*
 * Stand-in for FraSCAti, the SCA platform: only part of its dependencies are served by a
 * registry, so it can't run here. It is not the platform: it deploys a plain composite read from
 * the classpath, creating each component's implementation.java once, calling its @Init methods and
 * publishing each service's binding at the system property org.ow2.frascati.binding.uri.base
 * followed by the binding's uri: frascati:binding.rest through CXF JAX-RS, binding.ws through
 * CXF's simple frontend.
 */
package org.ow2.frascati;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.cxf.frontend.ServerFactoryBean;
import org.apache.cxf.jaxb.JAXBDataBinding;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.jaxrs.lifecycle.SingletonResourceProvider;
import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.Type;
import org.osoa.sca.annotations.Init;
import org.ow2.frascati.util.FrascatiException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FraSCAti {

	public static FraSCAti newFraSCAti() throws FrascatiException {
		return new FraSCAti();
	}

	/** Deploys the composite and returns it; its interfaces are the services, by name. */
	public Component getComposite(String composite) throws FrascatiException {
		final Map<String, Object> services = new LinkedHashMap<String, Object>();
		try (InputStream in = FraSCAti.class.getClassLoader().getResourceAsStream(composite)) {
			if (in == null) {
				throw new FrascatiException("Composite not found: " + composite);
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			String base = System.getProperty("org.ow2.frascati.binding.uri.base", "");
			NodeList components = root.getElementsByTagNameNS("*", "component");
			for (int c = 0; c < components.getLength(); c++) {
				Element component = (Element) components.item(c);
				Object implementation = Class.forName(first(component, "implementation.java").getAttribute("class"))
						.getDeclaredConstructor().newInstance();
				for (Method method : implementation.getClass().getMethods()) {
					if (method.isAnnotationPresent(Init.class)) {
						method.invoke(implementation);
					}
				}
				NodeList serviceList = component.getElementsByTagNameNS("*", "service");
				for (int s = 0; s < serviceList.getLength(); s++) {
					Element service = (Element) serviceList.item(s);
					Class<?> itf = Class.forName(first(service, "interface.java").getAttribute("interface"));
					publish(binding(service), base, itf, implementation);
					services.put(service.getAttribute("name"), implementation);
				}
			}
		} catch (FrascatiException e) {
			throw e;
		} catch (Exception e) {
			throw new FrascatiException(e);
		}
		return new Component() {
			public Type getFcType() {
				// Returns null in this stub, whereas a Fractal component of the real platform
				// gives its component type.
				return null;
			}

			public Object[] getFcInterfaces() {
				return services.values().toArray();
			}

			// Only the composite's service names are known here, so Fractal control interfaces
			// such as name-controller, which the real platform serves, throw
			// NoSuchInterfaceException in this stub.
			public Object getFcInterface(String name) throws NoSuchInterfaceException {
				if (!services.containsKey(name)) {
					throw new NoSuchInterfaceException(name);
				}
				return services.get(name);
			}
		};
	}

	private static void publish(Element binding, String base, Class<?> itf, Object implementation)
			throws FrascatiException {
		String address = base + binding.getAttribute("uri");
		if ("binding.rest".equals(binding.getLocalName())) {
			JAXRSServerFactoryBean rest = new JAXRSServerFactoryBean();
			rest.setAddress(address);
			rest.setResourceClasses(itf);
			rest.setResourceProvider(itf, new SingletonResourceProvider(implementation));
			rest.create();
		} else if ("binding.ws".equals(binding.getLocalName())) {
			ServerFactoryBean ws = new ServerFactoryBean();
			ws.setAddress(address);
			ws.setServiceClass(itf);
			ws.setServiceBean(implementation);
			ws.getServiceFactory().setDataBinding(new JAXBDataBinding());
			ws.create();
		} else {
			throw new FrascatiException("Unsupported binding: " + binding.getTagName());
		}
	}

	private static Element first(Element parent, String localName) throws FrascatiException {
		Node node = parent.getElementsByTagNameNS("*", localName).item(0);
		if (node == null) {
			throw new FrascatiException("No " + localName + " in " + parent.getAttribute("name"));
		}
		return (Element) node;
	}

	private static Element binding(Element service) throws FrascatiException {
		for (Node node = service.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getLocalName().startsWith("binding.")) {
				return (Element) node;
			}
		}
		throw new FrascatiException("No binding for the service " + service.getAttribute("name"));
	}
}
