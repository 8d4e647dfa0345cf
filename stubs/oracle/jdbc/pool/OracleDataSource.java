// Stand-in for the Oracle JDBC data source, whose server can't be had here: it hands on to
// PostgreSQL, opening the database sid of jdbc:oracle:thin:@host:port:sid on host:port. It pools
// nothing, so each close really closes.
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.postgresql.ds.PGSimpleDataSource;

public class OracleDataSource {
	private final PGSimpleDataSource pg = new PGSimpleDataSource();

	public OracleDataSource() throws SQLException {
	}

	public void setUser(String user) {
		pg.setUser(user);
	}

	public void setPassword(String password) {
		pg.setPassword(password);
	}

	public void setConnectionCachingEnabled(boolean enabled) throws SQLException {
	}

	public void setConnectionCacheName(String name) throws SQLException {
	}

	public void setConnectionCacheProperties(Properties properties) throws SQLException {
	}

	public void setURL(String url) throws SQLException {
		String[] hostPortSid = url.substring(url.indexOf('@') + 1).split(":");
		pg.setURL("jdbc:postgresql://" + hostPortSid[0] + ":" + hostPortSid[1] + "/" + hostPortSid[2]);
	}

	public Connection getConnection() throws SQLException {
		return pg.getConnection();
	}
}
