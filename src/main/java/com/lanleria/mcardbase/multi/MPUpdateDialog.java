/*
 * Shows a dialog that downloads a game update into a freshly cleared storage folder, acting as the
 * sync engine's receiver for progress text, downloaded files and completion. The Download button
 * switches from the step 1 panel to the step 2 panel, clears the folder and starts LoadData. Each
 * file that arrives is written into that folder on the UI thread, and a write failure cancels the
 * run. On completion the dialog either reports an error and returns to step 1, or finalizes the
 * update, sets the flag returned by isUpdateCompleted and dismisses itself. cancelUpdate asks the
 * engine to stop only while a run is marked as updating.
 */
package com.lanleria.mcardbase.multi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.lanleria.common.common.StorageEngine;
import com.lanleria.common.common.sugarsync.LoadDataResult;
import com.lanleria.common.common.sugarsync.SyncEngine;
import com.lanleria.mcardbase.R;
import com.lanleria.mcardbase.common.BaseDialog;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.multi.entity.LoginResult;
import com.lanleria.mcardbase.updates.UpdateContext;

public class MPUpdateDialog extends BaseDialog implements SyncEngine.LoadDataCompletedDelegate, SyncEngine.FileDownlaodedDelegate, SyncEngine.LogProgressDelegate  {

	private LoginResult loginResult;
	
	/**
	 * Created in initSync at the end of onCreate, so startDownload and cancelUpdate can only use
	 * it after the dialog has been created.
	 */
	private SyncEngine syncEngine;
	private StorageEngine storage;
	private boolean isUpdating;
	/**
	 * Reset at each download start and set by any failed file write; LoadDataCompleted checks it
	 * before anything else.
	 */
	private boolean hasFileErrors;
	/**
	 * Set only in completeUpdate and cleared by every cancelUpdate, so a caller reading it after
	 * dismissal can tell a finished update from a cancelled one.
	 */
	private boolean updateCompleted;
	
	public MPUpdateDialog(Context context, LoginResult loginResult) {
		super(context, R.style.MPUpdateDialogStyle);
        this.loginResult = loginResult;
	}
	
	public boolean isUpdateCompleted() {
		return this.updateCompleted;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mpupdate_dialog);

	    //set fonts
	    this.initAllFonts();
	    
