package net.bravevel.app.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.InputStream;

public class XmlUtils {

	private final static String TAG = XmlUtils.class.getSimpleName();

	/**
	 * Reads an XML stream into a bean of the given type, mapped by its @XStreamAlias annotations.
	 * Elements the bean does not declare are skipped; fields the XML lacks keep the values the
	 * bean's constructor gives them. Returns null when the stream cannot be read as that type.
	 * The stream is closed.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T toBean(Class<T> type, InputStream is) {
		XStream xStream = new XStream(new PureJavaReflectionProvider(), new DomDriver("UTF-8"));
		xStream.allowTypesByWildcard(new String[] { "net.bravevel.app.**", type.getName() });
		xStream.ignoreUnknownElements();
		xStream.processAnnotations(type);
		T obj = null;
		try {
			obj = (T) xStream.fromXML(is);
		} catch (Exception e) {
			TLog.log(TAG, "parse xml failed: " + e.getMessage());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				TLog.log(TAG, "close failed: " + e.getMessage());
			}
		}
		return obj;
	}
}
