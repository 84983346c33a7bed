/*
 * Carries connection settings: result text, mqttIp with mqttPort and mqttPort2, a separate ip with
 * a list of ports, a certificate URL, a tls value and a boolean state. Nothing here checks port
 * ranges or chooses between the fields.
 */
package os.xiehou360.im.mei.newincrease.entity.app;

import java.io.Serializable;
import java.util.List;

public class SocketInfoEntity implements Serializable {

	private String result;

	private String mqttIp;

	private String certUrl;
	
	private int mqttPort2;

	private String ip;

	/**
	 * Held as an int rather than a boolean, so any int can be stored; an unset value reads 0.
	 */
	private int tls;
	
	private int mqttPort;

	private boolean state;
 

	/**
	 * Null until set; the setter keeps the caller's list, so later changes to that list are
	 * visible through getPort.
	 */
	private List<Integer> port;


	public String getResult() {
		return result;
	}


	public void setResult(String result) {
		this.result = result;
	}


	public String getMqttIp() {
		return mqttIp;
	}


	public void setMqttIp(String mqttIp) {
		this.mqttIp = mqttIp;
	}


	public int getMqttPort2() {
		return mqttPort2;
	}


	public void setMqttPort2(int mqttPort2) {
		this.mqttPort2 = mqttPort2;
	}


	public String getCertUrl() {
		return certUrl;
	}


	public void setCertUrl(String certUrl) {
		this.certUrl = certUrl;
	}


	public String getIp() {
		return ip;
	}


	public void setIp(String ip) {
		this.ip = ip;
	}


	public int getTls() {
		return tls;
	}


	public void setTls(int tls) {
		this.tls = tls;
	}


	public boolean isState() {
		return state;
	}


	public void setState(boolean state) {
		this.state = state;
	}


	public int getMqttPort() {
		return mqttPort;
	}


	public void setMqttPort(int mqttPort) {
		this.mqttPort = mqttPort;
	}


	public List<Integer> getPort() {
		return port;
	}


	public void setPort(List<Integer> port) {
		this.port = port;
	}




 

}
