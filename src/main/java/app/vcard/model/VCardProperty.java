package app.vcard.model;

/**
 * VCard属性 卡片属性 名字、值、参数、分组
 */
public class VCardProperty{

	/**
	 * The property group (e.g. "work", "home") or null if not defined.
	 */
	private String group;

	/**
	 * The property's name (i.e. the first value from the property line).
	 */
	private String name;

	/**
	 * The property's parameters (e.g. "WORK", "CELL") or null if not defined.
	 */
	private VCardParameters parameters;

	/**
	 * The property's value or null if none.
	 */
	private String value;

	/**
	 * Leaves name and value null but still creates an empty parameter set.
	 */
	public VCardProperty() {
		this(null, null);
	}

	/**
	 * Gets the property group.
	 * @return the property group or null if not defined (e.g. "work", "home")
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Gets the property name (i.e. the first value from the property line).
	 * @return the property name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the property parameters.
	 * @return the property parameters (e.g. "ENCODING", "WORK", "CELL") or null if not defined.
	 */
	public VCardParameters getParameters() {
		return parameters;
	}

	/**
	 * Gets the property value.
	 * @return the property value or null if none.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the property group.
	 * @param group the property group or null if not defined (e.g. "work", "home")
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match. All four fields are then compared null-safely, with
		// parameters compared by their maps.
		if (VCardProperty.class != obj.getClass()) {
			return false;
		}
		VCardProperty other = (VCardProperty) obj;
		if (group == null) {
			if (other.group != null) {
				return false;
			}
		} else if (!group.equals(other.group)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (parameters == null) {
			if (other.parameters != null) {
				return false;
			}
		} else if (!parameters.equals(other.parameters)) {
			return false;
		}
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}

	/**
	 * Sets the property name.
	 * @param name the property name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the property value.
	 * @param value the property value or null if none.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Uses the same four fields as equals, so equal properties hash alike. With all fields null
	 * the result is 31^4 = 923521. Changing a field alters the hash, so a property should not be
	 * mutated while it sits in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((group == null) ? 0 : group.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "VObjectProperty [group=" + group + ", name=" + name + ", parameters=" + parameters + ", value=" + value + "]";
	}

	public VCardProperty(String name, String value) {
		this(null, name, value);
	}

	/**
	 * Starts with an empty, mutable parameter set instead of null.
	 */
	public VCardProperty(String group, String name, String value) {
		this(group, name, new VCardParameters(), value);
	}

	/**
	 * Stores the given parameters object as it is. Passing null makes getParameters return null.
	 */
	public VCardProperty(String group, String name, VCardParameters parameters, String value) {
		this.group = group;
		this.name = name;
		this.parameters = parameters;
		this.value = value;
	}

}
