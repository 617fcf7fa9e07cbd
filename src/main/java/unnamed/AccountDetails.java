/*
 * Maps the single stored chat account row between a database Cursor or ContentValues and an
 * in-memory object, and wraps the ContentResolver reads and writes of that row through the
 * application singleton. The password is encrypted with KeyDerivationCipher on the way into
 * ContentValues and decrypted on the way out of a Cursor, with the username passed to both calls;
 * an empty password is stored and read back as "". loadAccount yields an account only when exactly
 * one row exists, and saveAccount uses that result to choose between inserting a fresh row and
 * updating in place. The static database helpers catch and log exceptions rather than throwing
 * them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

public class AccountDetails {


    private static final String TAG = AccountDetails. class.getSimpleName();

	private long rowId;
    private String username;
    private String domain;
    private String password;
    private String authToken;
    /**
     * -1 marks a validity or login time never set; the full constructor and fromCursor overwrite
     * it, while the no-argument constructor keeps it.
     */
    private long authTokenValidity = -1;
    private long lastLoginTime = -1;
    private String presence;
    private String settings;
    private String displayName;
    private String chatUserId;

    public AccountDetails() {        
    }
    
    /**
     * rowId is not set here and stays 0, and toContentValues never writes it, so an object built
     * this way carries no row identity.
     */
    public AccountDetails(String username, String domain, String password, String authToken, long tokenValidity, long lastLoginTime, String presence, String settings, String displayName, String chatId) {
        this.username = username;
        this.password = password;
        this.authToken = authToken;
        this.authTokenValidity = tokenValidity;
        this.lastLoginTime = lastLoginTime;
        this.presence = presence;
        this.settings = settings;
        this.domain = domain;
        this.displayName = displayName;
        this.chatUserId = chatId;
    }
    
    /**
     * Reads the row the cursor is already positioned on, such as after loadAccount's moveToFirst;
     * the cursor is neither moved nor closed here.
     */
    public static AccountDetails fromCursor(Cursor cursor){
    	AccountDetails account = new AccountDetails();
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        account.rowId = id;
        account.username = cursor.getString(cursor.getColumnIndex("username"));
        account.domain = cursor.getString(cursor.getColumnIndex("domain"));
        // The username is read before the password because the stored value is decrypted with the
        // username as an argument.
        String encryptedPassword = cursor.getString(cursor.getColumnIndex("password"));

        if(!TextUtils.isEmpty(encryptedPassword)){
            account.password = KeyDerivationCipher.decryptValue(MaaS360SecureChatApplication.getInstance(),encryptedPassword,account.username);
        }
        else{
            // A null or empty stored value skips decryption, so the field is "" rather than null,
            // which also covers rows blanked by clearCredentials.
            account.password = "";
        }

        account.authToken = cursor.getString(cursor.getColumnIndex("authToken"));
        account.authTokenValidity = cursor.getLong(cursor.getColumnIndex("authTokenValidity"));
        account.lastLoginTime = cursor.getLong(cursor.getColumnIndex("lastLoginTime"));
        account.presence = cursor.getString(cursor.getColumnIndex("presence"));
        account.settings = cursor.getString(cursor.getColumnIndex("settings"));
        account.displayName = cursor.getString(cursor.getColumnIndex("name"));
        account.chatUserId = cursor.getString(cursor.getColumnIndex("chatUserId"));
        return account;
    }
    
    /**
     * Builds the columns for an insert or update without _id; the password is encrypted with the
     * same username argument that fromCursor later passes when decrypting it.
     */
    public static ContentValues toContentValues(AccountDetails details){
    	ContentValues values = new ContentValues();
    	values.put("username", details.getUsername());
    	values.put("domain", details.getDomain());
        // An empty or null password is written as "" unencrypted, which fromCursor reads back as
        // "" without attempting decryption.
        String pwdValue = "";
        if(!TextUtils.isEmpty(details.getPassword())){
            pwdValue = KeyDerivationCipher.encryptValue(MaaS360SecureChatApplication.getInstance(),details.getPassword(),details.getUsername());
        }

    	values.put("password", pwdValue);
    	values.put("authToken", details.getAuthToken());
    	values.put("authTokenValidity", details.getAuthTokenValidity());
    	values.put("lastLoginTime", details.getLastLoginTime());
    	values.put("presence", details.getPresence());
    	values.put("settings", details.getSettings());
    	values.put("name", details.getDisplayName());
    	// Unlike the other fields, the chat user id passes through
    	// ChatPolicyHelper.toLowerCaseSafe before it is stored.
    	values.put("chatUserId", ChatPolicyHelper.toLowerCaseSafe(details.getChatUserId()));
    	
    	return values;
    }

    public String getUsername() {
        return username;
    }
    
    /**
     * Joins domain and username with a backslash, e.g. domain "CORP" and username "jdoe" give
     * "CORP\jdoe"; an empty domain gives "jdoe"; an empty username gives "" even when a domain is
     * set.
     */
    public String getQualifiedUsername(){
    	String qualifiedUsername = "";
    	if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(domain)){
    		qualifiedUsername = domain + "\\" + username;
    	}
    	else if(!TextUtils.isEmpty(username)){
    		qualifiedUsername = username;
    	}
    	
    	return qualifiedUsername;
    }
    
    /**
     * Static form of getQualifiedUsername for values not held in an object; it returns the same
     * results, including "" when the username is null or empty.
     */
    public static String qualifyUsername(String username, String domain){
        String qualifiedUsername = username;
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(domain)){
            qualifiedUsername = domain + "\\" + username;
        }
        else if(TextUtils.isEmpty(username)){
            qualifiedUsername = "";
        }

        return qualifiedUsername;
    }
    
    public String getDomain(){
    	return domain;
    }

    public String getPassword() {
        return password;
    }

    public String getAuthToken() {
        return authToken;
    }

    public long getAuthTokenValidity() {
        return authTokenValidity;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }
    
    public String getPresence() {
        return presence;
    }
    
    public String getSettings() {
        return settings;
    }
    
    public String getDisplayName(){
    	return displayName;
    }
    
    public String getChatUserId(){
    	return chatUserId;
    }
    
    public void setUsername(String username){
    	this.username = username;
    }
    
    public void setDomain(String domain){
    	this.domain = domain;
    }
    
    public void setPassword(String password){
    	this.password = password;
    }
    
    /**
     * The update has no selection, so every row behind the presence URI gets the new value.
     */
    public static void updatePresence(String presence){
    	ContentValues values = new ContentValues();
    	values.put("presence", presence);    	
    	
    	try {
	    	int count = MaaS360SecureChatApplication.getInstance().getContentResolver().update(UserAccountTable.getPresenceUri(),
	    			values, null, null);
	    	// Only -1 is logged as a failure, so an update that touched 0 rows is still logged as
	    	// successful.
	    	if(count != -1){
	    		FileLogger.debug(TAG, "Updating presence in db successful to ", presence);
	    	}
	    	else{
	    		FileLogger.debug(TAG, "Updating presence in db failed for ", presence);
	    	}
    	} catch (Exception e){
    		FileLogger.error(TAG, e, "Exception while updating user presence in db");
    	}
    }
    
    /**
     * Returns null when there are no rows, more than one row, or the query throws; the cursor is
     * closed in every case by the finally block.
     */
    public static AccountDetails loadAccount(){
    	Cursor c = null;
    	AccountDetails account = null;
    	try {
    		c = MaaS360SecureChatApplication.getInstance().getContentResolver().query(UserAccountTable.contentUri, 
                    null,
                    null,
                    null,
                    null);

    		// Exactly one row is required; any other count is treated as no usable account.
    		if(null != c && c.getCount() == 1) {
    			c.moveToFirst();
                account = AccountDetails.fromCursor(c);
    		} else {
    			FileLogger.warn(TAG, "Account details can't be populated");
    		}
    	} catch (Exception e) {
    		FileLogger.error(TAG, e, "Exception while fetching account details");
    	} finally {
    		if(c != null)
    			c.close();
    	}

        return account;
    }
    
    /**
     * Inserts or updates the account depending on whether loadAccount finds exactly one row; null
     * values return without touching the database.
     */
    public static void saveAccount(ContentValues values){
    	if(values == null){
    		FileLogger.debug(TAG, "Empty account details while attempting to save in db");
    		return;
    	}
    	
    	AccountDetails existingAccount = loadAccount();
    	
    	Context context = MaaS360SecureChatApplication.getInstance();
    	try {
	    	if(null == existingAccount) {
	    		// Zero rows, several or an unreadable one: start again from none, so the next load
	    		// finds exactly one.
	    		deleteAccount();
	    		Uri uri = context.getContentResolver().insert(UserAccountTable.contentUri, values);
	    		if(uri != null){
		    		FileLogger.debug(TAG, "Inserting account details successful");
		    	}
		    	else{
		    		FileLogger.debug(TAG, "Inserting account details failed");
		    	}
	    	} else {
	    		// The update carries no selection, so it rewrites every row of the table, which at
	    		// this point is the single row loadAccount found.
	    		updateAccount(values);
	    	}
    	} catch (Exception e){
    		FileLogger.error(TAG, e, "Exception while updating account details in db");
    	}
    }
    
    /**
     * Writes the given columns to every row of the account table; columns missing from values keep
     * their stored contents.
     */
    public static void updateAccount(ContentValues values){
    	if(values == null){
    		FileLogger.debug(TAG, "Empty account details while attempting to save in db");
    		return;
    	}
    	try {
	    	int count = MaaS360SecureChatApplication.getInstance().getContentResolver().update(UserAccountTable.contentUri,
	    			values, null, null);
	    	if(count != -1){
	    		FileLogger.debug(TAG, "Updating account details successful");
	    	}
	    	else{
	    		FileLogger.debug(TAG, "Updating account details failed");
	    	}
    	} catch (Exception e){
    		FileLogger.error(TAG, e, "Exception while updating account details in db");
    	}
    }
    
    /**
     * Removes every row of the account table; saveAccount calls this before inserting, so a
     * failure here is only logged and the insert still runs.
     */
    public static void deleteAccount(){
    	FileLogger.debug(TAG, " Deleting all account entries from db");
    	try {
    		MaaS360SecureChatApplication.getInstance().getContentResolver().delete(UserAccountTable.contentUri, null, null);
    	} catch (Exception e){
    		FileLogger.error(TAG, e, "Exception while deleting account entries");
    	}
    }

    /**
     * Blanks the token and password and sets the validity to 0 on every row, while username,
     * domain, presence, settings and name are kept.
     */
    public static void clearCredentials(){
        ContentValues values = new ContentValues();
        values.put("authToken", "");
        // 0 is written here rather than -1, the in-memory default for a validity never set.
        values.put("authTokenValidity", 0);
        values.put("password", "");
        try {
            FileLogger.debug(TAG, "Clearing credentials");
            int count = MaaS360SecureChatApplication.getInstance().getContentResolver().update(UserAccountTable.contentUri,
                    values, null, null);
            if(count != -1){
                FileLogger.debug(TAG, "Credentials cleared ");
            }
            else{
                FileLogger.debug(TAG, "Clearing credentials failed");
            }
        } catch (Exception e){
            FileLogger.error(TAG, e, "Exception while clearing credentials in db");
        }
    }

    /**
     * Returns null when loadAccount finds no single account, otherwise the stored presence, which
     * may itself be null.
     */
    public static String getStoredPresence(){
        AccountDetails details = loadAccount();
        String presence = null;
        if(null != details){
            presence = details.getPresence();
        }
        return presence;
    }

    /**
     * Returns null when there is no single account, otherwise the display name, falling back to
     * the username.
     */
    public static String getStoredDisplayName(){
        AccountDetails details = loadAccount();
        String displayName = null;
        if(null != details){
            displayName = details.getDisplayNameOrUsername();
        }
        return displayName;
    }

    /**
     * Example: displayName "" and username "jdoe" give "jdoe"; a null display name is treated the
     * same as an empty one.
     */
    public String getDisplayNameOrUsername(){
        if(!TextUtils.isEmpty(displayName)){
            return displayName;
        }
        return username;
    }
}
