/*
 * Builds the navigation drawer header: it inflates the layout into this view, shows the account
 * name, and wires up the icons. The launcher icon hands the activity to SdkActivationManager, and
 * the chat icon only shows a toast. The email, calendar and contacts icons each start a MAIN
 * activity by category, then finish the current one. Every click handler casts getContext() to
 * Activity, so this view must be created with an Activity context.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class NavigationHeaderView extends LinearLayout {

	public NavigationHeaderView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the returned view is this layout and the lookups below search
		// inside it.
		View layout = inflater.inflate(LayoutIds2.navigation_drawer_header_item, this, true);

		AccountDetails account = AccountDetails.loadAccount();

		TextView userName = ((TextView) layout.findViewById(ViewIds.accountDisplayName));
		// With no stored account, the name shows empty.
		userName.setText(account != null ? account.getDisplayNameOrUsername() : "");

		ImageView mainIcon = (ImageView) layout.findViewById(ViewIds.navigation_launcher);
		mainIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SdkActivationManager.finishAndReturnToMaas((Activity) getContext());
			}
		});

		ImageView chatIcon = (ImageView) layout.findViewById(ViewIds.navigation_chat);
		// The chat icon starts nothing; a tap only shows a message.
		chatIcon.setEnabled(true);
		chatIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(getContext(), getContext().getResources().getString(StringIds3.chat_navigation_drawer_message), Toast.LENGTH_SHORT).show();
			}
		});

		ImageView emailIcon = (ImageView) layout.findViewById(ViewIds.navigation_email);
		emailIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.addCategory("com.zalrenex.maas360.android.APP_EMAIL");
				intent.setAction(Intent.ACTION_MAIN);
				// finish() runs only after startActivity succeeds. When no activity matches the
				// category, the exception is caught and the current screen stays.
				try {
					getContext().startActivity(intent);
					((Activity) getContext()).finish();
				} catch (ActivityNotFoundException e) {
					// No app handles this category; stay on the current screen.
				}
			}
		});

		ImageView calendarIcon = (ImageView) layout.findViewById(ViewIds.navigation_calendar);
		calendarIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.addCategory("com.zalrenex.maas360.android.APP_CALENDAR");
				intent.setAction(Intent.ACTION_MAIN);
				// Same launch-then-finish pattern as the email icon, using the calendar category.
				try {
					getContext().startActivity(intent);
					((Activity) getContext()).finish();
				} catch (ActivityNotFoundException e) {
					// No app handles this category; stay on the current screen.
				}
			}
		});

		ImageView contactIcon = (ImageView) layout.findViewById(ViewIds.navigation_contact);
		contactIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.addCategory("com.zalrenex.maas360.android.APP_CONTACTS");
				intent.setAction(Intent.ACTION_MAIN);
				// Same launch-then-finish pattern, using the contacts category.
				try {
					getContext().startActivity(intent);
					((Activity) getContext()).finish();
				} catch (ActivityNotFoundException e) {
					// No app handles this category; stay on the current screen.
				}
			}
		});
	}
}
