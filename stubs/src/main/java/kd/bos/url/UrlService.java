/*
 * Stand-in for the host platform's URL service: the domain context URL is the setting
 * "domain.contextUrl" (by default this machine's).
 */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
