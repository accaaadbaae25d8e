// Stand-in for the Easemob chat SDK: keeps the chat groups in memory in this process; a user's
// groups are those they own or belong to.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private long lastGroupId;

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Nothing to load: the groups live in memory. */
	public void loadAllGroups() {
	}

	/** The logged-in user's groups (empty when nobody is logged in). */
	public List<EMGroup> getAllGroups() {
		String user = EMChatManager.getInstance().currentUser();
		List<EMGroup> list = new ArrayList<EMGroup>();
		synchronized (this) {
			for (EMGroup g : groups.values()) {
				if (g.members.contains(user)) {
					list.add(g);
				}
			}
		}
		return list;
	}

	/**
	 * Reads the in-memory groups, unlike the real SDK, which fetches them from the server.
	 */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		if (EMChatManager.getInstance().currentUser() == null) {
			throw new EaseMobException("not logged in");
		}
		return getAllGroups();
	}

	/** A group owned by the logged-in user with the given members. */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite)
			throws EaseMobException {
		// allowInvite is ignored here, unlike the real SDK, which lets members invite others when
		// it is true.
		String owner = EMChatManager.getInstance().currentUser();
		if (owner == null) {
			throw new EaseMobException("not logged in");
		}
		synchronized (this) {
			return addGroup(groupName, desc, owner, members);
		}
	}

	private EMGroup addGroup(String groupName, String desc, String owner, String[] members) {
		lastGroupId++;
		EMGroup group = new EMGroup(String.valueOf(lastGroupId), groupName, desc, owner);
		for (String m : members) {
			if (!group.members.contains(m)) {
				group.members.add(m);
			}
		}
		groups.put(group.getGroupId(), group);
		return group;
	}

	synchronized EMGroup findGroup(String groupId) {
		return groups.get(groupId);
	}
}
