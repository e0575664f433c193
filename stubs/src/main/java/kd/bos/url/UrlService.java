/*
 * Stand-in for the Cosmic platform class kd.bos.url.UrlService, written from this project's callers; not
 * Kingdee's code. The address this program is served at, from the system property "wtpm.url".
 */
package kd.bos.url;

public class UrlService {

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("wtpm.url", "http://localhost:8080/ierp");
    }
}
