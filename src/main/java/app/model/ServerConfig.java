/*
 * Serializable server entry whose buildUrl assembles a base URL from scheme, host, port and path.
 * The result is cached in the global AppConfig.serverUrl, so once any instance has built it, every
 * later call on any instance returns that cached value. When no single host is set, one host and
 * port are picked at random from the comma-separated lists. The host is passed through
 * SecretAES.decrypt together with encryptedHost, and the raw host is used if that throws.
 */
package app.model;

import app.AppConfig;

import app.content.AppUtils;

import java.io.Serializable;
import java.util.Random;

import kr.co.rennovel.lib.util.SecretAES;

public final class ServerConfig implements Serializable {
    public String building;
    public String code;
    public String description;
    public int sessionCount;
    public String day;
    public String encryptedHost;
    public String grade;
    public String host;
    public String hostList; // comma-spearated list
    public String name;
    public String path;
    public String port;
    public String portList; // comma-spearated list
    public String room;
    public String scheme;
    public String semester;
    public String year;
    public String teacher;
    public String title;
    public String time;
    public String region;
    public String campus;
    public String location;
    public String category;
    public String weightList;

    /**
     * Counts the commas first to size the array, then copies the text between them: "a,b" gives
     * ["a","b"], "a," gives ["a",""], and text with no comma gives one element holding the whole
     * string; null input throws.
     */
    public static String[] splitCsv(String csvString) {
        int searchPos = 0;
        int pos = 0;
        int count = 0;
        while (csvString.indexOf(",", searchPos) >= 0) {
            pos = csvString.indexOf(",", searchPos);
            searchPos = pos + 1;
            count++;
        }
        String arr[] = new String[count + 1];
        searchPos = 0;
        int start = 0;
        int i = 0;
        while (csvString.indexOf(",", searchPos) >= 0) {
            pos = csvString.indexOf(",", searchPos);
            arr[i] = csvString.substring(start, pos);
            start = pos + 1;
            searchPos = start;
            i++;
        }
        if (count == 0) {
            arr[i] = csvString;
        } else {
            arr[i] = csvString.substring(start);
        }
        return arr;
    }

    public final String buildUrl() {
        // A cached URL short-circuits everything, ignoring this instance's own fields.
        String serverUrl = AppConfig.serverUrl;
        if (serverUrl != null) {
            return serverUrl;
        }

        StringBuffer strBuf = new StringBuffer();
        
        // Any scheme other than "https" in any letter case, including null, gives plain http.
        if (this.scheme != null && this.scheme.equalsIgnoreCase("https")) {
            strBuf.append("https://");
        } else {
            strBuf.append("http://");
        }
        
        String[] hosts;
        String[] ports;
        if (this.hostList != null && !"".equals(this.hostList) && this.host == null) {
            Random random = new Random();
            int weightSum = 0;
            if (this.weightList != null) {
            	// The weight list is read as a single number that sets the range of the random
            	// index.
            	weightSum = AppUtils.parseIntSafe(this.weightList);
            }
            // With no positive weight, host stays null and the random pick is skipped.
            if (weightSum > 0) {
                // One index in 0..weightSum-1 picks both the host and the port, so they stay
                // paired (hosts past the last port share it); a weightSum of 3 gives 0, 1 or 2.
                int index = random.nextInt(weightSum);
                hosts = splitCsv(this.hostList);
                ports = splitCsv(this.portList);
                if (hosts.length > 0) {
                    // Setting host makes the host == null test fail later, so this instance keeps
                    // its first pick.
                    this.host = hosts[index];
                }
                if (ports.length > 0) {
                    // For example, with three hosts and one port, index 2 clamps to ports[0].
                    this.port = ports[Math.min(index, ports.length - 1)];
                }
            }
        }

        try {
            String decryptedHost = SecretAES.decrypt(this.encryptedHost, this.host);
            strBuf.append(decryptedHost);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            strBuf.append(this.host);
        }
        
        strBuf.append(":");
        strBuf.append(this.port);
        
        if (this.path != null && !"".equals(this.path) && !"/".equals(this.path)) {
        	strBuf.append("/");
            strBuf.append(this.path);
        }
        
        serverUrl = AppConfig.serverUrl = strBuf.toString();
        return serverUrl;
    }
}
