/*
 * Shared helpers for chat screens: presence icons, two-letter initials with a background colour
 * chosen from the id's hash, and timestamp and system-message text with bold spans. It also
 * highlights search matches and handles links. linkifyUrls replaces each URLSpan with a LinkSpan
 * whose click goes through openLink, which disables the container lock for tel and mailto links
 * and re-enables it after the launch attempt. The static set, list and initials cache are filled
 * or grown in place and shared by every caller.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatLoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UiUtils {

  private static final String TAG = UiUtils.class.getSimpleName();

  /**
   * One shared bold style used by formatTimestamp and styledText.
   */
  private static StyleSpan       boldSpan = new StyleSpan(Typeface.BOLD);
  /**
   * Characters that initials skips when choosing letters; a run of them after a space carries the
   * word break forward.
   */
  private static final Set<Character>  specialCharacters  = new HashSet<Character>();
  
  static {
    // add only the characters to the list, which are practically possible 
    specialCharacters.add('"');
    specialCharacters.add('+');
    specialCharacters.add('[');
    specialCharacters.add(']');
    specialCharacters.add('{');
    specialCharacters.add('}');
    specialCharacters.add('-');
    specialCharacters.add('_');
    specialCharacters.add('<');
    specialCharacters.add('>');
    specialCharacters.add(' ');
    specialCharacters.add('(');
    specialCharacters.add(')');
    specialCharacters.add('.');
    specialCharacters.add(',');
    specialCharacters.add(';');
    specialCharacters.add('!');
    specialCharacters.add('@');
    specialCharacters.add('#');
    specialCharacters.add('$');
    specialCharacters.add('%');
    specialCharacters.add('^');
    specialCharacters.add('&');
    specialCharacters.add('*');
    specialCharacters.add('?');
    specialCharacters.add('`');
    specialCharacters.add('~');
    
  }

  /**
   * initialsBackgroundColor can only reach indexes 0 to 7. Colours past the eighth are never
   * picked, and a shorter list sends the missing indexes to grey.
   */
  private static final List<Integer> initialsBackgrounds = new ArrayList<Integer>();
  
  static {
    initialsBackgrounds.add(ColorResourceIds.initials_background_1);
    initialsBackgrounds.add(ColorResourceIds.initials_background_2);
    initialsBackgrounds.add(ColorResourceIds.initials_background_3);
    initialsBackgrounds.add(ColorResourceIds.initials_background_4);
    initialsBackgrounds.add(ColorResourceIds.initials_background_5);
    initialsBackgrounds.add(ColorResourceIds.initials_background_6);
    initialsBackgrounds.add(ColorResourceIds.initials_background_7);
    initialsBackgrounds.add(ColorResourceIds.initials_background_8);
  }

  /**
   * Each name maps to the very StringBuilder returned to callers, so a caller that edits it
   * changes later results for that name.
   */
  private static HashMap<String, StringBuilder> initialsCache = new HashMap<String, StringBuilder>();

  /**
   * Callers get a read-only view; the set is filled only by the static block.
   */
  public static Set<Character> getSpecialCharacters() {
    return Collections.unmodifiableSet(specialCharacters);
  }

  public static List<Integer> getInitialsBackgrounds() {
    return Collections.unmodifiableList(initialsBackgrounds);
  }

  public static boolean isTwoPane(Context context) {
    if (context == null) {
      return false;
    }
    return context.getResources().getBoolean(BoolResourceIds.is_two_pane);
  }

  /**
   * Returns -1 for unknown presence values, and for Offline unless showOffline is true.
   */
  public static int presenceIcon(String presence, boolean showOffline) {
    int icon = -1;
    if ("Online".equals(presence)) icon = DrawableIds.ic_online;
    else if ("Busy".equals(presence)) icon = DrawableIds.ic_busy;
    else if ("Away".equals(presence)) icon = DrawableIds.ic_away;
    else if ("Offline".equals(presence) && showOffline)
      icon = DrawableIds.ic_offline;
    return icon;
  }

  /**
   * Two initials: the first usable character of the name, then the first
   * usable character after a space or else the second usable character.
   */
  public static StringBuilder initials(String name) {
    
    StringBuilder initials = null;
    
    // A null name is cached as well and yields two spaces.
    if(!initialsCache.containsKey(name)) {
      initials = new StringBuilder();
      // Both slots start as spaces, so a name with no usable character yields two spaces.
      initials.append("  ");
      boolean secondPending = true;
      boolean useSpace = true;
      boolean specialChar = false;
      if (!TextUtils.isEmpty(name)) {
        for (int i = 0; i < name.length(); i++) {
          
          // Traced for "john smith": j fills slot 0, o fills slot 1 here, and then s, which
          // follows a space, overwrites slot 1, giving "JS".
          if(!useSpace && secondPending && !getSpecialCharacters().contains(name.charAt(i))) {
            initials.setCharAt(1, Character.toUpperCase(name.charAt(i)));
            secondPending = false;
          }
          
          if(useSpace && !getSpecialCharacters().contains(name.charAt(i))) {
            initials.setCharAt(0, Character.toUpperCase(name.charAt(i)));
            useSpace = false;
          }
          
          // Each later word start overwrites slot 1, so "a b c" gives "AC". With "ann (bob", the
          // "(" after the space is special and sets specialChar, so b still becomes the second
          // initial, giving "AB".
          if(specialChar || i > 0 && name.charAt(i-1) == ' ') {
            if(!getSpecialCharacters().contains(name.charAt(i))) {
              initials.setCharAt(1, Character.toUpperCase(name.charAt(i)));
              specialChar = false;
            } else {
              specialChar = true;
            }
          }
        }
      }
      
      initialsCache.put(name, initials);
    } else {
      initials = initialsCache.get(name);
    }
    
    return initials;
  }

  public static int initialsBackgroundColor(String id) {
    // Adding 8 before the second modulo maps negative hash codes into 0..7; for example, a hash of
    // -3 gives (-3 + 8) % 8 = 5. The id must not be null.
    int index = (id.hashCode() % 8 + 8) % 8;
    if (index < 0 || index >= UiUtils.getInitialsBackgrounds().size()) {
      return ColorResourceIds.LIGHT_GREY;
    }
    return UiUtils.getInitialsBackgrounds().get(index);
  }

  public static boolean isUnsupported() {
    return false;
  }

  public static void promptCredentials(AccountDetails details,
      String message, boolean checkAppForeground) {
    // With checkAppForeground set, nothing happens while the app is in the background.
    if (checkAppForeground && !ActivityTracker.getInstance().isInForeground()) {
      FileLogger.debug(TAG, "App not in foreground, skipping prompt for credentials");
      return;
    }
    Intent i = new Intent(
        MaaS360SecureChatApplication.getInstance(), ChatLoginActivity.class);
    // The activity starts from the application context, so it needs a new task; clearing the task
    // leaves the login screen as its only activity.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // Null details prefill an empty username, domain and chat id.
    String username = (details != null) ? details.getUsername() : "";
    String domain = (details != null) ? details.getDomain() : "";
    String userChatId = (details != null) ? details.getChatUserId() : ""; 
    i.putExtra("USERNAME_TO_PREPOPULATE", username);
    i.putExtra("DOMAIN_TO_PREPOPULATE", domain);
    i.putExtra("INFORMATIONAL_MSG", message);
    i.putExtra("USER_CHAT_ID_TO_PREPOPULATE", userChatId);
    MaaS360SecureChatApplication.getInstance().startActivity(i);
  }

  public static SpannableStringBuilder formatTimestamp(long timestamp) {
    Context ctx = MaaS360SecureChatApplication.getInstance();
    SpannableStringBuilder sb = new SpannableStringBuilder();
    // Every branch bolds only the leading label (today, yesterday or the date) and appends the
    // time in plain text after a space.
    if (DateUtils.isToday(timestamp)) {
      sb.append(ctx.getResources().getString(StringIds.conversation_view_today_timestamp));
      sb.setSpan(boldSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      sb.append(" " + formatTime(ctx, timestamp));
    }
    else if (isYesterday(timestamp)) {
      sb.append(ctx.getResources().getString(StringIds.conversation_view_yesterday_timestamp));
      sb.setSpan(boldSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      sb.append(" " + formatTime(ctx, timestamp));
    }
    else {
      sb.append(formatDate(ctx, timestamp));
      sb.setSpan(boldSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      sb.append(" " + formatTime(ctx, timestamp));
    }
    return sb;
  }

  private static String formatTime(Context context, long timestamp) {
    return DateUtils.formatDateTime(context, timestamp,
        DateUtils.FORMAT_SHOW_TIME);
  }

  private static String formatDate(Context context, long timestamp) {
    int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
    return DateUtils.formatDateTime(context, timestamp, flags);
  }

  /**
   * Compares the timestamp's day of year and year with those of the day before now, so 31 December
   * counts as yesterday on 1 January.
   */
  private static boolean isYesterday(long timestamp) {
    Calendar today = Calendar.getInstance();
    Calendar yday = Calendar.getInstance();
    yday.setTimeInMillis(timestamp);
    today.add(Calendar.DAY_OF_YEAR, -1);
    return (today.get(Calendar.DAY_OF_YEAR) == yday.get(Calendar.DAY_OF_YEAR))
        && (today.get(Calendar.YEAR) == yday.get(Calendar.YEAR));
  }

  /**
   * Returns null for any type not listed. For joined and left messages, the bold span covers the
   * first name.length() characters of the formatted text.
   */
  public static SpannableStringBuilder systemMessage(String type, String name) {
    SpannableStringBuilder message = null;
    Context ctx = MaaS360SecureChatApplication.getInstance();
    if ("participantAdded".equals(type)) {
      message = styledText(ctx.getString(StringIds.participantJoined, name),
          name.length());
    }
    else if ("participantRemoved".equals(type)) {
      message = styledText(ctx.getString(StringIds.participantLeft, name),
          name.length());
    }
    else if ("inviteAcceptedElsewhere".equals(type)) {
      message = styledText(ctx.getString(StringIds.invite_accepted_elsewhere),
          0);
    }
    else if ("missedConversation".equals(type)) {
      message = styledText(ctx.getString(StringIds.conversation_missed), 0);
    }
    else if ("localParticipantEjected".equals(type)) {
      message = styledText(ctx.getString(StringIds.local_user_ejected), 0);
    }
    else if ("conversationEnded".equals(type)) {
      message = styledText(ctx.getString(StringIds.conversation_ended), 0);
    }
    return message;
  }
  
  public static SpannableStringBuilder styledText(String text, int boldLength) {
    SpannableStringBuilder sb = new SpannableStringBuilder();
    sb.append(text);
    // A zero or negative boldLength leaves the text plain.
    if (boldLength > 0) {
      sb.setSpan(boldSpan, 0, boldLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return sb;
  }

  public static void hideKeyboard(View editor) {
    Context context = MaaS360SecureChatApplication.getInstance();
    // A null editor does nothing; otherwise the keyboard is hidden using the editor's window
    // token.
    if (editor != null) {
      InputMethodManager imm = (InputMethodManager) context
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
    }
  }

  public static String cleanText(String name) {
    return LyncUtils.stripSipPrefix(name);
  }

  public static void tintSearchCursor(SearchView search) {
    EditText editText = (EditText) search.findViewById(ViewIds.search_src_text);
    try {
      // Sets TextView's private cursor drawable field through reflection. If the field is missing
      // or access fails, the error is logged and the default cursor stays.
      Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
      field.setAccessible(true);
      field.set(editText, DrawableIds.cursor);
    }
    catch (Exception e) {
      FileLogger.error(TAG, e);
    }
  }
  
  /**
   * Only Spannable text is changed. Each URLSpan is replaced by a LinkSpan with the same range and
   * flags, so clicks go through openLink with this activity.
   */
  public static void linkifyUrls(TextView view, final Activity activity) {
    CharSequence text = view.getText();
    if (text instanceof Spannable) {
      Spannable sp = (Spannable) text;
      URLSpan[] urls = sp.getSpans(0, sp.length(), URLSpan.class);
      for (URLSpan url : urls) {
        int start = sp.getSpanStart(url);
        int end = sp.getSpanEnd(url);
        int flags = sp.getSpanFlags(url);
        LinkSpan span = new LinkSpan(url.getURL(), activity);
        sp.removeSpan(url);
        sp.setSpan(span, start, end, flags);
      }
    }
  }
  
  public static boolean openLink(Activity activity, String url) {
    // The lock turned off here for tel and mailto links is turned back on after the launch
    // attempt, whether or not it succeeded.
    if (url.startsWith("tel") || url.startsWith("mailto")) {
      FeatureFlags.getInstance().setContainerLockEnabled(false);
    }
    // A null activity skips the launch; the method returns true in every case.
    if (activity != null) {
      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      i.addCategory(Intent.CATEGORY_BROWSABLE);
      i.putExtra(Browser.EXTRA_APPLICATION_ID,
          activity.getPackageName());
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      try {
        activity.startActivity(i);
      }
      catch (ActivityNotFoundException e) {
        FileLogger.error(TAG, e);
      }
    }
    FeatureFlags.getInstance().setContainerLockEnabled(true); 
    return true;
  }
  
  /**
   * Restarts a loader that exists and is started, so the new args take effect. Otherwise
   * initLoader creates it or reuses the one that exists but is not started.
   */
  public static <Cursor> void initOrRestartLoader(int id, Bundle args,
      LoaderManager.LoaderCallbacks<Cursor> callback,
      LoaderManager manager) {
    Loader<Cursor> loader = manager.getLoader(id);
    if (loader != null && loader.isStarted()) {
      manager.restartLoader(id, args, callback);
    }
    else {
      manager.initLoader(id, args, callback);
    }
  }
  
  public static SpannableStringBuilder highlightMatch(String original, String match) {
    SpannableStringBuilder highlightedText = new SpannableStringBuilder(original);

    // Only the first case-insensitive occurrence is coloured; for example, "Hello hello" with
    // match "HELLO" colours characters 0 to 5.
    if (!TextUtils.isEmpty(match)
        && original.toLowerCase().contains(match.toLowerCase())) {
      int start = original.toLowerCase().indexOf(match.toLowerCase());
      int colorOflatestMessage = Color.rgb(0, 0x8F, 0xC2);
      highlightedText.setSpan(new ForegroundColorSpan(colorOflatestMessage),
          start, start + match.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    return highlightedText;
  }
  
  /**
   * Uses the same match rule as highlightMatch, but gives the first occurrence a light yellow
   * background and black text.
   */
  public static SpannableStringBuilder highlightMatchWithBackground(
      String original, String match) {
    SpannableStringBuilder highlightedText = new SpannableStringBuilder(original);

    if (!TextUtils.isEmpty(match)
        && original.toLowerCase().contains(match.toLowerCase())) {
      int start = original.toLowerCase().indexOf(match.toLowerCase());
      int colorOflatestMessage = Color.rgb(0xFF, 0xFF, 0x66);
      highlightedText.setSpan(new BackgroundColorSpan(colorOflatestMessage),
          start, start + match.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      colorOflatestMessage = Color.rgb(0x00, 0x00, 0x00);
      highlightedText.setSpan(new ForegroundColorSpan(colorOflatestMessage),
          start, start + match.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    return highlightedText;
  }
  
  /**
   * URLSpan whose click opens its URL through openLink with the stored activity.
   */
  private static class LinkSpan extends URLSpan {
    private Activity activity;

    public LinkSpan(String url, Activity activity) {
      super(url);
      this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
      UiUtils.openLink(activity, getURL());
    }
  }
}
