/*
 * Sends data to and reads data from a label printer over either a TCP socket or a Bluetooth RFCOMM
 * socket, keeping all connection state in static fields. open() picks the transport, connects and
 * stores the socket's output and input streams in goutStream and mmInStream, which every send and
 * read method then shares. So open() must succeed before any other call, and close() drops the
 * streams and closes whichever socket was used. Reads poll the input stream in chunks through
 * readOnce(), while file uploads stream a file in chunks through readFileonce(); both pass each
 * chunk through the shared buf and stemp fields. putimage() dithers a Bitmap to one bit per pixel
 * and sends it as a single Q graphic command.
 */
package com.brivenor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

// Most boolean methods return true (for success) or false (for failure)
public class Brivenor
{

	private static final String TAG = "Brivenor JAR";
	/**
	 * Chooses between the insecure and the normal RFCOMM socket in openBT(). close() also reads it
	 * to decide which socket to close, so it must keep the same value from open() to close().
	 */
	public static boolean Insb = false;

	/**
	 * Set by openWiFi() or openBT() and set to null by close(); every write goes to goutStream and
	 * every read comes from mmInStream.
	 */
	private static OutputStream goutStream = null;
	private static InputStream mmInStream = null;
	private static final UUID MY_UUID =
	UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static BluetoothAdapter btAdapter = null;
	private static BluetoothSocket btSocket = null;
	private static BluetoothSocket btSocketis = null;
	private static Socket WFsocket = null;
	private static SocketAddress WFaddress = null;

	private static InetAddress  server = null;
	/**
	 * Defaults to the raw printing port; openWiFi() overwrites it with any port given after ':' in
	 * the address.
	 */
	private static int port = 9100;

	/**
	 * Holds the text of the last chunk from readOnce() or readFileonce(); read() appends it to its
	 * result after each chunk.
	 */
	private static String stemp="21";
	/**
	 * Holds the last chunk read from the socket or the file; readByte(), printCmdFile() and
	 * loadImage() copy from it right after each read.
	 */
	private static byte[] buf;

	private static File file;
	private static FileInputStream datastream;
	/**
	 * Result of the last Wi-Fi or Bluetooth open; an unknown connect value returns false without
	 * changing it.
	 */
	private static boolean connected = false;
	private static String total;

	private static boolean debugLog = false;
	private static boolean traceLog = false;

	/**
	 * 
	 * Debugging Function.
	 * 
	 * @param select
	 *            Select different debugging mode.
	 *            <p>
	 *            	0: No Debug, No Trace.<br>
			 	1: Debug, No Trace.<br>
			 	2: No Debug, Trace.<br>
			 	3: Debug, Trace.<br>
	 	 
	 * 
	 */
	public static void debug(int select) {
		// A select value outside 0 to 3 leaves both flags as they were.
		switch (select){
			case 0:{
					debugLog = false;
					traceLog = false;
					break;
			       }
	    	case 1:{
			debugLog = true;
			traceLog = false;
			break;
		       }
	   	case 2:{
			debugLog = false;
			traceLog =true;
			break;
		       }
	   	case 3:{
			debugLog = true;
			traceLog = true;
			break;
		       }
		}
		if (debugLog){
			Log.d(TAG, "debug()");
		}
	}

	public static boolean open(String address, int connect){
		if(debugLog){
			Log.d(TAG, "open()");
		}
		// connect 1 opens a TCP connection and 2 opens a Bluetooth connection; any other value
		// fails at once.
		switch (connect){

		    case 1: {
			if(debugLog){
			    Log.d(TAG, "Wifi");
			}
			// A work around when networking debug on main thread.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
	
			connected = openWiFi(address);
			break;
		     }
		    case 2:{
			if(debugLog){
				Log.d(TAG, "Bluetooth");
			}
			connected = openBT(address);
			break;
		       }
		    default: return false;
		}

		return connected;
	}