	    final Button downloadButton = (Button) findViewById(R.id.mpudButtonDownload);
	    downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	startDownload();
            }
        });
	    
	    final Button cancelButton = (Button) findViewById(R.id.mpudButtonCancel);
	    cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	cancelUpdate(true);
            }
        });
	    
	    this.setCancelable(true);
	    
	    //init sync engine
	    initSync();
	}
	
	private void initSync() {
		this.syncEngine = new SyncEngine();
		// The dialog registers itself for all three engine callbacks, so every engine event lands
		// in the methods below.
		this.syncEngine.LoadDataCompleted = this;
		this.syncEngine.FileDownloaded = this;
		this.syncEngine.LogProgress = this;
		
		this.storage = new StorageEngine();
	}
	
	protected void startDownload() {
		try {
			this.setViewVisibile(R.id.mpudPanelStep1, false);
			this.setViewVisibile(R.id.mpudPanelStep2, true);
			
			String folderName = this.loginResult.UpdateFolderName;
			// Emptying the folder first means files left by an earlier or failed attempt cannot
			// mix with this run's files.
			this.storage.createAndCleanDirectory(this.getActivity(), MCContext.packageName, folderName);
			
			// Set before LoadData so that a cancel arriving during the download reaches
			// CancelProcess.
			this.isUpdating = true;
			this.hasFileErrors = false;
			
			this.syncEngine.LoadData(this.loginResult.UpdateInfo, folderName);
			
		} catch (Exception ex) {
			Toast.makeText(this.getContext(), "An error occurred while updating the game.\nPlease try again.\nIf the problem persists, contact help@support.example\nError code 800", Toast.LENGTH_LONG).show();
			BugSenseHandler.log("Update", ex);
			// Passing false keeps the dialog open and brings back the step 1 panel, so the user
			// can retry.
			this.cancelUpdate(false);
		}
	}
	
	public void LogProgress(final String logText) {
		// The view is looked up on the calling thread, but its text is set only on the UI thread.
		final TextView txtLog = (TextView) findViewById(R.id.mpudLabelLog);
    	this.getActivity().runOnUiThread(new Runnable() {
    		public void run() { 
    			txtLog.setText(logText);
    		}
    	});
	}
	
	public void FileDownloaded(final String fileName, final String mediaType, final byte[] fileContents) {
		this.getActivity().runOnUiThread(new Runnable() {
    		public void run() { 
    			try {
    				String folderName = loginResult.UpdateFolderName;
    				// Every file goes into the same update folder under the name the engine
    				// reports.
    				storage.writeFile(getActivity(), MCContext.packageName, folderName, fileName, fileContents);
    			} catch (Exception ex) {
    				hasFileErrors = true;
    				BugSenseHandler.log("UPDATE", ex);
    				// The dialog stays open here; when the engine later reports completion,
    				// hasFileErrors selects the write-error message.
    				cancelUpdate(false);
    			}
    		}
    	});
	}

    public void LoadDataCompleted(LoadDataResult result) {
    	try {
    		// Cleared first so that cancelUpdate calls below do not ask an already finished engine
    		// to cancel.
    		this.isUpdating = false;
    		
    		// Order matters: write failures first (their own cancel also reports IsCancelled), then
    		// user cancel, then engine errors. Only a result with none of these is finalized.
    		if (this.hasFileErrors) {
    			Toast.makeText(this.getContext(), "An error occurred while updating the game.\nPlease try again.\nIf the problem persists, contact help@support.example\nError code 600", Toast.LENGTH_LONG).show();
    		} else if (result.IsCancelled)
    			this.cancelUpdate(true);
    		else if (result.Error != null || result.ErrorMessage != null) {
    			if (result.Error != null)
    				BugSenseHandler.log("UPDATE", result.Error);
    			this.cancelUpdate(false);
    			Toast.makeText(this.getContext(), "An error occurred while updating the game.\nPlease try again.\nIf the problem persists, contact help@support.example\n" + (result.ErrorMessage == null ? "No error code." : result.ErrorMessage), Toast.LENGTH_LONG).show();
    		} else {
    			this.LogProgress("Finalizing update...");
    			// completeUpdate runs only if finalizing does not throw; otherwise the catch below
    			// returns to step 1 and shows an error.
    			UpdateContext.finalizeUpdate(this.getActivity(), this.loginResult.UpdateVersion, this.loginResult.UpdateFolderName);
    			this.completeUpdate();
    		}
    	} catch (Exception ex) {
    		BugSenseHandler.log("UPDATE", ex);
			this.cancelUpdate(false);
			Toast.makeText(this.getContext(), "An error occurred while updating the game.\nPlease try again.\nIf the problem persists, contact help@support.example\nError code 700", Toast.LENGTH_LONG).show();
    	}
	}
    
    private void completeUpdate() {
    	this.isUpdating = false;
    	this.updateCompleted = true;
    	
    	Toast.makeText(this.getContext(), "Update completed! Please update your custom decks and check new cards and quantities.", Toast.LENGTH_LONG).show();
    	this.dismiss();
    }
	
	public void cancelUpdate(boolean closeWindow) {
		this.updateCompleted = false;
		
		try {
			// The flag makes CancelProcess run at most once per run, and exceptions from it are
			// ignored so the panels still reset.
			if (this.isUpdating) {
				this.isUpdating = false;
				this.syncEngine.CancelProcess();
			}
		} catch (Exception ignore) { }
		 
		if (closeWindow)
			this.dismiss();
		else {
			this.setViewVisibile(R.id.mpudPanelStep2, false);
			this.setViewVisibile(R.id.mpudPanelStep1, true);
		}
	}

}
