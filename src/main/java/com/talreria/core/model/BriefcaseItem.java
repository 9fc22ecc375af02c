/*
 * Pair of group and title built from a parsed server map, with a stream form that is written and
 * read field by field.
 */
package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * One entry of the briefcase menu, keyed by its group.
 */
public class BriefcaseItem {

	private String group;
	private String title;

	private BriefcaseItem() {
	}

	public BriefcaseItem(HashMap<String, ?> data) {
		// Missing keys become "", so serialize never passes a null to writeUTF.
		group = Utils.getDefault((String) data.get("Group"));
		title = Utils.getDefault((String) data.get("Title"));
	}

	public String getGroup() {
		return group;
	}

	public String getTitle() {
		return title;
	}

	public void serialize(ObjectOutputStream oos) throws IOException {
		oos.writeUTF(group);
		oos.writeUTF(title);
	}

	/**
	 * Reads the fields in the same order serialize writes them, so changing one means changing
	 * both.
	 */
	public static BriefcaseItem deserialize(ObjectInputStream ois) throws IOException {
		BriefcaseItem item = new BriefcaseItem();
		item.group = ois.readUTF();
		item.title = ois.readUTF();
		return item;
	}
}
