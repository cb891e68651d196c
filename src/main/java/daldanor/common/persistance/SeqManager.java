/*
 * Issues increasing ids per table name and caches the last issued value in a static map. init must
 * run before next, because the map is null until then. next is synchronized, so concurrent callers
 * get distinct numbers. The cache key is only the table name, so the filter affects only the first
 * seed query.
 */
package daldanor.common.persistance;

import daldanor.common.exceptions.ApplicationException;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SeqManager {

	private static Map<String, Object> seqs;
	
	public static void init() {
		seqs = new ConcurrentHashMap<>();
	}
	
	@SuppressWarnings("unchecked")
	public static synchronized <K> K next(String tableName, String filter, DaldanorConnection conn) {
		
		Object seq = seqs.get(tableName);
		if(seq == null) {
			String sql = "select coalesce(max(id),0) as mx from " + tableName;
			if(filter != null) {
				sql = sql + " where " + filter;
			}
			try (DaldanorPreparedStatement st = conn.prepareStatement(sql)) {
				DaldanorResultSet rs = st.executeQuery();
				rs.next();
				seq = rs.getObject("mx");
				rs.close();
			} catch (SQLException e) {
				throw new ApplicationException(e);
			}
		}
		// The type follows what the driver returns for the max query: an Integer stays Integer,
		// and anything else is cast to Long. For example, a max of 41 yields 42, and the next call
		// yields 43 without querying.
		if (seq.getClass().equals(Integer.class))
			seq = ((Integer)seq) + 1;
		else
			seq = ((Long)seq) + 1;
		
		seqs.put(tableName, seq);
		
		return (K) seq;
	}
}
