package daldanor.email;

/**
 * SMTP settings: server, port, login and the copy recipients (addressee, comma separated). With
 * ssl the connection is made over TLS from the start.
 */
public class EmailConfiguration {

	private String server;
	private String port;
	private String user;
	private String pass;
	private boolean ssl;
	private String addressee;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public boolean isSsl() {
		return ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public String getAddressee() {
		return addressee;
	}

	public void setAddressee(String addressee) {
		this.addressee = addressee;
	}
}
