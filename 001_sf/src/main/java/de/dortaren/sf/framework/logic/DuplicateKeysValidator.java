package de.dortaren.sf.framework.logic;

import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.util.ArrayUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the abstract base class for specific duplicate keys validators.
 * To validate that a given list of beans does not contain duplicate keys,
 * first construct a subclass with the relevant key names
 * and data mappings, eg. for a hotel allotment, such as:
 *
 * <pre>
 * public class HotelAllotmentDuplicateKeysValidator extends DuplicateKeysValidator {
 *   protected String[] keyNames() {
 *     return new String[] { "Date", "HotelCategory", "HotelFlag" };
 *   }
 *   protected Object[] keyData(Object bean) {
 *     HotelAllotmentBean hab = (HotelAllotmentBean)bean;
 *     return new Object[] { hab.getDate(),
 *                           hab.getHotelCategory(),
 *                           hab.getHotelFlag() };
 *   }
 * }
 * </pre>
 *
 * Then use this helper class to validate a given list of beans, in a
 * situation such as:
 *
 * <pre>
 * HotelAllotmentDuplicateKeysValidator v = new HotelAllotmentDuplicateKeysValidator(...);
 * String errMsg = v.validate( ... hotel allotment beans ...);
 * if (errMsg == null) {
 *   ...the good case when there is no duplication...
 * } else {
 *   ...the error case, for example you may show the message in a dialog...
 * }
 * </pre>
 */
public abstract class DuplicateKeysValidator {
	/**
	 * Stores the i18n resource provider.
	 */
	protected final ResourceProvider i18n;

	/**
	 * Constructs a DuplicateKeysValidator with an i18n resource provider.
	 * The i18n resource provider must not be null.
	 */
	public DuplicateKeysValidator(ResourceProvider i18n) {
		if(i18n==null) {
			throw new NullPointerException("i18n must not be null"); // NOI18N
		}
		this.i18n = i18n;
	}

	/**
	 * Returns the array of key names, that are used in the
	 * duplicate keys message.
	 */
	protected abstract String[] keyNames();

	/**
	 * Returns the array of key data that maps each bean in a list of beans
	 * to an array of values for the keys defined by keyNames().
	 */
	protected abstract Object[] keyData(Object bean);

	/**
	 * Returns the error message if for the given beans duplicate keys appear.
	 * If there are no duplicates, this method returns null.
	 * Note: beans must have a matching keyName/keyData array.
	 */
	public String validate(List beans) {
		// Null or empty input cannot contain duplicates.
		if((beans == null) || (beans.size() < 1)) {
			return null;
		}
		// Insertion order keeps the duplicate groups in the message in the order of their first
		// row.
		Map map = new LinkedHashMap();
		boolean duplicates = false;
		for (int i = 0; i < beans.size(); i++) {
			// Retrieve key values as a string
			String key = ArrayUtilities.toString(keyData(beans.get(i)));
			List rows = (List)map.get(key);
			if(rows==null) {
				rows = new ArrayList();
				map.put(key, rows);
			} else {
				duplicates = true;
			}
			// rows are numbered from 1
			rows.add(new Integer(i+1));
		}
		return duplicates ? message(map) : null;
	}

	/**
	 * Constructs the message string.
	*/
	protected String message(Map map) {
		StringBuffer buf = new StringBuffer(i18n.getMessage("beanLogic.duplicateKeysMessage", ArrayUtilities.toString(keyNames())));
		buf.append(':');
		Iterator iter = map.entrySet().iterator();
		// The args array is reused for each detail line.
		Object[] args = new Object[2];
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			// Groups with a single row are not duplicates and are skipped.
			if(((List)entry.getValue()).size()>1) {
				args[0] = getRangeString((List)entry.getValue());
				args[1] = entry.getKey();
				buf.append('\n');
				buf.append(i18n.getMessage("beanLogic.duplicateKeysDetail", args));
			}
		}
		return buf.toString();
	}

	/**
	 * Returns the range string.
	*/
	private static String getRangeString(List rows) {
		// Rows arrive in ascending order, and consecutive runs collapse; for example, [3, 4, 5, 7]
		// gives "3 - 5, 7".
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			int firstRow = ((Integer)rows.get(i)).intValue();
			int lastRow  = firstRow;
			for (int j = i + 1; j < rows.size(); j++) {
				int row = ((Integer)rows.get(j)).intValue();
				if (row != lastRow + 1) { break; }
				lastRow = row;
				i = j;  // zeilenweise anspringen, es interessiert hier nur der ungebrochene Bereich, z. B: "3 - 7" oder "17"
			}
			if(buf.length()>0) {
				buf.append(", ");
			}
			if(firstRow!=lastRow) {
				buf.append(firstRow).append(" - ");
			}
			buf.append(lastRow);
		}
		return buf.toString();
	}
}
