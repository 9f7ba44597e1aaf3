/*
 * Receives Google Cloud Messaging pushes and turns them into notifications or in-app actions.
 * Registration ids go to the shared SDK object from IloveApi when that object exists. onMessage
 * drops a push whose numeric id matches the last stored one. It sends ticker pushes to the SDK and
 * exits the process on kill. Any other push goes to generateNotification. That builds either a
 * custom ad notification with a downloaded icon, which opens AdBlankActivity, or a big-text
 * notification that opens SplashActivity.
 */
package com.solmelin.flyff.api.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.flyff.R;
import com.solmelin.flyff.SplashActivity;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	static Notification myNotification;
	static NotificationManager notificationManager;
	/**
	 * Set in the constructor from IloveApi.getInstance(). That call passes an empty token, so it
	 * returns null until some other caller has created the SDK object.
	 */
	public static Ilovegame iloveapi = null;
	/**
	 * The same preference file name appears in ReferrerCatcher, so the last push id and the
	 * install referrer are kept in one file.
	 */
	private final String SHARED_NAME = "IloveGameSDK";
	private final String KEY_PREVPUSHID = "PrevPushId";

	public GCMIntentService(){
		super(Settings.get_sender_id());
		iloveapi = IloveApi.getInstance( );
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		if(iloveapi != null )
			iloveapi.GCMRegister(registrationId);
		// The registered flag is set even when no SDK object was there to receive the id.
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if(iloveapi != null )
			iloveapi.GCMUnRegister(registrationId);
	   Toast.makeText(getApplicationContext(), "unregister success", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Toast.makeText(getApplicationContext(), "Received deleted messages notification",
	            Toast.LENGTH_SHORT).show();		
	}
	
	@Override
	public void onError(Context context, String errorId) {
		Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		if(intent != null)
		{
			Log.d(TAG, "onMessage : " + intent.getExtras().toString() );
			String message = intent.getStringExtra("message");
			String image = intent.getStringExtra("image");
			String msgtype = intent.getStringExtra("msgtype");
			String bgColor = intent.getStringExtra("bgcolor");
			String title = intent.getStringExtra("title");
			String mode = intent.getStringExtra("mode");
			String data = intent.getStringExtra("data");
			// The duplicate check runs only when an id extra exists, so a push without an id is
			// never treated as a repeat.
			if(intent.hasExtra("id") && IsDuplicate(context,intent.getStringExtra("id")))
			{
				Log.d(TAG, "IsDuplicate : true" );
			}
			else
			{
				Log.d(TAG, "IsDuplicate : false" );
				if(!TextUtils.isEmpty(msgtype)){
					if(msgtype.equals("ticker")){
						if(iloveapi != null){
							Log.d(TAG, "message received: " + message);	
							iloveapi.addTickerMessage(message);
						}
						// Ticker pushes return here without a notification, even when no SDK
						// object took the message.
						return;
					}
					else if(msgtype.equals("kill")){
						if(iloveapi != null){
							// kill ends the whole process only when the SDK object exists;
							// otherwise the push is dropped with no notification.
							System.exit(0);
						}
						return;
					}
				}
				// An empty or unknown msgtype falls through to here, and so does ads.
				generateNotification(context, title, message, msgtype,image,bgColor, mode, data);	
			}
		}		
	}

	// Remembers the last push id and reports whether this one was already handled
	private boolean IsDuplicate(Context context,String id)
	{
		boolean result = false;
		
		try 
		{
			SharedPreferences settings = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
			// A non-numeric id makes parseInt throw. The catch then returns false, so the push is
			// shown and the stored id stays as it was.
			int nPushId = Integer.parseInt(id);
			int nPrevPushId = settings.getInt(KEY_PREVPUSHID, -1);
			Log.d(TAG, "PREVPUSHID : " + nPrevPushId + ", PUSHID: " + nPushId);
			
			// Only the latest id is kept. Ids 7 then 7 give true for the second push. Ids 7, 8, 7
			// give false every time.
			if (nPrevPushId == nPushId)
			{
				result = true;
			}
			else 
			{			
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(KEY_PREVPUSHID, nPushId);
				// commit writes synchronously, so the new id is stored before this method returns.
				editor.commit();
			}
		}
		catch(Exception ex){}		
		
		return result;
	}

    /**
     * An empty or null message produces only a log line and no notification. A missing title falls
     * back to the app's push name string.
     */
    @SuppressLint("NewApi")
	public void generateNotification(Context context, String title, String message, String msgtype,String image,String backgroundColor, String mode, String data) {  
        if (TextUtils.isEmpty(message)){  
            Log.d(TAG, "message received: " + message);
            
        } 
        else
        {       	
        	if(TextUtils.isEmpty(title)){
        		title = context.getString(R.string.app_push_name);
        	}
        	// Only the ads type gets the custom layout and the downloaded icon. Every other type
        	// uses the standard notification with the app icon.
        	if("ads".equals(msgtype))
        	{     		
           		notificationAdvertise(context, title, message, image,backgroundColor, mode, data, AdBlankActivity.class);         		
        	}
        	else
        	{
        		makeDefaultNotification(context, title, message,R.drawable.icon,mode,data, SplashActivity.class);
        	}
        } 
    }  
    
    private interface IconImageDownloadListener {
    	void onComplete(Bitmap _bitmap);
    	void onFail();
    }
    
    /**
     * The shared ImageLoader singleton is torn down and set up again with this context before each
     * download. The URL is then loaded without a view. The listener gets either the bitmap or
     * onFail, and a cancelled load also counts as a failure.
     */
    private static void downloadIconImageFromURL(Context _context, String _strURL, final IconImageDownloadListener _listener ) {
    	if (ImageLoader.getInstance().isInited()) {
    		ImageLoader.getInstance().destroy();
    	}
    	
   	 	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();
   	 	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(_context).defaultDisplayImageOptions(defaultOptions)
				.writeDebugLogs().build();
   	 	ImageLoader.getInstance().init(config);
   	 	ImageLoader.getInstance().loadImage(_strURL, new ImageLoadingListener() {
   	 		
			@Override
   	 		public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				 _listener.onFail();
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				 _listener.onComplete(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				 _listener.onFail();
			}
		});
    }
	
    private void notificationAdvertise (
    		final Context context, 
    		final String title, 
    		final String message, 
    		String image,
    		final String backgroundColor, 
    		final String mode, 
    		final String data,
    		final Class<?> activityClass ) {
    	// The notification is posted from the loader's callback, only after the download ends. On
    	// failure the app icon is decoded and used in place of the downloaded image.
    	downloadIconImageFromURL(context, image, new IconImageDownloadListener() {
			
			@Override
			public void onFail() {
				Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            	makeAdNotification(context, title, message, largeIcon, backgroundColor, mode, data, activityClass);
			}
			
			@Override
			public void onComplete(Bitmap _bitmap) {
				makeAdNotification(context, title, message, _bitmap, backgroundColor, mode, data, activityClass);
			}
		});
    }
    
    /**
     * whiteIcon is fixed to true, so the silhouette drawable is always returned.
     */
    private static int getNotificationSmallIcon(){
		boolean whiteIcon = true;
		return whiteIcon ? R.drawable.icon_silhouette : R.drawable.icon;
	}  
    
    /**
     * Fills a custom RemoteViews layout with title, message, icon, colour and time, and posts it
     * under id 200. A tap opens activityClass with the mode and data extras, when they are
     * non-empty.
     */
    private void makeAdNotification(final  Context context, final String title, final String message, final Bitmap image, final String backgroundColor, final String mode, final String data, final Class<?> activityClass) {
    	Intent notificationIntent = new Intent(context, activityClass);
		
		if(!TextUtils.isEmpty(mode))
		{
			notificationIntent.putExtra("mode", mode);
		}
		
		if(!TextUtils.isEmpty(data))
		{
			notificationIntent.putExtra("data", data);
		}
		
		// CLEAR_TOP with SINGLE_TOP lets an existing instance of the target at the top take the
		// intent, instead of a new one being stacked.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |   
								    Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// The component and request code 0 are always the same, so FLAG_UPDATE_CURRENT overwrites
		// the extras of the previous pending intent. An older ad notification therefore opens with
		// the newest mode and data.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.push);

		if(!TextUtils.isEmpty(backgroundColor))
		{
			try {
				// parseColor accepts values such as #FF0000 or red. Anything else throws
				// IllegalArgumentException, which is caught so the push still shows.
				contentView.setInt(R.id.push_layout, "setBackgroundColor", Color.parseColor(backgroundColor));
			} catch (IllegalArgumentException e) {
				// no color: the layout keeps its own background
			}
		}

		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context)
		.setAutoCancel(true)
		.setSmallIcon(getNotificationSmallIcon())
		.setContentIntent(contentIntent)
		.setDefaults(Notification.DEFAULT_VIBRATE)
		.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		.setContent(contentView);
		
		// Priority is set only on API 16 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			notiBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
		}
		
		// The views are filled after setContent but before build() below, so these texts still end
		// up in the posted notification. Title and message are read as HTML, so tags like <b> are
		// rendered.
		contentView.setTextViewText(R.id.push_text, Html.fromHtml(title));
		contentView.setTextViewText(R.id.push_message, Html.fromHtml(message));
		contentView.setImageViewBitmap(R.id.push_icon, image );
	
		long ts = System.currentTimeMillis();
		Date date = new Date(ts);
		
		// The pattern puts the AM/PM marker before a 12-hour time, for example PM 03:07, with
		// marker text from the default locale.
		SimpleDateFormat dateformat = new SimpleDateFormat("a hh:mm");
		String dateString = dateformat.format(date);
		
		contentView.setTextViewText(R.id.push_date, dateString);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Fixed id 200: each new ad replaces the previous ad. It never replaces the default
		// notification, which uses 100.
		notificationManager.notify(200, notiBuilder.build());
    }
    
    private static void makeDefaultNotification(final  Context context, final String title, final String message,int largeIconId,String mode,String data,Class<?> activityClass) {
    	Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
    		
		Intent notificationIntent = new Intent(context, activityClass);
		// ACTION_MAIN with the launcher category makes the tap open the target the way the home
		// screen launcher does.
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context) 
		.setSmallIcon(getNotificationSmallIcon())
	    .setLargeIcon(largeIcon)  
	    .setTicker(message)
	    .setContentTitle(title)
	    .setContentText(message)
	    .setAutoCancel(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
		
		// BigTextStyle shows the whole message when expanded; setContentText supplies the one-line
		// collapsed text.
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.setBigContentTitle(title);  
		style.bigText(message);
		builder.setStyle(style);  

		builder.setContentIntent(pendingIntent);  
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Fixed id 100: each default push replaces the previous one.
		notificationManager.notify(100, builder.build());
    }
    
}
