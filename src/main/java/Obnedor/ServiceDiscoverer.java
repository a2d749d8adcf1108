/*
 * Finds a nearby Bluetooth device offering the service with the fixed 128-bit UUID and reports one
 * string to a KeyHandler. The constructor starts a general inquiry, and deviceDiscovered gathers
 * distinct devices. inquiryCompleted starts one service search per device, and servicesDiscovered
 * collects the returned records. When serviceSearchCompleted has seen every search end, it sends
 * the first record's connection URL; each failure path sends an error code string instead.
 */
package Obnedor;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class ServiceDiscoverer implements DiscoveryListener {
	private static final UUID serviceUuid = new UUID("16D80E649DC44a6aB2FE3C857AB009D2", false);
	private KeyHandler listener = null;
	private DiscoveryAgent agent = null;
	private Vector devices = new Vector();
	private Vector services = new Vector();
	private int[] pendingSearches;
	private UUID[] searchUuids;
	private int[] transactionIds = null;
	private String result = null;

	ServiceDiscoverer(KeyHandler listener) {
		this.listener = listener;
		searchUuids = new UUID[1];
		searchUuids[0] = serviceUuid;
		try {
			LocalDevice device = LocalDevice.getLocalDevice();
			agent = device.getDiscoveryAgent();
			agent.startInquiry(DiscoveryAgent.GIAC, this);
		} catch (BluetoothStateException e) {
			System.err.println("Can't initialize bluetooth: " + e);
			result = "error_00";
			notifyListener();
		}
	}

	public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
		if (devices.indexOf(btDevice) == -1) {
			devices.addElement(btDevice);
		}
	}

	public final synchronized void inquiryCompleted(int discType) {
		switch (discType) {
			case DiscoveryListener.INQUIRY_COMPLETED:
				if (devices.size() == 0) {
					result = "error_03";
					notifyListener();
					break;
				}
				// Records from an earlier round are cleared, and pendingSearches holds one
				// transaction id per device, in device order.
				services.removeAllElements();
				pendingSearches = new int[devices.size()];
				boolean searchStarted = false;
				for (int i = 0; i < devices.size(); i++) {
					RemoteDevice device = (RemoteDevice) devices.elementAt(i);
					try {
						pendingSearches[i] = agent.searchServices(null, searchUuids, device, this);
						searchStarted = true;
					} catch (BluetoothStateException e) {
						System.err.println("Can't search services for: " + device.getBluetoothAddress() + " due to " + e);
						// A search that fails to start after another has started is marked -2
						// and started again when a running search completes; one that fails
						// before any has started is marked -1, like a finished one, so
						// completion does not wait for it; "error_05" is sent only when none
						// start.
						pendingSearches[i] = searchStarted ? -2 : -1;
					}
				}
				if (!searchStarted) {
					result = "error_05";
					notifyListener();
					break;
				}
				break;
			case DiscoveryListener.INQUIRY_TERMINATED:
				result = "error_02";
				devices.removeAllElements();
				notifyListener();
				break;
			case DiscoveryListener.INQUIRY_ERROR:
				result = "error_01";
				devices.removeAllElements();
				notifyListener();
				break;
			default:
				System.err.println("system error: unexpected device discovery code: " + discType);
				result = "error_04";
				devices.removeAllElements();
				notifyListener();
				break;
		}
	}

	/**
	 * The parameter shadows the field, hence this.services; records from all devices gather in
	 * arrival order.
	 */
	public final void servicesDiscovered(int transId, ServiceRecord[] services) {
		for (int i = 0; i < services.length; i++) {
			this.services.addElement(services[i]);
		}
	}

	public final synchronized void serviceSearchCompleted(int transId, int respCode) {
		int index = -1;
		// An unknown transaction id is only logged, yet the remaining ids are still checked for
		// completion.
		for (int i = 0; i < pendingSearches.length; i++) {
			if (pendingSearches[i] == transId) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			System.err.println("Unexpected transaction index: " + transId);
		} else {
			pendingSearches[index] = -1;
		}
		startDeferredSearches();
		for (int i = 0; i < pendingSearches.length; i++) {
			if (pendingSearches[i] != -1) {
				// Still waiting for more search results
				return;
			}
		}
		// All searches completed
		if (services.size() > 0) {
			// getConnectionURL(0, false) asks for no authentication or encryption and does not
			// require the master role.
			String connectionUrl = ((ServiceRecord) services.elementAt(0)).getConnectionURL(0, false);
			result = connectionUrl;
			notifyListener();
		} else {
			result = "error_06";
			notifyListener();
		}
	}

	private void startDeferredSearches() {
		for (int i = 0; i < pendingSearches.length; i++) {
			if (pendingSearches[i] != -2) {
				continue;
			}
			RemoteDevice device = (RemoteDevice) devices.elementAt(i);
			try {
				pendingSearches[i] = agent.searchServices(null, searchUuids, device, this);
			} catch (BluetoothStateException e) {
				for (int j = 0; j < pendingSearches.length; j++) {
					if (pendingSearches[j] != -1 && pendingSearches[j] != -2) {
						// Tried again when a running search completes
						return;
					}
				}
				System.err.println("Can't search services for: " + device.getBluetoothAddress() + " due to " + e);
				pendingSearches[i] = -1;
			}
		}
	}

	private void notifyListener() {
		listener.onResult(result);
	}
}
