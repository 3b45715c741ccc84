package de.BelneVik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Runs one connect-and-send exchange with a single device, then finishes with RESULT_OK or
 * RESULT_CANCELED.
 */
public class FTCommActivity extends Activity
{
	private Flowtronik mflowtronik;
	private int mCommand;
	private int miArg;
	/**
	 * Must be set by the caller before starting this activity; onCreate reads it unconditionally.
	 */
	public static Flowtronik flowtronik;
	
	// Layout Views
    private TextView mTVIdent;
    private ProgressBar mProgress;

    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Array adapter for the log dump thread
    private ArrayAdapter<String> mLogDumpArrayAdapter;
    // ListView log dump thread
    private ListView mLogDumpView;
    // Negotiation phase and buffer for incoming data
    private int mCommPhase;
    private StringBuffer mRxStringBuffer;
    // Member object for the chat services
    private BluetoothChatService mChatService = null;
    
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mflowtronik = flowtronik;
		mConnectedDeviceName = mflowtronik.getBTDeviceName();
		
		setContentView(R.layout.activity_ftcomm);
		// Defaults to cancelled so leaving early, such as by the back button, reports failure.
		setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // A missing extra reads as 0 for both command and argument.
        mCommand = data.getInt("command");
        miArg = data.getInt("iArg");
        
        // Initialize the array adapter for the conversation thread
        mLogDumpArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
        mLogDumpView = findViewById(R.id.listView_ftc_log);
        mLogDumpView.setAdapter(mLogDumpArrayAdapter);

        // Get layout text objects
        mTVIdent = findViewById(R.id.textView_device_id);
        mTVIdent.setText(mConnectedDeviceName);
        
        mProgress = findViewById(R.id.progressBar_ft_transfer);