	private static boolean openWiFi(String address){
			
		try{
			// The address may carry a port after ':'
			String[] ip_port = address.split(":");

			if (ip_port.length==2) {
				port = Integer.parseInt(ip_port[1]);
			}
			else
			{
				port = 9100;
			}
			// Resolves a host name or parses a literal address; an unknown host throws
			// UnknownHostException, an IOException, which the catch below turns into false.
			server    =  InetAddress.getByName(ip_port[0]);

			if(traceLog){
				Log.e(TAG, "InetAddress:" + server);
			}

		}
		catch(IOException e){
			// A failed lookup is logged and the open fails without creating a socket.
			if(traceLog){
				Log.e(TAG, " Socket creation failed.", e);
			}
			e.printStackTrace();
			if(traceLog){
				Log.e(TAG, "+++ WifiAdapter.getDefaultAdapter +++");
			}
			return false;
		}
		try{
			if(traceLog){
				Log.e(TAG, "+ ABOUT TO SAND SOMETHING TO SERVER +");
			}
			WFaddress = new InetSocketAddress(server, port);
			// This constructor connects right away and blocks until the connection succeeds or
			// fails.
			WFsocket = new Socket(server, port);
			if(traceLog){
				Log.e(TAG, "Socket to " + address + " is created");
			}
		}
		catch(IOException e){
			if(traceLog){
				Log.e(TAG, "Socket creation failed.", e);
			}
			return false;
		}

		try{
			goutStream = WFsocket.getOutputStream();
			mmInStream = WFsocket.getInputStream();
		}
		catch(IOException e){
			if(traceLog){
				Log.e(TAG, "ON RESUME: Output&Input stream creation failed.", e);
			}
			return false;
		}
		if(debugLog){
			Log.d(TAG, "Output&Input stream are created.");
		}

		return true;
	}
	
	private static boolean openBT(String address){
		if(btAdapter != null){
			btAdapter = null;
		}
		if(traceLog){
			Log.e(TAG, "Bluetooth address: " + address);
		}
		if(traceLog){
			Log.e(TAG, "+++ BluetoothAdapter.getDefaultAdapter +++");
		}

		btAdapter = BluetoothAdapter.getDefaultAdapter();

		// Takes a MAC-style address string; getDefaultAdapter() returns null on devices without
		// Bluetooth.
		BluetoothDevice device = btAdapter.getRemoteDevice(address);

		if(traceLog){
			Log.e(TAG, "+ ABOUT TO SAND SOMETHING TO SERVER +");
		}
		try{
			if(Insb){
				btSocketis = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
			}else{
				btSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
			}
		}
		catch(IOException e){
			if(traceLog){
				Log.e(TAG, " Socket creation failed.", e);
			}
			return false;
		}
		// Discovery is cancelled before connecting because an ongoing scan slows down the RFCOMM
		// connect.
		btAdapter.cancelDiscovery();

		try{
			if(Insb){
				btSocketis.connect();
				if(traceLog){
					Log.e(TAG, "InscureBT connection established, data transfer link open.");
				}
			}else{
				btSocket.connect();
				if(traceLog){
					Log.e(TAG, "BT connection established, data transfer link open.");
				}
			}
		}
		catch(IOException e){
			if(traceLog){
				Log.e(TAG, "Unable to create socket during connection failure", e);
			}
			return false;
		}
		try{
			if(Insb){
				goutStream = btSocketis.getOutputStream();
				mmInStream = btSocketis.getInputStream();
			}else{
				goutStream = btSocket.getOutputStream();
				mmInStream = btSocket.getInputStream();
			}
		}catch(IOException e){
			if(debugLog){
				Log.e(TAG, "ON RESUME: Output&Input stream creation failed.", e);
			}
			return false;
		}

		if(debugLog){
			Log.d(TAG, "Output&Input stream are created.");
		}
		return true;
	}
	
	public static boolean close() throws IOException {
		if(debugLog) {
			Log.d(TAG, "close()");
		}
		
		// The streams are dropped first; closing the socket afterwards also closes the streams it
		// returned.
		goutStream = null;
		mmInStream = null;

		if(WFsocket != null){
			closeWiFi();
		}
		// Only the socket that matches the current Insb value is closed.
		if((Insb && btSocketis != null) || (!Insb && btSocket != null)){
			closeBT();
		}
		return true;
	}

	private static boolean closeWiFi() throws IOException{
		try{
			if(debugLog) {
				Log.d(TAG, "closeWiFi");
			}
			WFsocket.close();
			WFaddress = null;
		}catch(IOException e){
			if(debugLog){
				Log.e(TAG, "ON RESUME: Output stream creation failed.", e);
			}
			return false;
		}
		return true;
	}

	private static boolean closeBT() throws IOException{
		try{
			if(debugLog) {
				Log.d(TAG, "close Bluetooth");
			}
			if(Insb){
				btSocketis.close();
			}else{
				btSocket.close();
			}
			btAdapter = null;
		}catch(IOException e){
			if(traceLog){
				Log.e(TAG, "ON RESUME: Output stream creation failed.", e);
			}
			return false;
		}
		return true;
	}

