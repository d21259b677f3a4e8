/*
 * Holds a printer's name, address and icon resource id; the name and icon can be changed after
 * construction but the address cannot.
 */
package ro.elmerio.control.model;

import android.util.Log;

public class PrinterItem {
    private static final String TAG="PrinterItem";

    private String mName;
    private String mAddress;
    private int mIconResId;

    public PrinterItem(String name, String address, int iconResId) {
        mName = name;
        mAddress = address;
        mIconResId = iconResId;
    }

    public String getName() {
        return mName;
    }
    public void setName(String name)
    {
        mName = name;
    }
    public String getAddress() {
        // Each call logs the address at info level under the PrinterItem tag.
        Log.i(TAG, "Address name = "+mAddress);
        return mAddress;
    }

    public int getIcon() {
        return mIconResId;
    }
    public void setIcon(int icon)
    {
        mIconResId = icon;
    }

}
