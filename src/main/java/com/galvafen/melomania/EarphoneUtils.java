package com.galvafen.melomania;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Static helpers for hex and byte formatting, version comparison, relative time text, view
 * animations and Bluetooth profile actions on bonded devices.
 */
public class EarphoneUtils {
	private static final DecimalFormat decimalFormat = new DecimalFormat();
	
    /**
     * Inserts a colon after every second character except the last one. "A1B2C3" becomes
     * "A1:B2:C3" and "ABC" becomes "AB:C". A null input gives "".
     */
    public static String addColonSeparators(final String string) {
    	if(string == null) return "";
    	
		final char[] manipulate = string.toCharArray();
		StringBuilder newString = new StringBuilder();
		for (int i = 0; i < manipulate.length; ++i){
		    newString.append(manipulate[i]);
		    if (i != 0 && (i+1) % 2 == 0 && i != manipulate.length-1){
		        newString.append(":");
		    }
		}
		return newString.toString().trim();
    }
    
    /**
     * Same grouping as addColonSeparators but with dashes, then upper-cased. "a1b2" becomes
     * "A1-B2".
     */
    public static String addDashSeparators(final String string) {
    	if(string == null) return "";
    	
		final char[] manipulate = string.toCharArray();
		StringBuilder newString = new StringBuilder();
		for (int i = 0; i < manipulate.length; ++i){
		    newString.append(manipulate[i]);
		    if (i != 0 && (i+1) % 2 == 0 && i != manipulate.length-1){
		        newString.append("-");
		    }
		}
		return newString.toString().toUpperCase().trim();
    }
    
    protected static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Drops a leading zero nibble, so 0x0A gives "A" and 0x3F gives "3F". A negative byte such as
     * 0xF0 still gives "F0", because the shifted value is masked to 4 bits.
     */
    public static String byteToHex( byte bvalue )
    {
        // One byte is 8 bits which is 2^8 (256 possible values, 00..FF)
        StringBuilder sb = new StringBuilder();
        sb.append( hexDigits[ (bvalue >> 4) & 0x0f ] );
        String str = sb.toString();
        if(str.equals("0")) str = "";
        return str + hexDigits[ bvalue & 0x0f];
    }
    
