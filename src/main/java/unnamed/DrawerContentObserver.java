/*
 * Refreshes the owning drawer's list from its session entries whenever observed content changes,
 * skipping the refresh once the owner has no activity or it is finishing.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class DrawerContentObserver extends ContentObserver {
   final NavigationDrawerFragment owner;

   public DrawerContentObserver(NavigationDrawerFragment owner, Handler handler) {
      super(handler);
      this.owner = owner;
   }

   public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      // The owner clears activity in onDestroy, so this check stops updates after destruction.
      if (owner.activity != null && !owner.activity.isFinishing()) {
         owner.drawerAdapter.setItems(owner.session.getEntries());
         owner.drawerAdapter.notifyDataSetChanged();
      }

   }

   public void onChange(boolean selfChange, Uri uri) {
      super.onChange(selfChange, uri);
      if (owner.activity != null && !owner.activity.isFinishing()) {
         owner.drawerAdapter.setItems(owner.session.getEntries());
         owner.drawerAdapter.notifyDataSetChanged();
      }

   }
}
