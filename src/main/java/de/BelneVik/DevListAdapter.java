/*
 * Feeds a list view with one row per device held in an assigned FlowtronicList. Each row shows the
 * device name with its Bluetooth address, a status line and a checkbox. Rows are inflated once and
 * then reused through a ViewHolder kept in the view's tag. Ticking or clearing the checkbox writes
 * straight back to that device's bIncluded flag. Until assignFlowtronicList is called, the adapter
 * reports zero rows.
 */
package de.BelneVik;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class DevListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private FlowtronicList mFlowtronicList;

	
	// constructor
	public DevListAdapter(Context context)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mFlowtronicList = null;
	}

	
    public void assignFlowtronicList(FlowtronicList sourceList)
    {
    	mFlowtronicList = sourceList;
    }

    
	public int getCount()
	{
		// With no list assigned the count is zero, so the adapter can be attached to a view before
		// any devices are known.
		return (mFlowtronicList == null) ? 0 : mFlowtronicList.getCount();
	}

	
	public Object getItem(int position)
	{
		// Returns the position itself rather than the device; callers get the device from the list
		// by that index.
		return position;
	}

	
	public long getItemId(int position)
	{
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// Only a new row inflates the layout and looks up its child views; a recycled row takes
		// the holder saved in its tag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.device_list_item, null);
			holder = new ViewHolder();
			holder.textView_dev_name = convertView.findViewById(R.id.textView_dev_name);
			holder.textView_status_info = convertView.findViewById(R.id.textView_status_info);
			holder.checkBox_use_dev = convertView.findViewById(R.id.checkBox_use_dev);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// setting data
		if (mFlowtronicList != null)
		{
			// getDevice returns null for an index out of range, so position must stay below
			// getCount.
			Flowtronik f = mFlowtronicList.getDevice(position);
			BluetoothDevice bt_dev = f.bt_dev;
			String sDevName = f.getBTDeviceName();
			
			holder.textView_dev_name.setText(sDevName + "[" + bt_dev.getAddress() + "]");
			
			// A finished transfer result takes precedence over pairing state; FTST_UNKNOWN falls
			// through to the pairing text.
			switch (f.mCommResult)
			{
				case Flowtronik.FTST_FAILED:
					holder.textView_status_info.setText(R.string.lv_stat_xfer_error);
					break;
			
				case Flowtronik.FTST_SUCCESS:
					holder.textView_status_info.setText(R.string.lv_stat_xfer_ok);
					break;
			
				default:
					if (f.bIsPaired)
						holder.textView_status_info.setText(R.string.lv_stat_pin_known);
					else
						holder.textView_status_info.setText(R.string.lv_stat_pin_needed);
			}
				
			// Detach the listener of a recycled view so it does not alter the previous device
			holder.checkBox_use_dev.setOnCheckedChangeListener(null);
			holder.checkBox_use_dev.setChecked(f.bIncluded);
			// The device is stored on the checkbox itself, so the listener reads whichever device
			// the reused row currently shows.
			holder.checkBox_use_dev.setTag(f);
			holder.checkBox_use_dev.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton b, boolean isChecked)
				{
					Flowtronik f = (Flowtronik) b.getTag();
					f.bIncluded = isChecked;
				}
			});
		}
		return convertView;
	}

	
	/**
	 * Caches a row's three child views so that findViewById runs only once per inflated view.
	 */
	class ViewHolder
	{
		TextView textView_dev_name;
		TextView textView_status_info;
		CheckBox checkBox_use_dev;
	}
}
