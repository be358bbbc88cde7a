/*
 * A confirmation dialog with a title and OK and Cancel buttons, all drawn in a font loaded from
 * the app's assets. OK closes it with dismiss and Cancel with cancel, so callers can tell the
 * answers apart with an OnCancelListener, since cancel also dismisses. The back key maps to either
 * answer, depending on backSameConfirm.
 */
package com.lanleria.mcardbase.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanleria.mcardbase.R;

public class OkCancelDialog extends Dialog implements android.view.View.OnClickListener {
	
	private String dialogTitle;
	/**
	 * When true, the back key acts like OK (dismiss); otherwise like Cancel.
	 */
	private boolean backSameConfirm;

	public OkCancelDialog(Context context, String title, boolean backSameConfirm){
		super(context, R.style.ConfirmExitDialogStyle);
		
		dialogTitle = title;
		this.backSameConfirm = backSameConfirm;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.okcancel_dialog);
        
        Typeface font = Typeface.createFromAsset(getContext().getAssets() , "el.ttf");
        
        TextView title = (TextView) findViewById(R.id.cdLabelTitle);
        title.setTypeface(font);
        // A null title keeps the text defined in the layout.
        if(dialogTitle != null)
        	title.setText(dialogTitle);
        
        Button btn = (Button) findViewById(R.id.cdButtonOk);
        btn.setTypeface(font);
        btn.setOnClickListener(this);
        btn = (Button) findViewById(R.id.cdButtonCancel);
        btn.setTypeface(font);
        btn.setOnClickListener(this);
        
        // Blocks cancelling by the default back handling and by touches outside; back still closes
        // it because onBackPressed is overridden below.
        setCancelable(false);
	}

	@Override
	public void onClick(View v) {
    	if(v.getId() == R.id.cdButtonOk)
    		dismiss();
    	else
    	if(v.getId() == R.id.cdButtonCancel)
    		cancel();
		
	}
	
	@Override
	public void onBackPressed() {
		if(backSameConfirm)
			dismiss();
		else
			cancel();
	}
}
