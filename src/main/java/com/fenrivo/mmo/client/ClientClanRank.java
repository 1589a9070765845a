/*
 * Client-side clan rank holding a name, a priority and privileges; compareTo orders ranks by
 * ascending priority, so lower values sort first.
 */
package com.fenrivo.mmo.client;

import java.util.ArrayList;

public class ClientClanRank implements Comparable<ClientClanRank> {
	String name;
	int priority;
	ArrayList<String> privileges;
	
	@Override
	public int compareTo(ClientClanRank o) {
		return priority - o.getPriority();
	}

	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}

	public ArrayList<String> getPrivileges() {
		return privileges;
	}
}
