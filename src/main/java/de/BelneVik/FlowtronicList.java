/*
 * Keeps the devices found in a scan in a list that a DevListAdapter can display, with no duplicate
 * Bluetooth addresses. Every change to membership or to the include flags notifies that adapter.
 * Callers walk the included devices with NextSelectedDevice and ask AllIncludedAreWC1 whether
 * every included one has bIsWC1 set.
 */
package de.BelneVik;

import java.util.ArrayList;

public class FlowtronicList {
	public ArrayList<Flowtronik> mFoundDevices = new ArrayList<Flowtronik>();

	private DevListAdapter mDeviceListAdapter;

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Until an adapter is assigned, changes happen without notification.
	 */
	public void assignAdapter(DevListAdapter dla)
	{
		this.mDeviceListAdapter=dla;
	}
	// ----------------------------------------------------------------------------------------
	private void listChanged()
	{
		if (mDeviceListAdapter != null)
			mDeviceListAdapter.notifyDataSetChanged();
	}
	// ----------------------------------------------------------------------------------------
	public void clear() {
		mFoundDevices.clear();
		listChanged();
	}

	// ----------------------------------------------------------------------------------------
	public void add(Flowtronik f) {
		// Duplicates are matched by address, so re-adding a known device keeps the first object
		// and its flags. Each device must have a non-null bt_dev.
		if (!isDeviceKnown(f)) {
			mFoundDevices.add(f);
			listChanged();
		}
	}

	// ----------------------------------------------------------------------------------------
	public Flowtronik getDevice(int index)
	{
		if ( index>=0 && index<mFoundDevices.size() )
			return (mFoundDevices.get(index));
		else
			return null;
	}

	// ----------------------------------------------------------------------------------------
	public int getCount() {
		return mFoundDevices.size();
	}

	// ----------------------------------------------------------------------------------------
	public int NextSelectedDevice(int behindThis) {
		// Pass -1 to start at the front. With include flags [false, true, false], behindThis -1
		// gives 1, and behindThis 1 gives -1, meaning none are left.
		int result = behindThis + 1;
		while ((result < mFoundDevices.size())
				&& (mFoundDevices.get(result).bIncluded == false))
			result++;
		if (result >= mFoundDevices.size())
			result = -1;
		return result;
	}

	// ----------------------------------------------------------------------------------------
	private boolean isDeviceKnown(Flowtronik fRef) {
		boolean result = false;

		for (int i = 0; i < mFoundDevices.size(); i++) {
			Flowtronik f = mFoundDevices.get(i);
			if (f.bt_dev.getAddress().compareTo(fRef.bt_dev.getAddress()) == 0) {
				result = true;
				break;
			}
		}
		return result;
	}

	// -----------------------------------------------------------------------
	public boolean AllIncludedAreWC1() {
		// True only when at least one device is included and every included one has bIsWC1 set; if
		// no device is included, the result is false.
		boolean result = false;
		int included_counter = 0;
		for (int i = 0; i < mFoundDevices.size(); i++) {
			Flowtronik f = mFoundDevices.get(i);
			if (f.bIncluded == true) {
				included_counter++;
				if (f.bIsWC1 == false) {
					result = false;
					break;
				}
				result = true;
			}
		}

		if (included_counter == 0)
			result = false;
		return result;
	}
	// ----------------------------------------------------------------------------------------
	private void setAllIncluded(boolean Value)
	{
		for (int i=0; i<mFoundDevices.size(); i++)
		{
			Flowtronik f = mFoundDevices.get(i);
			// The flags are changed on the shared Flowtronik objects, and the adapter is notified
			// once, after the loop.
			f.bIncluded=Value;
		}
		listChanged();
	}
	// ----------------------------------------------------------------------------------------
	public void includeAll()
	{
		setAllIncluded(true);
	}
	// ----------------------------------------------------------------------------------------
	public void excludeAll()
	{
		setAllIncluded(false);
	}

}
