/*
 * Lets the player pick the other phone. Bonded devices are listed at once, then discovery adds
 * each device it finds that is not bonded. The result starts as cancelled, so leaving without a
 * pick returns RESULT_CANCELED. A tap stops discovery, takes the address off the end of the row
 * and finishes.
 */
package jp.brinetor.cf2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists paired and discovered devices ("name\naddress"); a pick returns RESULT_OK with the
 * address in EXTRA_DEVICE_ADDRESS.
 */
public class DeviceList extends Activity {
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter m_Adapter;
	private ArrayAdapter<String> m_Devices;

	private final BroadcastReceiver m_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices were already added in onCreate, so they are skipped here to avoid
				// a second entry.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					m_Devices.add(device.getName() + "\n" + device.getAddress());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Select a device to connect");
		setResult(Activity.RESULT_CANCELED);

		m_Devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = new ListView(this);
		list.setAdapter(m_Devices);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Discovery is stopped before returning, since it slows a connection down.
				m_Adapter.cancelDiscovery();
				String szItem = m_Devices.getItem(position);
				Intent intent = new Intent();
				// A Bluetooth address is always 17 characters (six hex pairs and five colons), so
				// the last 17 characters of "name\naddress" are the address, whatever the name.
				intent.putExtra(EXTRA_DEVICE_ADDRESS, szItem.substring(szItem.length() - 17));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		setContentView(list);

		m_Adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : m_Adapter.getBondedDevices()) {
			m_Devices.add(device.getName() + "\n" + device.getAddress());
		}
		// The receiver is registered before discovery starts, so no found device is missed.
		registerReceiver(m_Receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		m_Adapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery may still be running if the screen closes without a pick; the unregister
		// matches the registration in onCreate.
		m_Adapter.cancelDiscovery();
		unregisterReceiver(m_Receiver);
	}
}
