/*
 * Holds the server entries together with filter, form and login-screen text fields. findServer
 * reads the current session's campus on every call, so the same code can resolve to different
 * servers as the session changes.
 */
package app.model;

import app.AppState;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The university list: its servers, with lookup by university code and search by name or title.
 */
public final class LectureIndex extends TextRecord {
    public String unit;
    public String department;
    public String prefix;
    public String suffix;
    public String filterMode = "none";
    public String category;
    public String answer = "N";
    public final ArrayList servers = new ArrayList();

    public final ServerConfig findServer(String univCode) {
        // Read from the global session store on each call rather than from this object's own
        // campus field.
        String campus = AppState.getInstance().getSessionStore().campus; 
    	ServerConfig server;
        for (Iterator iter = this.servers.iterator(); iter.hasNext();) {
            server = (ServerConfig) iter.next();
            // With no campus set, the first server whose code matches wins, whatever its campus.
            if (campus != null && !"".equals(campus)) {
            	// In this branch each server needs non-null encryptedHost and campus, since equals
            	// is called on them.
            	if (server.encryptedHost.equals(univCode) && server.campus.equals(campus)) {
            		return server;
            	}
            } else {
                if (server.encryptedHost.equals(univCode)) {
                    return server;
                }
            }
        }

        // Null when no server matches, or when the list is empty.
        return null;
    }

    public final ArrayList searchServers(String query) {
        // A new list is built on each call, in the same order as servers.
        ArrayList results = new ArrayList();

        ServerConfig server;
        for (Iterator iter = this.servers.iterator(); iter.hasNext();) {
            server = (ServerConfig) iter.next();
            // The name match is case-sensitive and the title match is not. An empty query matches
            // every server.
            if (server.name.indexOf(query) > -1
                || (server.title.toLowerCase().indexOf(query.toLowerCase()) > -1)) {
                results.add(server);
            }
        }

        return results;
    }
    public String semester;
    public String year;
    public String major;
    public String professor;
    public String courseType;
    public String campus;
    public String sessionKey;
    // the login screen's texts and styles
    public String buttonStyle;
    public String idHint;
    public String passwordHint;
    public String savePasswordText;
    public String copyrightStyle;
    public String passwordFindText;
}
