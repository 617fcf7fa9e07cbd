/*
 * Callbacks for a clicked view and a selected item position.
 */
package unnamed;

import android.view.View;

public interface ViewActionListener {

  void onViewClicked(View view);

  void onItemSelected(int position);

}
