/*
 * Holds the session as public fields on top of TextRecord, with no logic. Other code fills and
 * reads the fields directly, so nothing here validates, copies or derives a value.
 */
package app.model;

/**
 * The session of the logged-in user: the login reply, the values the app keeps beside it, and the
 * request parameters every later request carries.
 */
public final class ApiResponse extends TextRecord {
    public String year;
    public String term;
    public String userId;
    public String key;
    public String pid;
    public String univCode;
    public String campus;
    /**
     * The boolean fields start false and the string fields null until some caller sets them.
     */
    public boolean loggedIn;
    public String failCount;
    public boolean savePwdFlag;
    public String encryptedPwd;
    public String displayName;
    public String givenName;
    public String surname;
    public String fullName;
    public String locale;
    public String menuPath;
    public String dbPath;
    public String menuCode;
    public String mainKey;
    public String sequenceKey;
    public String menuType;
    public String coreComp;
    public String semester;
    public String versionCheckPath;
    public String sessionId;
    public boolean forceSync;
    public String tryCount;
    public String userKey;
    public String studHakgwa;
    public String studProf;
    public String sbjtType;
    public String hakgwaType;
    public String profType;
}
