/*
 * Keeps the ordered list of found devices, with no two devices sharing a Bluetooth address. Every
 * change notifies the assigned DevListAdapter so the view redraws. Callers walk the devices the
 * user left ticked with NextSelectedDevice.
 */
package de.welmera.FlowControl;

import java.util.ArrayList;
import de.BelneVik.DevListAdapter;

public class FlowtronicList
{
	public ArrayList<Flowtronik> mFoundDevices;
	private DevListAdapter mDeviceListAdapter;

	
	public FlowtronicList()
	{
		mFoundDevices = new ArrayList<Flowtronik>(); // Create array holding scanned & found devices 
	}
	
	
	public void assignAdapter(DevListAdapter adapter)
	{
		mDeviceListAdapter = adapter;
	}
	
	
	private void listChanged()
	{
		// The adapter is optional; without one, changes are made silently.
		if (mDeviceListAdapter != null)
		{
			mDeviceListAdapter.notifyDataSetChanged();
		}
		return;
	}
	
	
	public void clear()
	{
		mFoundDevices.clear();
		listChanged();
		return;
	}
	
	
	public void add(Flowtronik f)
	{
		// A device whose address is already listed is dropped and no notification is sent.
		if (!isDeviceKnown(f))
		{
			mFoundDevices.add(f);
			listChanged();
		}
		return;
	}
	
	
	public Flowtronik getDevice(int index)
	{
		Flowtronik f = null;
		// An index out of range returns null instead of throwing.
		if ((index >= 0) && (index < mFoundDevices.size()))
		{
			f = mFoundDevices.get(index);
		}
		return f;
	}
	
	
	public int getCount()
	{
		return mFoundDevices.size();
	}
	
	
	/**
	 * Returns the index of the first included device after behindThis, or -1 if none; start with
	 * -1. With flags [false, true, true], calls give 1, then 2, then -1.
	 */
	public int NextSelectedDevice(int behindThis)
	{
		int result = behindThis + 1;
		while (result < mFoundDevices.size())
		{
			if (mFoundDevices.get(result).bIncluded)
				break;
			
			result ++;
		}
		if (result >= mFoundDevices.size())
			result = -1;
		
		return result;
	}
	

//Module 'private'
		
	private boolean isDeviceKnown(Flowtronik fRef)
	{
		boolean bKnownAlready = false;
		
        for (int i=0; i < mFoundDevices.size(); i++)
        {
        	Flowtronik f = mFoundDevices.get(i);
        	
        	// Matching is by address string, so every stored device and fRef need a non-null
        	// bt_dev.
        	if (f.bt_dev.getAddress().compareTo(fRef.bt_dev.getAddress()) == 0)
        	{
        		bKnownAlready = true;
        		break;
        	}
        }

        return bKnownAlready;
	}
	
	
	private void setAllIncluded(boolean Value)
	{
        for (int i=0; i < mFoundDevices.size(); i++)
        {
        	Flowtronik f = mFoundDevices.get(i);
        	
        	f.bIncluded = Value;
        }
		// A single notification is sent after all flags are set, not one per device.
		listChanged();
		return;
	}


	public void includeAll()
	{
		setAllIncluded(true);
		return;
	}

	
	public void excludeAll()
	{
		setAllIncluded(false);
		return;
	}


	public boolean areAllItemsEnabled()
	{
		return true;
	}


	public boolean isEnabled(int position)
	{
		return true;
	}

	
};
