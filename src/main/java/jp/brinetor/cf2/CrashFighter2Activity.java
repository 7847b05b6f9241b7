/*
 * Hosts the game in a fullscreen, landscape activity that keeps the screen on, loads the music,
 * sound and vibration settings, and turns touches into pointer and joystick state for the game
 * singletons. Any thread can ask for dialogs, toasts and Bluetooth steps by posting a numbered
 * code through the static SendHandler, and the MainHandler built in onCreate carries them out. A
 * BlueToothIO service links this device to another one, and it reports connection changes back
 * through mHandler. onCreate must run before anything uses SendHandler or StartVibrator, because
 * they depend on the static handler and mVib that it sets. A service is only created once
 * Bluetooth is found and turned on, and code 3 (CheckBlueTooth) must run before codes 4 and 5 so
 * the adapter is already cached.
 */
package jp.brinetor.cf2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.soldafen.PopupManager;
import com.tracker.analytics.SessionTracker;

import java.io.File;

public class CrashFighter2Activity extends Activity {
	
	/**
	 * Static so that the static StartVibrator can reach it; it stays null until onCreate fetches
	 * the system vibrator.
	 */
	static Vibrator mVib = null;
	/**
	 * Context used by MakeToast and MakeMessageBox, so both work only after onCreate has run.
	 */
	Context mContext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 				
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// A window feature has to be requested before setContentView adds any content, so this
		// call cannot move below the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.main);
		StartupInitializer.initialize(this);
		mVib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		mContext = this;
		
	    // The handler must exist before anything calls SendHandler, which dereferences this static
	    // field without checking it. Because it is created here on the main thread, its messages
	    // are handled on that thread.
	    handler = new MainHandler();
		
	    // One progress dialog shared by the MainHandler cases: -1 and 4 show it, and 0, 1 and 2
	    // dismiss it.
	    mProgress = new ProgressDialog(this);
	    mProgress.setMessage("처리중입니다.");
	    mProgress.setIndeterminate(true);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    mProgress.setCancelable(true);
	    
		Init();    
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		File documentDir = new File(getFilesDir().
				getParent()+"/Document");

