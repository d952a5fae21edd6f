/*
 * Maps the app's user settings to the TableUserSettings table through ORMLite, one row per id. The
 * row holds several groups of fields: load and update flags; has-paging flags and next-page
 * cursors for news and newspaper lists; session, in-app connection and token state; subscription
 * type, code, status and start and end times; text for privacy, terms, contact and about; a share
 * URL; and a first-start flag with a start message. Apart from the constructors, every method is a
 * getter or setter over a single field. Some accessors use names that differ from the fields they
 * read.
 */
package com.welrelia.mauread.promoking.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TableUserSettings")
public class UserSettings {

    /**
     * Shared id value for the settings row. It is a plain static int, not final.
     */
    public static int SETTINGS_ID = 1;

    /**
     * Primary key. There is no setter, so it is set only through UserSettings(int) or by ORMLite
     * when it loads a row.
     */
    @DatabaseField(id = true)
    private int userSettingsId;
    /**
     * The flags are primitive booleans, so unlike nullable Boolean columns they read false when
     * never set, never null.
     */
    @DatabaseField
    private boolean settingsListsLoaded;
    @DatabaseField
    private boolean forceUpdate;
    @DatabaseField
    private boolean settingsNewNews;
    @DatabaseField
    private boolean settingsNewNewspaper;
    @DatabaseField
    private boolean settingsNewLibrary;
    @DatabaseField
    private boolean settingsNewsHasPaging;
    /**
     * Next-page cursor kept as a String. It stays null until a setter or a loaded row fills it.
     */
    @DatabaseField
    private String settingsNewsNextPage;
    @DatabaseField
    private boolean settingsNewspaperHasPaging;
    @DatabaseField
    private String settingsNewspaperNextPage;
    @DatabaseField
    private boolean settingsSessionStarted;
    @DatabaseField
    private boolean settingsInAppConnection;
    @DatabaseField
    private String settingsToken;
    @DatabaseField
    private boolean settingsSubscribed;
    @DatabaseField
    private String settingsSubscriptionType;
    @DatabaseField
    private String settingsSubscriptionCode;
    /**
     * Start and end are stored as raw longs; this class fixes no unit for them, and both are 0
     * until set.
     */
    @DatabaseField
    private long settingsSubscriptionStartDate;
    @DatabaseField
    private long settingsSubscriptionEndDate;
    @DatabaseField
    private String settingsSubscriptionStatus;
    @DatabaseField
    private String settingsUserId;
    /**
     * settingsFAQ is read and written only through getSettingsPrivacy and setSettingsPrivacy; no
     * accessor uses the FAQ name.
     */
    @DatabaseField
    private String settingsFAQ;
    @DatabaseField
    private String settingsTerms;
    @DatabaseField
    private String settingsContact;
    @DatabaseField
    private String settingsAbout;
    @DatabaseField
    private String shareURL;
    /**
     * ORMLite names the column after the field, isFirstStart, while the accessors are
     * setIsFirstTime and isFirstTime.
     */
    @DatabaseField
    private boolean isFirstStart;
    /**
     * Exposed through getMessage and setMessage.
     */
    @DatabaseField
    private String startMessage;

    public void setIsFirstTime(boolean isFirstTime) {
        this.isFirstStart = isFirstTime;
    }

    public boolean isFirstTime() {
        return isFirstStart;
    }


    public String getMessage() {
        return this.startMessage;
    }

    public void setMessage(String message) {
        this.startMessage = message;
    }


    /**
     * ORMLite needs a no-argument constructor to build objects from query rows. The fields start
     * at Java defaults: false, 0 and null, with id 0.
     */
    public UserSettings() {
    }


    /**
     * Sets only the key, for example new UserSettings(SETTINGS_ID) gives id 1. Every other field
     * keeps its Java default until a setter runs.
     */
    public UserSettings(int id) {
        this.userSettingsId = id;
    }

    public int getUserSettingsId() {
        return userSettingsId;
    }

    public String getSettingsUserId() {return settingsUserId; }

    public void setSettingsUserId(String settingsUserId) {
        this.settingsUserId = settingsUserId;
    }

    public String getShareURL() {
        return  shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }


    public String getSettingsToken() {
        return settingsToken;
    }

    public void setSettingsToken(String settingsToken) {
        this.settingsToken = settingsToken;
    }

    public boolean isSettingsInAppConnection() {
        return settingsInAppConnection;
    }

