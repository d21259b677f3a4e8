package ro.elmerio.control.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ro.elmerio.control.databinding.DeviceItemBinding;
import ro.elmerio.control.model.PrinterItem;

/**
 * Bluetooth devices shown in the printer list, one device_item row each.
 */
public class PrinterAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<PrinterItem> printers = new ArrayList<>();

    public PrinterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void add(String name, String address, int iconResId) {
        printers.add(new PrinterItem(name, address, iconResId));
    }

    /**
     * The device with this address, or null when it is not listed.
     */
    public PrinterItem find(String address) {
        for (PrinterItem printer : printers) {
            if (printer.getAddress().equals(address)) {
                return printer;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return printers.size();
    }

    @Override
    public Object getItem(int position) {
        return printers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceItemBinding binding = convertView == null
                ? DeviceItemBinding.inflate(inflater, parent, false)
                : DeviceItemBinding.bind(convertView);
        PrinterItem printer = printers.get(position);
        binding.icon.setImageResource(printer.getIcon());
        binding.name.setText(printer.getName());
        binding.address.setText(printer.getAddress());
        return binding.getRoot();
    }
}
