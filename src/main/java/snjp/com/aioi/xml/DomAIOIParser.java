/*
 * Reads an XML configuration with DOM and writes it into an AIOISocketController. The
 * communication element sets address, port and timeout. Each child of sensors becomes an AIOI or
 * AIOIADMode, stored in the controller's aioiMap under its address. The upload element sets the
 * upload URL. Both parse methods build their factory through newFactory and walk the same element
 * tree; they differ only in reading from a stream or from a file. Nothing is returned, so the
 * controller given to the constructor receives every result.
 */
package snjp.com.aioi.xml;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import snjp.com.aioi.socket.AIOISocketController;
import snjp.com.aioi.untils.AIOI;
import snjp.com.aioi.untils.AIOIADMode;
import snjp.com.aioi.untils.Config;

public class DomAIOIParser implements AIOIParser {

	/**
	 * Target of every parsed value; the parser keeps no state of its own, so repeated parses write
	 * into the same controller.
	 */
	AIOISocketController controller;

	public DomAIOIParser(AIOISocketController controller) {
		this.controller = controller;
	}

	// Factory with external entity and external DTD loading turned off where the parser supports it
	private static DocumentBuilderFactory newFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Each feature is tried separately, so a feature the parser rejects does not stop the
		// others from being turned off.
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		}
		return factory;
	}

	/**
	 * Only direct element children of the root are examined; text, comments and unknown element
	 * names are skipped, and the root's own name is never checked. Any exception from parsing, a
	 * missing attribute or a bad number propagates, leaving the controller with whatever was set
	 * before the failure.
	 */
	public void parse(InputStream is) throws Exception {
		DocumentBuilderFactory factory = newFactory();

		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(is);

		Element receivers = doc.getDocumentElement();
		NodeList childNodes = receivers.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node node = childNodes.item(j);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element childNode = (Element) node;
				String nodeName = childNode.getNodeName();
				if (nodeName.equals("communication")) {
					// getNamedItem returns null for an absent attribute, so a communication
					// element missing address, port or timeout throws NullPointerException. Port
					// and timeout must be decimal integers, e.g. port="9000" gives 9000.
					String address = childNode.getAttributes()
							.getNamedItem("address").getNodeValue();
					String port = childNode.getAttributes()
							.getNamedItem("port").getNodeValue();
					String timeout = childNode.getAttributes()
							.getNamedItem("timeout").getNodeValue();
					controller.setAddress(address);
					controller.setPort(Integer.parseInt(port));
					controller.setTimeout(Integer.parseInt(timeout));
				} else if (nodeName.equals("sensors")) {
					NodeList sensors = childNode.getChildNodes();
					// Every element child of sensors is treated as a sensor whatever its tag name,
					// and it must carry both address and unit attributes.
					for (int k = 0; k < sensors.getLength(); k++) {
						Node sensorNode = sensors.item(k);
						if (sensorNode.getNodeType() == Node.ELEMENT_NODE) {
							String sensors_address = sensorNode.getAttributes()
									.getNamedItem("address").getNodeValue();
							String sensors_unit = sensorNode.getAttributes()
									.getNamedItem("unit").getNodeValue();
							AIOI aioi = null;
							// The unit match ignores case: unit="ad" or "Ad" selects AIOIADMode,
							// while any other value, including a misspelling, falls to the plain
							// AIOI branch.
							if (sensors_unit.toUpperCase().equals(
									Config.MODEL_COMMAND_AD)) {// AD
								aioi = new AIOIADMode();
								NodeList sensors_data = sensorNode.getChildNodes();
								for (int l = 0; l < sensors_data.getLength(); l++) {

									Node settingNode = sensors_data.item(l);
									if (settingNode.getNodeType() == Node.ELEMENT_NODE) {
										if (settingNode.getNodeName().equals(
												"sampletime")) {
											// getFirstChild().getNodeValue() reads the element's
											// first child text, so <sampletime>500</sampletime>
											// gives 500. An empty element throws
											// NullPointerException, and whitespace around the
											// number makes parseInt throw.
											aioi.setSampletime(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										} else if (settingNode.getNodeName().equals(
												"mode")) {
											aioi.setMode(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										} else if (settingNode.getNodeName().equals(
												"startup_load")) {
											aioi.setStartup_load(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										} else if (settingNode.getNodeName().equals(
												"quit_stop")) {
											aioi.setQuit_stop(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										}
									}

								}
							} else {// IO
								// Plain sensors accept only startup_load and quit_stop; sampletime
								// and mode children are ignored here, and unrecognised children
								// are ignored in both branches.
								aioi = new AIOI();
								NodeList sensors_data = sensorNode.getChildNodes();
								for (int l = 0; l < sensors_data.getLength(); l++) {

									Node settingNode = sensors_data.item(l);
									if (settingNode.getNodeType() == Node.ELEMENT_NODE) {
										if (settingNode.getNodeName().equals("startup_load")) {
											aioi.setStartup_load(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										} else if ( settingNode.getNodeName().equals(
												"quit_stop")) {
											aioi.setQuit_stop(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										}
									}

								}
							}
							// Address and unit are set after the settings loop; the unit is stored
							// upper-cased, so a sensor declared with unit="io" is kept as "IO".
							aioi.setAddress(sensors_address);
							aioi.setUnit(sensors_unit.toUpperCase());
							// Keyed by the raw address string, so "01" and "1" are different keys.
							controller.aioiMap.put(
									sensors_address, aioi);
						}
					}
				} else if (nodeName.equals("upload")) {
					// Only the url attribute is read; the element's content is ignored, and a
					// missing url throws NullPointerException.
					String url = childNode.getAttributes().getNamedItem("url")
							.getNodeValue();
					controller.setUploadURL(url);
				}
			}
		}
	}

	/**
	 * Same traversal and rules as parse(InputStream), reading from a file instead; a change to one
	 * method needs the same change in the other to keep both sources consistent.
	 */
	public void parse(File filename) throws Exception {
		DocumentBuilderFactory factory = newFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(filename);

		Element root = doc.getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node node = childNodes.item(j);
			if (node.getNodeType() == Node.ELEMENT_NODE) {

				Element childElement = (Element) node;
				String nodeName = childElement.getNodeName();
				if (nodeName.equals("communication")) {
					String address = childElement.getAttributes()
							.getNamedItem("address").getNodeValue();
					String port = childElement.getAttributes()
							.getNamedItem("port").getNodeValue();
					String timeout = childElement.getAttributes()
							.getNamedItem("timeout").getNodeValue();
					controller.setAddress(address);
					controller.setPort(Integer.parseInt(port));
					controller.setTimeout(Integer.parseInt(timeout));

				} else if (nodeName.equals("sensors")) {
					NodeList sensors = childElement.getChildNodes();
					for (int k = 0; k < sensors.getLength(); k++) {
						Node sensorNode = sensors.item(k);
						if (sensorNode.getNodeType() == Node.ELEMENT_NODE) {
							String sensors_address = sensorNode.getAttributes()
									.getNamedItem("address").getNodeValue();
							String sensors_unit = sensorNode.getAttributes()
									.getNamedItem("unit").getNodeValue();

							AIOI aioi = null;
							// Same case-insensitive choice: only a unit that upper-cases to "AD"
							// gets sampletime and mode read into the sensor.
							if (sensors_unit.toUpperCase().equals(
									Config.MODEL_COMMAND_AD)) {// AD
								aioi = new AIOIADMode();
								NodeList sensors_data = sensorNode.getChildNodes();
								for (int l = 0; l < sensors_data.getLength(); l++) {

									Node settingNode = sensors_data.item(l);
									if (settingNode.getNodeType() == Node.ELEMENT_NODE) {
										if (settingNode.getNodeName().equals(
												"sampletime")) {
											aioi.setSampletime(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										} else if (settingNode.getNodeName().equals(
												"mode")) {
											aioi.setMode(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										} else if (settingNode.getNodeName().equals(
												"startup_load")) {
											aioi.setStartup_load(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										} else if (settingNode.getNodeName().equals(
												"quit_stop")) {
											aioi.setQuit_stop(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										}
									}
								}
							} else {// IO
								aioi = new AIOI();
								NodeList sensors_data = sensorNode.getChildNodes();
								for (int l = 0; l < sensors_data.getLength(); l++) {

									Node settingNode = sensors_data.item(l);
									if (settingNode.getNodeType() == Node.ELEMENT_NODE) {
										if (settingNode.getNodeName().equals("startup_load")) {
											aioi.setStartup_load(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										} else if (settingNode.getNodeName().equals(
												"quit_stop")) {
											aioi.setQuit_stop(Integer
													.parseInt(settingNode
															.getFirstChild()
															.getNodeValue()));
										}
									}
								}
							}
							aioi.setAddress(sensors_address);
							aioi.setUnit(sensors_unit.toUpperCase());
							// Stored under the unmodified address attribute, after the address and
							// the upper-cased unit have been set on the sensor.
							controller.aioiMap.put(
									sensors_address, aioi);
						}
					}
				} else if (nodeName.equals("upload")) {
					String url = childElement.getAttributes()
							.getNamedItem("url").getNodeValue();
					controller.setUploadURL(url);
				}
			}
		}

	}
}