    public void setSettingsInAppConnection(boolean settingsInAppConnection) {
        this.settingsInAppConnection = settingsInAppConnection;
    }

    public boolean isSettingsSessionStarted() {
        return settingsSessionStarted;
    }

    public void setSettingsSessionStarted(boolean settingsSessionStarted) {
        this.settingsSessionStarted = settingsSessionStarted;
    }

    public boolean isSettingsListsLoaded() {
        return settingsListsLoaded;
    }

    public void setSettingsListsLoaded(boolean settingsListsLoaded) {
        this.settingsListsLoaded = settingsListsLoaded;
    }

    public boolean isSettingsNewNews() {
        return settingsNewNews;
    }

    public void setSettingsNewNews(boolean settingsNewNews) {
        this.settingsNewNews = settingsNewNews;
    }

    public boolean isSettingsNewNewspaper() {
        return settingsNewNewspaper;
    }

    public void setSettingsNewNewspaper(boolean settingsNewNewspaper) {
        this.settingsNewNewspaper = settingsNewNewspaper;
    }

    public boolean isSettingsNewLibrary() {
        return settingsNewLibrary;
    }

    public void setSettingsNewLibrary(boolean settingsNewLibrary) {
        this.settingsNewLibrary = settingsNewLibrary;
    }

    public boolean isSettingsNewsHasPaging() {
        return settingsNewsHasPaging;
    }

    public void setSettingsNewsHasPaging(boolean settingsNewsHasPaging) {
        this.settingsNewsHasPaging = settingsNewsHasPaging;
    }

    public String getSettingsNewsNextPage() {
        return settingsNewsNextPage;
    }

    public void setSettingsNewsNextPage(String settingsNewsNextPage) {
        this.settingsNewsNextPage = settingsNewsNextPage;
    }

    public boolean isSettingsNewspaperHasPaging() {
        return settingsNewspaperHasPaging;
    }

    public void setSettingsNewspaperHasPaging(boolean settingsNewspaperHasPaging) {
        this.settingsNewspaperHasPaging = settingsNewspaperHasPaging;
    }



    public boolean isSettingsSubscribed() {
        return settingsSubscribed;
    }

    public void setSettingsSubscribed(boolean settingsSubscribed) {
        this.settingsSubscribed = settingsSubscribed;
    }

    public String getSettingsSubscriptionType() {
        return settingsSubscriptionType;
    }

    public void setSettingsSubscriptionType(String settingsSubscriptionType) {
        this.settingsSubscriptionType = settingsSubscriptionType;
    }

    public String getSettingsSubscriptionCode() {
        return settingsSubscriptionCode;
    }

    public void setSettingsSubscriptionCode(String settingsSubscriptionCode) {
        this.settingsSubscriptionCode = settingsSubscriptionCode;
    }

    public long getSettingsSubscriptionStartDate() {
        return settingsSubscriptionStartDate;
    }

    public void setSettingsSubscriptionStartDate(long settingsSubscriptionStartDate) {
        this.settingsSubscriptionStartDate = settingsSubscriptionStartDate;
    }

    public long getSettingsSubscriptionEndDate() {
        return settingsSubscriptionEndDate;
    }

    public void setSettingsSubscriptionEndDate(long settingsSubscriptionEndDate) {
        this.settingsSubscriptionEndDate = settingsSubscriptionEndDate;
    }

    public String getSettingsSubscriptionStatus() {
        return settingsSubscriptionStatus;
    }

    public void setSettingsSubscriptionStatus(String settingsSubscriptionStatus) {
        this.settingsSubscriptionStatus = settingsSubscriptionStatus;
    }

    public String getSettingsAbout() {
        return settingsAbout;
    }

    public void setSettingsAbout(String settingsAbout) {
        this.settingsAbout = settingsAbout;
    }

    /**
     * Returns settingsFAQ; setSettingsPrivacy below writes the same field.
     */
    public String getSettingsPrivacy() {
        return settingsFAQ;
    }

    public void setSettingsPrivacy(String settingsFAQ) {
        this.settingsFAQ = settingsFAQ;
    }

    public String getSettingsTerms() {
        return settingsTerms;
    }

    public void setSettingsTerms(String settingsTerms) {
        this.settingsTerms = settingsTerms;
    }

    public String getSettingsContact() {
        return settingsContact;
    }

    public void setSettingsContact(String settingsContact) {
        this.settingsContact = settingsContact;
    }
}
