// Stand-in for the host's query XML reader: <queries><query id="..."><sql>...</sql></query></queries>.
package oracle.dbtools.raptor.query;

import java.io.InputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.utils.MetaResource;

public class QueryXMLSupport {
    private static final Map<String, QueryXMLSupport> CACHE = new ConcurrentHashMap<String, QueryXMLSupport>();

    private final Map<String, Query> _queries = new HashMap<String, Query>();

    /** One reader per resource, parsed on first use. */
    public static QueryXMLSupport getQueryXMLSupport(MetaResource resource) {
        String key = resource.getURL() != null ? resource.getURL().toString() : resource.getPath();
        return CACHE.computeIfAbsent(key, k -> new QueryXMLSupport(resource));
    }

    private QueryXMLSupport(MetaResource resource) {
        try (InputStream is = resource.openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
            NodeList queries = factory.newDocumentBuilder().parse(is).getElementsByTagName("query"); //$NON-NLS-1$
            for (int i = 0; i < queries.getLength(); i++) {
                Element query = (Element) queries.item(i);
                NodeList sql = query.getElementsByTagName("sql"); //$NON-NLS-1$
                if (sql.getLength() > 0) {
                    _queries.put(query.getAttribute("id"), new Query(sql.item(0).getTextContent())); //$NON-NLS-1$
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read queries from " + resource.getPath() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** The query with this id, or null. One SQL text serves every connection. */
    public Query getQuery(String id, Connection conn) {
        return _queries.get(id);
    }
}