        mRxStringBuffer = new StringBuffer("");
        // Phase 0 ignores lines until the connected state moves it to 1.
        mCommPhase = 0;

        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(this, mHandler);
        // Attempt to connect to the device
        mChatService.connect(mflowtronik.bt_dev);
        //...and wait for communication to succeed
    }

	
    //Destroy connection to the device
    public void onDestroy()
    {
        super.onDestroy();
        // Stop is also called by CommDone and CommFailed; finishing after those reaches here
        // again.
        if (mChatService != null)
        	mChatService.stop(); 
    }
    
    
    public void CommDone()
    {
    	mChatService.stop();
    	Intent intent = new Intent();
    	setResult(RESULT_OK, intent);
    	finish();
    	
    	return;
    }
    
    
    public void CommFailed()
    {
    	mChatService.stop();
    	Intent intent = new Intent();
    	setResult(RESULT_CANCELED, intent);
    	finish();
    	
    	return;
    }

    
    //Low-level data transfer
    private boolean sendToDevice(String message)
    {
    	boolean bReturn = true;
    	
    	// Check that there's actually something to send
    	if (message.length() > 0)
    	{
    		// Get the message bytes and tell the BluetoothChatService to write
    		byte[] send = message.getBytes();
    		if (!mChatService.write(send))
    		{
    			Toast.makeText(this, R.string.ftc_no_device, Toast.LENGTH_SHORT).show();
    			bReturn = false;
    		}
    	}
    		
    	return bReturn;
    }

    
    private boolean PutFTParameter(int cmdCode, int value)
    {
    	return sendToDevice(Flowtronik.CreatePutCommand(cmdCode, value));
    }

    
	private boolean GetFTParameter(int cmdCode)
    {
    	return sendToDevice(Flowtronik.CreateGetCommand(cmdCode));
    }
    

    //Packet-level transfer
    private void rxParser()
    {
    	//Check for packet separator (CR+LF)
    	String answer;
    	String endOfLine = "\n";
    	boolean bNakReceived, bAckReceived;
    	int p;

    	// One read may bring more than one line: take each completed one in turn
    	while ((p = mRxStringBuffer.indexOf(endOfLine)) >= 0 && !isFinishing())
    	{
    		bAckReceived = false;
    		bNakReceived = false;
    		if (p > 0)
    		{
    			// Drops the character before the newline, the CR of a CR+LF pair. For "V0102\r\n",
    			// p is 6 and the answer is "V0102".
    			answer = mRxStringBuffer.substring(0, p-1);
    			if (answer.length() > 0)
    			{
    				bAckReceived = answer.contains("<ACK>");
    				bNakReceived = answer.contains("<NAK>");

    				//..try to interpret received info...
    				mLogDumpArrayAdapter.add("rx:" + answer);
    				mProgress.incrementProgressBy(10);
    			}
    			
            	// A NAK ends the exchange in any phase.
            	if (bNakReceived)
            	{
            		CommFailed();
            	}
            	else
            	{
            		//..then try to proceed with the negotiation steps
                	switch (mCommPhase)
                	{
                		// Steps: 1 waits for the log-mode ACK, then asks for the version; 2 takes
                		// the version line and sends the requested command; 3 waits for its ACK.
                		case 0:
                			//eat incoming boot report, do nothing here
                			break;
                		case 1:
                			if (bAckReceived)
                			{
                				mCommPhase = 2;
                				GetFTParameter(Flowtronik.CMD_VERSION);
                			}
                			break;
                		case 2:
                			// Firmware version available
                			mflowtronik.firmwareVersion = FTUtility.hexStrToInt(answer);
                			mCommPhase = 3;
                			PutFTParameter(mCommand, miArg);
                			break;
                		case 3:
                			if (bAckReceived)
                			{
                				CommDone();
                			}
                			
                			break;
                			
                	}
            	}
    		}
    		// Removes the line and its newline; a leading bare newline, where p is 0, is only
    		// skipped.
    		mRxStringBuffer.delete(0, p+1);
    	}
   }
    
    
    //Data receiver via message passing
    //Handler to communicate with BluetoothChatService
    private final Handler mHandler = new Handler()
    {
    	@Override
        public void handleMessage(Message msg)
        {
            // The what codes are the numeric message values posted by BluetoothChatService.
            switch (msg.what)
            {
                //State change reported by the BluetoothChatService
                case 1:
                    switch (msg.arg1)
                    {
                        case BluetoothChatService.STATE_CONNECTED:
	                        mLogDumpArrayAdapter.add(getString(R.string.ftc_connected_to) + " " + mConnectedDeviceName);
	                        mProgress.incrementProgressBy(10);
	                        // Clears bytes left from before the connection so the parser starts on
	                        // a fresh line.
	                        mRxStringBuffer = new StringBuffer("");
          					mCommPhase = 1;	
	                        // Sends the first handshake step; the device's ACK advances phase 1.
	                        PutFTParameter(Flowtronik.CMD_LOGMODE, 0);
                            break;
                        
                        case BluetoothChatService.STATE_CONNECTING:
                            mLogDumpArrayAdapter.add(getString(R.string.ftc_connecting));
                            mProgress.incrementProgressBy(10);
                            break;
                    }
                    break;
                    
                //Data written
                case 3:
                    byte[] writeBuf = (byte[]) msg.obj;
                    // construct a string from the buffer
                    String writeMessage = new String(writeBuf);
                    mLogDumpArrayAdapter.add("tx:" + writeMessage);
                    mProgress.incrementProgressBy(10);
                    break;
                    
                //Data read
                case 2:
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
            		mRxStringBuffer.append(readMessage);
                    rxParser();
                    break;
                    
                //Device name
                case 4:
                    // save the connected device's name
                    String sDevName = msg.getData().getString("device_name");
                    mConnectedDeviceName = Flowtronik.xlatBTDeviceName(sDevName);
                    mProgress.incrementProgressBy(10);
                    break;
                    
                //Connection lost
                case 6:
                	mLogDumpArrayAdapter.add(getString(R.string.ftc_connection_lost));
                    break;
                    
                //Cannot connect
                case 7:
                	mLogDumpArrayAdapter.add(getString(R.string.ftc_cannot_connect));
                	CommFailed();
                    break;
            }
            
        }
    };
}