	public static boolean sendCommand(String messages) {
		// Each command ends with CR LF, and the bytes use the platform default charset.
		messages+="\r\n";
		if(debugLog){
			Log.d(TAG, "sendCommand()");
		}
		byte[] gmsgBuffer = messages.getBytes();

		try {
			goutStream.write(gmsgBuffer);
		} catch (IOException e) {
			if(traceLog){
				Log.e(TAG, "ON RESUME: Exception during write.", e);
			}
			return false;
		}
		return true;
	}

	public static boolean writeByte(byte[] gmsgBuffer) {
		if(traceLog){
			Log.e(TAG, "send Bytes");
		}
		try {
			goutStream.write(gmsgBuffer);
		} catch (IOException e) {
			if(traceLog){
				Log.e(TAG, "ON RESUME: Exception during write.", e);
			}
			return false;
		}
		return true;
	}

	/**
	 * Only readMessage1[0] is used, so the array needs at least one element. The loop ends when
	 * readOnce() returns 0 after a timeout or error, or -1 at end of stream. The result counts
	 * bytes, not characters of the built string.
	 */
	public static int read(String[] readMessage1) throws IOException, InterruptedException{
		int stop = 1;
		int count = 0;
		int times = 0;
		if (debugLog){
			Log.d(TAG, "read()");
		}
	
		readMessage1[0] = "";

		while ((stop = readOnce()) > 0){
			count+=stop;
			readMessage1[0]+=stemp;
			if(traceLog){
				Log.e(TAG, "Once receive length:" + Integer.toString(stop));
			}
			times++;
		}
	
		if(traceLog){
			Log.e(TAG, "Total receive message:" + readMessage1[0]);
		}
		if(traceLog){
			Log.e(TAG, "Total receive length:" + Integer.toString(count));
		}
		if(traceLog){
			Log.e(TAG, "Total read times:" + Integer.toString(times));
		}
		return count;
	}

	public static int readByte(byte[] data) throws IOException, InterruptedException{
		int stop = 1;
		int count = 0;
	
		if (debugLog){
			Log.d(TAG, "readByte()");
		}

		// The caller's data array must be large enough for every chunk received. readOnce()
		// replaces buf with its own 512-byte array before each copy.
		buf = new byte[1024];

		while ((stop = readOnce()) > 0){
			for(int i=0; i<stop; i++){
				data[count+i] = buf[i];
			}
			count+=stop;
		}
	
		if(traceLog){
			Log.e(TAG, "Total receive length:" + Integer.toString(count));
		}
		return count;
	}

