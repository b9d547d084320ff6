package com.fenvinix.row.calls.tinkerLibs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

/**
 * Watches the Bluetooth headset profile, so the app can tell whether a headset is connected.
 */
public class BluetoothManager implements BluetoothProfile.ServiceListener {
    private static BluetoothManager instance;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    /** A headset is available when the headset profile reports a connected device. */
    public boolean isBluetoothHeadsetAvailable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mBluetoothHeadset != null
                && !mBluetoothHeadset.getConnectedDevices().isEmpty();
    }

    /** Asks the adapter, when Bluetooth is on, for the headset profile. */
    public void initBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.getProfileProxy(hdLibManager.getInstance().getContext(), this, BluetoothProfile.HEADSET);
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            mBluetoothHeadset = (BluetoothHeadset) proxy;
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            mBluetoothHeadset = null;
        }
    }
}