	public static void showViewZoomIn(View objView) {
		// Scales from nothing to full size around the view's centre over 1.3 s, running once.
		Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1300);
		anim.setRepeatCount(0);
		objView.startAnimation(anim);
	}

	public static void hideViewZoomOut(View objView) {
		// Reverse of showViewZoomIn: shrinks to nothing around the centre over 1.3 s.
		Animation anim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1300);
		anim.setRepeatCount(0);
		objView.startAnimation(anim);
	}
    
	/**
	 * Matches the first bonded device whose address contains the given text; if several match, the
	 * last one seen wins. The connect runs later in the proxy callback, after this method has
	 * returned. Nothing happens if no device matched.
	 */
	public static void connectA2dp(final Context context, final String address) {
		BluetoothAdapter btAdapter = null;
		if(context != null) {
			BluetoothManager btManager = (BluetoothManager)context
				.getSystemService(Context.BLUETOOTH_SERVICE);
			btAdapter = btManager.getAdapter();
		}
		if(btAdapter == null) return;

		BluetoothDevice targetDevice = null;
		Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
		for(final BluetoothDevice currentDevice : devices) {
			if(currentDevice.getAddress().contains(address)) {
				targetDevice = currentDevice;
			}
		}
		final BluetoothDevice foundDevice = targetDevice;
		
		BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
			 
		        public void onServiceConnected(int profile, BluetoothProfile proxy) {
		            if (profile == BluetoothProfile.A2DP) {
	                	BluetoothA2dp a2dp = (BluetoothA2dp)proxy;
	            		if(a2dp == null) return;
	            		
				  		if(foundDevice == null) return;
				  		
					  	//Connect a2dp profile
				  		try {
							// Looks up connect(BluetoothDevice) by reflection on the proxy's
							// runtime class. Lookup or invocation failures are only printed.
							Method connect = a2dp.getClass().getDeclaredMethod("connect", new Class[] { BluetoothDevice.class });
							connect.setAccessible(true);
							connect.invoke(a2dp, foundDevice);
						} catch (NoSuchMethodException | InvocationTargetException	| IllegalAccessException e) {
							e.printStackTrace();
						}
		            }
		        }

			@Override
			public void onServiceDisconnected(int arg0) {
			}

		};
	   
		// Establish connection to the proxy.
		btAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
	}
	
	/**
	 * HEADSET twin of connectA2dp: connects the bonded device whose address contains the given
	 * text once the proxy arrives. Nothing happens if no device matched.
	 */
	public static void connectHeadset(final Context context, final String address) {
		if (context == null) return;
		BluetoothAdapter btAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (btAdapter == null) return;

		BluetoothDevice targetDevice = null;
		for (final BluetoothDevice currentDevice : btAdapter.getBondedDevices()) {
			if (currentDevice.getAddress().contains(address)) {
				targetDevice = currentDevice;
			}
		}
		final BluetoothDevice foundDevice = targetDevice;
		btAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile != BluetoothProfile.HEADSET || foundDevice == null) return;
				try {
					Method connect = proxy.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
					connect.setAccessible(true);
					connect.invoke(proxy, foundDevice);
				} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(int profile) {
			}
		}, BluetoothProfile.HEADSET);
	}

	/**
	 * Disconnects the given device on A2DP once the proxy arrives asynchronously. A null device
	 * makes the callback do nothing.
	 */
	public static void disconnectA2dp(final Context context, final BluetoothDevice targetDevice) {
		BluetoothAdapter btAdapter = null;
		if(context != null) {
			BluetoothManager btManager = (BluetoothManager)context
				.getSystemService(Context.BLUETOOTH_SERVICE);
			btAdapter = btManager.getAdapter();
		}
		if(btAdapter == null) return;
		
		BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
			 
		        public void onServiceConnected(int profile, BluetoothProfile proxy) {
		            if (profile == BluetoothProfile.A2DP) {
	                	BluetoothA2dp a2dp = (BluetoothA2dp)proxy;
	            		if(a2dp == null) return;
	            		
				  		if(targetDevice == null) return;
				  		
					  	//Disconnect a2dp profile
				  		try {
							Method connect = a2dp.getClass().getDeclaredMethod("disconnect", new Class[] { BluetoothDevice.class });
							connect.setAccessible(true);
							connect.invoke(a2dp, targetDevice);
						} catch (NoSuchMethodException | InvocationTargetException	| IllegalAccessException e) {
							e.printStackTrace();
						}
		            }
		        }

			@Override
			public void onServiceDisconnected(int arg0) {
			}

		};
	   
		// Establish connection to the proxy.
		btAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
	}
	
	/**
	 * Address lookup works as in connectA2dp, and the disconnect is called asynchronously through
	 * the A2DP proxy.
	 */
	public static void disconnectA2dpByAddress(final Context context, final String address) {
		BluetoothAdapter btAdapter = null;
		if(context != null) {
			BluetoothManager btManager = (BluetoothManager)context
				.getSystemService(Context.BLUETOOTH_SERVICE);
			btAdapter = btManager.getAdapter();
		}
		if(btAdapter == null) return;

		BluetoothDevice targetDevice = null;
		Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
		for(final BluetoothDevice currentDevice : devices) {
			if(currentDevice.getAddress().contains(address)) {
				targetDevice = currentDevice;
			}
		}
		final BluetoothDevice foundDevice = targetDevice;
		
		BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
			 
		        public void onServiceConnected(int profile, BluetoothProfile proxy) {
		            if (profile == BluetoothProfile.A2DP) {
	                	BluetoothA2dp a2dp = (BluetoothA2dp)proxy;
	            		if(a2dp == null) return;
	            		
				  		if(foundDevice == null) return;
				  		
					  	//Disconnect a2dp profile
				  		try {
							Method connect = a2dp.getClass().getDeclaredMethod("disconnect", new Class[] { BluetoothDevice.class });
							connect.setAccessible(true);
							connect.invoke(a2dp, foundDevice);
						} catch (NoSuchMethodException | InvocationTargetException	| IllegalAccessException e) {
							e.printStackTrace();
						}
		            }
		        }

			@Override
			public void onServiceDisconnected(int arg0) {
			}

		};
	   
		// Establish connection to the proxy.
		btAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
	}
    
    /**
     * Uses a default of 0 when nothing is stored. The result is false only while the stored time
     * is later than the current clock.
     */
    public static boolean canSubmitFeedback(Context context) {
        long currentTime = System.currentTimeMillis();
        SharedPreferences prefs = context.getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
    	long feedbackSubmitTime = prefs.getLong("feedbackSubmitTime", 0L);
    	if(currentTime - feedbackSubmitTime >= 0) return true;
    	return false;
    }
    
	/**
	 * Compare two version strings with the format x.y.z 
	 *
	 * @param v1
	 * @param v2
	 * @return
	 * 	0 if v1 is equal to v2
	 * 	1 if v1 is greater than v2
	 * 	-1 if v1 is lesser than v2
	 */
	public static int compareVersions(String v1, String v2) {
		// Equals, compare shortcut
		if(v1.equals(v2))
			return 0;
		
		// Compare each sub-version number, the first difference is the winner
		int result = 0, i=0;
		String[] v1_split = v1.split("[._]");
		String[] v2_split = v2.split("[._]");
		
		// Find shortest length
		int min_len;
		if(v1_split.length <= v2_split.length)
			min_len = v1_split.length;
		else
			min_len = v2_split.length;
			
		// For each sub-version compare, if there is a difference we return 
		for(i=0; i < min_len; i++) {
			
			long c1, c2;
			// A part that does not parse as a long in the shared prefix makes the result 1,
			// whichever side holds it.
			try {
				c1 = Long.parseLong(v1_split[i]);
				c2 = Long.parseLong(v2_split[i]);
			} catch (Exception e) {
				// Error in long to string conversion
				// This can occur for example if sub-version is too long
				return 1;
			}
			
            // Only the sign of the difference is kept, so the result is always -1, 0 or 1.
            final long diff = c1 - c2;
            if (diff != 0) {
                result = (diff > 0) ? 1 : -1;
                break;
            }
		}
		
		// If up to this point the versions are equal 
		// but they are different (as at the start we check it),
		// we have to find the first different number in the
		// sub-versions, that one has to be the bigger
		if(result == 0) {
			// Reached only when the shared prefix is equal. i is then min_len, so the scan covers
			// just the extra parts of the longer version. A part that does not parse makes the
			// result 1, as in the shared prefix.
			try {
				if(v1_split.length > v2_split.length) {
					// Check if all the rest numbers in v1 sub-versions are
					// not zero, if it is not zero, then v1 > v2 
					for(int j=i; j<v1_split.length; j++)
						if(Long.parseLong(v1_split[j]) > 0)
							return 1;
				} else {
					// Check if all the rest numbers in v2 sub-versions are
					// not zero, if it is not zero, then v1 < v2
					for(int j=i; j<v2_split.length; j++)
						if(Long.parseLong(v2_split[j]) > 0)
							return -1;
				}
			} catch (Exception e) {
				return 1;
			}
		}
		
		return result;
	}

	/**
	 * The bigEndian flag writes the least significant byte first, at into[offset]. For value
	 * 0x1234 and bytes 2, true gives {0x34, 0x12} and false gives {0x12, 0x34}. If bytes is 0,
	 * nothing is written.
	 */
	public static void writeIntToBytes(final int value, final byte[] into, final int offset, final int bytes, final boolean bigEndian) {
		if (bytes < 0 | bytes > 4) {
			throw new IndexOutOfBoundsException("Length must be between 0 and 4");
		}
		
		if(bigEndian) {
			int byteShift = 0;
			for (int i=0, o=bytes-1 ; o >= 0 ; ++i, --o) {
				// The byte is isolated by its mask, then shifted down. The (byte) cast keeps only
				// the low 8 bits, so sign extension from the top byte does not reach the output.
				final int mask = 0xFF << byteShift;
				into[i + offset] = (byte) ((value & mask) >> byteShift);
				byteShift += 8;
			}
		} else {
			// Starts at the most significant requested byte, so into[offset] gets the top byte.
			// For bytes 3, the shifts run 16, 8, 0.
			int byteShift = (bytes - 1) * 8;
			for (int i=0 ; i < bytes ; ++i) {
				final int mask = 0xFF << byteShift;
				into[i + offset] = (byte) ((value & mask) >> byteShift);
				byteShift -= 8;
			}
		}
	}

	/**
	 * A null fragment is ignored.
	 */
	public static void replaceFragmentSlideLeft(FragmentTransaction transaction, Fragment fragment) {
		if (null == fragment) {
			return;
		}

		if (fragment.isVisible()) {
			return;
		}

		transaction.setCustomAnimations(R.animator.fragment_left_in, R.animator.fragment_right_out);

		transaction.replace(R.id.fragment_content, fragment);

		transaction.commit();
	}

	public static void bindBackButtonNavigation(final FragmentTransaction transaction, View view, final Fragment fragment) {
		if (null == fragment) {
			return;
		}

		if (fragment.isVisible()) {
			return;
		}
		view.findViewById(R.id.iv_back_userguide).setVisibility(View.VISIBLE);
		view.findViewById(R.id.iv_back_userguide).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// A page's pager came from its list on the back stack: going back pops it, as the
				// phone's back does, so the list returns and the back stack stays in step.
				FragmentManager.findFragment(v).requireActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		});
	}

	public static void replaceFragmentFadeIn(FragmentTransaction transaction, Fragment fragment) {
		if (null == fragment) {
			return;
		}

		if (fragment.isVisible()) {
			return;
		}

		transaction.setCustomAnimations(R.animator.fragment_fadin, R.animator.fragment_fadout);

		transaction.replace(R.id.fragment_content, fragment);

		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public static void replaceFragmentSlideRight(FragmentTransaction transaction, Fragment fragment) {
		if (null == fragment) {
			return;
		}

		if (fragment.isVisible()) {
			return;
		}

		transaction.setCustomAnimations(R.animator.fragment_right_in, R.animator.fragment_left_out);

		transaction.replace(R.id.fragment_content, fragment);

		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
    /**
     * Read an int value from an array of bytes, given an offset into the array
     * and the amount of bytes to read. Depending on whether bigEndian is true,
     * the bytes are read in most-significant-bits first or least-significant-
     * bits first order. bigEndian is false if the top-order (most-significant)
     * byte is the first in the array.
     * 
     * @param from
     * @param offset
     * @param bytes The number of elements from this offset to copy. Max of 4.
     * @param bigEndian <code>true</code> if result is little-endian,
     *                  <code>false</code> otherwise.
     * @return the value of the bits that were encoded in <code>from</code>, in
     *         the native endianess of the system.
     */
    public static int readIntFromBytes(final byte[] from, final int offset,
        final int bytes, final boolean bigEndian) {
        // Mirrors writeIntToBytes, so the same bigEndian flag round-trips a value. With true, the
        // last byte in the range is the most significant: {0x12, 0x34} reads as 0x3412. With false
        // it reads as 0x1234.
        int value = 0;

        if (bytes < 0 | bytes > 4) {
            throw new IndexOutOfBoundsException(
                "Length must be between 0 and 4");
        }

        // If bytes is 0, shift starts at -8 and neither loop runs, so the result is 0.
        int shift = (bytes - 1) * 8;
        if (bigEndian) {
            for (int i = bytes + offset - 1 ; i >= offset ; --i) {
                // Masking with 0xFF stops a negative byte from sign-extending into the higher bits
                // of the result.
                final int intifiedByte = from[i] & 0xFF;
                final int intermediate = intifiedByte << shift;
                value |= intermediate;
                shift -= 8;
            }
        } else {
            for (int i = offset ; i < offset + bytes ; i++) {
                final int intifiedByte = from[i] & 0xFF;
                final int intermediate = intifiedByte << shift;
                value |= intermediate;
                shift -= 8;
            }
        }
        return value;
    }

    /**
     * Read an short value from an array of bytes, given an offset into the array
     * and the amount of bytes to read. Depending on whether bigEndian is true,
     * the bytes are read in most-significant-bits first or least-significant-
     * bits first order. bigEndian is false if the top-order (most-significant)
     * byte is the first in the array.
     * 
     * @param from
     * @param offset
     * @param bytes The number of elements from this offset to copy. Max of 2.
     * @param bigEndian <code>true</code> if result is little-endian,
     *                  <code>false</code> otherwise.
     * @return the value of the bits that were encoded in <code>from</code>, in
     *         the native endianess of the system.
     */
    public static short readShortFromBytes(final byte[] from, final int offset,
        final int bytes, final boolean bigEndian) {
        // Same byte order as readIntFromBytes, limited to 2 bytes. 0xFF and 0xFE read as 0xFEFF
        // with true, and the short keeps it as a negative value.
        short value = 0;

        if (bytes < 0 | bytes > 2) {
            throw new IndexOutOfBoundsException(
                "Length must be between 0 and 2");
        }

        int shift = (bytes - 1) * 8;
        if (bigEndian) {
            for (int i = bytes + offset - 1 ; i >= offset ; --i) {
                final int intifiedByte = from[i] & 0xFF;
                final short intermediate = (short) (intifiedByte << shift);
                value |= intermediate;
                shift -= 8;
            }
        } else {
            for (int i = offset ; i < offset + bytes ; i++) {
                final int intifiedByte = from[i] & 0xFF;
                final int intermediate = intifiedByte << shift;
                value |= intermediate;
                shift -= 8;
            }
        }
        return value;
    }
    
    public static String formatLastSeenText(final Context context, final long timeFound) {
    	// A timeFound of -1 means never seen and yields "". One day or more shows an absolute
    	// date; anything shorter shows relative text, with milliseconds converted to seconds.
    	final long seen = System.currentTimeMillis() - timeFound;
    	String lastSeenText = "";

    	if(timeFound == -1)
    		lastSeenText = "";
    	else if(seen >= 86400000L) { // one day in milliseconds
    		final SimpleDateFormat fmtOut = new SimpleDateFormat("HH:mm - dd/MM/yyyy");
    		final Date ts = new Date(timeFound);
    		lastSeenText = context.getString(R.string.find_my_earphones_updated) + " " + fmtOut.format(ts);
    	} else
    		lastSeenText = context.getString(R.string.find_my_earphones_updated) + " " + EarphoneUtils.formatTimeAgo(context, timeFound/1000L);
    	
    	return lastSeenText;
    }

    /**
     * Format an unsigned short int as a hex string.
     * 
     * @param shortint
     * @return
     */
    public static String formatUnsignedShortHex(final int shortint) {
        // Keeps the low 16 bits only: -1 gives "0xFFFF" and 0x12345 gives "0x2345".
        return String.format("0x%04X", shortint & 0xFFFF);
    }
    
    /**
     * Returns a formatted string describing how long ago the provided Unix
     * timestamp is.
     * 
     * @param context to get strings from.
     * @param timestampSeconds UNIX timestamp in seconds.
     * @return formatted string describing how long ago timestamp is.
     */
    public static String formatTimeAgo(final Context context, final Long timestampSeconds) {
        
        long seconds, minutes, hours, days, months;
        String stringText = "";

        try {
            // A null timestamp fails on unboxing inside the try, so the method returns "". A
            // future timestamp gives negative values and ends in the just-now text.
            seconds = (System.currentTimeMillis()/1000L) - timestampSeconds;
            minutes = seconds / 60L;
            hours = minutes / 60L;
            // Months are whole 30-day blocks of elapsed time. 90000 seconds gives 0 months, 1 day
            // and 1 hour, so the day branch wins and the text reads "1 day ago".
            months = (seconds/86400L) / 30L;
            days = hours / 24L;
            // Hours and minutes become remainders after removing whole days and hours. They are
            // only used when the larger units are zero.
            hours = hours - (days * 24L);
            minutes = (minutes - ((days * 24L * 60L) + (hours * 60L)));
            if (months > 0) {
                stringText =
                    String.valueOf(months) + " " +
                    context.getString(R.string.find_my_earphones_month) + " " +
                    context.getString(
                        R.string.find_my_earphones_ago);
            } else if (days > 0) {
                stringText =
                    String.valueOf(days) + " " +
                    context.getString(R.string.find_my_earphones_day) + " " +
                    context.getString(
                        R.string.find_my_earphones_ago);
            } else if (hours > 0) {
                if (hours <= 1) {
                    stringText =
                        String.valueOf(hours) + " " +
                        context.getString(R.string.find_my_earphones_hour) + " " +
                        context.getString(R.string.find_my_earphones_ago);
                } else {
                    stringText =
                        String.valueOf(hours) + " " +
                        context.getString(R.string.find_my_earphones_hours) + " " +
                        context.getString(R.string.find_my_earphones_ago);
                }
            } else if (minutes < 1) {
                stringText = context.getString(R.string.find_my_earphones_just_now);
            } else {
                if (minutes == 1) {
                    stringText =
                        String.valueOf(minutes) + " " +
                        context.getString(R.string.find_my_earphones_minute) + " " +
                        context.getString(R.string.find_my_earphones_ago);
                } else {
                    stringText =
                        String.valueOf(minutes) + " " +
                        context.getString(R.string.find_my_earphones_minutes) + " " +
                        context.getString(R.string.find_my_earphones_ago);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return stringText;
    }
    
    public static String bytesToHexString(byte[] bytes) {
        if(bytes == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for(int i = 0; i < bytes.length; i++) {
            // Each byte becomes "0x" and two lowercase digits plus a space, so the output has a
            // trailing space. -1 is formatted as "0xff ". A null array gives the literal text
            // "null".
            sb.append(String.format("0x%02x ", bytes[i]));
        }
        final String value = sb.toString();
        return value;
    }
    
    /**
     * Names match as case-insensitive substrings, and the last matching connected bonded device
     * wins. Any reflection error is caught and returns whatever was found so far, possibly null.
     */
    public static BluetoothDevice findConnectedDeviceByName(final Context context, String[] names) {
		BluetoothAdapter btAdapter = null;
		if(context != null) {
			BluetoothManager btManager = (BluetoothManager)context
				.getSystemService(Context.BLUETOOTH_SERVICE);
			btAdapter = btManager.getAdapter();
		}
		if(btAdapter == null) return null;

		BluetoothDevice targetDevice = null;
		
        Method isConnected = null;
        try {
            // The bonded list is scanned only when the adapter-wide connection state reports
            // connected.
            isConnected = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
			isConnected.setAccessible(true);
			int state = (int) isConnected.invoke(btAdapter);
			if (state == BluetoothAdapter.STATE_CONNECTED) {
				Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
				for(final BluetoothDevice currentDevice : devices) {
					Method isDeviceConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
					isConnected.setAccessible(true);
					if ((boolean) isDeviceConnected.invoke(currentDevice)) {
						String deviceName = currentDevice.getName().toUpperCase();
						for(final String name : names) {
							if(deviceName.contains(name.toUpperCase())) {
								targetDevice = currentDevice;
							}
						}
					}
				}
				return targetDevice;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return targetDevice;
    }
    
    /**
     * The list is empty when there is no adapter, nothing is connected, or reflection fails.
     * Devices match by "MELOMANIA" in the upper-cased name.
     */
    public static ArrayList<String> getConnectedMelomaniaAddresses(final Context context) {
    	ArrayList<String> addresses = new ArrayList<String>();
    	
		BluetoothAdapter btAdapter = null;
		if(context != null) {
			BluetoothManager btManager = (BluetoothManager)context
				.getSystemService(Context.BLUETOOTH_SERVICE);
			btAdapter = btManager.getAdapter();
		}
		if(btAdapter == null) return addresses;

        Method isConnected = null;
        try {
            isConnected = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
			isConnected.setAccessible(true);
			int state = (int) isConnected.invoke(btAdapter);
			if (state == BluetoothAdapter.STATE_CONNECTED) {
				Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
				for(final BluetoothDevice currentDevice : devices) {
					Method isDeviceConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
					isConnected.setAccessible(true);
					if ((boolean) isDeviceConnected.invoke(currentDevice)) {
						String deviceName = currentDevice.getName().toUpperCase();
						if(deviceName.contains("MELOMANIA")) {
							addresses.add(currentDevice.getAddress());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return addresses;
    }
    
    /**
     * Result looks like "name (code)". It is "" if the package lookup fails.
     */
    public static String getAppVersionString(Context context) {
    	PackageManager manager = context.getPackageManager();
    	String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(
                context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    
	/**
	 * Same asynchronous pattern as disconnectA2dp, but on the HEADSET profile.
	 */
	public static void disconnectHeadset(final Context context, final BluetoothDevice targetDevice) {
		BluetoothAdapter btAdapter = null;
		if(context != null) {
			BluetoothManager btManager = (BluetoothManager)context
				.getSystemService(Context.BLUETOOTH_SERVICE);
			btAdapter = btManager.getAdapter();
		}
		if(btAdapter == null) return;
		
		BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
			 
		        public void onServiceConnected(int profile, BluetoothProfile proxy) {
		            if (profile == BluetoothProfile.HEADSET) {
	                	BluetoothHeadset headset = (BluetoothHeadset)proxy;
	            		if(headset == null) return;
	            		
				  		if(targetDevice == null) return;
				  		
					  	//Disconnect headset profile
				  		try {
							Method connect = headset.getClass().getDeclaredMethod("disconnect", new Class[] { BluetoothDevice.class });
							connect.setAccessible(true);
							connect.invoke(headset, targetDevice);
						} catch (NoSuchMethodException | InvocationTargetException	| IllegalAccessException e) {
							e.printStackTrace();
						}
		            }
		        }

			@Override
			public void onServiceDisconnected(int arg0) {
			}

		};
	   
		// Establish connection to the proxy.
		btAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
	}
	
	/**
	 * Same address matching as connectA2dp, but disconnects the HEADSET profile.
	 */
	public static void disconnectHeadsetByAddress(final Context context, final String address) {
		BluetoothAdapter btAdapter = null;
		if(context != null) {
			BluetoothManager btManager = (BluetoothManager)context
				.getSystemService(Context.BLUETOOTH_SERVICE);
			btAdapter = btManager.getAdapter();
		}
		if(btAdapter == null) return;

		BluetoothDevice targetDevice = null;
		Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
		for(final BluetoothDevice currentDevice : devices) {
			if(currentDevice.getAddress().contains(address)) {
				targetDevice = currentDevice;
			}
		}
		final BluetoothDevice foundDevice = targetDevice;
		
		BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
			 
		        public void onServiceConnected(int profile, BluetoothProfile proxy) {
		            if (profile == BluetoothProfile.HEADSET) {
	                	BluetoothHeadset headset = (BluetoothHeadset)proxy;
	            		if(headset == null) return;
	            		
				  		if(foundDevice == null) return;
				  		
					  	//Disconnect headset profile
				  		try {
							Method connect = headset.getClass().getDeclaredMethod("disconnect", new Class[] { BluetoothDevice.class });
							connect.setAccessible(true);
							connect.invoke(headset, foundDevice);
						} catch (NoSuchMethodException | InvocationTargetException	| IllegalAccessException e) {
							e.printStackTrace();
						}
		            }
		        }

			@Override
			public void onServiceDisconnected(int arg0) {
			}

		};
	   
		// Establish connection to the proxy.
		btAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
	}
	
	public static boolean isLocationEnabled(Context context) {
	    final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    final boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    // Counts as enabled if either the GPS or the network provider is on.
	    return gpsEnabled || networkEnabled;
	}
	
	public static boolean isValidSerialNumber(String serialNumber) {
		// The whole string must match. For example, "AB C12345 1234 5678" passes: two letters or a
		// letter and digit, a letter with five digits, then two groups of four digits, separated
		// by single spaces.
		return Pattern.matches("[A-Z]{1}[A-Z0-9]{1} [A-Z]{1}[0-9]{5} [0-9]{4} [0-9]{4}", serialNumber);
	}
	
    public static boolean isInCall(Context context) {
    	
    	// A null context reports no call instead of failing.
    	if(context == null) {
    		return false;
    	} else {
	    	final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState() || TelephonyManager.CALL_STATE_RINGING == tm.getCallState()) {
	            return true;
	        }
    	}
        return false;
    }
    
    /**
     * The drawable is looked up by name in this package and scaled without filtering to exactly
     * width by height.
     */
    public static Bitmap loadScaledDrawable(Context context, String drawableName, int width, int height) {
    	final int resID = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    	final Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), resID);
    	final Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
    	
    	return scaledBitmap;
    }
    
    public static void startSpinAnimation(View targetView) {
        targetView.setRotationX(60.0f); // rotation in degrees around x axis
        // Twenty full turns over 20000 ms is one turn per second, repeated indefinitely.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "rotation", 0.0f, (float) 360 * 20);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(20000);
        animator.start();
    }
}
