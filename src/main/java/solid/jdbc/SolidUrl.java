package solid.jdbc;

import java.util.Properties;

/**
 * A parsed connect URL of the form jdbc:solid://host:port[/user/password].
 * A "?key=value" suffix is ignored here; of a comma-separated server list
 * only the first server is taken. User and password come from the URL when
 * it has them, otherwise from the given arguments, otherwise from the
 * "user" and "password" entries of info.
 */
class SolidUrl {
    static final String PREFIX = "jdbc:solid://";

    String url;
    String host;
    int port;
    String uid;
    String pwd;
    Properties info;

    SolidUrl(String url, String uid, String pwd, Properties info) {
        this.info = info;
        String rest = url.substring(PREFIX.length());
        int q = rest.indexOf('?');
        if (q >= 0)
            rest = rest.substring(0, q);
        int sl = rest.indexOf('/');
        String hostport = sl >= 0 ? rest.substring(0, sl) : rest;
        int comma = hostport.indexOf(',');
        if (comma >= 0)
            hostport = hostport.substring(0, comma);
        int colon = hostport.lastIndexOf(SolidConst.colon);
        if (colon >= 0) {
            host = hostport.substring(0, colon);
            port = Integer.parseInt(hostport.substring(colon + 1));
        } else {
            host = hostport;
            port = 0;
        }
        String urluid = null, urlpwd = null;
        if (sl >= 0) {
            String cred = rest.substring(sl + 1);
            int sl2 = cred.indexOf('/');
            if (sl2 >= 0) {
                urluid = cred.substring(0, sl2);
                urlpwd = cred.substring(sl2 + 1);
            } else if (cred.length() > 0) {
                urluid = cred;
            }
        }
        this.uid = urluid != null ? urluid : uid;
        this.pwd = urlpwd != null ? urlpwd : pwd;
        if (info != null) {
            if (this.uid == null)
                this.uid = info.getProperty("user");
            if (this.pwd == null)
                this.pwd = info.getProperty("password");
        }
        this.url = PREFIX + host + SolidConst.colon + port;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SolidUrl))
            return false;
        SolidUrl u = (SolidUrl) o;
        return host.equalsIgnoreCase(u.host) && port == u.port;
    }

    public int hashCode() {
        return host.toUpperCase().hashCode() * 31 + port;
    }
}
