/*
 * Listens to a spinner on a ForceUpgradeActivity and saves the chosen deferral interval together
 * with the current time through ForceUpgradeActivity.savePreferences. In pure soft-block mode the
 * interval comes from the day table, otherwise from the hour table.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalrenex.maas360.android.utilities.ForceUpgradeActivity;

public class UpgradeSpinnerListener implements AdapterView.OnItemSelectedListener {
 
    final ForceUpgradeActivity activity;
    
  
    public UpgradeSpinnerListener(ForceUpgradeActivity a)
    {
        activity = a;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
            int position, long id) {       
        
        if(ForceUpgradeActivity.isPureSoftBlockMode(activity)){
            // position indexes straight into the interval array, so the spinner entries must match
            // the array's order and count, or an ArrayIndexOutOfBoundsException is thrown.
            ForceUpgradeActivity.savePreferences(activity, ForceUpgradeActivity.getDayIntervals()[position], System.currentTimeMillis());
        }else{
            ForceUpgradeActivity.savePreferences(activity, ForceUpgradeActivity.getHourIntervals()[position], System.currentTimeMillis());    
        }
        
        // Position 0 saves its interval but keeps the screen open; any other position, for example
        // 2, saves interval [2], sends the cancel broadcast and closes the activity.
        if(position != 0){
	        ForceUpgradeActivity.sendCancelBroadcast(activity);
	        activity.finish();
        }
    }
	
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Saves -1 for both the interval and the time when the selection is cleared.
        ForceUpgradeActivity.savePreferences(activity, -1L, -1L);
    }
}
