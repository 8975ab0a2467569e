package com.android.soundcloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.soundcloud.utils.CommonLog;

/**
 * A {@link Service} that shows download notifications on behalf of
 * bound clients.
 */
public class DownloadService extends Service 
{
    private NotificationManager mDownloadNM;

    private String mTitle = "";
    private Notification notification = null;
    /**
     * Holds the last id issued. Ids start at 1 for each service instance.
     */
    private int DOWNLOAD_ID = 0;
    
    
    // Binder given to clients
    private final DownloadInterface.Stub mDownloadBinder = new DownloadInterface.Stub() 
    {
		// Progress text is accepted but not used.
		@Override
		public void setDownloadProgress(String progressStr)
				throws RemoteException {
			
		}

		@Override
		public void setDownloadTitle(String title, String artist)
				throws RemoteException {
			CommonLog.i("setDownloadTitle", "######### Title = " + title);
			mTitle = title;
		}
		
		// id should be a value returned by showDownloadNotifier.
		@Override
		public void removeDownloadNotifier(int id) throws RemoteException {
			mDownloadNM.cancel(id);
		}
	
	
		@Override
		public int showDownloadNotifier() throws RemoteException {
			return showNotification();
		}
	
	    @Override
	    public void updateNotifier() throws RemoteException {
	    	updateNotification();
	    }
    };

    @Override
    public void onCreate() 
    {
        // Set the notification service for local notifications
        mDownloadNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonLog.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() 
    {
    	CommonLog.i("DownloadService", "****** STOPPING DOWNLOAD *******");
        // Cancels every id this service has issued.
        for (int id = 1; id <= DOWNLOAD_ID; id++)
            mDownloadNM.cancel(id); 
    }

    @Override
    public IBinder onBind(Intent intent) 
    {
    	return mDownloadBinder;
    }

    private synchronized int showNotification() 
    {
        // Same text for the ticker and the expanded notification
        CharSequence text = "Downloading ...";

        // Replaces the notification field, so updateNotifier affects only the most recently shown
        // download.
        notification = new Notification(android.R.drawable.stat_sys_download, text, System.currentTimeMillis());

        Intent intent = new Intent();
        intent.setAction("android.intent.action.MUSIC_PLAYER");
        // Request code 0 and flags 0 make every notification share one PendingIntent for this
        // action.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

		CommonLog.i("showNotification", "######### Title = " + mTitle);
        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, "Downloading ...", mTitle, contentIntent);

        // Send the notification.
        // Each download gets the next id, which is returned so it can be cancelled later.
        DOWNLOAD_ID += 1;
        mDownloadNM.notify(DOWNLOAD_ID, notification);
        
        return DOWNLOAD_ID;
    }
    
    /**
     * Requires showNotification to have run first, since notification starts as null. The changed
     * notification is posted again under the last id issued.
     */
    private void updateNotification() 
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MUSIC_PLAYER");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, "Downloading Done.", mTitle, contentIntent);
        mDownloadNM.notify(DOWNLOAD_ID, notification);
    }


    /**
     * Class for clients to access.
     */
    public class LocalBinder extends Binder {
        DownloadService getService() {
            return DownloadService.this;
        }
    }
}
