/*
 * A single-button message dialog that shows its title in the asset font and closes through dismiss
 * when OK is pressed. It is cancelable, so the back key also closes it, through cancel.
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

public class OkDialog extends Dialog implements android.view.View.OnClickListener {
	
	private String dialogTitle;

	public OkDialog(Context context, String title){
		super(context, R.style.ConfirmExitDialogStyle);
		
		dialogTitle = title;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ok_dialog);
        
        Typeface font = Typeface.createFromAsset(getContext().getAssets() , "el.ttf");
        
        TextView title = (TextView) findViewById(R.id.odLabelTitle);
        title.setTypeface(font);
        // Set even when null, in which case the label shows no text.
        title.setText(dialogTitle);
        
        Button btn = (Button) findViewById(R.id.odButtonOk);
        btn.setTypeface(font);
        btn.setOnClickListener(this);
        
        // Lets the back key cancel the dialog, which also dismisses it.
        setCancelable(true);
	}

	@Override
	public void onClick(View v) {
    	if(v.getId() == R.id.odButtonOk)
    		dismiss();
	}
}
