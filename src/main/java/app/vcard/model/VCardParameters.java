package app.vcard.model;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A vCard property's parameters.
 */
public class VCardParameters implements Iterable<Map.Entry<String, List<String>>>{
	/**
	 * Iteration and toString follow the order in which names were first added. Keys are stored
	 * upper-cased.
	 */
	private final Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();

	/**
	 * Exact-key lookup with no case folding, so callers must pass a name that is already
	 * upper-cased.
	 */
	private List<String> getRawValues(String name) {
		return parameters.get(name);
	}

	private void appendValue(String name, String value) {
		List<String> values = getRawValues(name);
		if (values == null) {
			values = new ArrayList<String>();
			parameters.put(name, values);
		}
		values.add(value);
	}

	/**
	 * A null name stays null, so values added without a name are kept under the null key.
	 */
	private String toUpperKey(String name) {
		return (name == null) ? null : name.toUpperCase();
	}

	/**
	 * Returns null both when the name is absent and when its list is empty.
	 */
	public String getFirstValue(String name) {
		List<String> values = getValues(name);
		if (values != null && !values.isEmpty()) {
			return values.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Gets the values of a parameter; the name is case-insensitive.
	 */
	public List<String> getValues(String name) {
		name = toUpperKey(name);
		return getRawValues(name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so a subclass never equals a plain instance.
		if (VCardParameters.class != obj.getClass()) {
			return false;
		}
		VCardParameters other = (VCardParameters) obj;
		return parameters.equals(other.parameters);
	}

	/**
	 * Gets the charset of the property's value.
	 * @return the charset or null if not specified
	 * @throws IllegalCharsetNameException if the parameter has an invalid value
	 * @throws UnsupportedCharsetException if there is no runtime support for the charset
	 */
	public Charset getCharset() throws IllegalCharsetNameException, UnsupportedCharsetException {
		// Only the first CHARSET value counts. A null result means no charset was given.
		String charsetStr = getFirstValue("CHARSET");
		return (charsetStr == null) ? null : Charset.forName(charsetStr);
	}

	/**
	 * Returns the live map. Writes through it bypass the upper-casing of keys.
	 */
	public Map<String, List<String>> getMap() {
		return parameters;
	}

	/**
	 * Determines if the property's value is "quoted-printable" encoded.
	 * @return true if it is, false if not
	 */
	public boolean isQuotedPrintable() {
		/*
		 * "The value of this property can be encoded using quoted-printable
        encoding if the media type for the property is either text or
        text/directory."
        
        It's unclear if parameter names are case-sensitive or not. I set them to case-insensitive,
        so fall back to no parameter name if not found.
        */
		String parameterNames[] = {"ENCODING", null};
		
		for (String parameter : parameterNames) {
			List<String> parameterValues = getRawValues(parameter);
			if (parameterValues == null) {
				continue;
			}
			for (String value : parameterValues) {
				// The match ignores case, so "quoted-printable" counts too.
				if ("QUOTED-PRINTABLE".equalsIgnoreCase(value)) {
					return true;
				}
			}
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		return parameters.hashCode();
	}

	/**
	 * Adds a parameter.
	 * @param name the parameter name (case is insensitive)
	 * @param value the parameter value or null for no value.
	 */
	public void addParameter(String name, String value) {
		// Duplicates are kept. Adding TYPE=WORK twice gives a list holding two entries, and null
		// values are stored as given.
		name = toUpperKey(name);
		appendValue(name, value);
	}

	@Override
	public Iterator<Map.Entry<String, List<String>>> iterator() {
		return parameters.entrySet().iterator();
	}

	@Override
	public String toString() {
		return parameters.toString();
	}
}