		// When the Document folder beside the files directory is missing, the activity closes
		// itself on every start.
		if( documentDir.exists()==false)
		{
			this.finish();
		}
		else{
			if(PopupManager.isPromoEnabled)
			{
				if(!documentDir.exists())
					this.finish();
			}
		}

	}
	


	/**
	 * Reads three settings from the "CF2" store into the sound and music singletons and the static
	 * m_szVibrator. For music and sound, any stored value other than exactly "on" or "off" (such
	 * as a first run) is rewritten as "on" and the flag is set to 1. A vibrator value is only
	 * replaced when it is empty; any other value is kept as read.
	 */
	void Init()
	{	
		//사운드 설정 로드
		if( Util.GetValue(this.getApplicationContext(), "CF2", 0, "music").equals("on") == true ) //뮤직 설정 확인
			MusicPlayer.getInstance().g_iBGM = 1;
		else if( Util.GetValue(this.getApplicationContext(), "CF2", 0, "music").equals("off") == true ) //뮤직 설정 확인
			MusicPlayer.getInstance().g_iBGM = 0;
		else 
		{
			// Writing the default back makes the next launch read "on" instead of falling into
			// this branch again.
			Util.SetValue(this.getApplicationContext(), "CF2", 0, "music", "on");
			MusicPlayer.getInstance().g_iBGM = 1;						
		}
		
		if( Util.GetValue(this.getApplicationContext(), "CF2", 0, "sound").equals("on") == true ) //사운드 설정 확인
			SoundManager.getInstance().g_iSOUNDFLAG = 1;
		else if( Util.GetValue(this.getApplicationContext(), "CF2", 0, "sound").equals("off") == true ) //사운드 설정 확인
			SoundManager.getInstance().g_iSOUNDFLAG = 0;
		else
		{
			SoundManager.getInstance().g_iSOUNDFLAG = 1;
			Util.SetValue(this.getApplicationContext(), "CF2", 0, "sound", "on");			
		}
			
		
		// StartVibrator compares this value only against "off", so any other stored text still
		// lets the device vibrate.
		m_szVibrator = Util.GetValue(this.getApplicationContext(), "CF2", 0, "vibrator");
		if( m_szVibrator.equals("") )
		{
			m_szVibrator = "on";
			Util.SetValue(this.getApplicationContext(), "CF2", 0, "vibrator", "on");			
		}
		
		// STATE_KOREA is used only for a KR locale and STATE_OTHER for every other country.
		GameMain.m_iSTATE = GameMain.STATE_OTHER;
		if(getResources().getConfiguration().locale.getCountry().equals("KR"))
			GameMain.m_iSTATE = GameMain.STATE_KOREA;		
	}

	
    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 10;
    /**
     * Codes that BlueToothIO sends to mHandler; they are kept apart from MainHandler's codes,
     * which are a different handler.
     */
    public static final int MESSAGE_READ = 12;
    public static final int MESSAGE_WRITE = 13;
    public static final int MESSAGE_DEVICE_NAME = 14;
    public static final int MESSAGE_TOAST = 15;

    // Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request codes that let onActivityResult tell the device picker apart from the
     * Bluetooth-enable prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    // Layout Views
    private ArrayAdapter<String> mConversationArrayAdapter;
    
    // Name of the connected device
    private String mConnectedDeviceName = null;
    // String buffer for outgoing messages
    private StringBuffer mOutStringBuffer;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the services
    public static BlueToothIO mBlueToothService = null;
    
    /**
     * Static so that the static SendHandler can post to it from game code running on any thread.
     */
    static MainHandler handler;
    private ProgressDialog mProgress;      
    
    /**
     * Runs UI work posted through SendHandler. Codes 0, -1, 1 and 2 drive the progress dialog,
     * message boxes and toasts; codes 3 to 9 step through Bluetooth setup, hosting, scanning, the
     * rematch dialog and game exit; and 100 reports a lost link.
     */
    class MainHandler extends Handler
    {
    	@Override
    	public void handleMessage( Message msg )
    	{
    		switch( msg.what )
    		{
			case 0 : // 프로그레스바를 닫는다.
				mProgress.dismiss();
				break;
				
			case -1 : // 프로그레스바를 띄운다.
				// The title comes from msg.obj, so this code has to be sent with non-empty text,
				// because SendHandler attaches obj only then.
				mProgress.setTitle((String)msg.obj);
			    mProgress.show();
				break;
    			
			case 1 : // 메세지 박스
				mProgress.dismiss();
				CrashFighter2Activity.this.MakeMessageBox((String)msg.obj);
				break;
				
			case 2 : // 토스트 메세지 박스
				mProgress.dismiss();		
				CrashFighter2Activity.this.MakeToast((String)msg.obj);
			    
				break;
				
			case 3 : // 블루투스 ON메세지 
				MakeToast("BlueTooth On !!");
				// CheckBlueTooth caches the adapter into mBluetoothAdapter. BlueToothOn,
				// ensureDiscoverable and onActivityResult all use that field, so code 3 has to
				// come before codes 4 and 5.
				if( CheckBlueTooth() == true )
					BlueToothOn();
				break;	
				
            case 4 : // 마스터에서 원격 블루틀투스가 접속되기를 기다린다. (디스커버러블 모드로 전환)
            	mProgress.setMessage("Waiting for connection ...");
			    mProgress.show();            	
				// Makes this device the master and asks to be discoverable if it isn't already.
				ensureDiscoverable();
				// An adapter that is already discoverable brings no onResume to start listening.
				// Without Bluetooth turned on there is no service yet, as in onResume.
				if (mBlueToothService != null && mBlueToothService.getState() == BlueToothIO.STATE_NONE) mBlueToothService.start();
				break;
				
            case 5 : // 기기 검색을 시작한다.
            	// Opens DeviceList; the chosen address comes back in onActivityResult under
            	// REQUEST_CONNECT_DEVICE.
            	BlueToothScan();
                break;
            case 6:
            	// Kept in a field so that codes 7 and 8 and the dialog's Continue button can
            	// dismiss the same instance later.
            	customDialogInstance = MakeContinueBox();
            	customDialogInstance.show();
            	break;
            case 7 :
				setDismiss(customDialogInstance);	
            	CrashFighter2Activity.this.ReleaseBlueTooth();
            	break;
            case 8:
            	setDismiss(customDialogInstance);
            	break;
            case 9:
            	// The exit packet goes out first, while the link is still up; sendMessage2 drops
            	// any write unless the service reports STATE_CONNECTED. After that the game
            	// returns to demo and title.
            	CrashFighter2Activity.this.SendGameExit();
               	CrashFighter2Activity.this.ReleaseBlueTooth();
            	GameMain.GetInstance().InitDemo();
            	GameMain.GetInstance().InitTitle();      	
            	break;
            case 100:	//연결 끊김
    			CrashFighter2Activity.this.MakeMessageBox("Connection has been lost.");
    			break;
            } 
        	super.handleMessage(msg);            	            	    	            
    	}    	    	
    	
    }
    
    protected Dialog customDialogInstance = null;
    
    /**
     * Passed to each BlueToothIO this activity creates, so connection state changes, the device
     * name and toast text from the service arrive here.
     */
    private final Handler mHandler = new Handler() {
   	@Override
   	public void handleMessage(Message msg) {    		
           switch (msg.what) {      	        
           case MESSAGE_STATE_CHANGE:
               switch (msg.arg1) {
               case BlueToothIO.STATE_CONNECTING:
               	CrashFighter2Activity.this.MakeToast("Connection with other devices...");
                   break;
               case BlueToothIO.STATE_NONE:
            	   CrashFighter2Activity.this.MakeToast("Failed connection with other devices !!");
                   break;
               // Once connected, it resets the selection screen, posts a success toast through
               // SendHandler code 2 and sends this side's version to the peer.
               case BlueToothIO.STATE_CONNECTED:
            	   Select.GetInstance().InitSelect(false);
            	   SendHandler(2, "Connection success !!");
            	   GameSocket.GetInstance().SendVersion();
            	   break;
               }
               break;
           case MESSAGE_DEVICE_NAME: // save the connected device's name
        	   mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
        	   break;
           case MESSAGE_TOAST:
        	   Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
                              Toast.LENGTH_SHORT).show();
        	   break;
           }
   	}    	       	
    };
   
    /**
     * Builds the rematch prompt, which cannot be cancelled, so one of its buttons must be chosen.
     * Continue sends the start request and closes the stored dialog. End resets the selection
     * screen and sends an MC_SELECT_GO packet.
     */
    private AlertDialog MakeContinueBox()
    {    	
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Notice");
		ab.setMessage("Again Battle ?").setCancelable(false);
		
    	ab.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface arg0, int arg1) {
    		Select.GetInstance().SendVsStart();
			setDismiss(customDialogInstance);
    	}
    	});
		
	    ab.setNegativeButton("End", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface arg0, int arg1) {
            	Select.GetInstance().InitSelect(false);
            	SendSelectGo();
            }  
        }); 
		
		return ab.create();    	
    }            
	/**
	 * Null-safe, and it dismisses only a dialog that is showing, so codes 7 and 8 can arrive
	 * whether or not code 6 ever showed one.
	 */
	private void setDismiss(Dialog dialog){ 
		if(dialog != null && dialog.isShowing()) { 
			dialog.dismiss(); 
		} 
	}	  	  	  
    
    /**
     * Lets code on any thread drive the UI: the code goes to MainHandler, and when text is given
     * it travels in msg.obj for cases -1, 1, 2 and 6 onward to use.
     */
    static void SendHandler(int iwhat, String msg)
    {
   	 if( msg == "" ) 
   		 handler.sendEmptyMessage(iwhat);
   	 else
   		 handler.sendMessage(handler.obtainMessage(iwhat, msg));
    }
    
    static String m_szVibrator = "on";
    /**
     * Vibrates for lDelay milliseconds unless the setting is "off"; mVib must already have been
     * set by onCreate.
     */
    public static void StartVibrator(long lDelay)
    {
   	 if( m_szVibrator.equals("off") == false) 
   		  mVib.vibrate(lDelay);
    }
    
	   //메시지 보내기...(버퍼, 버퍼크기)
	public static void sendMessage(byte[] buffer, int len){
		// Check that we're actually connected before trying anything
	       if (mBlueToothService.getState() != BlueToothIO.STATE_CONNECTED) {
	           // When not connected the packet is dropped without notice; otherwise it is queued
	           // on GameSocket with its filled length len, rather than written directly as
	           // sendMessage2 does.
	           return;
	       }

	       // Check that there's actually something to send
	       if (buffer.length > 0) {
	           // Queue the packet for sending
	    	   GameSocket.GetInstance().AddSendPacket(buffer, len);
	       }
	}
	   //메시지 보내기...
	public static void sendMessage2(byte[] buffer){
		   // Check that we're actually connected before trying anything
	       if (mBlueToothService.getState() != BlueToothIO.STATE_CONNECTED) {
	           // Writes the whole array directly to the service. SendGameExit and SendSelectGo
	           // pass their full 512-byte buffers, whose filled length is recorded in the leading
	           // short.
	           return;
	       }

	       // Check that there's actually something to send
	       if (buffer.length > 0) {
	           // Tell the BluetoothService to write
	    	   mBlueToothService.write(buffer);
	       } 
	}
	

	/**
	 * Fetches the default adapter into mBluetoothAdapter; null means the device has no Bluetooth,
	 * so a message box is shown and false is returned.
	 */
	boolean CheckBlueTooth(){
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if( mBluetoothAdapter != null ){
			return true;
		}else
		{
			MakeMessageBox("Bluetooth is not supported.");
			return false;
		}
	}
	
	/**
	 * When Bluetooth is off, this asks the system to enable it, and onActivityResult repeats the
	 * setup below if the user agrees. When it is on, the single static service is created if
	 * missing and m_iTitleMenu is set from the game mode: 31 for VS_MODE, 51 for TEAM_MODE, 41
	 * otherwise.
	 */
	void BlueToothOn()
	{
		// If BT is not on, request that it be enabled.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } // Otherwise, setup the session
        else {
            if (mBlueToothService == null) mBlueToothService = new BlueToothIO(this, mHandler);
            if( GameMain.GetInstance().m_iGameMode == GameMain.VS_MODE) GameMain.GetInstance().m_iTitleMenu=31;
            else if( GameMain.GetInstance().m_iGameMode == GameMain.TEAM_MODE) GameMain.GetInstance().m_iTitleMenu=51;
            else GameMain.GetInstance().m_iTitleMenu=41;
        }		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Reads the address DeviceList put under its EXTRA_DEVICE_ADDRESS, resolves it to a device
        // and hands that to the service; a cancelled picker does nothing.
        case REQUEST_CONNECT_DEVICE:
            // When DeviceList returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras()
                                     .getString(DeviceList.EXTRA_DEVICE_ADDRESS);
                // Get the BLuetoothDevice object
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                mBlueToothService.connect(device);
            }
            break;
        // Same setup as BlueToothOn's enabled branch, reached after the system enable prompt
        // returns.
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up a session
                if (mBlueToothService == null) mBlueToothService = new BlueToothIO(this, mHandler);
                if( GameMain.GetInstance().m_iGameMode == GameMain.VS_MODE) GameMain.GetInstance().m_iTitleMenu=31;
                else if( GameMain.GetInstance().m_iGameMode == GameMain.TEAM_MODE) GameMain.GetInstance().m_iTitleMenu=51;
                else GameMain.GetInstance().m_iTitleMenu=41;
            } else {
                // User did not enable Bluetooth or an error occured
                MakeMessageBox("Bluetooth activation failure");
            }
        }
    }
	
	/**
	 * Asks for 300 seconds of discoverability only when the adapter is not already connectable and
	 * discoverable.
	 */
	private void ensureDiscoverable() { 
        if (mBluetoothAdapter.getScanMode() != 
            BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) { 
            Intent discoverableIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE); 
          //인텐트에 기능과 설정값을 담아 startActivity한다.  
		  //디스커버러블 시간의 설정
          discoverableIntent.putExtra(
        		  BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300); 
          // Started without a request code, so no result comes back to onActivityResult.
          startActivity(discoverableIntent);         
        }
        // The phone that waits is the master, whether or not discoverability had to be requested.
        GameMain.GetInstance().m_iMaster = 1; 
    }
	

	
	/**
	 * Packet layout: a two-byte length at offset 0, then the opcode byte written from offset 2. If
	 * SetChar reports 1 byte written, nPos becomes 3 and 3 is stored as the length short.
	 */
	void SendGameExit(){
		byte dataBuf[] = new byte[512];
		int  nPos = 2;
		nPos += Parse.GetInstance().SetChar((byte)Protocol.ProtocolType.MC_GAMEEXIT.ordinal(), dataBuf, nPos);
		Parse.GetInstance().SetShort((short)nPos, dataBuf, 0);
		CrashFighter2Activity.sendMessage2(dataBuf);
		// Clears the game's Bluetooth flag after the exit packet has been handed to sendMessage2.
		GameMain.GetInstance().m_bBlueToothFlag = false;
	}

	/**
	 * Same layout as SendGameExit, carrying MC_SELECT_GO; it is sent when the End button of the
	 * rematch dialog is pressed.
	 */
	void SendSelectGo(){
		byte dataBuf[] = new byte[512];
		int  nPos = 2;
		nPos += Parse.GetInstance().SetChar((byte) Protocol.ProtocolType.MC_SELECT_GO.ordinal(), dataBuf, nPos);
		Parse.GetInstance().SetShort((short)nPos, dataBuf, 0);
		CrashFighter2Activity.sendMessage2(dataBuf);				
	}
	
	private void BlueToothScan() { 
        // DeviceList 액티비티를 띄우고, 검색될 디바이스 리스트를 보여준다. 
        Intent serverIntent = new Intent(this, DeviceList.class); 
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        // The scanning side is set as non-master, the reverse of the waiting side in case 4.
        GameMain.GetInstance().m_iMaster = 0; 
    } 
	
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
		
	@Override
	public void onDestroy() {   
	   	// Stops any vibration still running; this relies on mVib set in onCreate.
	   	mVib.cancel();
	   	BackGround.GetInstance().ReleaseBg();
	   	if( mBlueToothService != null )
	   	{
	   		// Only once a service exists does teardown reset it, turn the adapter off and cancel
	   		// any discovery in progress.
	   		mBlueToothService.Reset();
	   		//블루투스 설정 처리
			if(mBluetoothAdapter.isEnabled()) 
				mBluetoothAdapter.disable(); 
			if(mBluetoothAdapter.isDiscovering()) 
				mBluetoothAdapter.cancelDiscovery(); 
	   	}
	   	super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Paired with SessionTracker.onResume below, so each visible period is reported.
		SessionTracker.onPause(this);
	}

	@Override
	protected void onStop(){
		  super.onStop();        
	}
	
	@Override
	protected synchronized void onResume() {		
		super.onResume();
		SessionTracker.onResume(this);
		// The service is null until Bluetooth has been turned on; it is started again only from
		// STATE_NONE so an active link isn't restarted.
		if( mBlueToothService != null )
	     {
	         // Only if the state is none, do we know that we haven't started already
	         if (mBlueToothService.getState() == BlueToothIO.STATE_NONE) {
	           // Start the Bluetooth services
        	   mBlueToothService.start();
	         }
	     }	    
	}

	@Override
	protected void onRestart(){
	  super.onRestart();
	}			
	
	/**
	 * Only stops the service; the static object is kept so that onResume or case 4 can start it
	 * again.
	 */
	void ReleaseBlueTooth()
	{
		if( mBlueToothService != null )
   		{
			mBlueToothService.stop();
   		} 
	}
	
    /**
     * Back shows a confirmation dialog and returns false without calling super. Every other key,
     * and every action other than down, goes to the default handling.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean result;

        switch ( event.getAction() ) {
        case KeyEvent.ACTION_DOWN:
            switch ( keyCode ) {
            case KeyEvent.KEYCODE_BACK: // BACKキー
            	AlertDialog.Builder ab = new AlertDialog.Builder(this);
            	// In STATE_GAME and STATE_ARCADEGAME, Back leads to the title. In any other state it
            	// offers to save, release resources and exit the process.
            	if( GameMain.GetInstance().m_iGameState != GameMain.STATE_GAME && GameMain.GetInstance().m_iGameState != GameMain.STATE_ARCADEGAME )
            	{
            		// Confirming saves the game, then releases resources, music, sound and
            		// background before ending the process with System.exit(0), so the save comes
            		// first.
            		ab.setMessage("退出游戏?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.cancel(); GameMain.GetInstance().SaveGame(); Rsc.GetInstance().Release(); SoundManager.getInstance().Release(); MusicPlayer.getInstance().Release(); BackGround.GetInstance().ReleaseBg(); System.exit(0);}}).setNegativeButton("取消", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.cancel();} });
            		AlertDialog alert = ab.create();
            		alert.setIcon(R.drawable.icon);
                	alert.show();
            	}
            	else
            	{
            		// Inside a game, confirming only returns to the title; nothing is saved or
            		// released.
            		ab.setMessage("退出菜单?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.cancel(); GameMain.GetInstance().InitTitle(); } }).setNegativeButton("取消", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.cancel();} });
            		AlertDialog alert = ab.create();
            		alert.setIcon(R.drawable.icon);
                	alert.show();
            	}
                result = false;
                break;
            default:
                result = super.onKeyDown( keyCode, event );
            }
            break;
        default:
            result = super.onKeyDown( keyCode, event );
        }

        return result;
    }			
	
    /**
     * One flag per tracked pointer id, 0 or 1: true while that pointer is holding the on-screen
     * stick.
     */
    static boolean[] m_bMove = new boolean[2];	//현재 이동중인지 여부
    
    /**
     * The stick's rest position, restored into Player's control point when the holding pointer
     * lifts.
     */
    static int  m_iX = 68;	//조이패드
    static int  m_iY = 230;	//조이패드
    
    
    
	//터치이벤트 처리
	void KeyEvent(android.view.MotionEvent event)
    {
    		// The masked action tells down, up and move apart; the index bits name the pointer
    		// that changed on a POINTER_DOWN or POINTER_UP.
    		final int action = event.getAction() & MotionEvent.ACTION_MASK;
    		int index = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    		
    		int pointer_id = event.getPointerId(index);
    		
    		switch (action)
    		{
    		case MotionEvent.ACTION_DOWN:
    		case MotionEvent.ACTION_POINTER_DOWN:
    			// Only pointer ids 0 and 1 are tracked, which matches the two-element m_bMove
    			// array and the two pointer slots of GameValue.
    			if( pointer_id >= 0 && pointer_id <= 1 )
    			{
	    			GameValue.GetInstance().SetMouseX( pointer_id, event.getX(index)*Define.GetInstance().GetWidth() );
	    			GameValue.GetInstance().SetMouseY( pointer_id, event.getY(index)*Define.GetInstance().GetHeight() );
	    			GameValue.GetInstance().SetMouseButtonDown( pointer_id, true );
	    			
	    			// A pointer takes the stick only when it isn't already holding it and HITCHECK
	    			// accepts the scaled point, passed twice, against the constants 0, 140, 160
	    			// and 299. The control point then jumps to the touch.
	    			if( !m_bMove[pointer_id] && Define.GetInstance().HITCHECK(event.getX(index)*Define.GetInstance().GetWidth(), (event.getY(index)*Define.GetInstance().GetHeight()), 
	    					event.getX(index)*Define.GetInstance().GetWidth(), event.getY(index)*Define.GetInstance().GetHeight(), 0, 140, 160, 299) )
	    			{
	    				m_bMove[pointer_id] = true;	    				
	    				Player.getInstance().m_iControlX =  (int) (event.getX(index)*Define.GetInstance().GetWidth());
	    				Player.getInstance().m_iControlY =  (int) (event.getY(index)*Define.GetInstance().GetHeight());
	    			}
    			}
    				
    			break;
    			
    		case MotionEvent.ACTION_UP:
    		case MotionEvent.ACTION_POINTER_UP:
    			if( pointer_id >= 0 && pointer_id <= 1 )
    			{
	    			GameValue.GetInstance().SetMouseX( pointer_id, event.getX(index)*Define.GetInstance().GetWidth() );
	    			GameValue.GetInstance().SetMouseY( pointer_id, event.getY(index)*Define.GetInstance().GetHeight() );
	    			// Marks the release edge: up becomes true and down false for that pointer.
	    			GameValue.GetInstance().SetMouseButtonUp( pointer_id, true );
	    			GameValue.GetInstance().SetMouseButtonDown( pointer_id, false );
	    			// Releasing the grabbing pointer recentres the stick at its rest point,
	    			// m_iX and m_iY.
	    			if( m_bMove[pointer_id] )
	    			{
	    				m_bMove[pointer_id] = false;	    				
	    				Player.getInstance().m_iControlX = m_iX;
	    				Player.getInstance().m_iControlY = m_iY;
	    			}
    			}
    			break;
    		case MotionEvent.ACTION_MOVE:
    				// A MOVE event carries every active pointer, so each one is updated, not just
    				// the indexed one.
    				int count = event.getPointerCount();
    				
    				for(int i=0; i<count; i++)
    					{
    						final int next_pointer_id = event.getPointerId(i);
    						if( next_pointer_id >= 0 && next_pointer_id <= 1 )
    						{
	    						GameValue.GetInstance().SetMouseX( next_pointer_id, event.getX(i)*Define.GetInstance().GetWidth() );
	    						GameValue.GetInstance().SetMouseY( next_pointer_id, event.getY(i)*Define.GetInstance().GetHeight() );
	    						GameValue.GetInstance().SetMouseButtonDown( next_pointer_id, true );
	    						
	    						if( m_bMove[next_pointer_id] )
	        					{	        						
	    							// The control point follows the pointer, clamped to X 25..111
	    							// and Y 175..275 with its four corners pulled in. A point at
	    							// (20,180) becomes X 25, then X≤32 with Y≤195 gives (32,195).
	    							// A point at (120,300) becomes X 111, then Y 275, then X≥105
	    							// with Y≥265 gives (105,265).
	    							Player.getInstance().m_iControlX   = (int) (event.getX(i)*Define.GetInstance().GetWidth());
	        						Player.getInstance().m_iControlY   = (int) (event.getY(i)*Define.GetInstance().GetHeight());
	        						if( Player.getInstance().m_iControlX <= 25 ) Player.getInstance().m_iControlX = 25;
	        						if( Player.getInstance().m_iControlX >= 111 ) Player.getInstance().m_iControlX = 111;
	        						if( Player.getInstance().m_iControlX <= 32 && Player.getInstance().m_iControlY <= 195 )
	        						{
	        							Player.getInstance().m_iControlX = 32;
	        							Player.getInstance().m_iControlY = 195;
	        						}
	        						if( Player.getInstance().m_iControlX >= 105 && Player.getInstance().m_iControlY <= 195 )
	        						{
	        							Player.getInstance().m_iControlX = 105;
	        							Player.getInstance().m_iControlY = 195;
	        						}
	        						if( Player.getInstance().m_iControlY <= 175 ) Player.getInstance().m_iControlY = 175;
	        						if( Player.getInstance().m_iControlY >= 275 ) Player.getInstance().m_iControlY = 275;
	        						if( Player.getInstance().m_iControlX <= 32 && Player.getInstance().m_iControlY >= 265 )
	        						{
	        							Player.getInstance().m_iControlX = 32;
	        							Player.getInstance().m_iControlY = 265;
	        						}
	        						if( Player.getInstance().m_iControlX >= 105 && Player.getInstance().m_iControlY >= 265 )
	        						{
	        							Player.getInstance().m_iControlX = 105;
	        							Player.getInstance().m_iControlY = 265;
	        						}	        						
	        					}

    						}
    					}
    			break;
    		default:
    			break;
    		}    		    		
    }
	
    @Override
    public boolean onTouchEvent( android.view.MotionEvent event ) {
    	// Every touch goes to KeyEvent and is reported as consumed.
    	KeyEvent(event);    	
    	return true;
    }
    
    void MakeToast(String szMsg){
    	Toast.makeText(mContext, szMsg, Toast.LENGTH_SHORT).show();
    }
    
	/**
	 * Shows a message box that cannot be cancelled. Its Close button reacts to certain exact
	 * texts. The exit text also used by the Back dialog saves and releases the game before moving
	 * the task to the back. The version and menu mismatch texts, in English and Korean, release
	 * the game and move it to the back. Any other text just closes the box.
	 */
	void MakeMessageBox(String szMsg){
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
		alertDlg.setTitle("Notice");
		alertDlg.setMessage(szMsg);
		alertDlg.setCancelable(false);
		alertDlg.setPositiveButton("Close",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
					if( szMsg.equals("退出游戏?"))
					{
						GameMain.GetInstance().SaveGame();
						GameMain.GetInstance().Release();
						CrashFighter2Activity.this.moveTaskToBack(true);									
					}
					if( szMsg.equals("GameVersion is Different !!!") || szMsg.equals("게임버젼이 다릅니다. 업데이트 받아 주세요 !!!") || szMsg.equals("GameMenu is Different !!!") || szMsg.equals("대전 모드가 다릅니다. !!!"))
					{
						GameMain.GetInstance().Release();
						CrashFighter2Activity.this.moveTaskToBack(true);					
					}
				}
		});
		alertDlg.show();
	}	
}
