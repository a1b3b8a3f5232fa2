/*
 * Plain mutable holder for one stored entry: an integer id plus name, username, password and
 * description strings. Fields are package-private, so code in the same package can read or set
 * them directly as well as through the getters and setters.
 */
package com.melnerel.mypasswords;

public class Password {

	int id;
	String name;
	String username;
	String password;
	String des;

	/**
	 * Leaves id at 0 and every string null until the setters fill them.
	 */
	public Password() {
	}

	public Password(int id, String name, String username, String password, String des) {
		this.id = id;
		this.name = name;
		this.username = username;
		this.password = password;
		this.des = des;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getusername() {
		return username;
	}

	public void setusername(String username) {
		this.username = username;
	}

	public String getpassword() {
		return password;
	}

	public void setpassword(String password) {
		this.password = password;
	}

	public String getdes() {
		return des;
	}

	public void setdes(String des) {
		this.des = des;
	}
}
