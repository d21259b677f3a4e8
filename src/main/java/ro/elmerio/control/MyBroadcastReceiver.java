/*
 * Keeps MainActivity.listaStatusuri as a list of warning messages, each held at most once.
 * Bluetooth, connectivity, location-provider and Bluetooth-disconnect broadcasts each add or
 * remove one message. When MainActivity is active, the info text is rebuilt from the list through
 * setTextStatusuri. After every broadcast, the info view is shown if any warning remains and
 * hidden otherwise. Bluetooth turning off and an ACL disconnect both clear the shared printer
 * fields in ControlApp.
 */
package ro.elmerio.control;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Toast;

import ro.elmerio.control.ui.activity.MainActivity;
import ro.elmerio.control.util.NetworkUtil;

public class MyBroadcastReceiver extends BroadcastReceiver {
  public MyBroadcastReceiver() {}

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // A missing state extra gives -1, which is not STATE_OFF, so the Bluetooth warning is removed.
    if (BluetoothAdapter.ACTION_STATE_CHANGED
      .equals(action)) { // when user changes his/her bluetooth state
      final int state =
        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

      // Only STATE_OFF adds the warning; STATE_TURNING_OFF and every other state go to the else
      // branch and remove it.
      if (state == BluetoothAdapter.STATE_OFF) {
        if (!MainActivity.listaStatusuri.contains(
          "Bluetooth inactiv.")) MainActivity.listaStatusuri.add(
          "Bluetooth inactiv.");

        if (MainActivity.active) {
          if (MainActivity.infoTextView != null) {
            MainActivity.infoTextView.setText(
              MainActivity.setTextStatusuri(
                MainActivity.listaStatusuri));
          }
          MainActivity.layoutImprimantaDeconectata.setVisibility(
            View.VISIBLE);
        }
        // ---disconnect the printer---
        ControlApp.thePrinterConn = null;
        // Both printer references are cleared because the Bluetooth link behind them is gone.
        ControlApp.mPrinter = null;
      } else {
        MainActivity.listaStatusuri.remove("Bluetooth inactiv.");

        if (MainActivity.active) {
          if (MainActivity.infoTextView != null) {
            MainActivity.infoTextView.setText(
              MainActivity.setTextStatusuri(
                MainActivity.listaStatusuri));
          }
        }
      }
    } else if (action.equals(
      ConnectivityManager.CONNECTIVITY_ACTION)) { // when user changes
      // his/her
      // Wifi state
      if (NetworkUtil.getConnectivityStatusString(context).equals("")) {
        // When NetworkUtil returns an empty string, the Internet warning is removed; any non-empty
        // string adds it, but only once.
        MainActivity.listaStatusuri.remove("Internet inactiv.");
      } else if (!MainActivity.listaStatusuri.contains("Internet inactiv.")) {
        MainActivity.listaStatusuri.add("Internet inactiv.");
      }

      if (MainActivity.active) {
        if (MainActivity.infoTextView != null) {
          MainActivity.infoTextView.setText(
            MainActivity.setTextStatusuri(MainActivity.listaStatusuri));
        }
      }
    } else if (action.equals(
      LocationManager
        .PROVIDERS_CHANGED_ACTION)) { // This is to check the GPS

      LocationManager lm =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

      // The warning is added unless both providers are enabled; for example, GPS on with the
      // network provider off still adds it.
      if (!(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {

        if (!MainActivity.listaStatusuri.contains(
          "GPS inactiv.")) MainActivity.listaStatusuri.add("GPS inactiv.");
      } else {
        MainActivity.listaStatusuri.remove("GPS inactiv.");
      }
      if (MainActivity.active) {
        if (MainActivity.infoTextView != null) {
          MainActivity.infoTextView.setText(
            MainActivity.setTextStatusuri(MainActivity.listaStatusuri));
        }
      }
    } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
      // This branch checks for null because a Bluetooth device can disconnect while the layout has
      // not been created.
      if (MainActivity.layoutImprimantaDeconectata != null) {
        MainActivity.layoutImprimantaDeconectata.setVisibility(View.VISIBLE);
      }
      Toast.makeText(
        context,
        "Conexiunea cu imprimanta s-a pierdut",
        Toast.LENGTH_LONG)
        .show();
      ControlApp.thePrinterConn = null;
      ControlApp.mPrinter = null;
    }

    // This check runs for every action, including ones that matched no branch, so the view always
    // matches the list even when MainActivity is inactive.
    if (MainActivity.listaStatusuri.size() > 0) {
      if (MainActivity.infoTextView != null) {
        MainActivity.infoTextView.setVisibility(View.VISIBLE);
      }
    } else {
      if (MainActivity.infoTextView != null) {
        MainActivity.infoTextView.setVisibility(View.GONE);
      }
    }
  } // onReceive
    }