	/**
	 * Polls available() up to 50 times with a 12 ms sleep, so it waits about 600 ms. It returns 0
	 * on timeout or IOException, -1 at end of stream, or else the byte count, at most 512.
	 */
	private static int readOnce() throws IOException, InterruptedException{
		int bytes = 0;
		int bytes1;
		int timeout = 0;
		final int maxTimeout = 50;
		if(traceLog){
			Log.e(TAG, "receiving message with time~");
		}
	
		while((bytes = mmInStream.available()) < 1 && timeout < maxTimeout){
			timeout++;
			try{
				Thread.sleep(12);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
		// timeout reaches maxTimeout only when all 50 polls ran without the loop seeing any data.
		if(timeout == maxTimeout){
			if(traceLog){
				Log.e(TAG, "timeout");
			}
			if(traceLog){
				Log.e(TAG, "read over message:" + Integer.toString(bytes));
			}
			return 0;
		}else{
			try{
				// This local array shadows the field. The assignment below makes it the field's
				// value so readByte() can copy from it.
				byte[] buf = new byte[512];
				bytes1 = mmInStream.read(buf);
				if (bytes1 > 0 ){
					stemp = new String(buf, 0, bytes1);
					Brivenor.buf = buf;
					if(traceLog){
						Log.e(TAG, "receive buffer:" + "\n");
					}
					if(traceLog){
						Log.e(TAG, stemp);
					}
					return bytes1;
				}
				return bytes1;
			}catch(IOException e) {
				return 0;
			}
		}
	}

	// Encoding Support
	// Call this from UI Activity to deliver a command message.
	public static  boolean sendCommand(String messages,String code){
		if (debugLog){
			Log.d(TAG, "UTF8_2_other()");
		}
	
		messages+="\r\n";
		String strData = new String(messages);
		byte[] rawData;
		try {
			// code is a charset name such as "UTF-8". An unsupported name returns false and
			// nothing is written.
			rawData = strData.getBytes(code);
		} catch (UnsupportedEncodingException e){
		 	//default character set by JAVA
			rawData = strData.getBytes( );
			return false;
		}
		try {
			goutStream.write(rawData);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
       return true;
	}

	// Sends the ^Q (label length, gap, top), ^H (darkness) and ^S (speed) setup commands.
	// mode 0 uses gap, mode 1 uses a zero gap with top, mode 2 uses gap and top.
	public static boolean setup(String mm , String dark , String speed , String mode, String gap, String top){

		if (debugLog){
			Log.d(TAG, "setup()");
		}
	
		// For example, mm "40", gap "3", dark "8", speed "4" and mode "0" build
		// "^Q40,3\r\n^H8\r\n^S4", and sendCommand() adds the final CR LF.
		if (Integer.parseInt(mode)==0){
			total="^Q" + mm + "," + gap + "\r\n^H" + dark + "\r\n^S" + speed;
		}
		if (Integer.parseInt(mode)==1){
			total="^Q" + mm + ",0," + top + "\r\n^H" + dark + "\r\n^S" + speed;	
		}
		if (Integer.parseInt(mode)==2){
			total="^Q" + mm + "," + gap + "," + top + "\r\n^H" + dark + "\r\n^S" + speed;	
		}
		boolean s=sendCommand(total);
		return s;

	}

	public static boolean printCmdFile(String filepath) throws FileNotFoundException{
		int count = 0;
		if (debugLog){
			Log.d(TAG, "printCmdFile()");
		}
	
		file = new File(filepath);
		datastream = new FileInputStream(file);
		// Reads up to 1024 bytes at a time; copyOf trims the buffer to the bytes actually read.
		// Write failures are not checked, so the method returns true.
		while ((count = readFileonce()) > 0){
			writeByte(Arrays.copyOf(buf, count));
		}
		return true;
	}

	public static boolean loadImage(String filepath, String ID_name) throws FileNotFoundException{
		if (debugLog){
			Log.d(TAG, "loadImage()");
		}

		file = new File(filepath);
		datastream = new FileInputStream(file);

		int count = 0;
		int stop;
		// The file size in bytes goes into the header, so the printer knows how many raw bytes
		// follow.
		long picsize = file.length();
		

		// Only an all-lowercase or all-uppercase extension matches. Any other file sends nothing
		// and still returns true.
		if(filepath.endsWith("bmp")||filepath.endsWith("BMP")){
			sendCommand("~Ib," + ID_name + "," + Long.toString(picsize));
			while ((stop = readFileonce()) > 0){
				count+=stop;
				writeByte(Arrays.copyOf(buf, stop));
			}
		}

		if(filepath.endsWith("pcx")||filepath.endsWith("PCX")){
			sendCommand("~Ip," + ID_name + "," + Long.toString(picsize));
			while ((stop = readFileonce()) > 0){
				count+=stop;
				writeByte(Arrays.copyOf(buf, stop));
			}
		}
	
		if(traceLog){
			Log.e(TAG, "Total send times:" + Integer.toString(count));
		}
		return true;
	}

	/**
	 * Returns -1 at end of file and 0 on IOException; both values end the callers' loops.
	 */
	private static int readFileonce(){
		try {
			buf = new byte[1024];
			int bytes1 = datastream.read(buf);

			if (bytes1 > 0 ){
				stemp = new String(buf, 0, bytes1);
				return bytes1;
			}
			return bytes1;
		}catch(IOException e) {
			return 0;
		}
	}

	/***
	 * Dithers the image and sends it to the printer as a Q graphic command.
	 * 
	 * @param px
	 *			X-axis of Starting Position
	 * @param py
	 *			Y-axis of Starting Position
	 * @param picture
	 *			Bitmap of the image.
	 * @return always true
	 */
	public static boolean  putimage(int px, int py, Bitmap picture){
		int height = picture.getHeight();
		int width = picture.getWidth();

		int pixels[] = new int[height*width];
		for(int y = 0; y < height; y++)
			for(int x=0; x<width; x++) {
				int p = picture.getPixel(x, y);
				// Pixels are stored row by row at index y*width+x.
				pixels[y*width+x] = p;
		    }

		// do floyd-steinberg dithering
		int[][] levelmap = new int[width][height];
		for(int y = 0; y < height; y++)
		{
		    if ((y&1) == 0)             // 偶數行由左至右
		    {
		        for(int x=0; x<width; x++)
		        {
		            int pixel = pixels[y * width + x];
		            // Example: grey 100 gives darkness 155, which is at least 128, so the pixel
		            // turns black and keeps an error of -100. k = -100/16 = -6 (Java truncates
		            // toward zero), so the neighbours get -42, -30, -18 and -6. The weights 7, 5,
		            // 3 and 1 add up to 16.
		            levelmap[x][y] += (255 - GetGreyLevel(pixel)); // 計算誤差
		            if (levelmap[x][y] >= 128) {               // 黑
		                levelmap[x][y] -= 255;              // 會有額外的誤差
		                pixels[y * width + x] = 0xff000000; // 黑
		            }
		            else {                                  // 白
		                pixels[y * width + x] = 0xffffffff; // 白
		            }
		            // Integer division drops any error between -15 and 15, so that error is not
		            // passed on.
		            int k = levelmap[x][y] / 16;               // 計算誤差擴散數量的參考值
		            if (x<width-1)  levelmap[x+1][y] += k*7;    // 誤差往右1
		            if (y<height-1) {                           // 如果不是最下面一行才需要擴散往下面幾行
		                levelmap[x][y+1] += k*5;        //正下方
		                if (x>0)        levelmap[x-1][y+1] += k*3;
		                if (x<width-1)  levelmap[x+1][y+1] += k;
		            }
		        }
		    }
		    else                        // 奇數行由右至左
		    {
		        for(int x=width-1;x>=0;x--)
		        {
		            int pixel = pixels[y * width + x];
		            levelmap[x][y] += (255-GetGreyLevel(pixel));
		            if(levelmap[x][y]>=128){                            // 黑
		                levelmap[x][y] -= 255;
		                pixels[y * width + x] = 0xff000000;    // 黑
		            } else {                                // 白
		                pixels[y * width + x] = 0xffffffff; //白
		            }
		            int k = levelmap[x][y]/16;
		            if (x > 0) levelmap[x-1][y] += k*7;
		            if (y < height-1) {
		                levelmap[x][y+1] += k*5;
		                if (x < width-1)    levelmap[x+1][y+1] += k*3;
		                if (x > 0)          levelmap[x-1][y+1] +=k;
		            }
		        }
		    }
		}
		//end of dithering

		int mWidth = width/8;
		// Rounds up to whole bytes: width 100 gives 12 plus 1, so 13 bytes per row, and the last 4
		// bits are padding.
		if (width%8!=0) mWidth++;
		int pix;
		ArrayList<Byte> data = new ArrayList<Byte>();
		String swidth = Integer.toString(mWidth);
		String sheight =Integer.toString(height);
		// Header layout: Q, start x, start y, bytes per row, then row count, followed by CR LF,
		// with the packed rows after it.
		String qcommand="Q"+px+","+py+","+swidth+","+sheight + "\r\n";
		String rtcommand = "\r\n";
		byte[] startingBytes = qcommand.getBytes();
		byte[] endBytes = rtcommand.getBytes();

		//Add the starting command
		for (int count=0; count<startingBytes.length; count++){
			data.add(startingBytes[count]);
		}

		int constructedByte;
		int widthPixel;
		for (int y = 0; y < height; y++){
			for (int x=0; x<mWidth; x++){
				constructedByte=0;
				// Packs 8 pixels most significant bit first, so pixel x*8 ends up in bit 7; a dark
				// pixel sets its bit to 1.
				for (int j=0; j<8; j++){
					constructedByte = constructedByte << 1;
					widthPixel = x * 8 + j;
					if (widthPixel < width)
						pix = pixels[y * width+widthPixel];
					else
						pix = 0xffffffff;
					// Save the monochrome image back into a byte.
					if (pixelBrightness((pix & 0xffff0000) >> 16,
						(pix & 0x00ffff00) >> 8, (pix & 0x0000ffff)) < 127) {
						// Background Dark
						constructedByte = constructedByte | 0x01;
					}
				}
				data.add((byte)constructedByte);		
			}
		}

		//write the end of commands
		for (int count=0; count<endBytes.length;count++) {
		 	data.add(endBytes[count]);
		}

		// Send the bytes of the command, image, etc to the BriveNor
		byte[] imageData = new byte[data.size()];

		// Unboxes the list into one array so that the header, the rows and the trailer go out in a
		// single write; the write result is not checked.
		for (int count=0; count<data.size(); count++){
			imageData[count] = data.get(count).byteValue();
		}

		Brivenor.writeByte(imageData);
		return true;
	 	}

	private static int GetGreyLevel(int pixel){
		int r = (pixel & 0x00ff0000) >> 16;
		int g = (pixel & 0x0000ff00) >> 8;
		int b =  (pixel & 0x000000ff);
		// A plain average that ignores alpha: for example, 0xff804020 gives (128+64+32)/3 = 74.
		int avg = (r+g+b)/3;
		if(avg > 255)
			avg = 255;
		return avg;
	}
	
	private static int pixelBrightness(int red, int green, int blue){
		// Averages whatever it is given without clamping; putimage() passes it masked values that
		// can fall outside 0 to 255.
		int level=(  red +   green +   blue)/3;
		return level;
	}
}
