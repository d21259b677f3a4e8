/*
 * Lets the user pick a Bluetooth printer and its type and returns both to the caller as an
 * activity result. onCreate lists already paired devices and registers one receiver for
 * device-found and discovery-finished broadcasts. The scan button starts discovery; each device
 * found is added or updated in the adapter by address, and the finish broadcast restores the idle
 * screen. Tapping a row with a valid address returns RESULT_OK with the address and the type
 * chosen in the radio group, while Back returns RESULT_FIRST_USER. onDestroy cancels discovery and
 * unregisters the receiver.
 */
package ro.elmerio.control.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Set;

import ro.elmerio.control.R;
import ro.elmerio.control.model.PrinterItem;
import ro.elmerio.control.ui.adapter.PrinterAdapter;

public class PrinterListActivity extends AppCompatActivity {

    /**
     * Extra keys under which finishActivityWithResult stores the address and the type.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_DEVICE_TYPE = "device_type";

    /**
     * This constant has no initializer, so its value is 0; the three printer types are 0, 1 and 2.
     */
    public static int DEVICE_DATECS;
    public static int DEVICE_ZEBRA = 1;
    public static int DEVICE_ZEBRA_ZQ220 = 2;

    private PrinterAdapter mPrinterAdapter;
    private BluetoothAdapter mBtAdapter;
    private Button btnScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);        // Setup the window
        setContentView(R.layout.device_list);
        // Stays in effect unless a selection sets RESULT_OK or Back sets RESULT_FIRST_USER.
        setResult(Activity.RESULT_CANCELED);                                // Set result CANCELED in case the user backs out


        mBtAdapter = BluetoothAdapter.getDefaultAdapter();                          // Get the local Bluetooth adapter
        mPrinterAdapter = new PrinterAdapter(this);                                 // Initialize array adapters

        ListView deviceListView = findViewById(R.id.devices_list);       // Find and set up the ListView
        deviceListView.setAdapter(mPrinterAdapter);
        deviceListView.setOnItemClickListener(mPrinterClickListener);

        btnScan = findViewById(R.id.scan);                                         // Find and set up the Button
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });

        // înregistrează un broadcast receiver pentru când se găsesc dispozitive noi
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The receiver is registered twice with separate filters. onReceive branches on the
        // action, and the single unregisterReceiver call in onDestroy removes both registrations.
        this.registerReceiver(mReceiver, filter);

        // înregistrează un broadcast receiver când se termină scanarea
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);

        // With no adapter or Bluetooth turned off, the scan layout is hidden and no paired devices
        // are listed; otherwise the disabled title is hidden.
        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            findViewById(R.id.scanLayout).setVisibility(View.GONE);

        } else {
            // obține dispozitivele deja asociate
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

            // adaugă dispozitivele asociate în ArrayAdapter
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // Paired devices get the paired icon; the list refreshes after each device is
                    // added.
                    mPrinterAdapter.add(device.getName(), device.getAddress(), R.drawable.bluetooth_paired);
                    mPrinterAdapter.notifyDataSetChanged();
                }
            }

            findViewById(R.id.title_disabled).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBtAdapter != null) {                                                   // Make sure we're not doing discovery anymore
            mBtAdapter.cancelDiscovery();
        }

        this.unregisterReceiver(mReceiver);                                         // Unregister broadcast listeners
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handled on key-up, so Back yields RESULT_FIRST_USER instead of the default
            // RESULT_CANCELED.
            setResult(Activity.RESULT_FIRST_USER);
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void finishActivityWithResult(String address, int deviceType) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);

        // Selection is the only path that returns RESULT_OK.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void doDiscovery() {
        setProgressBarIndeterminateVisibility(true);                                // indicate scanning in the title
        setTitle(R.string.title_scanning);

        // Scanning stays disabled until ACTION_DISCOVERY_FINISHED re-enables it, or until a
        // discovery fails to start (no ACTION_DISCOVERY_FINISHED follows then).
        btnScan.setEnabled(false);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);

        // A running scan is stopped before a new one is started.
        if (mBtAdapter.isDiscovering()) {                                           // If we're already discovering, stop it
            mBtAdapter.cancelDiscovery();
        }

        // On failure the button is enabled and the spinner hidden right away; the title and the
        // title-bar progress keep their scanning state.
        if (!mBtAdapter.startDiscovery()) {                                         // Request discover from BluetoothAdapter
            btnScan.setEnabled(true);
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }

    private final OnItemClickListener mPrinterClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            mBtAdapter.cancelDiscovery();                                           // Cancel discovery because it's costly and we're about to connect

            PrinterItem printer = (PrinterItem) mPrinterAdapter.getItem(position);
            String address = printer.getAddress();

            // Rows with an invalid address are ignored. If no radio button is checked,
            // getCheckedRadioButtonId returns -1, matches no branch, and the activity stays open.
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                RadioGroup tipImprimantaRadioGroup = findViewById(R.id.tip_imprimanta);
                RadioButton radioDatecs = findViewById(R.id.radio_datecs) ;
                RadioButton radioZebra = findViewById(R.id.radio_zebra);
                RadioButton radioZebra220 = findViewById(R.id.radio_zebra_220);

                int selectedId = tipImprimantaRadioGroup.getCheckedRadioButtonId();
                if (selectedId == radioDatecs.getId()) {
                    finishActivityWithResult(address, DEVICE_DATECS);

                } else if (selectedId == radioZebra.getId()) {
                    finishActivityWithResult(address, DEVICE_ZEBRA);

                } else if (selectedId == radioZebra220.getId()) {
                    finishActivityWithResult(address, DEVICE_ZEBRA_ZQ220);
                }
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The found device arrives as a parcelable extra of the broadcast.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean paired = device.getBondState() == BluetoothDevice.BOND_BONDED;
                int icon = paired ? R.drawable.bluetooth_paired : R.drawable.bluetooth;

                // Lookup by address keeps one row per device: a device that is found again, or is
                // already paired, has its name and icon updated in place instead of being added
                // twice.
                PrinterItem printer = mPrinterAdapter.find(device.getAddress());

                if (printer == null) {
                    mPrinterAdapter.add(device.getName(), device.getAddress(), icon);
                    mPrinterAdapter.notifyDataSetChanged();

                } else {
                    printer.setName(device.getName());
                    printer.setIcon(icon);
                    mPrinterAdapter.notifyDataSetChanged();
                }

            // când discovery-ul este terminat, schimbă titlul
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery has ended, so the title returns to device selection, the scan layout
                // shows, the spinner hides and scanning can start again.
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.title_select_device);

                findViewById(R.id.scanLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.progress).setVisibility(View.GONE);

                btnScan.setEnabled(true);
            }
        }
    };

}
