/*
 * Holds rule strings that JAXB marshals as one XML root element, which lets a response list many
 * rules together.
 */
package fr.Seltatec.inria.adam;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AllRules {
	@XmlElement
	ArrayList<String> allRules;

	public ArrayList<String> getAllRules() {
		return allRules;
	}

	public AllRules() {
		allRules = new ArrayList<String>();
	}

	public void addRule(String rule) {
		allRules.add(rule);
	}

}
